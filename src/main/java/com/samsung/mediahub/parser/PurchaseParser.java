/*
 * Wraps order, playback and library calls and turns each JSON reply into a CommonStructure result.
 * Two shapes appear. parsePaymentMethods and parseMyMedia build a URL and fetch it through
 * HttpHelper.fetchString. The rest call an OrderApiClient method whose returned string is checked
 * and parsed directly as the response body. In every case a null string, or one that does not
 * start with '{', is logged and the method returns null; JSONException and IOException are
 * declared and not caught. Result-code replies from the play-position register and archive calls
 * all go through MediaHubParser.parseResultCode into an IdLabel.
 */
package com.samsung.mediahub.parser;

import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.contentProvider.HubSettings;
import com.samsung.mediahub.parser2.MediaHubParser;
import com.samsung.mediahub.network.api.OrderApiClient;
import com.samsung.mediahub.api.url.MyMediaUrls;

import com.app.lib.core.net.http.HttpHelper;

import java.util.ArrayList;

import java.io.IOException;

import org.json.JSONException;

public class PurchaseParser {

    private static final String TAG = "MediaHubParser";

    public static CommonStructure.ProductPurchaseRequest parsePurchaseRequest(HubSettings settings,
            CommonStructure.PurchaseRequestInfo productPurchaseInfo) throws JSONException, IOException {
        CommonStructure.ProductPurchaseRequest ret = null;
        // OrderApiClient.purchase hands back the reply text itself, so there is no URL step and no
        // separate fetch; the null check below covers whatever null that call returns.
        String res = OrderApiClient.purchase(settings, productPurchaseInfo);
        if (res == null) {
            MediaHubUtils.logError(TAG, "[MediaHub] responsePurchaseReq response is NULL");
        } else {
            if (res.indexOf("{") == 0) {
                ret = MediaHubParser.parseProductPurchase(res);
            } else {
                MediaHubUtils.logError(TAG, "[MediaHub] responsePurchaseReq response is : NOT JSON");
            }
        }
        return ret;
    }

    public static CommonStructure.EpisodeGroup parsePaymentMethods(HubSettings settings, int serviceId,
            String categoryName) throws JSONException, IOException {
        CommonStructure.EpisodeGroup ret = null;
        // Unlike purchase, this client call only builds a URL; the body is fetched on the
        // following lines, so a null here means no request is sent at all.
        String req = OrderApiClient.buildChoosePaymentMethodsUrl(settings, serviceId,
                categoryName);
        if (req == null) {
            MediaHubUtils.logError(TAG, "[MediaHub] responsechoosePaymentMethodsReq request is : " + req);
        } else {
            String res = HttpHelper.fetchString(req);
            if (res == null) {
                MediaHubUtils.logError(TAG, "[MediaHub] responsechoosePaymentMethodsReq response is NULL");
            } else {
                if (res.indexOf("{") == 0) {
                    ret = MediaHubParser.parsePaymentMethods(res);
                } else {
                    MediaHubUtils.logError(TAG, "[MediaHub] responsechoosePaymentMethodsReq response is : NOT JSON");
                }
            }
        }
        return ret;
    }

    public static CommonStructure.TimedDetail parseDownloadUrl(HubSettings settings, CommonStructure.OrderRequestInfo info) throws JSONException, IOException {
        CommonStructure.TimedDetail ret = null;
        // The string returned by requestDownloadUrl is treated as the reply body despite its
        // variable name: it goes straight to the '{' test and then to parseProductDownloadUrl.
        String req = OrderApiClient.requestDownloadUrl(settings, info);
        if (req == null) {
            MediaHubUtils.logError(TAG, "[MediaHub] responseDownloadUrlReq response is NULL");
        } else {
            // A body starting with whitespace or '[' fails this test just like non-JSON text, and
            // an empty string gives -1, so each of those returns null.
            if (req.indexOf("{") == 0) {
                ret = MediaHubParser.parseProductDownloadUrl(req);
            } else {
                MediaHubUtils.logError(TAG, "[MediaHub] responseDownloadUrlReq response is : NOT JSON");
            }
        }
        return ret;
    }

    public static CommonStructure.IdLabel parseLastPlayPositionRegister(HubSettings settings, int serviceId,
            long offSet) throws JSONException, IOException {
        CommonStructure.IdLabel ret = null;
        // The offset is passed on as a long without any bound check; the reply is read only for
        // its result code.
        String req = OrderApiClient.registerLastPlayPosition(settings, serviceId, offSet);
        if (req == null) {
            MediaHubUtils.logError(TAG, "[MediaHub] responseRegisterLastPlayPosition response is NULL");
        } else {
            if (req.indexOf("{") == 0) {
                ret = MediaHubParser.parseResultCode(req);
            } else {
                MediaHubUtils.logError(TAG, "[MediaHub] responseRegisterLastPlayPosition response is : NOT JSON");
            }
        }
        return ret;
    }

    public static CommonStructure.IdLabel parseArchive(HubSettings settings,
            CommonStructure.RegisterFirstPlayExpirationInfo info) throws JSONException, IOException {
        CommonStructure.IdLabel ret = null;
        // This method and parseArchiveList log under the same "responseArchive" text, so a log
        // line alone does not tell which of the two produced it.
        String req = OrderApiClient.registerFirstPlayExpiration(settings, info);
        if (req == null) {
            MediaHubUtils.logError(TAG, "[MediaHub] responseArchive response is NULL");
        } else {
            if (req.indexOf("{") == 0) {
                ret = MediaHubParser.parseResultCode(req);
            } else {
                MediaHubUtils.logError(TAG, "[MediaHub] responseArchive response is : NOT JSON");
            }
        }
        return ret;
    }

    /**
     * archiveInfos goes to OrderApiClient.archive unchanged. This method adds no check for a null
     * or empty list.
     */
    public static CommonStructure.IdLabel parseArchiveList(HubSettings settings, ArrayList archiveInfos,
            String archiveCmd) throws JSONException, IOException {
        CommonStructure.IdLabel ret = null;
        String req = OrderApiClient.archive(settings, archiveInfos, archiveCmd);
        if (req == null) {
            MediaHubUtils.logError(TAG, "[MediaHub] responseArchive response is NULL");
        } else {
            if (req.indexOf("{") == 0) {
                ret = MediaHubParser.parseResultCode(req);
            } else {
                MediaHubUtils.logError(TAG, "[MediaHub] responseArchive response is : NOT JSON");
            }
        }
        return ret;
    }

    public static CommonStructure.TimedIdRecord parseLastPlayPosition(HubSettings settings, int serviceId) throws JSONException, IOException {
        CommonStructure.TimedIdRecord ret = null;
        // Reading the position back returns a TimedIdRecord via parseLastPlayPosition, while
        // registering it returns only a result code from parseResultCode.
        String req = OrderApiClient.fetchLastPlayPosition(settings, serviceId);
        if (req == null) {
            MediaHubUtils.logError(TAG, "[MediaHub] responseLastPlayPosition response is NULL");
        } else {
            if (req.indexOf("{") == 0) {
                ret = MediaHubParser.parseLastPlayPosition(req);
            } else {
                MediaHubUtils.logError(TAG, "[MediaHub] responseLastPlayPosition response is : NOT JSON");
            }
        }
        return ret;
    }

    public static CommonStructure.SectionGroup parseMyMedia(HubSettings settings, String serviceId) throws JSONException, IOException {
        CommonStructure.SectionGroup ret = null;

        // serviceId is a String here, whereas the other serviceId parameters in this class are
        // int.
        String req = MyMediaUrls.getMyMediaUrl(settings, serviceId);
        if (req == null) {
            MediaHubUtils.logError(TAG, "[MediaHub] responseMyMedia request is : " + req);
        } else {
            String res = HttpHelper.fetchString(req);
            if (res == null) {
                MediaHubUtils.logError(TAG, "[MediaHub] responseMyMedia response is NULL");
            } else {
                if (res.indexOf("{") == 0) {
                    ret = MediaHubParser.parseMyMedia(res);
                } else {
                    MediaHubUtils.logError(TAG, "[MediaHub] responseMyMedia response is : NOT JSON");
                }
            }
        }
        return ret;
    }
}
