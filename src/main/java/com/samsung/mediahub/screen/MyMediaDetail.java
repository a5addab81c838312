/*
 * Shows the detail screen for a single product. It takes the product from the local download
 * database when it is there, and otherwise asks the content provider for it. It then draws the
 * metadata, the licence text, the buy and rent prices, and separate download rows: the "01" code
 * drives the HD views and "02" drives the SD views. Click handlers pass through a rapid-click
 * guard, network checks and, when needed, the sign-in flow (request code 3), parking the wanted
 * action in pendingRequest so onActivityResult can replay it. Download broadcasts update hdState,
 * sdState and the cached progress strings and then call updateDownloadViews, while provider
 * replies are matched against productRequestId or archiveRequestId. DetailAdapter renders the
 * expandable info and synopsis rows and shares groupExpanded and the measured row heights with the
 * activity.
 */
package com.samsung.mediahub.screen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.mediahub.Main;
import com.samsung.mediahub.R;
import com.samsung.mediahub.ScreenNavigator;
import com.samsung.mediahub.common.CommonDialog;
import com.samsung.mediahub.common.CommonStructure.ArchiveRequestInfo;
import com.samsung.mediahub.common.CommonStructure.IdLabel;
import com.samsung.mediahub.common.CommonStructure.NodeLink;
import com.samsung.mediahub.common.CommonStructure.ObjectIntPair;
import com.samsung.mediahub.common.CommonStructure.PricingTypeList;
import com.samsung.mediahub.common.CommonStructure.ProductDetail;
import com.samsung.mediahub.common.CommonStructure.ProductInfo;
import com.samsung.mediahub.common.CommonStructure.ProductPurchaseRequest;
import com.samsung.mediahub.common.CommonStructure.ProductSummary;
import com.samsung.mediahub.common.CommonStructure.SectionGroup;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.common.PlaybackLauncher;
import com.samsung.mediahub.common.ServiceReadyCheck;
import com.samsung.mediahub.contentProvider.ContentProviderHelper;
import com.samsung.mediahub.contentProvider.ErrorNotifier;
import com.samsung.mediahub.contentProvider.HubSettings;
import com.samsung.mediahub.contentProvider.RequestMessage;
import com.samsung.mediahub.contentProvider.ResultCache;
import com.samsung.mediahub.customview.MHActionBarActivity;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.download.DownloadHelper;
import com.samsung.mediahub.download.DownloadInfo;
import com.samsung.mediahub.drm.DrmManager;
import com.samsung.mediahub.helper.NetworkHelper;

import java.util.ArrayList;

public class MyMediaDetail extends MHActionBarActivity {
    /**
     * Static handle to the instance most recently created, assigned in onCreate and set back to
     * null in onDestroy, so getInstance returns null before the first creation and after
     * destruction.
     */
    private static MyMediaDetail sInstance = null;
    /**
     * Static dialog opened when a create_insert_sdcard_dialog broadcast arrives in layout class 0;
     * either dismiss broadcast closes it and nulls the field. Being static, it is shared by every
     * instance of this screen rather than owned by one.
     */
    private static CommonDialog insertSdcardDialog = null; 
    
    public static MyMediaDetail getInstance() {
        return sInstance;
    }

    /**
     * Action deferred while the sign-in flow runs. Each click path that finds needsSignInUpdate
     * true stores one value here before navigating with request code 3, and onActivityResult
     * replays the matching action on result code 1 and then resets the field to Not_Request.
     */
    private enum PurchaseRequest {
        Not_Request, Request_Download, Request_Download_SD, Request_Download_HD, Request_Resume_SD, Request_Resume_HD, 
        Request_RestoreToMyMedia, Request_PurchaseFlowBuy, Request_PurchaseFlowRent
    }
 
    private ImageView coverArtView;
    private ImageView hdImageView;
    private ImageView threeDImageView;
    private ImageView hdmiImageView;
    private ImageView mpaaRatingView;
    private ImageView allShareCastView;
    private TextView titleView;
    private TextView secondTitleView;
    private TextView genreView;
    private TextView releasedView;
    private TextView runningTimeView;
    private TextView availabilityView;
    private TextView audioView;
    private TextView subtitlesView;
    private TextView licenseInfoView;
    
    private LinearLayout previewPlayLayout;
    private LinearLayout buyLayout;
    private LinearLayout rentLayout;
    private TextView buyPriceView;
    private ImageView buyPromotionView;
    private TextView rentPriceView;
    private ImageView rentPromotionView;
    
    private RelativeLayout playNowHdLayout;
    private LinearLayout downloadControlHdLayout;
    private ImageView drmLockHdView;
    private ImageView pauseHdButton;
    private ImageView stopHdButton;
    private Button playNowHdButton;
    private ImageView playDrmLockHdView;
    private ProgressBar downloadProgressHd;
    private ProgressBar completeProgressHd;
    private TextView downloadPercentHd;
    private TextView downloadSizeHd;
    private ImageView wifiLockHdView;
    private ImageView playNowHdIcon;
    private TextView downloadHdText;
    
    /**
     * Last HD progress shown: percent, percent text, and formatted downloaded and total sizes.
     * onDownloadProgress writes them, and updateHdProgress reuses them while this product's HD
     * file is the current download, refilling them from its arguments only when one of the strings
     * is null.
     */
    private int hdProgress;
    private String hdProgressText;
    private String hdDownloaded;
    private String hdTotal;
    
    /**
     * Expected HD size in bytes, read from the format list with code "01". A progress broadcast
     * whose total differs replaces it. Zero lets refreshDownloadTypes drop HD from downloadType,
     * and updateHdDownloadState compares the bytes on disk against it.
     */
    private long hdSize;
    /**
     * State of the HD row: 3 while progress arrives, 5 after a complete broadcast or once the file
     * size reaches hdSize, 4 for cancel causes 0, 1 and 4, and 2 for cause 2. startHdDownload
     * plays rather than downloads when it is 5.
     */
    private int hdState = 0;
    /**
     * Starts at 1. States 0 and 5 count as valid in checkHdLicense, which queries the DRM manager
     * only while the state is neither, so a valid result is kept. refreshDownloadTypes can still
     * overwrite it from the database.
     */
    private int hdLicenseState = 1;
    /**
     * Which row started an archive restore: the HD play row sets 0 and the SD play row sets 1.
     * restoreItem reads it after the restore reply to start the matching download.
     */
    private int buyAction = 0;
    
    private RelativeLayout playNowSdLayout;
    private LinearLayout downloadControlSdLayout;
    private ImageView drmLockSdView;
    private ImageView pauseSdButton;
    private ImageView stopSdButton;
    private Button playNowSdButton;
    private ImageView playDrmLockSdView;
    private ProgressBar downloadProgressSd;
    private ProgressBar completeProgressSd;
    private TextView downloadPercentSd;
    private TextView downloadSizeSd;
    private ImageView wifiLockSdView;
    private TextView downloadSdText;
    
    /**
     * SD counterparts of the HD progress cache. onDownloadProgress writes them, and
     * updateSdProgress either overwrites them with its arguments or keeps them while this
     * product's SD file is the current download.
     */
    private int sdProgress;
    private String sdProgressText;
    private String sdDownloaded;
    private String sdTotal;
    
    /**
     * Expected SD size in bytes, taken from format code "02" and replaced by a differing broadcast
     * total. updateSdDownloadState divides by it to compute the percent, and refreshDownloadTypes
     * treats zero as no SD format.
     */
    private long sdSize;
    /**
     * Same state codes as hdState, applied to the SD row; startSdDownload plays at once when it
     * equals 5.
     */
    private int sdState = 0;
    /**
     * SD licence state, starting at 1. checkSdLicense caches states 0 and 5 and queries the DRM
     * manager only for other values.
     */
    private int sdLicenseState = 1;
    /**
     * True between onPause and onResume. It is passed to ErrorNotifier.handleError together with
     * provider error replies.
     */
    private boolean paused = false;
    /**
     * Becomes true once product data has been drawn, either from the cache in onResume or from a
     * successful reply to request 37. Progress broadcasts, image updates and UI refresh broadcasts
     * are ignored while it is false, and showMessage uses it to choose between a toast and an
     * alert.
     */
    private boolean visible = false;
    /**
     * Read from the product_id extra in onResume and compared against the product ids in every
     * download broadcast; onDestroy sets it to -1.
     */
    private int productId = 0;
    /**
     * Read from the mymedia_category extra. Value 5 sends play clicks to the archive restore and
     * makes updateDownloadViews draw only the restore entry rows. restoreItem switches it to 2 and
     * removes the extra from the activity intent.
     */
    private int myMediaCategory;
    /**
     * Quality label ("hd_sd" or "sd" text) appended after the slash in the licence line;
     * updateLicenseText keeps the previous label for pricing codes outside "01" to "04".
     */
    private String licenseTypeText;
    /**
     * One-entry list sent with request 38. It is kept as a field so that the ClassCastException
     * path in contentReceiver can resend exactly the same list.
     */
    private ArrayList archiveInfoList = new ArrayList();
    /**
     * Id returned by the last request 38; contentReceiver only treats a reply as an archive result
     * when its id matches this one.
     */
    private long archiveRequestId;
    
    /**
     * Price results from updatePurchaseInfo, where -1 means none. The type fields choose the label
     * prefix in updatePriceText. buyPriceIndex 0 and rentPriceIndex 2 are the promotion cases that
     * take the pricing code straight from the list in the click listeners.
     */
    private int buyPriceType = -1;
    private int rentPriceType = -1;
    private int buyPriceIndex = -1;
    private int rentPriceIndex = -1;
    /**
     * One Boolean per detail group; onCreate creates two, all false. False clamps a tall child row
     * to its minimum height and true lets it wrap its content. The collapse listener flips the
     * flag and the adapter reads it at each bind.
     */
    private ArrayList groupExpanded;
    /**
     * Measured content heights of the info and synopsis rows: measured height minus top and bottom
     * padding, zero until the first layout. The adapter compares them with its minimum heights to
     * clamp rows and to hide the group's more icon.
     */
    private int infoRowHeight = 0;
    private int synopsisRowHeight = 0;
    
    private ContentProviderHelper contentProvider;
    private DownloadHelper downloadHelper;
    private DownloadDatabase contentCache;
    private ProductDetail productInfo;

    /**
     * Id of the last request 37. contentReceiver treats a reply as product data only when its id
     * matches this one.
     */
    private long productRequestId;
    private DetailAdapter detailAdapter;
    private ExpandableListView expandableList;
    private LinearLayout detailLayout;
    private LinearLayout progressLayout;
    private LinearLayout purchaseLayout;
    /**
     * Backing list handed to DetailAdapter in initViews. buildDetailRows clears and refills it in
     * place, so the adapter's reference stays valid without rebinding.
     */
    private final ArrayList groupItems = new ArrayList();

    private PurchaseRequest pendingRequest = PurchaseRequest.Not_Request;
    /**
     * setDownloadType merges codes, so holding "01" and receiving "02" yields "09".
     * refreshDownloadTypes narrows "09" back to one code when a size is zero.
     */
    private String downloadType = null; // null, "01", "02", "09"
    /**
     * Quality that the next requestDownload passes to DownloadHelper. onResume and the product
     * reply set it to the current download's code for this product; the cancel listeners and the
     * handlers' what 0 clear it.
     */
    private String pendingDownloadType = null; // null, "01", "02"
    private String cachedDownloadType = null;
    private int licenseDays = -1;
    /**
     * Pricing code chosen for a purchase. It is set just before startPurchaseFlow and read back by
     * purchaseFlowHandler when building the purchase screen bundle.
     */
    private String pricingTypeCode = null;

    /**
     * Buy button. Rapid repeat clicks are ignored and an offline device gets a message. When
     * sign-in must be updated, Request_PurchaseFlowBuy is parked and sign-in opens; otherwise a
     * pricing code for mode 0 is chosen and the purchase flow starts.
     */
    private View.OnClickListener buyClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (!MediaHubUtils.isRapidClick()) {
                if (!MediaHubUtils.isNetworkConnected(MyMediaDetail.this)) {
                    CommonDialog.showSimpleMessage(MyMediaDetail.this,
                            getText(R.string.connection_unavailable),
                            getText(R.string.network_disconnected));
                } else if (MediaHubUtils.needsSignInUpdate(MyMediaDetail.this)) {
                    pendingRequest = PurchaseRequest.Request_PurchaseFlowBuy;  
                    ScreenNavigator.navigateForResult((Context) MyMediaDetail.this, ScreenNavigator.Screen.SIGN_IN_FLOW, (Bundle) null, 3); 
                 } else {
                     // Promotion case: the mode 0 code is taken directly. Otherwise a single code
                     // goes straight into the flow, and when getSinglePricingTypeCode returns
                     // null, requestPurchaseForDetail is used with priceHandler, which starts the
                     // flow once it gets what 1 with the code in obj.
                     if (buyPriceIndex == 0) { 
                         pricingTypeCode = MediaHubUtils.getPricingTypeCode(productInfo.pricingTypeList, 0); 
                         MediaHubUtils.startPurchaseFlow(MyMediaDetail.this, new ProductInfo(productInfo), pricingTypeCode, productId, productInfo.productTypeCode, purchaseFlowHandler);
                     } else {
                         String price = MediaHubUtils.getSinglePricingTypeCode(productInfo.pricingTypeList, 0);
                         if (price == null) {
                             MediaHubUtils.requestPurchaseForDetail(MyMediaDetail.this, 0, productInfo, priceHandler); 
                         } else {
                             pricingTypeCode = price; 
                             MediaHubUtils.startPurchaseFlow(MyMediaDetail.this, new ProductInfo(productInfo), pricingTypeCode, productId, productInfo.productTypeCode, purchaseFlowHandler);
                         }
                     }
                }
            }
        }
    };

    /**
     * Rent button. It follows the same steps as the buy button but uses mode 1, and its promotion
     * case is rentPriceIndex 2 instead of buyPriceIndex 0.
     */
    private View.OnClickListener rentClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (!MediaHubUtils.isRapidClick()) {
                if (!MediaHubUtils.isNetworkConnected(MyMediaDetail.this)) {
                    CommonDialog.showSimpleMessage(MyMediaDetail.this,
                            getText(R.string.connection_unavailable),
                            getText(R.string.network_disconnected));
                } else if (MediaHubUtils.needsSignInUpdate(MyMediaDetail.this)) {
                    pendingRequest = PurchaseRequest.Request_PurchaseFlowRent; 
                    ScreenNavigator.navigateForResult((Context) MyMediaDetail.this, ScreenNavigator.Screen.SIGN_IN_FLOW, (Bundle) null, 3); 
                } else {
                    if (rentPriceIndex == 2) { 
                        pricingTypeCode = MediaHubUtils.getPricingTypeCode(productInfo.pricingTypeList, 1); 
                        MediaHubUtils.startPurchaseFlow(MyMediaDetail.this, new ProductInfo(productInfo), pricingTypeCode, productId, productInfo.productTypeCode, purchaseFlowHandler);
                    } else {
                        String price = MediaHubUtils.getSinglePricingTypeCode(productInfo.pricingTypeList, 1);
                        if (price == null) {
                            MediaHubUtils.requestPurchaseForDetail(MyMediaDetail.this, 1, productInfo, priceHandler); 
                        } else {
                            pricingTypeCode = price; 
                            MediaHubUtils.startPurchaseFlow(MyMediaDetail.this, new ProductInfo(productInfo), pricingTypeCode, productId, productInfo.productTypeCode, purchaseFlowHandler);
                        }
                    }
                }
            }
        }
    };

    /**
     * HD play-row click. For category 5 the item is restored first, with buyAction 0 so
     * restoreItem follows with the HD download, behind the network and sign-in checks. Any other
     * category goes to startHdDownload, which picks between downloading and playing.
     */
    private View.OnClickListener playHdClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (!MediaHubUtils.isRapidClick()) {
            		MediaHubUtils.logNetworkStatus(MyMediaDetail.this);
                if (myMediaCategory == 5) {
                    buyAction = 0;
                    if (MediaHubUtils.isNetworkConnected(MyMediaDetail.this)) {
                        if (MediaHubUtils.needsSignInUpdate(MyMediaDetail.this)) {
                            pendingRequest = PurchaseRequest.Request_RestoreToMyMedia;
                            ScreenNavigator.navigateForResult((Context) MyMediaDetail.this, ScreenNavigator.Screen.SIGN_IN_FLOW, (Bundle) null, 3);
                         } else {
                            requestArchiveRestore();
                         }
                    } else {
                        CommonDialog.showToast(MyMediaDetail.this,
                                getText(R.string.no_network_available), Toast.LENGTH_LONG);
                    }
                } else {
                    startHdDownload();
                }
            }
        }
    };

    /**
     * Long press on the HD row. When hasPricing holds for the format list, a quality choice
     * answered on playChoiceHandler opens and the event is consumed. A rapid click or a false
     * hasPricing returns false, so the press is not consumed.
     */
    private View.OnLongClickListener playHdLongClickListener = new View.OnLongClickListener() {
        public boolean onLongClick(View view) {
            if (!MediaHubUtils.isRapidClick()) {
            		boolean available = MediaHubUtils.hasPricing(MyMediaDetail.this, productInfo.formatList, productId, productInfo.productTitle);
            		if (available) {
            				CommonDialog.showPlayQualityChoice(MyMediaDetail.this, productInfo.productTitle, playChoiceHandler);
            				return true;
            		}
            }
            return false;
        }
    };

    /**
     * SD play-row click. It mirrors the HD row but sets buyAction 1, so a successful restore
     * continues with startSdDownload. Outside category 5 it calls startSdDownload directly.
     */
    private View.OnClickListener playSdClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (!MediaHubUtils.isRapidClick()) {
            		MediaHubUtils.logNetworkStatus(MyMediaDetail.this);
                if (myMediaCategory == 5) {
                    buyAction = 1;
                    if (MediaHubUtils.isNetworkConnected(MyMediaDetail.this)) {
                        if (MediaHubUtils.needsSignInUpdate(MyMediaDetail.this)) {
                            pendingRequest = PurchaseRequest.Request_RestoreToMyMedia;
                            ScreenNavigator.navigateForResult((Context) MyMediaDetail.this, ScreenNavigator.Screen.SIGN_IN_FLOW, (Bundle) null, 3);
                         } else {
                        	requestArchiveRestore();
                         }
                     } else {
                        CommonDialog.showToast(MyMediaDetail.this,
                                getText(R.string.no_network_available), Toast.LENGTH_LONG);
                     }
                } else {
                    startSdDownload();
                }
            }
        }
    };

    /**
     * Pause and resume button of the HD row. When this product's "01" file is the current
     * download, updateDownload is called with action 1. Otherwise the press resumes HD: any
     * running download first gets action 0, then requestDownloadType queues "01". On an
     * unsupported network a coverage dialog opens whose text depends on whether
     * getAvailableNetwork returns "02".
     */
    private View.OnClickListener downloadHdClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (!MediaHubUtils.isRapidClick()) {
            		MediaHubUtils.logNetworkStatus(MyMediaDetail.this);
                DownloadInfo downloadInfo = downloadHelper.getCurrentInfo();
                String videoAttrTypeCode = "";
                int currentProductId = 0;
                // With no current download the empty code and id 0 fail the first test below, so
                // the press takes the resume branch.
                if (downloadInfo != null) {
                    videoAttrTypeCode = downloadInfo.videoAttrTypeCode;
                    currentProductId = downloadInfo.productId;
                }
                if (NetworkHelper.isSupportedNetwork(MyMediaDetail.this)) {
                    if (currentProductId == productId && videoAttrTypeCode.equals("01")) {
                         downloadHelper.updateDownload(new DownloadInfo(productId, productInfo.productTitle, "01"), 1);
                    } else if (MediaHubUtils.needsSignInUpdate(MyMediaDetail.this)) {
                        pendingRequest = PurchaseRequest.Request_Resume_HD;
                        ScreenNavigator.navigateForResult((Context) MyMediaDetail.this, ScreenNavigator.Screen.SIGN_IN_FLOW, (Bundle) null, 3);
                     } else {
                         if (downloadHelper.isDownloading()) {
                             downloadHelper.updateDownload(new DownloadInfo(productId, productInfo.productTitle, "01"), 0);
                         }
                         requestDownloadType("01", false);
                     }
                } else {
                    if (NetworkHelper.getAvailableNetwork(MyMediaDetail.this).equals("02")) {
                        CommonDialog.showVerifyCoverage(MyMediaDetail.this,
                                getText(R.string.connect_to_wifi_or_4g_popup), wifiSettingsHandler);
                    } else {
                        CommonDialog.showVerifyCoverage(MyMediaDetail.this,
                                getText(R.string.connect_to_wifi_popup), wifiSettingsHandler);
                    }
                }
            }
        }
    };
    
    /**
     * Pause and resume button of the SD row. It works like the HD button with code "02" and parks
     * Request_Resume_SD when sign-in is needed.
     */
    private View.OnClickListener downloadSdClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (!MediaHubUtils.isRapidClick()) {
            		MediaHubUtils.logNetworkStatus(MyMediaDetail.this);
                DownloadInfo downloadInfo = downloadHelper.getCurrentInfo();
                String videoAttrTypeCode = "";
                int currentProductId = 0;
                if (downloadInfo != null) {
                    videoAttrTypeCode = downloadInfo.videoAttrTypeCode;
                    currentProductId = downloadInfo.productId;
                }
                if (NetworkHelper.isSupportedNetwork(MyMediaDetail.this)) {
                    if (currentProductId == productId && videoAttrTypeCode.equals("02")) {
                         downloadHelper.updateDownload(new DownloadInfo(productId, productInfo.productTitle, "02"), 1);
                    } else if (MediaHubUtils.needsSignInUpdate(MyMediaDetail.this)) {
                        pendingRequest = PurchaseRequest.Request_Resume_SD;
                        ScreenNavigator.navigateForResult((Context) MyMediaDetail.this, ScreenNavigator.Screen.SIGN_IN_FLOW, (Bundle) null, 3);
                     } else {
                         if (downloadHelper.isDownloading()) {
                             downloadHelper.updateDownload(new DownloadInfo(productId, productInfo.productTitle, "02"), 0);
                         }
                         requestDownloadType("02", false);
                     }
                } else {
                    if (NetworkHelper.getAvailableNetwork(MyMediaDetail.this).equals("02")) {
                        CommonDialog.showVerifyCoverage(MyMediaDetail.this,
                                getText(R.string.connect_to_wifi_or_4g_popup), wifiSettingsHandler);
                    } else {
                        CommonDialog.showVerifyCoverage(MyMediaDetail.this,
                                getText(R.string.connect_to_wifi_popup), wifiSettingsHandler);
                    }
                }
            }
        }
    };
    
    /**
     * HD stop button. The cached downloaded text and the pending type are cleared before action 2
     * is sent for code "01", so a later redraw of the active row refills its size text.
     */
    private View.OnClickListener cancelHdClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            hdDownloaded = null;
            pendingDownloadType = null;
            downloadHelper.updateDownload(new DownloadInfo(productId, productInfo.productTitle, "01"), 2);
        }
    };

    /**
     * SD stop button, the same as the HD one with code "02".
     */
    private View.OnClickListener cancelSdClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            sdDownloaded = null;
            pendingDownloadType = null;
            downloadHelper.updateDownload(new DownloadInfo(productId, productInfo.productTitle, "02"), 2);
        }
    };

    /**
     * HD play-now button. Pricing codes "01" and "02" play quality "01"; any other pricing code
     * plays "02".
     */
    private View.OnClickListener playHdNowClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (!MediaHubUtils.isRapidClick()) {
                if (productInfo.pricingTypeCode.equals("01") || productInfo.pricingTypeCode.equals("02")) {
                    MediaHubUtils.playContent(MyMediaDetail.this, "01", productId, productInfo.productTitle,
                            productInfo.orderId, productInfo.orderItemId, productInfo.pricingTypeCode, productInfo.productId, productInfo.formatIndex, false);
                } else {
                    MediaHubUtils.playContent(MyMediaDetail.this, "02", productId, productInfo.productTitle,
                            productInfo.orderId, productInfo.orderItemId, productInfo.pricingTypeCode, productInfo.productId, productInfo.formatIndex, false);
                }
            }
        }
    };

    private View.OnClickListener playSdNowClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (!MediaHubUtils.isRapidClick()) {
                MediaHubUtils.playContent(MyMediaDetail.this, "02", productId, productInfo.productTitle,
                        productInfo.orderId, productInfo.orderItemId, productInfo.pricingTypeCode, productInfo.productId, productInfo.formatIndex, false);
            }
        }
    };

    /**
     * Receives the pricing code resolved by requestPurchaseForDetail. Only what 1 is handled: obj
     * becomes pricingTypeCode and the purchase flow starts with it.
     */
    public final Handler priceHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1: {
                    pricingTypeCode = (String) msg.obj;
                    MediaHubUtils.startPurchaseFlow(MyMediaDetail.this, new ProductInfo(productInfo), pricingTypeCode, productId, productInfo.productTypeCode, purchaseFlowHandler); 
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * On what 1, opens the purchase screen with request code 4, passing the product id, the chosen
     * pricing code, the product type and a ProductInfo built from productInfo. onActivityResult
     * case 4 handles the result.
     */
    public final Handler purchaseFlowHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1: {

                	Bundle bundle = new Bundle();
                    bundle.putInt("product_id", productId);
                    bundle.putString("pricing_type_code", pricingTypeCode); 
                    bundle.putString("product_type", productInfo.productTypeCode);
                    bundle.putParcelable("product_info", new ProductInfo(productInfo));
                    ScreenNavigator.navigateForResult(MyMediaDetail.this, ScreenNavigator.Screen.PURCHASE_FLOW, bundle, 4);
                    break;

                }
                default:
                    break;
            }
        }
    };

    /**
     * Answer from the format-select dialog, with the chosen code in obj. For "01" or "09" with HD
     * available, the code is recorded and the download starts. Without HD but with a
     * shared-and-yes hdmiYn, the stored meassage_again value decides between starting at once and
     * showing the HDMI notice. Otherwise an unsupported notice offers SD through
     * sdDownloadHandler. Any other code starts at once.
     */
    public final Handler downloadConfirmHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1: {
                    String type = (String)msg.obj;
                    
                    MediaHubUtils.logNetworkStatus(MyMediaDetail.this);
                    if (type.equals("01") || type.equals("09")) {
                        if (NetworkHelper.isHdAvailable(MyMediaDetail.this)) {
                            setDownloadType(type);
                            updateDownloadViews();
                            
                            // "09" starts two downloads in sequence: requestDownloadType sets
                            // pendingDownloadType before each call, so "01" is requested first and
                            // "02" second, and each requestDownload merges its code back into
                            // downloadType.
                            if (type.equals("09")) {
                                requestDownloadType("01", false);
                                requestDownloadType("02", false);
                            } else {
                                requestDownload(false);
                            }
                        } else if (MediaHubUtils.isSharedAndYes(productInfo.hdmiYn)) {
                            // A stored value other than "no" skips the notice. A null value or
                            // "no" shows the HDMI notice, whose answer comes back on
                            // hdDownloadHandler with the same code.
                            String storedVar = MediaHubUtils.getStoredValue(MyMediaDetail.this, "meassage_again");
                            if (storedVar != null && !storedVar.equals("no")) {
                                setDownloadType(type);
                                updateDownloadViews();
                                
                                if (type.equals("09")) {
                                    requestDownloadType("01", false);
                                    requestDownloadType("02", false);
                                } else {
                                    requestDownload(false);
                                }
                            } else {
                                String message = (String) getText(R.string.hd_support_message_supported_via_hdmi);
                                CommonDialog.showHdSupport(MyMediaDetail.this, message, true, hdDownloadHandler);
                            }
                        } else {
                            // The unsupported message is formatted with the device model name from
                            // the content API.
                            String deviceModelName = Main.getContentApi(MyMediaDetail.this).getDeviceModel();
                            String message = String.format((String) getResources().getText(R.string.hd_support_message_not_support), deviceModelName);
                            CommonDialog.showHdSupport(MyMediaDetail.this, message, false, sdDownloadHandler);
                        }
                    } else {
                        setDownloadType(type);
                        updateDownloadViews();
                        requestDownload(false);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Quality chosen from the long-press dialog. An obj equal to the play_sd string plays "02";
     * any other obj, including null, plays "01".
     */
    public final Handler playChoiceHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 1: {
                    int positiveIndex = 0;
                    String quality = "01";
                    if (msg.obj != null) {
                        if (msg.obj.equals(getString(R.string.play_sd))) {
                            positiveIndex = 1;
                        }
                    }
                    if (positiveIndex == 1) {
                        quality = "02";
                    }
                    MediaHubUtils.playContent(MyMediaDetail.this, quality, productId, productInfo.productTitle,
                            productInfo.orderId, productInfo.orderItemId, productInfo.pricingTypeCode, productInfo.productId, productInfo.formatIndex, false);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Answer to the HD-unsupported notice: what 0 drops the pending type and what 1 starts an SD
     * download instead.
     */
    public final Handler sdDownloadHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 0: {
                    pendingDownloadType = null;
                    break;
                }
                case 1: {
                    MediaHubUtils.logNetworkStatus(MyMediaDetail.this);
                    setDownloadType("02");
                    updateDownloadViews();
                    requestDownload(false);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Answer to the HDMI notice: what 0 drops the pending type; what 1 records the code from obj
     * and starts it, with "09" again split into "01" then "02".
     */
    public final Handler hdDownloadHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 0: {
                    pendingDownloadType = null;
                    break;
                }
                case 1: {
                    String type = (String)msg.obj;
                    
                    MediaHubUtils.logNetworkStatus(MyMediaDetail.this);
                    setDownloadType(type);
                    updateDownloadViews();
                    
                    if (type.equals("09")) {
                        requestDownloadType("01", false);
                        requestDownloadType("02", false);
                    } else {
                        requestDownload(false);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Finishes the screen on what 0 or 1 and ignores other values.
     */
    public final Handler finishHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0: {
                    finish();

                    break;
                }
                case 1: {
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Routes ErrorNotifier results by arg1: 0, 1 and 2 forward msg.what to finishOnlyHandler and 9
     * forwards it to openWebHandler. Both of those act only on what 1, so any other what leaves
     * the screen open.
     */
    public Handler errorHandler = new Handler() {
        public void handleMessage(Message msg) {
        	 switch (msg.arg1) {
             case 0:
             case 1:
             case 2:
                 finishOnlyHandler.sendEmptyMessage(msg.what);
                 break;
             case 9:
                 openWebHandler.sendEmptyMessage(msg.what);
                 break;
             default:
                 break;
        	 }
        }
    };

    /**
     * Finishes on what 1 only while visible is false, so an error that arrives after the details
     * are drawn leaves the screen in place.
     */
    public final Handler finishIfVisibleHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1: {
                    if (!visible) {
                        finish();
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Finishes on what 1 only; used for replies that carry a non-zero result code.
     */
    public final Handler finishOnlyHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1: {
                    finish();

                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * On what 1, opens a fixed web page with a VIEW intent through this activity's startActivity
     * override.
     */
    public final Handler openWebHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 1: {
                    startActivity(new Intent("android.intent.action.VIEW", Uri.parse("http://www.google.com")));
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Same behaviour as finishHandler: what 0 or 1 finishes and other values are ignored.
     */
    public final Handler finishAltHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 0: {
                    finish();
                    break;
                }
                case 1: {
                    finish();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Finishes on any message, whatever its what value.
     */
    public final Handler finishSimpleHandler = new Handler() {
        public void handleMessage(Message msg) {

            finish();
        }
    };

    /**
     * On what 1, opens the system Wi-Fi settings. The NEW_TASK flag starts them in their own task.
     */
    public final Handler wifiSettingsHandler = new Handler() {
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 1: {
                    Intent wifiSettingsIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    wifiSettingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
                    wifiSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(wifiSettingsIntent);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Receives content provider replies plus image-update and SD card dialog broadcasts. Error
     * handler, what and text start empty, with -1 as the what value; failure branches fill them,
     * and showMessage is called once per RESPONSE bundle, doing nothing while what is still -1.
     */
    private BroadcastReceiver contentReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            Handler apErrorHandler = null;
            int apErrorMsgWhat = -1;
            CharSequence apErrorMsg = null;
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals("com.samsung.mediahub.contentProvider.RESPONSE")) {
                        Bundle bundle = intent.getExtras();
                        if (bundle != null) {
                            RequestMessage request = contentProvider.getRequestMessage(bundle);
                            // A true response_msg means the result is in ResultCache under the
                            // reply's request id. A false one carries error_code and error_msg,
                            // which go to ErrorNotifier with errorHandler.
                            if (bundle.getBoolean("response_msg")) {
                                // true: normal, false: error
                                if (contentProvider.matchesRequestId(request, productRequestId)) {
                                    try {
                                        // The cast is inside the try block, so a cached object of
                                        // another type lands in the catch block, which sends the
                                        // request again.
                                        final SectionGroup data = (SectionGroup) ResultCache.removeObject(request.requestId);
                                        if (data != null) {
                                            if (data.resultCode == 0) {
                                                // Picks the entry whose productId equals this
                                                // screen's. If none matches, productInfo keeps its
                                                // previous value, which is the empty ProductDetail
                                                // from onCreate on a first load.
                                                for (int i = 0; i < data.myMediaList.size(); i++) {
                                                    if (((ProductDetail) data.myMediaList.get(i)).productId == productId) {
                                                        productInfo = (ProductDetail) data.myMediaList.get(i);
                                                        break;
                                                    }
                                                }

                                                // Download type and pending type are reloaded before
                                                // anything is drawn, so the rows reflect any
                                                // download that started while the request was in
                                                // flight.
                                                loadDownloadType();
                                                DownloadInfo downloadInfo = downloadHelper.getCurrentInfo();
                                                if (downloadInfo != null && downloadInfo.productId == productId) {
                                                    pendingDownloadType = downloadInfo.videoAttrTypeCode;
                                                } else {
                                                    pendingDownloadType = null;
                                                }
                                                
                                                // Detail rows are built here only for layout class
                                                // 0, the same class that shows the expandable list
                                                // focus in showOnlySecond.
                                                if (NetworkHelper.getScreenLayoutClass(MyMediaDetail.this) == 0) {
                                                    buildDetailRows();
                                                }
                                                
                                                // The sizes must be set before refreshDownloadTypes,
                                                // which narrows downloadType when a size is zero.
                                                // updatePurchaseInfo must run before
                                                // updateDownloadViews, which reads the price types
                                                // and indexes it fills.
                                                hdSize = MediaHubUtils.getFormatSize(productInfo.formatList, "01");
                                                sdSize = MediaHubUtils.getFormatSize(productInfo.formatList, "02");
                                                licenseDays = MediaHubUtils.getFormatMode(productInfo.formatList);

                                                refreshDownloadTypes();
                                                updateDetailInfo();
                                                updatePurchaseInfo();
                                                updateLicenseText();
                                                updateDownloadViews();
                                                
                                                // visible is set before the overlay is hidden;
                                                // progress broadcasts and image updates check this
                                                // flag from here on.
                                                visible = true;
                                                showOnlySecond(progressLayout, detailLayout);
                                                
                                                // The database save and the last-updated touch run
                                                // on a new thread, off the main thread that runs
                                                // this receiver.
                                                new Thread(new Runnable() {
                                                    
                                                    @Override
                                                    public void run() {
                                                        contentCache.saveProducts(MyMediaDetail.this, downloadHelper, data.myMediaList);
                                        
                                                        Main.getContentApi(MyMediaDetail.this).touchMyMediaLastUpdated();
                                                    }
                                                }).start();
                                                
                                                // A new list with the same entries is submitted, so
                                                // the provider receives a list object separate from
                                                // data.myMediaList.
                                                ArrayList oldData = new ArrayList();
                                                oldData.addAll(data.myMediaList);
                                                
                                                contentProvider.submitList(oldData, 1);
                                            } else {
                                                // A non-zero result code is reported through
                                                // showMessage using the server's client message, or
                                                // the error text getValueOrError builds, with
                                                // finishOnlyHandler.
                                                apErrorMsg = MediaHubUtils.getValueOrError(context, data.clientMessage,
                                                        data.resultCode);
                                                apErrorMsgWhat = 10;
                                                apErrorHandler = finishOnlyHandler;
                                            }
                                        } else {
                                            // A missing cached result means no usable reply.
                                            // finishIfVisibleHandler finishes only while nothing
                                            // has been drawn yet.
                                            apErrorMsg = getText(R.string.could_not_find_server);
                                            apErrorMsgWhat = 10;
                                            apErrorHandler = finishIfVisibleHandler;
                                        }
                                    } catch (ClassCastException e) {
                                        // Unexpected result type: request the product list again
                                        Bundle tempBundle = new Bundle();
                                        // On an unexpected result type, request 37 is sent again
                                        // and its new id replaces productRequestId, so the stale
                                        // reply id no longer matches.
                                        productRequestId = contentProvider.sendRequest(37, tempBundle);
                                    }
                                } else if (contentProvider.matchesRequestId(request, archiveRequestId)) {
                                    try {
                                        IdLabel data = (IdLabel) ResultCache.removeObject(request.requestId);
                                        if (data != null) {
                                            if (data.resultCode == 0) {
                                                // A zero result code resets the database entries and
                                                // continues into a download or an expiry message
                                                // inside restoreItem.
                                                restoreItem();
                                            } else {
                                                apErrorMsg = MediaHubUtils.getValueOrError(context, data.clientMessage,
                                                        data.resultCode);
                                                apErrorMsgWhat = 10;
                                                apErrorHandler = finishOnlyHandler;
                                            }
                                        } else {
                                            apErrorMsg = getText(R.string.could_not_find_server);
                                            apErrorMsgWhat = 10;
                                            apErrorHandler = finishIfVisibleHandler;
                                        }
                                        // The overlay shown by requestArchiveRestore is hidden on
                                        // success and on both failure branches. The
                                        // ClassCastException path skips this line because it
                                        // resends the request.
                                        progressLayout.setVisibility(View.GONE);
                                    } catch (ClassCastException e) {
                                        // Unexpected result type: request the archive again
                                        Bundle tempBundle = new Bundle();
                                        // The resend reuses the same archive list and command, and
                                        // stores the new id in archiveRequestId.
                                        tempBundle.putParcelableArrayList("archive_info", archiveInfoList);
                                        tempBundle.putString("archive_cmd", "02");
                                        archiveRequestId = contentProvider.sendRequest(38, tempBundle);
                                    }
                                }
                            } else {
                                // Provider-level failure: error code and message go to
                                // ErrorNotifier together with the paused flag, and errorHandler
                                // acts on its reply.
                                int errorCode = bundle.getInt("error_code");
                                String errorMsg = bundle.getString("error_msg");
                                ErrorNotifier.handleError(MyMediaDetail.this, paused, false, errorCode,
                                        errorMsg, errorHandler);
                            }
                            // showMessage runs once per RESPONSE bundle; it does nothing unless
                            // one of the branches above set a what value.
                            showMessage(apErrorMsgWhat, apErrorMsg, apErrorHandler);
                        }
                    } else if (action.equals("com.samsung.mediahub.contentProvider.RESPONSE_IMAGE_UPDATED")) {
                        if (visible) {
                        		// The cover image is reloaded only after details are drawn.
                        		// updateDetailInfo resubmits the product when the first load
                        		// fails.
                        		MediaHubUtils.loadImageOrDefault(coverArtView, productInfo.thumbnailUrl, 2);
                        }
                    } else if (action.equals("dismiss_insert_sdcard_dialog") || action.equals("dismiss_only_insert_sdcard_dialog")) {
                        // Either dismiss broadcast closes the shared dialog; a null field makes a
                        // repeated dismiss a no-op.
                        if (insertSdcardDialog != null) {
                            insertSdcardDialog.dismiss();
                            insertSdcardDialog = null;
                        }
                    } else if (NetworkHelper.getScreenLayoutClass(MyMediaDetail.this) == 0 && action.equals("create_insert_sdcard_dialog")) {
                        insertSdcardDialog = CommonDialog.showSdCardInserted(MyMediaDetail.this);
                    }
                }
            }
        }
    };
    
    /**
     * Download broadcasts. Registered in onCreate and unregistered in onDestroy, so unlike
     * contentReceiver it also receives while the screen is paused, and it updates the row state
     * fields even then.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals("com.samsung.mediahub.download.ACTION_DOWNLOAD_COMPLETE")) {
                        Bundle bundle = intent.getExtras();
                        // Completion is keyed by the cancel_productId extra. Attr type "01" marks
                        // HD as 5, and any other type marks SD.
                        int id = bundle.getInt("com.samsung.mediahub.download.cancel_productId");
                        String attrType = bundle.getString("com.samsung.mediahub.download.attr_type");
                        if (id == productId) {
                            if (attrType.equals("01")) {
                                hdState = 5;
                            } else {
                                sdState = 5;
                            }
                            updateDownloadViews();
                        }
                    } else if (action.equals("com.samsung.mediahub.download.ACTION_DOWNLOADING_STATE")) { 
                        MediaHubUtils.logInfo("MediaHubAPP", "mDownloadReceiver - mDownloadHelper.getDownloadingProductId() = " + downloadHelper.getDownloadState());
                        MediaHubUtils.logInfo("MediaHubAPP", "mDownloadReceiver - mProductId = " + productId);
                        // Progress is applied only when DownloadHelper's getDownloadState equals
                        // this product id and the details are drawn; every other progress
                        // broadcast is logged and dropped.
                        if (downloadHelper.getDownloadState() == productId && visible == true) {
                            Bundle bundle = intent.getExtras();
                            // Missing extras default to -1 for PROGRESS and to 0 for the byte
                            // counts.
                            int progress = bundle.getInt("PROGRESS", -1);
                            long current = bundle.getLong("current", 0);
                            long total = bundle.getLong("total", 0);
                            String attrType = bundle.getString("com.samsung.mediahub.download.attr_type");
                            if (attrType.equals("01")) {
                                // When the broadcast total differs from the stored size, the
                                // stored size takes the total before drawing, so the later percent
                                // math in updateHdDownloadState divides by the size the download
                                // reported.
                                if (total == hdSize) {
                                    onDownloadProgress(attrType, current, total, progress);
                                } else {
                                    hdSize = total;
                                    onDownloadProgress(attrType, current, total, progress);
                                }
                            } else {
                                // The SD branch follows the same rule: sdSize follows the reported
                                // total.
                                if (total == sdSize) {
                                    onDownloadProgress(attrType, current, total, progress);
                                } else {
                                    sdSize = total;
                                    onDownloadProgress(attrType, current, total, progress);
                                }
                            }
                        }
                    } else if (action.equals("com.samsung.mediahub.download.ACTION_DOWNLOAD_CANCELED")) {
                        Bundle bundle = intent.getExtras();
                        int cause = bundle.getInt("com.samsung.mediahub.download.cause");
                        int cancelProductId = bundle.getInt("com.samsung.mediahub.download.cancel_productId");
                        String attrType = bundle.getString("com.samsung.mediahub.download.attr_type");
                        
                        // downloadType is reloaded for every cancel broadcast, even one for
                        // another product, because another product's cancel can change what is
                        // stored for this one.
                        loadDownloadType();
                        if (cancelProductId == productId) {
                            // Causes 0, 1 and 4 mark the row as 4. Cause 2 also zeroes the
                            // progress bar and marks it 2. Any other cause changes nothing but
                            // downloadType. A null attr type is treated as SD.
                            switch (cause) {
                                case 0:
                                case 1:
                                case 4: {
                                    if (attrType != null && attrType.equals("01")) {
                                        hdState = 4;
                                    } else {
                                        sdState = 4;
                                    }
                                    updateDownloadViews();
                                    break;
                                }
                                case 2: {
                                    if (attrType != null && attrType.equals("01")) {
                                        hdProgress = 0;
                                        downloadProgressHd.setProgress(hdProgress);
                                        hdState = 2;
                                    } else {
                                        sdProgress = 0;
                                        downloadProgressSd.setProgress(sdProgress);
                                        sdState = 2;
                                    }                                   
                                    updateDownloadViews();
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                    } else if (action.equals("com.samsung.mediahub.download.ACTION_DOWNLOAD_UI_UPDATE")) {
                        // Incomplete files for this product are deleted and the type reloaded
                        // before redrawing, so the rows only show files that still exist.
                        if (visible) {
                            MediaHubUtils.deleteIncompleteFiles(MyMediaDetail.this, productId);
                            loadDownloadType();
                            updateDownloadViews();
                        }
                    } else if (action.equals("com.samsung.mediahub.download.ACTION_UPDATE_LICENSE")) {
                        // A licence update reloads licence states from the database before the
                        // licence text and rows are redrawn.
                        if (visible) {
                            refreshDownloadTypes();
                            updateLicenseText();
                            updateDownloadViews();
                        }   
                    }
                }
            }
        }
    };

    /**
     * pricingType 0 fills the buy label and any other value fills the rent label. A set promotion
     * index with non-empty getPriceText text shows that text as is. Otherwise the prefix comes
     * from the price type: 1 uses the mode price, 2 the "01" (buy) or "02" (rent) code price, and
     * 3 the "03" or "04" code price. Any other type leaves the label unchanged.
     */
    private void updatePriceText(int pricingType) {

        if (pricingType == 0) {
            String buyPrice = MediaHubUtils.getPriceText(MyMediaDetail.this, productInfo.pricingTypeList, 0);
            if (buyPriceIndex == -1 || buyPrice == null || buyPrice.isEmpty()) {
	            	switch (buyPriceType) {
	            	case 1:
	            		buyPriceView.setText(getText(R.string.buy)+" "+MediaHubUtils.getPriceText(this,productInfo.pricingTypeList,0));
	            		break;
	            	case 2:
	            		buyPriceView.setText(getText(R.string.buy_hd)+" "+MediaHubUtils.getPriceTextForType(this,productInfo.pricingTypeList,"01"));
	            		break;
	            	case 3:
	            		buyPriceView.setText(getText(R.string.buy_sd)+" "+MediaHubUtils.getPriceTextForType(this,productInfo.pricingTypeList,"03"));
	            		break;	
	            	}
            } else {
            		buyPriceView.setText(buyPrice);
            }
        } else {
            String rentPrice = MediaHubUtils.getPriceText(MyMediaDetail.this, productInfo.pricingTypeList, 1);
            if (rentPriceIndex == -1 || rentPrice == null || rentPrice.isEmpty()) {
	            	switch (rentPriceType) {
	            	case 1:
	            		rentPriceView.setText(getText(R.string.rent)+" "+MediaHubUtils.getPriceText(this,productInfo.pricingTypeList,1));
	            		break;
	            	case 2:
	            		rentPriceView.setText(getText(R.string.rent_hd)+" "+MediaHubUtils.getPriceTextForType(this,productInfo.pricingTypeList,"02"));
	            		break;
	            	case 3:
	            		rentPriceView.setText(getText(R.string.rent_sd)+" "+MediaHubUtils.getPriceTextForType(this,productInfo.pricingTypeList,"04"));
	            		break;	
	            	}
            } else {
            		rentPriceView.setText(rentPrice);
            }
        }
    }
    
    /**
     * A msgWhat of -1 means there is nothing to report. Once details are drawn, any message
     * becomes a short toast. Before that, only msgWhat 10 is shown, as an alert that receives the
     * given handler; other values are dropped.
     */
    private void showMessage(int msgWhat, CharSequence msg, Handler hander) {
        if (msgWhat != -1) {            
            if (visible) {
                Toast.makeText(MyMediaDetail.this, msg, Toast.LENGTH_SHORT).show();
            } else {
                if (msgWhat == 10) {
                    CommonDialog.showSimpleAlert(MyMediaDetail.this, msg, hander);
                }
            }
        }
    }

    /**
     * Shows the first view and hides the second; either argument may be null.
     */
    private void showOnlyFirst(View firstView, View secondView) {
        if (firstView != null) {
            firstView.setVisibility(View.VISIBLE);
        }
        if (secondView != null) {
            secondView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Merges a new quality into downloadType. A null type takes the code as is, the same code
     * keeps it, and any mix becomes "09", which then stays "09". For example, "02" followed by
     * "01" gives "09". pendingDownloadType takes the code, except that "09" maps to "01".
     */
    private void setDownloadType(String type) {
        if (downloadType == null) {
            downloadType = type;
        } else if (downloadType.equals("01")) {
            if (type.equals("01")) {
                downloadType = "01";
            } else {
                downloadType = "09";
            }
        } else if (downloadType.equals("02")) {
            if (type.equals("02")) {
                downloadType = "02";
            } else {
                downloadType = "09";
            }
        } else {
            downloadType = "09";
        }

        if (type.equals("09")) {
            pendingDownloadType = "01";
        } else {
            pendingDownloadType = type;
        }
    }
    
    /**
     * Applies one progress broadcast. For an empty pricing code, or a rental code ("02", "04",
     * "06") whose rental has expired, the download gets action 5 and the row is not updated.
     * Otherwise the row's state becomes 3, the cache fields are refreshed and the bar is redrawn.
     */
    private void onDownloadProgress(String type, long current, long total, int progress) {

        // progress is already a whole percent from the broadcast; it is formatted as plain digits,
        // for example 42 becomes "42".
        String progressText = String.format("%d", progress).toString();
        String download = MediaHubUtils.formatFileSize(this, current);
        String max = MediaHubUtils.formatFileSize(this, total);
        if ((productInfo.pricingTypeCode.equals("") || productInfo.pricingTypeCode.equals("02") || productInfo.pricingTypeCode.equals("04")
             || productInfo.pricingTypeCode.equals("06")) && (productInfo.pricingTypeCode.equals("") || isRentalExpired(productInfo))) {
            downloadHelper.updateDownload(new DownloadInfo(productId, productInfo.productTitle, type), 5);
        } else {
            if (type.equals("01")) {
                hdState = 3;
                hdProgressText = progressText;
                hdDownloaded = download;
                hdTotal = max;
                hdProgress = progress;
                // 2097152 is 2 × 1024 × 1024, so play-now stays disabled at exactly 2 MiB and
                // turns on from the next byte.
                if (current > 2097152L) {    // if downloaded data is over 2MB
                    playNowHdButton.setEnabled(true);
                } else {
                    playNowHdButton.setEnabled(false);
                }

                // The cache fields are written before this call, so the active-download branch
                // inside updateHdProgress draws these fresh values.
                updateHdProgress(download, max, progress, progressText);
                // Layout class 1 uses the plain pause selector and other classes use the ics
                // variant; the same class split repeats for every button image here.
                if (NetworkHelper.getScreenLayoutClass(MyMediaDetail.this) == 1) {
                    pauseHdButton.setImageResource(R.drawable.selector_detail_download_pause_btn);
                } else {
                    pauseHdButton.setImageResource(R.drawable.ics_selector_detail_download_pause_btn);
                }
            } else {
                sdState = 3;
                
                sdProgressText = progressText;
                sdDownloaded = download;
                sdTotal = max;
                sdProgress = progress;                

                if (current > 2097152L) {    // if downloaded data is over 2MB
                    playNowSdButton.setEnabled(true);
                } else {
                    playNowSdButton.setEnabled(false);
                }
                
                updateSdProgress(download, max, progress, progressText);
                if (NetworkHelper.getScreenLayoutClass(MyMediaDetail.this) == 1) {
                    pauseSdButton.setImageResource(R.drawable.selector_detail_download_pause_btn);
                } else {
                    pauseSdButton.setImageResource(R.drawable.ics_selector_detail_download_pause_btn);
                }
            }
        }
    }

    /**
     * Draws the SD row in its progress form. When this product's "02" file is not the current
     * download, the arguments are stored and a waiting or paused label with a resume icon appears.
     * Otherwise the stored values are used, refilled only when one is null, with the pause or
     * no-Wi-Fi icon.
     */
    private void updateSdProgress(String download, String max, int progress, String progressText) {
        downloadControlSdLayout.setVisibility(View.VISIBLE);
        downloadSizeSd.setVisibility(View.VISIBLE);
        downloadProgressSd.setVisibility(View.VISIBLE);
        completeProgressSd.setVisibility(View.GONE);
        drmLockSdView.setVisibility(View.GONE);
        // Locks are cleared first and shown again only when the SD licence check fails; that check
        // also refreshes dueDate.
        updateLockIcons(false, false);
        DownloadInfo downloadInfo = downloadHelper.getCurrentInfo();
        if (!checkSdLicense()) {
            updateLockIcons(false, true);
        }
        if (downloadInfo == null || downloadInfo.productId != productId || !downloadInfo.videoAttrTypeCode.equals("02")) {
            sdDownloaded = download;
            sdTotal = max;
            sdProgress = progress;
            sdProgressText = progressText;
            
            downloadProgressSd.setProgress(sdProgress);                              
            // checkDownloaded true shows the wait-to-download label, and false shows the paused
            // label.
            if (downloadHelper.checkDownloaded(productId, "02")) {
                downloadPercentSd.setText(getString(R.string.wait_to_download_sd));
            } else {
                downloadPercentSd.setText(getString(R.string.download_paused_sd));
            }

            // On an unsupported network the no-Wi-Fi image replaces the resume icon.
            if (NetworkHelper.isSupportedNetwork(MyMediaDetail.this)) {
                if (NetworkHelper.getScreenLayoutClass(this) == 1) {
                    pauseSdButton.setImageResource(R.drawable.selector_detail_download_resume_btn);
                } else {
                    pauseSdButton.setImageResource(R.drawable.ics_selector_detail_download_resume_btn);
                }
            } else {
                if (NetworkHelper.getScreenLayoutClass(this) == 1) {
                    pauseSdButton.setImageResource(R.drawable.selector_btn_download_no_wifi);
                } else {
                    pauseSdButton.setImageResource(R.drawable.detail_downloading_icon_no_wifi);
                }
            }
            
        } else {
            
            if (sdDownloaded == null || sdTotal == null || sdProgressText == null) {
                sdDownloaded = download;
                sdTotal = max;
                sdProgress = progress;
                sdProgressText = progressText;
            }
            
            // At 99 or 100 percent the full complete bar, fixed at 100 in initViews, replaces the
            // progress bar.
            if (sdProgress < 99) {
                downloadProgressSd.setVisibility(View.VISIBLE);
                downloadProgressSd.setProgress(sdProgress);
                completeProgressSd.setVisibility(View.GONE);
            } else {
                downloadProgressSd.setVisibility(View.GONE);
                completeProgressSd.setVisibility(View.VISIBLE);
                completeProgressSd.setProgress(sdProgress);
            }
            if (NetworkHelper.isSupportedNetwork(MyMediaDetail.this)) {
                if (NetworkHelper.getScreenLayoutClass(this) == 1) {
                    pauseSdButton.setImageResource(R.drawable.selector_detail_download_pause_btn);
                } else {
                    pauseSdButton.setImageResource(R.drawable.ics_selector_detail_download_pause_btn);
                }
            } else {
                if (NetworkHelper.getScreenLayoutClass(this) == 1) {
                    pauseSdButton.setImageResource(R.drawable.selector_btn_download_no_wifi);
                } else {
                    pauseSdButton.setImageResource(R.drawable.detail_downloading_icon_no_wifi);
                }
            }
            // Layout class 1 shows a word label. Other classes show the percent text, for example
            // "42%", and both show the suspended label on an unsupported network.
            if (NetworkHelper.getScreenLayoutClass(this) == 1) {
                if (NetworkHelper.isSupportedNetwork(MyMediaDetail.this)) {
                    downloadPercentSd.setText(getString(R.string.downloading));
                } else {
                    downloadPercentSd.setText(getText(R.string.download_suspended));
                }
            } else { 
                if (NetworkHelper.isSupportedNetwork(MyMediaDetail.this)) {
                    downloadPercentSd.setText(sdProgressText + "%");
                } else {
                    downloadPercentSd.setText(getText(R.string.download_suspended));
                }
            }
        }
        
        // Size text is built from the stored fields in both branches as downloaded/total.
        downloadSizeSd.setText(sdDownloaded + "/" + sdTotal);
    }

    /**
     * Sets the quality before requestDownload, which reads pendingDownloadType.
     */
    private void requestDownloadType(String qualityCode, boolean forceStartFlag) {
        pendingDownloadType = qualityCode;
        requestDownload(forceStartFlag);
    }

    /**
     * Starts a download for pendingDownloadType, passing forceStartFlag through to DownloadHelper,
     * then merges the code into downloadType and redraws. pendingDownloadType must be set before
     * this call.
     */
    private void requestDownload(boolean forceStartFlag) {
        downloadHelper.startDownload(new DownloadInfo(MyMediaDetail.this, productInfo, pendingDownloadType), forceStartFlag);
        
        setDownloadType(pendingDownloadType);
        updateDownloadViews();
    }
    
    /**
     * Layout class 1 has separate lock ImageViews, and hiding clears both regardless of
     * useHdLayout. Other classes draw the lock as the right compound drawable of the play button;
     * the HD button keeps its left HD icon either way.
     */
    private void updateLockIcons(boolean useHdLayout, boolean showDrmLock) {
        if (NetworkHelper.getScreenLayoutClass(this) == 1) {
            if (showDrmLock) {
                if (useHdLayout) {
                    playDrmLockHdView.setVisibility(View.VISIBLE);
                } else {
                    playDrmLockSdView.setVisibility(View.VISIBLE);
                }
            } else {             
                playDrmLockHdView.setVisibility(View.GONE);
                playDrmLockSdView.setVisibility(View.GONE);
            }
        } else {
            if (showDrmLock) {
                if (useHdLayout) {                
                    playNowHdButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_ic_hd, 0, R.drawable.ics_selector_device_lock, 0);
                } else {
                    playNowSdButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ics_selector_device_lock, 0);
                }
            } else {
                if (useHdLayout) {
                    playNowHdButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.selector_ic_hd, 0, 0, 0);
                } else {
                    playNowSdButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }
        }
    }
    
    /**
     * Rental types ("02", "04", "06") expire by date. Any other type counts as expired once
     * its licence count is at most 0.
     */
    private boolean isRentalExpired(ProductDetail productInfo) {
        HubSettings contentApi = Main.getContentApi(MyMediaDetail.this);
        if (contentApi != null) {
            contentApi.getDomainSupportYn();
        }

        boolean isRentalExpired = false;
        if (productInfo.pricingTypeCode.equals("02") || productInfo.pricingTypeCode.equals("04") 
                || productInfo.pricingTypeCode.equals("06")) {
            // dueDate is refreshed from the download database by checkHdLicense, checkSdLicense
            // and refreshDownloadTypes, so this answer can change after those run.
            isRentalExpired = MediaHubUtils.isExpired(MyMediaDetail.this, productInfo.dueDate);
        } else {
            // A non-rental product with license 0 or less counts as expired, for example a licence
            // count of 0 after the last use.
            if (productInfo.license <= 0) {
                isRentalExpired = true;
            }
        }

        return isRentalExpired;
    } 
    
    /**
     * Reverse of showOnlyFirst. In layout class 0 it also moves focus to the expandable list.
     */
    private void showOnlySecond(View firstView, View secondView) {
        if (firstView != null) {
            firstView.setVisibility(View.GONE);
        }
        if (secondView != null) {
            secondView.setVisibility(View.VISIBLE);
            if (NetworkHelper.getScreenLayoutClass(this) == 0) {
                expandableList.requestFocus();
            }
        }
    }
    
    /**
     * HD version of updateSdProgress. When this product's "01" file is not the current download,
     * the size text comes straight from the arguments and the cache fields are left as they are;
     * the active branch draws from the cache.
     */
    private void updateHdProgress(String download, String max, int progress, String progressText) {
        downloadControlHdLayout.setVisibility(View.VISIBLE);
        downloadSizeHd.setVisibility(View.VISIBLE);
        downloadProgressHd.setVisibility(View.VISIBLE);
        completeProgressHd.setVisibility(View.GONE);
        drmLockHdView.setVisibility(View.GONE);
        updateLockIcons(true, false);
        DownloadInfo downloadInfo = downloadHelper.getCurrentInfo();        
        if (!checkHdLicense()) {
            updateLockIcons(true, true);
        }
        // A null current download or any other product or code counts as not active, and shows the
        // waiting or paused label.
        if (downloadInfo == null || downloadInfo.productId != productId || !downloadInfo.videoAttrTypeCode.equals("01")) {         
            downloadSizeHd.setText(download + "/" + max);
            downloadSizeHd.setVisibility(View.VISIBLE); 
            downloadProgressHd.setProgress(progress);
            if (downloadHelper.checkDownloaded(productId, "01")) {
                downloadPercentHd.setText(getString(R.string.wait_to_download_hd));
            } else {
                downloadPercentHd.setText(getString(R.string.download_paused_hd));
            }

            if (NetworkHelper.isSupportedNetwork(MyMediaDetail.this)) {
                if (NetworkHelper.getScreenLayoutClass(this) == 1) {
                    pauseHdButton.setImageResource(R.drawable.selector_detail_download_resume_btn);
                } else {
                    pauseHdButton.setImageResource(R.drawable.ics_selector_detail_download_resume_btn);
                }
            } else {
                if (NetworkHelper.getScreenLayoutClass(this) == 1) {
                    pauseHdButton.setImageResource(R.drawable.selector_btn_download_no_wifi);
                } else {
                    pauseHdButton.setImageResource(R.drawable.detail_downloading_icon_no_wifi);
                }
            }          
        } else {
            // The cache is refilled only when one of the strings is null, for example after the
            // stop button cleared hdDownloaded.
            if (hdDownloaded == null || hdTotal == null || hdProgressText == null) {
                hdDownloaded = download;
                hdTotal = max;
                hdProgress = progress;
                hdProgressText = progressText;
            }
            downloadSizeHd.setText(hdDownloaded + "/" + hdTotal);
            downloadSizeHd.setVisibility(View.VISIBLE);
            if (hdProgress < 99) {
                downloadProgressHd.setVisibility(View.VISIBLE);
                downloadProgressHd.setProgress(hdProgress);
                completeProgressHd.setVisibility(View.GONE);
            } else {
                downloadProgressHd.setVisibility(View.GONE);
                completeProgressHd.setVisibility(View.VISIBLE);
                completeProgressHd.setProgress(hdProgress);
            }
            if (NetworkHelper.isSupportedNetwork(MyMediaDetail.this)) {
                if (NetworkHelper.getScreenLayoutClass(this) == 1) {
                    pauseHdButton.setImageResource(R.drawable.selector_detail_download_pause_btn);
                } else {
                    pauseHdButton.setImageResource(R.drawable.ics_selector_detail_download_pause_btn);
                }
            } else {
                if (NetworkHelper.getScreenLayoutClass(this) == 1) {
                    pauseHdButton.setImageResource(R.drawable.selector_btn_download_no_wifi);
                } else {
                    pauseHdButton.setImageResource(R.drawable.detail_downloading_icon_no_wifi);
                }
            }
            if (NetworkHelper.getScreenLayoutClass(this) == 1) {
                if (NetworkHelper.isSupportedNetwork(MyMediaDetail.this)) {
                    downloadPercentHd.setText(getString(R.string.downloading));    
                } else {
                    downloadPercentHd.setText(getString(R.string.download_suspended));
                }
            } else {
                if (NetworkHelper.isSupportedNetwork(MyMediaDetail.this)) {
                    downloadPercentHd.setText(hdProgressText + "%");
                } else {
                    downloadPercentHd.setText(getString(R.string.download_suspended));
                }
            }
        }  
    }
    
    /**
     * Reconciles downloadType with the format sizes and the files on disk, and reloads licence
     * states from the database. For example, "09" with hdSize above 0 and sdSize 0 becomes "01".
     * With both sizes 0, "09" becomes whichever single quality checkDownloaded finds, stays "09"
     * when both are found, and becomes null when neither is. A single code whose size is 0 becomes
     * null when its file is missing. A null downloadType is left alone.
     */
    private void refreshDownloadTypes() {
        if (downloadType != null) {
            if (contentCache == null) {
                contentCache = DownloadDatabase.getInstance(this);
            }
            // dueDate is refreshed here as well, so isRentalExpired and updateLicenseText read the
            // database deadline.
            productInfo.dueDate = contentCache.getDeadline(productInfo.productId);
            
            if (downloadType.equals("09")) {
                if (hdSize != 0 && sdSize != 0) {
                    hdLicenseState = contentCache.getLicenseState(productId, "01");
                    sdLicenseState = contentCache.getLicenseState(productId, "02");
                } else if (hdSize != 0 && sdSize == 0) {
                    downloadType = "01";
                    hdLicenseState = contentCache.getLicenseState(productId, "01");
                } else if (hdSize == 0 && sdSize != 0) {
                    downloadType = "02";
                    sdLicenseState = contentCache.getLicenseState(productId, "02");
                } else {
                    if (downloadHelper.checkDownloaded(productId, "01") || downloadHelper.checkDownloaded(productId, "02")) {
                        if (downloadHelper.checkDownloaded(productId, "01") && !downloadHelper.checkDownloaded(productId, "02")) {
                            downloadType = "01";
                        } else if (!downloadHelper.checkDownloaded(productId, "01") && downloadHelper.checkDownloaded(productId, "02")) {
                            downloadType = "02";
                        }
                    } else {
                        downloadType = null;
                    }
                }
            } else if (downloadType.equals("01")) {
                if (hdSize != 0) {
                    hdLicenseState = contentCache.getLicenseState(productId, "01");
                } else {
                    if (!downloadHelper.checkDownloaded(productId, "01")) {
                        downloadType = null;
                    }
                } 
            } else if (downloadType.equals("02")) {
                if (sdSize != 0) {
                    sdLicenseState = contentCache.getLicenseState(productId, "02");
                } else {
                    if (!downloadHelper.checkDownloaded(productId, "02")) {
                        downloadType = null;
                    }
                }
            }
        }
    }
    
    /**
     * Inflates the layout and binds every view field, then attaches the adapter and all listeners.
     * onCreate and onConfigurationChanged both call it, so each call replaces every view
     * reference. Views bound for only one layout class stay null in the other: the lock views
     * exist only for class 1 and the promotion views only for other classes.
     */
    private void initViews() {
        setContentView(R.layout.my_media_detail);

        detailLayout = (LinearLayout) findViewById(R.id.ll_media_detail_view);

        progressLayout = (LinearLayout) findViewById(R.id.ll_progress);
        if (NetworkHelper.getScreenLayoutClass(this) == 1) {
            progressLayout.setBackgroundDrawable(null);
            playDrmLockHdView = (ImageView) findViewById(R.id.iv_play_drm_lock_hd);
            playDrmLockSdView = (ImageView) findViewById(R.id.iv_play_drm_lock_sd);
        } else {
            buyPromotionView = (ImageView) findViewById(R.id.iv_buy_promotion);
            rentPromotionView = (ImageView) findViewById(R.id.iv_rent_promotion);
        }

        purchaseLayout = (LinearLayout) findViewById(R.id.ll_btn_purchase);

        coverArtView = (ImageView) findViewById(R.id.iv_cover_art);
        hdImageView = (ImageView) findViewById(R.id.iv_hd_image);
        threeDImageView = (ImageView) findViewById(R.id.iv_3d_image);
        hdmiImageView = (ImageView) findViewById(R.id.iv_hdmi_image);
        mpaaRatingView = (ImageView) findViewById(R.id.iv_mpaa_rating);
        allShareCastView = (ImageView) findViewById(R.id.iv_all_share_cast);
        titleView = (TextView) findViewById(R.id.tv_title);
        genreView = (TextView) findViewById(R.id.tv_genre);
        secondTitleView = (TextView) findViewById(R.id.tv_second_title);
        releasedView = (TextView) findViewById(R.id.tv_released);
        runningTimeView = (TextView) findViewById(R.id.tv_running_time);
        availabilityView = (TextView) findViewById(R.id.tv_availability);
        audioView = (TextView) findViewById(R.id.tv_audio);
        subtitlesView = (TextView) findViewById(R.id.tv_subtitles);
        licenseInfoView = (TextView) findViewById(R.id.tv_license_info);
        previewPlayLayout = (LinearLayout) findViewById(R.id.btn_preview_play);
        buyLayout = (LinearLayout) findViewById(R.id.btn_buy);
        rentLayout = (LinearLayout) findViewById(R.id.btn_rent);
        buyPriceView = (TextView) findViewById(R.id.tv_buy);
        rentPriceView = (TextView) findViewById(R.id.tv_rent);

        downloadControlHdLayout = (LinearLayout) findViewById(R.id.ll_download_control_hd);
        playNowHdLayout = (RelativeLayout) findViewById(R.id.rl_download_play_now_hd);
        playNowHdIcon = (ImageView) findViewById(R.id.iv_play_now_hd_icon);
        downloadHdText = (TextView) findViewById(R.id.tv_download_hd);
        drmLockHdView = (ImageView) findViewById(R.id.iv_download_drm_lock_hd);
        pauseHdButton = (ImageView) findViewById(R.id.btn_download_pause_hd);
        stopHdButton = (ImageView) findViewById(R.id.btn_download_stop_hd);
        playNowHdButton = (Button) findViewById(R.id.btn_play_now_hd);
        downloadProgressHd = (ProgressBar) findViewById(R.id.pb_download_hd);        
        completeProgressHd = (ProgressBar) findViewById(R.id.pb_complete_hd);
        // Each complete bar is pinned at 100 of 100, so showing it always draws a full bar.
        completeProgressHd.setMax(100);
        completeProgressHd.setProgress(100);
        downloadPercentHd = (TextView) findViewById(R.id.tv_download_percent_hd);
        downloadSizeHd = (TextView) findViewById(R.id.tv_download_size_hd);
        wifiLockHdView = (ImageView) findViewById(R.id.iv_wifi_lock_hd);

        downloadControlSdLayout = (LinearLayout) findViewById(R.id.ll_download_control_sd);                
        playNowSdLayout = (RelativeLayout) findViewById(R.id.rl_download_play_now_sd);
        downloadSdText = (TextView) findViewById(R.id.tv_download_sd);
        drmLockSdView = (ImageView) findViewById(R.id.iv_download_drm_lock_sd);
        pauseSdButton = (ImageView) findViewById(R.id.btn_download_pause_sd);
        stopSdButton = (ImageView) findViewById(R.id.btn_download_stop_sd);
        playNowSdButton = (Button) findViewById(R.id.btn_play_now_sd);        
        downloadProgressSd = (ProgressBar) findViewById(R.id.pb_download_sd);
        completeProgressSd = (ProgressBar) findViewById(R.id.pb_complete_sd);
        completeProgressSd.setMax(100);
        completeProgressSd.setProgress(100);
        downloadPercentSd = (TextView) findViewById(R.id.tv_download_percent_sd);
        downloadSizeSd = (TextView) findViewById(R.id.tv_download_size_sd);
        wifiLockSdView = (ImageView) findViewById(R.id.iv_wifi_lock_sd);

        detailAdapter = new DetailAdapter(this, groupItems);
        expandableList = (ExpandableListView) findViewById(R.id.lv_expandable);
        expandableList.setFocusable(true);
        expandableList.setSelected(true);
        expandableList.setAdapter(detailAdapter);
        expandableList.setGroupIndicator(null);
        // Collapse is turned into a toggle: the group's flag flips and the group is expanded
        // again. The row stays open, and the adapter redraws it at wrapped or clamped height on
        // the next bind.
        expandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                if ((Boolean) groupExpanded.get(groupPosition)) {
                    groupExpanded.set(groupPosition, false);
                } else {
                    groupExpanded.set(groupPosition, true);
                }
                expandableList.expandGroup(groupPosition);
            }
        });

        titleView.setSelected(true);
        titleView.setFocusable(true);
        titleView.setFocusableInTouchMode(true);
        // Buttons share the listeners defined above; the pause buttons resume and the stop buttons
        // cancel.
        buyLayout.setOnClickListener(buyClickListener);
        rentLayout.setOnClickListener(rentClickListener);
        playNowHdLayout.setOnClickListener(playHdClickListener);
        playNowHdLayout.setOnLongClickListener(playHdLongClickListener);
        playNowSdLayout.setOnClickListener(playSdClickListener);
        pauseHdButton.setOnClickListener(downloadHdClickListener);
        pauseSdButton.setOnClickListener(downloadSdClickListener);
        stopHdButton.setOnClickListener(cancelHdClickListener);
        stopSdButton.setOnClickListener(cancelSdClickListener);
        playNowHdButton.setOnClickListener(playHdNowClickListener);
        playNowSdButton.setOnClickListener(playSdNowClickListener);
    }

    /**
     * Shows the progress overlay through post, builds a one-entry archive list from the product's
     * order ids and product id, and sends request 38 with archive_cmd "02". The reply arrives in
     * contentReceiver, matched by archiveRequestId.
     */
    private void requestArchiveRestore() {
        progressLayout.post(new Runnable() {
            @Override
            public void run() {
                progressLayout.setVisibility(View.VISIBLE);
            }
        });
        
        archiveInfoList.clear();
        ArchiveRequestInfo info1 = new ArchiveRequestInfo();
        info1.orderId = productInfo.orderId;
        info1.orderItemId = productInfo.orderItemId;
        info1.productId = productInfo.productId;
        archiveInfoList.add(info1);
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("archive_info", archiveInfoList);
        bundle.putString("archive_cmd", "02");
        archiveRequestId = contentProvider.sendRequest(38, bundle);
    }

    /**
     * Runs after a successful restore reply. Both quality entries are reset in the database to
     * downloadable with 0 bytes, and the category becomes 2 so later redraws use the normal rows.
     * Then either the expiry toast appears or the download chosen by buyAction starts.
     */
    private void restoreItem() {
        contentCache.updateStatus(this, productInfo.productId, "01", getResources().getString(R.string.downloadable));
        contentCache.updateDownloadedSize(productInfo.productId, "01", 0L);
        contentCache.updateStatus(this, productInfo.productId, "02", getResources().getString(R.string.downloadable));
        contentCache.updateDownloadedSize(productInfo.productId, "02", 0L);
                
        myMediaCategory = 2;
        // The category extra is removed from the intent's extras and the intent replaced, so a
        // later onResume that reads extras no longer finds the old category.
        Bundle bundle = ScreenNavigator.getIntentExtras(this);
        bundle.remove("mymedia_category");
        Intent intent = new Intent();
        intent.putExtras(bundle);
        setIntent(intent);

        if (isRentalExpired(productInfo)) {
            CommonDialog.showToast(this, getText(R.string.item_restored_and_expired), Toast.LENGTH_LONG);
        } else {
                      
            CommonDialog.showToast(this, getText(R.string.item_restored_and_download), Toast.LENGTH_LONG);
            MediaHubUtils.logNetworkStatus(MyMediaDetail.this);                
            if (buyAction == 0) {
                startHdDownload();
            } else {
                startSdDownload();
            }
        }
    }

    /**
     * Plays instead of downloading when hdState is 5 or hasPricing holds; in that case "02" is
     * chosen only when hasPricing holds and HD is unavailable. Otherwise, on a supported network,
     * either "01" is added to an existing SD download or the format is chosen. On an unsupported
     * network a coverage dialog opens.
     */
    private void startHdDownload() {
        if (hdState != 5 && !MediaHubUtils.hasPricing(MyMediaDetail.this, productInfo.formatList, productId, productInfo.productTitle)) {
            if (NetworkHelper.isSupportedNetwork(MyMediaDetail.this)) {
                // With SD already downloaded, this click adds "01", so setDownloadType turns "02"
                // into "09" and requestDownload starts the HD file.
                if (downloadType != null && downloadType.equals("02")) {
                    if (MediaHubUtils.needsSignInUpdate(MyMediaDetail.this)) {
                        pendingRequest = PurchaseRequest.Request_Download_HD;
                        ScreenNavigator.navigateForResult((Context) MyMediaDetail.this, ScreenNavigator.Screen.SIGN_IN_FLOW, (Bundle) null, 3);
                     } else {
                        setDownloadType("01");
                        requestDownload(false);
                     }
                } else {
                    // The HD bar is reset to an empty progress bar before sign-in or format
                    // selection.
                    downloadProgressHd.setVisibility(View.VISIBLE);
                    completeProgressHd.setVisibility(View.GONE);
                    hdProgress = 0;
                    if (MediaHubUtils.needsSignInUpdate(MyMediaDetail.this)) {
                        pendingRequest = PurchaseRequest.Request_Download;
                        ScreenNavigator.navigateForResult((Context) MyMediaDetail.this, ScreenNavigator.Screen.SIGN_IN_FLOW, (Bundle) null, 3);                                
                     } else {
                        // With no cached type, the format-select dialog asks for the quality and
                        // answers on downloadConfirmHandler. Otherwise the cached code is reused
                        // without a dialog.
                        if (cachedDownloadType == null) {
                            CommonDialog.showFormatSelect(MyMediaDetail.this,
                                    productInfo.pricingTypeCode, productInfo.formatList, downloadConfirmHandler);
                        } else {
                            pendingDownloadType = cachedDownloadType;
                            setDownloadType(pendingDownloadType);
                            requestDownload(false);
                        }
                     }
                }
             } else {
                 if (NetworkHelper.getAvailableNetwork(MyMediaDetail.this).equals("02")) {
                     CommonDialog.showVerifyCoverage(MyMediaDetail.this,
                             getText(R.string.connect_to_wifi_or_4g_popup), wifiSettingsHandler);
                 } else {
                     CommonDialog.showVerifyCoverage(MyMediaDetail.this,
                             getText(R.string.connect_to_wifi_popup), wifiSettingsHandler);
                }
            }
        } else {
            MediaHubUtils.playContent(MyMediaDetail.this, MediaHubUtils.hasPricing(MyMediaDetail.this, productInfo.formatList, productId, productInfo.productTitle) && !NetworkHelper.isHdAvailable(MyMediaDetail.this) ? "02" : "01", productId, productInfo.productTitle,
                    productInfo.orderId, productInfo.orderItemId, productInfo.pricingTypeCode, productInfo.productId, productInfo.formatIndex, false);
        }
    }    
    
    /**
     * Plays SD at once when sdState is 5. Otherwise it shows an empty progress bar and, on a
     * supported network, starts "02" unless sign-in must be updated first, in which case
     * Request_Download_SD is parked.
     */
    private void startSdDownload() {
        if (sdState == 5) {
            MediaHubUtils.playContent(MyMediaDetail.this, "02", productId, productInfo.productTitle, productInfo.orderId,
                    productInfo.orderItemId, productInfo.pricingTypeCode, productInfo.productId, productInfo.formatIndex, false);
        } else {
            downloadProgressSd.setVisibility(View.VISIBLE);
            completeProgressSd.setVisibility(View.GONE);

            if (NetworkHelper.isSupportedNetwork(MyMediaDetail.this)) {
                if (MediaHubUtils.needsSignInUpdate(MyMediaDetail.this)) {
                    pendingRequest = PurchaseRequest.Request_Download_SD;
                    ScreenNavigator.navigateForResult((Context) MyMediaDetail.this, ScreenNavigator.Screen.SIGN_IN_FLOW, (Bundle) null, 3);
                } else {
                    setDownloadType("02");
                    requestDownload(false);
                }
            } else {
                if (NetworkHelper.getAvailableNetwork(MyMediaDetail.this).equals("02")) {                        
                    CommonDialog.showVerifyCoverage(MyMediaDetail.this,
                            getText(R.string.connect_to_wifi_or_4g_popup), wifiSettingsHandler);
                } else {
                    CommonDialog.showVerifyCoverage(MyMediaDetail.this,
                            getText(R.string.connect_to_wifi_popup), wifiSettingsHandler);
                }
            }
        }
    }
    
    /**
     * Reads the stored quality code for this product; MediaHubUtils decides null, "01", "02" or
     * "09".
     */
    private void loadDownloadType() {
        downloadType = MediaHubUtils.getQualityCode(this, productId);
    }    
    
    /**
     * Rebuilds groupItems. The first entry of the category label array is added only when
     * hasContentPurchaseInfo holds, and the synopsis entry only for a non-empty synopsis. Both
     * carry the same ProductSummary with child type 0 or 1, so there are at most two groups,
     * matching the two groupExpanded flags. Every group is then expanded.
     */
    private void buildDetailRows() {
        groupItems.clear();
        int category = 0;
        // videoType 0 selects the movie label array and any other value selects the episode
        // labels.
        if (productInfo.videoType == 0) {
            category = 0; // TYPE_MOVIE
        } else {
            category = 1; // TYPE_TV_SERIES_EPISODE
        }
        CharSequence[] itemArray = null;
        if (category == 0) {
            itemArray = getResources().getTextArray(R.array.movie_store_detail_category);
        } else {
            itemArray = getResources().getTextArray(R.array.tv_store_episode_detail_category);
        }
        ProductSummary product = new ProductSummary(productInfo);
        if (MediaHubUtils.hasContentPurchaseInfo(MyMediaDetail.this, productInfo)) {
            groupItems.add(new NodeLink(itemArray[0].toString(), new ObjectIntPair(product, 0)));
        }
        
        if (productInfo.synopsis != null && productInfo.synopsis.length() > 0) {
            groupItems.add(new NodeLink(itemArray[1].toString(), new ObjectIntPair(product, 1)));
        }
        detailAdapter.notifyDataSetChanged();
        
        // Availability "000", empty or null hides the line; any other value is shown with its
        // rating label.
        if (productInfo.availability != null && !productInfo.availability.equals("000") && productInfo.availability.length() > 0) {
            availabilityView.setText(getText(R.string.availability)
                    + MediaHubUtils.getRatingLabel(MyMediaDetail.this, productInfo.availability));
        } else {
            availabilityView.setVisibility(View.GONE);
        }
        // Groups start expanded because collapsing is turned into a toggle; the list never shows a
        // collapsed group.
        for (int i = 0; i < groupItems.size(); i++) {
            expandableList.expandGroup(i);
        }
    }
    
    /**
     * Fills the four price fields from the pricing list. An expired product uses the product's
     * list as it is. Otherwise a new list with the same entries is passed to removePricingTypes
     * along with the product's own pricing code, leaving productInfo.pricingTypeList untouched.
     */
    private void updatePurchaseInfo() {
        if (productInfo == null) {
            MediaHubUtils.logError("MediaHubAPP", "MyMediaDetail.java - setContentPurchaseInfo() : mUserPurchaseProductInfo is null or mUserPurchaseProduct is null");
            return; 
        }
        
        ArrayList ref = null;
        
        if (isRentalExpired(productInfo)) {
            ref = productInfo.pricingTypeList;
        } else {
            ref = new ArrayList();
            for (int i = 0; i < productInfo.pricingTypeList.size(); i++) {
                ref.add(i, (PricingTypeList) productInfo.pricingTypeList.get(i));
            }
            MediaHubUtils.removePricingTypes(MyMediaDetail.this, ref, productInfo.pricingTypeCode);
        }
        
        buyPriceType = MediaHubUtils.getPricingTypeOfMode(ref, 0);// 0 is BUY Mode
        rentPriceType = MediaHubUtils.getPricingTypeOfMode(ref, 1);// 1 is RENT Mode
        buyPriceIndex = MediaHubUtils.getPricingState(MyMediaDetail.this, ref);// Promotion Status
        rentPriceIndex = MediaHubUtils.getPricingMode(MyMediaDetail.this, ref);
        
        // Promotion images are bound only when the layout class is not 1; this check limits their
        // use to class 0.
        if (NetworkHelper.getScreenLayoutClass(this) == 0) {
            if (buyPriceIndex != -1) {
                buyPromotionView.setVisibility(View.VISIBLE);
            } else {
                buyPromotionView.setVisibility(View.GONE);
            }
            if (rentPriceIndex != -1) {
                rentPromotionView.setVisibility(View.VISIBLE);
            } else {
                rentPromotionView.setVisibility(View.GONE);
            }
        }
    }
    
    private void updateDetailInfo() {        
        // If the cover image could not be loaded and a network is connected, the product is
        // resubmitted. RESPONSE_IMAGE_UPDATED then reloads the image.
        if (!MediaHubUtils.loadImageOrDefault(coverArtView, productInfo.thumbnailUrl, 2)) {
            // Resubmits only when a network is connected, and sends a one-entry list holding this
            // product.
            if (MediaHubUtils.isNetworkConnected(MyMediaDetail.this)) {
                    ArrayList oldData = new ArrayList();
                    oldData.add(productInfo);
                    contentProvider.submitList(oldData, 1);
            }
        }
        
        titleView.setText(productInfo.productTitle);
        int ratingDrawable = MediaHubUtils.getRatingDrawable(productInfo.mpaaRating);
        
        // A rating resource id of 0 or less hides the rating image.
        if (ratingDrawable > 0) {
            mpaaRatingView.setImageResource(ratingDrawable);            
        } else {
            mpaaRatingView.setVisibility(View.GONE);
        }
        

        if (productInfo.hdmiYn != null && productInfo.hdmiYn.equals("Y")) {
            hdmiImageView.setVisibility(View.VISIBLE);
        } else {
            hdmiImageView.setVisibility(View.GONE);
        }            
                
        if (productInfo.wfdYn != null && productInfo.wfdYn.equals("Y")) {
            allShareCastView.setVisibility(View.VISIBLE);
        } else {
            allShareCastView.setVisibility(View.GONE);
        }
        
        if (productInfo.runningTime != null && productInfo.runningTime.length() > 0) {
            runningTimeView.setText(getText(R.string.running_time) + productInfo.runningTime
                    + getResources().getText(R.string.min));
        } else {
            runningTimeView.setVisibility(View.GONE);
        }
        if (productInfo.availability != null && !productInfo.availability.equals("000") && productInfo.availability.length() > 0) {
            availabilityView.setText(getText(R.string.availability)
                    + MediaHubUtils.getRatingLabel(MyMediaDetail.this, productInfo.availability));
        } else {
            availabilityView.setVisibility(View.GONE);
        }

        String itemType;
        String customPrefix;
        String releaseDate;
        int moreType;
   
        // Product type "01" uses the released label, the raw release date and link type 2. Any
        // other type uses the air-date label, a server-date formatted date and link type 6, and
        // shows the episode title when present.
        if (productInfo.productTypeCode.equals("01")) {
            itemType = "01"; // MOVIE
            customPrefix = getString(R.string.released);
            releaseDate = productInfo.releaseDate;
            moreType = 2;
        } else {
            itemType = "02"; // TV
            customPrefix = getString(R.string.air_date);
            releaseDate = MediaHubUtils.formatServerDate(MyMediaDetail.this, productInfo.releaseDate, false);
            moreType = 6;
            if (productInfo.episodeTitle != null && productInfo.episodeTitle.length() > 0) {
                secondTitleView.setVisibility(View.VISIBLE);
                secondTitleView.setText(productInfo.episodeTitle);
            }
        }
        if (productInfo.genre != null && productInfo.genre.length() > 0) {
            MediaHubUtils.setLinkText(MyMediaDetail.this,  genreView, getText(R.string.genre_colon) + productInfo.genre, itemType, "genre", moreType);
        } else {
            genreView.setVisibility(View.GONE);
        }
        // The test uses the raw release date, so a TV date that formats to empty text still shows
        // the label.
        if (productInfo.releaseDate != null && productInfo.releaseDate.length() > 0) {
            releasedView.setText(customPrefix + releaseDate);
            releasedView.setVisibility(View.VISIBLE);
        } else {
            releasedView.setVisibility(View.GONE);
        }
        // Audio and subtitle lines only have their visibility set here; their text is not filled
        // in this method.
        if (productInfo.audioLanguage != null && productInfo.audioLanguage.length() > 0) {
            audioView.setVisibility(View.VISIBLE);
        } else {
            audioView.setVisibility(View.GONE);
        }
        if (productInfo.captionLanguages != null && productInfo.captionLanguages.length() > 0) {
            subtitlesView.setVisibility(View.VISIBLE);
        } else {
            subtitlesView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Picks the quality label and licence state from the pricing code: "01" and "02" use the HD
     * state and show the HD image, "03" and "04" use the SD state. Rental codes then show one of
     * four texts: invalid when licensedDate is in the future, expired after dueDate, remaining
     * time when the state is 0, or price plus remaining days otherwise. Other codes show the buy
     * licence text.
     */
    private void updateLicenseText() {
        int state = 1;
        if (productInfo.pricingTypeCode.equals("01") || productInfo.pricingTypeCode.equals("02")) {
            licenseTypeText = getText(R.string.hd_sd).toString();
            hdImageView.setVisibility(View.VISIBLE);
            state = hdLicenseState;
        } else if (productInfo.pricingTypeCode.equals("03") || productInfo.pricingTypeCode.equals("04")) {
            licenseTypeText = getText(R.string.sd).toString();
            hdImageView.setVisibility(View.GONE);
            state = sdLicenseState;
        }
        licenseInfoView.setVisibility(View.VISIBLE); 
        if (productInfo.pricingTypeCode.equals("02") || productInfo.pricingTypeCode.equals("04") 
                || productInfo.pricingTypeCode.equals("06")) {
            String price = MediaHubUtils.getPriceTextForType(this, productInfo.pricingTypeList, productInfo.pricingTypeCode);
            String priceText;
            if (!MediaHubUtils.isNotInFuture(this, productInfo.licensedDate)) {
                priceText = String.format(getText(R.string.license_rental_invalid).toString(), price);
                licenseInfoView.setVisibility(View.VISIBLE);
            } else if (MediaHubUtils.isExpired(MyMediaDetail.this, productInfo.dueDate)) {                
                priceText = getText(R.string.my_media_expired).toString();
            } else {
                if (state == 0) {
                    String remainingDays = MediaHubUtils.getRemainingTime(this, productInfo.dueDate, price);
                    priceText = String.format(getText(R.string.license_rental_after_activate).toString(),
                            remainingDays);
    
                } else {
                    String remainingDays = MediaHubUtils.getRemainingDaysText(this, productInfo.dueDate);
                    priceText = String.format(getText(R.string.license_rental_before_activate).toString(), price,
                            remainingDays);
                }
            }
            licenseInfoView.setText(priceText + " / " + licenseTypeText);            
        } else {
            licenseInfoView.setText(getText(R.string.license_buy) + " / " + licenseTypeText);
        }
    }
    
    /**
     * Hides the buy, rent and preview buttons, then shows them by content type. Type "02" shows
     * buy only for pricing code "03" with buy type 1 or 2. Other types show every available option
     * once expired; otherwise the product's code decides, as in the branches below.
     */
    private void updatePurchaseButtons() {
        buyLayout.setVisibility(View.GONE);
        rentLayout.setVisibility(View.GONE);
        previewPlayLayout.setVisibility(View.GONE);        
        if (productInfo.productTypeCode.equals("02")) { // for TV content 
            if (productInfo.pricingTypeCode.equals("03")) {
                if (buyPriceType == 1 || buyPriceType == 2) {
                    buyLayout.setVisibility(View.VISIBLE);
                }
            } 
        } else { // for movie content 
            if (isRentalExpired(productInfo)) {
                if (buyPriceType != -1) {
                    buyLayout.setVisibility(View.VISIBLE);
                }
                if (rentPriceType != -1) {
                    rentLayout.setVisibility(View.VISIBLE);
                }
            } else {
                if (productInfo.pricingTypeCode.equals("02")) {
                    if (buyPriceType == 1 || buyPriceType == 2) {
                        buyLayout.setVisibility(View.VISIBLE);
                    }
                } else if (productInfo.pricingTypeCode.equals("03")) {
					if (buyPriceType == 1 || buyPriceType == 2) {
						buyLayout.setVisibility(View.VISIBLE);
					}
					if (rentPriceType == 1 || rentPriceType == 2) {
						rentLayout.setVisibility(View.VISIBLE);
					}
                } else if (productInfo.pricingTypeCode.equals("04")) {
                    if (buyPriceType != -1) {
                        buyLayout.setVisibility(View.VISIBLE);
                    }
                    if (rentPriceType == 1 || rentPriceType == 2) {
                        rentLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
    
    /**
     * Central redraw of the purchase and download rows. All rows are hidden first and then rebuilt
     * from myMediaCategory, expiry, pricing code and downloadType. Category 5 shows only the
     * restore entry rows, an expired product shows its prices, "03" and "04" codes use only the SD
     * row, and "01" and "02" use the HD and SD rows according to downloadType. A null productInfo
     * logs and returns.
     */
    private void updateDownloadViews() {
        if (productInfo == null) {
            MediaHubUtils.logError("MediaHubAPP", "MyMediaDetail.java - setDownloadInfo() : mUserPurchaseProductInfo is null");
            return;            
        }
        
        purchaseLayout.setVisibility(View.GONE);

        playNowHdLayout.setVisibility(View.GONE);
        downloadControlHdLayout.setVisibility(View.GONE); 
        playNowSdLayout.setVisibility(View.GONE);
        downloadControlSdLayout.setVisibility(View.GONE);
        wifiLockHdView.setVisibility(View.GONE);
        wifiLockSdView.setVisibility(View.GONE);
        if (myMediaCategory == 5) {
        	updateArchiveViews();
        } else {

	        updatePurchaseButtons();
	        if (isRentalExpired(productInfo)) {
	            // Expired
	            purchaseLayout.setVisibility(View.VISIBLE);
	            // With both promotion flags off, or only one on, updatePriceText fills both
	            // labels. With both on, the rent button is hidden and the buy label shows the mode
	            // 0 price, with the buy-HD prefix only when that text is empty.
	            if (buyPriceIndex != 0 && rentPriceIndex != 2) {
	                updatePriceText(0);
	                updatePriceText(1);
	            } else if (buyPriceIndex == 0 && rentPriceIndex == 2) { 
	                rentLayout.setVisibility(View.GONE);
	                String price = MediaHubUtils.getPriceText(this, productInfo.pricingTypeList, 0);
	                if (price != null && !price.isEmpty()) {
	                    buyPriceView.setText(price);
	                } else {
	                    buyPriceView.setText(getText(R.string.buy_hd)+" "+MediaHubUtils.getPriceText(this,productInfo.pricingTypeList,0));
	                }
	            } else {
	                updatePriceText(0);
	                updatePriceText(1);
	            }
	        } else {
	            if (productInfo.pricingTypeCode.equals("03") || productInfo.pricingTypeCode.equals("04")) {
	                // The purchase area appears for "03" when buy type is 1 or 2 or any rent type
	                // exists, and for "04" when any buy type exists or rent type is 1 or 2.
	                if ((productInfo.pricingTypeCode.equals("03") && (buyPriceType == 1 || buyPriceType == 2 || rentPriceType != -1)) || (productInfo.pricingTypeCode.equals("04") && (buyPriceType != -1 || rentPriceType == 1 || rentPriceType == 2))) {
	                    purchaseLayout.setVisibility(View.VISIBLE);
	                    String price = MediaHubUtils.getPriceText(this, productInfo.pricingTypeList, 0);
	                    if (productInfo.pricingTypeCode.equals("04")) {
	                        if (buyPriceIndex == 0) { 
	                            if (price != null && !price.isEmpty()) {
	                                buyPriceView.setText(price);
	                            } else {
	                                buyPriceView.setText(getText(R.string.buy_hd)+" "+MediaHubUtils.getPriceTextForType(this,productInfo.pricingTypeList,"01"));
	                            }
	                        } else {
	                            updatePriceText(0);
	                        }
	                    } else {
	                        if (price != null && !price.isEmpty()) {
	                            buyPriceView.setText(price);
	                        } else {
	                            buyPriceView.setText(getText(R.string.buy_hd)+" "+MediaHubUtils.getPriceTextForType(this,productInfo.pricingTypeList,"01"));
	                        }
	                    }
	                    price = MediaHubUtils.getPriceText(this, productInfo.pricingTypeList, 1);
	                    if (price != null && !price.isEmpty()) {
	                        rentPriceView.setText(price);
	                    } else {
	                        rentPriceView.setText(getText(R.string.rent_hd)+" "+MediaHubUtils.getPriceTextForType(this,productInfo.pricingTypeList, "02"));
	                    }
	                }
	                // A null type shows the SD download entry with the wifi lock on unsupported
	                // networks. Any other type shows the SD progress or play-now form.
	                if (downloadType == null) {
	                    // Initial state of my media
	                    playNowSdLayout.setVisibility(View.VISIBLE);
	                    playNowSdLayout.requestFocus();
	                    downloadSdText.setText(getText(R.string.download_sd));
	                    if (!NetworkHelper.isSupportedNetwork(this)) {
	                        wifiLockSdView.setVisibility(View.VISIBLE);
	                    }
	                } else {
	                    pauseSdButton.requestFocus();
	                    updateSdDownloadState();
	                }
	            } else if (productInfo.pricingTypeCode.equals("01") || productInfo.pricingTypeCode.equals("02")){
	                if (productInfo.pricingTypeCode.equals("02")) {
						if (buyPriceType == 1 || buyPriceType == 2) {
							purchaseLayout.setVisibility(View.VISIBLE);
							updatePriceText(0);
						}
	                }
	
	                // A null type shows the plain download-now entry on the HD row and hides the
	                // SD row.
	                if (downloadType == null) {
	                    // Initial state of my media
	                    playNowHdLayout.setVisibility(View.VISIBLE);
	                    playNowHdLayout.requestFocus();
	                    playNowSdLayout.setVisibility(View.GONE);
	                    downloadHdText.setText(getText(R.string.download_now));
	                    playNowHdIcon.setVisibility(View.GONE);
	                    if (!NetworkHelper.isSupportedNetwork(this)) {
	                        wifiLockHdView.setVisibility(View.VISIBLE);
	                    }
	                } else if (downloadType.equals("02")) {
	                    // With SD already present, the HD entry is offered only when HD is
	                    // available or hdmiYn is shared-and-yes, and the SD row still shows its
	                    // state.
	                    if (NetworkHelper.isHdAvailable(this) || MediaHubUtils.isSharedAndYes(productInfo.hdmiYn)) {
	                        playNowHdLayout.setVisibility(View.VISIBLE);
	                        playNowHdLayout.requestFocus();
	                        downloadHdText.setText(getText(R.string.download_hd));
	                        playNowHdIcon.setVisibility(View.GONE);
	                        if (!NetworkHelper.isSupportedNetwork(this)) {
	                            wifiLockHdView.setVisibility(View.VISIBLE);
	                        }
	                    }
	
	                    pauseSdButton.requestFocus();
	                    updateSdDownloadState();
	                } else if (downloadType.equals("01")) {
	                    // With HD present, the SD entry is offered unless getFormatMode returns 2;
	                    // the HD row then shows its own state.
	                    if (MediaHubUtils.getFormatMode(productInfo.formatList) != 2) {
	                        playNowSdLayout.setVisibility(View.VISIBLE);
	                        playNowSdLayout.requestFocus();
	                        downloadSdText.setText(getText(R.string.download_sd));
	                        playNowHdIcon.setVisibility(View.GONE);
	                        if (!NetworkHelper.isSupportedNetwork(this)) {
	                            wifiLockSdView.setVisibility(View.VISIBLE);
	                        }
	                    }
	                        pauseHdButton.requestFocus();
	                        updateHdDownloadState();
	                } else {
					// downloadType "09"
					if (MediaHubUtils.hasPricing(this, productInfo.formatList, productId, productInfo.productTitle)) {
	                        // Play Now
	                        playNowHdLayout.setVisibility(View.VISIBLE);
	                        // For "09" with hasPricing true, the HD row becomes a single play-now
	                        // entry; otherwise both rows show their download state.
	                        playNowHdLayout.requestFocus();
	                        downloadHdText.setText(getText(R.string.play_now));
	                        playNowHdIcon.setVisibility(View.GONE);
	                        playNowHdLayout.setEnabled(true);
	                    } else {
	    					// The HD badge is shown when only the "01" file has enough downloaded.
	    					if (MediaHubUtils.hasEnoughDownloaded(this, productInfo.formatList, productId, productInfo.productTitle, "01") && !MediaHubUtils.hasEnoughDownloaded(this, productInfo.formatList, productId, productInfo.productTitle, "02")) {
	                            hdImageView.setVisibility(View.VISIBLE);                            
	                    }
	                        pauseHdButton.requestFocus();
	                        updateHdDownloadState();
	                        updateSdDownloadState();
	                    }
	                }
	            }
	        }
	
	        // Without any buy or rent type the purchase area stays hidden, whatever the branches
	        // above set.
	        if (buyPriceType == -1 && rentPriceType == -1) {
	            purchaseLayout.setVisibility(View.GONE);
	        }
        }
    }
    
    /**
     * Entry rows for category 5: SD-only codes "03" and "04" show the SD download entry, and "01"
     * and "02" show the download-now HD entry. Each gets a wifi lock on unsupported networks, and
     * play clicks on them start the restore.
     */
    private void updateArchiveViews() {
        buyLayout.setVisibility(View.GONE);
        rentLayout.setVisibility(View.GONE);
        previewPlayLayout.setVisibility(View.GONE);
        if (productInfo.pricingTypeCode.equals("03") || productInfo.pricingTypeCode.equals("04")) {
            playNowSdLayout.setVisibility(View.VISIBLE);
            playNowSdLayout.requestFocus();
            downloadSdText.setText(getText(R.string.download_sd)); 
            if (!NetworkHelper.isSupportedNetwork(this)) {
                wifiLockSdView.setVisibility(View.VISIBLE);
            }
        } else if (productInfo.pricingTypeCode.equals("01") || productInfo.pricingTypeCode.equals("02")) {
             // Initial state of my media
            playNowHdLayout.setVisibility(View.VISIBLE);
            playNowHdLayout.requestFocus();
            playNowSdLayout.setVisibility(View.GONE);
            playNowHdIcon.setVisibility(View.GONE);
            downloadHdText.setText(getText(R.string.download_now));
            if (!NetworkHelper.isSupportedNetwork(this)) {
                wifiLockHdView.setVisibility(View.VISIBLE);
            }
        }
    }
    
    /**
     * Queries the DRM status of the HD file only while the state is neither 0 nor 5, so a valid
     * result is kept between calls. As a side effect it refreshes dueDate from the database for
     * later expiry checks. Returns true only for states 0 and 5.
     */
    private boolean checkHdLicense() {
        if (hdLicenseState != 0 && hdLicenseState != 5) {
            hdLicenseState = DrmManager.queryStatus(MediaHubUtils.getContentFilePath(this, productId, productInfo.productTitle, "01"), productId, "01");
        }
        if (contentCache == null) {
            contentCache = DownloadDatabase.getInstance(this);
        }
        productInfo.dueDate = contentCache.getDeadline(productInfo.productId);

        return (hdLicenseState == 0 || hdLicenseState == 5) ? true : false;
    }

    /**
     * SD version of checkHdLicense, using the "02" file path and sdLicenseState.
     */
    private boolean checkSdLicense() {
        if (sdLicenseState != 0 && sdLicenseState != 5) {
            sdLicenseState = DrmManager.queryStatus(MediaHubUtils.getContentFilePath(this, productId, productInfo.productTitle, "02"), productId, "02");
        }
        if (contentCache == null) {
            contentCache = DownloadDatabase.getInstance(this);
        }
        productInfo.dueDate = contentCache.getDeadline(productInfo.productId);

        return (sdLicenseState == 0 || sdLicenseState == 5) ? true : false;
    }
    
    /**
     * Chooses the SD row form. Nothing on disk, with SD not the current download, gives the
     * waiting form with a disabled play button and resume icon. A partial file gives the progress
     * form. A size at or above sdSize, or isContentComplete, gives play-now and sets state 5.
     */
    private void updateSdDownloadState() {
        long downloadedSize = MediaHubUtils.getDownloadedSize(this, downloadHelper, productId, productInfo.productTitle, "02", productInfo.formatList, productInfo.formatIndex, productInfo.productId);
        DownloadInfo downloadInfo = downloadHelper.getCurrentInfo();        
        String attrType = "";
        int currentProductId = 0;
        if (downloadInfo != null) {
            attrType = downloadInfo.videoAttrTypeCode;
            currentProductId = downloadInfo.productId;
        }
        drmLockSdView.setVisibility(View.GONE);
        updateLockIcons(false, false);
        // A zero size still counts as started when this product's "02" file is the current
        // download, so the progress form is drawn instead of the waiting form.
        if (downloadedSize <= 0 && (currentProductId != productId || !attrType.equals("02"))) {
            downloadControlSdLayout.setVisibility(View.VISIBLE);
            downloadPercentSd.setText(getText(R.string.wait_to_download_sd));
            downloadSizeSd.setVisibility(View.GONE);
            playNowSdButton.setEnabled(false);

            if (sdLicenseState != 0 && sdLicenseState != 5) {
                updateLockIcons(false, true);
            }
            if (NetworkHelper.isSupportedNetwork(MyMediaDetail.this)) {
                if (NetworkHelper.getScreenLayoutClass(this) == 1) {
                    pauseSdButton.setImageResource(R.drawable.selector_detail_download_resume_btn);
                } else {
                    pauseSdButton.setImageResource(R.drawable.ics_selector_detail_download_resume_btn);
                }
            } else {
                if (NetworkHelper.getScreenLayoutClass(this) == 1) {
                    pauseSdButton.setImageResource(R.drawable.selector_btn_download_no_wifi);
                } else {
                    pauseSdButton.setImageResource(R.drawable.detail_downloading_icon_no_wifi);
                }
            }
        } else {
            // Same 2 MiB rule as onDownloadProgress: play-now is enabled only above 2097152 bytes.
            if (downloadedSize > 2097152L) {    // if downloaded data is over 2MB
                playNowSdButton.setEnabled(true);
            } else {
                playNowSdButton.setEnabled(false);
            }
            if (downloadedSize < sdSize && !MediaHubUtils.isContentComplete(this, productInfo.productId, productInfo.formatIndex, sdSize)) {
                String download = MediaHubUtils.formatFileSize(this, downloadedSize);
                String max = MediaHubUtils.formatFileSize(this, sdSize);
                // Multiplying before dividing keeps integer precision. For example, 314572800
                // bytes of 1258291200 gives 31457280000 / 1258291200 = 25.
                int progress = (int) (downloadedSize * 100 / sdSize);
                String progressText = String.format("%d", progress).toString();
                updateSdProgress(download, max, progress, progressText);
            } else {
                sdState = 5;
                playNowSdLayout.setVisibility(View.VISIBLE);
                playNowSdLayout.requestFocus();
                downloadSdText.setText(getText(R.string.play_now));
                playNowSdLayout.setEnabled(true);
                if (sdLicenseState != 0 && sdLicenseState != 5) {
                    drmLockSdView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * HD version of updateSdDownloadState. Completion here is decided by size alone: downloaded
     * bytes at or above hdSize.
     */
    private void updateHdDownloadState() {
        long downloadedSize = MediaHubUtils.getDownloadedSize(this, downloadHelper, productId, productInfo.productTitle, "01", productInfo.formatList, productInfo.formatIndex, productInfo.productId);
        DownloadInfo downloadInfo = downloadHelper.getCurrentInfo();        
        String attrType = "";
        int currentProductId = 0;
        if (downloadInfo != null) {
            attrType = downloadInfo.videoAttrTypeCode;
            currentProductId = downloadInfo.productId;
        }
        drmLockHdView.setVisibility(View.GONE);
        updateLockIcons(true, false);
        if (downloadedSize <= 0 && (currentProductId != productId || !attrType.equals("01"))) {
            downloadControlHdLayout.setVisibility(View.VISIBLE);
            downloadPercentHd.setText(getText(R.string.wait_to_download_hd));
            downloadSizeHd.setVisibility(View.GONE);
            playNowHdButton.setEnabled(false);

            if (hdLicenseState != 0 && hdLicenseState != 5) {
                updateLockIcons(true, true);
            }
            if (NetworkHelper.isSupportedNetwork(MyMediaDetail.this)) {
                if (NetworkHelper.getScreenLayoutClass(this) == 1) {
                    pauseHdButton.setImageResource(R.drawable.selector_detail_download_resume_btn);
                } else {
                    pauseHdButton.setImageResource(R.drawable.ics_selector_detail_download_resume_btn);
                }
            } else {
                if (NetworkHelper.getScreenLayoutClass(this) == 1) {
                    pauseHdButton.setImageResource(R.drawable.selector_btn_download_no_wifi);
                } else {
                    pauseHdButton.setImageResource(R.drawable.detail_downloading_icon_no_wifi);
                }
            }
        } else {
            if (downloadedSize > 2097152L) {    // if downloaded data is over 2MB
                playNowHdButton.setEnabled(true);
            } else {
                playNowHdButton.setEnabled(false);
            }
            // The HD play-now form also shows the HD play icon and, when the licence state is
            // neither 0 nor 5, the lock on the row.
            if (downloadedSize >= hdSize) {
            	    hdState = 5;
                playNowHdLayout.setVisibility(View.VISIBLE);
                playNowHdLayout.requestFocus();
                downloadHdText.setText(getText(R.string.play_now));
                playNowHdIcon.setVisibility(View.VISIBLE);
                playNowHdLayout.setEnabled(true);
                if (hdLicenseState != 0 && hdLicenseState != 5) {
                    drmLockHdView.setVisibility(View.VISIBLE);
                }
            } else {
                String download = MediaHubUtils.formatFileSize(this, downloadedSize);
                String max = MediaHubUtils.formatFileSize(this, hdSize);
                // Same integer math as SD; for example, half of hdSize gives 50 and keeps the
                // progress bar rather than the complete bar.
                int hdprogress = (int) (downloadedSize * 100 / hdSize);
                String progressText = String.format("%d", hdprogress).toString();
                updateHdProgress(download, max, hdprogress, progressText);
            }
        }

    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {        
        // A menu key release is consumed while the progress overlay is showing, so no menu opens
        // during loading or restore.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            if (progressLayout.getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }
    
    @Override
    public void finish() {
        super.finish();
        // Layout class 1 drops the exit animation by passing 0 for both transitions.
        if (NetworkHelper.getScreenLayoutClass(MyMediaDetail.this) == 1) {
            overridePendingTransition(0, 0);
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Request 3 is the sign-in flow opened by the click handlers, 4 is the purchase screen
        // opened by purchaseFlowHandler, and 7 finishes the screen on result 0.
        switch (requestCode) {
            case 3:
                switch (resultCode) {
                    // On result 1 the parked action is replayed with the same checks the click
                    // path would have run after sign-in. Other result codes break out without
                    // resetting pendingRequest.
                    case 1:                        
                        MediaHubUtils.logNetworkStatus(MyMediaDetail.this);
                        if (pendingRequest == PurchaseRequest.Request_Download) {
                        if (cachedDownloadType == null) {
                            CommonDialog.showFormatSelect(
                                    MyMediaDetail.this,
                                    productInfo.pricingTypeCode, productInfo.formatList, downloadConfirmHandler);
                        } else {
                            pendingDownloadType = cachedDownloadType;
                            setDownloadType(pendingDownloadType);
                            requestDownload(false);
                        }
                        } else if (pendingRequest == PurchaseRequest.Request_Download_SD) {
                            setDownloadType("02");
                            requestDownload(false);
                        } else if (pendingRequest == PurchaseRequest.Request_Download_HD) {
                            setDownloadType("01");
                            requestDownload(false);
                        } else if (pendingRequest == PurchaseRequest.Request_Resume_SD) {
                            if (downloadHelper.isDownloading()) {
                                downloadHelper.updateDownload(new DownloadInfo(productId, productInfo.productTitle, "02"), 0);
                            }
                            requestDownloadType("02", false);
                        } else if (pendingRequest == PurchaseRequest.Request_Resume_HD) {
                            if (downloadHelper.isDownloading()) {
                                downloadHelper.updateDownload(new DownloadInfo(productId, productInfo.productTitle, "01"), 0);
                             }
                            requestDownloadType("01", false);
                        } else if (pendingRequest == PurchaseRequest.Request_RestoreToMyMedia) {                                
                            if (MediaHubUtils.isNetworkConnected(MyMediaDetail.this)) {
                            	requestArchiveRestore();
                            } else {
                                CommonDialog.showToast(MyMediaDetail.this,
                                        getText(R.string.no_network_available), Toast.LENGTH_LONG);
                            }
                        }
                        
                        // Purchase replays follow the if-chain above and repeat the buy and rent
                        // listeners' code choice: promotion index, single code, or resolution
                        // through priceHandler.
                        if (pendingRequest == PurchaseRequest.Request_PurchaseFlowBuy) {

                            if (buyPriceIndex == 0) { //Promotion
                                pricingTypeCode = MediaHubUtils.getPricingTypeCode(productInfo.pricingTypeList, 0);
                                MediaHubUtils.startPurchaseFlow(this, new ProductInfo(productInfo), pricingTypeCode, productId, productInfo.productTypeCode, purchaseFlowHandler);
                            } else {
                                String price = MediaHubUtils.getSinglePricingTypeCode(productInfo.pricingTypeList, 0);
                                if (price == null) {
                                    MediaHubUtils.requestPurchaseForDetail(MyMediaDetail.this, 0, productInfo, priceHandler); 
                                } else {
                                    pricingTypeCode = price; 
                                    MediaHubUtils.startPurchaseFlow(this, new ProductInfo(productInfo), pricingTypeCode, productId, productInfo.productTypeCode, purchaseFlowHandler);
                                }
                            }
                        } else if (pendingRequest == PurchaseRequest.Request_PurchaseFlowRent) {

                            if (rentPriceIndex == 2) { //Rental Promotion 
                                pricingTypeCode = MediaHubUtils.getPricingTypeCode(productInfo.pricingTypeList, 1);
                                MediaHubUtils.startPurchaseFlow(this, new ProductInfo(productInfo), pricingTypeCode, productId, productInfo.productTypeCode, purchaseFlowHandler);
                            } else {
                                String price = MediaHubUtils.getSinglePricingTypeCode(productInfo.pricingTypeList, 1);
                                if (price == null) {
                                    MediaHubUtils.requestPurchaseForDetail(MyMediaDetail.this, 1, productInfo, priceHandler); 
                                } else {
                                    pricingTypeCode = price; 
                                    MediaHubUtils.startPurchaseFlow(MyMediaDetail.this, new ProductInfo(productInfo), pricingTypeCode, productId, productInfo.productTypeCode, purchaseFlowHandler);
                                }
                            }    
                        }   
                        // Reset only on result 1, so any other sign-in result leaves the old
                        // request parked until the next successful sign-in.
                        pendingRequest = PurchaseRequest.Not_Request;
                        break;
                    default:
                        break;
                }
                break;
            case 4:
            { 
                // The product is reloaded from the database before the result is handled, so the
                // purchase just made is reflected in pricingTypeCode.
                if (contentCache == null) {
                    contentCache = DownloadDatabase.getInstance(this);
                }
                productInfo = contentCache.getProduct(this, productId);

                Bundle bundle = null;
                if (intent !=null)
                    bundle = intent.getExtras();
                // When extras are present, the purchased pricing code is removed from the reloaded
                // product's pricing list.
                if (bundle != null) {
                    ProductPurchaseRequest pInfo = (ProductPurchaseRequest) bundle.getParcelable("products_purchase_info");
                    MediaHubUtils.removePricingTypes(MyMediaDetail.this, productInfo.pricingTypeList, pInfo.pricingTypeCode);   
                }

                switch (resultCode) {
                    // Result 1 starts a forced download. SD-only codes go straight to "02";
                    // otherwise an existing SD file adds "01", and with neither the format dialog
                    // opens.
                    case 1: {                        
                        MediaHubUtils.logInfo("MediaHubAPP", "onActivityResult - mProductId = " + productId);
                        if (productInfo.pricingTypeCode.equals("03") || productInfo.pricingTypeCode.equals("04")) { // SD ONLY CONTENT
                            setDownloadType("02");
                            requestDownload(true);
                        } else if (cachedDownloadType == null) {
                            if (downloadHelper.checkDownloaded(productInfo.productId, "02")) {
                                setDownloadType("01");
                                requestDownload(true);
                            } else {
                                CommonDialog.showFormatSelect
                                (MyMediaDetail.this, productInfo.pricingTypeCode, productInfo.formatList, downloadConfirmHandler);
                            }
                         } else {
                             pendingDownloadType = cachedDownloadType;
                             setDownloadType(pendingDownloadType);
                             requestDownload(true);
                         }

                        break;
                    }                    
                    // Result 2 records the quality and plays at once: "02" for SD-only codes and
                    // "01" for the rest.
                    case 2: {
                        
                        if (productInfo.pricingTypeCode.equals("03") || productInfo.pricingTypeCode.equals("04")) { // SD ONLY CONTENT
                            setDownloadType("02");
                            MediaHubUtils.playContent(MyMediaDetail.this, "02", productInfo.productId,
                                    productInfo.productTitle, productInfo.orderId, productInfo.orderItemId, productInfo.pricingTypeCode, productInfo.productId, productInfo.formatIndex, false);
                        } else {
                            setDownloadType("01");
                            MediaHubUtils.playContent(MyMediaDetail.this, "01", productInfo.productId,
                                    productInfo.productTitle, productInfo.orderId, productInfo.orderItemId, productInfo.pricingTypeCode, productInfo.productId, productInfo.formatIndex, false);
                        }
                        break;
                    }
                    // Result 3 only reloads the product again from the database.
                    case 3: {
                        productInfo = contentCache.getProduct(this, productId);                        
                        break;
                    }                    
                    default:
                        break;
                }
                break;
            }
            // Request 7 finishes this screen when it returns result 0 and ignores any other
            // result.
            case 7: {
                if (resultCode == 0) {
                    finish();
                }
                break;
            }
            default:
                break;
        }
    }
    
    /**
     * Rebuilds the views for the new configuration, which replaces every view field. When details
     * were drawn, it redraws them from the existing productInfo; otherwise it shows the overlay.
     * Overlay visibility is read before initViews and restored after it, so a restore or load in
     * progress stays covered.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean progressLayoutVisible = progressLayout.getVisibility() == View.VISIBLE ? true : false;
        initViews();
        if (visible) {
            updateDetailInfo();
            updatePurchaseInfo();
            updateLicenseText();
            updateDownloadViews();            
            buildDetailRows();
            expandableList.requestFocus();
        } else {
            showOnlyFirst(progressLayout, detailLayout);
        }
        if (progressLayoutVisible) {
            progressLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    /**
     * Sets the static instance and the helpers, installs an empty ProductDetail so early redraws
     * have an object, creates the group flags, binds views, starts the DRM manager if needed, and
     * registers downloadReceiver for four download actions until onDestroy. Product data is loaded
     * later, in onResume.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        visible = false;
        sInstance = this;        
        contentProvider = ContentProviderHelper.connect(this);
        downloadHelper = DownloadHelper.create(this);
        contentCache = DownloadDatabase.getInstance(this);
        productInfo = new ProductDetail();
        groupExpanded = new ArrayList();
        // Two flags cover the at most two groups that buildDetailRows adds.
        for (int i = 0; i < 2; i++) {
            groupExpanded.add(Boolean.valueOf(false));
        }
        initViews();

         if (!DrmManager.hasDrmManager()) {
            DrmManager.init(this);
        }
        
        IntentFilter downloadCompleteFilter = new IntentFilter();
        downloadCompleteFilter.addAction("com.samsung.mediahub.download.ACTION_DOWNLOAD_COMPLETE");
        downloadCompleteFilter.addAction("com.samsung.mediahub.download.ACTION_DOWNLOADING_STATE");
        downloadCompleteFilter.addAction("com.samsung.mediahub.download.ACTION_DOWNLOAD_CANCELED");
        downloadCompleteFilter.addAction("com.samsung.mediahub.download.ACTION_DOWNLOAD_UI_UPDATE");
        MediaHubUtils.registerAppReceiver(this, downloadReceiver, downloadCompleteFilter);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    /**
     * Dialog 24 shows the incorrect-time message, and its OK button finishes the screen. Any other
     * id gets an empty dialog from the builder.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {           
            case 24: {
                builder.setTitle(getText(R.string.incorrect_time_title));
                builder.setIcon(0);
                builder.setMessage(getText(R.string.incorrect_time_body));
                builder.setPositiveButton(getText(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        finish();
                    }
                });
                break;
            }
            default:
                break;
        }
        return builder.create();
    }

    public boolean onCreateOptionsMenu(Menu menu) {        
        return super.onCreateOptionsMenu(menu);        
    }

    /**
     * Clears the static instance and the product state, then unregisters downloadReceiver, which
     * pairs with its registration in onCreate.
     */
    @Override
    protected void onDestroy() {        
        sInstance = null;
        productId = -1;
        visible = false;
        productInfo = null;
        unregisterReceiver(downloadReceiver);
        
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        return super.onOptionsItemSelected(item);        
    }

    /**
     * contentReceiver is registered in each onResume, so every pause removes exactly one
     * registration. Provider replies that arrive while paused are not handled here.
     */
    @Override
    protected void onPause() {
        super.onPause();

        paused = true;
        unregisterReceiver(contentReceiver);
    }

    public boolean onPrepareOptionsMenu(Menu menu) {        
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Registers contentReceiver, then stops early if services are not ready. Otherwise it checks
     * the last played file's DRM attribute, reads the extras, removes incomplete files, and either
     * draws from the database or requests the product.
     */
    @Override
    protected void onResume() {
        super.onResume();

        paused = false;

        if (NetworkHelper.getScreenLayoutClass(MyMediaDetail.this) == 0) {
            setActionBar(this, ScreenNavigator.Screen.MY_MEDIA_DETAIL, false);
            titleView.setFocusable(true);
        } else {
            titleView.setFocusable(true);
            titleView.setFocusableInTouchMode(true);
        }

        IntentFilter contentFilter = new IntentFilter();
        contentFilter.addAction("com.samsung.mediahub.contentProvider.RESPONSE");
        contentFilter.addAction("com.samsung.mediahub.contentProvider.RESPONSE_IMAGE_UPDATED");
        contentFilter.addAction("create_insert_sdcard_dialog");
        contentFilter.addAction("dismiss_insert_sdcard_dialog");
        contentFilter.addAction("dismiss_only_insert_sdcard_dialog");
        MediaHubUtils.registerAppReceiver(this, contentReceiver, contentFilter);

        // An early return leaves the receiver registered, so the unregister in onPause still has a
        // match.
        if (ServiceReadyCheck.checkReadyWithDownload(this, contentProvider, downloadHelper) == false) {
            return;
        }
        
        if (contentCache == null) {
            contentCache = DownloadDatabase.getInstance(this);
        }

        if (DrmManager.isReady()) {
              // When queryAttribute returns 0 for the file last handed to PlaybackLauncher, the
              // ready flag is cleared and playback expiration is registered with the database and
              // provider.
              if (DrmManager.queryAttribute(MediaHubUtils.getContentFilePath(this, PlaybackLauncher.getContentId(), PlaybackLauncher.getTitle(), PlaybackLauncher.getContentGuid()), PlaybackLauncher.getContentId(), PlaybackLauncher.getContentGuid()) == 0) {
                  DrmManager.setReady(false);
                  MediaHubUtils.registerPlaybackExpiration(this, contentCache, contentProvider);
              }
        }
          
        Bundle extra = ScreenNavigator.getIntentExtras(this);

        productId = extra.getInt("product_id");
        myMediaCategory = extra.getInt("mymedia_category");               
        
        MediaHubUtils.deleteIncompleteFiles(this, productId);
        loadDownloadType(); 
        
        DownloadInfo downloadInfo = downloadHelper.getCurrentInfo();
        // A running download for this product sets the pending type to its code, so pause and
        // resume clicks refer to it.
        if (downloadInfo != null && downloadInfo.productId == productId) {
            pendingDownloadType = downloadInfo.videoAttrTypeCode;
        } else {
            pendingDownloadType = null;
        }
        
        // A cached product marks the screen visible and draws it at once. Otherwise the
        // progress overlay stays up until the reply to request 37, which is sent only when a
        // network is connected.
        if (contentCache.hasProduct(productId)) {
            // The cached path sets the sizes before refreshDownloadTypes and runs the same redraw
            // order as the provider reply.
            visible = true;
            productInfo = contentCache.getProduct(this, productId);

            if (NetworkHelper.getScreenLayoutClass(MyMediaDetail.this) == 0) {
                if (productInfo.productTypeCode == null || !productInfo.productTypeCode.equals("01")) {
                    setActionBarTitle(getString(R.string.tv_show_details));
                } else {
                    setActionBarTitle(getString(R.string.movie_details));
                }
            }
            buildDetailRows();            
            licenseDays = MediaHubUtils.getFormatMode(productInfo.formatList);
            hdSize = MediaHubUtils.getFormatSize(productInfo.formatList, "01");
            sdSize = MediaHubUtils.getFormatSize(productInfo.formatList, "02");
            refreshDownloadTypes();
            updateDetailInfo();
            updatePurchaseInfo();
            updateLicenseText();
            updateDownloadViews();           
        } else {
            showOnlyFirst(progressLayout, detailLayout);
            // Offline with no cached product, the overlay stays up and no request is sent until a
            // later resume.
            if (MediaHubUtils.isNetworkConnected(MyMediaDetail.this)) {
                Bundle tempBundle = new Bundle();
                productRequestId = contentProvider.sendRequest(37, tempBundle);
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

    @Override
    public void startActivity(Intent intent) {
    		// In layout class 1, while the current screen is STORE_SEARCH, this screen finishes
    		// before starting the next activity, including those started by the handlers.
    		if (NetworkHelper.getScreenLayoutClass(MyMediaDetail.this) == 1 && ScreenNavigator.getCurrentScreen() == ScreenNavigator.Screen.STORE_SEARCH) {
    			finish();
    		}
    		super.startActivity(intent);
    }
    
    /**
     * Expandable adapter over groupItems. Each group has one child whose type, 0 for info and 1
     * for synopsis, selects the row layout. A child row taller than its minimum height is clamped
     * unless the group's groupExpanded flag is true. Heights are measured after the first layout
     * and stored in the activity fields, so group views can hide the more icon for short rows.
     */
    public class DetailAdapter extends BaseExpandableListAdapter {

        class InfoHolder {
            LinearLayout infoView;
            LinearLayout actorsLayout;
            LinearLayout directorsLayout;
            LinearLayout sizeLayout;
            LinearLayout studioLayout;
            TextView directorsText;
            TextView actorsText;
            TextView sizeText;
            TextView studioText;
        }

        class GroupHolder {
            TextView categoryText;
            ImageView moreIcon;
        }

        class SynopsisHolder {
            LinearLayout synopsisView;
            TextView descriptionText;
        }
        /**
         * The latest holder of each type is kept in a field; the layout listeners created with a
         * row read these fields when they fire, and each rebind replaces them.
         */
        private SynopsisHolder synopsisHolder = null;
        private InfoHolder infoHolder = null;
        private LayoutInflater inflater;
        private ArrayList items;
        /**
         * Minimum heights come from MediaHubUtils when the adapter is created; they serve as the
         * clamp size and as the threshold for the more icon.
         */
        private final int infoMinHeight = MediaHubUtils.getDetailInfoMinHeight(MyMediaDetail.this);
        private final int synopsisMinHeight = MediaHubUtils.getSynopsisMinHeight(MyMediaDetail.this);

        public DetailAdapter(Context context, ArrayList item) {

            inflater = LayoutInflater.from(context);
            items = item;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            // An empty or null list, or an out-of-range position, returns an empty pair instead of
            // a child.
            if (items != null && items.size() > 0) {
                if (items.get(groupPosition) != null && groupPosition >= 0 && items.size() > groupPosition) {
                    return ((NodeLink) items.get(groupPosition)).child;
                }
            }
            return new ObjectIntPair();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {

            // With one child per group this returns 0 for valid positions; stable ids are claimed
            // in hasStableIds.
            return (groupPosition >= 0 ? childPosition : 0);
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            // getChildTypeCount reports 2 types, so the list recycles a convertView only into a
            // row of the same type; getChildView relies on that when it casts the tag.
            return ((NodeLink) items.get(groupPosition)).child.type;
        }

        @Override
        public int getChildTypeCount() {
            return 2;
        }

        @Override
        public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView,
                ViewGroup parent) {
            final View row;            
            final ObjectIntPair childObject = ((NodeLink) items.get(groupPosition)).child;
            final ProductSummary product = (ProductSummary) childObject.value;             
            
            // Child type 0 draws the info row and 1 draws the synopsis row; any other type returns
            // the convertView unchanged.
            switch (childObject.type) { // child type(row)
                case 0: { // Information type 
                    if (convertView == null) {                        
                        convertView = inflater.inflate(R.layout.store_detail_info_row, null);
                        infoHolder = new InfoHolder();
                        infoHolder.infoView = (LinearLayout) convertView.findViewById(R.id.ll_info_view);
                        infoHolder.actorsLayout = (LinearLayout) convertView.findViewById(R.id.ll_actors);
                        infoHolder.directorsLayout = (LinearLayout) convertView.findViewById(R.id.ll_directors);
                        infoHolder.sizeLayout = (LinearLayout) convertView.findViewById(R.id.ll_size);
                        infoHolder.studioLayout = (LinearLayout) convertView.findViewById(R.id.ll_studio);
                        infoHolder.actorsText = (TextView) convertView.findViewById(R.id.tv_actors);
                        infoHolder.directorsText = (TextView) convertView.findViewById(R.id.tv_directors);
                        infoHolder.sizeText = (TextView) convertView.findViewById(R.id.tv_size);
                        infoHolder.studioText = (TextView) convertView.findViewById(R.id.tv_studio);
                        row = convertView;
                        // After the first global layout the listener removes itself, stores the
                        // content height, clamps the row when it exceeds the minimum and the group
                        // flag is false, and invalidates the data so group views redraw their more
                        // icons.
                        convertView.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        row.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                        // A stored height that differs from the current measure is
                                        // kept, so a measurement taken while the row is clamped
                                        // does not replace the full height.
                                        if (infoRowHeight > 0
                                                && infoRowHeight != infoHolder.infoView.getMeasuredHeight()
                                                        - infoHolder.infoView.getPaddingTop()
                                                        - infoHolder.infoView.getPaddingBottom()) {
                                            return;
                                        }
                                        infoRowHeight =
                                                infoHolder.infoView.getMeasuredHeight() - infoHolder.infoView.getPaddingTop()
                                                        - infoHolder.infoView.getPaddingBottom();
                                        if (infoRowHeight > infoMinHeight) {
                                            LayoutParams params = null;
                                            if (!((Boolean) groupExpanded.get(groupPosition))) {
                                                params = new LayoutParams(LayoutParams.FILL_PARENT, infoMinHeight);
                                            } else {
                                                params = new LayoutParams(LayoutParams.FILL_PARENT,
                                                        LayoutParams.WRAP_CONTENT);
                                            }
                                            infoHolder.infoView.setLayoutParams(params);
                                        }
                                        notifyDataSetInvalidated();
                                    }
                                });
                        // Layout-change fallback: it removes itself and measures only while no
                        // height is stored yet, then notifies a data change instead of
                        // invalidating.
                        convertView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                                        @Override
                                        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                                int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                            row.removeOnLayoutChangeListener(this);
                                            if (infoRowHeight > 0) {
                                                return;
                                            }
                                            infoRowHeight = infoHolder.infoView.getMeasuredHeight() - infoHolder.infoView.getPaddingTop()
                                                    - infoHolder.infoView.getPaddingBottom();
                                            if (infoRowHeight > infoMinHeight) {
                                                LayoutParams params = null;
                                                if (!((Boolean) groupExpanded.get(groupPosition))) {
                                                    params = new LayoutParams(LayoutParams.FILL_PARENT, infoMinHeight);
                                                } else {
                                                    params = new LayoutParams(LayoutParams.FILL_PARENT,
                                                            LayoutParams.WRAP_CONTENT);
                                                }
                                                infoHolder.infoView.setLayoutParams(params);
                                            }
                                            notifyDataSetChanged();
                                        }
                                    });

                        convertView.setTag(infoHolder);
                    } else {
                        infoHolder = (InfoHolder) convertView.getTag();
                    }                        
                    // Link type follows the product type: 2 for "01" and 6 otherwise, as in
                    // updateDetailInfo.
                    int moreType;
                    if (productInfo.productTypeCode.equals("01")) { // movie type
                        moreType = 2;
                    } else {
                        moreType = 6;
                    }
                    // formatType 1 lists both sizes, 2 only HD and 3 only SD; any other value
                    // hides the size line. The sizes come from the activity's hdSize and sdSize.
                    switch (product.formatType) {
		                    case 1:
		                    {    	
		                        infoHolder.sizeText.setText(new StringBuilder().append(
		                                MediaHubUtils.formatFileSize(MyMediaDetail.this, hdSize)).append("/HD")
		                                .append(", ")
		                                .append(MediaHubUtils.formatFileSize(MyMediaDetail.this, sdSize))
		                                .append("/SD").toString());

		                        infoHolder.sizeLayout.setVisibility(View.VISIBLE);
		                        break;
		                    }
		                    case 2:
		                    {
		                        infoHolder.sizeText.setText(new StringBuilder().append(
		                                MediaHubUtils.formatFileSize(MyMediaDetail.this, hdSize)).append("/HD")
		                                .toString());
		                        infoHolder.sizeLayout.setVisibility(View.VISIBLE);
		                        break;
		                    }
		                    case 3:
		                    {
		                        infoHolder.sizeText.setText(new StringBuilder().append(
		                                MediaHubUtils.formatFileSize(MyMediaDetail.this, sdSize)).append("/SD")
		                                .toString());
		                        infoHolder.sizeLayout.setVisibility(View.VISIBLE);
		                        break;
		                    }
		                    default: {
		                        infoHolder.sizeLayout.setVisibility(View.GONE);
		                        break;
		                    }
                    }
                    String itemType;
                    if (productInfo.productTypeCode.equals("01")) { // movie type
                        itemType = "01";
                    } else {
                        itemType = "02";
                    }
                    // Actors and directors become link text of kind "people"; an empty or null
                    // field hides its line.
                    if (product.actors != null && product.actors.length() > 0){
                        MediaHubUtils.setLinkText(MyMediaDetail.this,  infoHolder.actorsText, product.actors, itemType, "people", moreType);
                        infoHolder.actorsLayout.setVisibility(View.VISIBLE);
                    } else {
                        infoHolder.actorsLayout.setVisibility(View.GONE);
                    }
                    if (product.directors != null && product.directors.length() > 0) {
                        MediaHubUtils.setLinkText(MyMediaDetail.this,  infoHolder.directorsText, product.directors, itemType, "people", moreType);
                        infoHolder.directorsLayout.setVisibility(View.VISIBLE);
                    } else {
                        infoHolder.directorsLayout.setVisibility(View.GONE);
                    }
                    if (product.studio != null && product.studio.length() > 0) {
                        infoHolder.studioText.setText(product.studio);
                        infoHolder.studioLayout.setVisibility(View.VISIBLE);
                    } else {
                        infoHolder.studioLayout.setVisibility(View.GONE);
                    }
                    // Clamping is reapplied on every bind once a height is known. For example,
                    // with infoMinHeight 200 and infoRowHeight 350, a false flag gives a 200-pixel
                    // row and a true flag wraps to content.
                    if(infoRowHeight > 0 && infoRowHeight > infoMinHeight) {
                        LayoutParams params = null;
                        if (!((Boolean) groupExpanded.get(groupPosition))) {
                            params = new LayoutParams(LayoutParams.FILL_PARENT, infoMinHeight);
                        } else {
                            params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                        }                        
                        infoHolder.infoView.setLayoutParams(params);
                    }
                    
                    int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.movie_store_detail_padding_h);
                    int verticalPadding = getResources().getDimensionPixelSize(R.dimen.movie_store_detail_padding_v);
                    
                    // Only the left and right padding change: landscape uses the h dimension and
                    // portrait the v dimension, while top and bottom padding are kept.
                    if (MediaHubUtils.isLandscape(MyMediaDetail.this)) {
                        infoHolder.infoView.setPadding(horizontalPadding, infoHolder.infoView.getPaddingTop(), horizontalPadding, infoHolder.infoView.getPaddingBottom());
                    } else {
                        infoHolder.infoView.setPadding(verticalPadding, infoHolder.infoView.getPaddingTop(), verticalPadding, infoHolder.infoView.getPaddingBottom());
                    }
                    break;
                    
                } 
                // Synopsis row, with the same measure-and-clamp logic as the info row but using
                // synopsisRowHeight and synopsisMinHeight.
                case 1: { // Synopsis type 
                    if (convertView == null) {
                        convertView = inflater.inflate(R.layout.store_detail_synopsis_row, null);
                        synopsisHolder = new SynopsisHolder();
                        synopsisHolder.synopsisView = (LinearLayout) convertView.findViewById(R.id.ll_synopsis_view);
                        synopsisHolder.descriptionText = (TextView) convertView.findViewById(R.id.tv_description);
                        row = convertView;
                        convertView.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        row.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                        if (synopsisRowHeight > 0
                                                && synopsisRowHeight != synopsisHolder.synopsisView.getMeasuredHeight()
                                                        - synopsisHolder.synopsisView.getPaddingTop()
                                                        - synopsisHolder.synopsisView.getPaddingBottom()) {
                                            return;
                                        }
                                        synopsisRowHeight =
                                                synopsisHolder.synopsisView.getMeasuredHeight() - synopsisHolder.synopsisView.getPaddingTop()
                                                        - synopsisHolder.synopsisView.getPaddingBottom();
                                        if (synopsisRowHeight > synopsisMinHeight) {
                                            LayoutParams params = null;
                                            if (!((Boolean) groupExpanded.get(groupPosition))) {
                                                params = new LayoutParams(LayoutParams.FILL_PARENT, synopsisMinHeight);
                                            } else {
                                                params = new LayoutParams(LayoutParams.FILL_PARENT,
                                                        LayoutParams.WRAP_CONTENT);
                                            }
                                            synopsisHolder.synopsisView.setLayoutParams(params);
                                        }
                                        notifyDataSetInvalidated();
                                    }
                                });

                        convertView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft,
                                    int oldTop, int oldRight, int oldBottom) {
                                row.removeOnLayoutChangeListener(this);
                                if (synopsisRowHeight > 0) {
                                    return;
                                }
                                synopsisRowHeight = synopsisHolder.synopsisView.getMeasuredHeight() - synopsisHolder.synopsisView.getPaddingTop()
                                        - synopsisHolder.synopsisView.getPaddingBottom();
                                if (synopsisRowHeight > synopsisMinHeight) {
                                    LayoutParams params = null;
                                    if (!((Boolean) groupExpanded.get(groupPosition))) {
                                        params = new LayoutParams(LayoutParams.FILL_PARENT, synopsisMinHeight);
                                    } else {
                                        params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                                    }
                                    synopsisHolder.synopsisView.setLayoutParams(params);
                                }
                                notifyDataSetChanged();
                            }
                        });
                        convertView.setTag(synopsisHolder);
                    } else {
                        synopsisHolder = (SynopsisHolder) convertView.getTag();
                    }

                    if (product.description != null && product.description.length() > 0) {
                        synopsisHolder.descriptionText.setText(product.description);
                    }
                    // Same clamp rule as the info row, applied with the synopsis height and
                    // minimum.
                    if (synopsisRowHeight > 0 && synopsisRowHeight > synopsisMinHeight) {
                        LayoutParams params = null;
                        if (!((Boolean) groupExpanded.get(groupPosition))) {
                            params = new LayoutParams(LayoutParams.FILL_PARENT, synopsisMinHeight);
                        } else {
                            params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                        }
                        synopsisHolder.synopsisView.setLayoutParams(params);
                    }
                    
                    int horizontalPadding = getResources().getDimensionPixelSize(R.dimen.movie_store_detail_padding_h);
                    int verticalPadding = getResources().getDimensionPixelSize(R.dimen.movie_store_detail_padding_v);
                    
                    if (MediaHubUtils.isLandscape(MyMediaDetail.this)) {
                        synopsisHolder.synopsisView.setPadding(horizontalPadding, synopsisHolder.synopsisView.getPaddingTop(), horizontalPadding, synopsisHolder.synopsisView.getPaddingBottom());
                    } else {
                        synopsisHolder.synopsisView.setPadding(verticalPadding, synopsisHolder.synopsisView.getPaddingTop(), verticalPadding, synopsisHolder.synopsisView.getPaddingBottom());
                    }
                    break;
                }
                default:
                    break;
            }
            return convertView;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Each non-null group has exactly one child row, its info or synopsis content.
            if (items != null) {
                if (items.get(groupPosition) != null) {
                    return 1;
                }
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Negative or out-of-range positions return an empty NodeLink instead of throwing.
            if (items != null && groupPosition >= 0) {
                if (items.size() > 0 && items.size() > groupPosition) {
                    return items.get(groupPosition);
                }
            }
            return new NodeLink();
        }

        @Override
        public int getGroupCount() {

            if (items != null) {
                return items.size();
            }
            return 0;
        }

        @Override
        public long getGroupId(int groupPosition) {
            // The group id is its position; negative positions map to 0.
            return (groupPosition >= 0 ? groupPosition : 0);
        }

        @Override
        public int getGroupType(int groupPosition) {
            // Out-of-range positions report type 0, the only type, since getGroupTypeCount returns
            // 1.
            if (items != null && groupPosition >= 0 && items.size() > 0 &&
            items.size() > groupPosition) {
                return ((NodeLink) items.get(groupPosition)).type;
            }
            return 0;
        }

        @Override
        public int getGroupTypeCount() {        
            return 1;
        }

        /**
         * A new group row is inflated on every call and convertView is ignored. The label comes
         * from the group's data, and the icon shows close when the flag is true and open when it
         * is false.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

            final View row;
            final GroupHolder groupHolder;

            row = inflater.inflate(R.layout.store_detail_group_row, null);
            groupHolder = new GroupHolder();
            groupHolder.categoryText = (TextView) row.findViewById(R.id.tv_category);
            groupHolder.moreIcon = (ImageView) row.findViewById(R.id.iv_more);

            row.setTag(groupHolder);

            groupHolder.categoryText.setText((String) ((NodeLink) items.get(groupPosition)).data);
            groupHolder.moreIcon.setImageResource(((Boolean) groupExpanded.get(groupPosition)) ? 
                    R.drawable.tw_expandable_close : R.drawable.tw_expandable_open);
            // Position 0 is judged by infoRowHeight and position 1 by synopsisRowHeight. The more
            // icon is hidden only for a measured height below the minimum; an equal height shows
            // it, and an unmeasured height leaves the inflated default.
            switch (groupPosition) {
                case 0: 
                    if (infoRowHeight > 0) {
                        if (infoRowHeight < infoMinHeight) {
                            groupHolder.moreIcon.setVisibility(View.GONE);
                        } else {
                            groupHolder.moreIcon.setVisibility(View.VISIBLE);
                        }                    
                    }
                    break;
                    
                case 1:
                    if (synopsisRowHeight > 0) {
                        if (synopsisRowHeight < synopsisMinHeight) {
                            groupHolder.moreIcon.setVisibility(View.GONE);
                        } else {
                            groupHolder.moreIcon.setVisibility(View.VISIBLE);
                        }                    
                    }
                    break;
                default:
                    break;
            }

            return row;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are positions, and groupItems is only rebuilt in full by buildDetailRows, which
            // notifies the change.
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {

            return true;
        }
    }
}
