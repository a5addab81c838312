/*
 * Activity that lists the user's purchased titles from the local download database, filtered by a
 * category index and, for episodes, by a parent product id. onResume and the broadcast receivers
 * call loadItems, which queries the database, fills the adapter and hands a copy of the list to
 * the request manager. The refresh action sends request 37. contentReceiver matches each response
 * by request id, saves the products on a worker thread and reloads through updateHandler. Row
 * actions (download, pause, remove, archive, restore) first set selectedItem and selectedPosition,
 * then run through onItemAction or the adapter listeners. When sign-in is needed, pendingRequest
 * stores the action and onActivityResult (request code 3) replays it.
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
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.mediahub.Main;
import com.samsung.mediahub.R;
import com.samsung.mediahub.ScreenNavigator;
import com.samsung.mediahub.ScreenNavigator.Screen;
import com.samsung.mediahub.common.CommonDialog;
import com.samsung.mediahub.common.CommonStructure.ArchiveRequestInfo;
import com.samsung.mediahub.common.CommonStructure.IdLabel;
import com.samsung.mediahub.common.CommonStructure.ProductDetail;
import com.samsung.mediahub.common.CommonStructure.SectionGroup;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.common.PlaybackLauncher;
import com.samsung.mediahub.common.ServiceReadyCheck;
import com.samsung.mediahub.config.MediaHubConstants;
import com.samsung.mediahub.contentProvider.ContentProviderHelper;
import com.samsung.mediahub.contentProvider.ErrorNotifier;
import com.samsung.mediahub.contentProvider.RequestMessage;
import com.samsung.mediahub.contentProvider.ResultCache;
import com.samsung.mediahub.customview.MHActionBarActivity;
import com.samsung.mediahub.customview.MyMediaAdapter;
import com.samsung.mediahub.customview.MyMediaAdapter.OnItemDownloadClickListener;
import com.samsung.mediahub.customview.MyMediaAdapter.OnItemDownloadPauseClickListener;
import com.samsung.mediahub.customview.MyMediaAdapter.OnItemDownloadResumeClickListener;
import com.samsung.mediahub.customview.MyMediaAdapter.OnItemDownloadStopClickListener;
import com.samsung.mediahub.customview.MyMediaAdapter.OnItemPlayClickListener;
import com.samsung.mediahub.customview.MyMediaAdapter.OnItemPlayLongClickListener;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.download.DownloadHelper;
import com.samsung.mediahub.download.DownloadInfo;
import com.samsung.mediahub.drm.DrmManager;
import com.samsung.mediahub.helper.NetworkHelper;

import java.util.ArrayList;

/**
 * The screen keeps a static reference to its live instance, shares one static SD-card dialog
 * across instances, and talks to three collaborators: the content request helper for server calls,
 * the download helper for transfers, and the download database for list contents and per-format
 * status text.
 */
public class MyMediaNesting extends MHActionBarActivity {

	/**
	 * Records which user action was interrupted by the sign-in flow. It is set just before
	 * navigateForResult with request code 3, read once in onActivityResult, and then reset to
	 * Not_Request whatever the result code was.
	 */
	private enum PendingRequest {
		Not_Request, Request_Purchaselist, Request_Download, Request_Resume, Request_MoveToArchive, Request_RestoreToMyMedia, Request_My_Page
	}

	/**
	 * Assigned at the end of onCreate and cleared in onDestroy, so getInstance returns null before
	 * the first creation and after destruction.
	 */
	private static MyMediaNesting instance = null;
	/**
	 * Static so that a dialog opened by one instance can still be dismissed by the dismiss
	 * broadcasts, even if another instance receives them.
	 */
	private static CommonDialog insertSdcardDialog = null;

	/**
	 * Read with getInt and no default, so a missing extra gives 0, meaning the top-level list.
	 * onResume only triggers the first server fetch when this is 0; any other value limits
	 * queryList to that parent's children.
	 */
	private int parentProductId; // for nesting
	/**
	 * Indexes the my_media_category text array for the title and picks the status filter in
	 * loadItems (0 means no filter, 1 to 5 map to status strings). A value of 5 (archive) switches
	 * the long-press menu and the row download button to restore.
	 */
	private int category;
	/**
	 * Sort key passed to queryList: 0 is most recent, 1 is A to Z, 2 is HD, matching the three
	 * sort menu items. It is stored under "mymedia_sort" and parsed back in each onResume.
	 */
	private int sortOrder;
	private int downloadProductId;

	private String title;

	/**
	 * Stays false until loadItems has filled the list, and is cleared again when a purchase-list
	 * request goes out. showMessage uses it to choose a toast (list visible) or a blocking dialog
	 * (nothing to show yet).
	 */
	private boolean listReady;

	// Process dialog
	private ProgressDialog progressDialog;

	// Request manager
	private ContentProviderHelper requestManager;
	private DownloadHelper downloadManager;
	private DownloadDatabase database;

	private LinearLayout progressLayout;

	private RelativeLayout mainListLayout;
	private RelativeLayout noItemLayout;

	private ListView listView;
	private MyMediaAdapter adapter;
	private ArrayList<ProductDetail> items;

	// Selected product
	private ProductDetail selectedItem;
	/**
	 * selectedPosition is the adapter index that onRestoreDone removes, so it must still point at
	 * selectedItem's row when the restore response arrives. It starts at -1 and is only set by a
	 * long press or the row download button.
	 */
	private int selectedPosition = -1, downloadId = -1;
	/**
	 * True while a purchase-list request is outstanding. It blocks every options item except home,
	 * is handed back to the caller in the result extras, and can arrive already true through the
	 * launch extras.
	 */
	private boolean refreshing = false;
	/**
	 * Passed to ErrorNotifier so error handling knows whether the screen is in the background.
	 */
	private boolean paused = false;
	/**
	 * Set only by the row download button in the archive category. onRestoreDone then starts a
	 * download after the restore. It is cleared after any restore response, on the error path, and
	 * by the archive menu's restore entry.
	 */
	private boolean restoring = false;
	/**
	 * Ids returned by sendRequest. contentReceiver compares each incoming response against them,
	 * and a resend on ClassCastException replaces the stored id.
	 */
	private long purchaseListRequestId, archiveRequestId, restoreRequestId;

	private PendingRequest pendingRequest = PendingRequest.Not_Request;
	private String forcedDownloadType = null;

	/**
	 * These menu references stay null until onCreateOptionsMenu runs, which is why setRefreshing
	 * checks each one before use.
	 */
	private MenuItem refreshMenuItem = null;
	private MenuItem listByMenuItem = null;
	private TextView refreshText = null;
	private MenuItem sortRecentMenuItem = null;
	private MenuItem sortAtoZMenuItem = null;
	private MenuItem sortHdMenuItem = null;

	/**
	 * Returns null when no instance is alive; callers must check for that.
	 */
	public static MyMediaNesting getInstance() {
		return instance;
	}

	/**
	 * Type -1 (the receiver's default) shows nothing. Once the list is ready, any other type
	 * becomes a short toast and the handler is ignored. Before that, type 10 shows a simple alert
	 * and type 0 an attention dialog, and both forward the user's choice to handler, for example
	 * finishAfterHandler closing the screen. Any other type shows nothing.
	 */
	private void showMessage(int type, CharSequence message, Handler handler) {
		if (type != -1) {
			if (listReady)
				Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			else {
				if (type == 10)
					CommonDialog.showSimpleAlert(this, message, handler);
				else if (type == 0)
					CommonDialog.showAttention(this, message, handler);
			}
		}
	}

	/**
	 * Each call builds a new dialog and overwrites progressDialog, and only dismissProgress clears
	 * it. The dialog is not cancelable, and the key listener also swallows a long menu press and
	 * the back release. The only way it goes away is when the receiver or an error path calls
	 * dismissProgress.
	 */
	private void showProgress(Context context) {
		progressDialog = ProgressDialog.show(context, "", "", true, true);
		View progressView = getLayoutInflater().inflate(R.layout.common_progress_white, null);
		progressView.setBackgroundDrawable(null);
		progressView.findViewById(R.id.ll_progress).setVisibility(View.VISIBLE);
		progressDialog.setContentView(progressView);
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// A long menu press is consumed here so the options menu cannot open over the
				// spinner.
				if ((keyCode == KeyEvent.KEYCODE_MENU) && ((event.getFlags() & KeyEvent.FLAG_LONG_PRESS) != 0))
					return true;

				if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * Resolves the quality code lazily from getQualityCode when the product has none, and stores
	 * it back on the product. Code "09" queues two transfers, HD "01" then SD "02". Any other code
	 * queues a single transfer of that type.
	 */
	private void downloadItem(ProductDetail product) {
		if (product.videoAttrTypeCode == null)
			product.videoAttrTypeCode = MediaHubUtils.getQualityCode(this, product.productId);

		if (product.videoAttrTypeCode.equals("09")) {
			startDownload(product, "01");
			startDownload(product, "02");
		} else
			startDownload(product, product.videoAttrTypeCode);
	}

	/**
	 * Clears downloadId and queues one transfer; the second argument to startDownload is false on
	 * every call here.
	 */
	private void startDownload(ProductDetail product, String downType) {
		downloadId = -1;
		DownloadInfo info = new DownloadInfo(this, product, downType);
		downloadManager.startDownload(info, false);
	}

	/**
	 * Both refreshing branches install the same rotating spinner, which repeats forever because
	 * the repeat count is -1; they differ only in the text label. Layout class 1 always hides the
	 * label, while other classes show it only in landscape, and onConfigurationChanged keeps that
	 * in step through refreshText. Turning refreshing off re-enables the items and removes the
	 * spinner view.
	 */
	private void setRefreshing(boolean isRefresh) {
		refreshing = isRefresh;

		if (isRefresh) {
			if (listByMenuItem != null)
				listByMenuItem.setEnabled(false);
			if (mMenuSearch != null)
				mMenuSearch.setEnabled(false);
			if (NetworkHelper.getScreenLayoutClass(this) == 1) {
				if (refreshMenuItem != null) {
					refreshMenuItem.setEnabled(false);
					ViewGroup refreshActionView = (ViewGroup) getLayoutInflater().inflate(R.layout.video_hub_loading_actionview, null);
					Animation loadingAni = AnimationUtils.loadAnimation(this, R.anim.video_hub_loading_ratate);
					loadingAni.setRepeatCount(-1);
					ImageView loadingIv = (ImageView) refreshActionView.findViewById(R.id.iv_refresh);
					refreshText = (TextView) refreshActionView.findViewById(R.id.tv_refresh_text);
					refreshText.setVisibility(View.GONE);
					loadingIv.startAnimation(loadingAni);
					refreshMenuItem.setActionView(refreshActionView);
				}
			} else {
				if (refreshMenuItem != null) {
					refreshMenuItem.setEnabled(false);
					ViewGroup refreshActionView = (ViewGroup) getLayoutInflater().inflate(R.layout.video_hub_loading_actionview, null);
					Animation loadingAni = AnimationUtils.loadAnimation(this, R.anim.video_hub_loading_ratate);
					loadingAni.setRepeatCount(-1);
					ImageView loadingIv = (ImageView) refreshActionView.findViewById(R.id.iv_refresh);
					refreshText = (TextView) refreshActionView.findViewById(R.id.tv_refresh_text);
					if (MediaHubUtils.isLandscape(this))
						refreshText.setVisibility(View.VISIBLE);
					else
						refreshText.setVisibility(View.GONE);
					loadingIv.startAnimation(loadingAni);
					refreshMenuItem.setActionView(refreshActionView);
				}
			}

		} else {
			if (listByMenuItem != null)
				listByMenuItem.setEnabled(true);
			if (mMenuSearch != null)
				mMenuSearch.setEnabled(true);
			if (refreshMenuItem != null) {
				refreshMenuItem.setEnabled(true);
				// Null when the spinner was never installed, for example when refreshing ends
				// before the menu was created; in that case there is nothing to stop.
				ViewGroup refreshActionView = (ViewGroup) refreshMenuItem.getActionView();
				if (refreshActionView != null) {
					ImageView loadingIv = (ImageView) refreshActionView.findViewById(R.id.iv_refresh);
					refreshText = null;
					loadingIv.clearAnimation();
					refreshMenuItem.setActionView(null);
				}
			}
		}
	}

	/**
	 * Launch extras are consumed here. A notification launch switches the category to 3 (download
	 * finished) or 1 (still downloading) and retitles the bar on layout class 0. The extras are
	 * then removed from the intent so that later calls, which happen after every action and
	 * broadcast, neither reapply the category nor jump back to the product. The local Bundle keeps
	 * its values, so productId is still available below.
	 */
	private void loadItems(boolean scrollFirst) {
		int productId = -1;
		Bundle extras = null;

		Intent intent = getIntent();
		if (intent != null) {
			extras = intent.getExtras();
			if (extras != null) {
				// Go to downloading tab if start from notification.
				boolean fromNotification = extras.getBoolean("fromNotification", false);
				productId = extras.getInt("product_id", -1);
				if (fromNotification) {
					if (extras.getBoolean("download_finish", false)) {
						category = 3;
						if (NetworkHelper.getScreenLayoutClass(this) == 0)
							setActionBarTitle((getResources().getTextArray(R.array.my_media_category))[3]);
					} else {
						category = 1;
						if (NetworkHelper.getScreenLayoutClass(this) == 0)
							setActionBarTitle((getResources().getTextArray(R.array.my_media_category))[1]);
					}
					adapter.setCategory(category);
				}
				intent.removeExtra("fromNotification");
				intent.removeExtra("download_finish");
				intent.removeExtra("product_id");
				intent.removeExtra("parent_product_id");
			}
		}

		// Maps the category to the localized status text that queryList filters on. For example,
		// category 2 filters by the downloadable string, while category 0 (and any value outside 0
		// to 5) leaves null, meaning no status filter.
		String downloadStatus = null;

		switch (category) {
		case 0:
			downloadStatus = null;
			break;
		case 1:
			downloadStatus = getResources().getString(R.string.category_downloading);
			break;
		case 2:
			downloadStatus = getResources().getString(R.string.downloadable);
			break;
		case 3:
			downloadStatus = getResources().getString(R.string.downloaded);
			break;
		case 4:
			downloadStatus = getResources().getString(R.string.my_media_expired);
			break;
		case 5:
			downloadStatus = getResources().getString(R.string.archive);
			break;
		}

		// Get list from database.
		ArrayList<ProductDetail> list = database.queryList(this, parentProductId, downloadStatus, sortOrder);
		// An empty result on layout class 0 returns the category as the result code and closes the
		// screen. On other layouts the empty view stays visible.
		if (list.size() <= 0) {
			showEmptyView(true);

			if (NetworkHelper.getScreenLayoutClass(this) == 0) {
				setResult(category);
				finish();
			}
		} else {
			showEmptyView(false);
		}

		// The list is refilled in place rather than replaced, so every holder of the items object
		// sees the new rows.
		items.clear();
		items.addAll(list);
		adapter.refresh(items);

		listReady = true;

		// The request manager receives its own copy, so later clear and addAll calls on items do
		// not change what was submitted.
		ArrayList<ProductDetail> responseList = new ArrayList<ProductDetail>();
		responseList.addAll(items);
		requestManager.submitList(responseList, 0);

		// Set selection to input productId.
		if (productId > 0) {
			for (int i = 0; i < items.size(); i++) {
				if (productId == items.get(i).productId) {
					listView.setSelection(i);
					break;
				}
			}
		} else if (items.size() > 0) {
			if (scrollFirst)
				listView.setSelection(0);
		}
	}

	/**
	 * noItemLayout is looked up lazily and cached, so onConfigurationChanged must null it after
	 * setContentView for the new layout's view to be found. Only categories 0 and 5 show the extra
	 * explanatory text.
	 */
	private void showEmptyView(boolean visible) {
		if (visible) {
			if (noItemLayout == null)
				noItemLayout = (RelativeLayout) findViewById(R.id.rl_noitem);

			TextView noItemTv = (TextView) findViewById(R.id.tv_noitem);
			TextView noItemAdditionTv = (TextView) findViewById(R.id.tv_noitem_add_info);
			ImageView noItemIv = (ImageView) findViewById(R.id.iv_no_video);
			noItemIv.setVisibility(View.VISIBLE);

			// Landscape mode
			if (NetworkHelper.getScreenLayoutClass(this) == 0 && MediaHubUtils.isLandscape(this)) {
				LinearLayout noItemAdditionLayout = (LinearLayout) findViewById(R.id.ll_noitem_add_info);
				switch (category) {
				case 0:
					noItemAdditionTv.setVisibility(View.VISIBLE);
					noItemAdditionTv.setText(R.string.my_media_no_item);
					noItemAdditionLayout.setVisibility(View.VISIBLE);
					break;
				case 5:
					noItemAdditionTv.setVisibility(View.VISIBLE);
					noItemAdditionTv.setText(R.string.archive_empty);
					noItemAdditionLayout.setVisibility(View.VISIBLE);
					break;
				default:
					noItemAdditionTv.setVisibility(View.GONE);
					noItemAdditionLayout.setVisibility(View.GONE);
					break;
				}
			} else {
				switch (category) {
				case 0:
					noItemAdditionTv.setVisibility(View.VISIBLE);
					noItemAdditionTv.setText(R.string.my_media_no_item);
					break;
				case 5:
					noItemAdditionTv.setVisibility(View.VISIBLE);
					noItemAdditionTv.setText(R.string.archive_empty);
					break;
				default:
					noItemAdditionTv.setVisibility(View.GONE);
				}
			}

			// The list and the empty view are swapped so that exactly one of them is visible.
			mainListLayout.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			noItemLayout.setVisibility(View.VISIBLE);
		} else {
			mainListLayout.setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);

			if (noItemLayout != null)
				noItemLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs after a successful restore response. Both formats are reset to downloadable with size
	 * 0, and the row at selectedPosition is removed, since the item no longer belongs to the
	 * archive list. An empty list on layout class 0 closes the screen with the category as the
	 * result code.
	 */
	private void onRestoreDone() {
		// Set download status
		database.updateStatus(this, selectedItem.productId, "01", getResources().getString(R.string.downloadable));
		database.updateDownloadedSize(selectedItem.productId, "01", 0L);

		database.updateStatus(this, selectedItem.productId, "02", getResources().getString(R.string.downloadable));
		database.updateDownloadedSize(selectedItem.productId, "02", 0L);

		ArrayList<ProductDetail> list = adapter.getList();
		list.remove(selectedPosition);
		adapter.refresh(list);

		if (list.size() <= 0) {
			showEmptyView(true);

			if (NetworkHelper.getScreenLayoutClass(this) == 0) {
				setResult(category);
				finish();
			}
		} else
			showEmptyView(false);

		// After a restore started from the row download button, a licence that checkLicenseExpired
		// reports as expired only gets a toast. Otherwise the download starts straight away
		// through downloadSelected.
		if (restoring) {
			// Expired
			if (adapter.checkLicenseExpired(selectedItem))
				CommonDialog.showToast(this, getText(R.string.item_restored_and_expired), Toast.LENGTH_LONG);
			else {
				CommonDialog.showToast(this, getText(R.string.item_restored_and_download), Toast.LENGTH_LONG);

				MediaHubUtils.logNetworkStatus(this);
				downloadSelected();
			}
		} else
			CommonDialog.showToast(this, getText(R.string.item_restored), Toast.LENGTH_LONG);
	}

	/**
	 * The dialog is dismissed and forgotten only when it is currently showing. A non-null dialog
	 * that is not showing keeps its reference.
	 */
	private void dismissProgress() {
		if (progressDialog != null && isProgressShowing()) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private boolean isProgressShowing() {
		return (progressDialog != null) && (progressDialog.isShowing());
	}

	/**
	 * Handles the content-provider response, image update, refresh finished and SD-card dialog
	 * actions. For a response with response_msg true, the result object is taken out of
	 * ResultCache by request id, so each result is consumed once, and then matched against the
	 * three stored ids. A ClassCastException means the cached object had an unexpected type, so
	 * the same request is sent again under a new id. A response_msg of false goes to ErrorNotifier
	 * instead.
	 */
	private BroadcastReceiver contentReceiver = new BroadcastReceiver() {
		@SuppressWarnings("unchecked")
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				if (action != null) {
					if (action.equals("com.samsung.mediahub.contentProvider.RESPONSE")) {
						Bundle response = intent.getExtras();
						if (response != null) {
							CharSequence message = null;
							Handler handler = null;
							int type = -1;
							ArrayList<ProductDetail> list;

							RequestMessage msg = requestManager.getRequestMessage(response);

							if (response.getBoolean("response_msg")) {
								if (requestManager.matchesRequestId(msg, purchaseListRequestId)) {
									try {
										SectionGroup sg = (SectionGroup) ResultCache.removeObject(msg.requestId);
										if (sg != null) {
											if (sg.resultCode == 0) {
												// Saving runs on a worker thread, and updateHandler
												// is then used to get back onto the main thread,
												// where the list is reloaded and refreshing ends.
												// The setting written here stops onResume from
												// asking the server again when the database stays
												// empty.
												new Thread(new Runnable() {
													public void run() {
														database.saveProducts(MyMediaNesting.this, downloadManager, sg.myMediaList);
														MediaHubUtils.updateSetting(MyMediaNesting.this, "key_update_db_yn", "update_db_y");
														updateHandler.sendMessage(updateHandler.obtainMessage());
													}
												}).start();
												// The fresh server list goes to the request manager
												// straight away as a separate copy, without waiting
												// for the database save.
												list = new ArrayList<ProductDetail>();
												list.addAll(sg.myMediaList);
												requestManager.submitList(list, 0);
											} else {
												// Result code 9001 or a total of 0 is treated as an
												// empty purchase set: the database is wiped, marked
												// as updated, and the list cleared in place. Any
												// other non-zero code shows the server's message and
												// closes the screen when the user confirms.
												if (sg.resultCode == 9001 || sg.totalCount == 0) {
													database.deleteAll(MyMediaNesting.this);
													MediaHubUtils.updateSetting(MyMediaNesting.this, "key_update_db_yn", "update_db_y");
													setRefreshing(false);

													Main.getContentApi(MyMediaNesting.this).touchMyMediaLastUpdated();

													items.clear();
													adapter.refresh(items);

													Toast.makeText(MyMediaNesting.this, getText(R.string.toast_no_data), Toast.LENGTH_SHORT).show();
												} else {
													type = 10;
													message = MediaHubUtils.getValueOrError(context, sg.clientMessage, sg.resultCode);
													handler = finishAfterHandler;
												}
											}
										} else {
											// Couldn't connect...
											type = 10;
											message = getText(R.string.could_not_find_server);
											handler = finishOnlyHandler;
										}
									} catch (ClassCastException e) {
										// Resend the request
										Bundle requestBundle = new Bundle();
										purchaseListRequestId = requestManager.sendRequest(37, requestBundle);
									}
								} else if (requestManager.matchesRequestId(msg, archiveRequestId)) {
									try {
										IdLabel idLabel = (IdLabel) ResultCache.removeObject(msg.requestId);
										if (idLabel != null) {
											if (idLabel.resultCode == 0) {
												// On a successful archive, both formats are marked
												// as archived and setItemStatus deletes their files
												// on disk. The reload then drops the row from any
												// non-archive category, and a broadcast announces
												// the change.
												database.updateStatus(MyMediaNesting.this, selectedItem.productId, "01", getResources().getString(R.string.archive));
												database.updateStatus(MyMediaNesting.this, selectedItem.productId, "02", getResources().getString(R.string.archive));

												setItemStatus(selectedItem.productId, "01", selectedItem.productTitle);
												setItemStatus(selectedItem.productId, "02", selectedItem.productTitle);

												loadItems(false);

												sendBroadcast(new Intent("com.samsung.mediahub.contentProvider.RESPONSE_ARCHIVE_UPDATED"));
											} else {
												type = 10;
												message = MediaHubUtils.getValueOrError(context, idLabel.clientMessage, idLabel.resultCode);
												handler = finishAfterHandler;
											}

											// The progress dialog opened by archiveHandler is
											// dismissed on both success and server error.
											dismissProgress();
										} else {
											dismissProgress();
											// Couldn't connect...
											type = 10;
											message = getText(R.string.could_not_find_server);
											handler = finishOnlyHandler;
										}
									} catch (ClassCastException e) {
										// Resend the request
										ArrayList<ArchiveRequestInfo> archiveList = new ArrayList<ArchiveRequestInfo>();
										ArchiveRequestInfo info = new ArchiveRequestInfo();
										info.orderId = selectedItem.orderId;
										info.orderItemId = selectedItem.orderItemId;
										info.productId = selectedItem.productId;

										archiveList.add(info);

										Bundle requestBundle = new Bundle();
										requestBundle.putParcelableArrayList("archive_info", archiveList);
										requestBundle.putString("archive_cmd", "01");
										archiveRequestId = requestManager.sendRequest(38, requestBundle);
									}
								} else if (requestManager.matchesRequestId(msg, restoreRequestId)) {
									try {
										IdLabel idLabel = (IdLabel) ResultCache.removeObject(msg.requestId);
										if (idLabel != null) {
											// onRestoreDone needs selectedPosition still pointing
											// at the restored row.
											if (idLabel.resultCode == 0) {
												onRestoreDone();
												sendBroadcast(new Intent("com.samsung.mediahub.contentProvider.RESPONSE_ARCHIVE_UPDATED"));
											} else {
												type = 10;
												message = MediaHubUtils.getValueOrError(context, idLabel.clientMessage, idLabel.resultCode);
												handler = finishAfterHandler;
											}
										} else {
											// Couldn't connect...
											type = 10;
											message = getText(R.string.could_not_find_server);
											handler = finishOnlyHandler;
										}

										// Reached after any cached restore result, so the progress
										// dialog from restoreToMyMedia closes and the
										// auto-download flag is cleared.
										dismissProgress();
										restoring = false;
									} catch (ClassCastException e) {
										// Resend the request
										ArrayList<ArchiveRequestInfo> archiveList = new ArrayList<ArchiveRequestInfo>();
										ArchiveRequestInfo info = new ArchiveRequestInfo();
										info.orderId = selectedItem.orderId;
										info.orderItemId = selectedItem.orderItemId;
										info.productId = selectedItem.productId;

										archiveList.add(info);

										Bundle requestBundle = new Bundle();
										requestBundle.putParcelableArrayList("archive_info", archiveList);
										requestBundle.putString("archive_cmd", "02");
										restoreRequestId = requestManager.sendRequest(38, requestBundle);
									}
								}
							} else {
								// On a transport-level error, the spinner, the progress dialog and
								// the restore flag are all reset, whichever request failed.
								int errorCode = response.getInt("error_code");
								String errorMsg = response.getString("error_msg");
								ErrorNotifier.handleError(MyMediaNesting.this, paused, false, errorCode, errorMsg, dispatchHandler);

								setRefreshing(false);
								dismissProgress();
								restoring = false;
							}

							// Only the branches that set type show anything; the success paths
							// leave it at -1.
							showMessage(type, message, handler);
						}
					} else if (action.equals("com.samsung.mediahub.contentProvider.RESPONSE_IMAGE_UPDATED")) {
						if (listReady)
							adapter.refresh(items);
					} else if (action.equals("com.samsung.mediahub.contentProvider.RESPONSE_FINISH_REFRESH")) {
						loadItems(true);
						setRefreshing(false);
					} else if (action.equals("create_insert_sdcard_dialog")) {
						// The dialog is kept in the static field so that either dismiss action can
						// close it later.
						insertSdcardDialog = CommonDialog.showSdCardInserted(MyMediaNesting.this);
					} else if (action.equals("dismiss_insert_sdcard_dialog")
							|| action.equals("dismiss_only_insert_sdcard_dialog")) {
						if (insertSdcardDialog != null) {
							insertSdcardDialog.dismiss();
							insertSdcardDialog = null;
						}
					}
				}
			}
		}
	};

	/**
	 * Keeps the list in step with the download helper. Completion, cancellation and UI-update
	 * broadcasts reload from the database, and the progress broadcast passes the total size to the
	 * adapter.
	 */
	private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action;

			if (intent != null) {
				action = intent.getAction();
				if (action != null) {
					if (action.equals("com.samsung.mediahub.download.ACTION_DOWNLOAD_COMPLETE")) {
						downloadId = -1;
						// Completion reloads only after the user has selected some row in this
						// instance.
						if (selectedItem != null)
							loadItems(false);
					} else if (action.equals("com.samsung.mediahub.download.ACTION_DOWNLOADING_STATE")) {
						Bundle extra = intent.getExtras();
						if (extra != null) {
							long total;
							total = extra.getLong("total", 0L);

							// Only the all and downloading categories show a progress row, so
							// other categories ignore the size.
							if (category == 0 || category == 1) {
								adapter.setDownloadingTotalSize(total);
								adapter.notifyDataSetChanged();
							}
						}
					} else if (action.equals("com.samsung.mediahub.download.ACTION_DOWNLOAD_CANCELED")) {
						// -1 turns off the adapter's downloading display, the same value onPause
						// uses.
						downloadId = -1;
						adapter.setDownloadingTotalSize(-1L);
						loadItems(false);
					} else if (action.equals("com.samsung.mediahub.download.ACTION_DOWNLOAD_UI_UPDATE")) {
						loadItems(false);
					}
				}
			}
		}
	};

	// Dialogs
	private OnItemLongClickListener itemLongClickListener = new OnItemLongClickListener() {
		// Builds the long-press menu from the item's state. The action codes passed to
		// onItemAction are 0 cancel, 1 archive, 2 download HD, 3 download SD, 4 remove, 5 remove
		// HD, 6 remove SD, 7 details and 9 restore. selectedItem and selectedPosition are set
		// first because every handler reads them.
		@Override
		final public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
			selectedItem = adapter.getItem(position);
			selectedPosition = position;

			if (category != 5) { // Not archive

				// Translation
				CharSequence cancel = getText(R.string.cancel_downloading);
				CharSequence details = getText(R.string.view_detail);
				CharSequence moveToArchive = getText(R.string.move_to_archive);
				CharSequence downloadHD = getText(R.string.download_hd);
				CharSequence downloadSD = getText(R.string.download_sd);
				CharSequence removeAll = getText(R.string.remove_from_device);
				CharSequence hdFromDevice = getText(R.string.remove_hd_from_device);
				CharSequence sdFromDevice = getText(R.string.remove_sd_from_device);

				downloadProductId = selectedItem.productId;
				title = selectedItem.productTitle;

				AlertDialog.Builder builder = new AlertDialog.Builder(MyMediaNesting.this);
				builder.setTitle(title);
				builder.setIcon(0);

				// Expected size: code "01" uses the HD format size, any other non-null code uses
				// the SD size, and a null code leaves 0.
				long size = 0;
				if (selectedItem.videoAttrTypeCode != null) {
					if (selectedItem.videoAttrTypeCode.equals("01"))
						size = MediaHubUtils.getFormatSize(selectedItem.formatList, "01");
					else
						size = MediaHubUtils.getFormatSize(selectedItem.formatList, "02");
				}

				boolean isComplete = MediaHubUtils.isContentComplete(MyMediaNesting.this, selectedItem.formatCategory, selectedItem.formatIndex, size);
				boolean playable = false;
				// playable becomes true only for pricing types 02 or 04, when isNotInFuture holds
				// for licensedDate and isExpired returns true for dueDate.
				if ((selectedItem.pricingTypeCode.equals("02") || selectedItem.pricingTypeCode.equals("04")) && MediaHubUtils.isNotInFuture(MyMediaNesting.this, selectedItem.licensedDate)) {
					if (MediaHubUtils.isExpired(MyMediaNesting.this, selectedItem.dueDate))
						playable = true;
				}

				// Check movie size
				long totalSize = MediaHubUtils.getVideoFileSize(MyMediaNesting.this, selectedItem.productId, selectedItem.productTitle, selectedItem.videoAttrTypeCode);

				if (isComplete) {
					// Remove & Details
					builder.setItems(new CharSequence[] { removeAll, details }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								onItemAction(4, position);
								break;

							case 1:
								onItemAction(7, position);
								break;
							}
						}
					});
				} else {
					// The branches are checked in order. Note that with a null quality code, size
					// is 0, so a missing file (totalSize 0) on a non-playable item still lands in
					// the "downloaded, not playable" branch, because 0 >= 0.
					if (totalSize > 0 && playable) { // Downloaded, playable
						// Remove & Details
						builder.setItems(new CharSequence[] { removeAll, details }, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									onItemAction(4, position);
									break;

								case 1:
									onItemAction(7, position);
									break;
								}
							}
						});
					} else if (totalSize <= 0 && playable) { // No download, playable
						builder.setItems(new CharSequence[] { details }, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								onItemAction(7, position);
							}
						});
					} else if (totalSize >= size) { // Downloaded, not playable
						// Pricing types 03 and 04 are downloaded as SD only (see
						// downloadSelected), so a single remove entry covers them.
						if (selectedItem.pricingTypeCode.equals("03") || selectedItem.pricingTypeCode.equals("04")) {
							// Move to archive & Remove & Details
							builder.setItems(new CharSequence[] { moveToArchive, removeAll, details }, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case 0:
										onItemAction(1, position);
										break;

									case 1:
										onItemAction(4, position);
										break;

									case 2:
										onItemAction(7, position);
										break;
									}
								}
							});
						} else {
							// The per-format status texts from the database decide which remove
							// and download entries appear. For example, HD downloaded with SD
							// downloadable offers remove HD and download SD. Any combination not
							// listed falls to the last branch, which offers remove HD.
							String statusHD = database.getStatusText(selectedItem.productId, "01");
							String statusSD = database.getStatusText(selectedItem.productId, "02");

							if (statusHD.equals(getResources().getString(R.string.downloaded)) && statusSD.equals(getResources().getString(R.string.downloaded))) {
								// Move to archive & Remove HD & Remove SD & Details
								builder.setItems(new CharSequence[] { moveToArchive, hdFromDevice, sdFromDevice, details }, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
										case 0:
											onItemAction(1, position);
											break;

										case 1:
											onItemAction(5, position);
											break;

										case 2:
											onItemAction(6, position);
											break;

										case 3:
											onItemAction(7, position);
											break;
										}
									}
								});
							} else if (statusHD.equals(getResources().getString(R.string.downloaded)) && statusSD.equals(getResources().getString(R.string.category_downloading))) {
								// Move to archive & Remove HD & Details
								builder.setItems(new CharSequence[] { moveToArchive, hdFromDevice, details }, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
										case 0:
											onItemAction(1, position);
											break;

										case 1:
											onItemAction(5, position);
											break;

										case 2:
											onItemAction(7, position);
											break;
										}
									}
								});
							} else if (statusHD.equals(getResources().getString(R.string.downloaded)) && statusSD.equals(getResources().getString(R.string.downloadable))) {
								// Move to archive & Remove HD & Download SD & Details
								builder.setItems(new CharSequence[] { moveToArchive, hdFromDevice, downloadSD, details }, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
										case 0:
											onItemAction(1, position);
											break;

										case 1:
											onItemAction(5, position);
											break;

										case 2:
											onItemAction(3, position);
											break;

										case 3:
											onItemAction(7, position);
											break;
										}
									}
								});
							} else if (statusHD.equals(getResources().getString(R.string.category_downloading)) && statusSD.equals(getResources().getString(R.string.downloaded))) {
								// Move to archive & Remove SD & Details
								builder.setItems(new CharSequence[] { moveToArchive, sdFromDevice, details }, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
										case 0:
											onItemAction(1, position);
											break;

										case 1:
											onItemAction(6, position);
											break;

										case 2:
											onItemAction(7, position);
											break;
										}
									}
								});
							} else if (statusHD.equals(getResources().getString(R.string.downloadable)) && statusSD.equals(getResources().getString(R.string.downloaded))) {
								// Download HD is offered only when the device supports HD or the
								// item's hdmiYn passes isSharedAndYes; otherwise the menu falls
								// back to a single remove entry.
								if (NetworkHelper.isHdAvailable(MyMediaNesting.this) || MediaHubUtils.isSharedAndYes(selectedItem.hdmiYn)) {
									// Move to archive & Remove SD & Download HD & Details
									builder.setItems(new CharSequence[] { moveToArchive, sdFromDevice, downloadHD, details }, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											switch (which) {
											case 0:
												onItemAction(1, position);
												break;

											case 1:
												onItemAction(6, position);
												break;

											case 2:
												onItemAction(2, position);
												break;

											case 3:
												onItemAction(7, position);
												break;
											}
										}
									});
								} else {
									// Move to archive & Remove & Details
									builder.setItems(new CharSequence[] { moveToArchive, removeAll, details }, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											switch (which) {
											case 0:
												onItemAction(1, position);
												break;

											case 1:
												onItemAction(4, position);
												break;

											case 2:
												onItemAction(7, position);
												break;
											}
										}
									});
								}
							} else {
								// Move to archive & Remove HD & Details
								builder.setItems(new CharSequence[] { moveToArchive, hdFromDevice, details }, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										switch (which) {
										case 0:
											onItemAction(1, position);
											break;

										case 1:
											onItemAction(5, position);
											break;

										case 2:
											onItemAction(7, position);
											break;
										}
									}
								});
							}
						}
					} else if (!downloadManager.checkDownloaded(selectedItem.productId, selectedItem.videoAttrTypeCode) && totalSize <= 0) {
						if (totalSize <= 0) {
							// Move to archive & Details
							builder.setItems(new CharSequence[] { moveToArchive, details }, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
									case 0:
										onItemAction(1, position);
										break;

									case 1:
										onItemAction(7, position);
										break;
									}
								}
							});
						}
					} else {
						// Cancel download & Details
						builder.setItems(new CharSequence[] { cancel, details }, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
								case 0:
									onItemAction(0, position);
									break;

								case 1:
									onItemAction(7, position);
									break;
								}
							}
						});
					}
				}

				builder.show();
			} else { // Category == 5 (Archive)
				// Translation
				CharSequence details = getText(R.string.view_detail);
				CharSequence viewEpisodes = getText(R.string.view_episodes);
				CharSequence restoreToMyMedia = getText(R.string.restore_to_my_media);

				AlertDialog.Builder builder = new AlertDialog.Builder(MyMediaNesting.this);
				builder.setTitle(selectedItem.productTitle);

				if (selectedItem.hasChildren) {
					// Restore to my media & View episodes
					builder.setItems(new CharSequence[] { restoreToMyMedia, viewEpisodes }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								restoring = false;
								onItemAction(9, position);
								break;

							case 1:
								onItemAction(8, position);
								break;
							}
						}
					});
				} else {
					// Restore to my media & Details
					builder.setItems(new CharSequence[] { restoreToMyMedia, details }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case 0:
								onItemAction(9, position);
								break;

							case 1:
								onItemAction(7, position);
								break;
							}
						}
					});
				}

				builder.show();
			}

			// Returning true consumes the long press, so the row's click listener does not also
			// fire.
			return true;
		}
	};

	/**
	 * Sends the archive request (command "01", request 38) for selectedItem. It is triggered by
	 * the archiving dialog or directly by archiveSelected. The progress dialog it opens is closed
	 * by contentReceiver when the response arrives.
	 */
	public final Handler archiveHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showProgress(MyMediaNesting.this);

				ArrayList<ArchiveRequestInfo> list = new ArrayList<ArchiveRequestInfo>();
				ArchiveRequestInfo info = new ArchiveRequestInfo();
				info.orderId = selectedItem.orderId;
				info.orderItemId = selectedItem.orderItemId;
				info.productId = selectedItem.productId;

				list.add(info);

				Bundle requestBundle = new Bundle();
				requestBundle.putParcelableArrayList("archive_info", list);
				requestBundle.putString("archive_cmd", "01");
				archiveRequestId = requestManager.sendRequest(38, requestBundle);
				break;
			}
		}
	};

	/**
	 * msg.obj carries the quality code chosen in the format dialog. HD codes ("01" or "09")
	 * download immediately on HD-capable devices. With TV-out and hdmiYn "Y", a stored
	 * "meassage_again" value that is present and not "no" skips the HDMI notice; otherwise the
	 * notice runs and retryDownloadHandler continues. With neither, a not-supported notice offers
	 * SD through sdDownloadHandler. Other codes download directly.
	 */
	public final Handler hdCheckHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				selectedItem.videoAttrTypeCode = (String) msg.obj;
				MediaHubUtils.logNetworkStatus(MyMediaNesting.this);

				// Check HDMI
				if (selectedItem.videoAttrTypeCode.equals("01") || selectedItem.videoAttrTypeCode.equals("09")) {
					if (NetworkHelper.isHdAvailable(MyMediaNesting.this))
						downloadItem(selectedItem);
					else if (NetworkHelper.isTvOutFlag() && (selectedItem.hdmiYn != null && selectedItem.hdmiYn.equals("Y"))) {
						String hdAgain = MediaHubUtils.getStoredValue(MyMediaNesting.this, "meassage_again");
						if (hdAgain != null && !hdAgain.equals("no"))
							downloadItem(selectedItem);
						else {
							String message = (String) getText(R.string.hd_support_message_supported_via_hdmi);
							CommonDialog.showHdSupport(MyMediaNesting.this, message, true, retryDownloadHandler);
						}
					} else {
						String message = String.format((String) getResources().getText(R.string.hd_support_message_not_support), Main.getContentApi(MyMediaNesting.this)
								.getDeviceModel());
						CommonDialog.showHdSupport(MyMediaNesting.this, message, false, sdDownloadHandler);
					}
				} else
					downloadItem(selectedItem);
				break;
			}
		}
	};

	/**
	 * A message object equal to the play_sd string plays SD ("02"); anything else, including null,
	 * plays HD ("01").
	 */
	public final Handler playHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 1: // Download dialog-play.
				String preferVersion;

				if (msg.obj != null && msg.obj.equals(getString(R.string.play_sd)))
					preferVersion = "02";
				else
					preferVersion = "01";

				MediaHubUtils.playContent(MyMediaNesting.this, //
						preferVersion, selectedItem.productId, selectedItem.productTitle, selectedItem.orderId, selectedItem.orderItemId, selectedItem.pricingTypeCode, selectedItem.formatCategory, selectedItem.formatIndex, false);
				break;
			}
		}
	};

	/**
	 * Forces SD on the selected item before downloading, so downloadItem queues only the "02"
	 * transfer.
	 */
	public final Handler sdDownloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // Download SD
				MediaHubUtils.logNetworkStatus(MyMediaNesting.this);

				selectedItem.videoAttrTypeCode = "02";
				downloadItem(selectedItem);
				break;
			}
		}
	};

	/**
	 * Downloads with the quality already stored on selectedItem by hdCheckHandler.
	 */
	public final Handler retryDownloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // Download HD
				MediaHubUtils.logNetworkStatus(MyMediaNesting.this);

				downloadItem(selectedItem);
				break;
			}
		}
	};

	/**
	 * Routes ErrorNotifier results by arg1 and forwards msg.what. arg1 values 0 to 2 go to
	 * finishAfterHandler, which closes the screen only when what is 1. Value 9 goes to
	 * openWebHandler. Other values are ignored.
	 */
	public Handler dispatchHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 0:
			case 1:
			case 2:
				finishAfterHandler.sendEmptyMessage(msg.what);
				break;

			case 9:
				openWebHandler.sendEmptyMessage(msg.what);
				break;
			}
		}
	};

	/**
	 * Closes the screen for what 0 or 1; it is used by the no-network dialog on refresh.
	 */
	public final Handler finishHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0: // finish
				finish();
				break;

			case 1:
				finish();
			}
		}
	};

	public final Handler finishOnlyHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				finish();
				break;
			}
		}
	};

	public final Handler finishAfterHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				finish();
			}
		}
	};

	/**
	 * For what 1, opens a fixed web address in a viewer activity.
	 */
	public final Handler openWebHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * Redraws rows from the adapter's current data without re-querying the database.
	 */
	public final Handler refreshHandler = new Handler() {
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * Runs on the main thread after the background save in contentReceiver. It reloads scrolled to
	 * the top, records the update time, ends refreshing, and asks the widget to update.
	 */
	public final Handler updateHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Load items.
			loadItems(true);

			Main.getContentApi(MyMediaNesting.this).touchMyMediaLastUpdated();
			setRefreshing(false);

			sendBroadcast(new Intent("com.samsung.mediahub.widget.update"));
		}
	};

	/**
	 * Opens the Wi-Fi settings in a new task when the coverage dialog returns what 1.
	 */
	public final Handler wifiSettingsHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // WiFi settings
				Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			}
		}
	};

	/**
	 * Given to the adapter so the adapter can trigger a database reload without scrolling.
	 */
	public final Handler reloadHandler = new Handler() {
		public void handleMessage(Message msg) {
			loadItems(false);
		}
	};

	/**
	 * Picks the layout by screen class: class 1 uses the nesting layout without a title, and other
	 * classes use the full layout titled by category, so category must be set before this runs.
	 * Each call creates a fresh adapter and listeners; onConfigurationChanged calls it again when
	 * the list is empty.
	 */
	private void initViews() {
		if (NetworkHelper.getScreenLayoutClass(this) == 1) {
			setContentView(R.layout.my_media_nesting);
		} else {
			setContentView(R.layout.my_media);
			CharSequence[] categories = getResources().getTextArray(R.array.my_media_category);
			setActionBarTitle(categories[category]);
		}

		progressLayout = (LinearLayout) findViewById(R.id.ll_progress);
		mainListLayout = (RelativeLayout) findViewById(R.id.rl_mainlist);

		// Set option layout.
		adapter = new MyMediaAdapter(this, reloadHandler);
		adapter.setCategory(category);
		// The row download button: in the archive category it restores with restoring set, so the
		// restore callback then downloads; elsewhere it goes to downloadSelected.
		adapter.setOnItemDownloadClickListener(new OnItemDownloadClickListener() {
			@Override
			public void onItemDownloadClick(ProductDetail item, int position) {
				MediaHubUtils.logNetworkStatus(MyMediaNesting.this);

				selectedItem = item;
				selectedPosition = position;

				// Check restore mode.
				if (category == 5) {
					restoring = true;
					onItemAction(9, position);
				} else
					downloadSelected();
			}
		});
		// Stop sends update code 2, the same code as the cancel menu action. The code values seen
		// here are 0 before a resume, 1 for pause and 2 for stop.
		adapter.setOnItemDownloadStopClickListener(new OnItemDownloadStopClickListener() {
			@Override
			public void onItemDownloadStopClick(ProductDetail item, int position) {
				selectedItem = item;
				downloadManager.updateDownload(new DownloadInfo(selectedItem.productId, selectedItem.productTitle, selectedItem.videoAttrTypeCode), 2);

				adapter.notifyDataSetChanged();

			}
		});
		adapter.setOnItemPlayClickListener(new OnItemPlayClickListener() {
			@Override
			public void onItemPlayClick(ProductDetail item, int position) {
				selectedItem = item;
				playItem();
			}
		});
		adapter.setOnItemPlayLongClickListener(new OnItemPlayLongClickListener() {
			@Override
			public void onItemPlayLongClick(ProductDetail item, int position) {
				selectedItem = item;

				if (MediaHubUtils.hasPricing(MyMediaNesting.this, item.formatList, item.productId, item.productTitle))
					CommonDialog.showPlayQualityChoice(MyMediaNesting.this, item.productTitle, playHandler);
			}
		});
		// Resume needs a supported network and a current sign-in; otherwise it stores
		// Request_Resume for onActivityResult. If any transfer is active, update code 0 is sent
		// for this item before downloadItem queues it again. On an unsupported network, "02" from
		// getAvailableNetwork selects the Wi-Fi-or-4G wording.
		adapter.setOnItemDownloadResumeClickListener(new OnItemDownloadResumeClickListener() {
			@Override
			public void onItemDownloadResumeClick(ProductDetail item, int position) {
				MediaHubUtils.logNetworkStatus(MyMediaNesting.this);

				selectedItem = item;

				if (NetworkHelper.isSupportedNetwork(MyMediaNesting.this)) {
					if (MediaHubUtils.needsSignInUpdate(MyMediaNesting.this)) {
						pendingRequest = PendingRequest.Request_Resume;
						ScreenNavigator.navigateForResult(MyMediaNesting.this, Screen.SIGN_IN_FLOW, null, 3);
					} else {
						if (downloadManager.isDownloading())
							downloadManager.updateDownload(new DownloadInfo(selectedItem.productId, selectedItem.productTitle, selectedItem.videoAttrTypeCode), 0);

						downloadItem(selectedItem);
					}
				} else {
					if (NetworkHelper.getAvailableNetwork(MyMediaNesting.this).equals("02"))
						CommonDialog.showVerifyCoverage(MyMediaNesting.this, getText(R.string.connect_to_wifi_or_4g_popup), wifiSettingsHandler);
					else
						CommonDialog.showVerifyCoverage(MyMediaNesting.this, getText(R.string.connect_to_wifi_popup), wifiSettingsHandler);
				}
			}
		});
		// Pausing goes through pauseDownload only on a supported network; otherwise the coverage
		// dialog is shown.
		adapter.setOnItemDownloadPauseClickListener(new OnItemDownloadPauseClickListener() {
			@Override
			public void onItemDownloadPauseClick(ProductDetail item, int position) {
				if (NetworkHelper.isSupportedNetwork(MyMediaNesting.this)) {
					selectedItem = item;
					pauseDownload();
				} else {
					if (NetworkHelper.getAvailableNetwork(MyMediaNesting.this).equals("02"))
						CommonDialog.showVerifyCoverage(MyMediaNesting.this, getText(R.string.connect_to_wifi_or_4g_popup), wifiSettingsHandler);
					else
						CommonDialog.showVerifyCoverage(MyMediaNesting.this, getText(R.string.connect_to_wifi_popup), wifiSettingsHandler);
				}
			}
		});

		// Set list.
		listView = (ListView) findViewById(R.id.lv_common);
		listView.setAdapter(adapter);
		// A series row opens another instance of this screen with the row's product id as
		// parent_product_id, so each screen shows one nesting level. A title row opens the detail
		// screen. Both pass the current category along.
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle extras = new Bundle();
				extras.putInt("product_id", adapter.getItem(position).productId);
				extras.putInt("mymedia_category", category);

				// A series row lists its episodes; a title opens its detail.
				if (adapter.getItem(position).hasChildren) {
					extras.putInt("parent_product_id", adapter.getItem(position).productId);
					ScreenNavigator.navigateWithExtras(MyMediaNesting.this, Screen.MY_MEDIA_NESTING, extras);
				} else
					ScreenNavigator.navigateWithExtras(MyMediaNesting.this, Screen.MY_MEDIA_DETAIL, extras);
			}
		});
		listView.setOnItemLongClickListener(itemLongClickListener);
	}

	/**
	 * The item's id, quality code and title are captured before the switch. Every call ends with
	 * loadItems(false), so synchronous database changes (the remove cases) show at once. Cases
	 * that go to sign-in or to the server are reloaded again when their result arrives.
	 */
	public void onItemAction(int type, int position) {
		final int PRODUCTID = selectedItem.productId;
		final String DOWNTYPE = selectedItem.videoAttrTypeCode;
		final String TITLE = selectedItem.productTitle;

		MediaHubUtils.logNetworkStatus(this);

		switch (type) {
		case 0: // Cancel Download
			downloadManager.updateDownload(new DownloadInfo(selectedItem.productId, selectedItem.productTitle, selectedItem.videoAttrTypeCode), 2);
			adapter.notifyDataSetChanged();
			break;

		case 1: // Move to Archive

			// Archiving goes ahead only when MediaHubUtils.isNetworkConnected returns true; otherwise
			// only a toast is shown.
			if (MediaHubUtils.isNetworkConnected(this)) {
				if (MediaHubUtils.needsSignInUpdate(this)) {
					pendingRequest = PendingRequest.Request_MoveToArchive;
					ScreenNavigator.navigateForResult(this, Screen.SIGN_IN_FLOW, null, 3);
				} else
					archiveSelected();
			} else
				CommonDialog.showToast(this, getText(R.string.network_disconnected), Toast.LENGTH_LONG);

			break;

		case 2: // Download HD
			if (MediaHubUtils.needsSignInUpdate(this)) {
				pendingRequest = PendingRequest.Request_Download;
				ScreenNavigator.navigateForResult(this, Screen.SIGN_IN_FLOW, null, 3);
			} else {
				// Start download HD
				startDownload(selectedItem, "01");
			}
			break;

		case 3: // Download SD
			if (MediaHubUtils.needsSignInUpdate(this)) {
				pendingRequest = PendingRequest.Request_Download;
				ScreenNavigator.navigateForResult(this, Screen.SIGN_IN_FLOW, null, 3);
			} else {
				// Start download sd
				startDownload(selectedItem, "02");
			}
			break;

		// Deletes the files for the item's current quality code, then sets the status. For pricing
		// 02, 04 or 06, a positive licence count with an unexpired due date gives downloadable,
		// otherwise expired; for example, pricing "06" with license 0 becomes expired. Other
		// pricing types always become downloadable.
		case 4: // Remove from Device
			// Renew status
			setItemStatus(PRODUCTID, DOWNTYPE, TITLE);

			if (selectedItem.pricingTypeCode.equals("02") || selectedItem.pricingTypeCode.equals("04") || selectedItem.pricingTypeCode.equals("06")) {
				if (selectedItem.license > 0 && !MediaHubUtils.isExpired(this, selectedItem.dueDate)) // Licences left
					database.updateStatus(this, PRODUCTID, DOWNTYPE, getResources().getString(R.string.downloadable));
				else
					// Play expired
					database.updateStatus(this, PRODUCTID, DOWNTYPE, getResources().getString(R.string.my_media_expired));
			} else
				database.updateStatus(this, PRODUCTID, DOWNTYPE, getResources().getString(R.string.downloadable));

			// The stored size is reset to 0 so that the remove also clears partial-download
			// progress.
			database.updateDownloadedSize(PRODUCTID, DOWNTYPE, 0L); // Reset file size
			break;

		// "/HD" narrows deletion to the HD subfolder, and only the HD row's status and size
		// change. Case 6 does the same for SD with "/SD".
		case 5: // Delete HD
			updateItemFile(PRODUCTID, "01", TITLE, "/HD");

			if (selectedItem.pricingTypeCode.equals("02") || selectedItem.pricingTypeCode.equals("04") || selectedItem.pricingTypeCode.equals("06")) {
				if (selectedItem.license > 0 && !MediaHubUtils.isExpired(this, selectedItem.dueDate)) // Licences left
					database.updateStatus(this, PRODUCTID, "01", getResources().getString(R.string.downloadable));
				else
					// Play expired
					database.updateStatus(this, PRODUCTID, "01", getResources().getString(R.string.my_media_expired));
			} else
				database.updateStatus(this, PRODUCTID, "01", getResources().getString(R.string.downloadable));

			database.updateDownloadedSize(PRODUCTID, "01", 0L);
			break;

		case 6: // Delete SD
			updateItemFile(PRODUCTID, "02", TITLE, "/SD");

			if (selectedItem.pricingTypeCode.equals("02") || selectedItem.pricingTypeCode.equals("04") || selectedItem.pricingTypeCode.equals("06")) {
				if (selectedItem.license > 0 && !MediaHubUtils.isExpired(this, selectedItem.dueDate)) // Licences left
					database.updateStatus(this, PRODUCTID, "02", getResources().getString(R.string.downloadable));
				else
					// Play expired
					database.updateStatus(this, PRODUCTID, "02", getResources().getString(R.string.my_media_expired));
			} else
				database.updateStatus(this, PRODUCTID, "02", getResources().getString(R.string.downloadable));

			database.updateDownloadedSize(PRODUCTID, "02", 0L);
			break;

		// Opens the detail screen with the same extras the row click uses for a title.
		case 7: // Details
			Bundle extras = new Bundle();
			extras.putInt("product_id", PRODUCTID);
			extras.putInt("mymedia_category", category);

			ScreenNavigator.navigateWithExtras(this, Screen.MY_MEDIA_DETAIL, extras);
			break;

		case 9: // Restore to My Media

			if (MediaHubUtils.isNetworkConnected(this)) {
				if (MediaHubUtils.needsSignInUpdate(this)) {
					pendingRequest = PendingRequest.Request_RestoreToMyMedia;
					ScreenNavigator.navigateForResult(this, Screen.SIGN_IN_FLOW, null, 3);
				} else
					restoreToMyMedia();
			} else {
				if (NetworkHelper.getAvailableNetwork(this).equals("02"))
					CommonDialog.showVerifyCoverage(this, getText(R.string.connect_to_wifi_or_4g_popup), wifiSettingsHandler);
				else
					CommonDialog.showVerifyCoverage(this, getText(R.string.connect_to_wifi_popup), wifiSettingsHandler);
			}

			break;
		}

		// Reload items.
		loadItems(false);
	}

	/**
	 * Passes no subfolder, so the whole content folder of the product is deleted.
	 */
	public void setItemStatus(int productId, String downType, String title) {
		updateItemFile(productId, downType, title, null);
	}

	/**
	 * Completeness is checked against the SD format size. A complete item resolves its folder
	 * through getContentDir and is marked downloaded before the files are deleted. Otherwise the
	 * path is built from the storage root, the hidden folder and "contents/" plus the id plus the
	 * suffix; for example, id 42 with "/HD" ends in contents/42/HD. The files are deleted
	 * recursively, deleteContentFile runs, and the widget is told to update.
	 */
	public void updateItemFile(int productId, String downType, String title, String contentDirAppend) {
		ProductDetail product = database.getProduct(this, productId);

		long size = MediaHubUtils.getFormatSize(product.formatList, "02");
		boolean isComplete = MediaHubUtils.isContentComplete(this, product.formatCategory, product.formatIndex, size);

		String contentDir;
		if (contentDirAppend == null)
			contentDirAppend = "";

		int contentStorage = MediaHubUtils.getVideoFileState(this, productId, title, downType);

		if (isComplete) {
			contentDir = MediaHubUtils.getContentDir(this, product.formatCategory, product.formatIndex).getPath();

			// Set complete state
			database.updateStatus(this, productId, downType, getString(R.string.downloaded));
		} else
			contentDir = MediaHubUtils.getStorageRoot(contentStorage) + MediaHubUtils.getHiddenFolderPath(this) + "contents/" + productId + contentDirAppend;

		// Delete file
		MediaHubUtils.deleteRecursive(contentDir);

		MediaHubUtils.deleteContentFile(contentDir, productId);

		sendBroadcast(new Intent("com.samsung.mediahub.widget.update"));
	}

	/**
	 * hasContents becomes true as soon as an HD file, or failing that an SD file, with size above
	 * 0 is found. For a series, the list is queried with selectedItem.parentProductId. The stored
	 * "archiving_meassage_again" value decides what happens: null or "no" shows the archiving
	 * dialog, "yes" archives directly, and any other value does nothing.
	 */
	public void archiveSelected() {
		boolean hasContents = false;
		String archivingAgainStr = MediaHubUtils.getStoredValue(this, "archiving_meassage_again");
		ArrayList<ProductDetail> list;

		if (selectedItem.hasChildren) { // Has sub title(s)
			list = database.queryList(this, selectedItem.parentProductId, null, sortOrder);

			// Check sub items
			for (int i = 0; i < list.size(); i++) {
				long size = MediaHubUtils.getVideoFileSize(this, list.get(i).productId, list.get(i).productTitle, "01");
				if (size <= 0)
					size = MediaHubUtils.getVideoFileSize(this, list.get(i).productId, list.get(i).productTitle, "02");

				if (size > 0) {
					hasContents = true;
					break;
				}
			}
		} else { // No sub-titles
			long size = MediaHubUtils.getVideoFileSize(this, selectedItem.productId, selectedItem.productTitle, "01");
			if (size <= 0)
				size = MediaHubUtils.getVideoFileSize(this, selectedItem.productId, selectedItem.productTitle, "02");

			if (size > 0)
				hasContents = true;
		}

		if (archivingAgainStr != null && !archivingAgainStr.equals("no")) {
			if (archivingAgainStr.equals("yes")) {
				archiveHandler.sendEmptyMessage(1);
			}
		} else {
			CommonDialog.showArchiving(this, hasContents, archiveHandler);
		}
	}

	/**
	 * Pricing types 03 and 04 are forced to SD. Otherwise the per-format status picks the format:
	 * HD downloadable with SD not downloadable starts HD, the reverse starts SD, and both or
	 * neither opens the format dialog, whose choice goes to hdCheckHandler. Without a supported
	 * network only the coverage dialog appears. Sign-in is stored as Request_Download and replayed
	 * in onActivityResult.
	 */
	public void downloadSelected() {
		boolean force = false;
		downloadProductId = selectedItem.productId;
		title = selectedItem.productTitle;

		// Sign-in
		if (NetworkHelper.isSupportedNetwork(this)) {
			if (MediaHubUtils.needsSignInUpdate(this)) {
				pendingRequest = PendingRequest.Request_Download;
				ScreenNavigator.navigateForResult(this, Screen.SIGN_IN_FLOW, null, 3);
			} else {
				// Force SD
				if (selectedItem.pricingTypeCode.equals("03") || selectedItem.pricingTypeCode.equals("04")) {
					selectedItem.videoAttrTypeCode = "02";
					force = true;
				}

				if (forcedDownloadType == null && !force) {
					String hdStatus = database.getStatusText(selectedItem.productId, "01");
					String sdStatus = database.getStatusText(selectedItem.productId, "02");

					if (hdStatus.equals(getResources().getString(R.string.downloadable)) && !sdStatus.equals(getResources().getString(R.string.downloadable)))
						// Start download HD
						startDownload(selectedItem, "01");
					else if (!hdStatus.equals(getResources().getString(R.string.downloadable)) && sdStatus.equals(getResources().getString(R.string.downloadable)))
						// Start download SD
						startDownload(selectedItem, "02");
					else
						CommonDialog.showFormatSelect(MyMediaNesting.this, selectedItem.pricingTypeCode, selectedItem.formatList, hdCheckHandler);
				} else {
					if (force)
						selectedItem.videoAttrTypeCode = "02";

					// Recover force SD to original download type.
					if (selectedItem.videoAttrTypeCode == null)
						selectedItem.videoAttrTypeCode = forcedDownloadType;

					downloadItem(selectedItem);
				}
			}
		} else {
			if (NetworkHelper.getAvailableNetwork(this).equals("02"))
				CommonDialog.showVerifyCoverage(this, getText(R.string.connect_to_wifi_or_4g_popup), wifiSettingsHandler);
			else
				CommonDialog.showVerifyCoverage(this, getText(R.string.connect_to_wifi_popup), wifiSettingsHandler);
		}

		// The adapter is redrawn on every path, including the sign-in and no-network ones.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Sends update code 1 for the selected item's current quality.
	 */
	public void pauseDownload() {
		downloadProductId = selectedItem.productId;

		downloadManager.updateDownload(new DownloadInfo(downloadProductId, selectedItem.productTitle, selectedItem.videoAttrTypeCode), 1);
		adapter.notifyDataSetChanged();
	}

	/**
	 * bLongPress comes from the base class. A menu release without a long press is swallowed while
	 * the inline progress layout is visible. A back release stores the category as the result
	 * code, together with the refreshing flag, before super handles the back key.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.isLongPress() && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			bLongPress = true;
		}

		if (event.getAction() == KeyEvent.ACTION_UP) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && !bLongPress) {
				if (progressLayout.getVisibility() == View.VISIBLE)
					return true;
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				Bundle data = new Bundle();
				data.putBoolean("mymedia_refresh_status", refreshing);
				Intent intent = new Intent().putExtras(data);
				setResult(category, intent);
			}
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Quality: when hasPricing holds, HD is used if the device supports it and SD otherwise; else
	 * the item's own quality code is used. Playback starts only when getVideoExtension finds a
	 * file for that quality.
	 */
	public void playItem() {
		final int productId = selectedItem.productId;
		final String productName = selectedItem.productTitle;
		final long start = selectedItem.orderId, end = selectedItem.orderItemId;
		final String contentFlag = selectedItem.pricingTypeCode;
		String videoQaulity = null;
		String availability = selectedItem.videoAttrTypeCode;

		int formatCategory = selectedItem.formatCategory;
		int formatIndex = selectedItem.formatIndex;

		if (MediaHubUtils.hasPricing(MyMediaNesting.this, selectedItem.formatList, productId, productName)) {
			if (NetworkHelper.isHdAvailable(MyMediaNesting.this))
				videoQaulity = "01";
			else
				videoQaulity = "02";
		} else
			videoQaulity = availability;

		String extension = MediaHubUtils.getVideoExtension(MyMediaNesting.this, productId, productName, videoQaulity);
		if (extension != null) {
			MediaHubUtils.playContent(MyMediaNesting.this, videoQaulity, productId, productName, start, end, contentFlag, formatCategory, formatIndex, false);
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * On layout class 1 the closing animation is suppressed.
	 */
	@Override
	public void finish() {
		super.finish();

		if (NetworkHelper.getScreenLayoutClass(this) == 1)
			overridePendingTransition(0, 0);
	}

	/**
	 * Request 7 closes the screen when its result is 0. Request 3 is the sign-in flow: result 1
	 * replays the stored action, result 2 (sign-out) closes the screen on layout class 0, and
	 * pendingRequest is reset afterwards whatever the result was.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (requestCode) {
		case 7:
			if (resultCode == 0)
				finish();
			break;

		case 3:
			switch (resultCode) {
			case 1: {
				MediaHubUtils.logNetworkStatus(this);

				if (pendingRequest == PendingRequest.Request_My_Page) {
					if (NetworkHelper.getScreenLayoutClass(this) == 1)
						finish();

					ScreenNavigator.navigateWithExtras(this, Screen.MY_PAGE, null);

				} else if (pendingRequest == PendingRequest.Request_Purchaselist) {
					listReady = false;
					setRefreshing(true);
					Bundle requestBundle = new Bundle();
					purchaseListRequestId = requestManager.sendRequest(37, requestBundle);
				} else if (pendingRequest == PendingRequest.Request_Download) {
					boolean force = false;

					// Force SD
					if (selectedItem.pricingTypeCode.equals("03") || selectedItem.pricingTypeCode.equals("04")) {
						selectedItem.videoAttrTypeCode = "02";
						force = true;
					}

					if (forcedDownloadType == null && !force) {
						String hdStatus = database.getStatusText(selectedItem.productId, "01");
						String sdStatus = database.getStatusText(selectedItem.productId, "02");

						if (hdStatus.equals(getResources().getString(R.string.downloadable)) && !sdStatus.equals(getResources().getString(R.string.downloadable)))
							// Start download HD
							startDownload(selectedItem, "01");
						else if (!hdStatus.equals(getResources().getString(R.string.downloadable)) && sdStatus.equals(getResources().getString(R.string.downloadable)))
							// Start download SD
							startDownload(selectedItem, "02");
						else
							CommonDialog.showFormatSelect(this, selectedItem.pricingTypeCode, selectedItem.formatList, hdCheckHandler);
					} else {
						if (force)
							selectedItem.videoAttrTypeCode = "02";

						// Recover force SD to original download type.
						if (selectedItem.videoAttrTypeCode == null)
							selectedItem.videoAttrTypeCode = forcedDownloadType;
						downloadItem(selectedItem);
					}
				} else if (pendingRequest == PendingRequest.Request_Resume) {
					if (downloadManager.isDownloading())
						downloadManager.updateDownload(new DownloadInfo(selectedItem.productId, selectedItem.productTitle, selectedItem.videoAttrTypeCode), 0);

					downloadItem(selectedItem);
				} else if (pendingRequest == PendingRequest.Request_MoveToArchive) {
					if (MediaHubUtils.isNetworkConnected(this))
						archiveSelected();
					else
						CommonDialog.showToast(this, getText(R.string.no_network_available), Toast.LENGTH_LONG);
				} else if (pendingRequest == PendingRequest.Request_RestoreToMyMedia) {
					if (MediaHubUtils.isNetworkConnected(this))
						restoreToMyMedia();
					else
						CommonDialog.showToast(this, getText(R.string.no_network_available), Toast.LENGTH_LONG);
				}
				break;
			}

			case 2: {// Signout
				if (NetworkHelper.getScreenLayoutClass(this) == 0)
					finish();

				break;
			}
			}

			pendingRequest = PendingRequest.Not_Request;
			break;
		}
	}

	/**
	 * Same payload as the archive request but with command "02". The progress dialog is closed by
	 * contentReceiver, which then calls onRestoreDone on success.
	 */
	private void restoreToMyMedia() {
		showProgress(this);

		ArrayList<ArchiveRequestInfo> list = new ArrayList<ArchiveRequestInfo>();
		ArchiveRequestInfo info = new ArchiveRequestInfo();
		info.orderId = selectedItem.orderId;
		info.orderItemId = selectedItem.orderItemId;
		info.productId = selectedItem.productId;

		list.add(info);

		Bundle requestBundle = new Bundle();
		requestBundle.putParcelableArrayList("archive_info", list);
		requestBundle.putString("archive_cmd", "02");
		restoreRequestId = requestManager.sendRequest(38, requestBundle);
	}

	/**
	 * Only layout class 0 reacts. With an empty list, the views are rebuilt for the new
	 * orientation, and noItemLayout is nulled so that showEmptyView looks it up in the new content
	 * view. The spinner's text label follows the orientation while refreshing.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (NetworkHelper.getScreenLayoutClass(this) == 0) {
			if (items == null || items.size() <= 0) {
				initViews();

				noItemLayout = null;
				showEmptyView(true);
			}

			if (refreshText != null && refreshing) {
				if (MediaHubUtils.isLandscape(this))
					refreshText.setVisibility(View.VISIBLE);
				else
					refreshText.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	/**
	 * The receivers are registered before the views exist, and the extras are read before
	 * initViews because it needs category for the title and the adapter. A refreshing flag passed
	 * in is only shown once the menu exists (see onCreateOptionsMenu). instance is published last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Register received broadcasts.
		IntentFilter downloadFilter = new IntentFilter();
		downloadFilter.addAction("com.samsung.mediahub.download.ACTION_DOWNLOAD_COMPLETE");
		downloadFilter.addAction("com.samsung.mediahub.download.ACTION_DOWNLOADING_STATE");
		downloadFilter.addAction("com.samsung.mediahub.download.ACTION_DOWNLOAD_CANCELED");
		downloadFilter.addAction("com.samsung.mediahub.download.ACTION_DOWNLOAD_UI_UPDATE");
		MediaHubUtils.registerAppReceiver(this, downloadReceiver, downloadFilter);

		IntentFilter contentReceiverIntentFilter = new IntentFilter();
		contentReceiverIntentFilter.addAction("com.samsung.mediahub.contentProvider.RESPONSE");
		contentReceiverIntentFilter.addAction("com.samsung.mediahub.contentProvider.RESPONSE_IMAGE_UPDATED");
		contentReceiverIntentFilter.addAction("com.samsung.mediahub.contentProvider.RESPONSE_FINISH_REFRESH");
		contentReceiverIntentFilter.addAction("create_insert_sdcard_dialog");
		contentReceiverIntentFilter.addAction("dismiss_insert_sdcard_dialog");
		contentReceiverIntentFilter.addAction("dismiss_only_insert_sdcard_dialog");
		MediaHubUtils.registerAppReceiver(this, contentReceiver, contentReceiverIntentFilter);

		// Get bundle.
		Bundle extras = ScreenNavigator.getIntentExtras(this);
		if (extras != null) {
			parentProductId = extras.getInt("parent_product_id"); // for nesting
			category = extras.getInt("mymedia_category", 0);
			refreshing = extras.getBoolean("mymedia_refresh_status", false);
		}

		// Initialize fields.
		listReady = false;

		// Create request manager.
		requestManager = ContentProviderHelper.connect(this);

		// Get database reference.
		database = DownloadDatabase.getInstance(this);

		// Get download manager reference.
		downloadManager = DownloadHelper.create(this);

		items = new ArrayList<ProductDetail>();

		// Initialize views.
		initViews();

		instance = this;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * Dialog 0 lists the categories. Picking a different one returns its index as the result code
	 * and closes the screen; picking the current one does nothing.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		CharSequence[] array;
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		switch (id) {
		case 0: // Category selection popup.
			array = getResources().getTextArray(R.array.my_media_category);
			dialog.setTitle(R.string.select_category);
			dialog.setIcon(0);
			dialog.setItems(array, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg) {
					if (category != arg) {
						setResult(arg);
						finish();
					}
				}
			});
			break;
		}

		return dialog.create();
	}

	/**
	 * Stores the menu items that setRefreshing and the sort check marks need. If refreshing was
	 * already true from the launch extras, the spinner is applied here, since the items did not
	 * exist when onCreate ran.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.om_my_media, menu);

		mMenuSearch = menu.findItem(R.id.om_search);
		refreshMenuItem = menu.findItem(R.id.om_refresh);
		listByMenuItem = menu.findItem(R.id.om_list_by);

		// Setup search view
		final SearchView searchView = (SearchView) mMenuSearch.getActionView();
		searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		if (NetworkHelper.getScreenLayoutClass(this) == 0)
			refreshMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		setSearchView(searchView, false);

		// setChecked
		sortRecentMenuItem = menu.findItem(R.id.om_sort_by_most_recent);
		sortAtoZMenuItem = menu.findItem(R.id.om_sort_by_a_to_z);
		sortHdMenuItem = menu.findItem(R.id.om_sort_by_hd);

		if (refreshing) {
			setRefreshing(true);
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * instance is cleared first so getInstance stops returning this screen before the receivers go
	 * away.
	 */
	@Override
	protected void onDestroy() {
		instance = null;

		unregisterReceiver(downloadReceiver);
		unregisterReceiver(contentReceiver);
		super.onDestroy();
	}

	/**
	 * Replacing the intent lets loadItems see the extras of a new notification launch.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		setIntent(intent);
		super.onNewIntent(intent);
	}

	/**
	 * While refreshing, every item except home only shows a try-again toast. Each sort item stores
	 * its value and reloads scrolled to the top. Home returns the same result as the back key.
	 * List-by marks the current sort item as checked.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() != android.R.id.home && refreshing) { // Resources are busy.
			Toast.makeText(MyMediaNesting.this, getText(R.string.try_again), Toast.LENGTH_SHORT).show();
		} else {
			switch (item.getItemId()) {
			case R.id.om_help:
				Bundle bundle = new Bundle();
				bundle.putString("help_screen_id", "0140");

				ScreenNavigator.navigateWithExtras(this, Screen.HELP, bundle);
				break;

			case R.id.om_my_page:
				if (MediaHubUtils.needsSignInUpdate(this)) {
					pendingRequest = PendingRequest.Request_My_Page;
					ScreenNavigator.navigateForResult(this, Screen.SIGN_IN_FLOW, null, 3);
				} else {
					if (NetworkHelper.getScreenLayoutClass(this) == 1)
						finish();
					ScreenNavigator.navigateWithExtras(this, Screen.MY_PAGE, null);
				}
				break;

			// With a connection, refresh either defers to sign-in as Request_Purchaselist or
			// starts request 37 at once; offline, the no-network dialog can close the screen
			// through finishHandler.
			case R.id.om_refresh:
				if (MediaHubUtils.isNetworkConnected(this)) {
					if (MediaHubUtils.needsSignInUpdate(this)) {
						pendingRequest = PendingRequest.Request_Purchaselist;
						ScreenNavigator.navigateForResult(this, Screen.SIGN_IN_FLOW, null, 3);
					} else {
						setRefreshing(true);

						listReady = false;
						Bundle requestBundle = new Bundle();
						purchaseListRequestId = requestManager.sendRequest(37, requestBundle);
					}
				} else {
					CommonDialog.showNoNetwork(MyMediaNesting.this, finishHandler);
				}

				break;

			case R.id.om_sort_by_most_recent:
				sortOrder = 0;
				MediaHubUtils.updateSetting(this, "mymedia_sort", Integer.toString(sortOrder));
				loadItems(true);
				break;

			case R.id.om_sort_by_a_to_z:
				sortOrder = 1;
				MediaHubUtils.updateSetting(this, "mymedia_sort", Integer.toString(sortOrder));
				loadItems(true);
				break;

			case R.id.om_sort_by_hd:
				sortOrder = 2;
				MediaHubUtils.updateSetting(this, "mymedia_sort", Integer.toString(sortOrder));
				loadItems(true);
				break;

			case R.id.om_mediahub_home:

				if (NetworkHelper.getScreenLayoutClass(this) == 0) {
					MediaHubUtils.openMainTab(this, MediaHubConstants.MainTab.HOME.ordinal());
				} else {
					MediaHubUtils.openMain(this);
				}
				break;

			case android.R.id.home:
				Bundle data = new Bundle();
				data.putBoolean("mymedia_refresh_status", refreshing);
				Intent intent = new Intent().putExtras(data);
				setResult(category, intent);
				break;

			case R.id.om_list_by:
				if (sortRecentMenuItem != null) {
					switch (sortOrder) {
					case 0:
						sortRecentMenuItem.setChecked(true);
						break;
					case 1:
						sortAtoZMenuItem.setChecked(true);
						break;
					case 2:
						sortHdMenuItem.setChecked(true);
						break;
					}
				}

				break;
			}
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets paused for ErrorNotifier and turns off the downloading display; the next progress
	 * broadcast turns it back on.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		paused = true;

		// Disable downloading UI
		if (adapter != null)
			adapter.setDownloadingTotalSize(-1L);
	}

	/**
	 * After recreation, dialog 0 is removed so the category popup is not restored on its own.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		if (savedInstanceState != null) {
			removeDialog(0);
		}
	}

	/**
	 * Layout class 1 hides and disables the home item and hides refresh; other classes hide help
	 * when it exists.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Hide menu
		if (NetworkHelper.getScreenLayoutClass(this) == 1) {
			MenuItem home = menu.findItem(R.id.om_mediahub_home);
			home.setVisible(false);

			refreshMenuItem.setVisible(false);
			home.setEnabled(false);
		} else {
			MenuItem help = menu.findItem(R.id.om_help);
			if (help != null)
				help.setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Everything depends on ServiceReadyCheck. The stored sort value must parse as an integer. A
	 * DRM query result of 0 clears DrmManager's ready flag and registers play expiration. An empty
	 * database loads the top-level list of a signed-in user not loaded yet and otherwise finishes
	 * the screen, and reloading is skipped while the progress dialog is up.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		if (NetworkHelper.getScreenLayoutClass(this) == 0) {
			setActionBar(this, Screen.MY_MEDIA_NESTING, false);
		}

		paused = false;
		downloadId = -1;

		if (ServiceReadyCheck.checkReadyWithDownload(this, requestManager, downloadManager)) {
			// The sort value is read on each resume, so the value stored by the sort menu is used
			// for this reload.
			ScreenNavigator.navigate(this, Screen.MY_MEDIA_NESTING);

			// Sort order
			String sortValue = MediaHubUtils.getStoredValue(this, "mymedia_sort");
			if (sortValue != null)
				sortOrder = Integer.parseInt(sortValue);
			else
				sortOrder = 0;

			// Check play expire
			if (DrmManager.isReady()) {
				int result = DrmManager.queryAttribute(MediaHubUtils.getContentFilePath(MyMediaNesting.this, PlaybackLauncher.getContentId(), PlaybackLauncher.getTitle(),
						PlaybackLauncher.getContentGuid()), PlaybackLauncher.getContentId(), PlaybackLauncher.getContentGuid());
				if (result == 0) {
					DrmManager.setReady(false);
					MediaHubUtils.registerPlaybackExpiration(this, database, requestManager);
				}
			}

			// Load items (my media). The top-level list of a signed-in user whose titles were
			// never loaded asks the server for them first, as the refresh does.
			if (database.count() > 0) {
				if (!isProgressShowing())
					loadItems(false);
			} else if (parentProductId == 0 && !refreshing && !"update_db_y".equals(MediaHubUtils.getStoredValue(this, "key_update_db_yn"))
					&& !MediaHubUtils.needsSignInUpdate(this)) {
				setRefreshing(true);
				listReady = false;
				purchaseListRequestId = requestManager.sendRequest(37, new Bundle());
			} else if (!refreshing)
				finish();

			// Notify to refresh my media
			if (adapter != null)
				adapter.notifyDataSetChanged();

			// The title is set again because a notification launch may have changed the category
			// inside loadItems.
			if (NetworkHelper.getScreenLayoutClass(this) == 0)
				setActionBarTitle((getResources().getTextArray(R.array.my_media_category))[category]);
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

}
