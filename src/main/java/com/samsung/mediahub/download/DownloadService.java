/*
 * Runs a bound Android service that keeps a queue of requested video downloads and serves it one
 * item at a time. Callers use the IDownload binder: startDownload queues a DownloadInfo, and
 * runRequestProcess sends request 32 for the head item. The matching RESPONSE broadcast fills in
 * URLs and size, and startDownloadThread then starts a DownloadThread. Each thread reports its
 * outcome to workFinishHandler, which updates the database, deletes partial files, broadcasts
 * completion or cancellation and calls runNextRequest. downloadInfoList is the queue and
 * downloadThreadList holds the running thread at index 0; connectivity, charge-dialog and progress
 * broadcasts pause, restart or feed DRM state for that download.
 */
package com.samsung.mediahub.download;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.Toast;

import com.samsung.mediahub.Main;
import com.samsung.mediahub.R;
import com.samsung.mediahub.ScreenNavigator;
import com.samsung.mediahub.helper.NetworkHelper;
import com.samsung.mediahub.config.MediaHubConstants;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.common.CommonDialog;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.common.PlaybackLauncher;
import com.samsung.mediahub.contentProvider.ContentProviderHelper;
import com.samsung.mediahub.contentProvider.HubSettings;
import com.samsung.mediahub.contentProvider.RequestMessage;
import com.samsung.mediahub.contentProvider.ResultCache;
import com.samsung.mediahub.drm.DrmManager;

import java.io.File;
import java.util.ArrayList;

public class DownloadService extends Service {

    /**
     * Set when the network drops or changes under an active download. While it is true, a what==2
     * failure schedules no retry, and the next connected broadcast cancels the head thread and
     * restarts the queue head. startDownloadThread and chargesPopupHandling clear it.
     */
    private static boolean reStartDownloading = false;
    /**
     * True from startDownloadThread until workFinishHandler handles any outcome other than a
     * what==2 failure with retries left. ConnectivityReceiver turns it into a pending restart when
     * the network changes.
     */
    private static boolean downloadActive = false;
    /**
     * Network type seen at the previous connectivity event, or -1 when none was recorded.
     * Comparing it with the new type lets a Wi-Fi to Wi-Fi event be ignored.
     */
    private static int lastNetworkType = -1;
    private static int lastProductTypeCode = -1;
    /**
     * Order id of the download in progress. startDownloadThread sets it, every workFinishHandler
     * message resets it to 0, and setSavePath hands it to DrmManager with a path.
     */
    private static long orderId = 0;
    /**
     * Index of the thread most recently added by runRequestProcess (size - 1). startDownloadThread
     * falls back to index 0 when it is out of range, and getDownloadedSize returns -1 in that
     * case.
     */
    private static int downloadThreadIndex = -1;
    /**
     * Counts delayed restarts after what==2 failures. Completion, cancellation, a storage failure,
     * or a failed thread that had already sent progress resets it, so only failures without
     * progress add up toward maxRetryCount.
     */
    private static int retryCount = 0;
    /**
     * Cause last passed to updateDownload, read by the what==1 branch of workFinishHandler and
     * reset to -1 there. Thread errors overwrite it with 2 or 4 before the cancel broadcast.
     */
    private static int cancelCause = -1;
    /**
     * Once retryCount reaches this value, a what==2 failure drops the whole queue instead of
     * retrying.
     */
    private final int maxRetryCount = 10;
    /**
     * Result code given to a running thread that startDownload preempts because another item moved
     * to the head of the queue.
     */
    private final int defaultCancelCause = 0;
    /**
     * Download queue. Index 0 is the item being requested or downloaded, and the binder getters
     * report on it.
     */
    private ArrayList<DownloadInfo> downloadInfoList = new ArrayList<DownloadInfo>();
    /**
     * Threads for the head item. The code treats index 0 as the live one, and an empty list means
     * the service is idle, which gates every runNextRequest call.
     */
    private ArrayList<DownloadThread> downloadThreadList = new ArrayList<DownloadThread>();
    private DownloadHelper downloadController;
    /**
     * Item most recently handed to a thread. The download response and the failure branches of
     * workFinishHandler act on it, not on the message arguments.
     */
    private DownloadInfo currentInfo;
    private DownloadDatabase downloadDatabase;
    private ConnectivityReceiver connectivityReceiver;
    private PausedPositionReceiver pausedPositionReceiver;
    /**
     * Lets the progress receiver store the DRM value after more than 2 MiB even when the
     * DrmManager flag is off. It is set back to true when no partial file is found on disk.
     */
    private boolean isFirstDownload = true;
    /**
     * Set on the device shutdown broadcast. From then on workFinishHandler keeps the saved
     * downloading info.
     */
    private boolean isShuttingDown = false;
    private ContentProviderHelper contentRequester;
    /**
     * True while runRequestProcess polls every 3 seconds for account data. In that state
     * updateDownload routes the cancel through workFinishHandler and does not start the next
     * request.
     */
    private boolean waitingForServerInfo = false;    
    /**
     * Maintained by ConnectivityReceiver. It is false until the first connected broadcast, so
     * saved downloading info is kept until then.
     */
    private boolean isNetworkConnected = false;
    /**
     * Id returned by the last request 32. RESPONSE broadcasts are matched against it, and 0 means
     * no request is outstanding, which updateDownload checks before starting the next item.
     */
    private long downloadRequestId;
    /**
     * Id of the request 36 for user info. It is matched against RESPONSE broadcasts and reissued
     * when the cached result has an unexpected type.
     */
    private long userInfoRequestId;
    /**
     * Static context taken from the current item in startDownloadThread and cleared in onDestroy.
     * Toasts and setting writes in the handlers use it.
     */
    private static Context appContext;
    /**
     * While true, runRequestProcess does nothing and the queue waits for the user's answer.
     * chargesPopupHandling clears it.
     */
    private boolean chargeDialogShown;

    /**
     * Receives a DownloadThread's outcome: what 0 completed, 1 cancelled, 2 failed and may be
     * retried, 3 ran out of storage. arg1 is the product id, arg2 a quality index, and obj an
     * error string or null. The Handler binds to the looper of the thread that builds the service,
     * so all branches run there in order.
     */
    public Handler workFinishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            String errorMessage = (String)msg.obj;
            int productId = msg.arg1;
            // Quality index 1 maps to "01", 2 to "02", and any other value to null.
            String videoAttrTypeCode = getVideoAttrType(msg.arg2);

            MediaHubUtils.logInfo("MediaHubDownload","Service - mHandlerWorkFinish - productId = " + productId);
            MediaHubUtils.logInfo("MediaHubDownload","Service - mHandlerWorkFinish - msg.what = " + msg.what);
            MediaHubUtils.logInfo("MediaHubDownload","Service - mHandlerWorkFinish - videoAttrTypeCode = " + videoAttrTypeCode);
            MediaHubUtils.logInfo("MediaHubDownload","Service - mHandlerWorkFinish - errorMsg = " + errorMessage);

            // The saved resume info and notification id are cleared only when the device is
            // online, not shutting down, and the error is not exactly "IOException".
            if(!isShuttingDown && isNetworkConnected) {
                if(errorMessage == null || !errorMessage.equals("IOException")) {
                    MediaHubUtils.saveDownloadingInfo(appContext, null, null);
                    MediaHubUtils.updateSetting(appContext, "downloading_notification_id", "");
                }
            }

            // Completed: drop the thread at index 0, broadcast ACTION_DOWNLOAD_COMPLETE with the
            // id and code, dequeue the item and mark it downloaded.
            if(msg.what == 0) {
                if(downloadThreadList.size() > 0) {
                    downloadThreadList.remove(0);
                }

                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                intent.setAction("com.samsung.mediahub.download.ACTION_DOWNLOAD_COMPLETE");
                bundle.putInt("com.samsung.mediahub.download.cancel_productId", productId);
                bundle.putString("com.samsung.mediahub.download.attr_type", videoAttrTypeCode);
                intent.putExtras(bundle);
                sendBroadcast(intent);

                if(downloadInfoList.size() > 0) {
                    removeDownloadInfo(productId, videoAttrTypeCode);
                }

                // The status is written for currentInfo, the item last started, and then the
                // productId of that same object is zeroed.
                downloadDatabase.updateStatus(DownloadService.this, currentInfo.productId, currentInfo.videoAttrTypeCode, getBaseContext().getResources().getString(R.string.downloaded));                
                retryCount = 0;
                currentInfo.productId = 0;
                // The next item starts only when no thread remains. DRM levels are reset to 0
                // after runNextRequest has sent its request, before the new thread exists.
                if(downloadThreadList.size() <= 0) {
                    runNextRequest();

                    DrmManager.setEnabled(true);
                    DrmManager.setActive(true);
                    DrmManager.setPrimaryLevel(0);
                    DrmManager.setSecondaryLevel(0);
                }

                sendBroadcast(new Intent("com.samsung.mediahub.widget.update"));

            } else if(msg.what == 1) {
                // Cancelled: the status is read first so an archived item can be told apart from
                // one to reset.
                MediaHubUtils.logInfo("MediaHubDownload","Service - mHandlerWorkFinish - cancelCause = " + cancelCause);

                String downloadStatus= downloadDatabase.getStatusText(productId, videoAttrTypeCode);

                // A cause of -1 with no error means nothing is left to report, so the handler
                // returns before any broadcast and leaves downloadActive and orderId untouched.
                if(cancelCause < 0 && errorMessage == null) {
                    return;
                }

                // An item already in archive status only loses its notification. Its files and
                // queue entry stay.
                if(downloadStatus.equals(getBaseContext().getResources().getString(R.string.archive))) {
                    retryCount = 0;
                    // The notification id is the product id followed by the code, read as a
                    // decimal int. For example, product 123 with code "02" gives "12302", so the
                    // id is 12302.
                    notificationManager.cancel(Integer.parseInt(String.format("%d%s", productId, videoAttrTypeCode)));
                    return;
                }

                // A thread error undoes the download: the thread is dropped, files are deleted
                // internally (location 0) and externally (location 1) when getSdCardMountStatus
                // returns 2, the status returns to downloadable with position 0, and the item
                // leaves the queue.
                if(errorMessage != null) {
                    if(downloadThreadList.size() > 0) {
                        downloadThreadList.remove(0);
                    }

                    String contentPath = MediaHubUtils.getContentPath(DownloadService.this, 0, videoAttrTypeCode, productId);
                    MediaHubUtils.deleteRecursive(contentPath);
                    MediaHubUtils.deleteContentFile(contentPath, productId);

                    if(MediaHubUtils.getSdCardMountStatus() == 2) {
                        contentPath = MediaHubUtils.getContentPath(DownloadService.this, 1, videoAttrTypeCode, productId);
                        MediaHubUtils.deleteRecursive(contentPath);
                        MediaHubUtils.deleteContentFile(contentPath, productId);
                    }

                    downloadDatabase.updateStatus(DownloadService.this, productId, videoAttrTypeCode, getBaseContext().getResources().getString(R.string.downloadable));
                    downloadDatabase.setPlayPosition(productId, videoAttrTypeCode, 0L);
                    removeDownloadInfo(productId, videoAttrTypeCode);

                    // The error text picks the broadcast cause: 2 for a corrupt file or a removed
                    // file, with a toast, and 4 for any other error.
                    if(errorMessage.equals(MediaHubConstants.corruptContentFile)) {
                        cancelCause = 2;
                        CommonDialog.showToast(appContext, getText(R.string.corrupt_content_file), Toast.LENGTH_LONG);
                    } else if(errorMessage.equals("DownloadFileNotExistException")) {
                        CommonDialog.showToast(appContext, appContext.getText(R.string.downloading_file_removed), Toast.LENGTH_LONG);
                        cancelCause = 2;
                    } else {
                        cancelCause = 4;
                    }
                }

                // Listeners get ACTION_DOWNLOAD_CANCELED with the cause, product id and attribute
                // code.
                Bundle bundle = new Bundle();
                bundle.putInt("com.samsung.mediahub.download.cause", cancelCause);
                bundle.putInt("com.samsung.mediahub.download.cancel_productId", productId);
                bundle.putString("com.samsung.mediahub.download.attr_type", videoAttrTypeCode);
                Intent intent = new Intent();
                intent.setAction("com.samsung.mediahub.download.ACTION_DOWNLOAD_CANCELED");
                intent.putExtras(bundle);
                sendBroadcast(intent);

                retryCount = 0;
                notificationManager.cancel(Integer.parseInt(String.format("%d%s", productId, videoAttrTypeCode)));

                // The queue only continues when idle, the cause is not 0 and needsSignInUpdate is
                // false. Cause 0, as used for a preempted item, leaves restarting to the caller.
                if(downloadThreadList.size() <= 0) {
                    if(cancelCause != 0) {
                        if (!MediaHubUtils.needsSignInUpdate(DownloadService.this)){
                            runNextRequest();

                            DrmManager.setEnabled(true);
                            DrmManager.setActive(true);
                            DrmManager.setPrimaryLevel(0);
                            DrmManager.setSecondaryLevel(0);
                        }
                    }
                }
                // Reset so that a later cancel message without a cause and without an error
                // returns early.
                cancelCause = -1;
            } else if(msg.what == 2) {

                if(downloadThreadList.size() > 0) {
                    if(downloadThreadList.get(0).isProgressSent()) {
                        retryCount = 0;
                    }
                    downloadThreadList.remove(0);
                }

                notificationManager.cancel(Integer.parseInt(String.format("%d%s", productId, videoAttrTypeCode)));

                MediaHubUtils.logInfo("MediaHubDownload","Service - mHandlerWorkFinish - cancelCause = " + cancelCause + ", mIsReStartDownload = " + reStartDownloading
                + ", mDownloadRetryCount = " + retryCount);

                // A pending restart is left to ConnectivityReceiver, so no retry is scheduled
                // here.
                if(reStartDownloading) {
                    return;
                }

                // No retry is scheduled while the network is not a supported one. The item stays
                // queued.
                if(!NetworkHelper.isSupportedNetwork(DownloadService.this)) {
                    return;
                }

              // With retries left, a failure that carries a cause or an error waits 30000 ms, and
              // any other failure retries at once with the count reset. Example: an error "X" on
              // the third failure posts a run 30 s later; if DownloadHelper is connected it
              // restarts the queue head when idle and raises retryCount to 3.
              if(retryCount < maxRetryCount){
                    long retryDelay = 0;
                    if(cancelCause >= 0 || errorMessage != null) {
                        retryDelay = 30000;
                    } else {
                        retryCount = 0;
                    }

                    // The new Handler uses the current looper, so the delayed retry runs on the
                    // same thread as this handler.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(DownloadHelper.isConnected()) {
                                if(downloadThreadList.size() <= 0) {
                                    runNextRequest();
                                }

                                // The count only grows when DownloadHelper is connected, even if a
                                // thread already exists and no restart happens.
                                retryCount++;
                            }
                        }
                    }, retryDelay);
                } else {
                    // Retries are used up: the saved info and the whole queue are dropped and a
                    // failure toast is shown.
                    MediaHubUtils.saveDownloadingInfo(appContext, null, null);
                    MediaHubUtils.updateSetting(appContext, "downloading_notification_id", "");
                    clearDownloadInfoList();
                    retryCount = 0;
                    CommonDialog.showToast(appContext, appContext.getText(R.string.failed_to_download), Toast.LENGTH_LONG);

//                  Check File for PlayBack
                    if(MediaHubUtils.getVideoFileSize(DownloadService.this, currentInfo.productId, currentInfo.productName, currentInfo.videoAttrTypeCode) <= 0) {
                        // Partial files and the playback position are reset only when
                        // getVideoFileSize reports no playable bytes, so a partly usable file
                        // stays.
                        downloadDatabase.updateStatus(DownloadService.this, currentInfo.productId, currentInfo.videoAttrTypeCode, getBaseContext().getResources().getString(R.string.downloadable));
                        downloadDatabase.setPlayPosition(currentInfo.productId, currentInfo.videoAttrTypeCode, 0L);
                        MediaHubUtils.deleteRecursive(currentInfo.downloadPath);
                        MediaHubUtils.deleteContentFile(currentInfo.downloadPath, currentInfo.productId);
                    }

                    // The give-up broadcast uses cause 4 with a null play-info bundle.
                    Bundle bundle = new Bundle();
                    bundle.putInt("com.samsung.mediahub.download.cause", 4);
                    bundle.putInt("com.samsung.mediahub.download.cancel_productId", productId);
                    bundle.putString("com.samsung.mediahub.download.attr_type", videoAttrTypeCode);
                    bundle.putBundle("com.samsung.mediahub.download.playinfo", null);
                    Intent intent = new Intent();
                    intent.setAction("com.samsung.mediahub.download.ACTION_DOWNLOAD_CANCELED");
                    intent.putExtras(bundle);
                    sendBroadcast(intent);
                }
            } else if(msg.what == 3) {
                // Out of storage: a toast is shown, the partial file is removed if nothing is
                // playable, and a cancel with cause 2 is broadcast.
                retryCount = 0;
                showToast(appContext, getText(R.string.not_enough_memory));

//              Check File for PlayBack
                 if(MediaHubUtils.getVideoFileSize(DownloadService.this, currentInfo.productId, currentInfo.productName, currentInfo.videoAttrTypeCode) <= 0) {
                    downloadDatabase.updateStatus(DownloadService.this, currentInfo.productId, currentInfo.videoAttrTypeCode, getBaseContext().getResources().getString(R.string.downloadable));
                    MediaHubUtils.deleteRecursive(currentInfo.downloadPath);
                    MediaHubUtils.deleteContentFile(currentInfo.downloadPath, currentInfo.productId);
                }

                Bundle bundle = new Bundle();
                bundle.putInt("com.samsung.mediahub.download.cause", 2);
                bundle.putInt("com.samsung.mediahub.download.cancel_productId", productId);
                bundle.putString("com.samsung.mediahub.download.attr_type", videoAttrTypeCode);
                Intent intent = new Intent();
                intent.setAction("com.samsung.mediahub.download.ACTION_DOWNLOAD_CANCELED");
                intent.putExtras(bundle);
                sendBroadcast(intent);

                // Removing at i and then stepping back always removes index 0, so the loop empties
                // the thread list.
                for(int i = 0; i < downloadThreadList.size(); i++) {
                    downloadThreadList.remove(i--);
                }

                // The whole queue and every notification are dropped, so nothing restarts until a
                // new startDownload.
                clearDownloadInfoList();
                notificationManager.cancelAll();

                DrmManager.setEnabled(true);
                DrmManager.setActive(true);
                DrmManager.setPrimaryLevel(0);
                DrmManager.setSecondaryLevel(0);
            }

            // The order id is cleared after every outcome, so setSavePath stores 0 until the next
            // thread starts.
            orderId = 0;

            // downloadActive stays true only for a what==2 failure with retries left. The second
            // half of the condition covers a what==2 failure at the cap.
            if(msg.what != 2 || (msg.what == 2 && retryCount >= maxRetryCount)) {
                downloadActive = false;
            }
        }
    };

    /**
     * Shows a short toast unless productId is -1. The only call here passes 10, so that toast
     * always shows.
     */
    private void showToastIfProductValid(int productId, Context context, CharSequence message, Handler handler) {
        if(productId != -1) {
            showToast(context, message);
        }
    }

    /**
     * Short toast on the given context, shown immediately.
     */
    private void showToast(Context context, CharSequence message) {            
        final Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();  
    };

    /**
     * Starts work on a queued item by requesting its download details. The thread is created here
     * but started later, in startDownloadThread, once the response arrives.
     */
    private void runRequestProcess(final DownloadInfo info) {
        // Skipped when a thread already exists for this id and code, or while the charge dialog
        // awaits an answer.
        if(indexOfDownloadThread(info.productId, info.videoAttrTypeCode) < 0 && !chargeDialogShown) {
            // All five account values must be present. Otherwise the same item is retried 3 s
            // later.
            HubSettings contentApi = Main.getContentApi(info.context);
            if(contentApi != null && contentApi.getStoreUrl(true) != null && contentApi.getDeviceId() != null
                    && contentApi.getShopId() != null && contentApi.getUserId() != null) {
                String chargeDisplayYN = downloadDatabase.getChargeDisplay(info.productId, info.videoAttrTypeCode);
                MediaHubUtils.logInfo("MediaHubDownload","runRequestProcess chargeDisplayYN = " + chargeDisplayYN);
                MediaHubUtils.logInfo("MediaHubDownload","runRequestProcess mChargesDialog = " + chargeDialogShown);
                MediaHubUtils.logInfo("MediaHubDownload","runRequestProcess ConfigManager.isDisplayChargePopupForDownload(DownloadService.this) = "
                        + NetworkHelper.getNetworkCode(this));

                // The dialog is shown when getNetworkCode is positive and the stored
                // charge-display value is null or equals "charge_dialog_display_n". The answer
                // comes back through pauseDownload.
                if(NetworkHelper.getNetworkCode(this) > 0 && (chargeDisplayYN == null || chargeDisplayYN.equals("charge_dialog_display_n"))) {
                    MediaHubUtils.logInfo("MediaHubDownload","runRequestProcess Show ChargePopup");
                    Bundle bundle = new Bundle();
                    // The dialog extras come from the queue head, which is the item runNextRequest
                    // passes in.
                    bundle.putInt("product_id", downloadInfoList.get(0).productId);
                    bundle.putString("product_type_code", downloadInfoList.get(0).videoAttrTypeCode);
                    ScreenNavigator.navigateWithExtras(getApplicationContext(), ScreenNavigator.Screen.SHOW_CHARGE_DIALOG, bundle);
                    chargeDialogShown = true;
                } else {
                    MediaHubUtils.logInfo("MediaHubDownload","runRequestProcess request Download ");
                    // The request branch clears the account-data wait and marks the item as
                    // downloading before the request goes out.
                    waitingForServerInfo = false;
                    downloadDatabase.updateStatus(this, info.productId, info.videoAttrTypeCode, getBaseContext().getResources().getString(R.string.category_downloading));
                    // The thread is added unstarted. Index 0 is configured, which is the new
                    // thread when the list was empty.
                    downloadThreadList.add(new DownloadThread(this, info));
                    // Recorded so startDownloadThread starts the thread added here.
                    downloadThreadIndex = downloadThreadList.size() - 1;
                    downloadThreadList.get(0).resetCancel();
                    currentInfo = info;
                    downloadThreadList.get(0).setName("Product ID - " + Integer.toString(currentInfo.productId));
                    downloadThreadList.get(0).setResultCode(-1);

                    MediaHubUtils.logInfo("MediaHubDownload","Service - runRequestProcess - info.mProductId = " + info.productId);
                    Bundle bundle = new Bundle();
                    bundle.putLong("order_id", info.orderId);
                    bundle.putLong("order_Item_Id", info.orderItemId);
                    bundle.putInt("product_id", info.productId);
                    bundle.putString("video_attr_type_code", info.videoAttrTypeCode);

                    // Request 32 carries order id, order item id, product id and attribute code.
                    // The returned id lets downloadEventReceiver match the response.
                    downloadRequestId = contentRequester.sendRequest(32, bundle);
                }
            } else {
                // account data is not ready yet, try again later
                waitingForServerInfo = true;
                // The retry runs only if the service is still idle and this product is still at
                // the head of the queue, so a cancel or reorder stops the polling.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(downloadThreadList.size() <= 0 && downloadInfoList.size() > 0
                                && downloadInfoList.get(0).productId == info.productId) {
                            runRequestProcess(info);
                        }
                    }
                }, 3000);
            }
        } else {
            // Nothing is done when a thread for this item exists or the charge dialog is open.
            MediaHubUtils.logInfo("MediaHubDownload","Service - runRequestProcess return - info.mProductId = " + info.productId);
        }
    }

    /**
     * Removes the first queue entry with this product id and attribute code. Nothing happens when
     * there is no match.
     */
    private void removeDownloadInfo(int productId, String videoAttrTypeCode) {
        for(int i = 0; i < downloadInfoList.size(); i++) {
            if(downloadInfoList.get(i).productId == productId && (downloadInfoList.get(i).videoAttrTypeCode.equals(videoAttrTypeCode))) {
                downloadInfoList.remove(i);
                break;
            }
        }        
    }

    /**
     * Removes the first entry for the product, whatever its attribute code.
     */
    private void removeDownloadInfoByProductId(int productId) {
        for(int i = 0; i < downloadInfoList.size(); i++) {
            if(productId == downloadInfoList.get(i).productId) {
                downloadInfoList.remove(i);
                break;
            }
        }       
    }

    /**
     * Maps the handler's quality index to an attribute code. Only 1 and 2 are known; any other
     * value gives null.
     */
    private String getVideoAttrType(int msgArg2) {
        String videoAttrTypeCode = null;

        if(msgArg2 == 1) {
            videoAttrTypeCode = "01";
        } else if(msgArg2 == 2) {
            videoAttrTypeCode = "02";
        }

        return videoAttrTypeCode;
    }
    
    /**
     * Empties the queue only. Threads, notifications and database rows are left as they are.
     */
    private void clearDownloadInfoList() {
        downloadInfoList.clear();;
    }

    /**
     * Only sends the request for the head item; the thread starts when the response arrives. Does
     * nothing on an empty queue.
     */
    private void runNextRequest() {
        if(downloadInfoList.size() > 0) {
            runRequestProcess(downloadInfoList.get(0));
        }
    }

    /**
     * Passed with server-error toasts. Every message falls to the default case and is ignored.
     */
    public final Handler serverErrorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            default:
                break;
            }
        }
    };

    /**
     * Passed with server-not-found toasts. Every message falls to the default case and is ignored.
     */
    public final Handler serverNotFoundHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            default:
                break;
            }
        }
    };

    /**
     * A message with what 1 restarts the queue head when idle and resets DRM levels. Other
     * messages are ignored.
     */
    public final Handler nextRequestHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case 1:
                if(downloadThreadList.size() <= 0) {
                    runNextRequest();

                    DrmManager.setEnabled(true);
                    DrmManager.setActive(true);
                    DrmManager.setPrimaryLevel(0);
                    DrmManager.setSecondaryLevel(0);
                }
                break;
            default:
                break;
            }
        }
    };
    
    /**
     * Called once the download response has filled currentInfo. It picks the target file name and
     * starts the prepared thread.
     */
    private void startDownloadThread() {
        // All three are needed: the item, a queue entry and the thread added by runRequestProcess
        // or chargesPopupHandling.
        if(currentInfo == null || downloadInfoList.size() == 0 || downloadThreadList.size() == 0) {
            return;
        }

        appContext = currentInfo.context;          
        orderId = currentInfo.orderId;
        String productName = currentInfo.productName;
        String downloadPathFilename = null;
        long downloadedSize = 0;

        // Looks in the content folder for a partial file. The first file ending in .pyv, .pya,
        // .wmv or .mp4 gives its name and length.
        String sourcePath = MediaHubUtils.getContentFolderPath(this, currentInfo.videoAttrTypeCode, currentInfo.productId, productName);

        if(sourcePath != null)  {            
            File path = new File(sourcePath);
            if(path.exists() && path.isDirectory()) {
                for (File file : path.listFiles()) {
                    if(file.getName().endsWith(".pyv") || file.getName().endsWith(".pya") 
                            || file.getName().endsWith(".wmv") || file.getName().endsWith(".mp4")){
                        downloadPathFilename = file.getName();
                        downloadedSize = file.length();
                        break;
                    }
                }
            }
        }
        // A missing or empty file means the next progress events count as a first download for the
        // 2 MiB DRM rule.
        if(downloadedSize == 0) {
            isFirstDownload = true;
        }

        // Without a partial file, the name is the sanitized product name plus the extension taken
        // from the download URL.
        if(downloadPathFilename == null) {
            downloadPathFilename = MediaHubUtils.sanitizeFileName(currentInfo.productName) + MediaHubUtils.getFileExtension(currentInfo.tempPath);
        }

        try {
            // Only a thread that was never started is configured. A started Thread cannot be
            // started again.
            if(downloadThreadList.get(downloadThreadIndex).getState() == Thread.State.NEW) {
                downloadThreadList.get(downloadThreadIndex).setHandler(workFinishHandler);
                downloadThreadList.get(downloadThreadIndex).setInfo(currentInfo);
                downloadThreadList.get(downloadThreadIndex).setTargetDir(new File(currentInfo.downloadPath));
                // The thread resumes from the size stored in currentInfo. The length found on disk
                // above only affects isFirstDownload.
                downloadThreadList.get(downloadThreadIndex).setDownloadedSize(currentInfo.downloadedSize);
                downloadThreadList.get(downloadThreadIndex).setFileName(downloadPathFilename);
                downloadThreadList.get(downloadThreadIndex).start();
            }
        } catch(IndexOutOfBoundsException e) {
            if(downloadThreadList.get(0).getState() == Thread.State.NEW) {
                downloadThreadList.get(0).setHandler(workFinishHandler);
                downloadThreadList.get(0).setInfo(currentInfo);
                downloadThreadList.get(0).setTargetDir(new File(currentInfo.downloadPath));
                downloadThreadList.get(0).setDownloadedSize(currentInfo.downloadedSize);
                downloadThreadList.get(0).setFileName(downloadPathFilename);
                downloadThreadList.get(0).start();
            }
        }
        // Marks the download active and clears any pending restart, even when no thread was
        // started.
        downloadActive = true;
        reStartDownloading = false;
    }

    /**
     * Queue position of the entry with this product id and code, or -1 when it is not queued.
     */
    public int indexOfDownloadInfo(int productid, String attrTypeCode) {
        for(int i = 0; i < downloadInfoList.size(); i++) {
            if(downloadInfoList.get(i).productId == productid && downloadInfoList.get(i).videoAttrTypeCode.equals(attrTypeCode)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Binder interface handed to clients in onBind. Calls from other processes run on binder
     * threads, and calls from the same process run on the caller's thread.
     */
    private IDownload.Stub binder = new IDownload.Stub() {
        @Override
        public void stopAll() {
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            for(int i = 0; i < downloadThreadList.size(); i++) {
                downloadThreadList.get(i).setCancelled(true);
            }

            // The threads are dropped right after flagging, so workFinishHandler finds an empty
            // list when their messages arrive.
            downloadThreadList.clear();
            notificationManager.cancelAll();

            clearDownloadInfoList();
        }

        // Queues a download and starts it at once when idle, or preempts the running item when the
        // new one becomes head.
        @Override
        public void startDownload(DownloadInfo info, boolean replaymode) {
            String sdcardStatus = null;
            String pricingTypeName = null;
            boolean isExistedFile = true;
            int filePathCode = 0;

            // When user data exists, the request is refused with a toast unless the database holds
            // a user id other than null or "0" that equals the content API's user id.
            CommonStructure.ExtendedDetail detail=Main.getCurrentUserData();
            if (detail != null)
            {
                String downloadingUserId = downloadDatabase.getUserId();
                boolean hasDownloadingUser = downloadingUserId != null && !downloadingUserId.equals("0");
                String currentUserId = DownloadDatabase.getInstance(DownloadService.this).getUserId();

                if (!hasDownloadingUser || !currentUserId.equals(Main.getContentApi(DownloadService.this).getUserId()))
                {
                    CommonDialog.showToastById(info.context, R.string.not_enough_server_Info, Toast.LENGTH_SHORT);
                    return;
                }
            }

            // The storage choice and the on-disk check decide where the item lands in the queue.
            int index = indexOfDownloadInfo(info.productId, info.videoAttrTypeCode);
            sdcardStatus = MediaHubUtils.getStoredValue(DownloadService.this, "download_storage");
            isExistedFile = MediaHubUtils.hasVideoFile(DownloadService.this, info.productId, info.productName, info.videoAttrTypeCode, sdcardStatus);

            // Ordering rule: an item already queued moves to the head, an item whose file exists
            // on disk outside replay mode goes to the head, and anything else goes to the tail.
            // Example: queue [A, B] and startDownload(B) gives [B, A].
            if(index >= 0) {
                downloadInfoList.remove(index);
                downloadInfoList.add(0, info);
            } else if(isExistedFile && !replaymode) {
                downloadInfoList.add(0, info);
            } else {
                downloadInfoList.add(info);
            }

            for(int i = 0; i < downloadInfoList.size(); i++) {
                MediaHubUtils.logInfo("MediaHubDownload","Service - requestDownload - index = " + i + ", productId = " + downloadInfoList.get(i).productId);
            }

            // A new request starts with a fresh retry budget.
            retryCount = 0;
            pricingTypeName = info.videoAttrTypeCode;
            // Stored value "0" selects location 0 and anything else selects location 1, both for
            // the content path.
            if(sdcardStatus.equals("0")) {
                filePathCode = 0;
            } else {
                filePathCode = 1;
            }

            // The target directory is created before any thread runs, so the thread can write into
            // it.
            info.downloadPath = MediaHubUtils.getContentPath(DownloadService.this, filePathCode, pricingTypeName, info.productId);
            MediaHubUtils.createDirectories(info.downloadPath);
            
            MediaHubUtils.logInfo("MediaHubDownload","Service - requestDownload - mDownloadThread.size() = " + downloadThreadList.size());

            // When idle, the item is requested immediately, whatever its position in the queue.
            if(downloadThreadList.size() <= 0) {
                downloadDatabase.updateStatus(DownloadService.this, info.productId, info.videoAttrTypeCode, getBaseContext().getResources().getString(R.string.category_downloading));
                runRequestProcess(info);

                DrmManager.setEnabled(true);
                DrmManager.setActive(true);
                DrmManager.setPrimaryLevel(0);
                DrmManager.setSecondaryLevel(0);
            } else if(downloadThreadList.size() > 0 && downloadInfoList.size() > 0) {
                downloadDatabase.updateStatus(DownloadService.this, info.productId, info.videoAttrTypeCode, getBaseContext().getResources().getString(R.string.category_downloading));

                // The check uses product id only. If the head is a different product, the running
                // thread is cancelled with result code 0, removed, and the new head is requested.
                if(downloadInfoList.get(0).productId != downloadThreadList.get(0).getInfo().productId) {
                    downloadThreadList.get(0).setCancelled(true);
                    downloadThreadList.get(0).setResultCode(defaultCancelCause);                    

                    downloadThreadList.remove(0);
                    runNextRequest();

                    // Only the enabled flag and primary level are reset here, unlike the other
                    // restart paths.
                    DrmManager.setEnabled(true);
                    DrmManager.setPrimaryLevel(0);
                }
            }
            // Lets the download screens refresh after any change to the queue.
            sendBroadcast(new Intent("com.samsung.mediahub.download.ACTION_DOWNLOAD_UI_UPDATE"));
        }

        // The id is the charge dialog's answer: 0 declines and 1 accepts.
        @Override
        public void pauseDownload(int id) {
            chargesPopupHandling(id);
        }

        // True whenever a thread exists, including one created but still waiting for its server
        // response.
        @Override
        public boolean isDownloading() {
            boolean result = false;

            if(downloadThreadList != null && downloadThreadList.size() > 0) {
                result = true;
            }
            return result;
        }

        // Cancels or pauses a download. Causes 0, 1 and 5 act on the running item, cause 2 deletes
        // the given item, and other causes skip the thread handling but still reach the common
        // steps below.
        @Override
        public void updateDownload(DownloadInfo info, int cause) {
            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

            MediaHubUtils.logInfo("MediaHubDownload","Service - cancelDownload - cause = " + cause);
            // Thread present: the cause is saved for workFinishHandler, which reports the cancel
            // once the thread stops.
            if(downloadThreadList.size() > 0) {
                int productId = downloadThreadList.get(0).getProductId();
                String videoAttrTypeCode = downloadThreadList.get(0).getAttrType();

                cancelCause = cause;
                // Causes 0, 1 and 5 always target the running item, whatever info says.
                switch(cause) {
                case 0:
                case 1:
                case 5:
                    // A thread already cancelled with a result code set is left alone, so repeated
                    // cancels do nothing.
                    if(downloadThreadList.get(0).isCancelled()) {
                        if(downloadThreadList.get(0).getResultCode() != -1) {
                            break;
                        }
                    }

                    downloadThreadList.get(0).setCancelled(true);
                    downloadThreadList.get(0).setResultCode(cause);
                    notificationManager.cancel(Integer.parseInt(String.format("%d%s", productId, videoAttrTypeCode)));

                    // Any outstanding request 32 is dropped, and the zero id lets the common steps
                    // below start the next item.
                    contentRequester.cancelRequest(downloadRequestId);
                    downloadRequestId = 0L;
                    break;

                // Cause 2 stops the running thread only when it serves the same id and code.
                case 2:
                    // Same item: the cancel is reported later by workFinishHandler from the
                    // thread.
                    if(productId == info.productId && videoAttrTypeCode.equals(info.videoAttrTypeCode)) {
                        downloadThreadList.get(0).setCancelled(true);
                        downloadThreadList.get(0).setResultCode(cause);
                        notificationManager.cancel(Integer.parseInt(String.format("%d%s", productId, videoAttrTypeCode)));

                        contentRequester.cancelRequest(downloadRequestId);
                        downloadRequestId = 0L;
                    } else {
                        // Another item: its files in both locations are deleted, its entry is
                        // reset and dequeued, and the cancel is broadcast right away.
                        String contentPath = MediaHubUtils.getContentPath(DownloadService.this, 0, info.videoAttrTypeCode, info.productId);
                        MediaHubUtils.deleteRecursive(contentPath);
                        MediaHubUtils.deleteContentFile(contentPath, info.productId);

                        if(MediaHubUtils.getSdCardMountStatus() == 2) {
                            contentPath = MediaHubUtils.getContentPath(DownloadService.this, 1, info.videoAttrTypeCode, info.productId);
                            MediaHubUtils.deleteRecursive(contentPath);
                            MediaHubUtils.deleteContentFile(contentPath, info.productId);
                        }

                        downloadDatabase.updateStatus(DownloadService.this, info.productId, info.videoAttrTypeCode, getBaseContext().getResources().getString(R.string.downloadable));
                        downloadDatabase.setPlayPosition(info.productId, info.videoAttrTypeCode, 0L);
                        removeDownloadInfo(info.productId, info.videoAttrTypeCode);   

                        Bundle bundle = new Bundle();
                        bundle.putInt("com.samsung.mediahub.download.cause", cause);
                        bundle.putInt("com.samsung.mediahub.download.cancel_productId", info.productId);
                        bundle.putString("com.samsung.mediahub.download.attr_type", info.videoAttrTypeCode);
                        Intent intent = new Intent();
                        intent.setAction("com.samsung.mediahub.download.ACTION_DOWNLOAD_CANCELED");
                        intent.putExtras(bundle);
                        sendBroadcast(intent);
                    }
                    break;
                default:
                    break;
                }
            } else if(waitingForServerInfo) {
                // No thread yet but account data is pending: a what==1 message with no error is
                // posted. It reports the cancel only if cancelCause is not -1.
                Message msg = new Message();

                msg.what = 1;
                msg.arg1 = info.productId;
                msg.arg2 = MediaHubUtils.getQualityIndex(info.videoAttrTypeCode);
                msg.obj = null;
                if(workFinishHandler != null)
                    workFinishHandler.sendMessage(msg);
            } else {
                // Idle: except for cause 5, the item's files and entry are reset and the cancel is
                // broadcast directly.
                if(cause != 5) {
                    String contentPath = MediaHubUtils.getContentFolderPath(DownloadService.this, info.videoAttrTypeCode, info.productId, info.productName);
                    MediaHubUtils.deleteRecursive(contentPath);
                    MediaHubUtils.deleteContentFile(contentPath, info.productId);

                    downloadDatabase.updateStatus(DownloadService.this, info.productId, info.videoAttrTypeCode, getBaseContext().getResources().getString(R.string.downloadable));
                    downloadDatabase.setPlayPosition(info.productId, info.videoAttrTypeCode, 0L);
                    removeDownloadInfo(info.productId, info.videoAttrTypeCode);   
                    notificationManager.cancel(Integer.parseInt(String.format("%d%s", info.productId, info.videoAttrTypeCode)));

                    Bundle bundle = new Bundle();
                    bundle.putInt("com.samsung.mediahub.download.cause", cause);
                    bundle.putInt("com.samsung.mediahub.download.cancel_productId", info.productId);
                    bundle.putString("com.samsung.mediahub.download.attr_type", info.videoAttrTypeCode);
                    Intent intent = new Intent();
                    intent.setAction("com.samsung.mediahub.download.ACTION_DOWNLOAD_CANCELED");
                    intent.putExtras(bundle);
                    sendBroadcast(intent);
                }
            }

            // The head thread is removed unless cause 2 targeted a different item, so the running
            // download continues.
            if(downloadThreadList.size() > 0) {
                int productId = downloadThreadList.get(0).getProductId();
                String videoAttrTypeCode = downloadThreadList.get(0).getAttrType();

                // Example: thread on (5,"01") and updateDownload((9,"02"), 2) keeps the thread,
                // while updateDownload((5,"01"), 1) removes it.
                if(cause != 2 || (productId == info.productId && videoAttrTypeCode.equals(info.videoAttrTypeCode))) {
                    downloadThreadList.remove(0);
                }
            }

            // Cause 2 always resets the item, internal copy included, whichever branch ran above.
            if(cause == 2) {
                String contentPath = MediaHubUtils.getContentPath(DownloadService.this, 0, info.videoAttrTypeCode, info.productId);
                MediaHubUtils.deleteRecursive(contentPath);
                MediaHubUtils.deleteContentFile(contentPath, info.productId);

                if(MediaHubUtils.getSdCardMountStatus() == 2) {
                    contentPath = MediaHubUtils.getContentPath(DownloadService.this, 1, info.videoAttrTypeCode, info.productId);
                    MediaHubUtils.deleteRecursive(contentPath);
                    MediaHubUtils.deleteContentFile(contentPath, info.productId);
                }

                downloadDatabase.updateStatus(DownloadService.this, info.productId, info.videoAttrTypeCode, getBaseContext().getResources().getString(R.string.downloadable));
                downloadDatabase.setPlayPosition(info.productId, info.videoAttrTypeCode, 0L);
            } else if(cause == 1) {
                if(MediaHubUtils.getVideoFileSize(DownloadService.this, info.productId, info.productName, info.videoAttrTypeCode) <= 0) {
                    downloadDatabase.updateStatus(DownloadService.this, info.productId, info.videoAttrTypeCode, getBaseContext().getResources().getString(R.string.downloadable));
                    downloadDatabase.setPlayPosition(info.productId, info.videoAttrTypeCode, 0L);
                    MediaHubUtils.deleteRecursive(info.downloadPath);
                    MediaHubUtils.deleteContentFile(info.downloadPath, info.productId);
                }
            }

            // Cause 0 keeps the item queued so it can be resumed; every other cause removes it.
            if(cause != 0) {
                removeDownloadInfo(info.productId, info.videoAttrTypeCode);   
            }

            // The item's notification is cancelled whatever the cause.
            notificationManager.cancel(Integer.parseInt(String.format("%d%s", info.productId, info.videoAttrTypeCode)));
            sendBroadcast(new Intent("com.samsung.mediahub.download.ACTION_DOWNLOAD_UI_UPDATE"));
            // The next item starts only when no account-data wait is on, no request is
            // outstanding, no thread remains, and the cause is 1 or 2.
            if(!waitingForServerInfo) {
                if(downloadRequestId == 0L && downloadThreadList.size() <= 0) {
                    if(cause == 1 || cause == 2) {
                        runNextRequest();

                        DrmManager.setEnabled(true);
                        DrmManager.setActive(true);
                        DrmManager.setPrimaryLevel(0);
                        DrmManager.setSecondaryLevel(0); 
                    }
                }
            }
            // Cleared last so any pending 3-second poll finds the service in a normal state.
            waitingForServerInfo = false;
        }

        // Head of the queue, or null when empty. The head may still be waiting for its server
        // response.
        @Override
        public DownloadInfo getCurrentInfo() {
            DownloadInfo info = null;
            if(downloadInfoList.size() > 0) {
                info = downloadInfoList.get(0);
            }
            return info;
        }

        // Head product id while a thread exists, otherwise -1.
        @Override
        public int getDownloadState() {
            int productId = -1;
            if(downloadThreadList.size() > 0 && downloadInfoList.size() > 0) {
                productId = downloadInfoList.get(0).productId;
            }

            return productId;
        }

        // Returns the head's attribute code while a thread exists, otherwise null.
        @Override
        public String getCurrentTitle() {
            String title = null;
            if(downloadThreadList.size() > 0 && downloadInfoList.size() > 0) {
                title = downloadInfoList.get(0).videoAttrTypeCode;
            }

            return title;
        }

        // Bytes received by the thread at downloadThreadIndex. They are reported only when
        // DownloadHelper's state equals that thread's product id. Zero and every other case give
        // -1.
        @Override
        public long getDownloadedSize() {
            long size = -1;
            if(downloadThreadList.size() > downloadThreadIndex && downloadThreadIndex >= 0)  {
                DownloadThread thread = downloadThreadList.get(downloadThreadIndex);
                DownloadInfo info = thread.getInfo();
                if(info != null && downloadController.getDownloadState() == info.productId) {
                    size = thread.getDownloadedBytes();
                }
                // A reading of 0 is returned as -1, the same as no download.
                if(size == 0) {
                    size = -1;
                }
            }
            return size;
        }

        // Attribute code of the first queued entry for the product, or null when none is queued.
        @Override
        public String getFileName(int productId) {
            String fileNameSD = null;
            String fileNameHD = null;
            // The first match fills fileNameSD and the next match fills fileNameHD and stops the
            // loop.
            for(int i = 0; i < downloadInfoList.size(); i++) {
                if(fileNameSD == null && downloadInfoList.get(i).productId == productId) {
                    fileNameSD = downloadInfoList.get(i).videoAttrTypeCode;                    
                } else if(fileNameHD == null && (downloadInfoList.get(i).productId == productId)) {
                    fileNameHD = downloadInfoList.get(i).videoAttrTypeCode;
                    break;
                }
            }

            // both attribute types of the product are queued
            if(fileNameSD != null && fileNameHD != null) {
                // Example: queue (7,"01") then (7,"02") gives "01" and "02", so the method returns
                // "09".
                fileNameSD = "09";
            }

            return fileNameSD;
        }

        // True if the product is queued with this attribute code. A null code matches any code.
        @Override
        public boolean checkDownloaded(int productId, String videoAttrTypeCode) {
            boolean result = false;
            for(int i = 0; i < downloadInfoList.size(); i++) {
                if(downloadInfoList.get(i).productId == productId && (videoAttrTypeCode == null || downloadInfoList.get(i).videoAttrTypeCode.equals(videoAttrTypeCode))) {
                    result = true;
                    break;
                }
            }            
            return result;
        }

        // Stores the path with the current orderId only when drmLevel reaches DrmManager's primary
        // limit and its enabled flag is set.
        @Override
        public void setSavePath(String path, int drmLevel) {
            if(drmLevel >= DrmManager.getPrimaryLimit() && DrmManager.isEnabledFlag()) {
                DrmManager.storeValue(path, orderId);
            }
        }
    };

    /**
     * Applies the charge dialog's answer and always clears the dialog flag.
     */
    public void chargesPopupHandling(int id) {
        // Cleared first so runNextRequest in case 0 is not blocked by the flag and can show the
        // dialog for the next item.
        chargeDialogShown = false;
        switch(id) {
        // Declined: the saved info and the head item are dropped and the next queued item is
        // requested.
        case 0:
            if(downloadInfoList.size() > 0) {
                MediaHubUtils.saveDownloadingInfo(appContext, null, null);
                removeDownloadInfo(downloadInfoList.get(0).productId, downloadInfoList.get(0).videoAttrTypeCode);
                runNextRequest();
            }
            break;        
        // Accepted: the head item is requested directly, skipping runRequestProcess and its charge
        // check.
        case 1:
            if(downloadInfoList.size() > 0) {
                // immediate run
                waitingForServerInfo=false;
                downloadDatabase.updateStatus(this, downloadInfoList.get(0).productId, downloadInfoList.get(0).videoAttrTypeCode, getBaseContext().getResources().getString(R.string.category_downloading));
                // Unlike runRequestProcess, downloadThreadIndex is not updated.
                // startDownloadThread falls back to index 0 when it is out of range.
                downloadThreadList.add(new DownloadThread(this, downloadInfoList.get(0)));
                downloadThreadList.get(0).resetCancel();
                currentInfo = downloadInfoList.get(0);
                downloadThreadList.get(0).setName("Product ID - " + Integer.toString(currentInfo.productId));
                downloadThreadList.get(0).setResultCode(-1);

                MediaHubUtils.logInfo("MediaHubDownload","Service - chargesPopupHandling - info.mProductId = " + downloadInfoList.get(0).productId);
                Bundle bundle = new Bundle();
                bundle.putLong("order_id", downloadInfoList.get(0).orderId);
                bundle.putLong("order_Item_Id", downloadInfoList.get(0).orderItemId);
                bundle.putInt("product_id", downloadInfoList.get(0).productId);
                bundle.putString("video_attr_type_code", downloadInfoList.get(0).videoAttrTypeCode);

                // The response to this request starts the thread through downloadEventReceiver.
                downloadRequestId = contentRequester.sendRequest(32, bundle);
            }
            break;
        default:
            break;
        }
        // Any pending restart is dropped, whatever the answer.
        reStartDownloading = false;
        sendBroadcast(new Intent("com.samsung.mediahub.download.ACTION_DOWNLOAD_UI_UPDATE"));
    }

    /**
     * Index of the thread whose info matches the product id and code, or -1.
     */
    public int indexOfDownloadThread(int productId, String videoAttrTypeCode) {
        for(int i = 0; i < downloadThreadList.size(); i++) {
            DownloadInfo info = downloadThreadList.get(i).getInfo();
            if(info.productId == productId && info.videoAttrTypeCode.equals(videoAttrTypeCode)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Every binding receives the same binder instance.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return binder;
    }

    /**
     * Sets up helpers and receivers. DRM levels start at 0.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // DownloadHelper, the database and the content provider connection are created before any
        // receiver can call into them.
        downloadController = DownloadHelper.create(this);
        downloadDatabase = DownloadDatabase.getInstance(this);
        
        contentRequester = ContentProviderHelper.connect(this);
        // The starting network type is recorded only on a supported network; otherwise it stays -1
        // or keeps its previous static value.
        if(NetworkHelper.isSupportedNetwork(this)) {
            lastNetworkType = NetworkHelper.getActiveNetworkType();
        }
        DrmManager.setEnabled(true);
        DrmManager.setActive(true);
        DrmManager.setPrimaryLevel(0);
        DrmManager.setSecondaryLevel(0);


        // Register network change 
        connectivityReceiver = new ConnectivityReceiver();
        // Every connectivity change goes to ConnectivityReceiver.
        IntentFilter intentFilterNetwork = new IntentFilter();
        intentFilterNetwork.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver , intentFilterNetwork);

        // Player broadcasts go to PausedPositionReceiver, which acts only on the two
        // paused-position actions.
        pausedPositionReceiver = new PausedPositionReceiver();
        IntentFilter intentFilterPlayer = new IntentFilter();
        intentFilterPlayer.addAction("com.sec.android.app.videoplayer.ACTION_MEDIA_HUB_STATUS");
        intentFilterPlayer.addAction("com.sec.android.app.videoplayer.ACTION_MEDIA_HUB_PROGRESS");
        intentFilterPlayer.addAction("com.sdgtl.stamhubb.PAUSED_POSITION");
        intentFilterPlayer.addAction("com.sec.android.app.videoplayer.PAUSED_POSITION");
        registerReceiver(pausedPositionReceiver , intentFilterPlayer);

        // Content-provider responses, progress updates and device shutdown share
        // downloadEventReceiver.
        IntentFilter responseFilter = new IntentFilter();
        responseFilter.addAction("com.samsung.mediahub.contentProvider.RESPONSE");
        responseFilter.addAction("com.samsung.mediahub.contentProvider.RESPONSE_IMAGE_UPDATED");
        responseFilter.addAction("update_downloading");
        responseFilter.addAction("android.intent.action.ACTION_SHUTDOWN");
        // These actions are registered through MediaHubUtils.registerAppReceiver.
        MediaHubUtils.registerAppReceiver(this, downloadEventReceiver, responseFilter);

        // The account sign-out actions are registered on the same receiver with registerReceiver.
        IntentFilter signOutFilter = new IntentFilter();
        signOutFilter.addAction("osp.signin.SAMSUNG_ACCOUNT_SIGNOUT");
        signOutFilter.addAction("android.intent.action.SAMSUNGACCOUNT_SIGNOUT_COMPLETED");
        signOutFilter.addAction("android.intent.action.REGISTRATION_CANCELED");
        registerReceiver(downloadEventReceiver, signOutFilter);
    }

    /**
     * Unregisters the receivers, releases DownloadHelper if connected, and clears the static
     * context.
     */
    @Override
    public void onDestroy() {        
        if(connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver); 
            connectivityReceiver = null;
        }

        if(pausedPositionReceiver != null) {
            unregisterReceiver(pausedPositionReceiver); 
            pausedPositionReceiver = null;
        }

        // DownloadHelper is released only when it reports a connection.
        if(DownloadHelper.isConnected()) {
            DownloadHelper.release();
        }

        // Cleared before teardown. Messages still handled afterwards see a null context.
        appContext = null;        
        unregisterReceiver(downloadEventReceiver);
        super.onDestroy();
    }

    /**
     * START_STICKY asks the system to recreate the service after it is killed. The intent itself
     * is not read.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Handles content-provider responses, progress updates, sign-out and shutdown for the service.
     */
    private BroadcastReceiver downloadEventReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing intent, action or response bundle ends handling right away.
            if(intent == null) {
                return;
            }

            String action = intent.getAction();
            if(action == null) {
                return;
            }

            if(action.equals("com.samsung.mediahub.contentProvider.RESPONSE")) {
                Bundle responseData = intent.getExtras();
                if(responseData == null) {
                    return;
                }
                // The message is matched by request id against the download request first, then
                // the user-info request.
                RequestMessage message = contentRequester.getRequestMessage(responseData);
                if(contentRequester.matchesRequestId(message, downloadRequestId)) { //received content info
                    try {
                        // The result is taken out of ResultCache, so it can be read only once.
                        CommonStructure.TimedDetail timedDetail = (CommonStructure.TimedDetail)ResultCache.removeObject(downloadRequestId);
                        // The response is applied only while currentInfo is still queued. A
                        // cancelled item's response is dropped and downloadRequestId is kept.
                        int index = indexOfDownloadInfo(currentInfo.productId, currentInfo.videoAttrTypeCode);

                        if(index >= 0) {
                            // A missing result or a nonzero resultCode fails the item: threads are
                            // cancelled and dropped, and the item is dequeued by product id.
                            if(timedDetail == null || timedDetail.resultCode != 0) {
                                // Removing at j and stepping back always takes index 0, so the
                                // loop cancels and empties the list.
                                for(int j = 0; j < downloadThreadList.size(); j++) {
                                    downloadThreadList.get(j).setCancelled(true);
                                    downloadThreadList.remove(j--);
                                }

                                if(downloadInfoList.size() > 0) {
                                    removeDownloadInfoByProductId(currentInfo.productId);
                                }

                                // Check File for Play
                                if(MediaHubUtils.getVideoFileSize(DownloadService.this, currentInfo.productId, currentInfo.productName, currentInfo.videoAttrTypeCode) <= 0) {
                                    // Files and position are reset only when nothing playable was
                                    // downloaded.
                                    downloadDatabase.updateStatus(DownloadService.this, currentInfo.productId, currentInfo.videoAttrTypeCode, getBaseContext().getResources().getString(R.string.downloadable));
                                    downloadDatabase.setPlayPosition(currentInfo.productId, currentInfo.videoAttrTypeCode, 0L);
                                    MediaHubUtils.deleteRecursive(currentInfo.downloadPath);
                                    MediaHubUtils.deleteContentFile(currentInfo.downloadPath, currentInfo.productId);
                                }

                                sendBroadcast(new Intent("com.samsung.mediahub.download.ACTION_DOWNLOAD_UI_UPDATE"));
                                Handler handler = null;
                                CharSequence message1 = null;
                                // A result carries the server's message; a missing result falls
                                // back to the could-not-find-server text.
                                if(timedDetail != null) {
                                    message1 = MediaHubUtils.getValueOrError(context, timedDetail.clientMessage, timedDetail.resultCode);
                                    handler = serverErrorHandler;                                
                                } else {
                                    message1 = getText(R.string.could_not_find_server);  
                                    handler = serverNotFoundHandler;
                                }

                                // Failure still moves on to the next queued item when idle.
                                if(downloadThreadList.size() <= 0) {
                                    runNextRequest();
                                    DrmManager.setEnabled(true);
                                    DrmManager.setActive(true);
                                    DrmManager.setPrimaryLevel(0);
                                    DrmManager.setSecondaryLevel(0);
                                }

                                NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                                // Notification id formed as product id followed by attribute code,
                                // read as a decimal int.
                                notificationManager.cancel(Integer.parseInt(String.format("%d%s", currentInfo.productId, currentInfo.videoAttrTypeCode)));

                                // Passing 10 clears the -1 check, so the toast is always shown.
                                showToastIfProductValid(10, currentInfo.context, message1, handler);
                            } else {
                                // Success copies the server's URLs and size into currentInfo, and
                                // startDownloadThread reads tempPath for the file extension.
                                currentInfo.tempPath = timedDetail.downloadUrl;
                                currentInfo.tempUrl = timedDetail.indexUrl;
                                currentInfo.captionUrl = timedDetail.captionUrl;
                                currentInfo.totalSize = timedDetail.fileSize;
                                DownloadDatabase db = DownloadDatabase.getInstance(appContext);
                                if(db != null) {
                                    db.updateDownloadedSize(currentInfo.productId, currentInfo.videoAttrTypeCode, currentInfo.totalSize);
                                }

                                // Starts the thread created by runRequestProcess or
                                // chargesPopupHandling.
                                startDownloadThread();
                            }
                            // Cleared so updateDownload sees no outstanding request.
                            downloadRequestId = 0L;
                        }
                    } catch(ClassCastException err) {
                        Bundle requestData = new Bundle();
                        requestData.putLong("order_id", currentInfo.orderId);
                        requestData.putLong("order_Item_Id", currentInfo.orderItemId);
                        requestData.putInt("product_id", currentInfo.productId);
                        requestData.putString("video_attr_type_code", currentInfo.videoAttrTypeCode);

                        downloadRequestId = contentRequester.sendRequest(32, requestData);
                    }
                } else if(contentRequester.matchesRequestId(message, userInfoRequestId)) { //received user info from server
                    // User-info response: a resultCode of 0 stores the user id under
                    // PlaybackLauncher's content id.
                    try {
                        CommonStructure.ExtendedProduct extProduct = (CommonStructure.ExtendedProduct)ResultCache.removeObject(message.requestId);
                        if (extProduct != null){
                            if(extProduct.resultCode == 0) {   // request success
                                downloadDatabase.updateUserId(PlaybackLauncher.getContentId(), extProduct.userId);
                            } else {
                                CharSequence message1 = MediaHubUtils.getValueOrError(context, extProduct.clientMessage, extProduct.resultCode);
                                Handler handler = serverErrorHandler;
                            }
                        } else {
                                CharSequence message1 = getText(R.string.could_not_find_server);
                                Handler handler = serverNotFoundHandler;
                        }
                    } catch(ClassCastException err) {
                        // A cached object of another type causes request 36 to be sent again with
                        // PlaybackLauncher's order id.
                        Bundle bundle= new Bundle();
                        bundle.putLong("order_id", PlaybackLauncher.getOrderId());
                        userInfoRequestId = contentRequester.sendRequest(36, bundle);
                    }
                }
            } else if(action.equals("com.samsung.mediahub.contentProvider.RESPONSE_IMAGE_UPDATED")) {
                // image updates need no handling here
            } else if(action.equals("android.intent.action.SAMSUNGACCOUNT_SIGNOUT_COMPLETED")) {
                // Only the completed sign-out acts: it clears the no-sign-in time and cancels all
                // downloads through DownloadHelper.
                Main.getContentApi(DownloadService.this).clearNoSignInTime();
                downloadController.cancelAll();
            } else if(action.equals("osp.signin.SAMSUNG_ACCOUNT_SIGNOUT") || action.equals("android.intent.action.REGISTRATION_CANCELED")) {
                // nothing to do until the sign-out has completed
            } else if(action.equals("update_downloading")) {
                // Progress update: the DRM steps use the head thread's files and the broadcast's
                // byte counts.
                Bundle bundle = intent.getExtras();
                if(bundle != null && downloadThreadList.size() > 0) {
                    File downloadedFile = downloadThreadList.get(0).getTargetFile();
                    File pyvFile = downloadThreadList.get(0).getPyeFile();
                    // The captionUrl of DownloadHelper's current info decides below whether the
                    // DRM item is cleared.
                    String totalSize = downloadController.getCurrentInfo().captionUrl;
                    // This local order id comes from the broadcast and hides the static field.
                    long orderId = bundle.getLong("order_id");
                    String pricingTypeCode = bundle.getString("pricing_type_code");
                    long current = bundle.getLong("current");
                    long total = bundle.getLong("total");               
                    // Percent done. Example: current 30,000,000 and total 120,000,000 give 25.
                    int pos = (int)(current * 100.0 / total);
                    // Any negative percentage becomes -1.
                    if(pos < 0) pos = -1;  

                    if(downloadedFile != null) {
                        HubSettings hubSetting = Main.getContentApi(DownloadService.this);
                        if(hubSetting != null) {
                            hubSetting.getDomainSupportYn();
                        }
                        // At or past the primary limit, the target file's path is stored with the
                        // order id.
                        if(pos >= DrmManager.getPrimaryLimit()) {
                            // Stored when DrmManager's flag is on, or on a first download after
                            // more than 2 MiB (2,097,152 bytes). It then stops counting as a first
                            // download.
                            if(DrmManager.isEnabledFlag() || (isFirstDownload && downloadThreadList.get(0).getDownloadedBytes() > 2 * 1024 * 1024)){
                                DrmManager.storeValue(downloadedFile.getAbsolutePath(), orderId);
                                isFirstDownload = false;
                            }

                            // Past the secondary limit, the pye file's item is cleared when
                            // captionUrl is non-empty, DrmManager is enabled and the file exists.
                            if(totalSize != null && !totalSize.isEmpty() && pos >= DrmManager.getSecondaryLimit() && DrmManager.isEnabled() && pyvFile != null) {          
                                DrmManager.clearItem(pyvFile.getAbsolutePath());
                            }
                        } 
                    }
                }
            } else if(action.equals("android.intent.action.ACTION_SHUTDOWN")) {
                // Only sets the flag that keeps saved downloading info in workFinishHandler.
                isShuttingDown = true;
            } 
        }
    };

    /**
     * Reacts to connectivity changes by restarting, pausing or cancelling the current download and
     * refreshing the UI.
     */
    class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // Only CONNECTIVITY_ACTION is handled.
            if(action != null && action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiNetworkInfo = connectivityManager.getActiveNetworkInfo();
                int downloadCancelCause;

                // When connected, settings stored in the database are written back into the app
                // settings one by one.
                if(MediaHubUtils.isNetworkConnected(DownloadService.this)) {
                    ArrayList result = downloadDatabase.getStoredSettings();
                    if(result != null) {
                        for(int i = 0; i < result.size(); i++) {
                            MediaHubUtils.updateSetting(DownloadService.this, ((CommonStructure.StoredSetting)result.get(i)).key, ((CommonStructure.StoredSetting)result.get(i)).value);
                        }
                    }
                }

                // Connected on a supported network: the previous type is kept in
                // currentNetworkType and the new one recorded.
                if(NetworkHelper.isSupportedNetwork(DownloadService.this) && wifiNetworkInfo != null && wifiNetworkInfo.isConnected()) {
                    int currentNetworkType = lastNetworkType;
                    isNetworkConnected = true;
                    lastNetworkType = NetworkHelper.getActiveNetworkType();

                    // A pending restart cancels and drops the head thread, then requests the queue
                    // head again when idle.
                    if(reStartDownloading) {
                        if(downloadThreadList.size() > 0) {
                            downloadThreadList.get(0).setCancelled(true);
                            downloadThreadList.remove(0);
                        }

                        reStartDownloading = false;
                        if(downloadThreadList.size() <= 0) {
                            runNextRequest();

                            DrmManager.setEnabled(true);
                            DrmManager.setActive(true);
                            DrmManager.setPrimaryLevel(0);
                            DrmManager.setSecondaryLevel(0);  
                        }
                    } else {
                        // Example: previous TYPE_WIFI and new TYPE_WIFI returns here without a UI
                        // broadcast, while mobile to Wi-Fi goes on.
                        if(lastNetworkType == ConnectivityManager.TYPE_WIFI && currentNetworkType == lastNetworkType) {                                                                
                            return;
                        }

                        // A network switch under an active download marks a restart for the next
                        // connected event.
                        if(downloadActive) {
                            reStartDownloading = true;
                            downloadActive = false;
                        }
                    
                        // Listeners get a cause-1 cancel for currentInfo, but its thread is not
                        // stopped here.
                        if(currentInfo != null) {
                            NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                            notificationManager.cancel(Integer.parseInt(String.format("%d%s", currentInfo.productId, currentInfo.videoAttrTypeCode)));

                            Bundle bundle = new Bundle();
                            downloadCancelCause = 1;
                            bundle.putInt("com.samsung.mediahub.download.cause", downloadCancelCause);
                            bundle.putInt("com.samsung.mediahub.download.cancel_productId", currentInfo.productId);
                            bundle.putBundle("com.samsung.mediahub.download.playinfo", null);
                            Intent intentNew = new Intent();
                            intentNew.setAction("com.samsung.mediahub.download.ACTION_DOWNLOAD_CANCELED");
                            intentNew.putExtras(bundle);
                            sendBroadcast(intentNew);
                        }
                    }
                    // Sent on every connected event that was not returned early.
                    sendBroadcast(new Intent("com.samsung.mediahub.download.ACTION_DOWNLOAD_UI_UPDATE"));
                } else {  
                    // disconnect download which is executing
                    isNetworkConnected = false;
                    // Disconnected: an active download is marked for restart. The toast is skipped
                    // on the two purchase-flow screens.
                    if(downloadActive) {                            
                        downloadActive = false;
                        reStartDownloading = true;

                        if(!(ScreenNavigator.getCurrentScreen() == ScreenNavigator.Screen.PURCHASE_FLOW ||
                           ScreenNavigator.getCurrentScreen() == ScreenNavigator.Screen.PURCHASE_FLOW_DIALOG)) {
                           CommonDialog.showToast(DownloadService.this, getText(R.string.disconnecting_network), Toast.LENGTH_LONG);
                        }
                    }

                    // Every thread is cancelled and dropped, and a cause-1 cancel is broadcast for
                    // currentInfo.
                    if(currentInfo != null) {
                        for(int j = 0; j < downloadThreadList.size(); j++) {
                            downloadThreadList.get(j).setCancelled(true);
                            downloadThreadList.remove(j--);
                        }

                        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
                        notificationManager.cancel(Integer.parseInt(String.format("%d%s", currentInfo.productId, currentInfo.videoAttrTypeCode)));

                        Bundle bundle = new Bundle();
                        downloadCancelCause = 1;
                        bundle.putInt("com.samsung.mediahub.download.cause", downloadCancelCause);
                        bundle.putInt("com.samsung.mediahub.download.cancel_productId", currentInfo.productId);
                        bundle.putBundle("com.samsung.mediahub.download.playinfo", null);
                        Intent intentNew = new Intent();
                        intentNew.setAction("com.samsung.mediahub.download.ACTION_DOWNLOAD_CANCELED");
                        intentNew.putExtras(bundle);
                        sendBroadcast(intentNew);
                    }
                    sendBroadcast(new Intent("com.samsung.mediahub.download.ACTION_DOWNLOAD_UI_UPDATE"));
                }
                // Logs network status after every connectivity broadcast.
                MediaHubUtils.printLogNetworkStatus(DownloadService.this, "MediaHubDownload");
            }
        }
    }

    /**
     * Saves the player's paused position for the item being played.
     */
    class PausedPositionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Bundle bundlePlayInfo = intent.getExtras();
            // Only the two paused-position actions with extras are handled. Status and progress
            // broadcasts are ignored here.
            if(action != null && bundlePlayInfo != null && (action.equals("com.sdgtl.stamhubb.PAUSED_POSITION")
                    || action.equals("com.sec.android.app.videoplayer.PAUSED_POSITION"))) {
                // Product id, order id and attribute code come from PlaybackLauncher, not from the
                // intent. Only the position is read from the extras.
                int productId = PlaybackLauncher.getContentId();
                long orderId = PlaybackLauncher.getOrderId();
                String pricingTypeCode = PlaybackLauncher.getContentGuid();
                long pausedPosition = bundlePlayInfo.getLong("paused_position");
                downloadDatabase.setPlayPosition(productId, pricingTypeCode, pausedPosition);
                MediaHubUtils.logInfo("MediaHubAPP","VideoPlayerReceiver - paused position = " + pausedPosition);
            }
        }
    }
}
