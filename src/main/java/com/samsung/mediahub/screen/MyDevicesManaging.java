/*
 * Shows the devices registered to the signed-in account and lets the user rename or remove them,
 * view a device's details, and delete all downloaded contents. onResume either sends the user
 * through the sign-in flow (request code 3) or asks requestManager for the device list. Every
 * server answer comes back as a broadcast to responseReceiver, which matches it against the stored
 * request ids and updates deviceList and the adapter. Removing the current device in
 * account-domain mode chains join and leave requests with DRM calls, driven by domainState, before
 * the remove request is sent. The pending* fields, selectedDevice and the request ids carry state
 * between these callbacks.
 */
package com.samsung.mediahub.screen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.mediahub.Main;
import com.samsung.mediahub.R;
import com.samsung.mediahub.ScreenNavigator;
import com.samsung.mediahub.common.CommonDialog;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.common.ServiceReadyCheck;
import com.samsung.mediahub.common.SessionStore;
import com.samsung.mediahub.config.MediaHubConstants;
import com.samsung.mediahub.contentProvider.ContentProviderHelper;
import com.samsung.mediahub.contentProvider.ErrorNotifier;
import com.samsung.mediahub.contentProvider.RequestMessage;
import com.samsung.mediahub.contentProvider.ResultCache;
import com.samsung.mediahub.customview.LeftMenuAdapter;
import com.samsung.mediahub.customview.MHActionBarActivity;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.download.DownloadHelper;
import com.samsung.mediahub.download.DownloadInfo;
import com.samsung.mediahub.drm.DrmManager;
import com.samsung.mediahub.helper.NetworkHelper;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MyDevicesManaging extends MHActionBarActivity {
    /**
     * Set in onCreate and cleared in onDestroy; finishActivityHandler and finishOnErrorHandler
     * call getInstance().finish(), so they finish whichever instance is current.
     */
    private static MyDevicesManaging instance = null;
    /**
     * Static, so it survives across instances; created and dismissed only by the sd-card
     * broadcasts handled in responseReceiver.
     */
    private static CommonDialog insertSdcardDialog = null;
    /**
     * True between onPause and onResume; handed to ErrorNotifier.handleError along with request
     * errors.
     */
    private boolean paused = false;
    private LinearLayout progressLayout;
    private RelativeLayout listLayout;
    private TextView headerText;
    private TextView lastRemovalText;
    private TextView cannotRemoveText;
    private ListView deviceListView;
    private DeviceListAdapter deviceAdapter;
    private LeftMenuAdapter leftMenuAdapter;
    /**
     * Becomes true only after a list response with resultCode 0. It decides whether onResume
     * requests the list again, whether handleResult shows a toast or an alert, and whether
     * finishOnErrorHandler closes the screen.
     */
    private boolean listLoaded;
    /**
     * Each send overwrites its id, so responseReceiver only handles the answer to the latest
     * request of each kind; older answers match nothing and are ignored.
     */
    private long listRequestId;
    private long removeRequestId;
    private long renameRequestId;
    private long joinRequestId;
    private long leaveRequestId;
    /**
     * Latest list response, shared by the adapter rows, the click handlers and the rename
     * response. It stays null until the first list answer arrives.
     */
    private CommonStructure.UserDeviceInfo deviceList;
    /**
     * Read from the intent extras. When true it skips the sign-in redirect, hides the options
     * menu, blocks left-menu navigation and turns on the five-device check in the list response.
     */
    private boolean fromSignIn = false;
    /**
     * -1 means no row is selected. Set by item selection and clicks, reset to -1 by setDevices,
     * and compared in getView to decide the name marquee.
     */
    private int selectedPosition = -1;
    /**
     * deviceUid, deviceId and deviceNickname are captured by the rename button. They feed the
     * rename request, the rename dialog prefill, and the pending copies kept across sign-in.
     */
    private String deviceUid;
    private String deviceId;
    private String deviceNickname;
    private EditText nicknameEdit;
    /**
     * Set when a row is selected by key navigation, so the next getView for that row leaves alone
     * the endless marquee the listener has just started.
     */
    private boolean selectionChanged = false;
    /**
     * Action to replay when the sign-in flow returns RESULT 1 to onActivityResult; it is reset to
     * Not_Request for any result of request code 3.
     */
    private RequestType pendingRequest = RequestType.Not_Request;
    /**
     * Tells the DRM EVENT_PROCESSED branch which request to send next (join again for REJOIN,
     * remove for LEAVE); that branch resets it to NONE.
     */
    private DomainState domainState = DomainState.DOMAIN_STATE_NONE;

    /**
     * Copies of the rename target and new name, held while the sign-in flow runs and sent by
     * onActivityResult on success.
     */
    private String pendingUid = null;
    private String pendingId = null;
    private String pendingNickname = null;
    /**
     * Id of the running download from getDownloadState; -1 means there is none. The cancel
     * broadcast only acts when its product id equals this value.
     */
    private int downloadProductId;
    /**
     * Set by a row's remove button. Read by showRemoveConfirm, by removeDialogHandler and by the
     * remove response to tell whether the current device was removed.
     */
    private CommonStructure.FlagInfo selectedDevice = null;
    /**
     * When true, finish on layout class 1 sets MyPage's pending-finish flag. The left menu and the
     * back key clear it before finishing.
     */
    private boolean keepMyPageOnFinish = true;
    /**
     * Taken from isSignInFlagOn in onCreate. It selects the domain join/leave path for removal,
     * the header text, the days-left label and the hidden last-removal line.
     */
    private boolean isAccountDomain = false;
    /**
     * Name written into the renamePosition row when the rename response reports resultCode 0.
     */
    private String newNickname;
    private ProgressDialog progressDialog;
    private boolean closeDetailPending = false;
    private boolean myMediaOpening;
    /**
     * Days counted from the last removal date to today, at most deletePeriod + 1. It is subtracted
     * from deletePeriod to show the days left in the status text and on the row label.
     */
    private int elapsedDays;

    private ContentProviderHelper requestManager;
    private DownloadHelper downloadHelper;
    private DownloadDatabase deviceRegistry;

    /**
     * Fires on key or trackball selection, not on touch. It starts an endless marquee on the row
     * name and sets selectionChanged before the rebind, so getView's two-repeat marquee does not
     * replace it.
     */
    private AdapterView.OnItemSelectedListener itemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View view,
                int position, long arg3) {

            selectionChanged = true;
            selectedPosition = position;
            TextView nameView = (TextView) view.findViewById(R.id.tv_device_name);

            nameView.setMarqueeRepeatLimit(-1);
            nameView.setSelected(true);

            deviceAdapter.notifyDataSetChanged();
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    };

    /**
     * Which DRM step is in progress while waiting for the DRM EVENT_PROCESSED broadcast.
     */
    private enum DomainState {
        DOMAIN_STATE_NONE,
        DOMAIN_STATE_REJOIN,
        DOMAIN_STATE_LEAVE
    }

    /**
     * Which user action is waiting for the sign-in flow to finish.
     */
    private enum RequestType {
        Not_Request,
        Request_Devices,
        Request_Remove_Devices,
        Request_Edit_Devices,
        Request_My_Media
    }

    /**
     * Runs when the remove confirmation posts what 1. In account-domain mode, when the chosen
     * device is flagged "Y" and is this device, it sends a domain request with method "02" under a
     * progress dialog; responseReceiver's joinRequestId branch then continues the chain. Otherwise
     * it sends the remove request for the chosen uid directly.
     */
    public final Handler removeDialogHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // Shows the progress layout without hiding the list; the response branches hide it
                // again.
                showFirstHideSecond(progressLayout, null);
                if (isAccountDomain
                        && selectedDevice.myDeviceFlag.equals("Y")
                        && Main.getContentApi(MyDevicesManaging.this).getDeviceId().equals(
                                selectedDevice.deviceUid)) {

                    progressDialog = ProgressDialog.show(
                            MyDevicesManaging.this, "",
                            getText(R.string.deleting), true, false);
                    // Returning true consumes every key, back included, so the deleting dialog
                    // cannot be dismissed while the chain runs.
                    progressDialog
                            .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                @Override
                                public boolean onKey(DialogInterface dialog,
                                        int keyCode, KeyEvent event) {
                                    return true;
                                }
                            });

                    Bundle extras = new Bundle();
                    extras.putString("domain_method", "02");
                    extras.putString("domain_userid", Main.getContentApi(
                            MyDevicesManaging.this).getUserId());
                    joinRequestId = requestManager.sendRequest(28, extras);
                } else {
                    Bundle extras = new Bundle();
                    extras.putString("delete_device_uid",
                            selectedDevice.deviceUid);
                    // Neither the remove request sent here nor the one sent after the domain steps
                    // names an old user.
                    extras.putString("old_user_id", null);

                    removeRequestId = requestManager.sendRequest(29, extras);
                }
                break;
            }
        }
    };

    /**
     * Runs on what 1 from the delete-all confirmation. It shows a non-dismissable progress dialog
     * and then does the work on a new thread. Looper.prepare is needed because retryDownload
     * creates a Handler on that thread, and Looper.loop keeps the thread running so the delayed
     * retries can fire.
     */
    public final Handler deleteAllHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
            case 1:
                progressDialog = ProgressDialog.show(MyDevicesManaging.this, "",
                        getText(R.string.deleting), true, false);
                progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                            KeyEvent event) {
                        return true;
                    }
                });

                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Looper.prepare();
                        // With a running download that has an id, it is updated with state 2 and
                        // polled every 3 seconds through retryDownload. With no download, or an id
                        // of -1, everything is cancelled at once.
                        if (downloadHelper.isDownloading()) {
                            downloadProductId = downloadHelper.getDownloadState();
                            String restrictedItemIds = downloadHelper.getCurrentInfo().productName;
                            String idLabels = downloadHelper.getCurrentTitle();
                            if (downloadProductId != -1) {
                                DownloadInfo downInfo = new DownloadInfo(
                                        downloadProductId, restrictedItemIds,
                                        idLabels);
                                downloadHelper.updateDownload(downInfo, 2);
                                retryDownload(restrictedItemIds, idLabels);
                            } else {
                                cancelDownloadAndFinish();
                            }
                        } else {
                            cancelDownloadAndFinish();
                        }
                        Looper.loop();
                    }
                });
                thread.start();

                break;
            }
        }
    };

    public static MyDevicesManaging getInstance() {
        return instance;
    }

    /**
     * errorCode -1 means nothing to report, and every caller passes either -1 or 10. After the
     * list has loaded, any error is only a toast. Before that, code 10 shows an alert whose
     * confirmation runs errorHandler; for example, a null list response goes to
     * finishOnErrorHandler and closes the screen.
     */
    private void handleResult(int errorCode, CharSequence errorMessage,
            Handler errorHandler) {
        if (errorCode != -1) {
            if (listLoaded)
                showToast(errorMessage);
            else {
                if (errorCode == 10) {
                    CommonDialog.showSimpleAlert(this, errorMessage,
                            errorHandler);
                }
            }
        }
    }

    /**
     * Either view may be null, so callers can change just one of them; hideFirstShowSecond below
     * is the reverse.
     */
    private void showFirstHideSecond(View showView, View hideView) {
        if (showView != null)
            showView.setVisibility(View.VISIBLE);
        if (hideView != null)
            hideView.setVisibility(View.GONE);
    }

    private void showToast(CharSequence message) {
        Toast.makeText(MyDevicesManaging.this, message, Toast.LENGTH_SHORT)
                .show();
    }

    private void hideFirstShowSecond(View hideView, View showView) {
        if (hideView != null)
            hideView.setVisibility(View.GONE);

        if (showView != null)
            showView.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the views and click listeners. It runs in onCreate after isAccountDomain and
     * fromSignIn are set, because the last-removal line and the left menu depend on them.
     */
    private void initViews() {
        progressLayout = (LinearLayout) findViewById(R.id.ll_progress);
        listLayout = (RelativeLayout) findViewById(R.id.rl_managing_my_deviceslist);

        deviceAdapter = new DeviceListAdapter(MyDevicesManaging.this);
        cannotRemoveText = (TextView) findViewById(R.id.tv_cannot_remove_device);
        headerText = (TextView) findViewById(R.id.tv_manage_my_devices_header);
        lastRemovalText = (TextView) findViewById(R.id.tv_manage_my_devices_header2);

        if (isAccountDomain) {
            lastRemovalText.setVisibility(View.GONE);
        }

        deviceListView = (ListView) findViewById(R.id.lv_common);
        deviceListView.setAdapter(deviceAdapter);
        // Lets the rename and remove buttons inside each row take focus.
        deviceListView.setItemsCanFocus(true);
        deviceListView.setOnItemSelectedListener(itemSelectedListener);

        deviceListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> arg0, View arg1,
                            int position, long arg3) {

                        // Item click repeats the row-layout click in getView: it marks the row and
                        // opens the detail dialog (id 28) built from the deviceList entry.
                        selectedPosition = position;
                        deviceAdapter.notifyDataSetChanged();

                        CommonStructure.FlagInfo info = deviceList.deviceList
                                .get(selectedPosition);

                        CommonStructure.DeviceDetail detailInfo = new CommonStructure.DeviceDetail(
                                info.deviceNickname,
                                info.deviceId,
                                SessionStore.getUserName(), null, null);

                        // Status "01" is "activated" when there is no removal date, when
                        // isDateWithinDays returns true, or when the device is not flagged "N".
                        // Otherwise the status shows deletePeriod minus elapsedDays, for example
                        // 90 - 30 = 60. Both branches add the registration date.
                        if (info.deviceStatus.equals("01")) {
                            if (deviceList.lastRemovalDate == null
                                    || deviceList.lastRemovalDate.equals("")
                                    || MediaHubUtils.isDateWithinDays(
                                            deviceList.lastRemovalDate,
                                            deviceList.deletePeriod)
                                    || !info.myDeviceFlag.equals("N")) {
                                detailInfo.added = MediaHubUtils.formatServerDate(
                                        MyDevicesManaging.this,
                                        info.regDate, true);
                                detailInfo.status = getText(
                                        R.string.device_status_activated)
                                        .toString();
                            } else {
                                detailInfo.added = MediaHubUtils.formatServerDate(
                                        MyDevicesManaging.this,
                                        info.regDate, true);
                                detailInfo.status = String.format(
                                        getText(
                                                R.string.device_status_others)
                                                .toString(),
                                        deviceList.deletePeriod
                                                - elapsedDays);
                            }

                            // The detail travels in the args Bundle, which onCreateDialog reads;
                            // dialog 28's OK button removes the dialog so the next device gets a
                            // freshly built one.
                            Bundle args = new Bundle();
                            args.putParcelable("device_detail", detailInfo);
                            showDialog(28, args);
                        } else if (info.deviceStatus
                                .equals("03")) {
                            detailInfo.status = getText(
                                    R.string.device_status_toberemoved)
                                    .toString();
                            Bundle args = new Bundle();
                            args.putParcelable("device_detail", detailInfo);
                            showDialog(28, args);
                        }
                    }
                });

        // The left category menu exists only when getScreenLayoutClass returns 1.
        if (NetworkHelper.getScreenLayoutClass(this) == 1) {
            ListView mdpdHomelist = (ListView) findViewById(R.id.lv_menu_left);
            leftMenuAdapter = new LeftMenuAdapter(this, MyPage.getCategoryList(this),
                    8);
            leftMenuAdapter.setDeviceLimit(fromSignIn);
            mdpdHomelist.setAdapter(leftMenuAdapter);

            MediaHubUtils.setListDivider(this,
                    mdpdHomelist,
                    0, 0, true);

            mdpdHomelist
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {

                            ArrayList<CommonStructure.CategoryList> list = leftMenuAdapter
                                    .getItems();

                            // Disabled entries and the sign-in mode ignore taps, so the user
                            // cannot leave the screen through the menu.
                            if (list.get(position).disabled || fromSignIn) {
                                return;
                            }

                            // On supported devices the storage entry does nothing while no
                            // external SD card is mounted.
                            if (MediaHubUtils.isSupportedDevice()) {
                                if (list.get(position).categoryName
                                        .equals(getText(R.string.list_my_storage))) {
                                    if (!MediaHubUtils
                                        .isExternalSdMounted(MyDevicesManaging.this)) {
                                        return;
                                    }
                                }
                            }

                            // Clearing keepMyPageOnFinish stops finish from flagging MyPage for
                            // closing. The chosen position is stored on the adapter before this
                            // screen closes.
                            keepMyPageOnFinish = false;
                            leftMenuAdapter.setSelectedPosition(position);
                            finish();
                        }
                    });

            ArrayList<CommonStructure.CategoryList> menuList = leftMenuAdapter
                    .getItems();

            // Highlights this screen's entry: index 3 on supported devices, index 2 otherwise, and
            // only when the menu has that many entries.
            int DeviceIdx =
                    MediaHubUtils.isSupportedDevice() ? 3 : 2;

            if (menuList.size() > DeviceIdx) {
                leftMenuAdapter.setSelectedPosition(DeviceIdx);
            }
        }
    }

    /**
     * Called on configuration change. It rebinds the list with forceRefresh set, so getView
     * inflates new rows instead of reusing the old ones.
     */
    private void refreshTitle() {
        if (deviceAdapter != null && deviceList != null) {
            deviceAdapter.setDevicesWithFlag(deviceList, true);
        }

        setTitle(R.string.my_page);
    }

    /**
     * Picks the confirmation text. Outside account-domain mode, or for a device not flagged "Y",
     * it names the device. A "Y" device gets case2 when it is this device and case1 otherwise.
     * Every branch sends the answer to removeDialogHandler.
     */
    private void showRemoveConfirm() {

        String message;

        if (isAccountDomain == false) {
            message = String.format(
                    getText(R.string.removed_from_account).toString(),
                    selectedDevice.deviceNickname);

            CommonDialog.showRemoveDevice(this, message, removeDialogHandler);
        } else {
            if (selectedDevice.myDeviceFlag.equals("Y")) {
                if (Main.getContentApi(this).getDeviceId().equals(selectedDevice.deviceUid)) {
                    message = getText(R.string.new_device_attempt_case2)
                            .toString();
                    CommonDialog.showRemoveDevice(
                            this, message, removeDialogHandler);
                } else {
                    message = getText(R.string.new_device_attempt_case1)
                            .toString();
                    CommonDialog.showRemoveDevice(
                            this, message, removeDialogHandler);
                }
            } else {
                message = String.format(
                        getText(R.string.removed_from_account).toString(),
                        selectedDevice.deviceNickname);

                CommonDialog.showRemoveDevice(this, message, removeDialogHandler);
            }
        }
    }

    /**
     * Cancels downloads, marks contents changed and empties the DownloadDatabase.
     * deleteDoneHandler was created on the main thread, so its UI work runs there even when this
     * is called from a worker thread.
     */
    private void cancelDownloadAndFinish() {
        downloadHelper.cancelAll();
        MediaHubUtils.setContentsChanged(this, true);

        deviceRegistry.deleteAll(this);
        deleteDoneHandler.sendMessage(deleteDoneHandler.obtainMessage());
    }

    /**
     * The Handler is bound to the calling thread's Looper, so when started from deleteAllHandler's
     * worker thread the retries run on that thread. The recursion ends only when isDownloading
     * returns false.
     */
    public void retryDownload(
            final String restrictedItemIds, final String idLabels) {
        // Keep cancelling every 3 seconds until no download is running
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (downloadHelper.isDownloading()) {
                    DownloadInfo downInfo = new DownloadInfo(
                            downloadProductId, restrictedItemIds, idLabels);
                    downloadHelper.updateDownload(downInfo, 2);
                    retryDownload(restrictedItemIds, idLabels);
                } else {
                    cancelDownloadAndFinish();
                }
            }
        }, 3000);
    }

    /**
     * Refreshing the options menu makes onPrepareOptionsMenu recompute whether "delete all
     * contents" is shown now that the files are gone.
     */
    public final Handler deleteDoneHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            invalidateOptionsMenu();
            progressDialog.dismiss();
            CommonDialog.showToast(
                    MyDevicesManaging.this,
                    getString(R.string.toast_deleting_done),
                    Toast.LENGTH_SHORT);
            sendBroadcast(new Intent("com.samsung.mediahub.widget.update"));
        };
    };

    /**
     * Registered in onCreate and unregistered in onDestroy, so it also hears cancels while paused.
     * It acts only when the broadcast's product id equals downloadProductId and the cause is 2 or
     * 4; a worker thread with its own Looper then finishes the delete-all.
     */
    private BroadcastReceiver downloadCanceledReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if ((intent == null) || (intent.getAction() == null)) {
                return;
            }
            if (intent.getAction().equals(
                    "com.samsung.mediahub.download.ACTION_DOWNLOAD_CANCELED")) {
                Bundle extras = intent.getExtras();
                int cause = extras
                        .getInt("com.samsung.mediahub.download.cause");
                int productId = extras
                        .getInt("com.samsung.mediahub.download.cancel_productId");

                if (productId == downloadProductId) {
                    switch (cause) {
                    case 2:
                    case 4: {
                        Thread thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Looper.prepare();
                                downloadHelper.cancelAll();
                                cancelDownloadAndFinish();
                                Looper.loop();
                            }
                        });
                        thread.start();
                        break;
                    }
                    }
                }
            }
        }
    };

    /**
     * Runs on key up only. Menu is swallowed while the progress layout shows. Back first collapses
     * the first expanded row and consumes the key; on layout class 1 with MyPage open it closes
     * both screens without flagging MyPage.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
                if (progressLayout.getVisibility() == View.VISIBLE) {
                    return true;
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (deviceList != null) {
                    for (int i = 0; i < deviceList.deviceList.size(); i++) {
                        if (deviceList.deviceList.get(i).expanded) {
                            deviceList.deviceList.get(i).expanded = false;
                            deviceAdapter.setDevices(deviceList);
                            return true;
                        }
                    }
                }

                if (NetworkHelper.getScreenLayoutClass(this) == 1) {
                    if (MyPage.getInstance() != null) {
                        keepMyPageOnFinish = false;
                        finish();
                        MyPage.getInstance().finish();
                        return true;
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * On layout class 1 the close has no transition animation, and unless keepMyPageOnFinish was
     * cleared, MyPage is told to finish as well.
     */
    public void finish() {
        super.finish();

        if (NetworkHelper.getScreenLayoutClass(this) == 1) {
            overridePendingTransition(0, 0);

            if (keepMyPageOnFinish) {
                MyPage.setPendingFinish(true);
            }
        }
    }

    /**
     * Request code 3 comes from the sign-in flow. RESULT 1 replays the pending action and RESULT 2
     * closes the screen. Code 13 comes from the rename dialog screen, and code 7 closes the screen
     * on result 0.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
        case 3:
            switch (resultCode) {
            case 1:
                Bundle extras = new Bundle();
                // A list not yet loaded takes priority. Any other pending action is then dropped,
                // because the pending fields are cleared below.
                if (listLoaded == false
                        || pendingRequest == RequestType.Request_Devices) {
                    showFirstHideSecond(progressLayout, listLayout);
                    listRequestId = requestManager.sendRequest(25, null);
                } else if (pendingRequest == RequestType.Request_Edit_Devices) {
                    showFirstHideSecond(progressLayout, null);
                    extras.putString("device_uid",
                            pendingUid);
                    extras.putString("device_id",
                            pendingId);
                    extras.putString("device_nickname",
                            pendingNickname);
                    renameRequestId = requestManager.sendRequest(27,
                            extras);
                } else if (pendingRequest == RequestType.Request_Remove_Devices) {
                    showRemoveConfirm();
                } else if (pendingRequest == RequestType.Request_My_Media) {
                    // On layout class 1 it closes this screen, or, when closeDetailPending is set,
                    // broadcasts close_detail_view instead, and then opens My Media; other layouts
                    // switch the main tab.
                    myMediaOpening = false;
                    if (NetworkHelper.getScreenLayoutClass(this) == 1) {
                        if (closeDetailPending) {
                            sendBroadcast(new Intent("close_detail_view"));
                        } else {
                            finish();
                        }
                        ScreenNavigator.navigateWithExtras(this, ScreenNavigator.Screen.MY_MEDIA, null);
                    } else {
                        MediaHubUtils.openMainTab(
                                MyDevicesManaging.this,
                                MediaHubConstants.MainTab.MY_MEDIA
                                        .ordinal());
                    }
                }
                break;
            case 2:
                finish();
                break;
            }

            // Cleared for every result code, so a cancelled sign-in discards the pending rename or
            // remove.
            pendingUid = null;
            pendingId = null;
            pendingNickname = null;
            pendingRequest = RequestType.Not_Request;
            break;
        case 7:
            if (resultCode == 0) {
                finish();
            }
            break;
        case 13:
            if (intent != null && resultCode == RESULT_OK) {
                String data = intent.getStringExtra("rename_string");
                // Same rules as the dialog 23 OK button: an empty name only shows a toast, and a
                // stale sign-in sends the rename through the sign-in flow first.
                if (data.length() > 0) {
                    if (MediaHubUtils.needsSignInUpdate(this)
                            && !fromSignIn) {
                        pendingRequest = RequestType.Request_Edit_Devices;
                        pendingUid = deviceUid;
                        pendingId = deviceId;
                        pendingNickname = data;

                        Bundle extras = new Bundle();
                        extras.putBoolean("go_to_home", true);
                        ScreenNavigator.navigateForResult(
                                this, ScreenNavigator.Screen.SIGN_IN_FLOW,
                                extras,
                                3);
                    } else {
                        showFirstHideSecond(progressLayout, null);
                        Bundle extras = new Bundle();
                        extras.putString("device_uid",
                                deviceUid);
                        extras.putString("device_id",
                                deviceId);
                        extras.putString("device_nickname",
                                data);
                        renameRequestId = requestManager.sendRequest(27,
                                extras);
                    }
                    // Set on both branches, so whichever path sends the rename, its success
                    // response writes this name into the row.
                    newNickname = data;
                } else {
                    showToast(getText(R.string.edit_device_name_toast));
                }
            }
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        refreshTitle();
    }

    /**
     * Layout, domain mode and sign-in flag come first because initViews reads them; requestManager
     * and the download helpers are created afterwards and used from onResume on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        setContentView(R.layout.managing_my_devices);
        // The default result is 2. The list response changes it to 1 unless the sign-in mode still
        // has five or more devices to deal with.
        setResult(2);

        if (MediaHubUtils.isSignInFlagOn(this)) {
            isAccountDomain = true;
        } else {
            isAccountDomain = false;
        }

        Bundle extras = ScreenNavigator.getIntentExtras(this);

        if (extras != null) {
            fromSignIn = extras.getBoolean("from_signin");
        } else {
            fromSignIn = false;
        }

        initViews();

        requestManager = ContentProviderHelper.connect(this);
        listLoaded = false;
        pendingRequest = RequestType.Not_Request;
        pendingUid = null;
        pendingId = null;
        pendingNickname = null;

        selectedDevice = null;

        downloadHelper = DownloadHelper.create(this);

        deviceRegistry = DownloadDatabase
                .getInstance(this);

        // This receiver lives from onCreate to onDestroy, while responseReceiver is only
        // registered between onResume and onPause.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.mediahub.download.ACTION_DOWNLOAD_CANCELED");
        MediaHubUtils.registerAppReceiver(this, downloadCanceledReceiver, filter);

        myMediaOpening = false;
        closeDetailPending = false;

        setActionBar(this,
                ScreenNavigator.Screen.MY_DEVICES_MANAGING, fromSignIn, false);

        if (NetworkHelper.getScreenLayoutClass(this) == 0) {
            setActionBarTitle(getString(R.string.list_managing_my_devices));
        } else {
            setActionBarTitle(getString(R.string.my_page));
        }
    }

    /**
     * Builds dialog 23 (rename, used when layout class is not 1) and dialog 28 (device detail).
     * Each is built once and then reused until removeDialog is called.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);

        switch (id) {
        case 23:
            final View nicknameEntryView = inflater.inflate(
                    R.layout.my_enter_new_name_popup, null);
            TextView textView = (TextView) nicknameEntryView.findViewById(R.id.tv_desc);
            nicknameEdit = (EditText) nicknameEntryView
                    .findViewById(R.id.et_name);

            textView.setText(R.string.edit_device_name_desc);
            // Prefills the current name with the caret at the end; onPrepareDialog refreshes it
            // when the dialog is shown again for another device.
            nicknameEdit.setText(deviceNickname);
            nicknameEdit.setSelection(nicknameEdit.getText().toString().length());
            dialogBuilder.setTitle(R.string.rename);
            dialogBuilder.setIcon(0);
            dialogBuilder.setView(nicknameEntryView);

            dialogBuilder.setPositiveButton(getText(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Empty input only shows a toast. With a stale sign-in outside sign-in
                            // mode, the rename waits in the pending fields for request code 3;
                            // otherwise the rename request goes out at once. The keyboard is
                            // hidden in every case.
                            if (nicknameEdit.length() > 0) {
                                if (MediaHubUtils.needsSignInUpdate(MyDevicesManaging.this)
                                        && !fromSignIn) {
                                    pendingRequest = RequestType.Request_Edit_Devices;
                                    pendingUid = deviceUid;
                                    pendingId = deviceId;
                                    pendingNickname = nicknameEdit.getText().toString();

                                    Bundle extras = new Bundle();
                                    extras.putBoolean("go_to_home", true);
                                    ScreenNavigator
                                            .navigateForResult(
                                                    MyDevicesManaging.this,
                                                    ScreenNavigator.Screen.SIGN_IN_FLOW,
                                                    extras,
                                                    3);
                                } else {
                                    showFirstHideSecond(
                                            progressLayout, null);
                                    Bundle extras = new Bundle();
                                    extras.putString("device_uid",
                                            deviceUid);
                                    extras.putString("device_id",
                                            deviceId);
                                    extras.putString(
                                            "device_nickname",
                                            nicknameEdit.getText()
                                                    .toString());
                                    renameRequestId = requestManager
                                            .sendRequest(27,
                                                    extras);
                                }

                                newNickname = nicknameEdit.getText()
                                        .toString();
                            } else {
                                showToast(getText(R.string.edit_device_name_toast));
                            }

                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(
                                            nicknameEdit.getWindowToken(), 0);
                        }
                    });

            dialogBuilder.setNegativeButton(getText(R.string.cancel),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(
                                            nicknameEdit.getWindowToken(), 0);
                            dialog.cancel();
                        }
                    });
            break;
        case 28:
            // Every line ends with a newline except the status line. The added line appears only
            // when added is non-null, which status "03" rows never set.
            CommonStructure.DeviceDetail detailInfo = (CommonStructure.DeviceDetail) args
                    .getParcelable("device_detail");

            String message = "";

            message += getText(R.string.device_name) + " : " + detailInfo.name
                    + "\n";

            message += getText(R.string.device_model) + " : " + detailInfo.model
                    + "\n";

            message += getText(R.string.device_mediahub_version) + " : "
                    + detailInfo.version + "\n" + "\n";

            if (detailInfo.added != null) {
                message += getText(R.string.device_added) + " : "
                        + detailInfo.added + "\n";
            }

            message += getText(R.string.device_status) + " : " + detailInfo.status;

            dialogBuilder.setTitle(R.string.device_detail);
            dialogBuilder.setIcon(0);
            dialogBuilder.setMessage(message);

            dialogBuilder.setPositiveButton(getText(R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Removing the dialog forces onCreateDialog to run again, so the next
                            // showDialog(28, args) shows the new device instead of the cached
                            // message.
                            removeDialog(28);
                        }
                    });
            break;
        }

        return dialogBuilder.create();
    }

    /**
     * No menu at all in sign-in mode; layout class 1 gets the profile menu and other layouts the
     * help menu.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        if (fromSignIn) {
            return false;
        }

        MenuInflater menuInflater = getMenuInflater();
        if (NetworkHelper.getScreenLayoutClass(this) == 1) {
            menuInflater.inflate(R.menu.om_my_profile_tab, menu);
        } else {
            menuInflater.inflate(R.menu.om_help, menu);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Clears the static instance first, so the finish handlers have no stale activity to act on.
     */
    @Override
    protected void onDestroy() {
        instance = null;

        unregisterReceiver(downloadCanceledReceiver);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        myMediaOpening = false;
        closeDetailPending = false;

        super.onDestroy();
    }

    /**
     * My Media goes through the sign-in flow when needsDbUpdate is true and is resumed in
     * onActivityResult. Delete-all only opens a confirmation that posts to deleteAllHandler. The
     * home button keeps result 2 in sign-in mode and lets super handle it.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.om_my_media:
            if (MediaHubUtils.needsDbUpdate(this)) {
                pendingRequest = RequestType.Request_My_Media;
                ScreenNavigator.navigateForResult(this,
                        ScreenNavigator.Screen.SIGN_IN_FLOW, null,
                        3);
            } else {
                if (NetworkHelper.getScreenLayoutClass(this) == 1) {
                    ScreenNavigator.navigateWithExtras(
                            this, ScreenNavigator.Screen.MY_MEDIA, null);
                } else {
                    MediaHubUtils.openMainTab(this,
                            MediaHubConstants.MainTab.MY_MEDIA.ordinal());
                }
            }
            break;
        case R.id.om_help:
            Bundle extras = new Bundle();
            extras.putString("help_screen_id", "0164");
            ScreenNavigator.navigateWithExtras(
                    this, ScreenNavigator.Screen.HELP, extras);
            break;
        case R.id.om_delete_all_contents:
            CommonDialog.showDeleteAllContents(this, deleteAllHandler);
            break;
        case R.id.om_mediahub_home:
            if (NetworkHelper.getScreenLayoutClass(this) == 0) {
                MediaHubUtils.openMainTab(this,
                        MediaHubConstants.MainTab.HOME.ordinal());
            } else {
                MediaHubUtils.openMain(this);
            }
            break;
        case android.R.id.home:
            if (ScreenNavigator.getCurrentScreen() != ScreenNavigator.Screen.MEDIA_HUB) {
                if (fromSignIn) {
                    setResult(2);
                }
            }
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * With responseReceiver unregistered, answers that arrive while paused are lost. onResume
     * requests the list again only while listLoaded is false.
     */
    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
        unregisterReceiver(responseReceiver);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // After recreation, the restored rename dialog is discarded, so it only comes back when a
        // rename button is pressed again.
        super.onPostCreate(savedInstanceState);
        if (savedInstanceState != null) {
            removeDialog(23);
        }
    }

    /**
     * Dialog 23 is cached after its first build, so the text is reset here to the current target's
     * name when it differs. The focus and keyboard request is posted so it runs after the dialog
     * is on screen.
     */
    @Override
    protected void onPrepareDialog(int id, final Dialog dialog) {
        switch (id) {
        case 23:
            if (nicknameEdit != null
                    && !nicknameEdit.getText().toString().equals(deviceNickname)) {
                nicknameEdit.setText(deviceNickname);

                nicknameEdit.setSelection(nicknameEdit.getText().toString().length());
            }

            nicknameEdit.postDelayed(new Runnable() {
                public void run() {
                    nicknameEdit.requestFocus();
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                            .showSoftInput(nicknameEdit, 0);
                }
            }, 0);
            break;
        }
    }

    /**
     * "Delete all contents" shows only on layout class 1 and only when hasContentFiles reports
     * files.
     */
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean visibility = false;

        if (NetworkHelper.getScreenLayoutClass(this) == 1) {
            visibility = MediaHubUtils.hasContentFiles(this);
            menu.findItem(R.id.om_delete_all_contents).setVisible(visibility);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Registers for responses, DRM events and sd-card dialog broadcasts. If the service is ready,
     * a stale sign-in sends the user to the sign-in flow and marks the list as pending; otherwise
     * the list is requested once until it loads.
     */
    @Override
    protected void onResume() {
        super.onResume();

        ScreenNavigator.navigate(this, ScreenNavigator.Screen.MY_DEVICES_MANAGING);

        paused = false;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.mediahub.contentProvider.RESPONSE");
        filter.addAction("com.samsung.mediahub.drm.EVENT_PROCESSED");
        filter.addAction("com.samsung.mediahub.drm.EVENT_NOT_PROCESSED");
        filter.addAction("create_insert_sdcard_dialog");
        filter.addAction("dismiss_insert_sdcard_dialog");
        filter.addAction("dismiss_only_insert_sdcard_dialog");
        MediaHubUtils.registerAppReceiver(this, responseReceiver, filter);

        if (ServiceReadyCheck.checkReadyWithDownload(this,
                requestManager, downloadHelper)) {
            if (MediaHubUtils.needsSignInUpdate(this)
                    && !fromSignIn) {
                if (listLoaded == false) {
                    pendingRequest = RequestType.Request_Devices;
                }

                Bundle extras = new Bundle();
                extras.putBoolean("go_to_home", true);
                ScreenNavigator
                        .navigateForResult(
                                this, ScreenNavigator.Screen.SIGN_IN_FLOW,
                                extras,
                                3);
            } else {
                if (listLoaded == false) {
                    showFirstHideSecond(progressLayout, listLayout);
                    listRequestId = requestManager.sendRequest(25, null);
                }
            }

            if (deviceAdapter != null) {
                deviceAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Collects a message (cs), a code (command) and an errorHandler while handling the broadcast,
     * then passes them to handleResult at the end. A branch that sets nothing leaves command at
     * -1, so nothing is shown.
     */
    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if ((intent == null) || (intent.getAction() == null)) {
                return;
            }

            Bundle extras;
            CharSequence cs = null;
            int command = -1;
            Handler errorHandler = null;

            if (intent.getAction().equals(
                    "com.samsung.mediahub.contentProvider.RESPONSE")) {
                extras = intent.getExtras();
                if (extras == null) {
                    return;
                }

                // response_msg true means a result object is waiting in ResultCache under the
                // request id; removeObject takes it out, so it is read only once.
                RequestMessage requestMessage = requestManager.getRequestMessage(extras);

                if (extras.getBoolean("response_msg")) {
                    if (requestManager.matchesRequestId(requestMessage,
                            listRequestId)) {
                        try {
                            // A ClassCastException means the cached object was not a device list,
                            // and the catch below sends the same request again.
                            deviceList = (CommonStructure.UserDeviceInfo) ResultCache
                                    .removeObject(requestMessage.requestId);
                            if (deviceList != null) {
                                if (deviceList.resultCode == 0) {
                                    // The header shows the domain text in account-domain mode, and
                                    // otherwise the text with deletePeriod filled in.
                                    if (isAccountDomain) {
                                        headerText.setText(getText(R.string.domain_nanage_my_devices));
                                    } else {
                                        String headerString = String.format(getText(
                                                R.string.manage_my_devices_header).toString(),
                                                deviceList.deletePeriod);
                                        headerText.setText(headerString);
                                    }

                                    if (deviceList.lastRemovalDate.equals("")) {
                                        lastRemovalText
                                                .setText(getText(R.string.last_removal_time_data) +
                                                        getText(R.string.none).toString());
                                    } else {
                                        lastRemovalText
                                                .setText(getText(R.string.last_removal_time_data) +
                                                        MediaHubUtils.formatServerDate(
                                                                MyDevicesManaging.this,
                                                                deviceList.lastRemovalDate,
                                                                true));

                                        elapsedDays = 0;

                                        // Count the days since the last removal, capped just past the limit
                                        try {
                                            // Counting goes one day at a time from the removal
                                            // date. A removal two days ago gives 1 and then 2, and
                                            // stops when the date reaches today. A removal today
                                            // still counts 1 because the do-while runs once, and
                                            // counting stops after deletePeriod + 1.
                                            Calendar calendar = Calendar.getInstance();
                                            DecimalFormat dformat = new DecimalFormat(
                                                    "00");

                                            // Today's date is formatted as zero-padded yyyy-MM-dd
                                            // and parsed back, so both dates have no time of day;
                                            // Calendar.MONTH is zero-based, hence the +1.
                                            String strCurrentDate = dformat
                                                    .format(calendar.get(Calendar.YEAR))
                                                    + "-"
                                                    + dformat.format(calendar
                                                            .get(Calendar.MONTH) + 1)
                                                    + "-"
                                                    + dformat.format(calendar
                                                            .get(Calendar.DATE));

                                            SimpleDateFormat formatter = new SimpleDateFormat(
                                                    "yyyy-MM-dd");

                                            java.util.Date currentDate = formatter
                                                    .parse(strCurrentDate);
                                            java.util.Date removeDate = formatter
                                                    .parse(deviceList.lastRemovalDate);

                                            do {
                                                removeDate.setDate(removeDate
                                                        .getDate() + 1);
                                                elapsedDays++;
                                            } while (removeDate
                                                    .before(currentDate)
                                                    && elapsedDays <= deviceList.deletePeriod);
                                        } catch (ParseException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // setDevices also resets selectedPosition to -1.
                                    listLoaded = true;
                                    deviceAdapter.setDevices(deviceList);

                                    // In sign-in mode with five or more devices, the screen looks
                                    // for one device that can still be removed: one flagged "Y",
                                    // or an "01" device when there is no removal date or
                                    // isDateWithinDays is true. If none is found, cannotRemoveText
                                    // is shown. The result is set to 1 only on the other branch.
                                    if (deviceList.totalCount >= 5
                                            && fromSignIn) {
                                        boolean bFound = false;

                                        for (int i = 0; i < deviceList.deviceList
                                                .size(); i++) {
                                            CommonStructure.FlagInfo info = deviceList.deviceList
                                                    .get(i);

                                            if (info.myDeviceFlag.equals("Y")) {
                                                bFound = true;
                                                break;
                                            } else {
                                                if (info.deviceStatus
                                                        .equals("01")) {
                                                    if (deviceList.lastRemovalDate == null
                                                            || deviceList.lastRemovalDate.equals("")
                                                            || MediaHubUtils
                                                                    .isDateWithinDays(deviceList.lastRemovalDate,
                                                                            deviceList.deletePeriod)) {
                                                        bFound = true;
                                                        break;
                                                    }
                                                }
                                            }
                                        }

                                        if (bFound) {
                                            cannotRemoveText.setVisibility(View.GONE);
                                        } else {
                                            cannotRemoveText.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        cannotRemoveText.setVisibility(View.GONE);
                                        MyDevicesManaging.this.setResult(1);
                                    }
                                } else if (deviceList.resultCode == 9001
                                        || deviceList.totalCount == 0) {

                                    showToast(getText(R.string.toast_no_data));
                                } else {
                                    cs = MediaHubUtils.getValueOrError(
                                            context, deviceList.clientMessage,
                                            deviceList.resultCode);
                                    errorHandler = finishActivityHandler;
                                    command = 10;
                                }
                            } else {
                                // A null result means nothing came back. finishOnErrorHandler
                                // closes the screen only while the list has not loaded.
                                cs = getText(R.string.could_not_find_server);
                                errorHandler = finishOnErrorHandler;
                                command = 10;
                            }

                            // Reached for every outcome except the ClassCastException retry, so
                            // the spinner never stays up after an answer.
                            hideFirstShowSecond(progressLayout, listLayout);
                        } catch (ClassCastException e) {
                            listRequestId = requestManager.sendRequest(25,
                                    null);
                        }
                    } else if (requestManager
                            .matchesRequestId(requestMessage, joinRequestId)) {
                        CommonStructure.StatsGroup response;
                        
                        try {
                            response = (CommonStructure.StatsGroup) ResultCache
                                    .removeObject(requestMessage.requestId);
                            if (response != null) {
                                if (response.resultCode == 0) {
                                    if (DrmManager.hasRights(response.serviceId, response.accountId)) {
                                        Bundle tmpBundle = new Bundle();
                                        tmpBundle.putString(
                                                "domain_method",
                                                "01");
                                        tmpBundle.putString(
                                                "domain_userid",
                                                Main.getContentApi(
                                                        MyDevicesManaging.this)
                                                        .getUserId());

                                        leaveRequestId = requestManager
                                                .sendRequest(28,
                                                        tmpBundle);
                                    } else {
                                        MediaHubUtils.logInfo("MediaHubDRM",
                                                "[DRM] Leave Domain L3");
                                        domainState = DomainState.DOMAIN_STATE_LEAVE;
                                        int leaveDomainResult = DrmManager
                                                .queryAttributeString(response.beDeletedDevices.get(0).deviceLeaveDomainUrl,
                                                        response.serviceId, response.accountId);
                                        MediaHubUtils.logInfo("MediaHubDRM",
                                                "leaveDomainResult == "
                                                        + leaveDomainResult);
                                        if (leaveDomainResult != 0) {
                                            if (progressDialog != null) {
                                                progressDialog.dismiss();
                                            }
                                            Toast.makeText(
                                                    MyDevicesManaging.this,
                                                    "delete fail",
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                } else if (response.resultCode == 1052) {
                                    Bundle tmpBundle = new Bundle();
                                    tmpBundle.putString(
                                            "delete_device_uid",
                                            null);
                                    tmpBundle.putString(
                                            "old_user_id",
                                            null);

                                    removeRequestId = requestManager.sendRequest(
                                            29,
                                            tmpBundle);
                                } else {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }

                                    cs = MediaHubUtils.getValueOrError(
                                            context, response.clientMessage,
                                            response.resultCode);
                                    errorHandler = finishActivityHandler;
                                    command = 10;
                                }
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }

                                cs = getText(R.string.could_not_find_server);
                                errorHandler = finishOnErrorHandler;
                                command = 10;
                            }

                            hideFirstShowSecond(progressLayout, listLayout);
                        } catch (ClassCastException e) {
                            Bundle tmpBundle = new Bundle();
                            tmpBundle.putString("domain_method",
                                    "02");
                            tmpBundle.putString("domain_userid",
                                    Main.getContentApi(MyDevicesManaging.this).getUserId());
                            joinRequestId = requestManager.sendRequest(
                                    28,
                                    tmpBundle);
                        }
                    } else if (requestManager
                            .matchesRequestId(requestMessage, leaveRequestId)) {
                        CommonStructure.StatsGroup response;
                          
                        try {
                            response = (CommonStructure.StatsGroup) ResultCache
                                    .removeObject(requestMessage.requestId);
                            if (response != null) {
                                if (response.resultCode == 0
                                        || response.resultCode == 4002
                                        || response.resultCode == 1051
                                        || response.resultCode == 4005) {
                                    MediaHubUtils.logInfo("MediaHubDRM",
                                            "###### index J1");
                                    domainState = DomainState.DOMAIN_STATE_REJOIN;
                                    int joinDomainResult = DrmManager.queryRightsInfo(
                                            response.deviceJoinDomainUrl, response.serviceId,
                                            response.accountId);
                                    MediaHubUtils.logInfo("MediaHubDRM",
                                            "joinDomainResult == "
                                                    + joinDomainResult);
                                    if (joinDomainResult != 0) {
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                        Toast.makeText(MyDevicesManaging.this,
                                                "delete fail",
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    if (progressDialog != null) {
                                        progressDialog.dismiss();
                                    }

                                    cs = MediaHubUtils.getValueOrError(
                                            context, response.clientMessage,
                                            response.resultCode);
                                    errorHandler = finishActivityHandler;
                                    command = 10;
                                }
                            } else {
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }

                                cs = getText(R.string.could_not_find_server);
                                errorHandler = finishOnErrorHandler;
                                command = 10;
                            }

                            hideFirstShowSecond(progressLayout, listLayout);
                        } catch (ClassCastException e) {
                            Bundle tmpBundle = new Bundle();
                            tmpBundle.putString(
                                    "domain_method",
                                    "01");
                            tmpBundle.putString("domain_userid",
                                    Main.getContentApi(MyDevicesManaging.this).getUserId());
                            leaveRequestId = requestManager.sendRequest(
                                    28,
                                    tmpBundle);
                        }
                    } else if (requestManager.matchesRequestId(requestMessage,
                            removeRequestId)) {
                        CommonStructure.RemoveDeviceResult response;
                        try {
                            response = (CommonStructure.RemoveDeviceResult) ResultCache
                                    .removeObject(requestMessage.requestId);

                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }

                            if (response != null) {
                                if (response.resultCode == 0) {
                                    showToast(getText(R.string.toast_managingmydevices_remove_success));
                                    // Removing this device clears downloaded content records and
                                    // the no-sign-in time, then returns to the home screen (main
                                    // tab 0 on layout class 0). Any other device just reloads the
                                    // list. The comparison uses selectedDevice, also on the domain
                                    // path whose remove request carries no uid.
                                    if (Main.getContentApi(MyDevicesManaging.this)
                                            .getDeviceId().equals(selectedDevice.deviceUid)) {
                                        hideFirstShowSecond(progressLayout,
                                                listLayout);

                                        deviceRegistry.deleteAll(MyDevicesManaging.this);
                                        MediaHubUtils.setContentsChanged(
                                                MyDevicesManaging.this, true);

                                        Main.getContentApi(MyDevicesManaging.this).clearNoSignInTime();

                                        if (NetworkHelper.getScreenLayoutClass(MyDevicesManaging.this) == 0) {
                                            MediaHubUtils.openMainTab(MyDevicesManaging.this, 0);
                                        } else {
                                            MediaHubUtils.openMain(MyDevicesManaging.this);
                                        }
                                    }
                                    else {
                                        listRequestId = requestManager.sendRequest(
                                                25, null);
                                    }
                                } else {
                                    hideFirstShowSecond(progressLayout,
                                            listLayout);

                                    cs = MediaHubUtils.getValueOrError(
                                            context, response.clientMessage,
                                            response.resultCode);
                                    errorHandler = finishActivityHandler;
                                    command = 10;
                                }
                            } else {
                                hideFirstShowSecond(progressLayout, listLayout);

                                cs = getText(R.string.could_not_find_server);
                                errorHandler = finishOnErrorHandler;
                                command = 10;
                            }
                        } catch (ClassCastException e) {
                            Bundle tmpBundle = new Bundle();
                            tmpBundle.putString("delete_device_uid",
                                    null);
                            tmpBundle.putString("old_user_id",
                                    null);

                            removeRequestId = requestManager.sendRequest(
                                    29,
                                    tmpBundle);
                        }
                    } else if (requestManager.matchesRequestId(requestMessage,
                            renameRequestId)) {
                        CommonStructure.IdLabel response;

                        try {
                            response = (CommonStructure.IdLabel) ResultCache
                                    .removeObject(requestMessage.requestId);
                            if (response != null) {
                                if (response.resultCode == 0) {
                                    deviceList.deviceList
                                            .get(deviceAdapter.renamePosition).deviceNickname = newNickname;

                                    deviceAdapter.setDevices(deviceList);
                                    showToast(getText(R.string.toast_managingmydevices_edit_success));
                                } else {
                                    cs = MediaHubUtils.getValueOrError(
                                            context, response.clientMessage,
                                            response.resultCode);
                                    errorHandler = finishActivityHandler;
                                    command = 10;
                                }
                            } else {
                                cs = getText(R.string.could_not_find_server);
                                errorHandler = finishOnErrorHandler;
                                command = 10;
                            }

                            hideFirstShowSecond(progressLayout, listLayout);
                        } catch (ClassCastException e) {
                            Bundle tmpBundle = new Bundle();
                            tmpBundle.putString(
                                    "device_uid",
                                    deviceUid);
                            tmpBundle.putString(
                                    "device_id",
                                    deviceId);
                            tmpBundle.putString(
                                    "device_nickname",
                                    nicknameEdit.getText().toString());

                            renameRequestId = requestManager
                                    .sendRequest(27,
                                            tmpBundle);
                        }
                    }
                } else {
                    int error = extras.getInt("error_code");
                    String errorMessage = extras
                            .getString("error_msg");
                    ErrorNotifier.handleError(
                            MyDevicesManaging.this, paused, false,
                            error, errorMessage, routeHandler);
                }

                handleResult(command, cs, errorHandler);
            } else if (intent.getAction().equals(
                    "com.samsung.mediahub.drm.EVENT_PROCESSED")) {
                // A DRM step finished: REJOIN sends the "02" domain request again, and LEAVE sends
                // the remove request with no uid. Any other state sends nothing, and the state
                // always returns to NONE.
                if (domainState == DomainState.DOMAIN_STATE_REJOIN) {
                    Bundle tmpBundle = new Bundle();
                    tmpBundle.putString("domain_method",
                            "02");

                    tmpBundle.putString("domain_userid",
                            Main.getContentApi(MyDevicesManaging.this)
                                    .getUserId());

                    joinRequestId = requestManager.sendRequest(
                            28, tmpBundle);
                } else if (domainState == DomainState.DOMAIN_STATE_LEAVE) {
                    Bundle tmpBundle = new Bundle();
                    tmpBundle.putString("delete_device_uid",
                            null);
                    tmpBundle.putString("old_user_id", null);

                    removeRequestId = requestManager.sendRequest(
                            29,
                            tmpBundle);
                }

                domainState = DomainState.DOMAIN_STATE_NONE;
            } else if (intent.getAction().equals(
                    "com.samsung.mediahub.drm.EVENT_NOT_PROCESSED")) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Toast.makeText(MyDevicesManaging.this, "delete fail",
                        Toast.LENGTH_SHORT).show();
            } else if (intent.getAction().equals(
                    "dismiss_insert_sdcard_dialog")
                    ||
                    intent.getAction().equals(
                            "dismiss_only_insert_sdcard_dialog")) {

                // Both dismiss actions close the same dialog and drop the reference; create
                // replaces the reference without closing an earlier one.
                if (insertSdcardDialog != null) {
                    insertSdcardDialog.dismiss();
                    insertSdcardDialog = null;
                }
            } else if (intent
                    .getAction()
                    .equals("create_insert_sdcard_dialog")) {
                insertSdcardDialog = CommonDialog.showSdCardInserted(MyDevicesManaging.this);
            }
        }
    };

    /**
     * Forwards msg.what, picking the target by arg1: 0, 1 and 2 go to finishActivityHandler, 9
     * goes to openWebHandler, and other values are ignored.
     */
    public Handler routeHandler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.arg1) {
            case 0:
            case 1:
            case 2:
                finishActivityHandler.sendEmptyMessage(message.what);
                break;
            case 9:
                openWebHandler.sendEmptyMessage(message.what);
                break;
            }
        }
    };

    /**
     * Closes the screen on what 1 only while the list has not loaded, so a failed rename or remove
     * leaves the loaded list in place.
     */
    public final Handler finishOnErrorHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                if (listLoaded == false) {
                    getInstance().finish();
                }
                break;
            }
        }
    };

    /**
     * Closes the screen unconditionally on what 1.
     */
    public final Handler finishActivityHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                getInstance().finish();
                break;
            }
        }

    };

    /**
     * On what 1, opens a fixed web address in whatever app handles ACTION_VIEW.
     */
    public final Handler openWebHandler = new Handler() {
        public void handleMessage(Message message) {
            switch (message.what) {
            case 1:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri
                        .parse("http://www.google.com")));
                break;
            }
        }
    };

    /**
     * Adapter for the device rows. Its rows read the devices field, while the rename and row-click
     * handlers read the outer deviceList; every setDevices call in the activity passes that same
     * object.
     */
    public class DeviceListAdapter extends BaseAdapter {
        private CommonStructure.UserDeviceInfo devices;
        private LayoutInflater inflater;
        /**
         * Row indexes stored by the remove and rename buttons; the rename response reads
         * renamePosition.
         */
        private int removePosition;
        private int renamePosition;
        /**
         * When true, getView inflates new rows instead of reusing convertView; refreshTitle sets
         * it after a configuration change.
         */
        private boolean forceRefresh = false;

        public DeviceListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        public void setDevices(CommonStructure.UserDeviceInfo devices) {
            this.devices = devices;
            selectedPosition = -1;
            notifyDataSetChanged();
        }

        public void setDevicesWithFlag(CommonStructure.UserDeviceInfo devices, boolean forceRefresh) {
            this.devices = devices;
            this.forceRefresh = forceRefresh;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Zero rows until a list has been set.
            return devices != null ? devices.deviceList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // No item object is exposed; the click handlers index deviceList by position.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            if (devices != null) {
                final DeviceRowHolder rowHolder;
                // A reused row keeps its holder in the view tag, set when the row was inflated.
                if (convertView != null && !forceRefresh) {
                    rowHolder = (DeviceRowHolder) convertView.getTag();
                    forceRefresh = false;
                } else {
                    convertView = inflater.inflate(
                            R.layout.managing_my_devices_row, null);

                    rowHolder = new DeviceRowHolder();

                    rowHolder.rowLayout = (LinearLayout) convertView
                            .findViewById(R.id.ll_divece_list);
                    rowHolder.buttonLayout = (LinearLayout) convertView.findViewById(R.id.ll_btn);

                    rowHolder.nameText = (TextView) convertView
                            .findViewById(R.id.tv_device_name);
                    rowHolder.infoText = (TextView) convertView
                            .findViewById(R.id.tv_device_info);

                    rowHolder.dayInfoText = (TextView) convertView
                            .findViewById(R.id.tv_device_day_info);

                    rowHolder.removeButton = (Button) convertView
                            .findViewById(R.id.btn_remove);
                    rowHolder.renameButton = (Button) convertView
                            .findViewById(R.id.btn_rename);

                    convertView.setTag(rowHolder);
                }

                CommonStructure.FlagInfo deviceInfo = devices.deviceList.get(position);
                // Rows are numbered from 1, for example "1. " followed by the nickname.
                rowHolder.nameText.setText(new StringBuilder(String.valueOf(Integer
                        .toString(position + 1)))
                        .append(". ").append(deviceInfo.deviceNickname)
                        .toString());

                // Only status "01" rows show the added date and the rename and remove buttons; all
                // other statuses show the to-be-removed text with no buttons.
                if (deviceInfo.deviceStatus.equals("01")) {
                    rowHolder.infoText.setText(getText(R.string.added)
                            + " : "
                            + MediaHubUtils.formatServerDate(MyDevicesManaging.this,
                                    deviceInfo.regDate, true));

                    rowHolder.renameButton.setVisibility(View.VISIBLE);
                    rowHolder.removeButton.setVisibility(View.VISIBLE);
                } else {
                    rowHolder.infoText.setText(getText(R.string.to_be_removed));
                    rowHolder.renameButton.setVisibility(View.GONE);
                    rowHolder.removeButton.setVisibility(View.GONE);
                }

                Integer value = new Integer(position);

                // The row click reads this tag back to set selectedPosition.
                rowHolder.rowLayout.setTag(value);

                // This device's row has a different name color and always scrolls its info text.
                // Other rows scroll it only when their status is not "01".
                if (deviceInfo.deviceUid.equals(Main.getContentApi(MyDevicesManaging.this).getDeviceId())) {
                    rowHolder.nameText.setTextColor(getResources().getColor(
                            R.color.detail_info_label_text_color));

                    rowHolder.infoText.setSelected(true);
                } else {
                    rowHolder.nameText.setTextColor(getResources().getColor(
                            R.color.white));
                    if (deviceInfo.deviceStatus.equals("01")) {
                        rowHolder.infoText.setSelected(false);
                    } else {
                        rowHolder.infoText.setSelected(true);
                    }
                }

                // The selected row runs the name marquee twice. The one exception is right after
                // key selection, where the listener has already started an endless marquee and
                // selectionChanged is consumed here once.
                if (selectedPosition == position) {
                    if (selectionChanged) {
                        selectionChanged = false;
                    } else {
                        rowHolder.nameText.setMarqueeRepeatLimit(2);
                        rowHolder.nameText.setSelected(true);
                    }
                } else {
                    rowHolder.nameText.setMarqueeRepeatLimit(-1);
                    rowHolder.nameText.setSelected(false);
                }

                // Removal is disabled for a device flagged "N" when a removal date exists and
                // isDateWithinDays returns false. In account-domain mode the row also shows
                // deletePeriod minus elapsedDays, for example 90 - 30 = 60, and the label is made
                // visible only on layout class 0.
                if ((devices.lastRemovalDate != null
                        && !devices.lastRemovalDate.equals("") && !MediaHubUtils
                            .isDateWithinDays(devices.lastRemovalDate,
                                    devices.deletePeriod))
                        && deviceInfo.myDeviceFlag
                                .equals("N")) {
                    rowHolder.removeButton.setEnabled(false);

                    if (isAccountDomain) {
                        String dayLeft = String.format(
                                getText(R.string.limited_for).toString(),
                                deviceList.deletePeriod - elapsedDays);

                        if (NetworkHelper.getScreenLayoutClass(MyDevicesManaging.this) == 0) {
                            rowHolder.dayInfoText.setVisibility(View.VISIBLE);
                        }

                        rowHolder.dayInfoText.setText(dayLeft);
                    }
                } else {
                    rowHolder.removeButton.setEnabled(true);
                }

                // A stale sign-in outside sign-in mode delays the confirmation until the sign-in
                // flow returns to onActivityResult; otherwise the confirmation shows at once.
                rowHolder.removeButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        removePosition = position;
                        selectedDevice = devices.deviceList
                                .get(removePosition);

                        if (MediaHubUtils.needsSignInUpdate(
                                MyDevicesManaging.this)
                                && !fromSignIn) {
                            pendingRequest = RequestType.Request_Remove_Devices;

                            Bundle extras = new Bundle();
                            extras.putBoolean("go_to_home", true);
                            ScreenNavigator
                                    .navigateForResult(
                                            MyDevicesManaging.this,
                                            ScreenNavigator.Screen.SIGN_IN_FLOW,
                                            extras,
                                            3);
                        } else {
                            showRemoveConfirm();
                        }
                    }
                });

                // Layout class 1 opens the rename screen for result code 13, and other layouts
                // show dialog 23; both end up sending the same rename request.
                rowHolder.renameButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        renamePosition = position;
                        deviceUid = deviceList.deviceList
                                .get(renamePosition).deviceUid;
                        deviceId = deviceList.deviceList
                                .get(renamePosition).deviceId;
                        deviceNickname = deviceList.deviceList
                                .get(renamePosition).deviceNickname;

                        if (NetworkHelper.getScreenLayoutClass(MyDevicesManaging.this) == 1) {
                            Bundle extras = new Bundle();
                            extras.putString("rename_string",
                                    deviceNickname);
                            extras.putString(
                                    "rename_desc",
                                    getText(R.string.edit_device_name_desc)
                                            .toString());

                            ScreenNavigator.navigateForResult(
                                    MyDevicesManaging.this,
                                    ScreenNavigator.Screen.RENAME_DIALOG,
                                    extras,
                                    13);

                        } else {
                            showDialog(23);
                        }
                    }
                });

                // Touch path for the same detail dialog as the list item click. It uses the same
                // rule written in negated form: "others" with days left only for an "N" device
                // with a removal date for which isDateWithinDays returns false.
                rowHolder.rowLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        selectedPosition = (Integer)view.getTag();
                        deviceAdapter.notifyDataSetChanged();

                        CommonStructure.FlagInfo info = deviceList.deviceList.get(position);

                        CommonStructure.DeviceDetail detailInfo = new CommonStructure.DeviceDetail(
                                info.deviceNickname,
                                info.deviceId,
                                SessionStore.getUserName(), null, null);

                        if (info.deviceStatus.equals("01")) {
                            if ((deviceList.lastRemovalDate != null
                                    && !deviceList.lastRemovalDate.equals(""))
                                    && !MediaHubUtils
                                            .isDateWithinDays(deviceList.lastRemovalDate,
                                                    deviceList.deletePeriod)
                                    && info.myDeviceFlag.equals("N")) {
                                detailInfo.added = MediaHubUtils.formatServerDate(
                                        MyDevicesManaging.this,
                                        info.regDate, true);

                                detailInfo.status = String.format(
                                        getText(R.string.device_status_others)
                                                .toString(),
                                        deviceList.deletePeriod
                                                - elapsedDays);
                            } else {
                                detailInfo.added = MediaHubUtils.formatServerDate(
                                        MyDevicesManaging.this,
                                        info.regDate, true);

                                detailInfo.status = getText(
                                        R.string.device_status_activated)
                                        .toString();
                            }

                            Bundle args = new Bundle();
                            args.putParcelable("device_detail", detailInfo);
                            showDialog(28, args);
                        } else if (info.deviceStatus
                                .equals("03")) {
                            detailInfo.status = getText(
                                    R.string.device_status_toberemoved)
                                    .toString();
                            Bundle args = new Bundle();
                            args.putParcelable("device_detail", detailInfo);
                            showDialog(28, args);
                        }
                    }
                });
            }

            return convertView;
        }

        class DeviceRowHolder {
            LinearLayout rowLayout;
            LinearLayout buttonLayout;

            TextView nameText;
            TextView infoText;

            TextView dayInfoText;

            Button renameButton;
            Button removeButton;
        }
    }
}
