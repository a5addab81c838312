/*
 * Shows the detail screen for one TV episode and lets the user buy it, download its HD ("01") and
 * SD ("02") formats, and play the downloaded files. onResume sends a detail request (type 10)
 * through contentHelper; responseReceiver picks up the answer from ResultCache by requestId, then
 * bindProduct, updateLicenseLabel and updateButtons draw it. Download progress arrives as
 * broadcasts in downloadReceiver, which update the per-format state ints and redraw the buttons.
 * Dialogs and child screens report back through the Handler fields (msg.what 1 is the positive
 * answer) and onActivityResult (request code 3 for sign-in, 4 for purchase). requestState carries
 * the user's intent across a sign-in round trip, and downloadState holds the merged format code
 * ("01", "02" or "09" for both) that decides which controls are shown.
 */
package com.samsung.mediahub.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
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
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.mediahub.Main;
import com.samsung.mediahub.R;
import com.samsung.mediahub.ScreenNavigator;
import com.samsung.mediahub.common.CategoryCache;
import com.samsung.mediahub.common.CommonDialog;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.common.PlaybackLauncher;
import com.samsung.mediahub.common.ServiceReadyCheck;
import com.samsung.mediahub.config.MediaHubConstants;
import com.samsung.mediahub.contentProvider.ContentProviderHelper;
import com.samsung.mediahub.contentProvider.ErrorNotifier;
import com.samsung.mediahub.contentProvider.RequestMessage;
import com.samsung.mediahub.contentProvider.ResultCache;
import com.samsung.mediahub.customview.MHActionBarActivity;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.download.DownloadHelper;
import com.samsung.mediahub.download.DownloadInfo;
import com.samsung.mediahub.drm.DrmManager;
import com.samsung.mediahub.helper.NetworkHelper;

import java.util.ArrayList;

public class TvStoreEpisode extends MHActionBarActivity {
	/**
	 * Last created instance, set in onCreate and cleared in onDestroy, so getInstance returns null
	 * when no episode screen exists.
	 */
	private static TvStoreEpisode instance = null;

	/**
	 * Static so a dismiss broadcast can close the dialog opened by the create broadcast; it is
	 * only created on screen layout class 0.
	 */
	private static CommonDialog insertSdcardDialog = null;

	private ContentProviderHelper contentHelper;

	/**
	 * Id of the outstanding detail request; responseReceiver handles a response only when it
	 * matches this id, and each resend replaces it.
	 */
	private long requestId;

	/**
	 * Read from the "product_id" extra; 0 means no product, so onResume sends no request, and
	 * onDestroy sets it to -1.
	 */
	private int productId = 0;

	private CommonStructure.ProductInfo productInfo;

	/**
	 * Download state of the HD file: set to 3 while progress arrives, 5 when complete, 4 or 2
	 * after a cancel broadcast; downloadOrPlayHd plays when it is 5.
	 */
	private int hdDownloadState = 0;

	/**
	 * DRM state of the HD license; 0 and 5 count as valid, so the starting value 1 makes the first
	 * isHdLicenseValid call query DrmManager.
	 */
	private int hdLicenseState = 1;

	/**
	 * SD counterpart of hdDownloadState, using the same values; downloadOrPlaySd plays directly
	 * when it is 5.
	 */
	private int sdState = 0;

	/**
	 * SD counterpart of hdLicenseState, starting at 1 so the first validity check queries
	 * DrmManager.
	 */
	private int sdLicenseState = 1;

	private Menu optionsMenu;

	/**
	 * Rows of the expandable list; the same list object is handed to DetailAdapter, so
	 * bindProduct's clear and add calls change the adapter's data in place.
	 */
	private ArrayList groups = new ArrayList();

	/**
	 * Which button started a restore of an archived item: 0 for HD, 1 for SD; onUnarchived reads
	 * it to continue with the right format.
	 */
	private int pendingType = 0;

	private TextView titleText;

	private TextView secondTitleText;

	private TextView genreText;

	private TextView releasedText;

	private TextView runningTimeText;

	private TextView availabilityText;

	private TextView audioText;

	private TextView subtitlesText;

	private TextView licenseInfoText;

	private LinearLayout detailLayout;

	private LinearLayout progressLayout;

	private LinearLayout purchaseLayout;

	private ImageView coverArt;

	private ImageView hdImage;

	private ImageView threeDImage;

	private ImageView hdmiImage;

	private ImageView ratingImage;

	private ImageView allShareImage;

	private LinearLayout buyButton;

	private TextView buyText;

	private ImageView promotionImage;

	private RelativeLayout hdPlayNowLayout;

	private LinearLayout hdControlLayout;

	private ImageView hdDrmLockImage;

	private ImageView hdPauseButton;

	private ImageView hdStopButton;

	private Button hdPlayButton;

	private ImageView hdPlayDrmLock;

	private ProgressBar hdProgressBar;

	private ProgressBar hdCompleteBar;

	private TextView hdPercentText;

	private TextView hdSizeText;

	private ImageView hdWifiLock;

	private ImageView hdPlayNowIcon;

	private TextView hdDownloadText;

	/**
	 * Latest HD percentage; updateHdProgress compares it against 99 to swap the progress bar for
	 * the full completion bar.
	 */
	private int hdProgress;

	/**
	 * Cached HD progress texts; updateHdProgress fills them from its arguments only while one of
	 * them is null, so the stop button clears hdDownloadedText to force a refill.
	 */
	private String hdProgressText;

	private String hdDownloadedText;

	private String hdTotalText;

	/**
	 * Expected HD file size in bytes, from the format list or a differing saved size (see
	 * loadDownloadSizes), and replaced by the total reported in progress broadcasts.
	 */
	private long hdTotalSize;

	private RelativeLayout sdPlayNowLayout;

	private LinearLayout sdControlLayout;

	private ImageView sdDrmLockImage;

	private ImageView sdPauseButton;

	private ImageView sdStopButton;

	private Button sdPlayButton;

	private ImageView sdPlayDrmLock;

	private ProgressBar sdProgressBar;

	private ProgressBar sdCompleteBar;

	private TextView sdPercentText;

	private TextView sdSizeText;

	private ImageView sdWifiLock;

	private TextView sdDownloadText;

	private int sdProgress;

	private String sdProgressText;

	private String sdDownloadedText;

	private String sdTotalText;

	/**
	 * Expected SD file size in bytes, set the same way as hdTotalSize; 0 means no SD size is
	 * known, which refreshLicenseState uses to drop SD from downloadState.
	 */
	private long sdTotalSize;

	private DownloadHelper downloadHelper;

	/**
	 * Holds the single archive entry sent with the unarchive request; kept as a field so the
	 * ClassCastException path can resend the same list.
	 */
	private ArrayList archiveInfos = new ArrayList();

	/**
	 * Taken from the "isView" extra in onResume; on layout class 1 a view-only screen closes by
	 * broadcasting "close_detail_view" instead of calling finish.
	 */
	private boolean viewOnly = false;

	/**
	 * True once a detail response with result 0 has been drawn; before that errors appear as
	 * dialogs, afterwards as toasts, and redraw paths check it.
	 */
	private boolean loaded;

	private ExpandableListView listView;

	private DetailAdapter adapter;

	private Button allEpisodesButton;

	private DownloadDatabase downloadDatabase;

	public static TvStoreEpisode getInstance() {
		return instance;
	}

	/**
	 * Measured content height of the info row (measured height minus vertical padding); 0 means
	 * not yet measured, which keeps the row at its natural height.
	 */
	private int infoHeight = 0;

	/**
	 * Measured content height of the synopsis row, computed and used like infoHeight.
	 */
	private int synopsisHeight = 0;

	/**
	 * Passed to ErrorNotifier so it can tell whether the screen is in the foreground; true between
	 * onPause and onResume.
	 */
	private boolean paused = false;

	/**
	 * Result of MediaHubUtils.getFormatMode on the format list; 1 and 2 show the HD badge and
	 * select HD messages, 3 selects SD messages.
	 */
	private int downloadFormatType = -1;

	/**
	 * Pricing state from getPricingState; -1 means no promotion and hides the promotion image, and
	 * 0 makes startPurchase take the first pricing type without asking.
	 */
	private int promotionType = -1;

	/**
	 * Id of the outstanding unarchive request (type 38), matched separately from requestId in
	 * responseReceiver.
	 */
	private long archiveRequestId;

	/**
	 * Purchase details returned by the purchase screen while productInfo was still null;
	 * applyPendingRequest uses and clears it once the detail loads.
	 */
	private CommonStructure.ProductPurchaseRequest pendingPurchase;

	/**
	 * Remembers what the user asked for before being sent to the sign-in screen, so
	 * onActivityResult or the next detail response can carry it out afterwards.
	 */
	private enum RequestState {
		Not_Request, Request_Download, Request_Download_SD, Request_Download_HD, Request_Resume_SD, Request_Resume_HD, Request_My_Page, Request_My_Media, Request_RestoreToMyMedia, Request_PurchaseFlowBuy
	}

	private RequestState requestState = RequestState.Not_Request;

	/**
	 * Merged set of formats this product is downloading or has downloaded: null, "01" HD, "02" SD
	 * or "09" both; written by mergeDownloadState and reconciled by refreshLicenseState.
	 */
	private String downloadState = null;

	/**
	 * Format code handed to the next enqueueDownload call; onResume copies it from the download
	 * helper when that helper is busy with this product.
	 */
	private String currentDownloadType = null;

	/**
	 * Read only; while it is null every download path shows the format selection dialog instead of
	 * starting a format directly.
	 */
	private String preferredDownloadType = null;

	/**
	 * Pricing type chosen for the purchase now in progress; purchaseFlowHandler passes it to the
	 * purchase screen.
	 */
	private String pricingTypeCode = null;

	/**
	 * Per group position, whether the row is shown at full height (true) or clipped to its minimum
	 * height; onCreate creates two entries, one for each group bindProduct can add.
	 */
	private ArrayList<Boolean> expandedStates;

	/**
	 * Guards the one-time enabling of the search item after the first successful load.
	 */
	private boolean searchEnabled = false;

	/**
	 * Result code from the purchase screen held until the detail loads; -1 means nothing pending,
	 * 1 leads to a download and 2 to playback in applyPendingRequest.
	 */
	private int pendingResult;

	private boolean menuVisible = true;

	/**
	 * Click on the HD download or play tile; an archived item ("Y") is restored first, and
	 * onUnarchived then continues with the HD action.
	 */
	private View.OnClickListener hdPurchaseClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Drops clicks that MediaHubUtils reports as too quick after the previous one, so a
			// double tap starts the flow once.
			if (MediaHubUtils.isRapidClick())
				return;

			MediaHubUtils.logNetworkStatus(TvStoreEpisode.this);

			if (productInfo.product.archiveYn != null && productInfo.product.archiveYn.equals("Y")) {
				// Recorded before any branch so the restore, whether immediate or after sign-in,
				// knows to continue with HD.
				pendingType = 0;
				if (MediaHubUtils.isNetworkConnected(TvStoreEpisode.this)) {
					if (MediaHubUtils.needsSignInUpdate(TvStoreEpisode.this)) {
						requestState = RequestState.Request_RestoreToMyMedia;
						// Sign-in uses request code 3; returning with result 1 makes
						// onActivityResult reload the product detail.
						ScreenNavigator.navigateForResult(TvStoreEpisode.this,
								ScreenNavigator.Screen.SIGN_IN_FLOW, null, 3);
					} else {
						requestUnarchive();
					}
				} else {
					CommonDialog.showToast(TvStoreEpisode.this,
							TvStoreEpisode.this.getText(R.string.no_network_available),
							Toast.LENGTH_LONG);
				}
			} else {
				// Not archived: play if already downloaded, otherwise start or extend the
				// download.
				downloadOrPlayHd();
			}
		}
	};

	/**
	 * The quality choice is offered only when every format is downloaded; showing it consumes the
	 * long press. Otherwise the press is left unconsumed, so the click listener still runs.
	 */
	private View.OnLongClickListener hdPlayLongClick = new View.OnLongClickListener() {
		public boolean onLongClick(View v) {
			if (MediaHubUtils.isRapidClick()) {
				return false;
			}
			// hasPricing gates the quality choice, so with only one format downloaded the long
			// press falls through to the normal click.
			if (MediaHubUtils.hasPricing(TvStoreEpisode.this, productInfo.product.formatList, productId,
					productInfo.product.productTitle)) {
				CommonDialog.showPlayQualityChoice(TvStoreEpisode.this,
						productInfo.product.productTitle, playChoiceHandler);
				return true;
			}

			return false;
		}
	};

	/**
	 * Click on the SD tile; mirrors hdPurchaseClick but records pendingType 1 and falls through to
	 * downloadOrPlaySd.
	 */
	private View.OnClickListener sdPurchaseClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (MediaHubUtils.isRapidClick())
				return;

			MediaHubUtils.logNetworkStatus(TvStoreEpisode.this);

			if (productInfo.product.archiveYn != null && productInfo.product.archiveYn.equals("Y")) {
				pendingType = 1;
				if (MediaHubUtils.isNetworkConnected(TvStoreEpisode.this)) {
					if (MediaHubUtils.needsSignInUpdate(TvStoreEpisode.this)) {
						requestState = RequestState.Request_RestoreToMyMedia;
						ScreenNavigator.navigateForResult(TvStoreEpisode.this,
								ScreenNavigator.Screen.SIGN_IN_FLOW, null, 3);
					} else {
						requestUnarchive();
					}
				} else {
					CommonDialog.showToast(TvStoreEpisode.this,
							TvStoreEpisode.this.getText(R.string.no_network_available),
							Toast.LENGTH_LONG);
				}
			} else {
				downloadOrPlaySd();
			}
		}
	};

	/**
	 * Pause and resume button of the HD progress area; the helper action depends on whether this
	 * product's HD file is the one being downloaded right now.
	 */
	private View.OnClickListener hdDownloadClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (MediaHubUtils.isRapidClick())
				return;

			// Defaults used when the helper has no current download, so the first comparison below
			// fails for any loaded product id.
			String downloadingAttrType = "";
			int downloadingProductId = 0;
			DownloadInfo downloadInfo = downloadHelper.getCurrentInfo();
			if (downloadInfo != null) {
				downloadingAttrType = downloadInfo.videoAttrTypeCode;
				downloadingProductId = downloadInfo.productId;
			}

			MediaHubUtils.logNetworkStatus(TvStoreEpisode.this);

			if (NetworkHelper.isSupportedNetwork(TvStoreEpisode.this)) {
				// This product's HD file is the active download, so the helper is sent action 1
				// for it instead of starting anything new.
				if (downloadingProductId == productId
						&& downloadingAttrType.equals("01")) {
					downloadHelper.updateDownload(new DownloadInfo(productId, productInfo.product.productTitle,
							"01"), 1);
				} else if (MediaHubUtils.needsSignInUpdate(TvStoreEpisode.this)) {
					requestState = RequestState.Request_Resume_HD;
					ScreenNavigator.navigateForResult(TvStoreEpisode.this,
							ScreenNavigator.Screen.SIGN_IN_FLOW, null, 3);
				} else {
					// Another download is running, so the helper is first sent action 0 for this
					// HD item before startDownloadType queues it.
					if (downloadHelper.isDownloading()) {
						downloadHelper.updateDownload(new DownloadInfo(productId, productInfo.product.productTitle,
								"01"), 0);
					}
					startDownloadType("01", false);
				}
			} else {
				// Unsupported network: the coverage dialog offers Wi-Fi settings, with a wording
				// that also mentions 4G when getAvailableNetwork returns "02".
				String coverage = NetworkHelper.getAvailableNetwork(TvStoreEpisode.this);
				if (coverage.equals("02")) {
					CommonDialog.showVerifyCoverage(TvStoreEpisode.this,
							getText(R.string.connect_to_wifi_or_4g_popup),
							wifiSettingsHandler);
				} else {
					CommonDialog.showVerifyCoverage(TvStoreEpisode.this,
							getText(R.string.connect_to_wifi_popup),
							wifiSettingsHandler);
				}
			}
		}
	};

	/**
	 * SD twin of hdDownloadClick, acting on format "02" and remembering Request_Resume_SD when
	 * sign-in is needed first.
	 */
	private View.OnClickListener sdDownloadClick = new View.OnClickListener() {
		public void onClick(View v) {
			if (MediaHubUtils.isRapidClick())
				return;

			String downloadingAttrType = "";
			int downloadingProductId = 0;
			DownloadInfo mDownloadInfo = downloadHelper.getCurrentInfo();
			if (mDownloadInfo != null) {
				downloadingAttrType = mDownloadInfo.videoAttrTypeCode;
				downloadingProductId = mDownloadInfo.productId;
			}

			MediaHubUtils.logNetworkStatus(TvStoreEpisode.this);

			if (NetworkHelper.isSupportedNetwork(TvStoreEpisode.this)) {
				if (downloadingProductId == productId
						&& downloadingAttrType.equals("02")) {
					downloadHelper.updateDownload(new DownloadInfo(productId, productInfo.product.productTitle,
							"02"), 1);
				} else if (MediaHubUtils.needsSignInUpdate(TvStoreEpisode.this)) {
					requestState = RequestState.Request_Resume_SD;
					ScreenNavigator.navigateForResult(TvStoreEpisode.this,
							ScreenNavigator.Screen.SIGN_IN_FLOW, null, 3);
				} else {
					if (downloadHelper.isDownloading()) {
						downloadHelper.updateDownload(new DownloadInfo(productId, productInfo.product.productTitle,
								"02"), 0);
					}
					startDownloadType("02", false);
				}
			} else {
				String coverage = NetworkHelper.getAvailableNetwork(TvStoreEpisode.this);
				if (coverage.equals("02")) {
					CommonDialog.showVerifyCoverage(TvStoreEpisode.this,
							getText(R.string.connect_to_wifi_or_4g_popup),
							wifiSettingsHandler);
				} else {
					CommonDialog.showVerifyCoverage(TvStoreEpisode.this,
							getText(R.string.connect_to_wifi_popup),
							wifiSettingsHandler);
				}
			}
		}
	};

	/**
	 * Receives the pricing type the user picked in the dialog opened by
	 * MediaHubUtils.requestPurchase (msg.obj) and starts the purchase flow with it.
	 */
	public final Handler pricingHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				pricingTypeCode = (String) msg.obj;
				MediaHubUtils.startPurchaseFlow(TvStoreEpisode.this, productInfo, pricingTypeCode,
						productId, productInfo.product.productType, purchaseFlowHandler);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Positive answer from the purchase confirmation opens the purchase screen with request code
	 * 4; its result lands in onActivityResult, which reads "products_purchase_info".
	 */
	public final Handler purchaseFlowHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Bundle bundle = new Bundle();
				bundle.putInt("product_id", productId);
				bundle.putString("pricing_type_code", pricingTypeCode);
				bundle.putString("product_type", productInfo.product.productType);
				bundle.putParcelable("product_info", productInfo);
				ScreenNavigator.navigateForResult(TvStoreEpisode.this,
						ScreenNavigator.Screen.PURCHASE_FLOW, bundle, 4);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Answer of the format selection dialog, with the chosen format code in msg.obj; SD choices
	 * start at once, HD choices ("01" or "09" for both) first check whether the device can show
	 * HD.
	 */
	public final Handler hdSupportHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String attr = (String) msg.obj;
				MediaHubUtils.logNetworkStatus(TvStoreEpisode.this);
				// Any code other than "01" or "09" needs no HD check, so the state is merged,
				// redrawn and queued right away.
				if (!attr.equals("01") && !attr.equals("09")) {
					mergeDownloadState(attr);
					updateButtons();
					enqueueDownload(false);
				} else {
					if (NetworkHelper.isHdAvailable(TvStoreEpisode.this)) {
						mergeDownloadState(attr);
						updateButtons();
						// For "09" both formats are queued, HD first; each startDownloadType call
						// sets currentDownloadType before enqueuing, so the two downloads get
						// distinct formats.
						if (attr.equals("09")) {
							startDownloadType("01", false);
							startDownloadType("02", false);
						} else {
							enqueueDownload(false);
						}
					} else {
						// Device cannot show HD itself but the product allows HDMI output: the
						// warning is shown unless the stored "meassage_again" value is set to
						// something other than "no".
						if (MediaHubUtils.isSharedAndYes(productInfo.product.hdmiYn)) {
							String meassage = MediaHubUtils.getStoredValue(
									TvStoreEpisode.this, "meassage_again");
							if (meassage == null
									|| meassage.equals("no")) {
								CommonDialog
										.showHdSupport(
												TvStoreEpisode.this,
												(String) getText(R.string.hd_support_message_supported_via_hdmi),
												true, downloadResultHandler);
							} else {
								mergeDownloadState(attr);
								updateButtons();
								if (attr.equals("09")) {
									startDownloadType("01", false);
									startDownloadType("02", false);
								} else {
									enqueueDownload(false);
								}
							}
						} else {
							// HD is not possible at all; the message names the device model and
							// confirming it falls back to an SD download via sdDownloadHandler.
							String resString = String
									.format((String) getResources().getText(
											R.string.hd_support_message_not_support),
											Main.getContentApi(
													TvStoreEpisode.this)
													.getDeviceModel());
							CommonDialog.showHdSupport(TvStoreEpisode.this,
									resString, false, sdDownloadHandler);
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Answer of the play quality dialog: SD when msg.obj equals the play_sd string, HD in every
	 * other case, including a null obj.
	 */
	public final Handler playChoiceHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String attrType;
				if (msg.obj != null
						&& msg.obj.equals(getString(R.string.play_sd))) {
					attrType = "02";
				} else {
					attrType = "01";
				}

				MediaHubUtils.playContent(TvStoreEpisode.this, attrType,
						productInfo.product.productId, productInfo.product.productTitle, productInfo.purchaseData.orderId,
						productInfo.purchaseData.orderId, productInfo.purchaseData.pricingTypeCode,
						productInfo.product.saffronItemId, productInfo.product.saffronUserLicenseId, false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Answer of the HD-not-supported dialog: 1 downloads SD instead, 0 forgets the requested
	 * format.
	 */
	public final Handler sdDownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				MediaHubUtils.logNetworkStatus(TvStoreEpisode.this);
				mergeDownloadState("02");
				updateButtons();
				enqueueDownload(false);
				break;
			case 0:
				currentDownloadType = null;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Answer of the HDMI warning: 1 continues the download for the code in msg.obj ("09" queues HD
	 * then SD), 0 forgets the requested format.
	 */
	public final Handler downloadResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				String attr = (String) msg.obj;
				MediaHubUtils.logNetworkStatus(TvStoreEpisode.this);
				mergeDownloadState(attr);
				updateButtons();
				if (attr.equals("09")) {
					startDownloadType("01", false);
					startDownloadType("02", false);
				} else {
					enqueueDownload(false);
				}
				break;
			case 0:
				currentDownloadType = null;
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Routed to by ErrorNotifier: arg1 values 0 to 2 go to closeHandler and 9 to webHandler,
	 * passing msg.what on so only a positive answer (1) acts.
	 */
	public Handler dispatchHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
			case 1:
			case 2:
				closeHandler.sendEmptyMessage(msg.what);
				break;
			case 9:
				webHandler.sendEmptyMessage(msg.what);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Closes the screen only when no detail has loaded yet, so an error after a successful load
	 * leaves the shown product on screen.
	 */
	public final Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (!loaded) {
					// On layout class 1 a view-only screen is closed by its host through the
					// "close_detail_view" broadcast instead of finish.
					if ((NetworkHelper.getScreenLayoutClass(TvStoreEpisode.this) == 1)
							&& viewOnly) {
						sendBroadcast(new Intent("close_detail_view"));
					} else {
						finish();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Same closing rule as finishHandler but regardless of loaded.
	 */
	public final Handler closeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if ((NetworkHelper.getScreenLayoutClass(TvStoreEpisode.this) == 1)
						&& viewOnly) {
					sendBroadcast(new Intent("close_detail_view"));
				} else {
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Opens a fixed web address in the browser on a positive answer.
	 */
	public final Handler webHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://www.google.com")));
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Opens the system Wi-Fi settings as a new task from the coverage dialogs.
	 */
	public final Handler wifiSettingsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent wifiSetting = new Intent(Settings.ACTION_WIFI_SETTINGS);
				wifiSetting.addCategory(Intent.CATEGORY_DEFAULT);
				wifiSetting.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(wifiSetting);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * "Already downloaded" dialog for HD: a positive answer plays the HD file.
	 */
	public final Handler hdRetryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				MediaHubUtils.playContent(TvStoreEpisode.this, "01",
						productInfo.product.productId, productInfo.product.productTitle, productInfo.purchaseData.orderId,
						productInfo.purchaseData.orderId, productInfo.purchaseData.pricingTypeCode,
						productInfo.product.saffronItemId, productInfo.product.saffronUserLicenseId, false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * "Already purchased" dialog for HD: a positive answer queues the HD download; enqueueDownload
	 * also redraws the buttons.
	 */
	public final Handler hdDoneHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mergeDownloadState("01");
				enqueueDownload(false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * SD version of hdRetryHandler.
	 */
	public final Handler sdRetryHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				MediaHubUtils.playContent(TvStoreEpisode.this, "02",
						productInfo.product.productId, productInfo.product.productTitle, productInfo.purchaseData.orderId,
						productInfo.purchaseData.orderId, productInfo.purchaseData.pricingTypeCode,
						productInfo.product.saffronItemId, productInfo.product.saffronUserLicenseId, false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * SD version of hdDoneHandler.
	 */
	public final Handler sdDoneHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mergeDownloadState("02");
				enqueueDownload(false);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Dialog shown when SD is already owned: 1 starts a new purchase, 0 offers to play the SD file
	 * if it is complete or to download it otherwise.
	 */
	public final Handler purchasedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				startPurchase();
				break;
			case 0:
				// The SD file counts as complete when its size on disk is at least the size listed
				// in the format list.
				if (MediaHubUtils.getVideoFileSize(TvStoreEpisode.this, productInfo.product.productId,
						productInfo.product.productTitle, "02") >= MediaHubUtils
						.getFormatSize(productInfo.product.formatList, "02")) {
					CommonDialog.showCancelableMessage(TvStoreEpisode.this,
							getText(R.string.app_name),
							getText(R.string.sd_already_downloaded),
							sdRetryHandler);
				} else {
					CommonDialog.showCancelableMessage(TvStoreEpisode.this,
							getText(R.string.app_name),
							getText(R.string.sd_already_purchased),
							sdDoneHandler);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Handles content provider responses, cover image updates and the SD card dialog broadcasts;
	 * registered in onResume and unregistered in onPause, so responses arriving while paused are
	 * not seen here.
	 */
	private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent i) {
			if (i == null)
				return;

			String action = i.getAction();
			if (action == null)
				return;

			if (action.equals("com.samsung.mediahub.contentProvider.RESPONSE")) {
				Bundle extras = i.getExtras();
				if (extras == null)
					return;

				// Filled by the branches below and shown once at the end by showResultMessage; -1
				// means no message.
				int dialogType = -1;
				Handler positiveHandler = null;
				CharSequence text = null;
				RequestMessage message = contentHelper.getRequestMessage(extras);
				// A false "response_msg" marks a failed request; ErrorNotifier reports it, and the
				// progress overlay is removed only if the detail never loaded.
				if (!extras.getBoolean("response_msg")) {
					int errorCode = extras.getInt("error_code");
					String errorMessage = extras.getString("error_msg");
					ErrorNotifier.handleError(TvStoreEpisode.this, paused, loaded, errorCode,
							errorMessage, dispatchHandler);
					if (!loaded) {
						switchView(progressLayout, detailLayout);
					}
				} else if (contentHelper.matchesRequestId(message, requestId)) {
					try {
						productInfo = (CommonStructure.ProductInfo) ResultCache
								.removeObject(requestId);
						// No cached result for the id: show an alert whose positive answer closes
						// the screen if nothing loaded.
						if (productInfo == null) {
							text = getText(R.string.could_not_find_server);
							dialogType = 10;
							positiveHandler = finishHandler;
						} else if (productInfo.resultCode == 0) {
							// Format mode and file sizes are set first because
							// refreshLicenseState, updateLicenseLabel and updateButtons below read
							// them.
							downloadFormatType = MediaHubUtils.getFormatMode(productInfo.product.formatList);
							loadDownloadSizes();

							// Download was asked for before a sign-in; once signed in and
							// purchased, SD-only purchases ("03") download SD, others ask for or
							// reuse a format.
							if (requestState == RequestState.Request_Download) {
								if (MediaHubUtils.needsSignInUpdate(TvStoreEpisode.this)) {
									ScreenNavigator.navigateForResult(TvStoreEpisode.this,
											ScreenNavigator.Screen.SIGN_IN_FLOW, null, 3);
								} else {
									if (productInfo.purchaseData.orderId != 0) {
										if (productInfo.purchaseData.pricingTypeCode.equals("03")) { // SD only
											mergeDownloadState("02");
											enqueueDownload(false);
										} else {
											if (preferredDownloadType == null) { // ask user pricing type
												CommonDialog.showFormatSelect(
														TvStoreEpisode.this,
														productInfo.purchaseData.pricingTypeCode,
														productInfo.product.formatList,
														hdSupportHandler);
											} else {
												currentDownloadType = preferredDownloadType;
												mergeDownloadState(currentDownloadType);
												enqueueDownload(false);
											}
										}
									}
								}
							} else {
								// Re-derives downloadState and license states from the freshly
								// loaded sizes before any dialog or redraw.
								refreshLicenseState();
								if (productInfo.purchaseData.orderId == 0) { // Free
									// Buy was pressed before a sign-in and the product is still
									// unpurchased, so the purchase starts now.
									if (requestState == RequestState.Request_PurchaseFlowBuy) {
										startPurchase();
									}
								} else { // Non Free
									// Buy was pressed but the product is already owned, so instead
									// of buying again the user is told, and offered play or
									// download.
									if (requestState == RequestState.Request_PurchaseFlowBuy) {
										if (productInfo.purchaseData.pricingTypeCode.equals("01")) { // HD/+SD
											String attrType;
											String downloadedMessage;
											String purchasedMessage;
											Handler playHandler;
											Handler downloadHandler;
											// Picks format, messages and handlers by format mode:
											// 1 uses HD-specific texts, 2 HD with generic texts, 3
											// SD with generic texts.
											switch (downloadFormatType) {
											case 1:
												attrType = "01";
												downloadedMessage = getString(R.string.hd_already_downloaded);
												purchasedMessage = getString(R.string.hd_already_purchased);
												playHandler = hdRetryHandler;
												downloadHandler = hdDoneHandler;
												break;
											case 2:
												attrType = "01";
												downloadedMessage = getString(R.string.item_already_downloaded);
												purchasedMessage = getString(R.string.item_already_purchased);
												playHandler = hdRetryHandler;
												downloadHandler = hdDoneHandler;
												break;
											case 3:
												attrType = "02";
												downloadedMessage = getString(R.string.item_already_downloaded);
												purchasedMessage = getString(R.string.item_already_purchased);
												playHandler = sdRetryHandler;
												downloadHandler = sdDoneHandler;
												break;
											default:
												attrType = null;
												downloadedMessage = null;
												purchasedMessage = null;
												playHandler = null;
												downloadHandler = null;
												break;
											}

											// Complete when the local file is at least the listed
											// size, e.g. 900 MB on disk against 850 MB listed
											// offers playback; 400 MB offers download.
											if (MediaHubUtils.getVideoFileSize(TvStoreEpisode.this,
													productInfo.product.productId,
													productInfo.product.productTitle,
													attrType) >= MediaHubUtils.getFormatSize(
													productInfo.product.formatList, attrType)) {
												CommonDialog.showCancelableMessage(
														TvStoreEpisode.this,
														getText(R.string.app_name),
														downloadedMessage,
														playHandler);
											} else {
												CommonDialog.showCancelableMessage(
														TvStoreEpisode.this,
														getText(R.string.app_name),
														purchasedMessage,
														downloadHandler);
											}
										} else if (productInfo.purchaseData.pricingTypeCode.equals("03")) { // SD only
											// SD-only purchase: with format mode 1 the user is
											// offered a new purchase through purchasedHandler;
											// with mode 3 the same play-or-download check as above
											// runs for SD.
											switch (downloadFormatType) {
											case 1:
												CommonDialog.showCancelableMessage(
														TvStoreEpisode.this,
														getText(R.string.app_name),
														getText(R.string.sd_already_purchased_but),
														purchasedHandler);
												break;
											case 3:
												if (MediaHubUtils.getVideoFileSize(TvStoreEpisode.this,
														productInfo.product.productId,
														productInfo.product.productTitle,
														"02") >= MediaHubUtils.getFormatSize(
														productInfo.product.formatList, "02")) {
													CommonDialog.showCancelableMessage(
															TvStoreEpisode.this,
															getText(R.string.app_name),
															getText(R.string.item_already_downloaded),
															sdRetryHandler);
												} else {
													CommonDialog.showCancelableMessage(
															TvStoreEpisode.this,
															getText(R.string.app_name),
															getText(R.string.item_already_purchased),
															sdDoneHandler);
												}
												break;
											default:
												break;
											}
										}
									}
								}
							}
							// Done with whatever request triggered the load; search is enabled
							// once, the first time a menu exists.
							requestState = RequestState.Not_Request;
							loaded = true;
							if (!searchEnabled && optionsMenu != null) {
								searchEnabled = true;
								optionsMenu.findItem(R.id.om_search).setEnabled(
										searchEnabled);
							}

							// A purchase result that arrived before productInfo existed is carried
							// out now.
							if (pendingResult >= 0) {
								applyPendingRequest();
							}

							bindProduct(productInfo.product);
							updateLicenseLabel();
							updateButtons();
						} else {
							// Server reported a failure: the text comes from the server message or
							// result code, and the alert closes the screen; result 5010 closes it
							// at once.
							text = MediaHubUtils.getValueOrError(context,
									productInfo.clientMessage, productInfo.resultCode);
							dialogType = 10;
							positiveHandler = closeHandler;
							if (productInfo.resultCode == 5010) {
								finish();
							}
						}
						// Removes the progress overlay for every outcome of this response except
						// the resend below.
						switchView(progressLayout, detailLayout);
					} catch (ClassCastException e3) {
						// unexpected result type: request the detail again
						Bundle bundle = new Bundle();
						bundle.putInt("product_id", productId);
						requestId = contentHelper.sendRequest(10, bundle);
					}
				} else if (contentHelper.matchesRequestId(message, archiveRequestId)) {
					try {
						CommonStructure.IdLabel result = (CommonStructure.IdLabel) ResultCache
								.removeObject(message.requestId);
						if (result == null) {
							text = getText(R.string.could_not_find_server);
							dialogType = 10;
							positiveHandler = finishHandler;
						} else if (result.resultCode == 0) {
							onUnarchived();
						} else {
							text = MediaHubUtils.getValueOrError(context,
									result.clientMessage, result.resultCode);
							dialogType = 10;
							positiveHandler = closeHandler;
						}
						switchView(progressLayout, detailLayout);
					} catch (ClassCastException e) {
						// Unexpected result type: the same archive list is sent again under a new
						// archiveRequestId.
						Bundle bundle = new Bundle();
						bundle.putParcelableArrayList("archive_info", archiveInfos);
						bundle.putString("archive_cmd", "02");
						archiveRequestId = contentHelper.sendRequest(38, bundle);
					}
				}
				// Only the detail and archive branches set dialogType, so errors and unmatched
				// responses show nothing here.
				showResultMessage(dialogType, text, positiveHandler);
			} else if (action
					.equals("com.samsung.mediahub.contentProvider.RESPONSE_IMAGE_UPDATED")) {
				// The cover art reloads only after a load, since productInfo is null before that.
				if (loaded) {
					MediaHubUtils.loadImageOrDefault(coverArt, productInfo.product.thumbnailUrl, 2);
				}
			} else if (!action.equals("dismiss_insert_sdcard_dialog")
					&& !action.equals("dismiss_only_insert_sdcard_dialog")) {
				// Any action other than the two dismiss actions reaches here; only
				// "create_insert_sdcard_dialog" on layout class 0 opens the dialog.
				if (NetworkHelper.getScreenLayoutClass(TvStoreEpisode.this) == 0
						&& action.equals("create_insert_sdcard_dialog")) {
					insertSdcardDialog = CommonDialog
							.showSdCardInserted(TvStoreEpisode.this);
				}
			} else if (insertSdcardDialog != null) {
				// One of the dismiss actions: close the open dialog and clear the static reference
				// so a later create opens a fresh one.
				insertSdcardDialog.dismiss();
				insertSdcardDialog = null;
			}
		}
	};

	/**
	 * Download service broadcasts; registered in onCreate and unregistered in onDestroy, so it
	 * keeps updating the state fields while the screen is paused.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;

			String action = intent.getAction();
			if (action == null)
				return;

			if (action.equals("com.samsung.mediahub.download.ACTION_DOWNLOAD_COMPLETE")) {
				Bundle extras = intent.getExtras();
				int completedProductId = extras.getInt("com.samsung.mediahub.download.cancel_productId");
				String attrType = extras.getString("com.samsung.mediahub.download.attr_type");
				if (completedProductId == productId) {
					// "01" marks HD complete; any other format code counts as SD.
					if (attrType.equals("01")) {
						hdDownloadState = 5;
					} else {
						sdState = 5;
					}
					updateButtons();
				}
			} else if (action.equals("com.samsung.mediahub.download.ACTION_DOWNLOADING_STATE")) {
				// Progress is drawn only when the helper reports this product and the detail is
				// loaded, since the views read productInfo.
				if (downloadHelper.getDownloadState() == productId && loaded) {
					Bundle extras = intent.getExtras();
					int progressValue = extras.getInt("PROGRESS", -1);
					long current = extras.getLong("current", 0L);
					long total = extras.getLong("total", 0L);
					String attrType = extras.getString("com.samsung.mediahub.download.attr_type");
					if (attrType.equals("01")) {
						// The broadcast total replaces the stored size, so later percentages in
						// updateHdDownload and updateSdDownload use the size actually being
						// fetched.
						if (total != hdTotalSize) {
							hdTotalSize = total;
						}
					} else if (total != sdTotalSize) {
						sdTotalSize = total;
					}
					updateDownloadProgress(attrType, current, total, progressValue);
				}
			} else if (action.equals("com.samsung.mediahub.download.ACTION_DOWNLOAD_CANCELED")) {
				Bundle extras = intent.getExtras();
				int cause = extras.getInt("com.samsung.mediahub.download.cause");
				int canceledProductId = extras.getInt("com.samsung.mediahub.download.cancel_productId");
				String attrType = extras.getString("com.samsung.mediahub.download.attr_type");
				if (canceledProductId == productId) {
					// Causes 0, 1 and 4 set the format's state to 4 and keep the progress; cause 2
					// resets progress, re-reads downloadState from storage and sets state 2.
					switch (cause) {
					case 0:
					case 1:
					case 4:
						if (attrType != null && attrType.equals("01")) {
							hdDownloadState = 4;
						} else {
							sdState = 4;
						}
						updateButtons();
						break;
					case 2:
						hdProgress = 0;
						refreshDownloadState();
						if (attrType != null && attrType.equals("01")) {
							hdProgressBar.setProgress(hdProgress);
							hdDownloadState = 2;
						} else {
							sdProgressBar.setProgress(hdProgress);
							sdState = 2;
						}
						updateButtons();
						break;
					default:
						break;
					}
				}
			} else if (action.equals("com.samsung.mediahub.download.ACTION_DOWNLOAD_UI_UPDATE")) {
				// Incomplete files of this product are removed before downloadState is re-read, so
				// the redraw reflects only files still present.
				if (loaded) {
					MediaHubUtils.deleteIncompleteFiles(TvStoreEpisode.this, productId);
					refreshDownloadState();
					updateButtons();
				}
			} else if (action.equals("com.samsung.mediahub.download.ACTION_UPDATE_LICENSE")
					&& loaded) {
				// A license change re-reads license states and redraws the label and the buttons.
				refreshLicenseState();
				updateLicenseLabel();
				updateButtons();
			}
		}
	};

	/**
	 * Linear search of the cached category root for categoryId, returning its index; e.g. with
	 * categories A, B, C and "C" it returns 2. It returns 0 when the cache is empty or the id is
	 * absent, the same as for the first category.
	 */
	private int findCategoryOrder(String categoryId) {
		CommonStructure.StoreCategory data = CategoryCache.getCategoryRoot();
		if (data != null) {
			for (int i = 0; i < data.categoryList.size(); i++) {
				if (((CommonStructure.CategoryList) data.categoryList.get(i)).categoryId.equals(categoryId)) {
					return i;
				}
			}
		}
		return 0;
	}

	/**
	 * Before the first load, dialogType 10 shows a simple alert and 0 an attention dialog with
	 * positiveHandler; once loaded every message becomes a short toast and the handler is dropped.
	 */
	private void showResultMessage(final int dialogType, final CharSequence text,
			final Handler positiveHandler) {
		if (dialogType == -1)
			return;

		if (loaded) {
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			return;
		}

		if (dialogType == 10) {
			CommonDialog.showSimpleAlert(this, text, positiveHandler);
		} else if (dialogType == 0) {
			CommonDialog.showAttention(this, text, positiveHandler);
		}
	}

	/**
	 * Shows one view and hides the other; with nothing to hide, the shown view gets the dim
	 * background so the progress overlay sits over the detail. switchView later clears that
	 * background.
	 */
	private void showView(View showView, View hideView) {
		if (showView != null) {
			showView.setVisibility(View.VISIBLE);
		}

		if (hideView != null) {
			hideView.setVisibility(View.GONE);
		} else {
			showView.setBackgroundColor(getResources().getColor(R.color.dim));
		}
	}

	/**
	 * Draws the product's fields and rebuilds the list groups; a missing cover image is requested
	 * through contentHelper, and the RESPONSE_IMAGE_UPDATED broadcast reloads it.
	 */
	private void bindProduct(CommonStructure.Product product) {
		if (!MediaHubUtils.loadImageOrDefault(coverArt, product.thumbnailUrl, 2)) {
			ArrayList products = new ArrayList();
			products.add(productInfo.product);
			contentHelper.submitList(products, 1);
		}

		titleText.setText(product.productTitle);
		titleText.setSelected(true);

		// A drawable id above 0 means the rating maps to an image; otherwise the rating view is
		// hidden.
		int drawableId = MediaHubUtils.getRatingDrawable(product.mpaaRating);
		if (drawableId > 0) {
			ratingImage.setVisibility(View.VISIBLE);
			ratingImage.setImageResource(drawableId);
		} else {
			ratingImage.setVisibility(View.GONE);
		}

		if (product.hdmiYn == null
				|| !product.hdmiYn.equals("Y")) {
			hdmiImage.setVisibility(View.GONE);
		} else {
			hdmiImage.setVisibility(View.VISIBLE);
		}

		if (product.wfdYn == null
				|| !product.wfdYn.equals("Y")) {
			allShareImage.setVisibility(View.GONE);
		} else {
			allShareImage.setVisibility(View.VISIBLE);
		}

		if (product.genre == null || product.genre.length() <= 0) {
			genreText.setVisibility(View.GONE);
		} else {
			MediaHubUtils.setLinkText(this, genreText,
					getText(R.string.genre_colon) + product.genre, "02", "genre",
					6);
			genreText.setVisibility(View.VISIBLE);
		}
		if (product.releaseDate == null || product.releaseDate.length() <= 0) {
			releasedText.setVisibility(View.GONE);
		} else {
			releasedText.setText(getText(R.string.air_date)
					+ MediaHubUtils.formatServerDate(this, product.releaseDate, false));
			releasedText.setVisibility(View.VISIBLE);
		}

		if (product.runningTime == null || product.runningTime.length() <= 0) {
			runningTimeText.setVisibility(View.GONE);
		} else {
			runningTimeText.setText(getText(R.string.running_time) + product.runningTime
					+ getResources().getText(R.string.min));
		}

		// An availability value of "000" is treated like an empty one and hides the line.
		if (product.availability == null || product.availability.equals("000")
				|| product.availability.length() <= 0) {
			availabilityText.setVisibility(View.GONE);
		} else {
			availabilityText.setText(getText(R.string.availability)
					+ MediaHubUtils.formatDayAndDate(this, product.availability));
		}

		if (product.episodeTitle == null || product.episodeTitle.length() <= 0) {
			secondTitleText.setVisibility(View.GONE);
		} else {
			secondTitleText.setVisibility(View.VISIBLE);
			secondTitleText.setText(product.episodeTitle);
		}

		if (product.audioLanguage == null || product.audioLanguage.length() <= 0) {
			audioText.setVisibility(View.GONE);
		} else {
			audioText.setVisibility(View.VISIBLE);
		}
		if (product.captionLanguages == null || product.captionLanguages.length() <= 0) {
			subtitlesText.setVisibility(View.GONE);
		} else {
			subtitlesText.setVisibility(View.VISIBLE);
		}

		// Index 0 of detail_category titles the info group, index 1 the synopsis group.
		CharSequence[] categories = getResources().getTextArray(
				R.array.detail_category);

		groups.clear();
		CommonStructure.ProductSummary summary = new CommonStructure.ProductSummary(
				product);

		// The info group is added only when purchase info exists, and the synopsis only when
		// non-empty, so the list holds zero to two groups.
		if (MediaHubUtils.hasPurchaseInfo(this, product)) {
			groups.add(new CommonStructure.NodeLink(categories[0].toString(),
					new CommonStructure.ObjectIntPair(summary, 0)));
		}

		if (product.synopsis != null && product.synopsis.length() > 0) {
			groups.add(new CommonStructure.NodeLink(categories[1].toString(),
					new CommonStructure.ObjectIntPair(summary, 1)));
		}

		// The adapter is told about the new groups before they are expanded, so expandGroup sees
		// the current count.
		adapter.notifyDataSetChanged();

		// collapsing only toggles the expanded state; groups always stay open
		listView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
			public void onGroupCollapse(int groupPosition) {
				// Flipping this flag is what getChildView reads to choose full height or the
				// minimum height for the row.
				if (expandedStates.get(groupPosition)) {
					expandedStates.set(groupPosition, false);
				} else {
					expandedStates.set(groupPosition, true);
				}
				listView.expandGroup(groupPosition);
			}
		});

		// Every group starts expanded, since a collapsed group would hide its only child.
		for (int i = 0; i < groups.size(); i++) {
			listView.expandGroup(i);
		}
	}

	/**
	 * Called for each progress broadcast of this product; it stops a rental whose due date has
	 * passed, otherwise caches the texts, marks the format as downloading (3) and refreshes its
	 * progress area.
	 */
	private void updateDownloadProgress(String groupType, long current, long total,
			int progressValue) {
		// Percentage as text, e.g. 42 becomes "42"; the views append "%" where they show it.
		String progress = String.format("%d", progressValue).toString();
		String downloaded = MediaHubUtils.formatFileSize(this, current);
		String size = MediaHubUtils.formatFileSize(this, total);

		String licenseType = productInfo.purchaseData.pricingTypeCode;
		// Rental-type pricing codes (empty, "02", "04", "06") are checked for expiry; an expired
		// item gets helper action 5 and no redraw.
		if (licenseType.equals("") || licenseType.equals("02") || licenseType.equals("04")
				|| licenseType.equals("06")) {
			if (MediaHubUtils.isExpired(this, productInfo.purchaseData.dueDate)) {
				downloadHelper.updateDownload(new DownloadInfo(productId, productInfo.product.productTitle,
						groupType), 5);
				return;
			}
		}

		if (groupType.equals("01")) {
			hdDownloadState = 3;
			hdProgressText = progress;
			hdDownloadedText = downloaded;
			hdTotalText = size;
			hdProgress = progressValue;

			// 2097152 bytes is 2 MiB; playback is allowed once more than that is on disk, e.g.
			// 3,000,000 bytes enables Play, 1,500,000 does not.
			if (current > 2097152L) { // 2Mbyte
				hdPlayButton.setEnabled(true);
			} else {
				hdPlayButton.setEnabled(false);
			}

			updateHdProgress(downloaded, size, progressValue, progress);
			// The pause icon reflects whether the current network is supported; the icon set
			// depends on the screen layout class.
			if (NetworkHelper.isSupportedNetwork(this)) {
				if (NetworkHelper.getScreenLayoutClass(this) == 1) {
					hdPauseButton.setImageResource(R.drawable.selector_detail_download_pause_btn);
				} else {
					hdPauseButton.setImageResource(R.drawable.ics_selector_detail_download_pause_btn);
				}
			} else {
				if (NetworkHelper.getScreenLayoutClass(this) == 1) {
					hdPauseButton.setImageResource(R.drawable.selector_btn_download_no_wifi);
				} else {
					hdPauseButton.setImageResource(R.drawable.detail_downloading_icon_no_wifi);
				}
			}
		} else {
			sdState = 3;
			sdProgressText = progress;
			sdDownloadedText = downloaded;
			sdTotalText = size;
			sdProgress = progressValue;

			if (current > 2097152L) { // 2Mbyte
				sdPlayButton.setEnabled(true);
			} else {
				sdPlayButton.setEnabled(false);
			}

			updateSdProgress(downloaded, size, progressValue, progress);
			if (NetworkHelper.isSupportedNetwork(this)) {
				if (NetworkHelper.getScreenLayoutClass(this) == 1) {
					sdPauseButton.setImageResource(R.drawable.selector_detail_download_pause_btn);
				} else {
					sdPauseButton.setImageResource(R.drawable.ics_selector_detail_download_pause_btn);
				}
			} else {
				if (NetworkHelper.getScreenLayoutClass(this) == 1) {
					sdPauseButton.setImageResource(R.drawable.selector_btn_download_no_wifi);
				} else {
					sdPauseButton.setImageResource(R.drawable.detail_downloading_icon_no_wifi);
				}
			}
		}
	}

	/**
	 * Draws the SD progress area; the active SD download of this product shows live progress with
	 * a pause icon, otherwise the area shows a paused or waiting state with a resume icon.
	 */
	private void updateSdProgress(String downloaded, String size, int progressValue,
			String progress) {
		sdControlLayout.setVisibility(View.VISIBLE);
		sdSizeText.setVisibility(View.VISIBLE);
		sdProgressBar.setVisibility(View.VISIBLE);
		sdCompleteBar.setVisibility(View.GONE);
		sdDrmLockImage.setVisibility(View.GONE);
		// The lock is cleared first and set again only when the SD license is not valid, so a
		// license that became valid loses its lock.
		updateDrmLock(false, false);

		DownloadInfo mDownloadInfo = downloadHelper.getCurrentInfo();
		if (!isSdLicenseValid()) {
			updateDrmLock(false, true);
		}

		if (mDownloadInfo != null && mDownloadInfo.productId == productId
				&& mDownloadInfo.videoAttrTypeCode.equals("02")) {
			// The cached texts, set by updateDownloadProgress just before, take precedence; the
			// arguments fill them only when one is null, e.g. after the stop button cleared
			// sdDownloadedText.
			if (sdDownloadedText == null || sdTotalText == null || sdProgressText == null) {
				sdDownloadedText = downloaded;
				sdTotalText = size;
				sdProgress = progressValue;
				sdProgressText = progress;
			}

			// Below 99 percent the normal bar shows the value; at 99 or more the completion bar,
			// fixed at 100 by initViews, replaces it.
			if (sdProgress < 99) {
				sdProgressBar.setVisibility(View.VISIBLE);
				sdProgressBar.setProgress(sdProgress);
				sdCompleteBar.setVisibility(View.GONE);
			} else {
				sdProgressBar.setVisibility(View.GONE);
				sdCompleteBar.setVisibility(View.VISIBLE);
				sdCompleteBar.setProgress(sdProgress);
			}

			if (NetworkHelper.isSupportedNetwork(this)) {
				if (NetworkHelper.getScreenLayoutClass(this) == 1) {
					sdPauseButton.setImageResource(R.drawable.selector_detail_download_pause_btn);
				} else {
					sdPauseButton.setImageResource(R.drawable.ics_selector_detail_download_pause_btn);
				}
			} else {
				if (NetworkHelper.getScreenLayoutClass(this) == 1) {
					sdPauseButton.setImageResource(R.drawable.selector_btn_download_no_wifi);
				} else {
					sdPauseButton.setImageResource(R.drawable.detail_downloading_icon_no_wifi);
				}
			}

			// Layout class 1 shows a status word, other layouts show the percentage, e.g. "42%";
			// both show the suspended text on an unsupported network.
			if (NetworkHelper.getScreenLayoutClass(this) == 1) {
				if (NetworkHelper.isSupportedNetwork(this)) {
					sdPercentText.setText(getString(R.string.downloading));
				} else {
					sdPercentText.setText(getText(R.string.download_suspended));
				}
			} else {
				if (NetworkHelper.isSupportedNetwork(this)) {
					sdPercentText.setText(new StringBuilder(String.valueOf(sdProgressText)).append(
							"%").toString());
				} else {
					sdPercentText.setText(getText(R.string.download_suspended));
				}
			}
		} else {
			// Not the active download, so the arguments are the best known values and overwrite
			// the caches.
			sdDownloadedText = downloaded;
			sdTotalText = size;
			sdProgress = progressValue;
			sdProgressText = progress;

			sdProgressBar.setProgress(sdProgress);

			// checkDownloaded decides between the "waiting to download" and "paused" text.
			if (downloadHelper.checkDownloaded(productId, "02")) {
				sdPercentText.setText(getString(R.string.wait_to_download_sd));
			} else {
				sdPercentText.setText(getString(R.string.download_paused_sd));
			}

			if (NetworkHelper.isSupportedNetwork(this)) {
				if (NetworkHelper.getScreenLayoutClass(this) == 1) {
					sdPauseButton.setImageResource(R.drawable.selector_detail_download_resume_btn);
				} else {
					sdPauseButton.setImageResource(R.drawable.ics_selector_detail_download_resume_btn);
				}
			} else {
				if (NetworkHelper.getScreenLayoutClass(this) == 1) {
					sdPauseButton.setImageResource(R.drawable.selector_btn_download_no_wifi);
				} else {
					sdPauseButton.setImageResource(R.drawable.detail_downloading_icon_no_wifi);
				}
			}
		}
		// Shown as "downloaded/total", e.g. "120 MB/850 MB", using whichever values the branch
		// above kept.
		sdSizeText.setText(new StringBuilder(String.valueOf(sdDownloadedText)).append("/").append(
				sdTotalText).toString());
	}

	/**
	 * Sets the format before enqueuing, since enqueueDownload reads currentDownloadType.
	 */
	private void startDownloadType(String attrType, boolean checkNetwork) {
		currentDownloadType = attrType;
		enqueueDownload(checkNetwork);
	}

	/**
	 * Hands the helper a DownloadInfo built from productInfo for currentDownloadType, then folds
	 * that format into downloadState and redraws; currentDownloadType must already be set.
	 */
	private void enqueueDownload(boolean checkNetwork) {
		downloadHelper.startDownload(new DownloadInfo(this, productInfo,
				currentDownloadType), checkNetwork);
		mergeDownloadState(currentDownloadType);
		updateButtons();
	}

	/**
	 * Layout class 1 uses separate lock images, and unlocking hides both; other layouts draw the
	 * lock as the right compound drawable of the play button, with the HD button keeping its HD
	 * icon on the left.
	 */
	private void updateDrmLock(boolean isHd, boolean lock) {
		if (NetworkHelper.getScreenLayoutClass(this) == 1) {
			if (lock) {
				if (isHd) {
					hdPlayDrmLock.setVisibility(View.VISIBLE);
				} else {
					sdPlayDrmLock.setVisibility(View.VISIBLE);
				}
			} else {
				hdPlayDrmLock.setVisibility(View.GONE);
				sdPlayDrmLock.setVisibility(View.GONE);
			}
		} else {
			if (lock) {
				if (isHd) {
					hdPlayButton.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.selector_ic_hd, 0,
							R.drawable.ics_selector_device_lock, 0);
				} else {
					sdPlayButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ics_selector_device_lock, 0);
				}
			} else {
				if (isHd) {
					hdPlayButton.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.selector_ic_hd, 0, 0, 0);
				} else {
					sdPlayButton.setCompoundDrawablesWithIntrinsicBounds(0, 0,
							0, 0);
				}
			}

		}
	}

	/**
	 * Inverse of showView with the arguments in the opposite order; it also drops the dim
	 * background showView may have set and enables the search item.
	 */
	private void switchView(View hideView, View showView) {
		if (hideView != null) {
			hideView.setVisibility(View.GONE);
			hideView.setBackgroundDrawable(null);
		}
		if (showView != null) {
			showView.setVisibility(View.VISIBLE);
		}

		if (mMenuSearch != null) {
			mMenuSearch.setEnabled(true);
		}
	}

	/**
	 * Adds one format to downloadState: null plus "02" gives "02", "01" plus "02" gives "09", "02"
	 * plus "02" stays "02", and "09" stays "09" for any input. A "09" input makes HD the current
	 * download type, so HD is queued first.
	 */
	private void mergeDownloadState(String downloaded) {
		if (downloadState == null) {
			downloadState = downloaded;
		} else if (downloadState.equals("01")) { // was HD
			if (downloaded.equals("01")) { // download HD
				downloadState = "01";
			} else { // download SD
				downloadState = "09"; // HD + SD
			}
		} else if (downloadState.equals("02")) { // was SD
			if (downloaded.equals("02")) { // download SD
				downloadState = "02";
			} else { // download HD
				downloadState = "09"; // HD + SD
			}
		} else {
			downloadState = "09"; // HD +SD
		}

		if (downloaded.equals("09")) {
			currentDownloadType = "01";
		} else {
			currentDownloadType = downloaded;
		}
	}

	/**
	 * HD counterpart of updateSdProgress; it differs in writing the size text inside each branch
	 * rather than once at the end.
	 */
	private void updateHdProgress(String downloadSize, String totalSize, int progressValue,
			String progress) {
		hdControlLayout.setVisibility(View.VISIBLE);
		hdSizeText.setVisibility(View.VISIBLE);
		hdProgressBar.setVisibility(View.VISIBLE);
		hdCompleteBar.setVisibility(View.GONE);
		hdDrmLockImage.setVisibility(View.GONE);
		updateDrmLock(true, false);

		DownloadInfo mDownloadInfo = downloadHelper.getCurrentInfo();
		if (!isHdLicenseValid()) {
			updateDrmLock(true, true);
		}

		if (mDownloadInfo != null && mDownloadInfo.productId == productId
				&& mDownloadInfo.videoAttrTypeCode.equals("01")) {
			// As for SD, the cached texts win and the arguments only fill gaps left by a null
			// field.
			if (hdDownloadedText == null || hdTotalText == null || hdProgressText == null) {
				hdDownloadedText = downloadSize;
				hdTotalText = totalSize;
				hdProgress = progressValue;
				hdProgressText = progress;
			}

			hdSizeText.setText(new StringBuilder(String.valueOf(hdDownloadedText)).append("/").append(
					hdTotalText).toString());
			hdSizeText.setVisibility(View.VISIBLE);

			if (hdProgress < 99) {
				hdProgressBar.setVisibility(View.VISIBLE);
				hdProgressBar.setProgress(hdProgress);
				hdCompleteBar.setVisibility(View.GONE);
			} else {
				hdProgressBar.setVisibility(View.GONE);
				hdCompleteBar.setVisibility(View.VISIBLE);
				hdCompleteBar.setProgress(hdProgress);
			}

			if (NetworkHelper.isSupportedNetwork(this)) {
				if (NetworkHelper.getScreenLayoutClass(this) == 1) {
					hdPauseButton.setImageResource(R.drawable.selector_detail_download_pause_btn);
				} else {
					hdPauseButton.setImageResource(R.drawable.ics_selector_detail_download_pause_btn);
				}
			} else {
				if (NetworkHelper.getScreenLayoutClass(this) == 1) {
					hdPauseButton.setImageResource(R.drawable.selector_btn_download_no_wifi);
				} else {
					hdPauseButton.setImageResource(R.drawable.detail_downloading_icon_no_wifi);
				}
			}

			if (NetworkHelper.getScreenLayoutClass(this) == 1) {
				if (NetworkHelper.isSupportedNetwork(this)) {
					hdPercentText.setText(getString(R.string.downloading));
				} else {
					hdPercentText.setText(getText(R.string.download_suspended));
				}
			} else {
				if (NetworkHelper.isSupportedNetwork(this)) {
					hdPercentText.setText(new StringBuilder(String.valueOf(hdProgressText)).append("%").toString());
				} else {
					hdPercentText.setText(getText(R.string.download_suspended));
				}
			}
		} else {
			hdSizeText.setText(new StringBuilder(String.valueOf(downloadSize))
					.append("/").append(totalSize).toString());
			hdSizeText.setVisibility(View.VISIBLE);
			hdProgressBar.setProgress(progressValue);

			if (downloadHelper.checkDownloaded(productId, "01")) {
				hdPercentText.setText(getString(R.string.wait_to_download_hd));
			} else {
				hdPercentText.setText(getString(R.string.download_paused_hd));
			}

			if (NetworkHelper.isSupportedNetwork(this)) {
				if (NetworkHelper.getScreenLayoutClass(this) == 1) {
					hdPauseButton.setImageResource(R.drawable.selector_detail_download_resume_btn);
				} else {
					hdPauseButton.setImageResource(R.drawable.ics_selector_detail_download_resume_btn);
				}
			} else {
				if (NetworkHelper.getScreenLayoutClass(this) == 1) {
					hdPauseButton.setImageResource(R.drawable.selector_btn_download_no_wifi);
				} else {
					hdPauseButton.setImageResource(R.drawable.detail_downloading_icon_no_wifi);
				}
			}
		}
	}

	/**
	 * Carries out a purchase result that arrived before the detail loaded: it records the product
	 * in the download database if neither format has a row, then downloads (1) or plays (2), and
	 * clears the pending values.
	 */
	private void applyPendingRequest() {
		if (downloadDatabase == null) {
			downloadDatabase = DownloadDatabase.getInstance(this);
		}

		// check if the data is already in db
		if (pendingResult != 4 && pendingPurchase != null) {
			if (!downloadDatabase.hasRecord(productInfo.product.productId, "01")
					&& !downloadDatabase.hasRecord(
							productInfo.product.productId, "02")) {
				downloadDatabase.insertProduct(this, new CommonStructure.ProductDetail(
						productInfo.product, pendingPurchase, "01",
						productInfo.purchaseData.rentDays), false);
			}
		}

		// Result 1 downloads: SD only for pricing "03" and "04", otherwise the chosen or asked-for
		// format; a sign-in first leaves the download undone.
		switch (pendingResult) {
		case 1:
			if (productInfo != null) {
				if (MediaHubUtils.needsSignInUpdate(this)) {
					ScreenNavigator.navigateForResult(this,
							ScreenNavigator.Screen.SIGN_IN_FLOW, null, 3);

					break;
				} else {
					if (productInfo.purchaseData.orderId != 0) {
						if (productInfo.purchaseData.pricingTypeCode.equals("03")
								|| productInfo.purchaseData.pricingTypeCode.equals("04")) { // SD only
							mergeDownloadState("02");
							enqueueDownload(true);
						} else {
							if (preferredDownloadType == null) { // ask user pricing type
								CommonDialog
										.showFormatSelect(
												this,
												productInfo.purchaseData.pricingTypeCode,
												productInfo.product.formatList,
												hdSupportHandler);
							} else {
								currentDownloadType = preferredDownloadType;
								mergeDownloadState(currentDownloadType);
								enqueueDownload(true);
							}
						}
					}
				}
			}
			break;
		// Result 2 plays immediately, SD for SD-only pricing and HD otherwise, after adding that
		// format to downloadState.
		case 2:
			if (productInfo.purchaseData.pricingTypeCode.equals("03")
					|| productInfo.purchaseData.pricingTypeCode.equals("04")) { // SD only
				mergeDownloadState("02");
				MediaHubUtils.playContent(this, "02", productInfo.product.productId,
						productInfo.product.productTitle, productInfo.purchaseData.orderId,
						productInfo.purchaseData.orderId, productInfo.purchaseData.pricingTypeCode,
						productInfo.product.saffronItemId, productInfo.product.saffronUserLicenseId, false);
			} else {
				mergeDownloadState("01");
				MediaHubUtils.playContent(this, "01", productInfo.product.productId,
						productInfo.product.productTitle, productInfo.purchaseData.orderId,
						productInfo.purchaseData.orderId, productInfo.purchaseData.pricingTypeCode,
						productInfo.product.saffronItemId, productInfo.product.saffronUserLicenseId, false);
			}
			break;
		default:
			break;
		}

		pendingResult = -1;
		pendingPurchase = null;
	}

	/**
	 * Reconciles downloadState with the known sizes and files, and reads license states only for
	 * formats that have a size. With "09", an SD size of 0 and an HD size of 900 MB it becomes
	 * "01"; with both sizes 0 it follows which files checkDownloaded finds.
	 */
	private void refreshLicenseState() {
		if (downloadState != null) {
			if (downloadState.equals("09")) {
				if (hdTotalSize != 0 && sdTotalSize != 0) {
					hdLicenseState = downloadDatabase.getLicenseState(productId,
							"01");
					sdLicenseState = downloadDatabase.getLicenseState(productId,
							"02");
				} else if (hdTotalSize != 0 && sdTotalSize == 0) {
					downloadState = "01";
					hdLicenseState = downloadDatabase.getLicenseState(productId,
							"01");
				} else if (hdTotalSize == 0 && sdTotalSize != 0) {
					downloadState = "02";
					sdLicenseState = downloadDatabase.getLicenseState(productId,
							"02");
				} else if (!downloadHelper.checkDownloaded(productId, "01")
						&& !downloadHelper.checkDownloaded(productId, "02")) {
					downloadState = null;
				} else if (downloadHelper.checkDownloaded(productId, "01")
						&& !downloadHelper.checkDownloaded(productId, "02")) {
					downloadState = "01";
				} else if (!downloadHelper.checkDownloaded(productId, "01")
						&& downloadHelper.checkDownloaded(productId, "02")) {
					downloadState = "02";
				}
			} else if (downloadState.equals("01")) {
				if (hdTotalSize != 0) {
					hdLicenseState = downloadDatabase.getLicenseState(productId,
							"01");
				} else {
					if (!downloadHelper.checkDownloaded(productId,
							"01")) {
						downloadState = null;
					}
				}
			} else if (downloadState.equals("02")) {
				if (sdTotalSize != 0) {
					sdLicenseState = downloadDatabase.getLicenseState(productId,
							"02");
				} else {
					if (!downloadHelper.checkDownloaded(productId,
							"02")) {
						downloadState = null;
					}
				}
			}
		}
	}

	/**
	 * Inflates the layout, looks up every view and wires the listeners; onConfigurationChanged
	 * calls it again, so all view fields are replaced and must be redrawn afterwards.
	 */
	private void initViews() {
		setContentView(R.layout.tv_store_episode);

		detailLayout = (LinearLayout) findViewById(R.id.ll_tv_store_episode_view);
		progressLayout = (LinearLayout) findViewById(R.id.ll_progress);

		// Lock images exist only on layout class 1 and the promotion image only on the others,
		// matching the layout-class checks in updateDrmLock and updateButtons.
		if (NetworkHelper.getScreenLayoutClass(this) == 1) {
			progressLayout.setBackgroundDrawable(null);
			hdPlayDrmLock = (ImageView) findViewById(R.id.iv_play_drm_lock_hd);
			sdPlayDrmLock = (ImageView) findViewById(R.id.iv_play_drm_lock_sd);
		} else {
			promotionImage = (ImageView) findViewById(R.id.iv_buy_promotion);
		}

		purchaseLayout = (LinearLayout) findViewById(R.id.ll_btn_purchase);
		coverArt = (ImageView) findViewById(R.id.iv_cover_art);
		hdImage = (ImageView) findViewById(R.id.iv_hd_image);
		threeDImage = (ImageView) findViewById(R.id.iv_3d_image);
		hdmiImage = (ImageView) findViewById(R.id.iv_hdmi_image);
		ratingImage = (ImageView) findViewById(R.id.iv_mpaa_rating);
		allShareImage = (ImageView) findViewById(R.id.iv_all_share_cast);
		titleText = (TextView) findViewById(R.id.tv_title);
		secondTitleText = (TextView) findViewById(R.id.tv_second_title);
		genreText = (TextView) findViewById(R.id.tv_genre);
		releasedText = (TextView) findViewById(R.id.tv_released);
		runningTimeText = (TextView) findViewById(R.id.tv_running_time);
		availabilityText = (TextView) findViewById(R.id.tv_availability);
		audioText = (TextView) findViewById(R.id.tv_audio);
		subtitlesText = (TextView) findViewById(R.id.tv_subtitles);
		licenseInfoText = (TextView) findViewById(R.id.tv_license_info);
		allEpisodesButton = (Button) findViewById(R.id.btn_all_episode);
		findViewById(R.id.btn_preview_play).setVisibility(
				View.GONE);
		buyButton = (LinearLayout) findViewById(R.id.btn_buy);
		findViewById(R.id.btn_rent).setVisibility(View.GONE);
		buyText = (TextView) findViewById(R.id.tv_buy);

		hdControlLayout = (LinearLayout) findViewById(R.id.ll_download_control_hd);
		hdPlayNowLayout = (RelativeLayout) findViewById(R.id.rl_download_play_now_hd);
		hdPlayNowIcon = (ImageView) findViewById(R.id.iv_play_now_hd_icon);
		hdDownloadText = (TextView) findViewById(R.id.tv_download_hd);
		hdDrmLockImage = (ImageView) findViewById(R.id.iv_download_drm_lock_hd);
		hdPauseButton = (ImageView) findViewById(R.id.btn_download_pause_hd);
		hdStopButton = (ImageView) findViewById(R.id.btn_download_stop_hd);
		hdPlayButton = (Button) findViewById(R.id.btn_play_now_hd);
		hdProgressBar = (ProgressBar) findViewById(R.id.pb_download_hd);
		hdCompleteBar = (ProgressBar) findViewById(R.id.pb_complete_hd);
		// The completion bars always show full; the update methods only swap them in for the
		// normal bars at 99 percent.
		hdCompleteBar.setMax(100);
		hdCompleteBar.setProgress(100);
		hdPercentText = (TextView) findViewById(R.id.tv_download_percent_hd);
		hdSizeText = (TextView) findViewById(R.id.tv_download_size_hd);
		hdWifiLock = (ImageView) findViewById(R.id.iv_wifi_lock_hd);

		sdControlLayout = (LinearLayout) findViewById(R.id.ll_download_control_sd);
		sdPlayNowLayout = (RelativeLayout) findViewById(R.id.rl_download_play_now_sd);
		sdDownloadText = (TextView) findViewById(R.id.tv_download_sd);
		sdDrmLockImage = (ImageView) findViewById(R.id.iv_download_drm_lock_sd);
		sdPauseButton = (ImageView) findViewById(R.id.btn_download_pause_sd);
		sdStopButton = (ImageView) findViewById(R.id.btn_download_stop_sd);
		sdPlayButton = (Button) findViewById(R.id.btn_play_now_sd);
		sdProgressBar = (ProgressBar) findViewById(R.id.pb_download_sd);
		sdCompleteBar = (ProgressBar) findViewById(R.id.pb_complete_sd);
		sdCompleteBar.setMax(100);
		sdCompleteBar.setProgress(100);
		sdPercentText = (TextView) findViewById(R.id.tv_download_percent_sd);
		sdSizeText = (TextView) findViewById(R.id.tv_download_size_sd);
		sdWifiLock = (ImageView) findViewById(R.id.iv_wifi_lock_sd);

		listView = (ExpandableListView) findViewById(R.id.lv_expandable);
		// The adapter shares the groups list, so bindProduct can refill it and call
		// notifyDataSetChanged.
		adapter = new DetailAdapter(this, groups);
		listView.setAdapter(adapter);
		listView.setGroupIndicator(null);
		listView.setEnabled(true);

		allEpisodesButton.setVisibility(View.VISIBLE);
		allEpisodesButton.setText(R.string.all_episodes);
		// Opens the season screen for the parent product with the category index from
		// findCategoryOrder, then closes this screen.
		allEpisodesButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (productInfo != null) {
					Bundle bundle = new Bundle();
					bundle.putInt("product_id", productInfo.product.parentProductId);
					bundle.putInt(
							"category_order",
							findCategoryOrder(String.valueOf(productInfo.product.categoryId)));
					ScreenNavigator.navigateWithExtras(TvStoreEpisode.this,
							ScreenNavigator.Screen.TV_STORE_SEASON_DETAIL,
							bundle);
					finish();
				}
			}
		});

		// Buy: without network only a message shows; a pending sign-in records
		// Request_PurchaseFlowBuy so the next detail response starts the purchase.
		buyButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (MediaHubUtils.isRapidClick())
					return;
				if (!MediaHubUtils.isNetworkConnected(TvStoreEpisode.this))
					CommonDialog
							.showSimpleMessage(
									TvStoreEpisode.this,
									getText(R.string.connection_unavailable),
									getText(R.string.network_disconnected));
				else if (MediaHubUtils.needsSignInUpdate(TvStoreEpisode.this)) {
					requestState = RequestState.Request_PurchaseFlowBuy;
					ScreenNavigator.navigateForResult(TvStoreEpisode.this,
							ScreenNavigator.Screen.SIGN_IN_FLOW, null, 3);
				} else {
					startPurchase();
				}
			}
		});

		titleText.setSelected(true);
		titleText.setFocusable(true);
		titleText.setFocusableInTouchMode(true);

		hdPlayNowLayout.setOnClickListener(hdPurchaseClick);
		hdPlayNowLayout.setOnLongClickListener(hdPlayLongClick);
		hdPlayButton.setEnabled(false);
		sdPlayNowLayout.setOnClickListener(sdPurchaseClick);
		hdPlayButton.setEnabled(false);
		hdPauseButton.setOnClickListener(hdDownloadClick);
		sdPauseButton.setOnClickListener(sdDownloadClick);
		hdStopButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (MediaHubUtils.isRapidClick())
					return;
				// Clearing the cached text makes the next progress redraw refill it from fresh
				// values; the helper is sent action 2 for this format.
				hdDownloadedText = null;
				currentDownloadType = null;
				downloadHelper.updateDownload(new DownloadInfo(productId,
						productInfo.product.productTitle, "01"), 2);
			}
		});

		sdStopButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if (MediaHubUtils.isRapidClick())
					return;
				sdDownloadedText = null;
				currentDownloadType = null;
				downloadHelper.updateDownload(new DownloadInfo(productId,
						productInfo.product.productTitle, "02"), 2);
			}
		});

		hdPlayButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (MediaHubUtils.isRapidClick())
					return;
				// Pricing codes "01" and "02" play the HD file; any other code plays SD.
				if (productInfo.purchaseData.pricingTypeCode.equals("01")
						|| productInfo.purchaseData.pricingTypeCode.equals("02")) {
					MediaHubUtils.playContent(TvStoreEpisode.this,
							"01", productInfo.product.productId,
							productInfo.product.productTitle, productInfo.purchaseData.orderId,
							productInfo.purchaseData.orderId, productInfo.purchaseData.pricingTypeCode,
							productInfo.product.saffronItemId, productInfo.product.saffronUserLicenseId, false);
				} else {
					MediaHubUtils.playContent(TvStoreEpisode.this,
							"02", productInfo.product.productId,
							productInfo.product.productTitle, productInfo.purchaseData.orderId,
							productInfo.purchaseData.orderId, productInfo.purchaseData.pricingTypeCode,
							productInfo.product.saffronItemId, productInfo.product.saffronUserLicenseId, false);
				}
			}
		});
		sdPlayButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (MediaHubUtils.isRapidClick())
					return;
				MediaHubUtils.playContent(TvStoreEpisode.this, "02",
						productInfo.product.productId, productInfo.product.productTitle,
						productInfo.purchaseData.orderId, productInfo.purchaseData.orderId,
						productInfo.purchaseData.pricingTypeCode, productInfo.product.saffronItemId,
						productInfo.product.saffronUserLicenseId, false);
			}
		});
	}

	/**
	 * Rebuilds downloadState from what MediaHubUtils finds for this product on the device.
	 */
	private void refreshDownloadState() {
		downloadState = MediaHubUtils.getQualityCode(this, productId);
	}

	/**
	 * Totals come from the format list, but a non-zero saved size that differs wins; e.g. listed
	 * 850 MB and saved 900 MB gives 900 MB, while a saved 0 keeps 850 MB.
	 */
	private void loadDownloadSizes() {
		if (downloadDatabase == null) {
			downloadDatabase = DownloadDatabase.getInstance(this);
		}

		long oldDownloadHDSize = downloadDatabase.getSavedSize(
				productInfo.product.productId, "01");
		long oldDownloadSDSize = downloadDatabase.getSavedSize(
				productInfo.product.productId, "02");

		hdTotalSize = MediaHubUtils.getFormatSize(productInfo.product.formatList, "01");
		sdTotalSize = MediaHubUtils.getFormatSize(productInfo.product.formatList, "02");

		if (oldDownloadHDSize != 0 && oldDownloadHDSize != hdTotalSize) {
			hdTotalSize = oldDownloadHDSize;
		}

		if (oldDownloadSDSize != 0 && oldDownloadSDSize != sdTotalSize) {
			sdTotalSize = oldDownloadSDSize;
		}
	}

	/**
	 * Central redraw of the purchase and download controls: all are hidden first, then shown by
	 * purchase state, pricing code and downloadState. Not purchased shows the buy button; SD-only
	 * ("03") shows an HD upgrade and SD controls; "01" shows controls per downloaded format.
	 */
	private void updateButtons() {
		if (productInfo == null || productInfo.product == null) {
			MediaHubUtils
					.logInfo("MediaHubAPP",
							"MovieStoreDetail.java - setDownloadInfo() : mProductInfo is null or mProduct is null");
			return;
		}

		// buttonStatus selects the buy label: 1 generic, 2 HD price, 3 SD price; -1 hides the
		// purchase area at the end.
		promotionType = MediaHubUtils.getPricingState(this, productInfo.product.pricingTypeList);
		int buttonStatus = MediaHubUtils.getPurchaseType(productInfo.product.pricingTypeList);

		if (NetworkHelper.getScreenLayoutClass(this) == 0) {
			if (promotionType != -1) {
				promotionImage.setVisibility(View.VISIBLE);
			} else {
				promotionImage.setVisibility(View.GONE);
			}
		}

		purchaseLayout.setVisibility(View.GONE);
		hdPlayNowLayout.setVisibility(View.GONE);
		hdControlLayout.setVisibility(View.GONE);
		sdPlayNowLayout.setVisibility(View.GONE);
		sdControlLayout.setVisibility(View.GONE);
		hdWifiLock.setVisibility(View.GONE);
		sdWifiLock.setVisibility(View.GONE);
		buyButton.setVisibility(View.GONE);

		if (productInfo.purchaseData.orderId <= 0) { // not purchased
			purchaseLayout.setVisibility(View.VISIBLE);
			buyButton.setVisibility(View.VISIBLE);
			buyButton.requestFocus();

			if (promotionType != -1) { // promotion
				String currency = MediaHubUtils
						.getPriceText(this, productInfo.product.pricingTypeList, 0);
				// With a promotion the price text is the label itself; when it is empty the label
				// falls back to the Buy prefix.
				if (currency == null || currency.isEmpty()) {
					buyText.setText(getText(R.string.buy) + " "
							+ MediaHubUtils.getPriceText(this, productInfo.product.pricingTypeList, 0));
				} else {
					buyText.setText(currency);
				}
			} else {
				switch (buttonStatus) {
				case 1:
					buyText.setText(getText(R.string.buy) + " "
							+ MediaHubUtils.getPriceText(this, productInfo.product.pricingTypeList, 0));
					break;
				case 2:
					buyText.setText(getText(R.string.buy_hd) + " "
							+ MediaHubUtils
									.getPriceTextForType(this, productInfo.product.pricingTypeList, "01"));
					break;
				case 3:
					buyText.setText(getText(R.string.buy_sd) + " "
							+ MediaHubUtils
									.getPriceTextForType(this, productInfo.product.pricingTypeList, "03"));
					break;
				default:
					break;
				}
			}

		} else {
			if (productInfo.purchaseData.pricingTypeCode
					.equals("03")) {
				// only SD
				if (buttonStatus == 1 || buttonStatus == 2) {
					purchaseLayout.setVisibility(View.VISIBLE);
					buyButton.setVisibility(View.VISIBLE);
					buyButton.requestFocus();

					String currency = MediaHubUtils.getPriceText(
							this, productInfo.product.pricingTypeList, 0);
					if (promotionType != -1 && currency != null && !currency.isEmpty()) {
						buyText.setText(currency);
					} else {
						buyText.setText(getText(R.string.buy_hd)
								+ " "
								+ MediaHubUtils
										.getPriceTextForType(
												this,
												productInfo.product.pricingTypeList,
												"01"));
					}
				}

				// No SD file yet: show the SD download tile, with the Wi-Fi lock when the network
				// is unsupported.
				if (downloadState == null) {
					sdPlayNowLayout.setVisibility(View.VISIBLE);
					sdPlayNowLayout.requestFocus();
					sdDownloadText.setText(getText(R.string.download_sd));
					if (!NetworkHelper.isSupportedNetwork(this)) {
						sdWifiLock.setVisibility(View.VISIBLE);
					}
				} else {
					sdPauseButton.requestFocus();
					updateSdDownload();
				}
			} else if (productInfo.purchaseData.pricingTypeCode
					.equals("01")) {
				// HD/+SD
				purchaseLayout.setVisibility(View.GONE);

				// Owns HD/SD but nothing downloaded: only the HD tile, labelled as a plain
				// download.
				if (downloadState == null) {
					hdPlayNowLayout.setVisibility(View.VISIBLE);
					hdPlayNowLayout.requestFocus();
					sdPlayNowLayout.setVisibility(View.GONE);
					hdPlayNowIcon.setVisibility(View.GONE);
					hdDownloadText.setText(getText(R.string.download_now));
					if (!NetworkHelper.isSupportedNetwork(this)) {
						hdWifiLock.setVisibility(View.VISIBLE);
					}
				} else if (downloadState.equals("02")) {
					// Only SD is present; the HD tile is offered when the device can show HD or
					// HDMI output is allowed, and SD progress is drawn.
					if (NetworkHelper.isHdAvailable(this)
							|| (MediaHubUtils.isSharedAndYes(productInfo.product.hdmiYn))) {
						hdPlayNowLayout.setVisibility(View.VISIBLE);
						hdPlayNowLayout.requestFocus();
						hdPlayNowIcon.setVisibility(View.GONE);
						hdDownloadText.setText(getText(R.string.download_hd));
						if (!NetworkHelper.isSupportedNetwork(this)) {
							hdWifiLock.setVisibility(View.VISIBLE);
						}
					}
					sdPauseButton.requestFocus();
					updateSdDownload();
				} else if (downloadState.equals("01")) {
					// Only HD is present; the SD tile is offered unless the pricing list is
					// HD-only (status 2).
					if (buttonStatus != 2) {
						sdPlayNowLayout.setVisibility(View.VISIBLE);
						sdPlayNowLayout.requestFocus();
						sdDownloadText.setText(getText(R.string.download_sd));
						if (!NetworkHelper.isSupportedNetwork(this)) {
							sdWifiLock.setVisibility(View.VISIBLE);
						}
					}
					hdPauseButton.requestFocus();
					updateHdDownload();
				} else {
					// Both formats: hasPricing decides whether one Play Now tile is enough;
					// otherwise both progress areas are drawn, with the HD badge when HD is
					// complete and SD is not.
					if (MediaHubUtils.hasPricing(this, productInfo.product.formatList,
							productId, productInfo.product.productTitle)) {
						hdPlayNowLayout.setVisibility(View.VISIBLE);
						hdPlayNowLayout.requestFocus();
						hdPlayNowIcon.setVisibility(View.GONE);
						hdDownloadText.setText(getText(R.string.play_now));
					} else {
						if (MediaHubUtils.hasEnoughDownloaded(this,
								productInfo.product.formatList, productId,
								productInfo.product.productTitle, "01")
								&& !MediaHubUtils.hasEnoughDownloaded(this,
										productInfo.product.formatList, productId,
										productInfo.product.productTitle, "02")) {
							hdImage.setVisibility(View.VISIBLE);
						}
						hdPauseButton.requestFocus();
						updateHdDownload();
						updateSdDownload();
					}
				}
			}
		}

		if (buttonStatus == -1) {
			purchaseLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Shows the HD badge for format modes 1 and 2, and for purchased items the license line built
	 * from the pricing code: "01" is HD/SD and "03" is SD.
	 */
	private void updateLicenseLabel() {
		switch (downloadFormatType) {
		case 1:
		case 2:
			hdImage.setVisibility(View.VISIBLE);
			break;
		default:
			hdImage.setVisibility(View.GONE);
			break;
		}
		if (productInfo.purchaseData.orderId <= 0) {
			licenseInfoText.setVisibility(View.GONE);
			return;
		}
		String type = null;
		if (downloadDatabase == null) {
			downloadDatabase = DownloadDatabase.getInstance(this);
		}
		if (productInfo.purchaseData.pricingTypeCode.equals("01")) {
			type = getText(R.string.hd_sd).toString();
		} else if (productInfo.purchaseData.pricingTypeCode.equals("03")) {
			type = getText(R.string.sd).toString();
		}
		licenseInfoText.setText(getText(R.string.license_buy) + " / " + type);
		licenseInfoText.setVisibility(View.VISIBLE);
	}

	/**
	 * Queries DrmManager only while the cached state is not 0 or 5, so a valid license is never
	 * re-queried; it also refreshes the due date from the database, which the expiry check in
	 * updateDownloadProgress reads.
	 */
	private boolean isHdLicenseValid() {
		if (hdLicenseState == 0
				|| hdLicenseState == 5) {
			// do nothing
		} else {
			hdLicenseState = DrmManager
					.queryStatus(MediaHubUtils.getContentFilePath(this,
							productId, productInfo.product.productTitle, "01"), productId, "01");
		}
		if (downloadDatabase == null) {
			downloadDatabase = DownloadDatabase.getInstance(this);
		}
		productInfo.purchaseData.dueDate = downloadDatabase.getDeadline(productId);
		if (hdLicenseState == 0
				|| hdLicenseState == 5) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * SD version of isHdLicenseValid with its own cached state and the same due-date refresh.
	 */
	private boolean isSdLicenseValid() {
		if (sdLicenseState == 0
				|| sdLicenseState == 5) {
			// do nothing
		} else {
			sdLicenseState = DrmManager
					.queryStatus(MediaHubUtils.getContentFilePath(this,
							productId, productInfo.product.productTitle, "02"), productId, "02");
		}
		if (downloadDatabase == null) {
			downloadDatabase = DownloadDatabase.getInstance(this);
		}
		productInfo.purchaseData.dueDate = downloadDatabase.getDeadline(productId);
		if (sdLicenseState == 0
				|| sdLicenseState == 5) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Redraws the SD area from the size on disk: partial files show progress, full or complete
	 * files show Play Now, and nothing on disk shows the waiting state.
	 */
	private void updateSdDownload() {
		long downloadedSize = MediaHubUtils.getDownloadedSize(this,
				downloadHelper, productId, productInfo.product.productTitle,
				"02", productInfo.product.formatList, productInfo.product.saffronUserLicenseId,
				productInfo.product.saffronItemId);

		String downloadingAttrType = "";
		int downloadingProductId = 0;
		DownloadInfo mDownloadInfo = downloadHelper.getCurrentInfo();
		if (mDownloadInfo != null) {
			downloadingAttrType = mDownloadInfo.videoAttrTypeCode;
			downloadingProductId = mDownloadInfo.productId;
		}
		sdDrmLockImage.setVisibility(View.GONE);
		updateDrmLock(false, false);

		// Progress is shown when bytes exist or when the helper is downloading this product's SD
		// file even with nothing written yet.
		if (downloadedSize > 0
				|| (downloadingProductId == productId && downloadingAttrType
						.equals("02"))) {
			if (downloadedSize > 2097152L) { // 2Mbyte
				sdPlayButton.setEnabled(true);
			} else {
				sdPlayButton.setEnabled(false);
			}
			// downloadedSize below sdTotalSize also means the total is positive, so the percentage
			// is safe; e.g. 250 of 1000 bytes gives 25. isContentComplete can still declare the
			// content finished.
			if (downloadedSize < sdTotalSize
					&& !MediaHubUtils.isContentComplete(this, productInfo.product.saffronItemId,
							productInfo.product.saffronUserLicenseId, sdTotalSize)) {

				String downloaded = MediaHubUtils.formatFileSize(this,
						downloadedSize);
				String size = MediaHubUtils.formatFileSize(this, sdTotalSize);
				int progressValue = (int) (downloadedSize * 100 / sdTotalSize);
				String progress = String.format("%d", progressValue)
						.toString();
				updateSdProgress(downloaded, size, progressValue, progress);
			} else {
				sdState = 5;
				sdPlayNowLayout.setVisibility(View.VISIBLE);
				sdPlayNowLayout.requestFocus();
				sdDownloadText.setText(getText(R.string.play_now));
				sdPlayNowLayout.setEnabled(true);
				// A complete file with an invalid license keeps Play Now but shows the DRM lock.
				if (sdLicenseState != 0
						&& sdLicenseState != 5) {
					sdDrmLockImage.setVisibility(View.VISIBLE);
				}
			}
		} else {
			// Nothing on disk and not active: the SD entry is only queued, so it shows the waiting
			// text, no size, and a disabled play button.
			sdControlLayout.setVisibility(View.VISIBLE);
			sdPercentText.setText(getText(R.string.wait_to_download_sd));
			sdSizeText.setVisibility(View.GONE);
			sdPlayButton.setEnabled(false);
			if (sdLicenseState != 0
					&& sdLicenseState != 5) {
				updateDrmLock(false, true);
			}

			if (NetworkHelper.isSupportedNetwork(this)) {
				if (NetworkHelper.getScreenLayoutClass(this) == 1) {
					sdPauseButton.setImageResource(R.drawable.selector_detail_download_resume_btn);
				} else {
					sdPauseButton.setImageResource(R.drawable.ics_selector_detail_download_resume_btn);
				}
			} else {
				if (NetworkHelper.getScreenLayoutClass(this) == 1) {
					sdPauseButton.setImageResource(R.drawable.selector_btn_download_no_wifi);
				} else {
					sdPauseButton.setImageResource(R.drawable.detail_downloading_icon_no_wifi);
				}
			}
		}
	}

	/**
	 * HD counterpart of updateSdDownload; a file at or above hdTotalSize counts as complete
	 * without the isContentComplete check.
	 */
	private void updateHdDownload() {
		long downloadedSize = MediaHubUtils
				.getDownloadedSize(this, downloadHelper, productId, productInfo.product.productTitle,
						"01", productInfo.product.formatList, productInfo.product.saffronUserLicenseId,
						productInfo.product.saffronItemId);

		String downloadingAttrType = "";
		int downloadingProductId = 0;
		DownloadInfo mDownloadInfo = downloadHelper.getCurrentInfo();
		if (mDownloadInfo != null) {
			downloadingAttrType = mDownloadInfo.videoAttrTypeCode;
			downloadingProductId = mDownloadInfo.productId;
		}

		hdDrmLockImage.setVisibility(View.GONE);
		updateDrmLock(true, false);

		// && binds tighter than ||, so this reads as bytes on disk, or this product's HD being the
		// active download, as in the SD method.
		if (downloadedSize > 0 || downloadingProductId == productId
				&& downloadingAttrType.equals("01")) {
			if (downloadedSize > 2097152L) { // 2Mbyte
				hdPlayButton.setEnabled(true);
			} else {
				hdPlayButton.setEnabled(false);
			}

			if (downloadedSize < hdTotalSize) {
				String downloaded = MediaHubUtils.formatFileSize(this,
						downloadedSize);
				String size = MediaHubUtils.formatFileSize(this, hdTotalSize);
				int progressValue = (int) (downloadedSize * 100 / hdTotalSize);
				String progress = String.format("%d", progressValue)
						.toString();
				updateHdProgress(downloaded, size, progressValue, progress);
			} else { // downloaded HD
				hdDownloadState = 5;

				hdPlayNowLayout.setVisibility(View.VISIBLE);
				hdPlayNowLayout.requestFocus();
				hdPlayNowIcon.setVisibility(View.VISIBLE);
				hdDownloadText.setText(getText(R.string.play_now));
				hdPlayNowLayout.setEnabled(true);
				if (hdLicenseState != 0
						&& hdLicenseState != 5) {
					hdDrmLockImage.setVisibility(View.VISIBLE);
				}
			}
		} else {
			hdControlLayout.setVisibility(View.VISIBLE);
			hdPercentText.setText(getText(R.string.wait_to_download_hd));
			hdSizeText.setVisibility(View.GONE);
			hdPlayButton.setEnabled(false);
			if (hdLicenseState != 0
					&& hdLicenseState != 5) {
				updateDrmLock(true, true);
			}

			if (NetworkHelper.isSupportedNetwork(this)) {
				if (NetworkHelper.getScreenLayoutClass(this) == 1) {
					hdPauseButton.setImageResource(R.drawable.selector_detail_download_resume_btn);
				} else {
					hdPauseButton.setImageResource(R.drawable.ics_selector_detail_download_resume_btn);
				}
			} else {
				if (NetworkHelper.getScreenLayoutClass(this) == 1) {
					hdPauseButton.setImageResource(R.drawable.selector_btn_download_no_wifi);
				} else {
					hdPauseButton.setImageResource(R.drawable.detail_downloading_icon_no_wifi);
				}
			}
		}
	}

	/**
	 * Shows the progress overlay and sends a type 38 request with command "02" for this order and
	 * product; responseReceiver matches the answer by archiveRequestId.
	 */
	private void requestUnarchive() {
		showView(progressLayout, null);

		archiveInfos.clear();
		CommonStructure.ArchiveRequestInfo archiveInfo = new CommonStructure.ArchiveRequestInfo();
		archiveInfo.orderId = productInfo.purchaseData.orderId;
		archiveInfo.orderId = productInfo.purchaseData.orderId;
		archiveInfo.productId = productInfo.product.productId;
		archiveInfos.add(archiveInfo);

		Bundle bundle = new Bundle();
		bundle.putParcelableArrayList("archive_info", archiveInfos);
		bundle.putString("archive_cmd", "02");
		archiveRequestId = contentHelper.sendRequest(38, bundle);
	}

	/**
	 * Runs after a successful restore: both formats are reset to downloadable with size 0, and
	 * archiveYn becomes "N" so the next tile click takes the normal path; it then continues with
	 * the format in pendingType.
	 */
	private void onUnarchived() {
		// reset the licence state
		downloadDatabase.updateStatus(this, productInfo.product.productId,
				"01", getResources().getString(R.string.downloadable));
		downloadDatabase.updateDownloadedSize(productInfo.product.productId, "01", 0L);
		downloadDatabase.updateStatus(this, productInfo.product.productId,
				"02", getResources().getString(R.string.downloadable));
		downloadDatabase.updateDownloadedSize(productInfo.product.productId, "02", 0L);

		productInfo.product.archiveYn = "N";
		CommonDialog.showToast(this,
				getText(R.string.item_restored_and_download),
				Toast.LENGTH_LONG);
		MediaHubUtils.logNetworkStatus(this);

		if (pendingType == 0) // HD
		{
			downloadOrPlayHd();
		} else { // SD
			downloadOrPlaySd();
		}
	}

	/**
	 * Plays when HD is complete or hasPricing holds, choosing SD if HD cannot be shown on the
	 * device; otherwise starts an HD download subject to network and sign-in.
	 */
	private void downloadOrPlayHd() {
		if (hdDownloadState == 5
				|| MediaHubUtils.hasPricing(this, productInfo.product.formatList,
						productId, productInfo.product.productTitle)) // downloaded
		{
			if (MediaHubUtils.hasPricing(this, productInfo.product.formatList,
					productId, productInfo.product.productTitle)
					&& !NetworkHelper.isHdAvailable(this)) {
				MediaHubUtils.playContent(this, "02", productInfo.product.productId,
						productInfo.product.productTitle, productInfo.purchaseData.orderId,
						productInfo.purchaseData.orderId, productInfo.purchaseData.pricingTypeCode,
						productInfo.product.saffronItemId, productInfo.product.saffronUserLicenseId, false);
			} else {
				MediaHubUtils.playContent(this, "01", productInfo.product.productId,
						productInfo.product.productTitle, productInfo.purchaseData.orderId,
						productInfo.purchaseData.orderId, productInfo.purchaseData.pricingTypeCode,
						productInfo.product.saffronItemId, productInfo.product.saffronUserLicenseId, false);
			}
		} else {
			if (NetworkHelper.isSupportedNetwork(this)) {
				// SD is already present, so HD is added directly (after sign-in if needed) without
				// asking for a format.
				if (downloadState != null && downloadState.equals("02")) {
					if (MediaHubUtils.needsSignInUpdate(this)) {
						requestState = RequestState.Request_Download_HD;
						ScreenNavigator.navigateForResult(this,
								ScreenNavigator.Screen.SIGN_IN_FLOW, null, 3);
					} else {
						mergeDownloadState("01");
						enqueueDownload(false);
					}
				} else {
					// The progress bar is reset before the download starts so stale progress is
					// not shown.
					hdProgressBar.setVisibility(View.VISIBLE);
					hdCompleteBar.setVisibility(View.GONE);
					hdProgress = 0;

					if (MediaHubUtils.needsSignInUpdate(this)) {
						requestState = RequestState.Request_Download;
						ScreenNavigator.navigateForResult(this,
								ScreenNavigator.Screen.SIGN_IN_FLOW, null, 3);
					} else {
						if (preferredDownloadType == null) { // ask user pricing type
							CommonDialog
									.showFormatSelect(
											this,
											productInfo.purchaseData.pricingTypeCode,
											productInfo.product.formatList,
											hdSupportHandler);
						} else {
							currentDownloadType = preferredDownloadType;
							mergeDownloadState(currentDownloadType);
							enqueueDownload(false);
						}
					}

				}
			} else {
				String coverage = NetworkHelper.getAvailableNetwork(this);
				if (coverage.equals("02")) {
					CommonDialog.showVerifyCoverage(this,
							getText(R.string.connect_to_wifi_or_4g_popup),
							wifiSettingsHandler);
				} else {
					CommonDialog.showVerifyCoverage(this,
							getText(R.string.connect_to_wifi_popup),
							wifiSettingsHandler);
				}
			}
		}
	}

	/**
	 * Plays SD when its state is 5; otherwise resets the SD bar and downloads SD, after sign-in or
	 * a coverage prompt when needed.
	 */
	private void downloadOrPlaySd() {
		if (sdState == 5) { // downloaded
			MediaHubUtils.playContent(this, "02", productInfo.product.productId, productInfo.product.productTitle,
					productInfo.purchaseData.orderId, productInfo.purchaseData.orderId,
					productInfo.purchaseData.pricingTypeCode, productInfo.product.saffronItemId,
					productInfo.product.saffronUserLicenseId, false);
		} else {
			sdProgressBar.setVisibility(View.VISIBLE);
			sdCompleteBar.setVisibility(View.GONE);
			sdProgress = 0;

			if (NetworkHelper.isSupportedNetwork(this)) {
				if (MediaHubUtils.needsSignInUpdate(this)) {
					requestState = RequestState.Request_Download_SD;
					ScreenNavigator.navigateForResult(this,
							ScreenNavigator.Screen.SIGN_IN_FLOW, null, 3);
				} else {
					mergeDownloadState("02");
					enqueueDownload(false);
				}
			} else {
				String coverage = NetworkHelper.getAvailableNetwork(this);
				if (coverage.equals("02")) {
					CommonDialog.showVerifyCoverage(this,
							getText(R.string.connect_to_wifi_or_4g_popup),
							wifiSettingsHandler);
				} else {
					CommonDialog.showVerifyCoverage(this,
							getText(R.string.connect_to_wifi_popup),
							wifiSettingsHandler);
				}
			}
		}
	}

	/**
	 * With promotion state 0 the first pricing type is bought directly; otherwise a single
	 * available pricing type is used, and when there are several the user picks one and
	 * pricingHandler continues.
	 */
	private void startPurchase() {
		if (promotionType == 0) {
			pricingTypeCode = MediaHubUtils.getPricingTypeCode(productInfo.product.pricingTypeList, 0);
			MediaHubUtils.startPurchaseFlow(this, productInfo, pricingTypeCode,
					productId, productInfo.product.productType, purchaseFlowHandler);
		} else {
			String sinlgePrice = MediaHubUtils
					.getSinglePricingTypeCode(productInfo.product.pricingTypeList, 0);
			if (sinlgePrice == null) { // ask user pricing type
				MediaHubUtils.requestPurchase(this, 0, productInfo, pricingHandler);
			} else {
				pricingTypeCode = sinlgePrice;
				MediaHubUtils.startPurchaseFlow(this, productInfo, pricingTypeCode,
						productId, productInfo.product.productType, purchaseFlowHandler);
			}
		}
	}

	public boolean isViewOnly() {
		return viewOnly;
	}

	/**
	 * A long press of the menu key sets the inherited bLongPress flag; a short menu release while
	 * the progress overlay is visible is consumed so the menu does not open during loading.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.isLongPress()
				&& event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			bLongPress = true;
		}

		// swallow the menu key while the progress view is shown
		if (event.getAction() == KeyEvent.ACTION_UP
				&& event.getKeyCode() == KeyEvent.KEYCODE_MENU && !bLongPress
				&& progressLayout.getVisibility() == View.VISIBLE) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * On layout class 1 the screen closes without a transition animation.
	 */
	@Override
	public void finish() {
		super.finish();
		if (NetworkHelper.getScreenLayoutClass(this) == 1) {
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Request code 3 is the sign-in screen (result 1 success, 2 cancelled), 4 the purchase screen
	 * and 7 another child screen whose result 0 closes this one.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		Bundle bundle;
		switch (requestCode) {
		case 3:
			switch (resultCode) {
			case 1:
				// The season screen's loaded flag is cleared so it reloads after the sign-in
				// change.
				if (TvStoreSeasonDetail.getInstance() != null) {
					TvStoreSeasonDetail.getInstance().setLoaded(false);
				}

				if (requestState == RequestState.Request_My_Media) {
					loaded = false;
					if (NetworkHelper.getScreenLayoutClass(this) == 1) {
						if (viewOnly) {
							sendBroadcast(new Intent("close_detail_view"));
						} else {
							finish();
						}
						ScreenNavigator.navigateWithExtras(this,
								ScreenNavigator.Screen.MY_MEDIA, null);
					} else {
						MediaHubUtils.openMainTab(this,
								MediaHubConstants.MainTab.MY_MEDIA.ordinal());
					}

					requestState = RequestState.Not_Request;

				} else if (requestState == RequestState.Request_My_Page) {
					loaded = false;
					if (NetworkHelper.getScreenLayoutClass(this) == 1) {
						if (viewOnly) {
							sendBroadcast(new Intent("close_detail_view"));
						} else {
							finish();
						}
					}

					requestState = RequestState.Not_Request;
					ScreenNavigator.navigateWithExtras(this,
							ScreenNavigator.Screen.MY_PAGE, null);

				} else {
					// After sign-in the detail is reloaded and the action recorded in requestState
					// is carried out at once, using the productInfo already held.
					showView(progressLayout, null);
					bundle = new Bundle();
					bundle.putInt("product_id", productId);
					requestId = contentHelper.sendRequest(10, bundle);

					if (requestState == RequestState.Request_Download) {
						if (preferredDownloadType == null) { // ask user pricing type
							CommonDialog.showFormatSelect(
									this, productInfo.purchaseData.pricingTypeCode,
									productInfo.product.formatList, hdSupportHandler);
						} else {
							currentDownloadType = preferredDownloadType;
							mergeDownloadState(currentDownloadType);
							enqueueDownload(false);
						}
						requestState = RequestState.Not_Request;
					} else if (requestState == RequestState.Request_Download_SD) {
						mergeDownloadState("02");
						enqueueDownload(false);
						requestState = RequestState.Not_Request;
					} else if (requestState == RequestState.Request_Download_HD) {
						mergeDownloadState("01");
						enqueueDownload(false);
						requestState = RequestState.Not_Request;
					} else if (requestState == RequestState.Request_Resume_SD) {
						if (downloadHelper.isDownloading()) {
							downloadHelper.updateDownload(new DownloadInfo(
									productId, productInfo.product.productTitle, "02"), 0);
						}
						startDownloadType("02", false);
						requestState = RequestState.Not_Request;
					} else if (requestState == RequestState.Request_Resume_HD) {
						if (downloadHelper.isDownloading()) {
							downloadHelper.updateDownload(new DownloadInfo(
									productId, productInfo.product.productTitle, "01"), 0);
						}
						startDownloadType("01", false);
						requestState = RequestState.Not_Request;
					}
				}
				break;
			case 2:
				// Sign-in cancelled: the recorded action is dropped.
				requestState = RequestState.Not_Request;
				break;
			default:
				break;
			}
			break;
		case 4:
			// No detail yet, so the result and purchase details are kept and the detail is
			// requested; the response calls applyPendingRequest.
			if (productInfo == null) {
				bundle = null;
				if (intent != null)
					bundle = intent.getExtras();
				pendingResult = resultCode;
				if (bundle != null) {
					pendingPurchase = (CommonStructure.ProductPurchaseRequest) bundle
							.getParcelable("products_purchase_info");
				}

				showView(progressLayout, null);
				bundle = new Bundle();
				bundle.putInt("product_id", productId);
				requestId = contentHelper.sendRequest(10, bundle);

			} else {
				if (resultCode != 4) {
					if (downloadDatabase == null) {
						downloadDatabase = DownloadDatabase.getInstance(this);
					}

					bundle = null;
					if (intent != null)
						bundle = intent.getExtras();
					// No extras means no purchase details, so the detail is simply reloaded.
					if (bundle == null) {
						showView(progressLayout, null);
						bundle = new Bundle();
						bundle.putInt("product_id", productId);
						requestId = contentHelper.sendRequest(10, bundle);
						return;
					}

					CommonStructure.ProductPurchaseRequest result = (CommonStructure.ProductPurchaseRequest) bundle
							.getParcelable("products_purchase_info");

					// The purchase is copied into productInfo and the bought pricing types are
					// removed from the list, so updateButtons stops offering them.
					productInfo.purchaseData.orderId = result.orderId;
					productInfo.purchaseData.orderId = result.orderId;
					productInfo.purchaseData.pricingTypeCode = result.pricingTypeCode;

					productInfo.purchaseData.dueDate = result.dueDate;
					MediaHubUtils.removePricingTypes(this, productInfo.product.pricingTypeList,
							result.pricingTypeCode);

					if (downloadDatabase == null) {
						downloadDatabase = DownloadDatabase.getInstance(this);
					}

					// check if the data is already in DB but purchased from web
					if (!downloadDatabase.hasRecord(
							productInfo.product.productId, "01") && !downloadDatabase.hasRecord(
							productInfo.product.productId, "02")) {
						downloadDatabase.insertProduct(this,
								new CommonStructure.ProductDetail(productInfo.product, result,
										"02", productInfo.purchaseData.rentDays), false);
					}

					switch (resultCode) {
					case 1:
						requestState = RequestState.Request_Download;

						if (MediaHubUtils.needsSignInUpdate(this)) {
							ScreenNavigator.navigateForResult(this,
									ScreenNavigator.Screen.SIGN_IN_FLOW, null, 3);
						} else {
							if (productInfo.purchaseData.orderId != 0) {
								if (productInfo.purchaseData.pricingTypeCode.equals("03")
										|| productInfo.purchaseData.pricingTypeCode.equals("04")) { // SD only
									mergeDownloadState("02");
									enqueueDownload(false);
								} else {
									if (preferredDownloadType == null) { // ask user pricing type
										// SD is already on the device, so HD is queued directly
										// with checkNetwork true instead of asking for a format.
										if (downloadHelper.checkDownloaded(
												productInfo.product.productId, "02")) {
											mergeDownloadState("01");
											enqueueDownload(true);
										} else {
											CommonDialog
													.showFormatSelect(
															TvStoreEpisode.this,
															productInfo.purchaseData.pricingTypeCode,
															productInfo.product.formatList,
															hdSupportHandler);
										}
									} else {
										currentDownloadType = preferredDownloadType;
										mergeDownloadState(currentDownloadType);
										enqueueDownload(false);
									}
								}
							}
						}
						break;
					// Result 2 plays right after the purchase: SD for pricing "03" and "04", HD
					// otherwise.
					case 2:
						if (productInfo.purchaseData.pricingTypeCode.equals("03")
								|| productInfo.purchaseData.pricingTypeCode.equals("04")) {
							// SD only
							mergeDownloadState("02");
							MediaHubUtils.playContent(this, "02", productInfo.product.productId,
									productInfo.product.productTitle, productInfo.purchaseData.orderId,
									productInfo.purchaseData.orderId, productInfo.purchaseData.pricingTypeCode,
									productInfo.product.saffronItemId, productInfo.product.saffronUserLicenseId, false);
						} else {
							mergeDownloadState("01");
							MediaHubUtils.playContent(this, "01", productInfo.product.productId,
									productInfo.product.productTitle, productInfo.purchaseData.orderId,
									productInfo.purchaseData.orderId, productInfo.purchaseData.pricingTypeCode,
									productInfo.product.saffronItemId, productInfo.product.saffronUserLicenseId, false);
						}
						break;
					default:
						break;
					}
				}
			}
			break;
		case 7:
			if (resultCode == 0) {
				if (NetworkHelper.getScreenLayoutClass(this) == 1 && viewOnly) {
					sendBroadcast(new Intent("close_detail_view"));
				} else {
					finish();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Views are recreated for the new configuration, then filled from productInfo if loaded, or
	 * covered by the progress overlay otherwise.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		initViews();

		if (loaded) {
			bindProduct(productInfo.product);
			updateLicenseLabel();
			updateButtons();
		} else {
			showView(progressLayout, detailLayout);
		}

		setTitle(R.string.tv_store);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	/**
	 * Creates helpers, two collapsed-state entries, initialises DrmManager once, reads the product
	 * id, builds the views and registers downloadReceiver; the detail request itself is sent from
	 * onResume.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;

		loaded = false;

		requestState = RequestState.Not_Request;

		contentHelper = ContentProviderHelper.connect(this);
		downloadHelper = DownloadHelper.create(this);
		downloadDatabase = DownloadDatabase.getInstance(this);
		pendingResult = -1;
		pendingPurchase = null;

		expandedStates = new ArrayList<Boolean>();
		for (int i = 0; i < 2; i++) {
			expandedStates.add(false);
		}

		if (!DrmManager.hasDrmManager()) {
			DrmManager.init(this);
		}

		Bundle bundle = ScreenNavigator.getIntentExtras(this);
		if (bundle != null) {
			productId = bundle.getInt("product_id");
		}

		initViews();

		IntentFilter downloadIntentFilter = new IntentFilter();
		downloadIntentFilter
				.addAction("com.samsung.mediahub.download.ACTION_DOWNLOAD_COMPLETE");
		downloadIntentFilter
				.addAction("com.samsung.mediahub.download.ACTION_DOWNLOADING_STATE");
		downloadIntentFilter
				.addAction("com.samsung.mediahub.download.ACTION_DOWNLOAD_CANCELED");
		downloadIntentFilter
				.addAction("com.samsung.mediahub.download.ACTION_DOWNLOAD_UI_UPDATE");
		MediaHubUtils.registerAppReceiver(this, downloadReceiver, downloadIntentFilter);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.om_store_detail, menu);

		// Search stays disabled until switchView enables it after a response.
		mMenuSearch = menu.findItem(R.id.om_search);
		mMenuSearch.setEnabled(false);

		SearchView searchView = (SearchView) mMenuSearch.getActionView();
		searchView.setImeOptions(268435459);
		setSearchView(searchView, false);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Clears the static instance and rewrites the intent without "isView", then unregisters
	 * downloadReceiver, matching its registration in onCreate.
	 */
	@Override
	protected void onDestroy() {
		instance = null;
		productId = -1;
		loaded = false;
		viewOnly = false;
		Intent i = getIntent();
		Bundle bundle = i.getExtras();
		if (bundle != null) {
			bundle.remove("isView");
			Intent _i = new Intent();
			_i.putExtras(bundle);
			setIntent(_i);
		}

		unregisterReceiver(downloadReceiver);
		super.onDestroy();
	}

	/**
	 * Stores the new intent so the next onResume reads its product id and, if it differs, loads
	 * that product.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);

		super.onNewIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Help, My Page, Home and My Media; My Page and My Media first go through sign-in when
		// needed, recording the target in requestState.
		switch (item.getItemId()) {
		case R.id.om_help: {
			Bundle bundle = new Bundle();
			bundle.putString("help_screen_id", "0130");
			ScreenNavigator.navigateWithExtras(this,
					ScreenNavigator.Screen.HELP, bundle);
		}
			break;
		case R.id.om_my_page:
			if (MediaHubUtils.needsSignInUpdate(this)) {
				requestState = RequestState.Request_My_Page;
				ScreenNavigator
						.navigateForResult(this,
								ScreenNavigator.Screen.SIGN_IN_FLOW, null, 3);
			} else {
				ScreenNavigator.navigateWithExtras(this,
						ScreenNavigator.Screen.MY_PAGE, null);
			}
			break;
		case R.id.om_mediahub_home:
			if (NetworkHelper.getScreenLayoutClass(this) == 0) {
				MediaHubUtils.openMainTab(this,
						MediaHubConstants.MainTab.HOME.ordinal());
			} else {
				MediaHubUtils.openMain(this);
			}
			break;
		case R.id.om_my_media:
			if (MediaHubUtils.needsDbUpdate(this)) {
				requestState = RequestState.Request_My_Media;
				ScreenNavigator
						.navigateForResult(this,
								ScreenNavigator.Screen.SIGN_IN_FLOW, null, 3);
			} else {
				if (NetworkHelper.getScreenLayoutClass(this) == 1) {
					ScreenNavigator.navigateWithExtras(this,
							ScreenNavigator.Screen.MY_MEDIA, null);
				} else {
					MediaHubUtils.openMainTab(this,
							MediaHubConstants.MainTab.MY_MEDIA.ordinal());
				}
			}
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * paused is set before unregistering responseReceiver, matching its registration in onResume.
	 */
	@Override
	protected void onPause() {
		paused = true;
		super.onPause();

		unregisterReceiver(responseReceiver);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
	}

	/**
	 * Keeps the menu for the response handler, shows help only on layout class 1, and sets
	 * searchEnabled from loaded.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		optionsMenu = menu;

		MenuItem myPage = optionsMenu.findItem(R.id.om_my_page);
		MenuItem mediaHubHome = optionsMenu.findItem(R.id.om_mediahub_home);
		MenuItem help = optionsMenu.findItem(R.id.om_help);
		MenuItem myMedia = optionsMenu.findItem(R.id.om_my_media);

		menuVisible = true;
		myPage.setVisible(menuVisible);
		mediaHubHome.setVisible(menuVisible);
		myMedia.setVisible(menuVisible);
		if (NetworkHelper.getScreenLayoutClass(this) == 1) {
			help.setVisible(menuVisible);
		} else {
			help.setVisible(false);
		}

		searchEnabled = (loaded == false ? false : true);

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Registers responseReceiver, stops early if the services are not ready, and registers a
	 * playback expiration when DrmManager is ready and queryAttribute returns 0 for the last
	 * played content.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		if (NetworkHelper.getScreenLayoutClass(this) == 0) {
			setActionBar(this, ScreenNavigator.Screen.TV_STORE_EPISODE,
					false);
			setActionBarTitle(this.getString(R.string.tv_show_details));
			titleText.setFocusable(true);
		} else {
			titleText.setFocusable(true);
			titleText.setFocusableInTouchMode(true);
		}

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.samsung.mediahub.contentProvider.RESPONSE");
		intentFilter.addAction("com.samsung.mediahub.contentProvider.RESPONSE_IMAGE_UPDATED");
		intentFilter
				.addAction("create_insert_sdcard_dialog");
		intentFilter
				.addAction("dismiss_insert_sdcard_dialog");
		intentFilter
				.addAction("dismiss_only_insert_sdcard_dialog");
		MediaHubUtils.registerAppReceiver(this, responseReceiver, intentFilter);

		if (!ServiceReadyCheck.checkReadyWithDownload(this, contentHelper,
				downloadHelper)) {
			return;
		}

		if (downloadDatabase == null) {
			downloadDatabase = DownloadDatabase.getInstance(this);
		}

		if (DrmManager.isReady()) {
			if (DrmManager.queryAttribute(MediaHubUtils.getContentFilePath(
					this, PlaybackLauncher.getContentId(), PlaybackLauncher
							.getTitle(), PlaybackLauncher.getContentGuid()),
					PlaybackLauncher.getContentId(), PlaybackLauncher
							.getContentGuid()) == 0) {
				DrmManager.setReady(false);
				MediaHubUtils.registerPlaybackExpiration(this, downloadDatabase,
						contentHelper);
			}
		}

		int tmpProductId = productId;
		Bundle bundle = getIntent().getExtras();
		viewOnly = false;
		if (bundle != null) {
			tmpProductId = bundle.getInt("product_id");
			viewOnly = bundle.getBoolean("isView", false);

			MediaHubUtils.deleteIncompleteFiles(this, tmpProductId);
		}

		// The same product already loaded is refreshed from local state only; a new or unloaded
		// product is requested with type 10 under the progress overlay.
		if (loaded && tmpProductId == productId) {
			loadDownloadSizes();
			refreshLicenseState();
			updateLicenseLabel();
			updateButtons();
		} else {
			productId = tmpProductId;
			if (productId != 0) {
				showView(progressLayout, detailLayout);
				bundle = new Bundle();
				bundle.putInt("product_id", productId);
				requestId = contentHelper.sendRequest(10, bundle);
			}
		}

		refreshDownloadState();

		DownloadInfo mDownloadInfo = downloadHelper.getCurrentInfo();

		// The current download type is taken from the helper only when it is busy with this
		// product.
		if (mDownloadInfo != null && mDownloadInfo.productId == productId) {
			currentDownloadType = mDownloadInfo.videoAttrTypeCode;
		} else {
			currentDownloadType = null;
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
		// On layout class 1, while the current screen is STORE_SEARCH, this screen finishes before
		// the new activity starts.
		if (NetworkHelper.getScreenLayoutClass(this) == 1
				&& ScreenNavigator.getCurrentScreen() == ScreenNavigator.Screen.STORE_SEARCH) {
			finish();
		}
		super.startActivity(intent);
	}

	/**
	 * Adapter for the detail list: each group has at most one child, either the info row (type 0)
	 * or the synopsis row (type 1), whose height is clipped to a minimum unless expandedStates
	 * marks it open.
	 */
	public class DetailAdapter extends BaseExpandableListAdapter {
		private boolean pressedPending = false;

		/**
		 * Holders of the most recently built rows; the layout listeners read them to measure
		 * heights.
		 */
		private SynopsisHolder synopsisHolder = null;

		private InfoHolder infoHolder = null;

		/**
		 * Minimum heights a collapsed row is clipped to; the more icon is shown only when the
		 * measured height is not below them.
		 */
		final private int infoMinHeight = MediaHubUtils.getDetailInfoMinHeight(TvStoreEpisode.this);

		final private int synopsisMinHeight = MediaHubUtils.getSynopsisMinHeight(TvStoreEpisode.this);

		private LayoutInflater inflater;

		private ArrayList items;

		public DetailAdapter(Context context, ArrayList array) {
			inflater = LayoutInflater.from(context);
			items = array;
		}

		/**
		 * Out-of-range or empty positions return an empty pair instead of throwing.
		 */
		public Object getChild(int groupPosition, int childPosition) {
			if ((items == null) || (items.size() <= 0)
					|| (items.get(groupPosition) == null)
					|| groupPosition < 0
					|| items.size() <= groupPosition) {
				return new CommonStructure.ObjectIntPair();
			}

			return ((CommonStructure.NodeLink) items.get(groupPosition)).child;
		}

		public long getChildId(int groupPosition, int childPosition) {
			return groupPosition >= 0 ? childPosition : 0;
		}

		/**
		 * The child's type decides whether getChildView builds the info or the synopsis row.
		 */
		public int getChildType(int groupPosition, int childPosition) {
			return ((CommonStructure.NodeLink) items.get(groupPosition)).child.type;
		}

		public int getChildTypeCount() {
			return 3;
		}

		/**
		 * Builds the info or synopsis row and applies the clipping rule: content height (measured
		 * minus vertical padding) above the minimum clips the row when collapsed. E.g. measured
		 * 400 px with 20 px padding on each side gives 360; with a minimum of 200 a collapsed row
		 * is 200 high.
		 */
		public View getChildView(final int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			CommonStructure.ObjectIntPair pair = ((CommonStructure.NodeLink) items
					.get(groupPosition)).child;
			CommonStructure.ProductSummary summary = (CommonStructure.ProductSummary) pair.value;

			switch (pair.type) {
			case 0: {
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.store_detail_info_row, null);

					infoHolder = new InfoHolder();
					infoHolder.layout = (LinearLayout) convertView
							.findViewById(R.id.ll_info_view);
					infoHolder.actorsLayout = (LinearLayout) convertView
							.findViewById(R.id.ll_actors);
					infoHolder.directorsLayout = (LinearLayout) convertView
							.findViewById(R.id.ll_directors);
					infoHolder.sizeLayout = (LinearLayout) convertView
							.findViewById(R.id.ll_size);
					infoHolder.studioLayout = (LinearLayout) convertView
							.findViewById(R.id.ll_studio);
					infoHolder.actorsText = (TextView) convertView
							.findViewById(R.id.tv_actors);
					infoHolder.directorsText = (TextView) convertView
							.findViewById(R.id.tv_directors);
					infoHolder.sizeText = (TextView) convertView
							.findViewById(R.id.tv_size);
					infoHolder.studioText = (TextView) convertView
							.findViewById(R.id.tv_studio);

					final View root = convertView;
					convertView
							.getViewTreeObserver()
							.addOnGlobalLayoutListener(
									new ViewTreeObserver.OnGlobalLayoutListener() {
										public void onGlobalLayout() {
											// The global layout listener removes itself at once,
											// so each new row is measured once.
											root.getViewTreeObserver()
													.removeGlobalOnLayoutListener(this);

											// The height is stored when not yet known, or
											// re-applied when the measurement equals the stored
											// value.
											if (infoHeight <= 0
													|| infoHeight == infoHolder.layout
															.getMeasuredHeight()
															- infoHolder.layout.getPaddingTop()
															- infoHolder.layout.getPaddingBottom()) {
												infoHeight = infoHolder.layout
														.getMeasuredHeight()
														- infoHolder.layout.getPaddingTop()
														- infoHolder.layout.getPaddingBottom();

												if (infoHeight > infoMinHeight) {
													AbsListView.LayoutParams layoutParams;
													if (expandedStates.get(groupPosition)) {
														layoutParams = new AbsListView.LayoutParams(
																AbsListView.LayoutParams.MATCH_PARENT,
																AbsListView.LayoutParams.WRAP_CONTENT);
													} else {
														layoutParams = new AbsListView.LayoutParams(
																AbsListView.LayoutParams.MATCH_PARENT,
																infoMinHeight);
													}
													infoHolder.layout.setLayoutParams(layoutParams);
												}
												// Invalidation redraws the group header, which shows
												// or hides the more icon from the new height.
												DetailAdapter.this.notifyDataSetInvalidated();
											}
										}
									});
					// A second measuring hook for the same row; it only acts while infoHeight is
					// still 0.
					convertView
							.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
								public void onLayoutChange(View v,
										int left, int top, int right,
										int bottom, int oldLeft, int oldTop,
										int oldRight, int oldBottom) {
									root.removeOnLayoutChangeListener(this);

									if (infoHeight <= 0) {
										infoHeight = infoHolder.layout
												.getMeasuredHeight()
												- infoHolder.layout.getPaddingTop()
												- infoHolder.layout.getPaddingBottom();

										if (infoHeight > infoMinHeight) {
											AbsListView.LayoutParams layoutParams;
											if (expandedStates.get(groupPosition)) {
												layoutParams = new AbsListView.LayoutParams(
														AbsListView.LayoutParams.MATCH_PARENT,
														AbsListView.LayoutParams.WRAP_CONTENT);
											} else {
												layoutParams = new AbsListView.LayoutParams(
														AbsListView.LayoutParams.MATCH_PARENT,
														infoMinHeight);
											}
											infoHolder.layout.setLayoutParams(layoutParams);
										}
										DetailAdapter.this.notifyDataSetChanged();
									}
								}
							});

					convertView.setTag(infoHolder);
				} else {
					infoHolder = (InfoHolder) convertView.getTag();
				}

				// Size line by format type: 1 lists HD and SD sizes, 2 only HD, 3 only SD, others
				// hide the line.
				switch (summary.formatType) {
				case 1:
					infoHolder.sizeText.setText(new StringBuilder(String
							.valueOf(MediaHubUtils.formatFileSize(TvStoreEpisode.this,
									hdTotalSize))).append("/HD").append(", ")
							.append(MediaHubUtils.formatFileSize(TvStoreEpisode.this,
									sdTotalSize)).append("/SD")
							.toString());
					infoHolder.sizeLayout.setVisibility(View.VISIBLE);
					break;
				case 2:
					infoHolder.sizeText.setText(new StringBuilder(String
							.valueOf(MediaHubUtils.formatFileSize(TvStoreEpisode.this,
									hdTotalSize))).append("/HD")
							.toString());
					infoHolder.sizeLayout.setVisibility(View.VISIBLE);
					break;
				case 3:
					infoHolder.sizeText.setText(new StringBuilder(String
							.valueOf(MediaHubUtils.formatFileSize(TvStoreEpisode.this,
									sdTotalSize))).append("/SD")
							.toString());
					infoHolder.sizeLayout.setVisibility(View.VISIBLE);
					break;
				default:
					infoHolder.sizeLayout.setVisibility(View.GONE);
					break;
				}

				if (summary.studio != null && summary.studio.length() > 0) {
					infoHolder.studioText.setText(summary.studio);
					infoHolder.studioLayout.setVisibility(View.VISIBLE);
				} else {
					infoHolder.studioLayout.setVisibility(View.GONE);
				}

				if (summary.actors != null && summary.actors.length() > 0) {
					MediaHubUtils.setLinkText(TvStoreEpisode.this, infoHolder.actorsText,
							summary.actors, "02", "people", 6);
					infoHolder.actorsLayout.setVisibility(View.VISIBLE);
				} else {
					infoHolder.actorsLayout.setFocusableInTouchMode(false);
					infoHolder.actorsLayout.setFocusable(false);
					infoHolder.actorsLayout.setVisibility(View.GONE);
				}

				if (summary.directors != null && summary.directors.length() > 0) {
					MediaHubUtils.setLinkText(TvStoreEpisode.this, infoHolder.directorsText,
							summary.directors, "02", "people", 6);
					infoHolder.directorsLayout.setFocusableInTouchMode(false);
					infoHolder.directorsLayout.setFocusable(false);
					infoHolder.directorsLayout.setVisibility(View.VISIBLE);
				} else {
					infoHolder.directorsLayout.setVisibility(View.GONE);
				}

				infoHolder.layout.setFocusableInTouchMode(false);
				infoHolder.layout.setFocusable(false);

				// Clears the pressed look of the link texts once when pressedPending is set.
				if (pressedPending) {
					infoHolder.directorsText.setPressed(false);
					infoHolder.actorsText.setPressed(false);
					pressedPending = false;
				}

				// Recycled rows get the clip applied on every bind, since the measuring listeners
				// ran only when the row was first built.
				if (infoHeight > 0 && infoHeight > infoMinHeight) {
					AbsListView.LayoutParams layoutParams;
					if (expandedStates.get(groupPosition)) {
						layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
								AbsListView.LayoutParams.WRAP_CONTENT);
					} else {
						layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
								infoMinHeight);
					}
					infoHolder.layout.setLayoutParams(layoutParams);
				}

				// Horizontal padding uses one of two dimensions depending on the device model
				// check.
				int paddingH = getResources().getDimensionPixelSize(
						R.dimen.movie_store_detail_padding_h);
				int paddingV = getResources().getDimensionPixelSize(
						R.dimen.movie_store_detail_padding_v);
				if (MediaHubUtils.isGalaxyTabModel(TvStoreEpisode.this)) {
					infoHolder.layout.setPadding(paddingH,
							infoHolder.layout.getPaddingTop(),
							paddingH,
							infoHolder.layout.getPaddingBottom());
				} else {
					infoHolder.layout.setPadding(paddingV,
							infoHolder.layout.getPaddingTop(),
							paddingV,
							infoHolder.layout.getPaddingBottom());
				}
				break;
			}
			// Synopsis row; same measuring and clipping scheme as the info row, using
			// synopsisHeight and synopsisMinHeight.
			case 1: {
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.store_detail_synopsis_row, null);

					synopsisHolder = new SynopsisHolder();
					synopsisHolder.layout = (LinearLayout) convertView
							.findViewById(R.id.ll_synopsis_view);
					synopsisHolder.descriptionText = (TextView) convertView
							.findViewById(R.id.tv_description);

					final View root = convertView;
					convertView
							.getViewTreeObserver()
							.addOnGlobalLayoutListener(
									new ViewTreeObserver.OnGlobalLayoutListener() {
										public void onGlobalLayout() {
											root.getViewTreeObserver()
													.removeGlobalOnLayoutListener(this);

											if (synopsisHeight <= 0
													|| synopsisHeight == synopsisHolder.layout
															.getMeasuredHeight()
															- synopsisHolder.layout.getPaddingTop()
															- synopsisHolder.layout.getPaddingBottom()) {
												synopsisHeight = synopsisHolder.layout
														.getMeasuredHeight()
														- synopsisHolder.layout.getPaddingTop()
														- synopsisHolder.layout.getPaddingBottom();

												if (synopsisHeight > synopsisMinHeight) {
													AbsListView.LayoutParams layoutParams;
													if (expandedStates.get(groupPosition)) {
														layoutParams = new AbsListView.LayoutParams(
																AbsListView.LayoutParams.MATCH_PARENT,
																AbsListView.LayoutParams.WRAP_CONTENT);
													} else {
														layoutParams = new AbsListView.LayoutParams(
																AbsListView.LayoutParams.MATCH_PARENT,
																synopsisMinHeight);
													}
													synopsisHolder.layout.setLayoutParams(layoutParams);
												}
												DetailAdapter.this.notifyDataSetInvalidated();
											}
										}
									});
					convertView
							.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
								public void onLayoutChange(View v,
										int left, int top, int right,
										int bottom, int oldLeft, int oldTop,
										int oldRight, int oldBottom) {
									root.removeOnLayoutChangeListener(this);

									if (synopsisHeight <= 0) {
										synopsisHeight = synopsisHolder.layout
												.getMeasuredHeight()
												- synopsisHolder.layout.getPaddingTop()
												- synopsisHolder.layout.getPaddingBottom();

										if (synopsisHeight > synopsisMinHeight) {
											AbsListView.LayoutParams layoutParams;
											if (expandedStates.get(groupPosition)) {
												layoutParams = new AbsListView.LayoutParams(
														AbsListView.LayoutParams.MATCH_PARENT,
														AbsListView.LayoutParams.WRAP_CONTENT);
											} else {
												layoutParams = new AbsListView.LayoutParams(
														AbsListView.LayoutParams.MATCH_PARENT,
														synopsisMinHeight);
											}
											synopsisHolder.layout.setLayoutParams(layoutParams);
										}
										DetailAdapter.this.notifyDataSetChanged();
									}
								}
							});

					convertView.setTag(synopsisHolder);
				} else {
					synopsisHolder = (SynopsisHolder) convertView.getTag();
				}

				if (summary.description != null && summary.description.length() > 0) {
					synopsisHolder.descriptionText.setText(summary.description);
				}

				if (synopsisHeight > 0 && synopsisHeight > synopsisMinHeight) {
					AbsListView.LayoutParams layoutParams;
					if (expandedStates.get(groupPosition)) {
						layoutParams = new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT,
								AbsListView.LayoutParams.WRAP_CONTENT);
					} else {
						layoutParams = new AbsListView.LayoutParams(
								AbsListView.LayoutParams.MATCH_PARENT, synopsisMinHeight);
					}
					synopsisHolder.layout.setLayoutParams(layoutParams);
				}

				int paddingH = getResources().getDimensionPixelSize(
						R.dimen.movie_store_detail_padding_h);
				int paddingV = getResources().getDimensionPixelSize(
						R.dimen.movie_store_detail_padding_v);
				if (MediaHubUtils.isGalaxyTabModel(TvStoreEpisode.this)) {
					synopsisHolder.layout.setPadding(paddingH,
							synopsisHolder.layout.getPaddingTop(),
							paddingH,
							synopsisHolder.layout.getPaddingBottom());
				} else {
					synopsisHolder.layout.setPadding(paddingV,
							synopsisHolder.layout.getPaddingTop(),
							paddingV,
							synopsisHolder.layout.getPaddingBottom());
				}
				break;
			}
			default:
				break;
			}
			return convertView;
		}

		/**
		 * At most one child per group; a group without child data has none.
		 */
		public int getChildrenCount(int groupPosition) {
			if ((items == null) || (items.get(groupPosition) == null)
					|| ((CommonStructure.NodeLink) items.get(groupPosition)).child == null)
				return 0;
			return 1;
		}

		/**
		 * Returns the group's data, or an empty NodeLink for an out-of-range position.
		 */
		public Object getGroup(int groupPosition) {
			if ((items == null) || (groupPosition < 0)
					|| (items.size() <= 0) || (items.size() <= groupPosition)) {
				return new CommonStructure.NodeLink();
			}
			return ((CommonStructure.NodeLink) items.get(groupPosition)).data;
		}

		public int getGroupCount() {
			return items != null ? items.size() : 0;
		}

		/**
		 * Ids equal positions, which hasStableIds reports as stable.
		 */
		public long getGroupId(int groupPosition) {
			return groupPosition >= 0 ? groupPosition : 0;
		}

		public int getGroupType(int groupPosition) {
			if ((items == null) || (groupPosition < 0)
					|| (items.size() <= 0) || (items.size() <= groupPosition)) {
				return 0;
			}

			return ((CommonStructure.NodeLink) items.get(groupPosition)).type;
		}

		public int getGroupTypeCount() {
			return 3;
		}

		/**
		 * Title rows (type 0) are rebuilt every time and show the open or close icon from
		 * expandedStates; types 1 and 2 reuse convertView for episode and separator rows.
		 */
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			CommonStructure.NodeLink item = (CommonStructure.NodeLink) items
					.get(groupPosition);

			switch (item.type) {
			case 0: {
				// the title row is always inflated anew
				convertView = inflater.inflate(R.layout.store_detail_group_row, null);

				GroupHolder holder = new GroupHolder();
				holder.categoryText = (TextView) convertView
						.findViewById(R.id.tv_category);
				holder.moreImage = (ImageView) convertView.findViewById(R.id.iv_more);
				convertView.setTag(holder);

				holder.categoryText.setText((String) item.data);
				holder.moreImage.setImageResource(expandedStates.get(groupPosition)
						? R.drawable.tw_expandable_close
						: R.drawable.tw_expandable_open);

				// Position 0 uses the info height and 1 the synopsis height; the icon is hidden
				// only once a measured height is below the minimum.
				switch (groupPosition) {
				case 0:
					if (infoHeight > 0) {
						if (infoHeight < infoMinHeight) {
							holder.moreImage.setVisibility(View.GONE);
						} else {
							holder.moreImage.setVisibility(View.VISIBLE);
						}
					}
					return convertView;
				case 1:
					if (synopsisHeight > 0) {
						if (synopsisHeight < synopsisMinHeight) {
							holder.moreImage.setVisibility(View.GONE);
						} else {
							holder.moreImage.setVisibility(View.VISIBLE);
						}
					}
					return convertView;
				default:
					return convertView;
				}
			}
			case 1: {
				EpisodeHolder episodeHolder;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.episode_row, null);

					episodeHolder = new EpisodeHolder();
					episodeHolder.titleText = (TextView) convertView.findViewById(R.id.tv_title);
					episodeHolder.releasedText = (TextView) convertView.findViewById(R.id.tv_released);
					episodeHolder.hdImage = (ImageView) convertView.findViewById(R.id.iv_hd_image);
					episodeHolder.hdmiImage = (ImageView) convertView.findViewById(R.id.iv_hdmi_image);

					convertView.setTag(episodeHolder);
				} else {
					episodeHolder = (EpisodeHolder) convertView.getTag();
				}

				CommonStructure.Product product = (CommonStructure.Product) item.data;
				episodeHolder.titleText.setText(product.productTitle);
				if (product.releaseDate != null
						&& product.releaseDate.length() > 0) {
					episodeHolder.releasedText.setText(getText(R.string.air_date)
							+ MediaHubUtils.formatServerDate(TvStoreEpisode.this,
									product.releaseDate, false));
					episodeHolder.releasedText.setVisibility(View.VISIBLE);
				} else {
					episodeHolder.releasedText.setVisibility(View.GONE);
				}
				episodeHolder.hdImage.setVisibility(View.GONE);
				// The HD badge shows when any format in the list has type code "01".
				for (int i = 0; i < product.formatList.size(); i++) {
					if (((CommonStructure.FormatList) product.formatList.get(i)).typeCode.equals("01")) {
						episodeHolder.hdImage.setVisibility(View.VISIBLE);
						break;
					}
				}
				if (product.hdmiYn == null
						|| !product.hdmiYn.equals("Y")) {
					episodeHolder.hdmiImage.setVisibility(View.GONE);
				} else {
					episodeHolder.hdmiImage.setVisibility(View.VISIBLE);
				}
				break;
			}
			case 2: {
				SeparatorHolder separatorHolder;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.seperate_row, null);

					separatorHolder = new SeparatorHolder();
					separatorHolder.nameText = (TextView) convertView.findViewById(R.id.tv_seperate_name);

					convertView.setTag(separatorHolder);
				} else {
					separatorHolder = (SeparatorHolder) convertView.getTag();
				}

				separatorHolder.nameText.setText((String) item.data);
				break;
			}
			default:
				break;
			}

			return convertView;
		}

		public boolean hasStableIds() {
			return true;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		/**
		 * View holders stored as view tags so recycled rows skip findViewById.
		 */
		class GroupHolder {
			TextView categoryText;
			ImageView moreImage;
		}

		class InfoHolder {
			LinearLayout layout;
			LinearLayout actorsLayout;
			LinearLayout directorsLayout;
			LinearLayout sizeLayout;
			LinearLayout studioLayout;
			TextView actorsText;
			TextView directorsText;
			TextView sizeText;
			TextView studioText;
		}

		class EpisodeHolder {
			TextView titleText;
			TextView releasedText;
			ImageView hdImage;
			ImageView hdmiImage;
		}

		class SeparatorHolder {
			TextView nameText;
		}

		class SynopsisHolder {
			LinearLayout layout;
			TextView descriptionText;
		}
	}
}
