/*
 * Main activity of a media store client. It checks storage, the SIM, a sign-in package and the
 * network, then drives a chain of server requests through ContentProviderHelper. The results
 * appear in a cover flow and promotion banners, or are handed to a home fragment when the screen
 * layout class is 0. Each sendRequest id is kept in a field, and contentReceiver matches every
 * RESPONSE broadcast against those ids: the login reply triggers the account request, and the
 * account reply fans out the contents, banner and category requests. Many Handler fields receive
 * dialog results and mostly finish the activity when no cached home data exists. Static state is
 * shared with other screens and ends in onDestroy, which exits the process.
 */
package com.samsung.mediahub;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.mediahub.ScreenNavigator.Screen;
import com.samsung.mediahub.common.CategoryCache;
import com.samsung.mediahub.common.CommonDialog;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.common.SessionStore;
import com.samsung.mediahub.common.ShowCurrentTime;
import com.samsung.mediahub.contentProvider.ContentProviderHelper;
import com.samsung.mediahub.contentProvider.ContentProviderService;
import com.samsung.mediahub.contentProvider.ErrorNotifier;
import com.samsung.mediahub.contentProvider.HubSettings;
import com.samsung.mediahub.contentProvider.LogEncoder;
import com.samsung.mediahub.contentProvider.RequestMessage;
import com.samsung.mediahub.contentProvider.ResultCache;
import com.samsung.mediahub.customview.CoverFlowGL;
import com.samsung.mediahub.customview.MHActionBarActivity;
import com.samsung.mediahub.customview.MHBannerHorizontalScrollView;
import com.samsung.mediahub.customview.MHBannerScrollView;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.helper.PackageHolder;
import com.samsung.mediahub.helper.NetworkHelper;
import com.samsung.mediahub.config.LayoutMetrics;
import com.samsung.mediahub.download.DownloadHelper;
import com.samsung.mediahub.download.DownloadService;
import com.samsung.mediahub.drm.DrmManager;
import com.samsung.mediahub.fragment.HomeFragment;
import com.samsung.mediahub.fragment.MHBaseFragment;
import com.samsung.mediahub.fragment.MovieStoreCategoryFragment;
import com.samsung.mediahub.fragment.MyMediaCategoryFragment;
import com.samsung.mediahub.fragment.TvStoreCategoryFragment;
import com.samsung.mediahub.parser2.MediaHubParser;
import com.samsung.mediahub.screen.MovieStoreDetailDialog;
import com.samsung.mediahub.screen.MyPage;
import com.samsung.mediahub.screen.SDCardUnmount;
import com.samsung.mediahub.screen.TvStoreEpisodeDialog;
import com.samsung.mediahub.screen.land.SDCardUnmountLand;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;

public class Main extends MHActionBarActivity
{
    /**
     * Last dialog opened through CommonDialog by the launch checks and the reply handling. It is
     * static, so it outlives a recreated instance until onDestroy dismisses it and sets it to
     * null. Each new assignment replaces the reference without dismissing the dialog it held
     * before.
     */
    private static CommonDialog dialog = null;
    /**
     * Holds only the alert that showDialogForCode opens for code 14. A new one opens only when
     * this is null or no longer showing, so repeated "server not found" replies during one load
     * produce a single alert.
     */
    private static CommonDialog errorDialog = null;
    /**
     * Set when the create_insert_sdcard_dialog broadcast arrives and cleared by either dismiss
     * broadcast. storageReceiver sends those broadcasts itself when a volume is mounted or
     * unmounted.
     */
    private static CommonDialog insertSdDialog = null;
    /**
     * Login reply of the current session, also writable through setContentsData. The account
     * branch of contentReceiver needs it non-null and reads eulaVersion and clientVer from it.
     * onActivityResult reads clientVer after the launch flow, and getCurrentUserData hands it to
     * other screens.
     */
    private static CommonStructure.ExtendedDetail extendedDetail = null;
    /**
     * Cleared before every login or time-check request and set to true only once the server time
     * is accepted as close to the device clock. Widget detail and banner launches open nothing
     * while it is false, and isServerDataLoaded reports it.
     */
    private static boolean widgetFlag = false;
    /**
     * Static flag that other classes raise through setWidgetStarted; nothing in this class resets
     * it.
     */
    public static boolean widgetStarted = false;
    /**
     * Shared settings object for server calls. getContentApi builds it lazily from stored values
     * when it is null, initContentSession replaces it with one built from the given device labels,
     * and onDestroy drops it.
     */
    private static HubSettings hubSettings = null;

    /**
     * Created in initContentSession. It is used to cancel every running download when storage goes
     * away, the clock is rejected or a restart intent arrives. While it reports a running
     * download, the back key sends the task to the background instead of leaving.
     */
    private DownloadHelper downloadHelper;
    /**
     * Number of placeholder covers and empty banner slots shown before any cached or server data
     * exists; updateCoverFlow and loadCachedData both fill to this count.
     */
    private final int maxItems = 9;
    private final int modeNone = 0;
    private final int modeSingle = 1;
    private final int modeDouble = 2;
    /**
     * Position last reported by the cover flow's selection listener. A click opens a detail only
     * when it lands on this position, so a click on any other cover opens nothing.
     */
    private int selectedCoverIndex = 0;
    /**
     * Promotion banner data, filled from the cached banner JSON through optionHandler or from the
     * banner reply. adjustHomeLayout reapplies it to whichever banner becomes visible with no
     * items, which covers the banner that was hidden when the data arrived.
     */
    public CommonStructure.OptionGroup optionGroup;
    /**
     * Connection to the content provider service, created in initContentSession. It is null before
     * that, so the receivers test it before sending. Every request id field below holds a value it
     * returned, and onDestroy cancels them all and disconnects.
     */
    public ContentProviderHelper contentHelper = null;
    /**
     * Opened in onCreate. Its status code decides whether an offline start may keep running on
     * cached data, and the account reply stores the device uid and key in it.
     */
    public DownloadDatabase downloadDatabase;

    /**
     * Account reply payload. It is used only inside the account branch, where its resultCode,
     * device status and device credentials decide the next steps.
     */
    private CommonStructure.DetailInfo detailInfo = null;
    /**
     * Set when the clock changes while no network is available. The next connectivity change that
     * finds data already loaded consumes it by sending the time-check request.
     */
    private boolean timeChanged = false;

    /**
     * Home contents list, replaced either by the background parse of cachedData through
     * statsHandler or by the contents reply, even one carrying an error code. The cover flow and
     * getProductVersionOf read its contentsList.
     */
    public CommonStructure.GroupedList statsGroup;
    /**
     * Becomes true after a successful account reply; onResume then re-requests the contents when
     * statsGroup is still missing or empty.
     */
    public boolean serverDataLoaded = false;

    /**
     * Assigned only when the screen layout class is not 0; in class 0 the home fragment owns these
     * views and the fields stay null.
     */
    private CoverFlowGL coverFlow = null;
    private MHBannerHorizontalScrollView landscapeBanner = null;
    private MHBannerScrollView portraitBanner = null;

    /**
     * Progress overlay that showLoading and hideLoading toggle for layout classes other than 0. In
     * class 1 the menu key is ignored while it is visible.
     */
    public LinearLayout progressLayout;

    /**
     * Product to focus or open once data arrives, taken from the stored "product_id" setting in
     * onCreate or from a widget intent. 0 means none, and the account branch acts on it only when
     * it is non-zero.
     */
    public int pendingProductId = 0;
    /**
     * Set when the stored widget values ask for a product detail. When the stored view type is 2
     * it is cleared again and widgetDetailMode is set, which makes the account branch open a
     * category store instead.
     */
    private boolean fromWidgetDetail = false;
    public boolean widgetDetailMode = false;
    private int widgetViewType = 1;

    /**
     * Category target read from stored widget values when the view type is 2. The account branch
     * opens a store with them only when categoryId is non-empty and productType is non-null.
     */
    private String productType;
    private String productTypeCode;
    private String categoryId;
    private String categoryType;
    /**
     * True between onPause and onResume. Widget broadcasts that arrive while it is true are
     * replayed from onResume instead of being handled at once, and cover image requests are
     * dropped while it is set.
     */
    public boolean paused = false;
    private Menu optionsMenu;
    /**
     * Becomes true on the first successful contents reply. onResume combines it with bannerLoaded
     * to decide whether only the banner request needs repeating.
     */
    public boolean contentsLoaded = false;
    public boolean bannerLoaded = false;
    /**
     * Gate for user actions on the home screen: cover, banner and menu clicks only show a
     * "connecting" toast until it is true. It is set after the launch flow succeeds, after an
     * account reply that needs no launch flow, or offline when cached data and the download status
     * allow it.
     */
    public boolean storeReady = false;
    public ArrayList pendingList = new ArrayList();

    /**
     * Read from the "key_view_mode" setting in initContentSession. When the setting is absent it
     * becomes 0 and is written back, so later reads find it.
     */
    private int viewMode;
    /**
     * Case labels for getDeviceParam's switch. There is no label for 1, so getDeviceParam with
     * command 1 returns an empty string.
     */
    private final int cmdZero = 0;
    private final int cmdTwo = 2;
    private final int cmdThree = 3;
    private final int cmdFour = 4;
    private final int cmdFive = 5;
    private final int cmdSix = 6;
    /**
     * Raw JSON stored under "main_caching_data". Most failure paths finish the activity only when
     * this is null, so a device with cached home data stays open through network and server
     * errors.
     */
    public String cachedData = null;
    /**
     * Created in onCreate before the first loadCachedData can run. Both parsing threads in
     * loadCachedData take its write lock, so the cached contents and the cached banner are parsed
     * one after the other, never at once.
     */
    private ReentrantReadWriteLock dataLock;
    /**
     * Cover flow scroll progress, saved in onStop and before a rebuild on a configuration change.
     * updateCoverFlow restores it when its argument is true or when it shows placeholders.
     */
    private float progressPosition;
    /**
     * Set by setupViews once the home layout is inflated; onConfigurationChanged adjusts the
     * layout only after that.
     */
    public boolean layoutReady = false;
    /**
     * pointToProduct asks the next cover list update to scroll to pendingProductId, and the
     * contents reply clears it after one use. autoSelect starts true and is cleared by a
     * touch-down on the cover flow or by the cached parse; while it is false, the contents reply
     * does not scroll to the product.
     */
    public boolean pointToProduct = false;
    public boolean autoSelect = true;

    /**
     * Each field holds the id returned by the latest sendRequest of one kind. The reply receiver
     * matches incoming ids against them, a retry after a ClassCastException overwrites the id, and
     * onDestroy cancels all of them.
     */
    private long loginRequestId;
    private long accountRequestId;
    private long movieListRequestId;
    private long tvListRequestId;
    private long allListRequestId;
    public long homeRequestId;
    public long detailRequestId;
    private long timeRequestId;

    /**
     * Ensures the server notice text from a login reply is shown at most once per onCreate. After
     * that, a refused login shows its error text instead.
     */
    private boolean purchaseDialogShown = false;

    /**
     * Id of the activity embedded in the detail popup. Its string form is the key under which
     * createPopupView starts it and hideDetailPopup destroys it.
     */
    private int popupId;
    /**
     * Looked up only in layout class 1. isDetailPopupShown treats a null container as no popup,
     * which keeps the other classes out of the popup paths.
     */
    private RelativeLayout popupBackground;
    private FrameLayout popupContainer;
    private View frontPageView;

    /**
     * None until an account reply succeeds, then LoadFinish. Mount and connectivity events send a
     * new login only while it is None; after that, a connectivity change only sends a deferred
     * time check.
     */
    private ServerDataState serverDataState = ServerDataState.Server_Data_None;

    /**
     * Set while the user is sent to system settings or the package installer. Login requests are
     * suppressed until onResume clears it and runs the sign-in package checks again.
     */
    private boolean installPending = false;
    /**
     * Becomes true once the service READY broadcast has been handled, so connectivity changes
     * cannot send a login before the first launch checks have run.
     */
    private boolean serverRequested = false;

    public String temporaryText = "";
    /**
     * Filled by parseSchemeUri from a "mediahub" URI. deepLinkMatch is false when the URI names a
     * device model other than this one, and then neither the account branch nor onNewIntent opens
     * the link.
     */
    private CommonStructure.DeepLink deepLink;
    private boolean deepLinkMatch = false;
    /**
     * Set when the back key moves the task to the background during a download.
     */
    private boolean gotoHomeOnResume = false;

    /**
     * Widget broadcast waiting to be handled, together with its kind. handleWidgetStart consumes
     * and resets both, and onResume replays them when the broadcast arrived while the activity was
     * paused.
     */
    private Intent widgetIntent = null;
    private WidgetLaunchType widgetLaunchType = WidgetLaunchType.From_Widget_None;

    /**
     * Current activity, set in onCreate and cleared in onDestroy. getInstance exposes it, and the
     * login branch passes it to deliverDeviceInfoAsync.
     */
    private static Main instance = null;

    /**
     * Created together with the activity on the UI thread, so work posted here runs on that thread
     * after the current callback returns.
     */
    public Handler mainHandler = new Handler();

    public boolean keepTab = true;
    /**
     * Kept current by screen on and off broadcasts; a clock change sends the time check only while
     * the screen is on.
     */
    public boolean screenOn = true;

    /**
     * Receives the background parse of cachedData from loadCachedData. Only what 1 carries a list;
     * a failed parse (what 0) is ignored and leaves the placeholders in place.
     */
    public final Handler statsHandler = new Handler()
    {
        public void handleMessage(Message message)
        {
            if(message.what == 1)
            {
                statsGroup = (CommonStructure.GroupedList)message.obj;

                if(statsGroup != null)
                {
                    // Cached data is shown without automatic selection. The contents reply later
                    // passes this false value on, so it also skips scrolling to pendingProductId.
                    autoSelect = false;

                    // updateCoverFlow(false) sets the list and, outside widgetDetailMode, scrolls
                    // to the pending product when pointToProduct is set, without restoring the
                    // saved scroll progress. It runs on a new thread rather than on this handler's
                    // thread.
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run() {
                            updateCoverFlow(false);
                        }
                    }).start();
                }
            }
        }
    };

    /**
     * Receives the parsed cached banner. Only the banner for the current orientation gets the data
     * here; adjustHomeLayout fills the other one after rotation.
     */
    public final Handler optionHandler = new Handler()
    {
        public void handleMessage(Message message)
        {
            if(message.what == 1)
            {
                optionGroup = (CommonStructure.OptionGroup)message.obj;

                if(optionGroup != null)
                {
                    if(MediaHubUtils.isLandscape(Main.this))
                    {
                        landscapeBanner.setData(optionGroup, paused);
                    }
                    else
                    {
                        portraitBanner.setData(optionGroup, paused);
                    }
                }
            }
            else
            {
                // A failed banner parse shows a no-network dialog whose finishHandler ends the
                // activity once it is dismissed.
                showDialogForCode(0, getText(R.string.network_not_available), finishHandler);
            }
        }
    };

    /**
     * Finishes on any message; passed to dialogs whose dismissal should end the app.
     */
    public final Handler finishHandler = new Handler()
    {
        public void handleMessage(Message message)
        {
            finish();
        }
    };

    /**
     * Result of the unknown-sources dialog. 0 finishes. 1 opens security settings on API 14 and
     * above, or application settings below that, and sets installPending so onResume runs the
     * sign-in package checks again when the user returns.
     */
    public final Handler securityHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case 0:
                    finish();
                    break;
                case 1:
                    installPending = true;
                    Intent intent = new Intent();

                    if(Build.VERSION.SDK_INT >= 14)
                    {
                        intent.setAction(Settings.ACTION_SECURITY_SETTINGS);
                    }
                    else
                    {
                        intent.setAction(Settings.ACTION_APPLICATION_SETTINGS);
                    }

                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Result of the install prompt: 0 finishes, and 1 copies out the bundled package and hands it
     * to the installer.
     */
    public final Handler installHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case 0:
                    finish();
                    break;
                case 1:
                    installSamsungAccount();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Finishes only on 0; any other value leaves the activity running with the dialog closed.
     */
    public final Handler exitHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case 0:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Same as exitHandler; it is passed to the dialog shown when no sign-in account type is
     * present.
     */
    public final Handler roamingExitHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case 0:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Finishes on any message; the storage, USB and SIM dialogs use it.
     */
    public final Handler closeHandler = new Handler()
    {
        public void handleMessage(Message message)
        {
            finish();
        }
    };

    /**
     * Finishes on 1 only when neither server contents nor cached data are available, so a missing
     * reply after data was shown leaves the screen open.
     */
    public final Handler notFoundHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case 1:
                    if(contentsLoaded == false || cachedData == null)
                    {
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public final Handler closeHandler2 = new Handler()
    {
        public void handleMessage(Message message)
        {
            finish();
        }
    };

    /**
     * Given to ErrorNotifier.handleError, which reports the user's choice in what and a category
     * in arg1. Categories 0 to 2 forward what to serverErrorHandler, 9 forwards it to
     * googleHandler, and any other category is dropped.
     */
    public Handler dispatchHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.arg1)
            {
                case 0:
                case 1:
                case 2:
                    serverErrorHandler.sendEmptyMessage(msg.what);
                    break;
                case 9:
                    googleHandler.sendEmptyMessage(msg.what);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Finishes on 1 only when no cached home data exists; other values do nothing.
     */
    public final Handler serverErrorHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case 1:
                    if(cachedData == null)
                    {
                        finish();
                    }
                    break;
            }
        }
    };

    /**
     * On 1, opens a fixed web address in a browser.
     */
    public final Handler googleHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case 1:
                    Uri googleUri = Uri.parse("http://www.google.com");
                    startActivity(new Intent(Intent.ACTION_VIEW, googleUri));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Result of the in-app airplane dialog, which is used when the system popup could not be
     * launched. On 1, obj must be a Boolean: true turns airplane mode off, and false finishes
     * unless cached data exists. 0 always finishes.
     */
    public final Handler airplaneHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            hideLoading();

            switch(msg.what)
            {
                case 1:
                    if((Boolean)msg.obj == true)
                    {
                        MediaHubUtils.turnOffAirplaneMode(Main.this);
                    }
                    else
                    {
                        if(cachedData == null)
                        {
                            finish();
                        }
                    }
                    break;
                case 0:
                    finish();
                    break;
            }
        }
    };

    /**
     * Result of the in-app mobile data dialog. 0 finishes, and 1 finishes unless cached data
     * exists.
     */
    public final Handler mobileDataHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            hideLoading();

            switch(msg.what)
            {
                case 1:
                    if(cachedData == null)
                    {
                        finish();
                    }
                    break;
                case 0:
                    finish();
                    break;
            }
        }
    };

    /**
     * Result of the roaming-abroad dialog. On 1, a true obj stores "roaming_do_not_show", which
     * makes checkNetworkState return 1 without this dialog on later launches. Either answer sends
     * the login request; 0 hides the spinner and finishes.
     */
    public final Handler roamingHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
                case 1:
                    if((Boolean)msg.obj == true)
                    {
                        MediaHubUtils.updateSetting(Main.this, "roaming_do_not_show", "true");
                    }
                    loginRequestId = contentHelper.sendRequest(1, null);
                    break;
                case 0:
                    hideLoading();
                    finish();
                    break;
            }
        }
    };

    /**
     * Result of the data roaming dialog. A true obj enables data roaming, false finishes when
     * there is no cached data, and 0 finishes.
     */
    public final Handler roamingDataHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            hideLoading();

            switch(msg.what)
            {
                case 1:
                    if((Boolean)msg.obj == true)
                    {
                        MediaHubUtils.setDataRoaming(Main.this, true);
                    }
                    else
                    {
                        if(cachedData == null)
                        {
                            finish();
                        }
                    }
                    break;
                case 0:
                    finish();
                    break;
            }
        }
    };

    /**
     * Result of the mobile data limit dialog. A true obj snoozes the mobile data policy, false
     * finishes when there is no cached data, and 0 finishes.
     */
    public final Handler mobileLimitHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            hideLoading();

            switch(msg.what)
            {
                case 1:
                    if((Boolean)msg.obj == true)
                    {
                        MediaHubUtils.snoozeMobilePolicy(Main.this);
                    }
                    else
                    {
                        if(cachedData == null)
                        {
                            finish();
                        }
                    }
                    break;
                case 0:
                    finish();
                    break;
            }
        }
    };

    /**
     * Keeps screenOn current; registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver screenReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent != null)
            {
                String action = intent.getAction();

                if(action.equals(Intent.ACTION_SCREEN_ON) == true)
                {
                    screenOn = true;
                }
                else if(action.equals(Intent.ACTION_SCREEN_OFF) == true)
                {
                    screenOn = false;
                }
            }
        }
    };

    /**
     * Registered for media mount and unmount with the file scheme. An unmount closes the insert
     * dialog and, if storage is really gone, cancels downloads and shows one unmount screen. A
     * mount closes that screen and may restart the login.
     */
    private BroadcastReceiver storageReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent != null)
            {
                String action = intent.getAction();

                // Refreshes the stored mount status first, so isStorageMounted below reflects this
                // event.
                MediaHubUtils.checkSdCardMountStatus();

                if(action.equals(Intent.ACTION_MEDIA_UNMOUNTED) == true)
                {
                    // Sent to this app's own contentReceiver, which closes the SD insert dialog if
                    // it is open.
                    sendBroadcast(new Intent("dismiss_insert_sdcard_dialog"));

                    if(!MediaHubUtils.isStorageMounted())
                    {
                        // getInstance is non-null while an unmount screen exists, so a second
                        // unmount event does not stack another screen on top.
                        if(SDCardUnmount.getInstance() == null)
                        {
                            if(downloadHelper != null)
                            {
                                if(downloadHelper.isDownloading())
                                {
                                    downloadHelper.cancelAll();
                                }
                            }

                            // Layout class 1 gets the landscape variant of the unmount screen; the
                            // other classes get the default one.
                            Intent intent2 = new Intent(Main.this,
                                    (NetworkHelper.getScreenLayoutClass(Main.this) == 1) ? SDCardUnmountLand.class : SDCardUnmount.class);
                            startActivity(intent2);
                        }
                    }
                }
                else
                {
                    if(action.equals(Intent.ACTION_MEDIA_MOUNTED) == true)
                    {
                        if(SDCardUnmount.getInstance() != null)
                        {
                            SDCardUnmount.getInstance().finish();
                        }

                        // A mount before any successful account reply retries the login, provided
                        // a network is up, the service is connected and no install is pending.
                        if(serverDataState == ServerDataState.Server_Data_None)
                        {
                            if(MediaHubUtils.isNetworkConnected(Main.this))
                            {
                                if(contentHelper != null)
                                {
                                    if(installPending == false)
                                    {
                                        // widgetFlag is cleared with each login, so widget
                                        // launches wait until the new server time has been
                                        // accepted.
                                        showLoading();
                                        widgetFlag = false;
                                        loginRequestId = contentHelper.sendRequest(1, null);
                                    }
                                }
                            }
                        }

                        // When the mounted path lies outside the primary external storage
                        // directory, the insert dialog is requested through the app's own
                        // broadcast.
                        String uriString = intent.getDataString();
                        String sdPath = Environment.getExternalStorageDirectory().toString();

                        if(uriString != null)
                        {
                            if(!uriString.contains(sdPath))
                            {
                                sendBroadcast(new Intent("create_insert_sdcard_dialog"));
                            }
                        }
                    }
                    else
                    {
                        if(action.equals(Intent.ACTION_SCREEN_ON) == true)
                        {
                            screenOn = true;
                        }
                        else if(action.equals(Intent.ACTION_SCREEN_OFF) == true)
                        {
                            screenOn = false;
                        }
                    }
                }
            }
        }
    };

    /**
     * Handles service readiness, server replies, connectivity, clock changes, widget launches and
     * the popup and SD dialog broadcasts. All of its actions are registered in onCreate.
     */
    private BroadcastReceiver contentReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(intent != null)
            {
                String action = intent.getAction();

                if(action != null)
                {
                    // The service is now connected: cached data is shown, then the launch checks
                    // run in order. Shared USB storage, missing storage and a missing SIM each
                    // show a dialog that finishes. Sign-in package problems lead to settings or
                    // install dialogs. Otherwise the network decides between the login request and
                    // offline use.
                    if(action.equals("com.samsung.mediahub.contentProvider.READY") == true)
                    {
                        if(contentHelper != null)
                        {
                            if(NetworkHelper.getScreenLayoutClass(Main.this) == 0)
                            {
                                // Layout class 0 lets the home fragment load its own cached data;
                                // the other classes load it into this activity's views.
                                HomeFragment fragment = getHomeFragment();

                                if(fragment != null)
                                {
                                    fragment.loadCachedData();
                                }
                            }
                            else
                            {
                                loadCachedData();
                            }

                            PackageInfo samsungAccount = MediaHubUtils.getSignInPackageInfo(Main.this);
                            PackageInfo playService = MediaHubUtils.getAlternativeSignInPackageInfo(Main.this);
                            PackageInfo gmsCore = MediaHubUtils.getMediaHubSignInPackageInfo(Main.this);

                            // A value of 0 means installs from unknown sources are off, so the
                            // user is offered the settings screen before any install prompt.
                            int setting = Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);

                            if(MediaHubUtils.isStorageShared())
                            {
                                showCommonDialog(13, getText(R.string.connection_unavailable),
                                        getText(R.string.connected_usb_storage), closeHandler);
                            }
                            else if(MediaHubUtils.getExternalStorageDir() == null)
                            {
                                showCommonDialog(12, getText(R.string.connection_unavailable),
                                        getText(R.string.no_sd_card), closeHandler);
                            }
                            else if(!NetworkHelper.isSimReady(Main.this))
                            {
                                showDialogForCode(0, getText(R.string.no_sim_card), closeHandler);
                            }
                            else if(samsungAccount == null)
                            {
                                // No sign-in package is installed. With unknown sources off, the
                                // settings path comes first; otherwise the install prompt appears,
                                // and its positive answer installs the bundled package.
                                if(setting == 0)
                                {
                                    dialog = CommonDialog.showUnknownSources(Main.this, securityHandler);
                                }
                                else
                                {
                                    dialog = CommonDialog.showAccountNotInstalled(Main.this, installHandler);
                                }
                            }
                            else if(gmsCore == null && playService == null && samsungAccount.versionCode == 1)
                            {
                                if(!MediaHubUtils.hasSignInAccountType(Main.this))
                                {
                                    if(setting == 0)
                                    {
                                        dialog = CommonDialog.showUnknownSources(Main.this, securityHandler);
                                    }
                                    else
                                    {
                                        dialog = CommonDialog.showAccountNotInstalled(Main.this, roamingExitHandler);
                                    }
                                }
                                else if(isNotSamsungBlacklistedModel() == true)
                                {
                                    if(setting == 0)
                                    {
                                        dialog = CommonDialog.showUnknownSources(Main.this, securityHandler);
                                    }
                                    else
                                    {
                                        dialog = CommonDialog.showAccountNotInstalled(Main.this, exitHandler);
                                    }
                                }
                                else
                                {
                                    dialog = CommonDialog.showAccountNotInstalled(Main.this, exitHandler);
                                }
                            }
                            else
                            {
                                // Network type 1 sends the login directly; every other type goes
                                // through checkNetworkState first.
                                if(MediaHubUtils.getNetworkType(Main.this) == 1)
                                {
                                    if(installPending == false)
                                    {
                                        showLoading();
                                        widgetFlag = false;
                                        loginRequestId = contentHelper.sendRequest(1, null);
                                    }
                                }
                                else
                                {
                                    // 1 means go ahead and 2 means offline. 0 means a system popup
                                    // or dialog now owns the flow, and its result handler
                                    // continues it.
                                    int networkState = checkNetworkState();

                                    if(networkState == 1)
                                    {
                                        if(installPending == false)
                                        {
                                            showLoading();
                                            widgetFlag = false;
                                            loginRequestId = contentHelper.sendRequest(1, null);
                                        }
                                    }
                                    else if(networkState == 2)
                                    {
                                        // The database is opened here if onCreate did not open it,
                                        // so the offline check can read its status.
                                        if(downloadDatabase == null)
                                        {
                                            downloadDatabase = DownloadDatabase.getInstance(Main.this);
                                        }

                                        String status = downloadDatabase.getStatusCode();
                                        // The app may continue offline only when cachedData exists
                                        // and the stored status code is present and not "0";
                                        // otherwise a dialog finishes it.
                                        boolean isDownloading = (status != null && status.equals("0") == false);

                                        hideLoading();

                                        if(cachedData == null || isDownloading == false)
                                        {
                                            showDialogForCode(0, getText(R.string.network_not_available), finishHandler);
                                        }
                                        else
                                        {
                                            // Offline use still queries the purchase lock state
                                            // from the settings object before marking the store
                                            // ready.
                                            getContentApi(Main.this).getPurchaseLockState();
                                            storeReady = true;
                                        }
                                    }
                                }
                            }
                        }

                        // Marks the first launch check as done, so later connectivity changes may
                        // send the login again.
                        serverRequested = true;
                    }
                    else if(action.equals("com.samsung.mediahub.contentProvider.RESPONSE") == true)
                    {
                        // Each reply carries a request id that the chain of matches below compares
                        // with the stored id fields. Each branch removes its payload from
                        // ResultCache, so a result is read only once.
                        Bundle responseBundle = intent.getExtras();

                        if(responseBundle != null)
                        {
                            if(contentHelper != null)
                            {
                                RequestMessage requestMessage = contentHelper.getRequestMessage(responseBundle);
                                Handler nextHandler = null;
                                CharSequence avoidDisplayText = null;
                                // These three collect at most one dialog per reply. They stay null
                                // and -1 on success, and showDialogForCode does nothing for -1.
                                int mainCommand = -1;

                                // A transport failure: ErrorNotifier shows the error and hides the
                                // spinner. For error code 10 on any request other than the login,
                                // a new login is sent when no load is in progress, a network and
                                // storage exist and no install is pending.
                                if(responseBundle.getBoolean("response_msg") == false)
                                {
                                    int errorCode = responseBundle.getInt("error_code");
                                    String errorMessage = responseBundle.getString("error_msg");

                                    ErrorNotifier.handleError(Main.this, paused, contentsLoaded, errorCode, errorMessage, dispatchHandler);

                                    hideLoading();

                                    if(errorCode == 10)
                                    {
                                        // A failed login itself is not retried here, which keeps
                                        // one failing login from sending another.
                                        if(contentHelper.matchesRequestId(requestMessage, loginRequestId) == false)
                                        {
                                            if(serverDataState != ServerDataState.Server_Data_Loading)
                                            {
                                                if(MediaHubUtils.isNetworkConnected(Main.this))
                                                {
                                                    if(contentHelper != null)
                                                    {
                                                        if(MediaHubUtils.getExternalStorageDir() != null)
                                                        {
                                                            if(installPending == false)
                                                            {
                                                                showLoading();
                                                                widgetFlag = false;
                                                                loginRequestId = contentHelper.sendRequest(1, null);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                else if(contentHelper.matchesRequestId(requestMessage, loginRequestId))
                                {
                                    try
                                    {
                                        // Login reply. A payload of another type throws
                                        // ClassCastException, and the catch below sends the login
                                        // again.
                                        extendedDetail = (CommonStructure.ExtendedDetail)ResultCache.removeObject(requestMessage.requestId);

                                        if(extendedDetail != null)
                                        {
                                            // Result 0: the time texts are cleared, and the
                                            // language picked from the server's list and the store
                                            // URL are stored before the server time is checked.
                                            if(extendedDetail.resultCode == 0)
                                            {
                                                extendedDetail.serverTimeText = null;
                                                extendedDetail.deviceTimeText = null;

                                                String languageCode = MediaHubUtils.getLanguageCode(Main.this, extendedDetail.languageList);

                                                hubSettings.setLanguageCode(languageCode);
                                                hubSettings.setStoreUrl(extendedDetail.storeUrl);

                                                // The time text must have at least 14 characters
                                                // before it is parsed. A null or shorter value shows
                                                // the invalid-server-time alert instead of
                                                // continuing.
                                                if(extendedDetail.currentTime != null && extendedDetail.currentTime.length() >= 14)
                                                {
                                                    // The networks allowed for downloads are saved only
                                                    // with a valid time text.
                                                    NetworkHelper.saveAvailableNetwork(Main.this, extendedDetail.downloadNetwork);

                                                    Date myDate = new Date();
                                                    Date serverDate = MediaHubUtils.parseDate(extendedDetail.currentTime);

                                                    // When the device clock is within the tolerance that
                                                    // isWithinMinutes applies, the server time is saved,
                                                    // downloads restart and the account request follows.
                                                    // Otherwise the session stops at the time screen.
                                                    if(MediaHubUtils.isWithinMinutes(myDate, serverDate) == true)
                                                    {
                                                        widgetFlag = true;

                                                        MediaHubUtils.saveServerTime(Main.this, serverDate);
                                                        // Lets download screens refresh now that the server
                                                        // time is saved.
                                                        sendBroadcast(new Intent("com.samsung.mediahub.download.ACTION_DOWNLOAD_UI_UPDATE"));

                                                        if(purchaseDialogShown == false)
                                                        {
                                                            // The notice text is shown once even when the login
                                                            // repeats.
                                                            if(extendedDetail.noticeMessage != null && extendedDetail.noticeMessage.equals("") == false)
                                                            {
                                                                purchaseDialogShown = true;
                                                                dialog = CommonDialog.showStoreServerNotice(Main.this, extendedDetail.noticeMessage, null);
                                                            }
                                                        }

                                                        // Downloads restart first, then the account request
                                                        // follows; its reply is matched through
                                                        // accountRequestId.
                                                        DownloadHelper.create(Main.this).restartDownload(Main.this);
                                                        accountRequestId = contentHelper.sendRequest(2, null);
                                                    }
                                                    else
                                                    {
                                                        //Invalid Time
                                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                                        // Both times are formatted with the pattern above
                                                        // for the time screen.
                                                        extendedDetail.deviceTimeText = sdf.format(myDate).toString();
                                                        extendedDetail.serverTimeText = sdf.format(serverDate).toString();

                                                        SimpleDateFormat sdfGMT = new SimpleDateFormat("Z");
                                                        // The "Z" pattern gives text such as "+0900".
                                                        // substring(0,3) takes "+09" and substring(3,5)
                                                        // takes "00", so the gmt label is followed by
                                                        // "+09:00".
                                                        extendedDetail.gmtOffset = getText(R.string.gmt) +
                                                                sdfGMT.format(myDate).toString().substring(0, 3) + ":" +
                                                                sdfGMT.format(myDate).toString().substring(3, 5);

                                                        // Running downloads are cancelled before the time
                                                        // screen opens, because the account request is not
                                                        // sent on this path.
                                                        if(downloadHelper != null)
                                                        {
                                                            if(downloadHelper.isDownloading())
                                                            {
                                                                downloadHelper.cancelAll();
                                                            }
                                                        }

                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("gmt", extendedDetail.gmtOffset);
                                                        bundle.putString("server_time", extendedDetail.serverTimeText);
                                                        bundle.putString("my_time", extendedDetail.deviceTimeText);
                                                        ScreenNavigator.navigateWithExtras(Main.this, Screen.SHOW_CURRENT_TIME, bundle);
                                                    }

                                                    // Runs whether or not the time was accepted, once a
                                                    // time text of valid length has arrived.
                                                    DrmManager.init(Main.this);
                                                }
                                                else
                                                {
                                                    avoidDisplayText = context.getText(R.string.invalid_server_time);

                                                    nextHandler = serverErrorHandler;
                                                    mainCommand = 10;
                                                }

                                                // Runs for every login reply with result 0, even
                                                // when the time text was too short.
                                                MediaHubUtils.deliverDeviceInfoAsync(instance, downloadDatabase);
                                            }
                                            else
                                            {
                                                // Login refused: the state returns to None, so a
                                                // later mount or connectivity change may retry. The
                                                // first refusal that carries a notice shows that
                                                // notice; other refusals show the client message or
                                                // an error text for the result code.
                                                hideLoading();
                                                serverDataState = ServerDataState.Server_Data_None;

                                                if(purchaseDialogShown == false)
                                                {
                                                    if(extendedDetail.noticeMessage != null && extendedDetail.noticeMessage.equals("") == false)
                                                    {
                                                        purchaseDialogShown = true;
                                                        dialog = CommonDialog.showStoreServerNotice(Main.this, extendedDetail.noticeMessage, serverErrorHandler);
                                                    }
                                                    else
                                                    {
                                                        avoidDisplayText = MediaHubUtils.getValueOrError(context, extendedDetail.clientMessage, extendedDetail.resultCode);

                                                        nextHandler = serverErrorHandler;
                                                        mainCommand = 10;
                                                    }
                                                }
                                                else
                                                {
                                                    avoidDisplayText = MediaHubUtils.getValueOrError(context, extendedDetail.clientMessage, extendedDetail.resultCode);

                                                    nextHandler = serverErrorHandler;
                                                    mainCommand = 10;
                                                }
                                            }
                                        }
                                        else
                                        {
                                            // A null payload means no server answer. It is shown
                                            // through the code 14 alert, which opens only once and
                                            // finishes only when nothing is loaded.
                                            hideLoading();
                                            serverDataState = ServerDataState.Server_Data_None;

                                            avoidDisplayText = getText(R.string.could_not_find_server);
                                            nextHandler = notFoundHandler;
                                            mainCommand = 14;
                                        }
                                    }
                                    catch(ClassCastException e)
                                    {
                                        // Wrong payload type for this id: the login is sent again
                                        // under a new id.
                                        loginRequestId = contentHelper.sendRequest(1, null);
                                    }
                                }
                                else if(contentHelper.matchesRequestId(requestMessage, accountRequestId))
                                {
                                    try
                                    {
                                        // Account reply. It needs the login detail as well, so a
                                        // missing login detail is handled like a missing reply.
                                        hideLoading();

                                        detailInfo = (CommonStructure.DetailInfo)ResultCache.removeObject(requestMessage.requestId);

                                        if(extendedDetail != null && detailInfo != null)
                                        {
                                            if(detailInfo.resultCode == 0)
                                            {
                                                // Success marks the data as loaded and requests the
                                                // home contents at once; their reply later fills the
                                                // cover flow.
                                                serverDataState = ServerDataState.Server_Data_LoadFinish;
                                                serverDataLoaded = true;

                                                detailRequestId = contentHelper.sendRequest(6, null);

                                                // A matching deep link takes priority over a pending
                                                // widget product. Layout class 0 hands either one to
                                                // the home fragment.
                                                if(deepLinkMatch)
                                                {
                                                    if(NetworkHelper.getScreenLayoutClass(context) == 0)
                                                    {
                                                        HomeFragment fragment = getHomeFragment();

                                                        if(fragment != null)
                                                        {
                                                            fragment.openLink(deepLink);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        openDeepLink(deepLink);
                                                    }
                                                }
                                                else if(pendingProductId != 0)
                                                {
                                                    if(NetworkHelper.getScreenLayoutClass(context) == 0)
                                                    {
                                                        HomeFragment fragment = getHomeFragment();

                                                        if(fragment != null)
                                                        {
                                                            String productName;

                                                            // A widget detail launch opens the product detail
                                                            // when the fragment knows the product's type. A
                                                            // category-mode launch opens the store when the
                                                            // category values are complete.
                                                            if(fromWidgetDetail && !widgetDetailMode)
                                                            {
                                                                productName = fragment.getTypeById(pendingProductId);
                                                                if(productName != null)
                                                                {
                                                                    fragment.openProductDetail(pendingProductId, productName);
                                                                }
                                                            }
                                                            else if(categoryId != null && !categoryId.isEmpty() && productType != null)
                                                            {
                                                                fragment.openStore(pendingProductId, productType, categoryId, categoryType, 1);
                                                            }
                                                        }
                                                    }
                                                    else
                                                    {
                                                        String productName;

                                                        // getProductVersionOf looks the product up in
                                                        // statsGroup and returns its type, or null when it
                                                        // is not in the list; in that case nothing opens.
                                                        if(fromWidgetDetail)
                                                        {
                                                            productName = getProductVersionOf(pendingProductId);
                                                            if(productName != null)
                                                            {
                                                                openDetailByType(pendingProductId, productName);
                                                            }
                                                        }
                                                        else if(categoryId != null && !categoryId.isEmpty() && productType != null)
                                                        {
                                                            // Opens the category with product id -1, so no
                                                            // single product is preselected.
                                                            openCategoryStore(-1, productTypeCode, categoryId, categoryType, productType, 1);
                                                        }
                                                    }
                                                }

                                                // Requests the two category trees, keyed by product
                                                // type codes "01" and "02", and a combined list with
                                                // type "00" limited by end_num 32. Each reply is
                                                // matched through its own id field.
                                                Bundle movieBundle = new Bundle();
                                                movieBundle.putString("product_Type_Code", "01");
                                                movieListRequestId = contentHelper.sendRequest(8, movieBundle);

                                                Bundle tvBundle = new Bundle();
                                                tvBundle.putString("product_Type_Code", "02");
                                                tvListRequestId = contentHelper.sendRequest(8, tvBundle);

                                                Bundle allListBundle = new Bundle();
                                                allListBundle.putString("product_Type_Code", "00");
                                                allListBundle.putInt("end_num", 32);
                                                allListRequestId = contentHelper.sendRequest(13, allListBundle);

                                                // This local shadows the static field. getContentApi
                                                // returns the existing settings or builds them, and
                                                // the purchase lock state is queried before the
                                                // store opens.
                                                HubSettings hubSettings = getContentApi(Main.this);
                                                hubSettings.getPurchaseLockState();

                                                DownloadDatabase downloadDb = DownloadDatabase.getInstance(Main.this);
                                                String status = downloadDb.getStatusCode();

                                                // The launch flow screen opens for a result when no
                                                // status code is stored, when the stored code
                                                // differs from the login's eulaVersion, or when the
                                                // device status is "02". Its result arrives in
                                                // onActivityResult case 2, which then sets
                                                // storeReady.
                                                Bundle bundle = new Bundle();
                                                bundle.putString("device_status", detailInfo.deviceStatus);
                                                bundle.putString("device_old_user_id", detailInfo.deviceOldUserId);

                                                if(status == null)
                                                {
                                                    ScreenNavigator.navigateForResult(Main.this, Screen.LAUNCH_FLOW, bundle, 2);
                                                }
                                                else
                                                {
                                                    if(extendedDetail.eulaVersion.equals(status) == false)
                                                    {
                                                        ScreenNavigator.navigateForResult(Main.this, Screen.LAUNCH_FLOW, bundle, 2);
                                                    }
                                                    else
                                                    {
                                                        if(detailInfo.deviceStatus.equals("02") == true)
                                                        {
                                                            ScreenNavigator.navigateForResult(Main.this, Screen.LAUNCH_FLOW, bundle, 2);
                                                        }
                                                        else
                                                        {
                                                            // No launch flow is needed: the store is usable now,
                                                            // and update dialog 8 appears when the installed
                                                            // version code is below the server's clientVer.
                                                            storeReady = true;

                                                            if(SessionStore.getVersionCode() < extendedDetail.clientVer)
                                                            {
                                                                // Dialog 8 is built by onCreateDialog and offers the
                                                                // update.
                                                                showDialog(8);
                                                            }
                                                        }
                                                    }
                                                }

                                                if(downloadDatabase == null)
                                                {
                                                    downloadDatabase = DownloadDatabase.getInstance(context);
                                                }

                                                // Keeps the device uid and key from this reply in
                                                // the download database for later use.
                                                downloadDatabase.setDeviceUid(detailInfo.deviceUid);
                                                downloadDatabase.setDeviceKey(detailInfo.deviceKey);
                                            }
                                            else
                                            {
                                                // A refused account reply resets the state to None
                                                // and shows the server's message for its result
                                                // code.
                                                serverDataState = ServerDataState.Server_Data_None;

                                                avoidDisplayText = MediaHubUtils.getValueOrError(context, detailInfo.clientMessage, detailInfo.resultCode);
                                                nextHandler = serverErrorHandler;
                                                mainCommand = 10;
                                            }
                                        }
                                        else
                                        {
                                            serverDataState = ServerDataState.Server_Data_None;

                                            avoidDisplayText = getText(R.string.could_not_find_server);
                                            nextHandler = notFoundHandler;
                                            mainCommand = 14;
                                        }
                                    }
                                    catch(ClassCastException e)
                                    {
                                        // Wrong payload type: the account request is sent again
                                        // under a new id.
                                        accountRequestId = contentHelper.sendRequest(2, null);
                                    }
                                }
                                else if(contentHelper.matchesRequestId(requestMessage, allListRequestId))
                                {
                                    // Combined list reply. On success the category cache is
                                    // loaded, and every setting stored in the download database is
                                    // copied into the app settings, key by key.
                                    int categoryCode;
                                    CommonStructure.TrackGroup category;

                                    try
                                    {
                                        category = (CommonStructure.TrackGroup)ResultCache.removeObject(requestMessage.requestId);

                                        if(category != null)
                                        {
                                            categoryCode = category.resultCode;

                                            if(categoryCode == 0)
                                            {
                                                CategoryCache.loadCategories(category.categoryList);

                                                ArrayList myDeviceList = downloadDatabase.getStoredSettings();

                                                if(myDeviceList != null)
                                                {
                                                    for(int i = 0; i < myDeviceList.size(); i++)
                                                    {
                                                        MediaHubUtils.updateSetting(Main.this, ((CommonStructure.StoredSetting)myDeviceList.get(i)).key,
                                                                ((CommonStructure.StoredSetting)myDeviceList.get(i)).value);
                                                    }
                                                }
                                            }
                                            else
                                            {
                                                // A non-zero result shows the server message through
                                                // serverErrorHandler, which finishes only without
                                                // cached data.
                                                avoidDisplayText = MediaHubUtils.getValueOrError(context, category.clientMessage, category.resultCode);

                                                nextHandler = serverErrorHandler;
                                                mainCommand = 10;
                                            }
                                        }
                                    }
                                    catch(ClassCastException e)
                                    {
                                        // The retry rebuilds the same bundle, so the request stays
                                        // identical to the one sent after the account reply.
                                        Bundle allListBundle = new Bundle();
                                        allListBundle.putString("product_Type_Code", "00");
                                        allListBundle.putInt("end_num", 32);
                                        allListRequestId = contentHelper.sendRequest(13, allListBundle);
                                    }
                                }
                                else if(contentHelper.matchesRequestId(requestMessage, movieListRequestId))
                                {
                                    try
                                    {
                                        // Category tree keyed by "01": it becomes the category
                                        // root, and a copy of its category list is handed to the
                                        // content helper.
                                        CommonStructure.StoreCategory category = (CommonStructure.StoreCategory)ResultCache.removeObject(requestMessage.requestId);

                                        if(category != null)
                                        {
                                            if(category.resultCode == 0)
                                            {
                                                CategoryCache.setCategoryRoot(category);

                                                ArrayList categoryList = new ArrayList();

                                                categoryList.addAll(category.categoryList);
                                                // The list is copied first, so the helper never
                                                // holds the cached tree's own list.
                                                contentHelper.submitList(categoryList, 0);
                                            }
                                        }
                                    }
                                    catch(ClassCastException e)
                                    {
                                        Bundle movieBundle = new Bundle();
                                        movieBundle.putString("product_Type_Code", "01");
                                        movieListRequestId = contentHelper.sendRequest(8, movieBundle);
                                    }
                                }
                                else if(contentHelper.matchesRequestId(requestMessage, tvListRequestId))
                                {
                                    try
                                    {
                                        // Category tree keyed by "02": it is handled the same way
                                        // and stored as the secondary root.
                                        CommonStructure.StoreCategory category = (CommonStructure.StoreCategory)ResultCache.removeObject(requestMessage.requestId);

                                        if(category != null)
                                        {
                                            if(category.resultCode == 0)
                                            {
                                                CategoryCache.setSecondaryCategoryRoot(category);

                                                ArrayList categoryList = new ArrayList();

                                                categoryList.addAll(category.categoryList);
                                                contentHelper.submitList(categoryList, 0);
                                            }
                                        }
                                    }
                                    catch(ClassCastException e)
                                    {
                                        Bundle tvBundle = new Bundle();
                                        tvBundle.putString("product_Type_Code", "02");
                                        tvListRequestId = contentHelper.sendRequest(8, tvBundle);
                                    }
                                }
                                else if(contentHelper.matchesRequestId(requestMessage, detailRequestId))
                                {
                                    try
                                    {
                                        // Contents reply. statsGroup is replaced before its result
                                        // code is checked, so an error reply also discards earlier
                                        // cached contents.
                                        CommonStructure.GroupedList contents = (CommonStructure.GroupedList)ResultCache.removeObject(requestMessage.requestId);

                                        if(contents != null)
                                        {
                                            statsGroup = contents;

                                            if(statsGroup.resultCode == 0)
                                            {
                                                contentsLoaded = true;

                                                // Contents have arrived, so the banner request
                                                // follows; its reply fills both banners.
                                                homeRequestId = contentHelper.sendRequest(7, null);

                                                if(NetworkHelper.getScreenLayoutClass(context) == 0)
                                                {
                                                    final HomeFragment fragment = getHomeFragment();

                                                    if(fragment != null)
                                                    {
                                                        // Posted to the cover flow so the list is applied on
                                                        // the view's thread. The scroll to pendingProductId
                                                        // happens only while autoSelect is still true, and
                                                        // pointToProduct is cleared either way.
                                                        fragment.coverFlow.post(new Runnable()
                                                        {
                                                            @Override
                                                            public void run()
                                                            {
                                                                if(fragment.coverFlow != null && statsGroup != null)
                                                                {
                                                                    fragment.coverFlow.setContantsList(statsGroup.contentsList, autoSelect);
                                                                    if(pointToProduct)
                                                                    {
                                                                        if(autoSelect)
                                                                        {
                                                                            fragment.coverFlow.pointToProduct(pendingProductId);
                                                                        }
                                                                        pointToProduct = false;
                                                                    }
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                                else
                                                {
                                                    // Other layout classes apply the same update to this
                                                    // activity's own cover flow.
                                                    coverFlow.post(new Runnable()
                                                    {
                                                        @Override
                                                        public void run()
                                                        {
                                                            if(coverFlow != null && statsGroup != null)
                                                            {
                                                                coverFlow.setContantsList(statsGroup.contentsList, autoSelect);
                                                                if(pointToProduct)
                                                                {
                                                                    if(autoSelect)
                                                                    {
                                                                        coverFlow.pointToProduct(pendingProductId);
                                                                    }
                                                                    pointToProduct = false;
                                                                }
                                                            }
                                                        }
                                                    });
                                                }

                                                hideLoading();
                                                // Tells the widget to refresh now that fresh
                                                // contents exist.
                                                sendBroadcast(new Intent("com.samsung.mediahub.widget.update"));
                                            }
                                            else
                                            {
                                                // Result 9001, or an error level of 0, is treated as
                                                // silent: the spinner goes away and no alert is
                                                // shown.
                                                if(statsGroup.resultCode == 9001 || statsGroup.errorLevel == 0)
                                                {
                                                    hideLoading();
                                                }
                                                else
                                                {
                                                    avoidDisplayText = MediaHubUtils.getValueOrError(context, statsGroup.clientMessage, statsGroup.resultCode);

                                                    nextHandler = serverErrorHandler;
                                                    mainCommand = 10;
                                                }
                                            }
                                        }
                                        else
                                        {
                                            avoidDisplayText = getText(R.string.could_not_find_server);
                                            nextHandler = notFoundHandler;
                                            mainCommand = 14;
                                        }
                                    }
                                    catch(ClassCastException e)
                                    {
                                        detailRequestId = contentHelper.sendRequest(6, null);
                                    }
                                }
                                else if(contentHelper.matchesRequestId(requestMessage, homeRequestId))
                                {
                                    try
                                    {
                                        CommonStructure.OptionGroup optionData = (CommonStructure.OptionGroup)ResultCache.removeObject(requestMessage.requestId);

                                        if(optionData != null)
                                        {
                                            // Banner reply. Success fills both banners, a failure
                                            // only shows a toast, and only a missing payload
                                            // raises the not-found alert.
                                            if(optionData.resultCode == 0)
                                            {
                                                bannerLoaded = true;

                                                optionGroup = optionData;

                                                if(NetworkHelper.getScreenLayoutClass(context) == 0)
                                                {
                                                    HomeFragment fragment = getHomeFragment();

                                                    if(fragment != null)
                                                    {
                                                        fragment.bannerLandscape.setData(optionGroup, paused);
                                                        fragment.bannerPortrait.setData(optionGroup, paused);
                                                    }
                                                }
                                                else
                                                {
                                                    landscapeBanner.setData(optionGroup, paused);
                                                    portraitBanner.setData(optionGroup, paused);
                                                }
                                            }
                                            else
                                            {
                                                CharSequence toastText = MediaHubUtils.getValueOrError(context, optionData.clientMessage, optionData.resultCode);
                                                Toast.makeText(context, toastText, Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                        else
                                        {
                                            avoidDisplayText = getText(R.string.could_not_find_server);
                                            nextHandler = notFoundHandler;
                                            mainCommand = 14;
                                        }
                                    }
                                    catch(ClassCastException e)
                                    {
                                        // Wrong payload type: the banner request is sent again.
                                        homeRequestId = contentHelper.sendRequest(7, null);
                                    }
                                }
                                else if(contentHelper.matchesRequestId(requestMessage, timeRequestId))
                                {
                                    int categoryCode;

                                    try
                                    {
                                        // Time-check reply, handled like the login's time check
                                        // but without the account request. widgetFlag is set again
                                        // only when the time is accepted.
                                        CommonStructure.CheckTimeResult currentTime = (CommonStructure.CheckTimeResult)ResultCache.removeObject(requestMessage.requestId);

                                        if(currentTime != null)
                                        {
                                            categoryCode = currentTime.resultCode;

                                            if(categoryCode == 0)
                                            {
                                                currentTime.serverTimeText = null;
                                                currentTime.deviceTimeText = null;

                                                if(currentTime.currentTime != null && currentTime.currentTime.length() >= 14)
                                                {
                                                    Date myDate = new Date();
                                                    Date serverDate = MediaHubUtils.parseDate(currentTime.currentTime);

                                                    if(MediaHubUtils.isWithinMinutes(myDate, serverDate) == true)
                                                    {
                                                        // The new server time is saved and download screens
                                                        // are told, just as after a login.
                                                        widgetFlag = true;

                                                        MediaHubUtils.saveServerTime(Main.this, serverDate);
                                                        sendBroadcast(new Intent("com.samsung.mediahub.download.ACTION_DOWNLOAD_UI_UPDATE"));
                                                    }
                                                    else
                                                    {
                                                        //Invalid Time
                                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                                        // The rejected time follows the login's path: the
                                                        // device and server times and the UTC offset go to
                                                        // the time screen after downloads are cancelled.
                                                        currentTime.deviceTimeText = sdf.format(myDate).toString();
                                                        currentTime.serverTimeText = sdf.format(serverDate).toString();

                                                        SimpleDateFormat sdfGMT = new SimpleDateFormat("Z");
                                                        currentTime.gmtOffset = getText(R.string.gmt) +
                                                                sdfGMT.format(myDate).toString().substring(0, 3) + ":" +
                                                                sdfGMT.format(myDate).toString().substring(3, 5);

                                                        if(downloadHelper != null)
                                                        {
                                                            if(downloadHelper.isDownloading())
                                                            {
                                                                downloadHelper.cancelAll();
                                                            }
                                                        }

                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("gmt", currentTime.gmtOffset);
                                                        bundle.putString("server_time", currentTime.serverTimeText);
                                                        bundle.putString("my_time", currentTime.deviceTimeText);
                                                        ScreenNavigator.navigateWithExtras(Main.this, Screen.SHOW_CURRENT_TIME, bundle);
                                                    }
                                                }
                                                else
                                                {
                                                    avoidDisplayText = context.getText(R.string.invalid_server_time);
                                                    nextHandler = serverErrorHandler;
                                                    mainCommand = 10;
                                                }
                                            }
                                            else
                                            {
                                                // A refused time check resets the state to None, so
                                                // the next mount or connectivity change sends the
                                                // login again.
                                                serverDataState = ServerDataState.Server_Data_None;
                                                mainCommand = 10;
                                                nextHandler = serverErrorHandler;
                                            }
                                        }
                                        else
                                        {
                                            serverDataState = ServerDataState.Server_Data_None;

                                            avoidDisplayText = getText(R.string.could_not_find_server);
                                            nextHandler = notFoundHandler;
                                            mainCommand = 14;
                                        }
                                    }
                                    catch(ClassCastException e)
                                    {
                                        // Wrong payload type: the time check is sent again.
                                        timeRequestId = contentHelper.sendRequest(53, null);
                                    }
                                }

                                // One dialog per reply: -1 leaves the screen unchanged; otherwise
                                // the chosen alert runs nextHandler when it is dismissed.
                                showDialogForCode(mainCommand, avoidDisplayText, nextHandler);
                            }
                        }
                    }
                    else if(action.equals("com.samsung.mediahub.contentProvider.RESPONSE_IMAGE_UPDATED") == true)
                    {

                    }
                    else if(action.equals("com.samsung.mediahub.download.READY") == true)
                    {

                    }
                    else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION) == true)
                    {
                        // Acts only when the platform reports an active, connected network and the
                        // app's own check agrees.
                        ConnectivityManager connectivity = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
                        NetworkInfo info = connectivity.getActiveNetworkInfo();

                        if(info != null && info.isConnected() && MediaHubUtils.isNetworkConnected(Main.this))
                        {
                            if(contentHelper != null)
                            {
                                if(MediaHubUtils.getExternalStorageDir() != null)
                                {
                                    // Before any successful account reply, a login is sent, but
                                    // only after the first READY broadcast. Afterwards only a
                                    // clock change recorded while offline triggers a request.
                                    if(serverDataState == ServerDataState.Server_Data_None)
                                    {
                                        if(installPending == false && serverRequested)
                                        {
                                            showLoading();
                                            widgetFlag = false;
                                            loginRequestId = contentHelper.sendRequest(1, null);
                                        }
                                    }
                                    else
                                    {

                                        if(timeChanged)
                                        {
                                            timeChanged = false;
                                            widgetFlag = false;
                                            timeRequestId = contentHelper.sendRequest(53, null);
                                        }
                                    }
                                }
                            }
                        }
                    }
                    else if(action.equals("com.samsung.mediahub.widget_start") == true)
                    {
                        // While resumed, the launch is posted to run after this broadcast. While
                        // paused, the app is brought to the front unless the time screen is open,
                        // and onResume replays the stored launch.
                        widgetIntent = intent;
                        widgetLaunchType = WidgetLaunchType.From_Widget_Start_only;

                        if(paused == false)
                        {
                            mainHandler.post(new Runnable()
                            {
                                @Override
                                public void run() {
                                    handleWidgetStart();
                                }
                            });
                        }
                        else
                        {
                            if(ShowCurrentTime.getInstance() == null)
                            {
                                MediaHubUtils.bringAppToFront(Main.this);
                            }
                        }
                    }
                    else if(action.equals("com.samsung.mediahub.widget_start_detail") == true)
                    {
                        // Queued the same way as the plain widget start, for a launch that should
                        // also open a product detail.
                        widgetIntent = intent;
                        widgetLaunchType = WidgetLaunchType.From_Widget_Start_Detail;

                        if(paused == false)
                        {
                            mainHandler.post(new Runnable()
                            {
                                @Override
                                public void run() {
                                    handleWidgetStart();
                                }
                            });
                        }
                        else
                        {
                            if(ShowCurrentTime.getInstance() == null)
                            {
                                MediaHubUtils.bringAppToFront(Main.this);
                            }
                        }
                    }
                    else if(action.equals("com.samsung.mediahub.widget_start_banner") == true)
                    {
                        // Queued the same way, for a launch from a widget banner.
                        widgetIntent = intent;
                        widgetLaunchType = WidgetLaunchType.From_Widget_Start_Banner;

                        if(paused == false)
                        {
                            mainHandler.post(new Runnable()
                            {
                                @Override
                                public void run() {
                                    handleWidgetStart();
                                }
                            });
                        }
                        else
                        {
                            if(ShowCurrentTime.getInstance() == null)
                            {
                                MediaHubUtils.bringAppToFront(Main.this);
                            }
                        }
                    }
                    else if(action.equals(Intent.ACTION_TIME_CHANGED) == true)
                    {
                        // A clock change sends the time check at once when online. Offline it is
                        // remembered in timeChanged for the next connectivity change.
                        if(screenOn)
                        {
                            if(contentHelper != null)
                            {
                                if(MediaHubUtils.isNetworkConnected(Main.this))
                                {
                                    timeChanged = false;
                                    widgetFlag = false;
                                    timeRequestId = contentHelper.sendRequest(53, null);
                                }
                                else
                                {
                                    // Nothing is sent offline; the flag waits for the connectivity
                                    // branch above.
                                    timeChanged = true;
                                }
                            }
                        }
                    }
                    else if(action.equals("close_detail_view"))
                    {
                        // Only layout class 1 uses the embedded detail popup, which closes here
                        // with its out animation.
                        if(NetworkHelper.getScreenLayoutClass(context) == 1)
                        {
                            hideDetailPopup(false);
                        }
                    }
                    else if(action.equals("exit_videohub"))
                    {
                        // finish closes an open detail popup first, so this broadcast may need to
                        // arrive twice when a popup is showing.
                        finish();
                    }
                    else if(action.equals("dismiss_insert_sdcard_dialog") || action.equals("dismiss_only_insert_sdcard_dialog"))
                    {
                        // Both dismiss actions close the SD insert dialog if it is open and forget
                        // the reference.
                        if(insertSdDialog != null)
                        {
                            insertSdDialog.dismiss();
                            insertSdDialog = null;
                        }
                    }
                    else if(action.equals("create_insert_sdcard_dialog"))
                    {
                        // The reference is kept so either dismiss broadcast can close this dialog
                        // later.
                        insertSdDialog = CommonDialog.showSdCardInserted(Main.this);
                    }
                }
            }
        }
    };

    /**
     * Replays the stored widget launch, then resets widgetIntent and widgetLaunchType so onResume
     * does not replay it again. A plain start scrolls the cover flow to the widget's product. A
     * detail start also opens the product, but only once widgetFlag is set. A banner start opens
     * the product's store. Layout class 0 first selects the first tab and works through the home
     * fragment.
     */
    private void handleWidgetStart()
    {
        if(widgetLaunchType == WidgetLaunchType.From_Widget_Start_only)
        {
            if(NetworkHelper.getScreenLayoutClass(Main.this) == 0)
            {
                // Selecting the first tab makes the home fragment current before it is looked up.
                ActionBar.Tab tab = mActionBar.getTabAt(0);
                mActionBar.selectTab(tab);

                final HomeFragment fragment = getHomeFragment();

                if(fragment != null && fragment.coverFlow != null)
                {
                    Bundle bundle;

                    if(widgetIntent != null)
                    {
                        bundle = widgetIntent.getExtras();
                    }
                    else
                    {
                        bundle = null;
                    }

                    if(bundle != null)
                    {
                        int productId;

                        // -1 means the widget sent no product. The stored "product_id" setting is
                        // deleted, so a later onCreate does not treat the same product as pending.
                        productId = widgetIntent.getIntExtra("product_id", -1);
                        MediaHubUtils.deleteSettingKey(Main.this, "product_id");

                        if(productId != -1)
                        {
                            pendingProductId = productId;
                            pointToProduct = true;
                            // Posted to the cover flow so the list and the scroll are applied on
                            // its thread; nothing changes until statsGroup exists.
                            fragment.coverFlow.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if(fragment.coverFlow != null && statsGroup != null)
                                    {
                                        fragment.coverFlow.setContantsList(statsGroup.contentsList, autoSelect);
                                        if(pointToProduct)
                                        {
                                            fragment.coverFlow.pointToProduct(pendingProductId);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
            else
            {
                // Other layout classes do the same through this activity's own cover flow, which
                // is null in class 0.
                if(coverFlow != null)
                {
                    Bundle bundle;

                    if(widgetIntent != null)
                    {
                        bundle = widgetIntent.getExtras();
                    }
                    else
                    {
                        bundle = null;
                    }

                    if(bundle != null)
                    {
                        int productId;

                        productId = widgetIntent.getIntExtra("product_id", -1);
                        MediaHubUtils.deleteSettingKey(Main.this, "product_id");

                        if(productId != -1)
                        {
                            pendingProductId = productId;
                            pointToProduct = true;
                            coverFlow.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if(coverFlow != null && statsGroup != null)
                                    {
                                        coverFlow.setContantsList(statsGroup.contentsList, autoSelect);
                                        if(pointToProduct)
                                        {
                                            coverFlow.pointToProduct(pendingProductId);
                                        }
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
        else if(widgetLaunchType == WidgetLaunchType.From_Widget_Start_Detail)
        {
            // Same steps as the plain start, followed by opening the product detail once the
            // server time is accepted.
            if(NetworkHelper.getScreenLayoutClass(Main.this) == 0)
            {
                ActionBar.Tab tab = mActionBar.getTabAt(0);
                mActionBar.selectTab(tab);

                final HomeFragment fragment = getHomeFragment();

                if(fragment != null && fragment.coverFlow != null)
                {
                    Bundle bundle;
                    String productName;

                    if(widgetIntent != null)
                    {
                        bundle = widgetIntent.getExtras();
                    }
                    else
                    {
                        bundle = null;
                    }

                    if(bundle != null)
                    {
                        int productId;

                        productId = widgetIntent.getIntExtra("product_id", -1);
                        MediaHubUtils.deleteSettingKey(Main.this, "product_id");

                        if(productId != -1)
                        {
                            pendingProductId = productId;
                            pointToProduct = true;
                            fragment.coverFlow.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if(fragment.coverFlow != null && statsGroup != null)
                                    {
                                        fragment.coverFlow.setContantsList(statsGroup.contentsList, autoSelect);
                                        if(pointToProduct)
                                        {
                                            fragment.coverFlow.pointToProduct(pendingProductId);
                                        }
                                    }
                                }
                            });

                            // Relaunching this activity with CLEAR_TOP and SINGLE_TOP brings the
                            // existing instance to the top through onNewIntent instead of creating
                            // a new one. The detail opens only when the product's type is known.
                            if(widgetFlag)
                            {
                                Intent changeDoubleLaunch = new Intent(Main.this, Main.class);
                                changeDoubleLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                changeDoubleLaunch.putExtra("product_id", pendingProductId);
                                startActivity(changeDoubleLaunch);

                                // The fragment resolves the product's type from its own list; a
                                // null type opens nothing.
                                productName = fragment.getTypeById(pendingProductId);
                                if(productName != null)
                                {
                                    changeDoubleLaunch.removeExtra("product_id");
                                    fragment.openProductDetail(pendingProductId, productName);
                                }
                            }
                        }
                    }
                }
            }
            else
            {
                if(coverFlow != null)
                {
                    Bundle bundle;
                    String productName;

                    if(widgetIntent != null)
                    {
                        bundle = widgetIntent.getExtras();
                    }
                    else
                    {
                        bundle = null;
                    }

                    if(bundle != null)
                    {
                        int productId;
                        productId = widgetIntent.getIntExtra("product_id", -1);
                        MediaHubUtils.deleteSettingKey(Main.this, "product_id");

                        if(productId != -1)
                        {
                            pendingProductId = productId;
                            pointToProduct = true;
                            coverFlow.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if(coverFlow != null && statsGroup != null)
                                    {
                                        coverFlow.setContantsList(statsGroup.contentsList, autoSelect);
                                        if(pointToProduct)
                                        {
                                            coverFlow.pointToProduct(pendingProductId);
                                        }
                                    }
                                }
                            });

                            if(widgetFlag)
                            {
                                Intent changeDoubleLaunch = new Intent(Main.this, Main.class);
                                changeDoubleLaunch.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                changeDoubleLaunch.putExtra("product_id", pendingProductId);
                                startActivity(changeDoubleLaunch);

                                // getProductVersionOf resolves the type from statsGroup, so a
                                // product missing from the current list opens nothing.
                                productName = getProductVersionOf(pendingProductId);
                                if(productName != null)
                                {
                                    changeDoubleLaunch.removeExtra("product_id");
                                    openDetailByType(pendingProductId, productName);
                                }
                            }
                        }
                    }
                }
            }
        }
        else if(widgetLaunchType == WidgetLaunchType.From_Widget_Start_Banner)
        {
            // Banner launches carry the product id as a string. It must be non-empty, and for
            // layout class 0 it must also parse as an integer. Nothing opens until widgetFlag is
            // set.
            if(widgetIntent.getExtras() != null)
            {
                String productId = null;
                String productType = null;
                String productTypeCode = null;
                String categoryId = null;
                String categoryType = null;

                productId = widgetIntent.getStringExtra("product_id");
                productType = widgetIntent.getStringExtra("product_type");
                productTypeCode = widgetIntent.getStringExtra("product_type_code");
                categoryId = widgetIntent.getStringExtra("category_id");
                categoryType = widgetIntent.getStringExtra("category_type");
                MediaHubUtils.deleteSettingKey(Main.this, "product_id");

                if(productId != null && !productId.isEmpty()  && widgetFlag)
                {
                    if(NetworkHelper.getScreenLayoutClass(Main.this) == 0)
                    {
                        ActionBar.Tab tab = mActionBar.getTabAt(0);
                        mActionBar.selectTab(tab);

                        HomeFragment fragment = getHomeFragment();

                        if(fragment != null)
                        {
                            // The fragment receives the numeric product id together with the
                            // category values from the banner.
                            fragment.openStore(Integer.parseInt(productId), productType, categoryId, categoryType, 1);
                        }
                    }
                    else
                    {
                        // Other layout classes open the store with product id -1, so the category
                        // rather than one product is shown.
                        openCategoryStore(-1, productTypeCode, categoryId, categoryType, productType, 1);
                    }
                }
            }
        }

        // Reset in every case, including launches that opened nothing because data was not ready.
        widgetIntent = null;
        widgetLaunchType = WidgetLaunchType.From_Widget_None;
    }

    /**
     * Starts cls inside this activity's LocalActivityManager under the id's string and returns the
     * decor view of its window for embedding. The caller's bundle gains "isView" set to true.
     */
    private View createPopupView(Bundle bundle, int id, Class cls)
    {
        Intent intent;
        Window window;
        View view;

        bundle.putBoolean("isView", true);

        intent = new Intent(Main.this, cls);
        intent.putExtras(bundle);
        window = getLocalActivityManager().startActivity(Integer.toString(id), intent);
        view = window.getDecorView();

        return view;
    }

    /**
     * Returns the live activity, or null after onDestroy.
     */
    public static Main getInstance()
    {
        return instance;
    }


    /**
     * Returns the shared settings, building them on first use from values saved in the app
     * settings: store, shop and channel ids, rating, upgrade flag, language, currency, blacklist,
     * purchase lock and account tokens. A null context returns whatever exists, possibly null. A
     * NullPointerException during the build leaves the field null, so the next call tries again.
     */
    public static HubSettings getContentApi(Context context)
    {
        String refreshToken = null;
        String samsungAccount = null;
        String serviceId = null;
        String ratingLevel;
        String userToken;
        String blackListCheck;
        String purchaseLockStateState;
        String purchaseLockStatePeriod;
        String userId;

        if(context == null)
        {
            MediaHubUtils.logInfo("MediaHubAPP", "context is null");
        }
        else if(hubSettings == null)
        {
            try
            {
                // The user agent and the package version are recorded before the settings are
                // built.
                initUserAgentAndVersion(context);

                MediaHubUtils.logInfo("MediaHubAPP", "ContentProviderBase is null");

                // With skipSimCheck, the device labels come from stored test values; without it,
                // HubSettings receives null labels.
                if(AppState.skipSimCheck)
                {
                    CommonStructure.ProductLabels deviceInfo = new CommonStructure.ProductLabels();
                    deviceInfo.deviceUid = MediaHubUtils.getStoredValue(context, "deviceUid");
                    deviceInfo.mobileCountryCode = MediaHubUtils.getStoredValue(context, "mcc");
                    deviceInfo.mobileNetworkCode = MediaHubUtils.getStoredValue(context, "mnc");
                    deviceInfo.csc = MediaHubUtils.getStoredValue(context, "csc");
                    deviceInfo.deviceId = MediaHubUtils.getStoredValue(context, "deviceid");
                    deviceInfo.userAgent = MediaHubUtils.getStoredValue(context, "useragent");

                    hubSettings = new HubSettings(context, deviceInfo);
                }
                else
                {
                    hubSettings = new HubSettings(context, null);
                }

                hubSettings.setAppKey(MediaHubUtils.buildAuthToken());

                hubSettings.setStoreUrl(MediaHubUtils.getStoredValue(context, "store_url"));
                hubSettings.setShopId(MediaHubUtils.getStoredValue(context, "shop_id"));
                hubSettings.setChannelId(MediaHubUtils.getStoredValue(context, "channel_id"));

                ratingLevel = MediaHubUtils.getStoredValue(context, "rating_level");

                // Numeric settings are parsed only when present; an absent rating level leaves
                // whatever HubSettings starts with.
                if(ratingLevel != null)
                {
                    hubSettings.setRatingLevel(Integer.parseInt(ratingLevel));
                }

                hubSettings.setRatingMark(MediaHubUtils.getStoredValue(context, "rating_mark"));
                hubSettings.setRatingRequest(MediaHubUtils.getStoredValue(context, "rating_request"));
                hubSettings.setForceUpgradeYn(MediaHubUtils.getStoredValue(context, "force_upgrade_yn"));
                hubSettings.setDownloadNetwork(MediaHubUtils.getStoredValue(context, "download_network"));
                hubSettings.setLanguageCode(MediaHubUtils.getStoredValue(context, "language_code"));
                hubSettings.setDomainSupportYn(MediaHubUtils.getStoredValue(context, "domain_support_yn"));
                hubSettings.setCurrencyUnit(MediaHubUtils.getStoredValue(context, "currency_unit"));
                hubSettings.setCountryCode(MediaHubUtils.getStoredValue(context, "country_code"));
                hubSettings.setShopTimeZone(MediaHubUtils.getStoredValue(context, "shop_time_zone"));

                blackListCheck = MediaHubUtils.getStoredValue(context, "black_list_check");

                if(blackListCheck != null)
                {
                    hubSettings.setBlackListCheck(Integer.parseInt(blackListCheck));
                }

                hubSettings.setBlackListReason(MediaHubUtils.getStoredValue(context, "black_list_reason"));
                hubSettings.setMigrationYn(MediaHubUtils.getStoredValue(context, "migration_yn"));

                purchaseLockStateState = MediaHubUtils.getStoredValue(context, "purchase_lock_state_state");
                purchaseLockStatePeriod = MediaHubUtils.getStoredValue(context, "purchase_lock_state_period");

                // Missing purchase lock values default to state 0 and period 0.
                int state = 0;
                long period = 0;

                if(purchaseLockStateState != null)
                {
                    state = Integer.parseInt(purchaseLockStateState);
                }

                if(purchaseLockStatePeriod != null)
                {
                    period = Long.parseLong(purchaseLockStatePeriod);
                }

                hubSettings.setPurchaseLock(state, period);

                refreshToken = MediaHubUtils.getStoredValue(context, "refresh_token");
                hubSettings.setRefreshToken(refreshToken);

                samsungAccount = MediaHubUtils.getStoredValue(context, "samsung_account");
                hubSettings.setSamsungAccount(samsungAccount);

                serviceId = MediaHubUtils.getStoredValue(context, "service_id");
                hubSettings.setServiceId(serviceId);

                userToken = MediaHubUtils.getStoredValue(context, "user_token");
                hubSettings.setUserToken(userToken);

                userId = MediaHubUtils.getStoredValue(context, "user_id");
                hubSettings.setUserId(userId, true);

                // Applies the TV-out setting for this model and for the sales code that the new
                // settings report.
                NetworkHelper.updateTvOutState(context, SessionStore.getModelName(), hubSettings.getSalesCode());

                DrmManager.init(context);
            }
            catch(NullPointerException e)
            {
                // The field is reset, so a half-built object is never returned.
                hubSettings = null;
            }
        }
        return hubSettings;
    }

    /**
     * Returns the product type of the first contents entry whose productId equals id, or null.
     * Layout class 0 always gets null. When statsGroup is null the cache is reloaded, but that
     * parse finishes on another thread, so this call usually still returns null.
     */
    private String getProductVersionOf(int id)
    {
        if(NetworkHelper.getScreenLayoutClass(Main.this) == 0)
        {
            return null;
        }

        if(statsGroup == null)
        {
            loadCachedData();
        }

        if(statsGroup == null)
        {
            return null;
        }

        // Linear scan in list order; when ids repeat, the first entry wins.
        for(int i = 0; i < statsGroup.contentsList.size(); i++)
        {
            if(((CommonStructure.ContentsList)statsGroup.contentsList.get(i)).productId == id)
            {
                return ((CommonStructure.ContentsList)statsGroup.contentsList.get(i)).productType;
            }
        }

        return null;
    }

    /**
     * Returns a device label for the test configuration: a stored override when present, otherwise
     * a fixed literal default. Command 0 first tries the telephony device id and ignores a
     * SecurityException. Commands without a case, such as 1, return "".
     */
    private String getDeviceParam(Context context, int command)
    {
        String returnText = "";
        String targetText = null;
        String dynamicText = null;
        TelephonyManager telMngr = null;

        telMngr = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

        switch(command)
        {
            case cmdZero:
                targetText = "deviceUid";
                dynamicText = MediaHubUtils.getStoredValue(context, targetText);

                if(dynamicText == null)
                {
                    dynamicText = null;

                    try
                    {
                        // Reading the device id can require a permission, hence the
                        // SecurityException catch; on failure the literal default is used.
                        dynamicText = telMngr.getDeviceId();
                    }
                    catch(SecurityException e)
                    {

                    }
                }

                if(dynamicText == null)
                {
                    dynamicText = "1002";
                }

                returnText = dynamicText;
                break;
            case cmdTwo:
                targetText = "mcc";
                dynamicText = MediaHubUtils.getStoredValue(context, targetText);

                if(dynamicText == null)
                {
                    dynamicText = "310";
                }

                returnText = dynamicText;
                break;
            case cmdThree:
                targetText = "mnc";
                dynamicText = MediaHubUtils.getStoredValue(context, targetText);

                if(dynamicText == null)
                {
                    dynamicText = "004";
                }

                returnText = dynamicText;
                break;
            case cmdFour:
                targetText = "csc";
                dynamicText = MediaHubUtils.getStoredValue(context, targetText);

                if(dynamicText == null)
                {
                    dynamicText = "ATT";
                }

                returnText = dynamicText;
                break;
            case cmdFive:
                targetText = "deviceid";
                dynamicText = MediaHubUtils.getStoredValue(context, targetText);

                if(dynamicText == null)
                {
                    dynamicText = "tDevice01";
                }

                returnText = dynamicText;
                break;
            case cmdSix:
                targetText = "useragent";
                dynamicText = MediaHubUtils.getStoredValue(context, targetText);

                if(dynamicText == null)
                {
                    dynamicText = "stamhub 122/SCH-I800";
                }

                returnText = dynamicText;
                break;
            default:
                break;
        }

        return returnText;
    }

    /**
     * Codes 13, 12 and 0 show the same OK dialog with a title and a message. -1 and every other
     * code show nothing.
     */
    private void showCommonDialog(int code, final CharSequence title, final CharSequence message, final Handler handler)
    {
        if(code == -1)
        {
            return;
        }
        else
        {
            if(code == 13)
            {
                dialog = CommonDialog.showMessageOk(Main.this, title, message, handler);
            }
            else if(code == 12)
            {
                dialog = CommonDialog.showMessageOk(Main.this, title, message, handler);
            }
            else if(code == 0)
            {
                dialog = CommonDialog.showMessageOk(Main.this, title, message, handler);
            }
        }
    }

    /**
     * Opens the detail screen for a product type in layout classes other than 0. "01" and "05" use
     * the embedded popup in class 1 and full screens elsewhere. "03" opens the season list and
     * "04" the season detail. Other types open nothing, and type must be non-null.
     */
    private void openDetailByType(int id, String type)
    {
        if(NetworkHelper.getScreenLayoutClass(Main.this) != 0)
        {
            Bundle bundle = new Bundle();
            bundle.putInt("product_id", id);

            if(type.equals("01"))
            {
                if(NetworkHelper.getScreenLayoutClass(Main.this) == 1)
                {
                    showPopupDetail(bundle, id, "01");
                }
                else
                {
                    ScreenNavigator.navigateWithExtras(Main.this, Screen.MOVIE_STORE_DETAIL, bundle);
                }
            }
            else if(type.equals("03"))
            {
                ScreenNavigator.navigateWithExtras(Main.this, Screen.TV_STORE_SEASON_LIST, bundle);
            }
            else if(type.equals("04"))
            {
                ScreenNavigator.navigateWithExtras(Main.this, Screen.TV_STORE_SEASON_DETAIL, bundle);
            }
            else if(type.equals("05"))
            {
                if(NetworkHelper.getScreenLayoutClass(Main.this) == 1)
                {
                    showPopupDetail(bundle, id, "05");
                }
                else
                {
                    ScreenNavigator.navigateWithExtras(Main.this, Screen.TV_STORE_EPISODE, bundle);
                }
            }
        }
    }

    /**
     * Opens the movie store for type code "01" and the TV store for any other code. gotoCategory
     * is forwarded as "go_category", and productTypeCode must be non-null.
     */
    private void openCategoryStore(int id,
                                   String productTypeCode,
                                   String categoryId,
                                   String categoryType,
                                   String productType,
                                   int gotoCategory)
    {
        if(NetworkHelper.getScreenLayoutClass(Main.this) != 0)
        {
            Bundle bundle = new Bundle();
            bundle.putInt("product_id", id);
            bundle.putInt("go_category", gotoCategory);

            if(productTypeCode.equals("01"))
            {
                bundle.putString("category_id", categoryId);

                // For "01" the category type is swapped: "01" becomes "02" and "02" becomes "01";
                // any other value passes through unchanged. categoryType must be non-null here.
                if(categoryType.equals("01"))
                {
                    bundle.putString("category_type", "02");
                }
                else if(categoryType.equals("02"))
                {
                    bundle.putString("category_type", "01");
                }
                else
                {
                    bundle.putString("category_type", categoryType);
                }

                ScreenNavigator.navigateWithExtras(Main.this, Screen.MOVIE_STORE, bundle);
            }
            else
            {
                bundle.putString("category_id", categoryId);
                bundle.putString("product_type", productType);

                ScreenNavigator.navigateWithExtras(Main.this, Screen.TV_STORE, bundle);
            }
        }
    }

    private void parseSchemeUri(Uri data)
    {
        if(data != null)
        {
            if(data.getScheme() != null)
            {
                if(data.getScheme().equals("mediahub"))
                {
                    deepLinkMatch = true;
                    String deviceType = "";

                    List<String> komList = data.getPathSegments();
                    if(komList.size() > 2)
                    {
                        deviceType = komList.get(2);

                        // A model segment that differs from this device keeps the link but marks
                        // it as not matching.
                        if(deviceType.equals(Build.MODEL) == false)
                        {
                            deepLinkMatch = false;
                        }
                    }

                    // With no third segment, deepLinkMatch stays true and the model is "", so
                    // openDeepLink accepts the link on any device.
                    deepLink = new CommonStructure.DeepLink(data.getHost(), komList.get(0), komList.get(1), deviceType);
                }
            }
        }
    }

    /**
     * Replaces any open popup at once, then embeds the detail activity for this product and
     * animates the container and the dimmed background in. "01" gets the movie dialog and every
     * other type gets the episode dialog. An expanded search action view is collapsed first.
     */
    private void showPopupDetail(Bundle bundle, int id, String type)
    {
        View view = null;
        Class targetClass;

        if(NetworkHelper.getScreenLayoutClass(Main.this) != 0)
        {
            if(mMenuSearch != null)
            {
                if(mMenuSearch.isActionViewExpanded())
                {
                    mMenuSearch.collapseActionView();
                }
            }

            // The previous embedded activity is destroyed before popupId is overwritten, since its
            // key comes from the old id.
            hideDetailPopup(true);
            popupId = id;

            popupContainer.removeAllViews();

            if(type.equals("01"))
            {
                targetClass = MovieStoreDetailDialog.class;
            }
            else
            {
                targetClass = TvStoreEpisodeDialog.class;
            }

            view = createPopupView(bundle, id, targetClass);

            // The embedded layout must contain R.id.tv_title. The title takes focus so that key
            // input goes to the popup.
            TextView tv = (TextView)view.findViewById(R.id.tv_title);
            tv.requestFocus();
            tv.setFocusable(true);
            tv.setFocusableInTouchMode(true);

            popupContainer.addView(view);

            popupContainer.setVisibility(View.VISIBLE);
            popupContainer.setClickable(true);
            popupContainer.setFocusable(true);

            // The container and the background animate separately: the container with popup_in,
            // the background with the platform fade.
            Animation inAnim = AnimationUtils.loadAnimation(this, R.anim.popup_in);
            popupContainer.startAnimation(inAnim);

            // The clickable background absorbs touches behind the popup, and dispatchTouchEvent
            // also drops touch-downs outside it.
            popupBackground.setVisibility(View.VISIBLE);
            popupBackground.setClickable(true);
            popupBackground.setFocusable(true);

            Animation inAnim2 = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            popupBackground.startAnimation(inAnim2);
        }
    }

    private void showView(View view)
    {
        if(view != null)
        {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void setContentsData(CommonStructure.ExtendedDetail data)
    {
        extendedDetail = data;
    }

    /**
     * Sets up the content session: settings from the device labels, the service connection, the
     * download helper and the image loader thread. The connection state is read before connecting.
     * If the service was already up, cached data loads and the launch checks run here. Otherwise
     * only cachedData is read, and the READY broadcast runs the same checks later.
     */
    private void initContentSession(CommonStructure.ProductLabels deviceInfo)
    {
        boolean contentApiAvailable = false;
        String checkText;

        // Must be read before connect, which changes the state this reports.
        contentApiAvailable = ContentProviderHelper.isConnected();
        hubSettings = new HubSettings(this, deviceInfo);
        contentHelper = ContentProviderHelper.connect(this);

        downloadHelper = DownloadHelper.create(this);

        // The image loader thread must exist before CoverBitmapProvider queues cover fetches on
        // it.
        ImageLoader.startLooperThread();

        // A stored value must be an integer string, since it is parsed without a fallback.
        checkText = MediaHubUtils.getStoredValue(Main.this, "key_view_mode");
        if(checkText != null)
        {
            viewMode = Integer.parseInt(checkText);
        }
        else
        {
            viewMode = cmdZero;
            MediaHubUtils.updateSetting(Main.this, "key_view_mode", Integer.toString(viewMode));
        }

        NetworkHelper.updateTvOutState(this, SessionStore.getModelName(), hubSettings.getSalesCode());

        if(contentApiAvailable == true)
        {
            // Posted so the cached data loads after the current callback returns, once the layout
            // is in place.
            mainHandler.post(new Runnable()
            {
                @Override
                public void run() {
                    if(NetworkHelper.getScreenLayoutClass(Main.this) == 0)
                    {
                        HomeFragment fragment = getHomeFragment();

                        if(fragment != null)
                        {
                            fragment.loadCachedData();
                        }
                    }
                    else
                    {
                        loadCachedData();
                    }
                }
            });

            PackageInfo samsungAccount = MediaHubUtils.getSignInPackageInfo(Main.this);
            PackageInfo playService = MediaHubUtils.getAlternativeSignInPackageInfo(Main.this);
            PackageInfo gmsCore = MediaHubUtils.getMediaHubSignInPackageInfo(Main.this);

            int setting = Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);

            // Same order of checks as the READY branch: shared USB storage, missing storage, SIM,
            // then the sign-in packages.
            if(MediaHubUtils.isStorageShared())
            {
                showCommonDialog(13, getText(R.string.connection_unavailable),
                        getText(R.string.connected_usb_storage), closeHandler);
            }
            else if(MediaHubUtils.getExternalStorageDir() == null)
            {
                showCommonDialog(12, getText(R.string.connection_unavailable),
                        getText(R.string.no_sd_card), closeHandler);
            }
            else if(NetworkHelper.isSimReady(this) == false)
            {
                showDialogForCode(0, getText(R.string.no_sim_card), closeHandler);
            }
            else if(samsungAccount == null)
            {
                if(setting == 0)
                {
                    dialog = CommonDialog.showUnknownSources(Main.this, securityHandler);
                }
                else
                {
                    dialog = CommonDialog.showAccountNotInstalled(Main.this, installHandler);
                }
            }
            else if(gmsCore == null && playService == null && samsungAccount.versionCode == 1)
            {
                if(!MediaHubUtils.hasSignInAccountType(Main.this))
                {
                    if(setting == 0)
                    {
                        dialog = CommonDialog.showUnknownSources(Main.this, securityHandler);
                    }
                    else
                    {
                        dialog = CommonDialog.showAccountNotInstalled(Main.this, roamingExitHandler);
                    }
                }
                else if(isNotSamsungBlacklistedModel() == true)
                {
                    if(setting == 0)
                    {
                        dialog = CommonDialog.showUnknownSources(Main.this, securityHandler);
                    }
                    else
                    {
                        dialog = CommonDialog.showAccountNotInstalled(Main.this, exitHandler);
                    }
                }
                else
                {
                    dialog = CommonDialog.showAccountNotInstalled(Main.this, exitHandler);
                }
            }
            else
            {
                // Same offline rule as in the READY handler: continue only with cached data and a
                // stored status code other than "0".
                if(MediaHubUtils.isNetworkConnected(Main.this) == false)
                {
                    String status = downloadDatabase.getStatusCode();
                    boolean isDownloading = (status != null && status.equals("0") == false);

                    if(cachedData == null || isDownloading == false)
                    {
                        showDialogForCode(0, getText(R.string.network_not_available), finishHandler);
                    }
                    else
                    {
                        getContentApi(Main.this).getPurchaseLockState();
                        storeReady = true;
                    }
                }
                else
                {
                    // No network state check here; a connected network sends the login unless an
                    // install is pending.
                    if(installPending == false)
                    {
                        showLoading();
                        widgetFlag = false;
                        loginRequestId = contentHelper.sendRequest(1, null);
                    }
                }
            }
        }
        else
        {
            // Not connected yet: only cachedData is read here, and the READY handler loads the
            // rest.
            cachedData = MediaHubUtils.getStoredValue(this, "main_caching_data");
        }
    }

    private void clearList(ArrayList targetList)
    {
        if(targetList != null)
        {
            targetList.clear();
        }
    }

    /**
     * Lets other screens set or clear the server-time flag that gates widget detail and banner
     * launches.
     */
    public static void setWidgetFlag(boolean flag)
    {
        widgetFlag = flag;
    }

    /**
     * Launches a system popup activity by explicit class name with the error type; its result
     * returns to onActivityResult under requestCode. Returns false when the launch throws, for
     * example when no such activity exists, so the caller shows its in-app dialog instead.
     */
    private boolean showNetworkErrorPopup(int networkErrorType, int requestCode)
    {
        boolean permit = false;

        try
        {
            Intent intent = new Intent();
            intent.setClassName("com.sec.android.app.popupuireceiver",
                    "com.sec.android.app.popupuireceiver.popupNetworkError");
            intent.putExtra("network_err_type", networkErrorType);
            intent.putExtra("mobile_data_only", false);

            // requestCode is 15 to 18, one per error type, and onActivityResult handles each of
            // them.
            startActivityForResult(intent, requestCode);
            permit = true;
        }
        catch(Exception e)
        {
            MediaHubUtils.logInfo("MediaHubAPP", "basicInteractionStartActivity Exception, network_err_type = " + networkErrorType);
            e.printStackTrace();
        }

        return permit;
    }

    /**
     * Handles "app_destory" and "app_restart" extras set to 1. Downloads are cancelled;
     * termination finishes; a restart sends the login again when a service connection exists;
     * "showDateSettings" also opens the date settings. Returns true when the caller should stop.
     * Example: onCreate with app_restart 1 has no connection yet, so false is returned and normal
     * startup runs.
     */
    private boolean handleAppRestartIntent(Intent intent)
    {
        if(intent != null)
        {
            int appTerminateFlag = intent.getIntExtra("app_destory", 0);
            int appRestartFlag = intent.getIntExtra("app_restart", 0);

            if(appTerminateFlag == 1 || appRestartFlag == 1)
            {
                if(downloadHelper != null)
                {
                    if(downloadHelper.isDownloading())
                    {
                        downloadHelper.cancelAll();
                    }
                }

                // Termination wins when both flags are set.
                if(appTerminateFlag == 1)
                {
                    finish();
                }
                else if(contentHelper != null)
                {
                    showLoading();
                    widgetFlag = false;

                    loginRequestId = contentHelper.sendRequest(1, null);
                }

                // The date settings open from the application context with NEW_TASK, separately
                // from this activity's own result.
                boolean showDateSettings = intent.getBooleanExtra("showDateSettings", false);
                if(showDateSettings)
                {
                    Intent intent2 = new Intent(Settings.ACTION_DATE_SETTINGS);
                    intent2.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    getApplicationContext().startActivity(intent2);
                }

                // Before the content session is set up (a new screen), a restart is the usual start.
                return appTerminateFlag == 1 || contentHelper != null;
            }
        }

        return false;
    }

    /**
     * Opens a product detail with "go_category" 0: "01" goes to the movie detail screen, anything
     * else to the season detail screen.
     */
    private void openDetailByType2(int id, String type)
    {
        if(NetworkHelper.getScreenLayoutClass(Main.this) != 0)
        {
            Bundle bundle = new Bundle();

            bundle.putInt("product_id", id);
            bundle.putInt("go_category", 0);

            if(type.equals("01"))
            {
                ScreenNavigator.navigateWithExtras(Main.this, Screen.MOVIE_STORE_DETAIL, bundle);
            }
            else
            {
                ScreenNavigator.navigateWithExtras(Main.this, Screen.TV_STORE_SEASON_DETAIL, bundle);
            }
        }
    }

    /**
     * Records the user agent, the model, the version name, the version code and the package name
     * in SessionStore, then clears the app cache. SessionStore's version code is later compared
     * with the server's clientVer to offer an update.
     */
    private static void initUserAgentAndVersion(Context context)
    {
        PackageInfo packageinfo = null;

        buildUserAgent(context);

        SessionStore.setModelName(Build.MODEL);

        // Cleared first so that no value from an earlier session stays behind.
        SessionStore.setVersionName(null);
        SessionStore.setPackageName(null);

        PackageManager packagemanager = context.getPackageManager();

        try
        {
            packageinfo = packagemanager.getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        }
        catch(android.content.pm.PackageManager.NameNotFoundException namenotfoundexception)
        {
            MediaHubUtils.logErrorWithThrowable("MediaHubAPP", namenotfoundexception.getMessage(), namenotfoundexception);
        }
        SessionStore.setVersionName(packageinfo.versionName);
        SessionStore.setVersionCode(packageinfo.versionCode);
        SessionStore.setPackageName(packageinfo.packageName);

        // The cache is cleared after the version is recorded, at each settings build.
        MediaHubUtils.clearCache();
    }

    private void hideView(View view)
    {
        if(view != null)
        {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the shared settings without building them; unlike getContentApi, it can return null.
     */
    public static HubSettings getCurrentContentApi()
    {
        return hubSettings;
    }

    /**
     * Builds the user agent and publishes it as the system property "HTTPCLIENTPOOL_UA". The form
     * is the fixed prefix, the version name, "/" and the model, then version code, version name,
     * package, device and build fingerprint separated by "; ", for example "stamhub 2.0/M; 20;
     * 2.0; p; d; f". If the package lookup fails, only the prefix remains.
     */
    private static void buildUserAgent(Context context)
    {
        String packageName;
        PackageInfo packageInfo;
        StringBuilder userAgent = new StringBuilder("stamhub ");

        try
        {
            packageName = context.getPackageName();
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);

            userAgent.append(packageInfo.versionName);
            userAgent.append("/");
            userAgent.append(Build.MODEL);
            userAgent.append("; ");
            userAgent.append(packageInfo.versionCode);
            userAgent.append("; ");
            userAgent.append(packageInfo.versionName);
            userAgent.append("; ");
            userAgent.append(packageName);
            userAgent.append("; ");
            userAgent.append(Build.DEVICE);
            userAgent.append("; ");
            userAgent.append(Build.FINGERPRINT);
        } catch(PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }

        System.setProperty("HTTPCLIENTPOOL_UA", userAgent.toString());

        // With log level 1 the agent is logged through LogEncoder instead of as plain text.
        if(AppState.logLevel == 1)
        {
            MediaHubUtils.logInfo("MediaHubAPP", "U*** A**** : " + new LogEncoder().encode("USERAGENT:" + userAgent.toString()));
        }
        else
        {
            MediaHubUtils.logInfo("MediaHubAPP", "User Agent : " + userAgent.toString());
        }
    }

    /**
     * Fills the cover flow in layout classes other than 0. Without contents it shows maxItems
     * placeholder covers with id -1 and restores the saved progress. With contents it sets the
     * list, then scrolls to pendingProductId when pointToProduct is set outside widgetDetailMode,
     * or otherwise restores the saved progress only when enter is true. onStart and
     * onConfigurationChanged pass storeReady as enter.
     */
    private void updateCoverFlow(boolean enter)
    {
        boolean activateCover;

        if(NetworkHelper.getScreenLayoutClass(Main.this) == 0)
        {
            return;
        }

        if(statsGroup == null || statsGroup.contentsList.size() <= 0)
        {
            ArrayList<CommonStructure.ContentsList> nullList = new ArrayList<CommonStructure.ContentsList>();

            for(int i = 0; i < maxItems; i++)
            {
                nullList.add(new CommonStructure.ContentsList(-1));
            }

            // Placeholders use id -1, which the click listener ignores.
            coverFlow.setContantsList(nullList, true);
            coverFlow.updatePosition(progressPosition);

            return;
        }

        coverFlow.setContantsList(statsGroup.contentsList, true);

        // widgetDetailMode targets a category rather than a product, so the scroll is skipped.
        activateCover = (pointToProduct && !widgetDetailMode);

        if(activateCover)
        {
            coverFlow.pointToProduct(pendingProductId);
        }
        else
        {
            if(enter)
            {
                coverFlow.updatePosition(progressPosition);
            }
        }
    }

    /**
     * Closes the detail popup. With immediate, the embedded activity is destroyed and both layers
     * are hidden at once. Otherwise the container and the background run their out animations, and
     * the activity is destroyed when the container's animation ends. Layout class 0, or a hidden
     * popup, does nothing.
     */
    private void hideDetailPopup(boolean immediate)
    {
        if(NetworkHelper.getScreenLayoutClass(Main.this) != 0)
        {
            if(isDetailPopupShown())
            {
                if(immediate)
                {
                    // The same key that showPopupDetail used, so this destroys exactly the
                    // embedded activity.
                    getLocalActivityManager().destroyActivity(Integer.toString(popupId), true);

                    popupContainer.removeAllViews();
                    popupContainer.setVisibility(View.GONE);

                    popupBackground.setVisibility(View.GONE);
                }
                else
                {
                    // The container stays visible until the animation ends, so isDetailPopupShown
                    // is still true while it runs.
                    Animation outAnim = AnimationUtils.loadAnimation(this, R.anim.popup_out);
                    outAnim.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation)
                        {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            getLocalActivityManager().destroyActivity(Integer.toString(popupId), true);

                            popupContainer.removeAllViews();
                            popupContainer.setVisibility(View.GONE);
                        }
                    });
                    popupContainer.startAnimation(outAnim);

                    Animation outAnim2 = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
                    outAnim2.setAnimationListener(new Animation.AnimationListener()
                    {
                        @Override
                        public void onAnimationStart(Animation animation)
                        {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation)
                        {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation)
                        {
                            popupBackground.setVisibility(View.GONE);
                        }
                    });
                    popupBackground.startAnimation(outAnim2);
                }
            }
        }
    }

    /**
     * Reports widgetFlag, which is true only after the server time was accepted; it does not read
     * serverDataLoaded.
     */
    public static boolean isServerDataLoaded()
    {
        return widgetFlag;
    }

    /**
     * Returns the last login detail, or null before a login or after onDestroy.
     */
    public static CommonStructure.ExtendedDetail getCurrentUserData()
    {
        return extendedDetail;
    }

    public static void setWidgetStarted()
    {
        widgetStarted = true;
    }

    /**
     * Places the title bar one item height below the top and leaves a bottom margin under the
     * promotion area, then shows the banner for the current orientation. The shown banner gets
     * optionGroup if it has no items yet, which fills the one that was hidden when the data
     * arrived.
     */
    private void adjustHomeLayout()
    {
        if(NetworkHelper.getScreenLayoutClass(Main.this) != 0)
        {
            LinearLayout titleBar = (LinearLayout)findViewById(R.id.ll_home_title);
            RelativeLayout.LayoutParams titleBarParams = (RelativeLayout.LayoutParams)titleBar.getLayoutParams();
            // Both margins come from LayoutMetrics, so they follow the current device metrics.
            titleBarParams.topMargin = LayoutMetrics.getItemHeight(this);
            titleBar.setLayoutParams(titleBarParams);

            FrameLayout promotionContainer = (FrameLayout)findViewById(R.id.fl_promotion);
            RelativeLayout.LayoutParams promotionContainerParams = (RelativeLayout.LayoutParams)promotionContainer.getLayoutParams();
            promotionContainerParams.bottomMargin = LayoutMetrics.getItemMargin(this);
            promotionContainer.setLayoutParams(promotionContainerParams);

            if(MediaHubUtils.isLandscape(this))
            {
                landscapeBanner.setVisibility(View.VISIBLE);
                portraitBanner.setVisibility(View.GONE);
                if(landscapeBanner != null && landscapeBanner.getItems() == null)
                {
                    if(optionGroup != null)
                    {
                        landscapeBanner.setData(optionGroup, paused);
                    }
                }
            }
            else
            {
                landscapeBanner.setVisibility(View.GONE);
                portraitBanner.setVisibility(View.VISIBLE);
                if(portraitBanner != null && portraitBanner.getItems() == null)
                {
                    if(optionGroup != null)
                    {
                        portraitBanner.setData(optionGroup, paused);
                    }
                }
            }
        }
    }

    /**
     * Inflates the home layout for layout classes other than 0 and wires up the cover flow and
     * both banners. Cover images come from CoverBitmapProvider, and class 1 adds an info panel
     * drawn by CoverInfoProvider. The popup views are looked up only in class 1.
     */
    private void setupViews()
    {
        if(NetworkHelper.getScreenLayoutClass(Main.this) != 0)
        {
            setContentView(R.layout.media_hub);

            frontPageView = findViewById(R.id.rl_front_page);

            layoutReady = true;

            progressLayout = (LinearLayout)findViewById(R.id.ll_progress);
            coverFlow = (CoverFlowGL)findViewById(R.id.glsf_cover_flow);

            if(coverFlow != null)
            {
                // Set not to loop, so the covers run from the first to the last item.
                coverFlow.setLoopCoverFlow(false);

                coverFlow.setCoverBitmapProvider(new CoverBitmapProvider());

                if(NetworkHelper.getScreenLayoutClass(this) == 1)
                {
                    // Only class 1 draws an info panel beside the cover, from the coverflow_info
                    // layout.
                    CoverInfoProvider infoProvider = new CoverInfoProvider();
                    infoProvider.setViewLayoutId(R.layout.coverflow_info);
                    coverFlow.setInfoBitmapProvider(infoProvider);
                }

                coverFlow.setOnItemClickListener(new CoverFlowGL.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(CommonStructure.ContentsList element, int position)
                    {
                        // Clicks do nothing but show a toast until the store is ready and contents
                        // exist.
                        if(storeReady && statsGroup != null)
                        {
                            if(selectedCoverIndex == position)
                            {
                                if(statsGroup.contentsList != null && statsGroup.contentsList.size() > 0)
                                {
                                    if(!MediaHubUtils.isRapidClick())
                                    {
                                        if(element != null)
                                        {
                                            // Ids 0 and -1 mark placeholder covers, such as the -1
                                            // entries that loadCachedData and updateCoverFlow
                                            // create, so they open nothing.
                                            if(element.productId != 0 && element.productId != -1)
                                            {
                                                openDetailByType(element.productId, element.productType);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        else
                        {
                            CommonDialog.showToast(Main.this, getText(R.string.connecting_server),
                                    Toast.LENGTH_SHORT);
                        }
                    }
                });

                // Keeps selectedCoverIndex current for the click check above.
                coverFlow.setOnSelectionChangeListener(new CoverFlowGL.OnSelectionChangeListener()
                {
                    @Override
                    public void onSelectionChange(CommonStructure.ContentsList element, int position)
                    {
                        selectedCoverIndex = position;
                    }
                });

                coverFlow.setOnTouchListener(new View.OnTouchListener()
                {
                    @Override
                    public boolean onTouch(View v, MotionEvent event)
                    {
                        if(NetworkHelper.getScreenLayoutClass(Main.this) == 0)
                        {
                            if(MediaHubUtils.isRapidClick())
                            {
                                return false;
                            }
                        }

                        // A touch-down stops automatic selection, so a contents reply arriving
                        // later does not scroll away from where the user is.
                        if(landscapeBanner != null)
                        {
                            if(event.getAction() == MotionEvent.ACTION_DOWN)
                            {
                                autoSelect = false;
                            }
                        }

                        return false;
                    }
                });
            }

            // Horizontal banner for landscape; its clicks need storeReady like the covers.
            landscapeBanner = (MHBannerHorizontalScrollView)findViewById(R.id.category_gallery);

            if(landscapeBanner != null)
            {
                if(landscapeBanner != null)
                {
                    landscapeBanner.setOnItemClickListener(new MHBannerHorizontalScrollView.OnItemClickListener()
                    {
                        @Override
                        public void onItemDetailClick(int position, int category)
                        {
                            if(!storeReady)
                            {
                                CommonDialog.showToast(Main.this, getText(R.string.connecting_server),
                                        Toast.LENGTH_SHORT);
                            }
                            else
                            {
                                // A detail click parses the product id, which must be numeric, and
                                // opens the product in its banner's category with go_category 1.
                                CommonStructure.ViewFlipperHolder media = landscapeBanner.getmMedia(position);
                                CommonStructure.ProductItem product = landscapeBanner.getmBannerProduct(position, category);

                                if(product.productId != null)
                                {
                                    int productID = Integer.parseInt(product.productId);

                                    if(NetworkHelper.getScreenLayoutClass(Main.this) == 0)
                                    {
                                        openDetailByType2(productID, product.productTypeCode);
                                    }
                                    else
                                    {
                                        openCategoryStore(productID, product.productTypeCode,
                                                media.bannerId, media.bannerType, product.productType, 1);
                                    }
                                }
                            }
                        }

                        @Override
                        public void onItemTitleClick(int position)
                        {
                            if(!storeReady)
                            {
                                CommonDialog.showToast(Main.this, getText(R.string.connecting_server),
                                        Toast.LENGTH_SHORT);
                            }
                            else
                            {
                                // A title click opens the banner's category with product id -1 and
                                // go_category 0, and only when the banner's product has an id.
                                CommonStructure.ViewFlipperHolder media = landscapeBanner.getmMedia(position);
                                CommonStructure.ProductItem product = landscapeBanner.getmBannerProduct(position);
                                int productID = -1;

                                if(product.productId != null)
                                {
                                    openCategoryStore(productID, product.productTypeCode,
                                            media.bannerId, media.bannerType, product.productType, 0);
                                }
                            }
                        }
                    });
                }
            }

            // Vertical banner for portrait. Its detail clicks always go to openCategoryStore, with
            // the same id and category rules as the landscape banner.
            portraitBanner = (MHBannerScrollView)findViewById(R.id.category_port_scroll);

            if(portraitBanner != null)
            {
                portraitBanner.setOnItemClickListener(new MHBannerScrollView.OnItemClickListener()
                {
                    @Override
                    public void onItemDetailClick(int position, int category)
                    {
                        if(!storeReady)
                        {
                            CommonDialog.showToast(Main.this, getText(R.string.connecting_server),
                                    Toast.LENGTH_SHORT);
                        }
                        else
                        {
                            CommonStructure.ViewFlipperHolder media = portraitBanner.getmMedia(position);
                            CommonStructure.ProductItem product = portraitBanner.getmBannerProduct(position, category);

                            if(product.productId != null)
                            {
                                int productID = Integer.parseInt(product.productId);
                                openCategoryStore(productID, product.productTypeCode,
                                        media.bannerId, media.bannerType, product.productType, 1);
                            }
                        }
                    }

                    @Override
                    public void onItemTitleClick(int position)
                    {
                        if(!storeReady)
                        {
                            CommonDialog.showToast(Main.this, getText(R.string.connecting_server),
                                    Toast.LENGTH_SHORT);
                        }
                        else
                        {
                            CommonStructure.ViewFlipperHolder media = portraitBanner.getmMedia(position);
                            CommonStructure.ProductItem product = portraitBanner.getmBannerProduct(position);

                            int productID = -1;

                            if(product.productId != null)
                            {
                                openCategoryStore(productID, product.productTypeCode,
                                        media.bannerId, media.bannerType, product.productType, 0);
                            }
                        }
                    }
                });
            }

            // The popup layers exist only in class 1, which is the only class that shows the
            // embedded detail.
            if(NetworkHelper.getScreenLayoutClass(this) == 1)
            {
                popupBackground = (RelativeLayout)findViewById(R.id.rl_detail_popup_background);
                popupContainer = (FrameLayout)findViewById(R.id.fl_detail_popup);
            }
        }
    }

    /**
     * Returns false for three specific model strings and true for every other model, including a
     * null one.
     */
    private boolean isNotSamsungBlacklistedModel()
    {
        String model = Build.MODEL;

        if(model != null)
        {
            if(model.equals("SAMSUNG-SGH-I897"))
            {
                return false;
            }
            else if(model.equals("SGH-I987"))
            {
                return false;
            }
            else if(model.equals("SAMSUNG-SGH-I987"))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Looks the fragment up by its class name tag. The result is null when the fragment is not
     * added, so callers check before use.
     */
    private HomeFragment getHomeFragment()
    {
        return (HomeFragment)getFragmentManager().findFragmentByTag(HomeFragment.class.getName());
    }

    private MovieStoreCategoryFragment getMovieStoreCategoryFragment()
    {
        return (MovieStoreCategoryFragment)getFragmentManager().findFragmentByTag(MovieStoreCategoryFragment.class.getName());
    }

    private TvStoreCategoryFragment getTvStoreCategoryFragment()
    {
        return (TvStoreCategoryFragment)getFragmentManager().findFragmentByTag(TvStoreCategoryFragment.class.getName());
    }

    private MyMediaCategoryFragment getMyMediaCategoryFragment()
    {
        return (MyMediaCategoryFragment)getFragmentManager().findFragmentByTag(MyMediaCategoryFragment.class.getName());
    }

    /**
     * Creates the hidden cache folder under external storage. mkdir creates one level only, so the
     * parent path must already exist.
     */
    private void createCacheDirectory()
    {
        String dirString = new StringBuilder().append(MediaHubUtils.getExternalStorageDir())
                                              .append(MediaHubUtils.getHiddenFolderPath(this)).toString();
        File newDir = new File(dirString);

        if(newDir.exists() == false)
        {
            newDir.mkdir();
        }
    }

    /**
     * Layout class 0 shows the home fragment's progress; the other classes show progressLayout.
     */
    private void showLoading()
    {
        if(NetworkHelper.getScreenLayoutClass(Main.this) == 0)
        {
            HomeFragment fragment = getHomeFragment();

            if(fragment != null)
            {
                fragment.showProgress();
            }
        }
        else
        {
            showView(progressLayout);
        }
    }

    private void hideLoading()
    {
        if(NetworkHelper.getScreenLayoutClass(Main.this) == 0)
        {
            HomeFragment fragment = getHomeFragment();

            if(fragment != null)
            {
                fragment.hideProgress();
            }
        }
        else
        {
            hideView(progressLayout);
        }
    }

    /**
     * Reports whether any of three fragments currently shows progress; it dismisses nothing.
     * dispatchKeyEvent swallows the menu key while it is true.
     */
    private boolean dismissAnyPopups()
    {
        boolean result = false;

        HomeFragment fragment1 = getHomeFragment();
        if(fragment1 != null)
        {
            result |= fragment1.isProgressShowing();
        }

        MovieStoreCategoryFragment fragment2 = getMovieStoreCategoryFragment();
        if(fragment2 != null)
        {
            result |= fragment2.isProgressShown();
        }

        TvStoreCategoryFragment fragment3 = getTvStoreCategoryFragment();
        if(fragment3 != null)
        {
            result |= fragment3.isProgressShowing();
        }

        return result;
    }

    /**
     * Shows cached data for layout classes other than 0. Without cached contents it shows a
     * spinner and maxItems placeholders. With them it refreshes the widget and parses on a
     * background thread, delivering to statsHandler. The banner cache takes the same route through
     * optionHandler, or is replaced by maxItems empty banner entries when absent.
     */
    private void loadCachedData()
    {
        final String promotionData;
        ArrayList<CommonStructure.ContentsList> nullList;

        if(NetworkHelper.getScreenLayoutClass(Main.this) == 0)
        {
            return;
        }

        // Re-read every time, so a cache written since the last call is used.
        cachedData = MediaHubUtils.getStoredValue(this, "main_caching_data");

        if(cachedData == null)
        {
            showLoading();

            nullList = new ArrayList<CommonStructure.ContentsList>();

            for(int i = 0; i < maxItems; i++)
            {
                nullList.add(new CommonStructure.ContentsList(-1));
            }

            coverFlow.setContantsList(nullList, true);
        }
        else
        {
            // The widget is told to refresh before the parse finishes.
            sendBroadcast(new Intent("com.samsung.mediahub.widget.update"));

            new Thread(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        // The parse holds the write lock, so the two parser threads run one at a
                        // time.
                        dataLock.writeLock().lock();
                        CommonStructure.GroupedList statsGroup = MediaHubParser.parseStoreList(Main.this, cachedData, true, true);

                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = statsGroup;
                        // The result is posted to the UI thread, since the views may only be
                        // touched there.
                        statsHandler.sendMessage(msg);
                        dataLock.writeLock().unlock();
                    }
                    catch(JSONException e)
                    {
                        e.printStackTrace();

                        Message msg = new Message();
                        msg.what = 0;
                        statsHandler.sendMessage(msg);
                        dataLock.writeLock().unlock();

                        return;
                    }
                }
            }).start();
        }

        // The banner cache is read independently of the contents cache, so either one can be
        // present alone.
        promotionData = MediaHubUtils.getStoredValue(this, "promotion_banner_caching_data");

        if(promotionData == null)
        {
            // Each empty entry holds one blank product, so the banner views have something to
            // bind. bannerLoaded stays false, which lets onResume request the banner once contents
            // have loaded.
            CommonStructure.OptionGroup emptyBanner = new CommonStructure.OptionGroup();

            for(int i = 0; i < maxItems; i++)
            {
                CommonStructure.ViewFlipperHolder media = new CommonStructure.ViewFlipperHolder();
                media.productList.add(new CommonStructure.ProductItem());
                emptyBanner.bannerList.add(media);
            }

            landscapeBanner.setData(emptyBanner, paused);
            portraitBanner.setData(emptyBanner, paused);

            return;
        }

        // Set before the parse finishes, so a failed parse still counts as loaded.
        bannerLoaded = true;

        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    dataLock.writeLock().lock();
                    CommonStructure.OptionGroup optionGroup = MediaHubParser.parsePromotionBanner(Main.this, promotionData, true);

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = optionGroup;
                    optionHandler.sendMessage(msg);
                    dataLock.writeLock().unlock();
                }
                catch(JSONException e)
                {
                    e.printStackTrace();

                    Message msg = new Message();
                    msg.what = 0;
                    optionHandler.sendMessage(msg);
                    dataLock.writeLock().unlock();

                    return;
                }
            }
        }).start();
    }

    /**
     * Sets installPending, copies the bundled package resource into app storage in 1024-byte
     * chunks and opens it with the package installer. onResume runs the sign-in package checks
     * again when the user returns. Any failure is only logged.
     */
    private void installSamsungAccount()
    {
        installPending = true;
        InputStream inputStream;
        FileOutputStream fos;
        byte [] buffer = new byte[1024];
        int len = 0;

        try
        {
            MediaHubUtils.logInfo("MediaHubAPP", "installS******A******()");
            boolean stagingMode = AppState.stagingServer;
            inputStream = getResources().openRawResource(R.raw.samsungaccount);

            // Written with MODE_WORLD_READABLE so the installer, which runs in another process,
            // can read it through the file URI.
            fos = openFileOutput("samsungaccount.apk", MODE_WORLD_READABLE);

            while((len = inputStream.read(buffer)) != -1)
            {
                fos.write(buffer, 0, len);
            }

            fos.close();

            // The file URI points at the copy just written, under the same name passed to
            // openFileOutput.
            Uri uri = Uri.fromFile(getFileStreamPath("samsungaccount.apk"));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri,
                    "application/vnd.android.package-archive");
            startActivity(intent);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The popup counts as shown while its container is visible, which includes the out animation.
     */
    private boolean isDetailPopupShown()
    {
        if(popupContainer == null)
        {
            return false;
        }

        return (popupContainer.getVisibility() == View.VISIBLE);
    }

    /**
     * Traced cases. Airplane mode returns 0 after popup 15 or a dialog. Mobile data off returns 0
     * after popup 16 or a dialog. Roaming with data roaming state 0 returns 0 after popup 17 or a
     * dialog. Roaming state 1 returns 1 when "do not show" was stored, otherwise 0 with the
     * roaming dialog. Then a data limit with both states 0 returns 0 after popup 18, or 2 when
     * that popup cannot launch. No connection returns 2; everything else returns 1.
     */
    private int checkNetworkState()
    {
        //If return 0, after CHECK_NETWORK return, don't do anything.
        //if return 1, after CHECK_NETWORK return, request API Call.
        //if return 2, after CHECK_NETWORK return, show fail dialog.

        int networkResult = 0;
        MediaHubUtils.logInfo("MediaHubAPP", "BasicInteraction start!!");

        if(MediaHubUtils.isAirplaneModeOn(this) == true)
        {
            MediaHubUtils.logInfo("MediaHubAPP", "AirplaneMode startActivity");

            if(!showNetworkErrorPopup(0, 15))
            {
                CommonDialog.showNetworkNotConnected(this, airplaneHandler);
            }
        }
        else
        {
            if(MediaHubUtils.isMobileDataEnabled(this) == false)
            {
                MediaHubUtils.logInfo("MediaHubAPP", "MobileData startActivity");

                if(!showNetworkErrorPopup(1, 16))
                {
                    CommonDialog.showMobileDataDisabled(this, mobileDataHandler);
                }
            }
            else
            {
                if(MediaHubUtils.isNetworkRoaming(this) == true)
                {
                    int result = MediaHubUtils.getDataRoamingState(this);

                    if(result == 0)
                    {
                        MediaHubUtils.logInfo("MediaHubAPP", "DataRoaming startActivity");

                        if(!showNetworkErrorPopup(2, 17))
                        {
                            CommonDialog.showDataRoamingDisabled(this, roamingDataHandler);
                        }

                        return networkResult;
                    }
                    else if(result == 1)
                    {
                        String roaming_do_not_show_value = MediaHubUtils.getStoredValue(this, "roaming_do_not_show");

                        if(roaming_do_not_show_value != null && roaming_do_not_show_value.equals("true"))
                        {
                            return 1;
                        }
                        else
                        {
                            CommonDialog.showRoamingAbroad(this, roamingHandler);

                            return networkResult;
                        }
                    }
                }

                if(MediaHubUtils.getMobilePolicyDataState(this) == 0 && MediaHubUtils.getMobileServiceState(this) == 0)
                {
                    MediaHubUtils.logInfo("MediaHubAPP", "MobileDataLimit startActivity");

                    if(!showNetworkErrorPopup(3, 18))
                    {
                        networkResult = 2;
                    }
                }
                else if(MediaHubUtils.isNetworkConnected(this) == false)
                {
                    networkResult = 2;
                }
                else
                {
                    networkResult = 1;
                }
            }
        }

        return networkResult;
    }


    /**
     * -1 shows nothing. 14 opens a simple alert in errorDialog, but only when none is showing. 10
     * opens a simple alert, and 13, 12 and 0 open an attention dialog. Other codes show nothing.
     * handler receives the dialog's result.
     */
    public void showDialogForCode(int error_code, final CharSequence title, final Handler handler)
    {
        if(error_code == -1)
        {

        }
        else
        {
            if(error_code == 14)
            {
                // Checking isShowing lets a new alert replace one that was dismissed but never
                // cleared.
                if(errorDialog == null || (errorDialog != null && errorDialog.isShowing() == false))
                {
                    errorDialog = CommonDialog.showSimpleAlert(Main.this, title, handler);
                }
            }
            else if(error_code == 10)
            {
                dialog = CommonDialog.showSimpleAlert(Main.this, title, handler);
            }
            else if(error_code == 13)
            {
                dialog = CommonDialog.showAttention(Main.this, title, handler);
            }
            else if(error_code == 12)
            {
                dialog = CommonDialog.showAttention(Main.this, title, handler);
            }
            else if(error_code == 0)
            {
                dialog = CommonDialog.showAttention(Main.this, title, handler);
            }
        }
    }

    /**
     * Landscape picks the WVGA landscape theme for screen size classes 5 and 6 and the regular
     * landscape theme otherwise; portrait picks the phone theme.
     */
    public void applyOrientationTheme(Configuration newConfig)
    {
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            if(NetworkHelper.getScreenSizeClass(this) == 5 ||
               NetworkHelper.getScreenSizeClass(this) == 6)
            {
                UiCompat.setActivityTheme(this, R.style.Theme_MediaHubDeviceDefaultWVGAPhoneLand);
            }
            else
            {
                UiCompat.setActivityTheme(this, R.style.Theme_MediaHubDeviceDefaultPhoneLand);
            }
        }
        else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            UiCompat.setActivityTheme(this, R.style.Theme_MediaHubDeviceDefaultPhone);
        }
    }

    /**
     * A non-empty model must equal Build.MODEL. "CategoryList" opens the movie or TV store at
     * category targetId for "Movie" or "TVShow". "ProductDetail" opens by type: "Movie" opens the
     * movie detail, "TVSeries" the season list, "TVSeason" the season detail, and anything else
     * the episode screen; its targetId must parse as an integer.
     */
    public void openDeepLink(CommonStructure.DeepLink deepLink)
    {
        if(!deepLink.model.isEmpty())
        {
            if(!deepLink.model.equals(Build.MODEL))
            {
                return;
            }
        }

        Bundle bundle = new Bundle();

        // Other targets build the bundle but open nothing.
        if(deepLink.target.equals("CategoryList"))
        {
            bundle.putInt("go_category", 0);
            bundle.putString("category_id", deepLink.targetId);
            bundle.putInt("product_id", -1);

            if(deepLink.contentType.equals("Movie"))
            {
                ScreenNavigator.navigateWithExtras(Main.this, Screen.MOVIE_STORE, bundle);
            }
            else if(deepLink.contentType.equals("TVShow"))
            {
                ScreenNavigator.navigateWithExtras(Main.this, Screen.TV_STORE, bundle);
            }
        }
        else if(deepLink.target.equals("ProductDetail"))
        {
            bundle.putInt("go_category", 1);
            bundle.putInt("product_id", Integer.parseInt(deepLink.targetId));

            if(deepLink.contentType.equals("Movie"))
            {
                ScreenNavigator.navigateWithExtras(Main.this, Screen.MOVIE_STORE_DETAIL, bundle);
            }
            else if(deepLink.contentType.equals("TVSeries"))
            {
                ScreenNavigator.navigateWithExtras(Main.this, Screen.TV_STORE_SEASON_LIST, bundle);
            }
            else if(deepLink.contentType.equals("TVSeason"))
            {
                ScreenNavigator.navigateWithExtras(Main.this, Screen.TV_STORE_SEASON_DETAIL, bundle);
            }
            else
            {
                ScreenNavigator.navigateWithExtras(Main.this, Screen.TV_STORE_EPISODE, bundle);
            }
        }
    }

    /**
     * Set by fragments so that the menu, back and search keys reach them in layout class 0.
     */
    MHBaseFragment.KeyPreImeListener keyListener = null;

    public void setFragmentListener(MHBaseFragment.KeyPreImeListener newListener)
    {
        keyListener = newListener;
    }

    /**
     * While bStartActivity is set, the stored text is cleared instead of replaced.
     */
    public void setTemporaryText(String newText)
    {
        if(bStartActivity)
        {
            temporaryText = "";
        }
        else
        {
            temporaryText = newText;
        }
    }

    /**
     * Like applyOrientationTheme, plus the tab views. Landscape removes the custom views of the
     * first four tabs, and portrait restores the matching tabView entries. The action bar must
     * have at least four tabs.
     */
    public void applyOrientationLayout(Configuration newConfig)
    {
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            if(NetworkHelper.getScreenSizeClass(this) == 5 ||
               NetworkHelper.getScreenSizeClass(this) == 6)
            {
                UiCompat.setActivityTheme(this, R.style.Theme_MediaHubDeviceDefaultWVGAPhoneLand);
            }
            else
            {
                UiCompat.setActivityTheme(this, R.style.Theme_MediaHubDeviceDefaultPhoneLand);
            }

            for(int i = 0; i < 4; i++)
            {
                getActionBar().getTabAt(i).setCustomView(null);
            }
        }
        else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            UiCompat.setActivityTheme(this, R.style.Theme_MediaHubDeviceDefaultPhone);

            for(int i = 0; i < 4; i++)
            {
                getActionBar().getTabAt(i).setCustomView(tabView[i]);
            }
        }
    }

    /**
     * Same flag as the click gate: true once the store is ready.
     */
    public boolean isMovieStoreAvailable()
    {
        return storeReady;
    }

    /**
     * True only after a successful account reply.
     */
    public boolean isLoadFinished()
    {
        if(serverDataState == ServerDataState.Server_Data_LoadFinish)
        {
            return true;
        }

        return false;
    }

    /**
     * A long press of menu sets bLongPress. On key up, the menu key is swallowed while progress
     * shows. Back closes the popup, or moves the task back during a download, or goes to the
     * fragment listener in class 0. Search, or any key after a long menu press, opens the search
     * view in class 1 or goes to the listener, then clears bLongPress.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if(event.isLongPress() && event.getKeyCode() == KeyEvent.KEYCODE_MENU)
        {
            bLongPress = true;
        }

        if(event.getAction() == KeyEvent.ACTION_UP)
        {
            if(event.getKeyCode() == KeyEvent.KEYCODE_MENU && !bLongPress)
            {
                if(NetworkHelper.getScreenLayoutClass(Main.this) == 1)
                {
                    if(progressLayout != null)
                    {
                        if(progressLayout.getVisibility() == View.VISIBLE)
                        {
                            return true;
                        }
                    }
                }
                else
                {
                    if(dismissAnyPopups())
                    {
                        return true;
                    }

                    if(keyListener != null)
                    {
                        keyListener.onKey2(KeyEvent.KEYCODE_MENU);
                    }
                }

                if(MediaHubUtils.isRapidClick())
                {
                    return false;
                }
            }
            else if(event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            {
                if(isDetailPopupShown())
                {
                    hideDetailPopup(true);
                    return true;
                }

                // The task goes to the background instead of being finished, so the download
                // continues; gotoHomeOnResume is set for the return.
                if(downloadHelper != null && downloadHelper.isDownloading())
                {
                    gotoHomeOnResume = true;
                    moveTaskToBack(true);
                    return true;
                }

                // In class 0 the fragment listener handles back, and the event does not reach the
                // base class.
                if(NetworkHelper.getScreenLayoutClass(Main.this) == 0 && keyListener != null)
                {
                    keyListener.onKey2(KeyEvent.KEYCODE_BACK);
                    return true;
                }
            }
            else if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || bLongPress)
            {
                // Class 1 opens the search view, or, when it is already open, lets keyCodeSearch
                // handle the key, and reopens the view if that returns false.
                if(NetworkHelper.getScreenLayoutClass(Main.this) == 1)
                {
                    if(mSearchView != null)
                    {
                        if(mSearchView.getVisibility() != View.GONE)
                        {
                            if(mSearchView.isIconified())
                            {
                                mSearchView.setIconified(false);
                            }
                            else if(!keyCodeSearch())
                            {
                                if(mSearchView != null)
                                {
                                    mSearchView.setIconified(false);
                                }
                            }
                        }
                    }
                }
                else
                {
                    if(keyListener != null)
                    {
                        keyListener.onKey2(KeyEvent.KEYCODE_SEARCH);
                    }
                }

                // Cleared here, so a long menu press turns only one key-up into search.
                bLongPress = false;
                return true;
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * With the popup open in class 1, a touch-down outside the popup's visible bounds is consumed
     * and goes nowhere. Edges count as outside: with a left bound of 100, a touch at x 100 is
     * dropped.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        if(NetworkHelper.getScreenLayoutClass(Main.this) == 1)
        {
            if(isDetailPopupShown())
            {
                float x = event.getRawX();
                float y = event.getRawY();

                Rect dialogBounds = new Rect();
                popupContainer.getGlobalVisibleRect(dialogBounds);

                if(!(x > dialogBounds.left) || !(x < dialogBounds.right) || !(y > dialogBounds.top) || !(y < dialogBounds.bottom))
                {
                    if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN)
                    {
                        return true;
                    }
                }
            }
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * While the detail popup is open, finish only closes it. A handler that calls finish then
     * leaves the activity running, and a second finish ends it.
     */
    @Override
    public void finish()
    {
        if(isDetailPopupShown())
        {
            hideDetailPopup(true);
            return;
        }

        super.finish();
    }

    /**
     * Request codes: 1 is the test configuration, 2 the launch flow, 3 the sign-in flow, and 15 to
     * 18 the network popups from checkNetworkState.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        CommonStructure.ProductLabels deviceInfo = null;

        super.onActivityResult(requestCode, resultCode, data);

        switch(requestCode)
        {
            case 1:
                // -1 is RESULT_OK. Without a result, a running download keeps the app alive in the
                // background with default device labels; with no download running the app
                // finishes.
                if(resultCode != -1 || data == null)
                {
                    downloadHelper = DownloadHelper.getInstance();

                    if(downloadHelper != null)
                    {
                        if(downloadHelper.isDownloading())
                        {
                            boolean result = moveTaskToBack(true);

                            if(AppState.skipSimCheck)
                            {
                                deviceInfo = new CommonStructure.ProductLabels();
                                deviceInfo.deviceUid = getDeviceParam(this, 0);
                                deviceInfo.mobileCountryCode = getDeviceParam(this, 2);
                                deviceInfo.mobileNetworkCode = getDeviceParam(this, 3);
                                deviceInfo.csc = getDeviceParam(this, 4);
                                deviceInfo.deviceId = getDeviceParam(this, 5);
                                deviceInfo.userAgent = getDeviceParam(this, 6);
                            }

                            // The session starts even while in the background, so the download
                            // keeps its service connection.
                            initContentSession(deviceInfo);

                            if(!result)
                            {
                                // If the task could not move back, the home screen is started
                                // instead.
                                Intent targetIntent = new Intent(Intent.ACTION_MAIN);
                                targetIntent.addCategory(Intent.CATEGORY_HOME);
                                targetIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(targetIntent);
                            }

                            return;
                        }
                    }

                    finish();
                }
                else
                {
                    // The test configuration screen returns the device labels in its extras.
                    deviceInfo = new CommonStructure.ProductLabels();
                    deviceInfo.deviceUid = data.getStringExtra("deviceUid");
                    deviceInfo.mobileCountryCode = data.getStringExtra("mcc");
                    deviceInfo.mobileNetworkCode = data.getStringExtra("mnc");
                    deviceInfo.csc = data.getStringExtra("csc");
                    deviceInfo.deviceId = data.getStringExtra("deviceid");
                    deviceInfo.userAgent = data.getStringExtra("useragent");

                    initContentSession(deviceInfo);
                }
                break;

            case 2:
                // Result 1 means the launch flow passed: the store opens, and the update dialog
                // may follow. Result 2 finishes; other results leave the store locked.
                if(resultCode == 1)
                {
                    storeReady = true;

                    if(extendedDetail != null)
                    {
                        if(SessionStore.getVersionCode() < extendedDetail.clientVer)
                        {
                            showDialog(8);
                        }
                    }
                }
                else if(resultCode == 2)
                {
                    finish();
                }
                break;

            case 3:
                // In layout class 0 an added my-media fragment handles the result itself.
                // Otherwise result 1 opens my page.
                if(NetworkHelper.getScreenLayoutClass(Main.this) == 0)
                {
                    MyMediaCategoryFragment fragment = getMyMediaCategoryFragment();

                    if(fragment != null)
                    {
                        if(fragment.isAdded())
                        {
                            fragment.onActivityResult(requestCode, resultCode, data);
                            break;
                        }
                    }
                }

                switch(resultCode)
                {
                    case 1:
                        ScreenNavigator.navigateWithExtras(Main.this, Screen.MY_PAGE, null);
                        break;
                }
                break;

            case 15:
                MediaHubUtils.logInfo("MediaHubAPP", "ActivityResult REQUEST_CODE_AIRPLANE_MODE");

                // Each network popup result hides the spinner, and a false "retVal" finishes the
                // activity when no cached data exists.
                hideLoading();

                if(resultCode != RESULT_CANCELED && data != null)
                {
                    boolean retVal = data.getBooleanExtra("retVal", false);

                    if(retVal == false)
                    {
                        if(cachedData == null)
                        {
                            finish();
                        }
                    }
                }
                break;

            case 16:
                MediaHubUtils.logInfo("MediaHubAPP", "ActivityResult REQUEST_CODE_MOBILE_DATA");

                hideLoading();

                // The mobile data popup has no retVal check: any result that is not cancelled
                // finishes when no cached data exists.
                if(resultCode != RESULT_CANCELED)
                {
                    if(cachedData == null)
                    {
                        finish();
                    }
                }
                break;

            case 17:
                MediaHubUtils.logInfo("MediaHubAPP", "ActivityResult REQUEST_CODE_DATA_ROAMING");

                hideLoading();

                if(resultCode != RESULT_CANCELED && data != null)
                {
                    boolean retVal = data.getBooleanExtra("retVal", false);

                    if(retVal == false)
                    {
                        if(cachedData == null)
                        {
                            finish();
                        }
                    }
                }
                break;

            case 18:
                MediaHubUtils.logInfo("MediaHubAPP", "ActivityResult .REQUEST_CODE_MOBILE_DATA_LIMIT");

                hideLoading();

                if(resultCode != RESULT_CANCELED && data != null)
                {
                    boolean retVal = data.getBooleanExtra("retVal", false);

                    if(retVal == false)
                    {
                        if(cachedData == null)
                        {
                            finish();
                        }
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Class 1 re-lays out the home and rebuilds the cover flow on a worker thread: progress is
     * saved, GL state released, the list reapplied with storeReady as the restore flag, then
     * rendering resumes. Other classes switch the theme and the tab views.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        setTitle(getString(R.string.app_name));

        // Layout metrics are recomputed before any layout code reads them.
        LayoutMetrics.applyLayoutForDevice(this);

        if(NetworkHelper.getScreenLayoutClass(this) == 1)
        {
            if(layoutReady)
            {
                adjustHomeLayout();

                if(coverFlow != null)
                {
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run() {
                            progressPosition = coverFlow.getProgress();

                            coverFlow.onPause();
                            coverFlow.release();

                            updateCoverFlow(storeReady);
                            coverFlow.onResume();
                        }
                    }).start();
                }
            }
        }
        else
        {
            applyOrientationLayout(newConfig);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        return super.onContextItemSelected(item);
    }

    /**
     * Startup order matters. Window options and theme are set before super.onCreate; receivers are
     * registered before restart handling; and the layout and dataLock exist before
     * initContentSession, which may load cached data.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // The split action bar is requested before the window is created, so it only applies on
        // non-tablets.
        if(!MediaHubUtils.isTablet(this))
        {
            getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);
        }

        if(NetworkHelper.getScreenLayoutClass(this) == 0)
        {
            setThemeState(TAB_ACTIVITY);
        }

        gotoHomeOnResume = false;
        widgetIntent = null;
        widgetLaunchType = WidgetLaunchType.From_Widget_None;

        // Set before super.onCreate, so getInstance already returns this activity during the base
        // class setup.
        instance = this;

        super.onCreate(savedInstanceState);

        // The shared utilities initialise before the cache directory is created from their storage
        // paths.
        MediaHubUtils.initialize();

        createCacheDirectory();

        serverDataState = ServerDataState.Server_Data_None;
        installPending = false;
        serverRequested = false;

        MediaHubUtils.initScreenInfo(this);
        MediaHubUtils.initLocaleInfo(this);
        MediaHubUtils.initDeviceInfo(this);

        // The file data scheme is required for media mount broadcasts to match this filter.
        IntentFilter storageIntentFilter = new IntentFilter();
        storageIntentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        storageIntentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        storageIntentFilter.addDataScheme("file");

        registerReceiver(storageReceiver, storageIntentFilter);

        IntentFilter screenIntentFilter = new IntentFilter();
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);

        registerReceiver(screenReceiver, screenIntentFilter);

        // One receiver covers the service, reply, widget, popup, connectivity, clock and SD dialog
        // actions.
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("com.samsung.mediahub.contentProvider.READY");
        intentFilter.addAction("com.samsung.mediahub.contentProvider.RESPONSE");
        intentFilter.addAction("com.samsung.mediahub.contentProvider.RESPONSE_IMAGE_UPDATED");
        intentFilter.addAction("com.samsung.mediahub.download.READY");

        intentFilter.addAction("com.samsung.mediahub.widget_start");
        intentFilter.addAction("com.samsung.mediahub.widget_start_detail");
        intentFilter.addAction("com.samsung.mediahub.widget_start_banner");

        intentFilter.addAction("close_detail_view");
        intentFilter.addAction("exit_videohub");

        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);

        intentFilter.addAction("create_insert_sdcard_dialog");
        intentFilter.addAction("dismiss_insert_sdcard_dialog");
        intentFilter.addAction("dismiss_only_insert_sdcard_dialog");

        MediaHubUtils.registerAppReceiver(this, contentReceiver, intentFilter);

        MediaHubUtils.clearCache();

        // The category order settings are reset on each launch.
        MediaHubUtils.updateSetting(this, "movie_category_order", null);
        MediaHubUtils.updateSetting(this, "tv_category_order", null);

        // A terminate or restart intent stops startup here only when handleAppRestartIntent
        // returns true.
        if(handleAppRestartIntent(getIntent()))
        {
            return;
        }

        // Records the version in SessionStore before any reply compares it with clientVer.
        initUserAgentAndVersion(this);

        downloadDatabase = DownloadDatabase.getInstance(this);

        contentsLoaded = false;
        widgetFlag = false;
        purchaseDialogShown = false;
        requestGotoMyMedia = false;

        // A widget leaves the product id in the settings. It is deleted at once, so only this
        // launch uses it.
        String productId = MediaHubUtils.getStoredValue(this, "product_id");
        MediaHubUtils.deleteSettingKey(this, "product_id");

        // Installs the action bar for the home screen before the layout is set.
        setActionBar(this, Screen.MEDIA_HUB, false);

        // Class 0 uses the tabbed main layout with fragments; other classes inflate the home views
        // here.
        if(NetworkHelper.getScreenLayoutClass(this) == 0)
        {
            setContentView(R.layout.main);
        }
        else
        {
            setupViews();
            adjustHomeLayout();
        }

        // Must exist before initContentSession can start the parser threads of loadCachedData.
        dataLock = new ReentrantReadWriteLock();

        CommonStructure.ProductLabels deviceInfo = null;
        Intent intent = getIntent();

        // With skipSimCheck, device labels come from stored or default values through
        // getDeviceParam.
        if(AppState.skipSimCheck)
        {
            deviceInfo = new CommonStructure.ProductLabels();
            deviceInfo.deviceUid = getDeviceParam(this, 0);
            deviceInfo.mobileCountryCode = getDeviceParam(this, 2);
            deviceInfo.mobileNetworkCode = getDeviceParam(this, 3);
            deviceInfo.csc = getDeviceParam(this, 4);
            deviceInfo.deviceId = getDeviceParam(this, 5);
            deviceInfo.userAgent = getDeviceParam(this, 6);
        }

        if(productId != null)
        {
            showLoading();

            pointToProduct = true;
            // Integer.valueOf requires a numeric stored id.
            pendingProductId = Integer.valueOf(productId);

            // The widget's view type decides between a product detail and a category launch.
            if(MediaHubUtils.getStoredValue(this, "widget_from_detail") != null)
            {
                fromWidgetDetail = true;
                MediaHubUtils.deleteSettingKey(this, "widget_from_detail");

                String viewTypeText = MediaHubUtils.getStoredValue(this, "widget_view_type");
                MediaHubUtils.deleteSettingKey(this, "widget_view_type");

                if(viewTypeText != null && !viewTypeText.isEmpty())
                {
                    widgetViewType = Integer.parseInt(viewTypeText);

                    // View type 2 turns the detail launch into a category launch, reading and
                    // deleting the stored category values.
                    if(widgetViewType == 2)
                    {
                        fromWidgetDetail = false;
                        widgetDetailMode = true;

                        productType = MediaHubUtils.getStoredValue(this, "product_type");
                        MediaHubUtils.deleteSettingKey(this, "product_type");

                        productTypeCode = MediaHubUtils.getStoredValue(this, "product_type_code");
                        MediaHubUtils.deleteSettingKey(this, "product_type_code");

                        categoryId = MediaHubUtils.getStoredValue(this, "category_id");
                        MediaHubUtils.deleteSettingKey(this, "category_id");

                        categoryType = MediaHubUtils.getStoredValue(this, "category_type");
                        MediaHubUtils.deleteSettingKey(this, "category_type");
                    }
                }
            }

            // A launch with a pending product may also carry a deep link, which the account branch
            // checks first.
            if(intent != null)
            {
                Uri data = intent.getData();

                if(data != null)
                {
                    parseSchemeUri(data);
                }
            }

            initContentSession(deviceInfo);
        }
        else
        {
            pointToProduct = false;
            Uri data = null;

            if(intent != null)
            {
                data = intent.getData();

                if(data != null)
                {
                    parseSchemeUri(data);
                }
            }

            // With skipSimCheck and no URI, the test configuration screen opens first, and
            // initContentSession runs from onActivityResult case 1. Otherwise deviceInfo is null
            // unless skipSimCheck is set, so both calls below may pass null.
            if(AppState.skipSimCheck && data == null)
            {
                ScreenNavigator.navigateForResult(this, Screen.TEST_CONFIG, null, 1);
            }
            else
            {
                if(data == null)
                {
                    initContentSession(null);
                }
                else
                {
                    initContentSession(deviceInfo);
                }
            }
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Builds managed dialog 8, the update offer. On key up, the back key is consumed, so the
     * dialog can only be left through its buttons.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);

        switch(id)
        {
            case 8:
                dialogBuilder.setTitle(getText(R.string.update_available));
                dialogBuilder.setIcon(0);
                dialogBuilder.setMessage(getText(R.string.update_available_message));

                dialogBuilder.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dlg, int which)
                    {
                        // OK: with simCheckEnabled and a force flag other than "A" or "B", or no
                        // flag at all, the store listing for this package opens and the activity
                        // finishes; otherwise the dialog just closes.
                        String forceUpdateYn;
                        forceUpdateYn = getContentApi(Main.this).getForceUpgradeYn();

                        if(AppState.simCheckEnabled)
                        {
                            if(forceUpdateYn == null || (!forceUpdateYn.equals("A") && !forceUpdateYn.equals("B")))
                            {
                                Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                                marketIntent.setData(Uri.parse("market://details?id=" + SessionStore.getPackageName()));
                                startActivity(marketIntent);
                                finish();
                            }
                        }
                    }
                });

                dialogBuilder.setNegativeButton(getText(R.string.cancel), new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dlg, int which)
                    {
                        // Cancel: a force flag of "Y" or "A" finishes the activity; otherwise the
                        // dialog is dismissed and the app continues.
                        String forceUpdateYn = null;
                        forceUpdateYn = getContentApi(Main.this).getForceUpgradeYn();

                        if(forceUpdateYn != null)
                        {
                            if(forceUpdateYn.equals("Y") || forceUpdateYn.equals("A"))
                            {
                                finish();
                            }
                            else
                            {
                                dismissDialog(8);
                            }
                        }
                        else
                        {
                            dismissDialog(8);
                        }
                    }
                });
                break;
        }

        dialogBuilder.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                if(event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                {
                    return true;
                }

                return false;
            }
        });

        AlertDialog dlg = dialogBuilder.create();

        return dlg;
    }

    /**
     * Only layout class 1 inflates the home menu and its search action view; other classes keep
     * the base class menu.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        if(NetworkHelper.getScreenLayoutClass(this) == 1)
        {
            MenuInflater inflater = getMenuInflater();
            inflater.inflate(R.menu.om_home, menu);

            // Kept so mMenuSearch can be collapsed when a popup opens.
            optionsMenu = menu;

            mMenuSearch = optionsMenu.findItem(R.id.om_search);
            setSearchView(mMenuSearch.getActionView(), false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Tears everything down and then calls System.exit(0), so all static state ends with the
     * process. Outstanding requests are cancelled before the service connection closes, and both
     * services are stopped.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        instance = null;

        extendedDetail = null;
        hubSettings = null;
        detailInfo = null;

        deepLinkMatch = false;

        MediaHubUtils.clearCache();

        // All three receivers registered in onCreate are released.
        unregisterReceiver(storageReceiver);

        unregisterReceiver(screenReceiver);
        unregisterReceiver(contentReceiver);

        if(NetworkHelper.getScreenLayoutClass(this) == 1)
        {
            if(MyPage.hasUserData())
            {
                setContentsData(MyPage.getUserData(this));
            }
        }

        // Removes every notification this app posted.
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancelAll();

        if(dialog != null)
        {
            dialog.dismiss();
            dialog = null;
        }

        if(errorDialog != null)
        {
            errorDialog.dismiss();
            errorDialog = null;
        }

        // Falls back to the helper's shared instance in case this activity never connected itself.
        if(contentHelper == null)
        {
            contentHelper = ContentProviderHelper.getInstance();
        }

        // Cancelling by id tells the service to drop replies still pending for this activity.
        if(contentHelper != null)
        {
            contentHelper.cancelRequest(loginRequestId);
            contentHelper.cancelRequest(accountRequestId);

            contentHelper.cancelRequest(movieListRequestId);
            contentHelper.cancelRequest(tvListRequestId);

            contentHelper.cancelRequest(detailRequestId);
            contentHelper.cancelRequest(homeRequestId);

            contentHelper.cancelRequest(allListRequestId);
            contentHelper.cancelRequest(timeRequestId);

            contentHelper.disconnect();
            contentHelper = null;

            Intent contentHelperIntent = new Intent(this, ContentProviderService.class);
            stopService(contentHelperIntent);
        }

        if(downloadHelper == null)
        {
            downloadHelper = DownloadHelper.getInstance();
        }

        // The download helper is released and its service stopped the same way.
        if(downloadHelper != null)
        {
            downloadHelper.release();
            downloadHelper = null;

            Intent downloadHelperIntent = new Intent(this, DownloadService.class);
            stopService(downloadHelperIntent);
        }

        hubSettings = null;

        if(downloadDatabase != null)
        {
            downloadDatabase.close();
            downloadDatabase = null;
        }

        // Shared caches and singletons are cleared before the process exits.
        CategoryCache.clearAll();
        CommonDialog.clearState();

        SessionStore.clear();
        NetworkHelper.clearCachedNetworkType();
        HubSettings.resetTimer();
        ResultCache.clear();
        DrmManager.release();
        PackageHolder.clearPackageManager();

        ImageLoader.releaseLooper();
        DrmManager.reset();

        // Recycles the bitmaps of the front page's view tree before the reference is dropped.
        MediaHubUtils.recursiveRecycle(frontPageView);
        frontPageView = null;

        System.gc();
        System.exit(0);
    }

    /**
     * Handles restart extras, an optional "goto_tab" index and a deep link carried in the new
     * intent's data.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);

        if(handleAppRestartIntent(intent))
        {
            return;
        }

        int selectedTab = intent.getIntExtra("goto_tab", -1);

        if(selectedTab >= 0)
        {
            mPrevTabPosition = 0;
            keepTab = false;

            final int goToTab = selectedTab;

            // Posted so the tab switch runs after this callback returns.
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    gotoTab(goToTab);
                }
            });
        }

        // parseSchemeUri ignores a null URI, so an intent without data leaves the earlier link
        // state in place.
        parseSchemeUri(intent.getData());

        if(deepLinkMatch == true)
        {
            if(NetworkHelper.getScreenLayoutClass(Main.this) == 0)
            {
                HomeFragment fragment = getHomeFragment();

                if(fragment != null)
                {
                    fragment.openLink(deepLink);
                }
            }
            else
            {
                openDeepLink(deepLink);
            }
        }
    }

    /**
     * In class 1, menu items show a toast and do nothing else until storeReady is set.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if(NetworkHelper.getScreenLayoutClass(this) == 1)
        {
            String status = downloadDatabase.getStatusCode();
            boolean isDownloading = (status != null && status.equals("0") == false);

            if(storeReady == false)
            {
                CommonDialog.showToast(this, getText(R.string.connecting_server), Toast.LENGTH_SHORT);
                return super.onOptionsItemSelected(item);
            }

            if(isDownloading == false)
            {
                return super.onOptionsItemSelected(item);
            }

            switch(item.getItemId())
            {
                case R.id.om_my_page:
                    // needsSignInUpdate sends the user through the sign-in flow first; its result
                    // comes back as request 3.
                    if(MediaHubUtils.needsSignInUpdate(this))
                    {
                        ScreenNavigator.navigateForResult(Main.this, Screen.SIGN_IN_FLOW, null, 3);
                    }
                    else
                    {
                        ScreenNavigator.navigateWithExtras(Main.this, Screen.MY_PAGE, null);
                    }
                    break;

                case R.id.om_help:
                    Bundle helpBundle = new Bundle();
                    helpBundle.putString("help_screen_id", "0110");

                    ScreenNavigator.navigateWithExtras(Main.this, Screen.HELP, helpBundle);
                    break;

                default:
                    break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * paused is set before the banners and the cover flow are told, so cover requests arriving
     * meanwhile are dropped by CoverBitmapProvider.
     */
    @Override
    protected void onPause()
    {
        paused = true;

        if(NetworkHelper.getScreenLayoutClass(this) == 1)
        {
            if(coverFlow != null)
            {
                coverFlow.setParentPause(paused);
            }

            portraitBanner.setPause(paused);
            landscapeBanner.setPause(paused);
        }

        super.onPause();
    }

    /**
     * A restored state removes managed dialog 8, so the update offer is not recreated from the
     * saved state.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        super.onPostCreate(savedInstanceState);

        if(savedInstanceState == null)
        {

        }
        else
        {
            removeDialog(8);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * On return: class 1 marks this screen as current again, and after an install or settings
     * detour the sign-in checks run again. Missing banner or contents are requested again, the
     * cover flow renders on a worker thread, and a stored widget launch is replayed after this
     * callback.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        paused = false;

        if(NetworkHelper.getScreenLayoutClass(this) == 1)
        {
            ScreenNavigator.navigate(this, Screen.MEDIA_HUB);

            portraitBanner.setPause(paused);
            landscapeBanner.setPause(paused);
        }

        // Repeats the launch's sign-in package checks without the storage and SIM checks. When all
        // pass, it sends the login or continues offline.
        if(installPending == true)
        {
            installPending = false;

            PackageInfo samsungAccount = MediaHubUtils.getSignInPackageInfo(Main.this);
            PackageInfo playService = MediaHubUtils.getAlternativeSignInPackageInfo(Main.this);
            PackageInfo gmsCore = MediaHubUtils.getMediaHubSignInPackageInfo(Main.this);

            int setting = Settings.Secure.getInt(getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0);

            if(samsungAccount == null)
            {
                if(setting == 0)
                {
                    dialog = CommonDialog.showUnknownSources(Main.this, securityHandler);
                }
                else
                {
                    dialog = CommonDialog.showAccountNotInstalled(Main.this, installHandler);
                }
            }
            else if(gmsCore == null && playService == null && samsungAccount.versionCode == 1)
            {
                if(!MediaHubUtils.hasSignInAccountType(Main.this))
                {
                    if(setting == 0)
                    {
                        dialog = CommonDialog.showUnknownSources(Main.this, securityHandler);
                    }
                    else
                    {
                        dialog = CommonDialog.showAccountNotInstalled(Main.this, roamingExitHandler);
                    }
                }
                else if(isNotSamsungBlacklistedModel() == true)
                {
                    if(setting == 0)
                    {
                        dialog = CommonDialog.showUnknownSources(Main.this, securityHandler);
                    }
                    else
                    {
                        dialog = CommonDialog.showAccountNotInstalled(Main.this, exitHandler);
                    }
                }
                else
                {
                    dialog = CommonDialog.showAccountNotInstalled(Main.this, exitHandler);
                }
            }
            else
            {
                if(MediaHubUtils.isNetworkConnected(Main.this) == false)
                {
                    String status = downloadDatabase.getStatusCode();
                    boolean isDownloading = (status != null && status.equals("0") == false);

                    if(cachedData == null || isDownloading == false)
                    {
                        showDialogForCode(0, getText(R.string.network_not_available), finishHandler);
                    }
                    else
                    {
                        getContentApi(Main.this).getPurchaseLockState();

                        storeReady = true;
                    }
                }
                else
                {
                    widgetFlag = false;
                    loginRequestId = contentHelper.sendRequest(1, null);
                }
            }
        }

        // With contents but no banner, only the banner is requested. With no contents after a
        // successful account reply, the contents are requested again.
        if(contentHelper != null)
        {
            if(contentsLoaded && statsGroup != null && statsGroup.contentsList.size() > 0)
            {
                if(bannerLoaded == false || optionGroup == null)
                {
                    homeRequestId = contentHelper.sendRequest(7, null);
                }
            }
            else
            {
                if(serverDataLoaded && (statsGroup == null || statsGroup.contentsList.size() == 0))
                {
                    detailRequestId = contentHelper.sendRequest(6, null);
                }
            }
        }

        // A worker thread passes the resumed state to the cover flow and asks for a new frame.
        if(coverFlow != null)
        {
            new Thread(new Runnable()
            {
                @Override
                public void run() {
                    coverFlow.setParentPause(paused);
                    coverFlow.requestRender();
                }
            }).start();
        }

        // Posted so a pending widget launch runs after onResume completes.
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(widgetLaunchType != WidgetLaunchType.From_Widget_None)
                {
                    handleWidgetStart();
                }
                else if(gotoHomeOnResume)
                {
                    gotoHomeTab();
                }
            }
        });

        gotoHomeOnResume = false;
    }

    /**
     * Class 1 refills the cover flow on each start, restoring the saved progress only when the
     * store is ready.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        if(NetworkHelper.getScreenLayoutClass(this) == 1)
        {
            if(coverFlow != null)
            {
                updateCoverFlow(storeReady);
            }
        }
    }

    /**
     * Saves the scroll progress and releases the cover flow's resources. pointToProduct is
     * cleared, so a later refill does not scroll to an old product.
     */
    @Override
    protected void onStop()
    {
        if(NetworkHelper.getScreenLayoutClass(this) == 1)
        {
            if(coverFlow != null)
            {
                progressPosition = coverFlow.getProgress();
                coverFlow.release();
            }
        }

        pointToProduct = false;
        super.onStop();
    }

    /**
     * Shared base for the cover flow bitmap providers: one inflated view reused for every item,
     * and helpers that render a view or a drawable into an ARGB_8888 bitmap and pass it to the
     * listener.
     */
    private abstract class BitmapProviderBase
    {
        private int layoutId;
        private View cachedView;

        // Inflates the layout once and reuses it.
        protected View getView()
        {
            if(cachedView == null)
            {
                cachedView = getLayoutInflater().inflate(layoutId, null);
            }

            return cachedView;
        }

        /**
         * A different layout id drops the cached view, so the next getView inflates the new
         * layout.
         */
        public void setViewLayoutId(int layoutId)
        {
            if(layoutId != this.layoutId)
            {
                cachedView = null;
            }
            this.layoutId = layoutId;
        }

        /**
         * Measures exactly at width and height when they are positive and unconstrained otherwise,
         * lays out at the origin and draws into a new bitmap. A non-positive size makes
         * createBitmap throw IllegalArgumentException, which is caught, so the listener receives
         * null; width 0, for example, gives bitmapReady(null).
         */
        protected void drawViewToBitmap(View v, int width, int height, CoverFlowGL.NotifyBitmapReady listener)
        {
            v.measure(View.MeasureSpec.makeMeasureSpec(width, (width > 0) ? View.MeasureSpec.EXACTLY : 0),
                      View.MeasureSpec.makeMeasureSpec(height, (height <= 0) ? 0 : View.MeasureSpec.EXACTLY));
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());

            Bitmap bitmap = null;

            try
            {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                v.draw(new Canvas(bitmap));
            }
            catch(IllegalArgumentException e)
            {
                e.printStackTrace();
            }

            listener.bitmapReady(bitmap);
        }

        /**
         * Scales the drawable to fill width by height. As above, a non-positive size hands null to
         * the notifier.
         */
        protected void drawDrawableToBitmap(Drawable drawable, int width, int height,
                                CoverFlowGL.NotifyBitmapReady notify)
        {
            Bitmap bitmap = null;

            try
            {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                drawable.setBounds(0, 0, width, height);
                drawable.draw(canvas);
            }
            catch(IllegalArgumentException e)
            {
                e.printStackTrace();
            }

            // Notify that the bitmap is ready.
            notify.bitmapReady(bitmap);
        }
    }

    /**
     * Progress of the login and account chain; see serverDataState for how each value is reached.
     */
    private enum ServerDataState
    {
        Server_Data_None,
        Server_Data_Loading,
        Server_Data_LoadFinish
    }

    /**
     * Supplies cover images. A cached drawable is drawn right away; otherwise the image is fetched
     * in the background and drawn when it lands, unless the activity is paused.
     */
    private class CoverBitmapProvider extends BitmapProviderBase implements CoverFlowGL.BitmapProvider
    {
        /**
         * Draws only when the shared image cache returns a drawable; otherwise the listener is
         * never called for this cover. Synchronized, so covers are drawn one at a time.
         */
        private synchronized void loadCover(final CommonStructure.ContentsList cover, final CoverFlowGL.NotifyBitmapReady notify)
        {
            Drawable drawable = com.app.lib.core.net.image.ImageLoader.getInstance().getDrawable(cover.thumbnailUrl);

            if(drawable != null)
            {
                drawDrawableToBitmap(drawable, coverFlow.getCoverWidth(), coverFlow.getCoverHeight(), notify);
            }
        }

        public void requestCoverLoad(final CommonStructure.ContentsList element, final CoverFlowGL.NotifyBitmapReady listener)
        {
            // Nothing is requested while paused; onResume triggers a new render, which asks again.
            if(paused)
            {
                return;
            }

            String imageUrl = element.thumbnailUrl;

            // A missing or empty URL goes straight to loadCover, which draws only if the cache
            // returns a drawable for that value.
            if(imageUrl != null && !imageUrl.equals(""))
            {
                Drawable d = com.app.lib.core.net.image.ImageLoader.getInstance().getDrawable(imageUrl);

                if(d == null)
                {
                    // The listener runs on the loader thread, and paused is checked again there in
                    // case the activity paused meanwhile.
                    ImageLoader.loadImageAsync(imageUrl, new ImageLoader.ImageLoadListener()
                    {
                        @Override
                        public synchronized void onLoaded(String url)
                        {
                            if(!paused && url != null)
                            {
                                loadCover(element, listener);
                            }
                        }
                    });
                }
                else
                {
                    loadCover(element, listener);
                }
            }
            else
            {
                loadCover(element, listener);
            }
        }

        @Override
        public void requestBitmap(Object obj, CoverFlowGL.NotifyBitmapReady listener)
        {
            requestCoverLoad((CommonStructure.ContentsList)obj, listener);
        }
    }

    /**
     * Draws the info panel beside a cover: title, year, rating image and synopsis are filled into
     * the cached layout and rendered at the cover flow's info width and cover height.
     */
    private class CoverInfoProvider extends BitmapProviderBase implements CoverFlowGL.BitmapProvider
    {
        /**
         * Shows the text when it is non-empty and hides the view otherwise. Returns the found view
         * even when it is not a TextView.
         */
        private View setTextView(View root, int resId, String text)
        {
            View view = root.findViewById(resId);

            if(view instanceof TextView && view != null)
            {
                if(text != null && text.length() != 0)
                {
                    view.setVisibility(View.VISIBLE);
                    ((TextView)view).setText(text);
                    view.invalidate();
                }
                else
                {
                    view.setVisibility(View.GONE);
                }
            }

            return view;
        }

        /**
         * -1 means no image and leaves the view as it was.
         */
        private View setImageView(View root, int resId, int image)
        {
            View view = root.findViewById(resId);

            if(view instanceof ImageView && view != null)
            {
                if(image != -1)
                {
                    view.setVisibility(View.VISIBLE);
                    ((ImageView)view).setImageResource(image);
                    view.invalidate();
                }
            }

            return view;
        }

        public void fillInfoView(CommonStructure.ContentsList arg0, CoverFlowGL.NotifyBitmapReady notify)
        {
            // Falls back to the helper's shared instance if this activity has none yet.
            if(contentHelper == null)
            {
                contentHelper = ContentProviderHelper.getInstance();
            }

            View layout = getView();

            TextView titleView = (TextView)setTextView(layout, R.id.tv_title, arg0.productTitle);

            setTextView(layout, R.id.tv_year, MediaHubUtils.getYear(arg0.releaseDate));

            if(arg0.mpaaRating != null)
            {
                setImageView(layout, R.id.iv_mpaa_rating, MediaHubUtils.getRatingDrawable(arg0.mpaaRating));
            }

            TextView synopsisView = (TextView)setTextView(layout, R.id.tv_synopsis, arg0.synopsis);

            // The synopsis gets 8 lines, or 6 when the title measures wider than 148 pixels with
            // the title view's paint; a title 200 pixels wide, for example, gives 6 lines.
            int maxLines = 8;
            if(arg0 != null && arg0.productTitle != null)
            {
                float textWidth = titleView.getPaint().measureText(arg0.productTitle);
                if(textWidth > 148.0f)
                {
                    maxLines = 6;
                }
            }

            synopsisView.setLines(maxLines);

            if(coverFlow != null)
            {
                // Rendered only while the cover flow exists, since its dimensions set the bitmap
                // size.
                drawViewToBitmap(layout, coverFlow.getInfoWidth(), coverFlow.getCoverHeight(), notify);
            }
        }

        @Override
        public void requestBitmap(Object obj, CoverFlowGL.NotifyBitmapReady listener)
        {
            fillInfoView((CommonStructure.ContentsList)obj, listener);
        }
    }

    /**
     * Kind of widget broadcast waiting in widgetIntent; None means nothing is pending.
     */
    private enum WidgetLaunchType
    {
        From_Widget_None,
        From_Widget_Start_only,
        From_Widget_Start_Detail,
        From_Widget_Start_Banner
    }

    /**
     * Background image prefetch: one daemon thread with its own Looper runs fetch tasks that fill
     * the shared image cache, wait for the drawable, then call a listener.
     */
    public static class ImageLoader
    {
        private static Thread looperThread = null;
        private static Handler looperHandler = null;

        /**
         * Starts the looper thread once. looperHandler is assigned on that thread, so it stays
         * null briefly after this returns.
         */
        public static synchronized void startLooperThread()
        {
            if(looperThread == null)
            {
                looperThread = new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Looper.prepare();
                        looperHandler = new Handler();
                        Looper.loop();
                    }
                });
                // As a daemon, the thread does not keep the process alive.
                looperThread.setDaemon(true);
                looperThread.start();
            }
        }

        /**
         * Clears both references, so the next startLooperThread creates a new thread.
         */
        public static void releaseLooper()
        {
            looperThread = null;
            looperHandler = null;
        }

        public static interface ImageLoadListener
        {
            void onLoaded(final String imageUrl);
        }

        /**
         * Without a listener, the task runs synchronously on the caller. With a listener it goes
         * to the looper thread, at the front of the queue when immediate is set. If the thread has
         * no handler yet, the thread is started and this request is dropped, so the listener is
         * not called. Hints 1 and 2 both use the URL as the cache id; other hints use null.
         */
        private static synchronized void loadImage(final String imageUrl, final int cacheSizeHint,
                final ImageLoadListener listener, boolean immediate)
        {
            if(imageUrl != null)
            {
                Runnable task = new Runnable()
                {
                    @Override
                    public void run() {
                        String id;
                        switch(cacheSizeHint)
                        {
                            case 1:
                                id = imageUrl;
                                break;
                            case 2:
                                id = imageUrl;
                                break;
                            default:
                                id = null;
                                break;
                        }

                        try
                        {
                            com.app.lib.core.net.image.ImageLoader.getInstance().cacheDrawable(id, -1L, null);
                        }
                        catch(Exception e)
                        {
                            e.printStackTrace();
                        }

                        // Wait up to 30 * 300 ms for the image to land in the cache.
                        int attemptCount = 0;
                        // The listener is called after this loop whether or not the image arrived,
                        // so it must check the cache itself, as loadCover does.
                        while(com.app.lib.core.net.image.ImageLoader.getInstance().hasDrawable(id) == false && attemptCount < 30)
                        {
                            ++attemptCount;

                            try
                            {
                                Thread.sleep(300);
                            }
                            catch(InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                        }

                        if(listener != null)
                        {
                            listener.onLoaded(id);
                        }
                    }
                };

                // Only callers without a listener block on the fetch and the wait.
                if(listener == null)
                {
                    task.run();
                }
                else
                {
                    if(looperHandler == null)
                    {
                        startLooperThread();
                        return;
                    }

                    if(immediate == true)
                    {
                        looperHandler.postAtFrontOfQueue(task);
                    }
                    else
                    {
                        looperHandler.post(task);
                    }
                }
            }
        }

        /**
         * Both public entry points queue at the front of the looper queue and differ only in the
         * cache hint, which maps to the same id.
         */
        public static void loadImageFirst(String imageUrl, ImageLoadListener listener)
        {
            loadImage(imageUrl, 1, listener, true);
        }

        public static void loadImageAsync(String imageUrl, ImageLoadListener listener)
        {
            loadImage(imageUrl, 2, listener, true);
        }
    }
}
