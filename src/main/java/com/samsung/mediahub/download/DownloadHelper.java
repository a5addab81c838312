/*
 * Keeps one process-wide binding to the download service and forwards app requests to it through
 * IDownload. create binds once and stores the context. The connection callbacks then fill or clear
 * the static service reference and broadcast a ready or disconnected intent. Until the service is
 * connected, every forwarding method does nothing and returns its fallback value. startDownload
 * checks the network and the free space on the chosen storage before forwarding, and it remembers
 * the request so the two dialog handlers can repeat it after the user answers. unbind drops the
 * binding and clears all static state through release.
 */
package com.samsung.mediahub.download;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.StatFs;
import android.widget.Toast;

import com.samsung.mediahub.Main;
import com.samsung.mediahub.R;
import com.samsung.mediahub.common.CommonDialog;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.helper.NetworkHelper;

public class DownloadHelper {

    /**
     * Shared by create and unbind; the same object must be passed to both so the platform can
     * match the unbind to the bind.
     */
    private static ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            MediaHubUtils.logInfo("MediaHubAPP", "DownloadHelper.mSrvConn.onServiceConnected()");
            // asInterface returns the service object itself when it runs in this process, and
            // otherwise a Proxy that parcels each call.
            downloadService = IDownload.Stub.asInterface(service);
            bound = true;

            // Calls made before this point are dropped by the null checks below, so receivers of
            // this intent know when forwarding starts to work.
            appContext.sendBroadcast(new Intent("com.samsung.mediahub.download.READY"));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            MediaHubUtils.logInfo("MediaHubAPP", "DownloadHelper.mSrvConn.onServiceDisconnected()");
            // Cleared so that later calls fall back to their no-op results instead of calling a
            // dead binder.
            downloadService = null;
            bound = false;

            appContext.sendBroadcast(new Intent("com.samsung.mediahub.download.DISCONNECTED"));
        }
    };

    /**
     * Set by create and cleared by release; the constructor, the connection callbacks and unbind
     * all use it.
     */
    private static Context appContext;
    private static DownloadHelper instance = null;
    private static IDownload downloadService;
    private static boolean bound = false;

    private DownloadHelper() {
        MediaHubUtils.printAppInfo(appContext);
    }

    /**
     * Returns null before the first create, and again after release or unbind.
     */
    public static DownloadHelper getInstance() {
        return instance;
    }

    /**
     * Only a call made while instance is null stores the context and binds; later calls return the
     * existing instance and ignore their context.
     */
    public static DownloadHelper create(Context context) {
        if (instance == null) {
            // Must be set before the constructor runs, because the constructor passes appContext
            // to printAppInfo.
            appContext = context;
            instance = new DownloadHelper();
            if ( !bound ) {
                // The intent is limited to this app's own package. Binding through the application
                // context keeps the connection from being tied to the caller's lifetime, and
                // BIND_AUTO_CREATE starts the service if it is not running.
                Intent intent = new Intent("com.samsung.mediahub.download.DownloadService");
                intent.setPackage(context.getPackageName());
                context.getApplicationContext().bindService( intent,
                                                              serviceConnection,
                                                              context.BIND_AUTO_CREATE);

            }
        }
        return instance;
    }

    /**
     * True only between onServiceConnected and either onServiceDisconnected or release.
     */
    public static boolean isConnected() {
        return bound;
    }

    /**
     * Resets the static state without unbinding; unbind calls this after unbindService, so a later
     * create binds again.
     */
    public static void release() {
        bound = false;
        instance = null;
        appContext = null;
        downloadService = null;
    }

    /**
     * Like the other forwarding methods, this does nothing while the service is not connected, and
     * it only logs a RemoteException.
     */
    public void pauseDownload(int id) {
        try {
            if (downloadService != null) {
                downloadService.pauseDownload(id);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void updateDownload(DownloadInfo info, int position) {
        try {
            if (downloadService != null) {
                downloadService.updateDownload(info, position);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept from the last startDownload so storageHandler and storageRetryHandler can repeat that
     * request after a dialog is answered.
     */
    private boolean autoStart = false;
    private DownloadInfo currentInfo;

    public void startDownload(DownloadInfo info, boolean startNext) {
        currentInfo = info;
        autoStart = startNext;

        // On an unsupported network only a toast is shown, and nothing is forwarded.
        if( NetworkHelper.isSupportedNetwork( info.context )) {
            try {
                // If the service is not connected the request is dropped with no message, although
                // currentInfo and autoStart have already been updated.
                if (downloadService != null) {
                	if (!MediaHubUtils.needsSignInUpdate(appContext)) {
                        // This happens before the storage checks, so it runs even when the
                        // download is then refused for lack of space.
                        Main.getContentApi(appContext).setNoSignInTime(20);
                    }                	
                	StatFs statFs;
                    long freeSpace;
                    // A storage setting of "0" checks storage root 0; any other value goes to the
                    // SD card branches below.
                    if (MediaHubUtils.getStorageSetting(info.context).equals("0")) {
                        statFs = new StatFs(MediaHubUtils.getStorageRoot(0));
                        // The cast makes the multiplication long: 1,000,000 available blocks of
                        // 4096 bytes is 4,096,000,000 bytes, which would overflow an int.
                        freeSpace = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
                        // The right side is the number of bytes still to fetch. The test is
                        // strict, so free space exactly equal to that amount counts as too little.
                        if (freeSpace > (info.totalSize - info.downloadedSize)) {
                        	// Records which storage was used before handing the request to the
                        	// service.
                        	MediaHubUtils.updateSetting(info.context, "download_storage", "0");
                        	downloadService.startDownload(info, startNext);
                        } else {
                            // Shortfall in megabytes for the message: 734,003,200 total minus
                            // 104,857,600 already downloaded minus 524,288,000 free is
                            // 104,857,600, and dividing by 1,048,576 gives 100.0.
                            double d = (info.totalSize - info.downloadedSize - freeSpace) / 1048576.0;
                            String msg = info.context.getText(R.string.not_enough_space).toString();
                            msg = String.format(msg, d);
                            // Confirming this dialog reaches storageHandler, which tries the SD
                            // card instead.
                            CommonDialog.showCancelableMessage(info.context, info.context.getText(R.string.app_name), msg, this.storageHandler);
                        }

                    } else if (MediaHubUtils.getSdCardMountStatus() == 2) {
                        statFs = new StatFs(MediaHubUtils.getStorageRoot(1));
                        freeSpace = (long) statFs.getAvailableBlocks() * statFs.getBlockSize();
                        if (freeSpace > (info.totalSize - info.downloadedSize)) {
                        	MediaHubUtils.updateSetting(info.context, "download_storage", "1");
                        	downloadService.startDownload(info, startNext);
                        } else {
                            double d = (info.totalSize - info.downloadedSize - freeSpace) / 1048576.0;
                            String msg = info.context.getText(R.string.unable_to_download).toString();
                            msg = String.format(msg, d);
                            // No handler is given, so after this message the request is not
                            // retried.
                            CommonDialog.showMessageOk(info.context, info.context.getText(R.string.app_name), msg, null);
                        }
                    } else {
                        String msg = info.context.getText(R.string.insert_sd_card).toString();
                        // On confirmation, storageRetryHandler runs the SD card check again and
                        // shows this prompt once more if the status is still not 2.
                        CommonDialog.showCancelableMessage(info.context, info.context.getText(R.string.app_name), msg, this.storageRetryHandler);
                    }                                      	
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            CommonDialog.showToast( info.context, info.context.getText(R.string.download_wifi_4g_disconnected), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Returns false both when the item is not downloaded and when the service cannot be reached.
     */
    public boolean checkDownloaded(int productId, String videoAttrTypeCode) {
        boolean bool = false;
        try {
            if (downloadService != null)
                bool = downloadService.checkDownloaded(productId, videoAttrTypeCode);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return bool;
    }

    public int getDownloadState() {
        try {
            if (downloadService != null)
                return downloadService.getDownloadState();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // -1 means no state could be read, either because there is no service or because the call
        // failed.
        return -1;
    }

    /**
     * Resumes the download stored under the saved product id and attribute code, but only when
     * nothing is downloading already.
     */
    public void restartDownload(Context context) {
        if (!isDownloading()) {
            DownloadDatabase database = DownloadDatabase.getInstance(context);
            String downloadingId = MediaHubUtils.getStoredValue(context, "downloading_product_id");
            String downloadingCode = MediaHubUtils.getStoredValue(context, "downloading_video_attr_type_code");
            // Both values must be stored; otherwise nothing happens and the stored values stay as
            // they are.
            if ((downloadingId != null) && (downloadingCode != null)) {
                CommonStructure.ProductDetail detail = database.getProduct(context, Integer.valueOf(downloadingId).intValue());
                if (detail != null) {
                    DownloadInfo info = new DownloadInfo(context, detail, downloadingCode);

                    String chargeDisplay = database.getChargeDisplay(detail.productId, detail.videoAttrTypeCode);
                    MediaHubUtils.logInfo("MediaHubAPP", "Download ReStart - productId = " + detail.productId + " / VideoAttrTypeCode = " + detail.videoAttrTypeCode + " / ChargeDisplayYN = " + chargeDisplay);

                    // The stored entry is cleared only when the network is unsupported and the
                    // charge display flag is missing or not "charge_dialog_display_y". With that
                    // flag set, the download restarts even on an unsupported network.
                    if (!NetworkHelper.isSupportedNetwork(info.context) && (chargeDisplay == null || !chargeDisplay.equals("charge_dialog_display_y"))) {
                        MediaHubUtils.saveDownloadingInfo(context, null, null);
                    } else {
                        try {
                            // Goes straight to the service with startNext false, without the toast
                            // and free-space checks that startDownload makes.
                            if (downloadService != null) downloadService.startDownload(info, false);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // A product missing from the database also clears the stored entry, so the
                    // restart is not attempted again.
                    MediaHubUtils.saveDownloadingInfo(context, null, null);
                }
            }
        }
    }

    public String getCurrentTitle() {
        try {
            if (downloadService != null)
                return downloadService.getCurrentTitle();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    public DownloadInfo getCurrentInfo() {
        DownloadInfo info = null;
        try {
            if (downloadService != null)
                info = downloadService.getCurrentInfo();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return info;
    }

    public long getDownloadedSize() {
        // Stays -1 when the size could not be read.
        long l = -1L;
        try {
            if (downloadService != null)
                l = downloadService.getDownloadedSize();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return l;
    }

    public boolean isDownloading() {
        boolean bool = false;
        try {
            if (downloadService != null)
                bool = downloadService.isDownloading();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return bool;
    }

    public void cancelAll() {
        try {
            if (downloadService != null)
                downloadService.stopAll();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // Retries the pending download on the SD card once a storage dialog is confirmed
    public final Handler storageHandler = new Handler() {
        // Only message code 1 acts, and any other code is ignored. The request repeated is
        // currentInfo with autoStart, as left by the last startDownload.
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:

                    // Uses the same free-space test and megabyte shortfall as startDownload,
                    // always against the SD card root.
                    if (MediaHubUtils.getSdCardMountStatus() == 2) {
                        StatFs fs = new StatFs(MediaHubUtils.getStorageRoot(1));
                        long l = (long) fs.getAvailableBlocks() * fs.getBlockSize();
                        if (l > (currentInfo.totalSize - currentInfo.downloadedSize)) {
                            try {
                                MediaHubUtils.updateSetting(currentInfo.context, "download_storage", "1");
                                if (downloadService != null) downloadService.startDownload(currentInfo, autoStart);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        } else {
                            double d = ( currentInfo.totalSize - currentInfo.downloadedSize - l ) / 1048576.0;
                            String msg = currentInfo.context.getText(R.string.unable_to_download).toString();
                            msg = String.format(msg, Double.valueOf(d));
                            CommonDialog.showMessageOk(currentInfo.context, currentInfo.context.getText(R.string.app_name), msg, null);
                        }
                    } else {
                        String msg = currentInfo.context.getText(R.string.insert_sd_card).toString();
                        CommonDialog.showCancelableMessage(currentInfo.context, currentInfo.context.getText(R.string.app_name), msg, storageRetryHandler);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Follows the same steps as storageHandler. Its insert-card prompt names this handler again,
     * so the prompt comes back after each confirmation while the status is not 2.
     */
    public final Handler storageRetryHandler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1:

                    if (MediaHubUtils.getSdCardMountStatus() == 2) {
                        StatFs fs = new StatFs(MediaHubUtils.getStorageRoot(1));
                        long l = (long) fs.getAvailableBlocks() * fs.getBlockSize();
                        if (l > (currentInfo.totalSize - currentInfo.downloadedSize)) {
                            try {
                                MediaHubUtils.updateSetting(currentInfo.context, "download_storage", "1");
                                if (downloadService != null) downloadService.startDownload(currentInfo, autoStart);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        } else {
                            double d = ( currentInfo.totalSize - currentInfo.downloadedSize - l ) / 1048576.0;
                            String msg = currentInfo.context.getText(R.string.unable_to_download).toString();
                            msg = String.format(msg, Double.valueOf(d));
                            CommonDialog.showMessageOk(currentInfo.context, currentInfo.context.getText(R.string.app_name), msg, null);
                        }
                    } else {
                        String msg = currentInfo.context.getText(R.string.insert_sd_card).toString();
                        CommonDialog.showCancelableMessage(currentInfo.context, currentInfo.context.getText(R.string.app_name), msg, storageRetryHandler);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Unbinds and then sends the DISCONNECTED broadcast itself, because onServiceDisconnected is
     * not called for an unbindService. Nothing happens when appContext is already null, and any
     * exception is only logged.
     */
    public void unbind() {
        try {
            if (appContext != null) {
                this.appContext.getApplicationContext().unbindService( serviceConnection );
                this.appContext.sendBroadcast(new Intent("com.samsung.mediahub.download.DISCONNECTED"));
                release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
