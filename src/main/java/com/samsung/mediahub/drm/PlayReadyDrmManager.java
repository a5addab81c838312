/*
 * Wraps an Android DrmManagerClient to check, acquire, renew and remove licenses for protected
 * media files, and to join, query and leave a license domain. It records license dates and a
 * status category per item in DownloadDatabase. The status methods (queryStatus, queryAttribute,
 * fetchString) read checkRightsStatus and the PLAY constraints' start and expiry times. The
 * request methods (saveValue, clearItem, updateValue) choose between a fresh acquisition,
 * delete-then-acquire, or ending their retry cycle. Results of acquisitions arrive through onEvent
 * and onError, which both call setBusy(true), broadcast an intent when region is "Y", and use
 * rightsRequestPending to tell which request cycle finished.
 */
package com.samsung.mediahub.drm;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.drm.DrmErrorEvent;
import android.drm.DrmEvent;
import android.drm.DrmInfo;
import android.drm.DrmInfoRequest;
import android.drm.DrmManagerClient;
import android.drm.DrmStore;

import com.samsung.mediahub.AppState;
import com.samsung.mediahub.Main;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.contentProvider.ContentFormatter;

import java.util.Scanner;

/**
 * Registers itself as the client's error and event listener, so callbacks can update the inherited
 * flags and send broadcasts through the stored context.
 */
public class PlayReadyDrmManager extends DrmEngine implements DrmManagerClient.OnErrorListener,
        DrmManagerClient.OnEventListener {
    /**
     * Created in the constructor and nulled by reset; every method except reset dereferences it
     * without a null check, so none of them may run after reset.
     */
    private DrmManagerClient drmManager = null;
    /**
     * Kept from the caller for the database lookup, content API calls and broadcasts, while the
     * client itself is built on the application context.
     */
    private Context context;

    /**
     * True from requestRights until the next onEvent or onError, so a completed acquisition is
     * credited to the clearItem cycle (clears active) rather than the saveValue cycle (clears
     * enabled).
     */
    private boolean rightsRequestPending = false;

    public PlayReadyDrmManager(Context context) {
        // The field initializer has just set drmManager to null, so this test always passes and a
        // new client is always created with both listeners registered.
        if (drmManager == null) {
            drmManager = new DrmManagerClient(context.getApplicationContext());
        }
        if (drmManager != null) {
            drmManager.setOnEventListener(this);
            drmManager.setOnErrorListener(this);
        }

        this.context = context;
        // Both request cycles start open; enabled is not read in this class but is cleared when
        // the saveValue cycle ends, while active gates clearItem.
        this.enabled = true;
        this.active = true;
        // The progress limit and its thresholds index start at zero; saveValue advances them, and
        // a valid license or a processed event resets them.
        this.primaryLimit = 0;
        this.level = 0;
        MediaHubUtils.logInfo("MediaHubDRM", "DrmPlayReady");

    }

    /**
     * Requests rights with only the file path, without the account keys storeValue can add, and
     * marks the request pending so the callbacks end the clearItem cycle.
     */
    private void requestRights(String filePath) {
        DrmInfoRequest request = new DrmInfoRequest(
                DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO,
                getMimeType(filePath));
        request.put("drm_path", filePath);
        drmManager.acquireRights(request);
        rightsRequestPending = true;
    }

    @Override
    public int queryStatus(String filePath, int position, String path) {
        int category = 1;
        /*---------------------------------------------------------------------------
        < checkRightsStatus() >
           RIGHTS_VALID = 0,
           RIGHTS_INVALID = 1,
           RIGHTS_EXPIRED = 2,
           RIGHTS_NOT_ACQUIRED = 3
        * -------------------------------------------------------------------------*/

        if (filePath != null) {

            // The masked path is logged while the log level is at most 1; level 2 logs the path as
            // given.
            if (AppState.logLevel <= 1) {
                ContentFormatter contentFormatter = new ContentFormatter();
                MediaHubUtils.logInfo("MediaHubDRM",
                        "isLicensed - f***P*** = " + contentFormatter.mask("CONTENTPATH:" + filePath));
            } else {
                MediaHubUtils.logInfo("MediaHubDRM", "isLicensed - filePath = " + filePath);
            }

            if (cacheStore == null) {
                // Fetched lazily into the inherited field, which queryAttribute later uses without
                // fetching it itself.
                cacheStore = DownloadDatabase.getInstance(context);
            }

            int licenseStatus = drmManager.checkRightsStatus(filePath);

            // Constraints can be null; both times then stay null, and a valid license falls into
            // category 5.
            ContentValues licenseConstraints = drmManager.getConstraints(filePath, DrmStore.Action.PLAY);
            String licenseStartTime = null;
            String licenseExpiryTime = null;

            if (licenseConstraints != null) {
                licenseStartTime = licenseConstraints.getAsString("license_start_time");
                licenseExpiryTime = licenseConstraints.getAsString("license_expiry_time");
            }

            MediaHubUtils.logInfo("MediaHubDRM", "isLicensed - licenseStatus = " + licenseStatus);
            MediaHubUtils.logInfo("MediaHubDRM", "isLicensed - Start time = " + licenseStartTime
                    + ", GMT-0 = " + MediaHubUtils.convertToLocalTime(licenseStartTime));
            MediaHubUtils.logInfo("MediaHubDRM", "isLicensed - Expiry time = " + licenseExpiryTime
                    + ", GMT-0 = " + MediaHubUtils.convertToLocalTime(licenseExpiryTime));

            if (licenseStatus == 0) { // RIGHTS_VALID
                // The two clauses together amount to a null start time whatever the expiry. For
                // example, start null and expiry set gives 5, and the expiry date is still stored.
                if ((licenseStartTime == null && licenseExpiryTime != null)
                        || (licenseStartTime == null && licenseExpiryTime == null)) {
                    category = 5;

                    if (licenseExpiryTime != null) {
                        cacheStore.setExpiryDate(position,
                                MediaHubUtils.convertToLocalTime(licenseExpiryTime));
                    }
                } else {
                    // Each date is stored only when present, so a missing expiry leaves any
                    // earlier stored expiry untouched.
                    if (licenseStartTime != null) {
                       cacheStore.setStartDate(position, path,
                            MediaHubUtils.convertToLocalTime(licenseStartTime));
                    }

                    if (licenseExpiryTime != null) {
                        cacheStore.setExpiryDate(position,
                                MediaHubUtils.convertToLocalTime(licenseExpiryTime));
                    }

                    category = 0;
                }
            } else { // any status other than RIGHTS_VALID

                // An expired license with no expiry constraint gets an empty expiry date,
                // replacing any date stored before; the other non-valid statuses leave the date as
                // it is.
                if (licenseStatus == 2 && licenseExpiryTime == null) {
                    cacheStore.setExpiryDate(position, "");
                }

                category = 1;
            }

            // Written for every non-null path, so the stored category always equals the returned
            // value.
            cacheStore.setLicenseStatus(position, path, category);
        }

        return category;

    }

    @Override
    public int queryRightsInfo(String acquisitionUrl, String d_id, String domainId) {
        byte[] data = { 'J', 'U', 'N', 'K' };
        MediaHubUtils.logInfo("MediaHubDRM", "[DRM] joinDomain, TYPE_JOIN_DOMAIN(32) = 32");

        // At low log levels only the controller URL is masked; the service and account ids are
        // logged unmasked in both branches.
        if (AppState.logLevel <= 1) {
            ContentFormatter contentFormatter = new ContentFormatter();
            MediaHubUtils.logInfo("MediaHubDRM",
                    "[DRM] d*****C********* == " + contentFormatter.mask(acquisitionUrl));
            MediaHubUtils.logInfo("MediaHubDRM", "[DRM] serviceId == " + d_id);
            MediaHubUtils.logInfo("MediaHubDRM", "[DRM] accountId == " + domainId);
        } else {
            MediaHubUtils.logInfo("MediaHubDRM", "[DRM] domainController == " + acquisitionUrl);
            MediaHubUtils.logInfo("MediaHubDRM", "[DRM] serviceId == " + d_id);
            MediaHubUtils.logInfo("MediaHubDRM", "[DRM] accountId == " + domainId);
        }

        DrmInfo drmInfo = new DrmInfo(32, data, "video/vnd.ms-playready.media.pyv");

        drmInfo.put("domain_controller", acquisitionUrl);
        drmInfo.put("service_id", d_id);
        drmInfo.put("account_id", domainId);

        int result = drmManager.processDrmInfo(drmInfo);
        return result;
    }

    @Override
    public void reset() {
        if (drmManager != null) {
            drmManager.release();
            drmManager = null;
        }
    }

    @Override
    public void storeValue(String filePath, long mOrderID) {
        // The masked branch hides the path and device id, but the user id and order id are printed
        // in both branches.
        if (AppState.logLevel <= 1) {
            ContentFormatter contentFormatter = new ContentFormatter();
            MediaHubUtils.logInfo("MediaHubDRM", "[DRM] TYPE_RIGHTS_ACQUISITION_INFO start");
            MediaHubUtils.logInfo("MediaHubDRM", "[DRM] f***P*** = " + contentFormatter.mask("CONTENTPATH:" + filePath));
            MediaHubUtils.logInfo("MediaHubDRM", "[DRM] MEDIA_HUB = Media_hub");
            MediaHubUtils.logInfo("MediaHubDRM", "[DRM] MediaHub.getContentProviderBase().getUserId() = " + Main.getContentApi(context).getUserId());
            MediaHubUtils.logInfo("MediaHubDRM", "[DRM] Constant.APPLICATION_ID = YOUR_APP_ID");
            MediaHubUtils.logInfo("MediaHubDRM", "[DRM] MediaHub.getContentProviderBase().getD*****Uid() = " + contentFormatter.mask("DEVICEUID:" + Main.getContentApi(context).getDeviceId()));
            MediaHubUtils.logInfo("MediaHubDRM", "[DRM] Long.toString(mOrderID) = " + Long.toString(mOrderID));
            MediaHubUtils.logInfo("MediaHubDRM", "[DRM] TYPE_RIGHTS_ACQUISITION_INFO end");
        } else {
            MediaHubUtils.logInfo("MediaHubDRM", "[DRM] TYPE_RIGHTS_ACQUISITION_INFO start");
            MediaHubUtils.logInfo("MediaHubDRM", "[DRM] filePath = " + filePath);
            MediaHubUtils.logInfo("MediaHubDRM", "[DRM] MEDIA_HUB = Media_hub");
            MediaHubUtils.logInfo("MediaHubDRM", "[DRM] MediaHub.getContentProviderBase().getUserId() = " + Main.getContentApi(context).getUserId());
            MediaHubUtils.logInfo("MediaHubDRM", "[DRM] Constant.APPLICATION_ID = YOUR_APP_ID");
            MediaHubUtils.logInfo("MediaHubDRM", "[DRM] MediaHub.getContentProviderBase().getDeviceId() = " + Main.getContentApi(context).getDeviceId());
            MediaHubUtils.logInfo("MediaHubDRM", "[DRM] Long.toString(mOrderID) = " + Long.toString(mOrderID));
            MediaHubUtils.logInfo("MediaHubDRM", "[DRM] TYPE_RIGHTS_ACQUISITION_INFO end");
        }

        if (filePath != null) {
            PlayReadyDrmRequest request = new PlayReadyDrmRequest(
                    DrmInfoRequest.TYPE_RIGHTS_ACQUISITION_INFO,
                    getMimeType(filePath));
            request.put("drm_path", filePath);

            // Account, device and order keys are added only when region is "Y"; otherwise the
            // request carries just the path.
            if (this.region.equals("Y")) {

                request.put("media_hub", "Media_hub");
                request.put("user_guid", Main.getContentApi(context).getUserId());
                request.put("app_Id", "YOUR_APP_ID");
                request.put("imei", Main.getContentApi(context).getDeviceId());
                // Zero-pads the order id to eleven digits: 4711 becomes "00000004711". Longer ids
                // keep all their digits.
                request.put("orderId", String.format("%011d", mOrderID));
            }
            drmManager.acquireRights(request);
        }
    }

    @Override
    public boolean hasRights(String d_id, String domainId) {

        int queryDomainResult = queryDomain(d_id, domainId);

        MediaHubUtils.logInfo("MediaHubDRM", "isNeedToRejoinDomain queryDomainResult == " + queryDomainResult);           
        return !(queryDomainResult == 1);
    }

    @Override
    public int queryAttribute(String filePath, int position, String path) {

        int canPlay = 1;
         
        if (filePath != null) {
            int licenseStatus = drmManager.checkRightsStatus(filePath);
            switch (licenseStatus) {
                case DrmStore.RightsStatus.RIGHTS_VALID: {
                    String licenseStartTime = null;
                    String licenseExpiryTime = null;

                    ContentValues licenseConstraints = drmManager.getConstraints(filePath, DrmStore.Action.PLAY);
                    if (licenseConstraints != null) {
                        licenseStartTime = licenseConstraints.getAsString("license_start_time");
                        licenseExpiryTime = licenseConstraints.getAsString("license_expiry_time");
                    }
                    if ((licenseStartTime == null && licenseExpiryTime != null)
                            || (licenseStartTime == null && licenseExpiryTime == null)) {
                        canPlay = 5;
                    } else {
                        if (licenseStartTime != null) {
                            cacheStore.setStartDate(position, path,
                                MediaHubUtils.convertToLocalTime(licenseStartTime));
                        }
                        canPlay = 0;
                    }
                    break;
                }

                // Invalid rights keep the initial value 1, the same result as the grouped cases
                // below.
                case 1: //RIGHTS_INVALID:
                    break; 
                case 2: //RIGHTS_EXPIRED:
                case 3: //RIGHTS_NOT_ACQUIRED:
                default: {
                    canPlay = 1;
                    break;
                }
            }
        }

        return canPlay;
    }

    /**
     * Asks the client synchronously for the domain status (request type 31) and parses the
     * returned bytes as an integer. It returns 2 when the info is null, blank or not a number.
     */
    public int queryDomain(String d_id, String domainId) {

        int queryDomainResult = 2;
        String queryDomainStatusCode;
        MediaHubUtils.logInfo("MediaHubDRM", "[DRM] queryDomain, TYPE_QUERY_DOMAIN(31) = 31");

        MediaHubUtils.logInfo("MediaHubDRM", "[DRM] serviceId == " + d_id);
        MediaHubUtils.logInfo("MediaHubDRM", "[DRM] accountId == " + domainId);
        MediaHubUtils.logInfo("MediaHubDRM", "[DRM] REVISION == 0");

        PlayReadyDrmRequest drmReq = new PlayReadyDrmRequest(31, "video/vnd.ms-playready.media.pyv");
        drmReq.put("service_id", d_id);
        drmReq.put("account_id", domainId);
        drmReq.put("revision", "0");

        // acquireDrmInfo returns its answer directly, so no listener callback is involved here.
        DrmInfo drmInfo = drmManager.acquireDrmInfo(drmReq);

        if (drmInfo == null) {
            MediaHubUtils.logInfo("MediaHubDRM", "queryDomain drmInfo == null");
        } else {
            // The returned data holds the status code as text

            queryDomainStatusCode = new String(drmInfo.getData());

            // For example, data "1" gives 1, a blank string gives 2 through hasNext, and "OK"
            // makes nextInt throw and also gives 2.
            Scanner scanner = new Scanner(queryDomainStatusCode);
            try { // nextInt() throws if the data is not a number
                if (scanner.hasNext()) {
                    queryDomainResult = scanner.nextInt();
                    MediaHubUtils.logInfo("MediaHubDRM",
                        "[DRM] Query domain status code: " + queryDomainResult);
                } else {
                    queryDomainResult = 2;
                }
            } catch (Exception e) {
                MediaHubUtils.logInfo("MediaHubDRM", "queryDomain Scanner Exception - drmInfo.getData() = " + drmInfo.getData());
                MediaHubUtils.logInfo("MediaHubDRM", "queryDomain Scanner Exception - statusCodeString = " + queryDomainStatusCode);
                queryDomainResult = 2;
            }

            // Reached after both the parsed and the failed outcome, because the catch does not
            // rethrow.
            scanner.close();
        }

        return queryDomainResult;
    }

    @Override
    public int queryAttributeString(String acquisitionUrl, String d_id, String domainId) {
        byte[] data = { 'J', 'U', 'N', 'K' };
        MediaHubUtils.logInfo("MediaHubDRM", "[DRM] leaveDomain, TYPE_LEAVE_DOMAIN(33) = 33");

        if (AppState.logLevel <= 1) {
            ContentFormatter contentFormatter = new ContentFormatter();
            MediaHubUtils.logInfo("MediaHubDRM",
                    "[DRM] domainController == " + contentFormatter.mask(acquisitionUrl));
            MediaHubUtils.logInfo("MediaHubDRM", "[DRM] serviceId == " + d_id);
            MediaHubUtils.logInfo("MediaHubDRM", "[DRM] accountId == " + domainId);
        } else {
            MediaHubUtils.logInfo("MediaHubDRM", "[DRM] domainController == " + acquisitionUrl);
            MediaHubUtils.logInfo("MediaHubDRM", "[DRM] serviceId == " + d_id);
            MediaHubUtils.logInfo("MediaHubDRM", "[DRM] accountId == " + domainId);
        }

        DrmInfo drmInfo = new DrmInfo(33, data, "video/vnd.ms-playready.media.pyv");

        drmInfo.put("domain_controller", acquisitionUrl);
        drmInfo.put("service_id", d_id);
        drmInfo.put("account_id", domainId);

        int result = drmManager.processDrmInfo(drmInfo);
        return result;
    }

    @Override
    public void saveValue(String filePath, long mOrderID) {

        if (filePath != null) {
            // Clamps so the pre-incremented index never passes the last entry. With four
            // thresholds, level 0 reads thresholds[1], and level 3 is pulled back to 2 and reads
            // thresholds[3] again. thresholds needs at least one entry.
            if (this.level >= thresholds.length - 1) {
                this.level = thresholds.length - 2;
            }
            this.primaryLimit = thresholds[++level];

            int licenseStatus = drmManager.checkRightsStatus(filePath);

            if (AppState.logLevel <= 1) {
                ContentFormatter contentFormatter = new ContentFormatter();
                MediaHubUtils.logInfo("MediaHubDRM",
                        "requestDrmLicense - f***P*** = " + contentFormatter.mask("CONTENTPATH:" + filePath));
                MediaHubUtils.logInfo("MediaHubDRM",
                        "requestDrmLicense - mNextProgressRequestLicense = " + primaryLimit);
            } else {
                MediaHubUtils.logInfo("MediaHubDRM",
                        "requestDrmLicense - filePath = " + filePath);
                MediaHubUtils.logInfo("MediaHubDRM",
                        "requestDrmLicense - mNextProgressRequestLicense = " + primaryLimit);
            }

            if (licenseStatus == 3) { // RIGHTS_NOT_ACQUIRED
                MediaHubUtils.logInfo("MediaHubDRM",
                        "[DRM] requestDrmLicense- RightsStatus.RIGHTS_NOT_ACQUIRED");
            } else if (licenseStatus == 2) { // RIGHTS_EXPIRED
                MediaHubUtils.logInfo("MediaHubDRM",
                        "[DRM] requestDrmLicense - RightsStatus.RIGHTS_EXPIRED");
            } else if (licenseStatus == 1) { // RIGHTS_INVALID
                MediaHubUtils.logInfo("MediaHubDRM",
                        "[DRM] requestDrmLicense - RightsStatus.RIGHTS_INVALID");
            } else {
                MediaHubUtils.logInfo("MediaHubDRM",
                        "[DRM] requestDrmLicense - licenseStatus = " + licenseStatus);
            }

            // Repeats the tests of the log chain above; status 1 and unknown values request
            // nothing.
            if (licenseStatus == 3) { // RIGHTS_NOT_ACQUIRED
                if (isPlayReadyContent(filePath)) {
                    storeValue(filePath, mOrderID);
                }
            } else if (licenseStatus == 2) { // RIGHTS_EXPIRED
                if (isPlayReadyContent(filePath)) {
                    deleteLicense(filePath);
                    storeValue(filePath, mOrderID);
                }
            } else if (licenseStatus == 0) { // RIGHTS_VALID
                // A valid license ends the saveValue cycle: enabled is cleared, the step index
                // restarts at zero and busy is set.
                this.enabled = false;
                primaryLimit = 0;
                level = 0;
                this.setBusy(true);
            }
        }
    }

    @Override
    public void updateValue(String filePath, long mOrderID) {
        int licenseStatus = 0;

        if (filePath != null) {

            licenseStatus = drmManager.checkRightsStatus(filePath);

            if (AppState.logLevel <= 1) {
                ContentFormatter contentFormatter = new ContentFormatter();
                MediaHubUtils.logInfo("MediaHubDRM", "updateLicenseStatus - f***P*** = " + contentFormatter.mask("CONTENTPATH:" + filePath));
                MediaHubUtils.logInfo("MediaHubDRM", "updateLicenseStatus - licenseStatus = " + licenseStatus);
            } else {
                MediaHubUtils.logInfo("MediaHubDRM", "updateLicenseStatus - filePath = " + filePath);
                MediaHubUtils.logInfo("MediaHubDRM", "updateLicenseStatus - licenseStatus = " + licenseStatus);
            }

            // The removal result is logged but not tested, so reacquisition goes ahead even when
            // removal did not succeed.
            int result = drmManager.removeRights(filePath);

            if (isPlayReadyContent(filePath)) {
                storeValue(filePath, mOrderID);
            }

            MediaHubUtils.logInfo("MediaHubDRM", "updateLicenseStatus - License remove result = " + result);

        }
    }

    /**
     * True only when getDrmScheme returns exactly "playready", compared case-sensitively; a null
     * path or null scheme gives false.
     */
    public boolean isPlayReadyContent(String filePath) {
        boolean drmType = false;
        String schemeFromFile = null;

        if (filePath != null) {

            schemeFromFile = getDrmScheme(filePath);

            if (schemeFromFile != null && schemeFromFile.equals("playready")) {
                drmType = true;
            }
        }

        return drmType;
    }

    /**
     * Removes the file's rights immediately and turns the client's result code into a boolean. A
     * null path returns false without calling the client.
     */
    public boolean deleteLicense(String filePath) {
        boolean licenseRemoved = false;
        int licenseStatus = 0;

        if (filePath != null) {
            licenseStatus = drmManager.removeRights(filePath);

            if (AppState.logLevel <= 1) {
                ContentFormatter contentFormatter = new ContentFormatter();
                MediaHubUtils.logInfo("MediaHubDRM", "deleteLicense - f***P*** = " + contentFormatter.mask("CONTENTPATH:" + filePath));
                MediaHubUtils.logInfo("MediaHubDRM", "deleteLicense - result = " + licenseStatus);
            } else {
                MediaHubUtils.logInfo("MediaHubDRM", "deleteLicense - f***P*** = " + filePath);
                MediaHubUtils.logInfo("MediaHubDRM", "deleteLicense - result = " + licenseStatus);
            }

            if (licenseStatus == 0) { // 0 = rights removed successfully
                licenseRemoved = true;
            }
        }

        return licenseRemoved;
    }

    @Override
    public boolean isRunning() {
        return true;
    }

    @Override
    public String fetchString(String filePath, int position, String path) {

        String drmExpDate = null;
        if (filePath != null) {
            int licenseStatus = drmManager.checkRightsStatus(filePath);

            switch (licenseStatus) {
                case DrmStore.RightsStatus.RIGHTS_VALID: {
                    String licenseStartTime = null;
                    String licenseExpiryTime = null;

                    ContentValues licenseConstraints = drmManager.getConstraints(filePath, DrmStore.Action.PLAY);
                    if (licenseConstraints != null) {
                        licenseStartTime = licenseConstraints.getAsString("license_start_time");
                        licenseExpiryTime = licenseConstraints.getAsString("license_expiry_time");
                    }                    
                    MediaHubUtils.logInfo("MediaHubDRM", "checkDrmExpiraryDate - licenseStatus = " + licenseStatus);
                    MediaHubUtils.logInfo("MediaHubDRM", "checkDrmExpiraryDate - Start time = " + licenseStartTime + ", GMT-0 = " + MediaHubUtils.convertToLocalTime(licenseStartTime));
                    MediaHubUtils.logInfo("MediaHubDRM", "checkDrmExpiraryDate - Expiry time = " + licenseExpiryTime + ", GMT-0 = " + MediaHubUtils.convertToLocalTime(licenseExpiryTime));

                    // The combined test reduces to the start or the expiry being null; for
                    // example, a start time with no expiry returns null.
                    if ((licenseStartTime == null && licenseExpiryTime != null) || 
                        (licenseStartTime == null && licenseExpiryTime == null)   ||
                        (licenseExpiryTime == null)       ) {                              
                    } else  {
                        drmExpDate = MediaHubUtils.convertToLocalTime(licenseExpiryTime);
                    } 
                    break;
                }
            }
        }

        return drmExpDate;
    }
 
    @Override
    public void clearItem(String filePath) {
        
        if (filePath != null && active) {
            // Same clamp as in saveValue: the index stops at the last threshold and repeats it on
            // later calls.
            if(this.counter >= thresholds.length-1) {
                this.counter  = thresholds.length - 2;
            }
            this.secondaryLimit = thresholds[++counter];

            int licenseStatus = drmManager.checkRightsStatus(filePath);

            if (AppState.logLevel <= 1) {
                ContentFormatter contentFormatter = new ContentFormatter();
                MediaHubUtils.logInfo("MediaHubDRM",
                        "requestDrmCaptionLicense - f***P*** = " + contentFormatter.mask("CONTENTPATH:" + filePath));
                MediaHubUtils.logInfo("MediaHubDRM",
                        "requestDrmCaptionLicense - mNextProgressRequestCaptionLicense = " + secondaryLimit);
            } else {
                MediaHubUtils.logInfo("MediaHubDRM",
                        "requestDrmCaptionLicense - filePath = " + filePath);
                MediaHubUtils.logInfo("MediaHubDRM",
                        "requestDrmCaptionLicense - mNextProgressRequestCaptionLicense = " + secondaryLimit);
            }

            if (licenseStatus == 3) { // RIGHTS_NOT_ACQUIRED
                MediaHubUtils.logInfo("MediaHubDRM",
                        "[DRM] requestDrmCaptionLicense - RightsStatus.RIGHTS_NOT_ACQUIRED");
            } else if (licenseStatus == 2) { // RIGHTS_EXPIRED
                MediaHubUtils.logInfo("MediaHubDRM",
                        "[DRM] requestDrmCaptionLicense - RightsStatus.RIGHTS_EXPIRED");
            } else if (licenseStatus == 1) { // RIGHTS_INVALID
                MediaHubUtils.logInfo("MediaHubDRM",
                        "[DRM] requestDrmCaptionLicense - RightsStatus.RIGHTS_INVALID");
            } else {
                MediaHubUtils.logInfo("MediaHubDRM",
                        "[DRM] requestDrmCaptionLicense - licenseStatus = " + licenseStatus);
            }

            // Unlike saveValue, no playready scheme check is made before requesting rights.
            if (licenseStatus == 3) { // RIGHTS_NOT_ACQUIRED
                requestRights(filePath);
            } else if (licenseStatus == 2) { // RIGHTS_EXPIRED
                deleteLicense(filePath);
                requestRights(filePath);
            } else if (licenseStatus == 0) { // RIGHTS_VALID
                // Valid rights close this cycle, and later calls stop at the active test; nothing
                // in this class sets active back to true.
                this.active = false;
                secondaryLimit = 0;
                counter = 0;
            }
        }
    }

    @Override
    public void onError(DrmManagerClient client, DrmErrorEvent event) {

        String messageOfError = null;
        // For example, type 3503 becomes 3 and logs TYPE_DRM_E_LICENSENOTFOUND. Framework
        // DrmErrorEvent types lie below 3500, so they skip the shift and match their own cases,
        // and any unmatched value leaves the message null.
        int drmErrorCode = event.getType();

        // PlayReady-specific error codes are offset by 3500
        if (drmErrorCode > 3500) {
            MediaHubUtils.logInfo("MediaHubDRM", "[DRM] DrmPlayReady onError() type = "
                    + drmErrorCode);
            drmErrorCode -= 3500;
        }

        switch (drmErrorCode) {
            case DrmErrorEvent.TYPE_NO_INTERNET_CONNECTION:
                messageOfError = "TYPE_NO_INTERNET_CONNECTION";
                break;
            case DrmErrorEvent.TYPE_ACQUIRE_DRM_INFO_FAILED:
                messageOfError = "TYPE_ACQUIRE_DRM_INFO_FAILED";
                break;
            case DrmErrorEvent.TYPE_REMOVE_ALL_RIGHTS_FAILED:
                messageOfError = "TYPE_REMOVE_ALL_RIGHTS_FAILED";
                break;
            case DrmErrorEvent.TYPE_PROCESS_DRM_INFO_FAILED:
                messageOfError = "TYPE_PROCESS_DRM_INFO_FAILED";
                break;
            case DrmErrorEvent.TYPE_OUT_OF_MEMORY:
                messageOfError = "TYPE_OUT_OF_MEMORY";
                break;
            case DrmErrorEvent.TYPE_NOT_SUPPORTED:
                messageOfError = "TYPE_NOT_SUPPORTED";
                break;
            case DrmErrorEvent.TYPE_RIGHTS_RENEWAL_NOT_ALLOWED:
                messageOfError = "TYPE_RIGHTS_RENEWAL_NOT_ALLOWED";
                break;
            case DrmErrorEvent.TYPE_RIGHTS_NOT_INSTALLED:
                messageOfError = "TYPE_RIGHTS_NOT_INSTALLED";
                break;
            case 2:
                messageOfError = "TYPE_GENERAL";
                break;
            case 3:
                messageOfError = "TYPE_DRM_E_LICENSENOTFOUND";
                break;
            case 4:
                messageOfError = "TYPE_DRM_E_LICENSEEXPIRED";
                break;
            case 5:
                messageOfError = "TYPE_DRM_E_DOMAIN_NOT_FOUND";
                break;
            case 6:
                messageOfError = "TYPE_DRM_E_DEVCERT_REVOKED";
                break;
            case 7:
                messageOfError = "TYPE_DRM_E_SERVER_INTERNAL_ERROR";
                break;
            case 8:
                messageOfError = "TYPE_DRM_E_SERVER_INTERNAL_ERROR";
                break;
            case 9:
                messageOfError = "TYPE_DRM_E_SERVER_SERVICE_SPECIFIC";
                break;
            case 10:
                messageOfError = "TYPE_DRM_E_SERVER_DOMAIN_REQUIRED";
                break;
            case 11:
                messageOfError = "TYPE_DRM_E_SERVER_NOT_A_MEMBER";
                break;
            case 12:
                messageOfError = "TYPE_DRM_E_SERVER_UNKNOWN_ACCOUNTID";
                break;
            case 13:
                messageOfError = "TYPE_DRM_E_SERVER_DEVICE_LIMIT_REACHED";
                break;
            case 14:
                messageOfError = "TYPE_DRM_E_SERVER_PROTOCOL_VERSION_MISMATCH";
                break;
            case 15:
                messageOfError = "TYPE_DRM_E_SERVER_PROTOCOL_REDIRECT";
                break;
            case 16:
                messageOfError = "TYPE_DRM_E_INVALIDARG";
                break;
            case 17:
                messageOfError = "TYPE_DRM_E_METERING_NOT_SUPPORTED";
                break;
            case 18:
                messageOfError = "TYPE_DRM_E_BUFFERTOOSMALL";
                break;
            case 19:
                messageOfError = "TYPE_DRM_E_DEVCERTREADERROR";
                break;
            case 20:
                messageOfError = "TYPE_DRM_E_INVALIDDEVICECERTIFICATETEMPLATE";
                break;
            case 21:
                messageOfError = "TYPE_DRM_E_INVALIDDEVICECERTIFICATE";
                break;
            case 22:
                messageOfError = "TYPE_DRM_E_INVALIDLICENSESTORE";
                break;
            case 23:
                messageOfError = "TYPE_DRM_E_CLK_INVALID_DATE";
                break;
            case 24:
                messageOfError = "TYPE_DRM_E_DEVCERTEXCEEDSIZELIMIT";
                break;
            case 25:
                messageOfError = "TYPE_DRM_E_DOMAIN_INVALID_CUSTOM_DATA";
                break;
            case 26:
                messageOfError = "TYPE_DRM_E_DOMAIN_INVALID_CUSTOM_DATA_TYPE";
                break;
            case 27:
                messageOfError = "TYPE_DRM_S_MORE_DATA";
                break;
            case 28:
                messageOfError = "TYPE_DRM_E_SOAPXML_XML_FORMAT";
                break;
            case 29:
                messageOfError = "TYPE_DRM_E_XMLNOTFOUND";
                break;
            case 30:
                messageOfError = "TYPE_DRM_E_DOMAIN_STORE_DELETE_DATA";
                break;
            case 31:
                messageOfError = "TYPE_DRM_E_NOMORE";
                break;
            case 32:
                messageOfError = "TYPE_DRM_E_DRMNOTINIT";
                break;
            case 33:
                messageOfError = "TYPE_DRM_E_INVALID_METERCERT_SIGNATURE";
                break;
            case 34:
                messageOfError = "TYPE_DRM_E_METERSTORE_DATA_NOT_FOUND";
                break;
            case 35:
                messageOfError = "TYPE_DRM_E_METERING_INVALID_COMMAND";
                break;
            case 36:
                messageOfError = "TYPE_DRM_E_INVALID_METERRESPONSE_SIGNATURE";
                break;
            default:
                break;
        }

        // Logs the original event type, not the shifted code used by the switch.
        MediaHubUtils.logInfo("MediaHubDRM", "[DRM] DrmPlayReady onError() DrmErrorEvent( "
                + event.getType() + " ) : " + messageOfError);
        MediaHubUtils.logInfo("MediaHubDRM", "[DRM] DrmPlayReady onError() DrmErrorEvent() mDomainSupportYn == "
                + this.region);
            // Busy is set on every error, whether or not a broadcast follows.
            this.setBusy(true);
            if (this.region.equals("Y")) {
                Intent intent = new Intent();
                intent.setAction("com.samsung.mediahub.drm.EVENT_NOT_PROCESSED");

                context.sendBroadcast(intent);
            }

        // Cleared so that the next callback is credited to whichever path issues the next request.
        if (rightsRequestPending) {
            rightsRequestPending = false;
        }
    }
 
    @Override
    public void onEvent(DrmManagerClient client, DrmEvent event) {
        String intentAction = "com.samsung.mediahub.drm.EVENT_NOT_PROCESSED";
        String messageOfEvent = null;

        switch (event.getType()) {
            case DrmEvent.TYPE_ALL_RIGHTS_REMOVED:
                messageOfEvent = "TYPE_ALL_RIGHTS_REMOVED";
                break;
            case DrmEvent.TYPE_DRM_INFO_PROCESSED:
                // The pending flag picks the cycle to end: active for requests from clearItem,
                // enabled otherwise. Only primaryLimit and level are reset here, so secondaryLimit
                // and counter keep their values.
                if (rightsRequestPending) {
                    this.active = false;
                }else {
                    this.enabled = false;
                }
                this.primaryLimit = 0;
                this.level = 0;
                
                messageOfEvent = "TYPE_DRM_INFO_PROCESSED";
                intentAction = "com.samsung.mediahub.drm.EVENT_PROCESSED";
                break;
            default:
                break;
        }

        MediaHubUtils.logInfo("MediaHubDRM", "[DRM] DrmPlayReady onEvent() DrmEvent( " + event.getType()
                + " ) : " + messageOfEvent);
        MediaHubUtils.logInfo("MediaHubDRM", "[DRM] DrmPlayReady onEvent() DrmEvent() mDomainSupportYn == "
                + this.region);

        // Runs for every event type, as in onError, so busy is set after any callback.
        this.setBusy(true);

        if (this.region.equals("Y")) {
            Intent intent = new Intent();
            intent.setAction(intentAction);

            context.sendBroadcast(intent);
        }

        if (rightsRequestPending) {
            rightsRequestPending = false;
        }
    }
}
