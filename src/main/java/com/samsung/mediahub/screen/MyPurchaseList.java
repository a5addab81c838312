/*
 * Shows the user's purchase history as a list that is fetched page by page, 32 rows at a time, and
 * lets the user delete all downloaded content. onResume registers responseReceiver and, until
 * something has loaded, sends a request for the current startNum..endNum window. The receiver
 * matches the reply to requestId, takes the result from ResultCache and replaces or extends
 * purchaseItems, which the adapter shares by reference. The next page is driven by two listeners:
 * the scroll listener sets canLoadMore when the last row is visible and rows remain, and the touch
 * listener sends the request on an upward drag. Delete-all runs on a worker thread that waits for
 * any active download to stop, wipes the data, then reports back to the UI thread through
 * deleteDoneHandler.
 */
package com.samsung.mediahub.screen;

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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.mediahub.R;
import com.samsung.mediahub.ScreenNavigator;
import com.samsung.mediahub.common.CommonDialog;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.HoveringUtils;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.common.ServiceReadyCheck;
import com.samsung.mediahub.contentProvider.ContentProviderHelper;
import com.samsung.mediahub.contentProvider.ErrorNotifier;
import com.samsung.mediahub.contentProvider.RequestMessage;
import com.samsung.mediahub.contentProvider.ResultCache;
import com.samsung.mediahub.customview.LeftMenuAdapter;
import com.samsung.mediahub.customview.MHActionBarActivity;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.download.DownloadHelper;
import com.samsung.mediahub.download.DownloadInfo;
import com.samsung.mediahub.helper.NetworkHelper;

import java.util.ArrayList;

public class MyPurchaseList extends MHActionBarActivity {
    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null whenever no instance
     * is alive.
     */
    private static MyPurchaseList sInstance = null; // singleton instance

    private ContentProviderHelper contentProviderHelper;
    /**
     * Id of the latest page request; a response carrying any other id is ignored and shows
     * nothing.
     */
    private long requestId;

    /**
     * Holds PlayableItem entries, and the last one may be a rowType 1 placeholder. The adapter
     * keeps this same list object, so changes here appear once notifyDataSetChanged runs.
     */
    public ArrayList purchaseItems = new ArrayList();
    private PurchaseListAdapter adapter;
    private ListView listView;
    private LinearLayout progressLayout;
    private RelativeLayout mainListLayout, noItemLayout;

    /**
     * Passed to ErrorNotifier so it knows whether the screen is in the foreground when an error
     * arrives.
     */
    private boolean isPaused = false;
    /**
     * Becomes true once a page or an empty result has arrived. It stops onResume and
     * onActivityResult from reloading, and makes showResult use a toast instead of a dialog.
     */
    private boolean isLoaded;
    /**
     * Written by the scroll listener and read and cleared by the touch listener, which sends a
     * page request only while it is true.
     */
    private boolean canLoadMore = false;
    /**
     * Y position of the last ACTION_DOWN, used to measure how far a drag has moved upward.
     */
    private float touchDownY = 0;
    /**
     * startNum and endNum form an inclusive window 32 rows wide, 1..32 on the first request and
     * 33..64 after one success. totalCount is the server's full row count and caps paging.
     */
    private int startNum, endNum, totalCount;

    private LeftMenuAdapter leftMenuAdapter;
    /**
     * Checked in finish(); the left-menu and back-key paths set it false so finishing does not
     * mark MyPage for a pending finish.
     */
    private boolean shouldNotifyMyPage = true;

    private DownloadHelper downloadHelper;
    private DownloadDatabase downloadDatabase;
    /**
     * Id of the download that was active when delete-all began; downloadCancelReceiver compares
     * cancel broadcasts against it.
     */
    private int currentDownloadId;
    private ProgressDialog progressDialog;

    /**
     * Allows paging only when rows are present, no placeholder row is already waiting, and fewer
     * rows are shown than totalCount.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
            // rowType 1 marks the "more" placeholder row at the end of the list
            if (purchaseItems.size() > 0
                    && ((CommonStructure.PlayableItem)purchaseItems.get(purchaseItems.size() - 1)).rowType != 1
                    && totalItemCount < totalCount) {

                // The end is reached when the visible rows run to the last one; for example, first
                // visible 5 plus 10 visible equals a total of 15.
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    canLoadMore = true;
                } else {
                    canLoadMore = false;
                }
            } else {
                canLoadMore = false;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    };

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchDownY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // dragging up at the end of the list requests the next page
                    if (canLoadMore && touchDownY - event.getY() > 30.0F) {
                        // Cleared at once so further MOVE events in the same drag cannot send a
                        // second request.
                        canLoadMore = false;

                        // The placeholder row is drawn with the "more" layout and is removed by
                        // the response receiver when the page arrives.
                        CommonStructure.PlayableItem playableItem = new CommonStructure.PlayableItem();
                        playableItem.rowType = 1;
                        purchaseItems.add(playableItem);

                        adapter.setItems(purchaseItems);

                        Bundle extras = new Bundle();
                        extras.putInt("start_num", startNum);
                        extras.putInt("end_num", endNum);
                        // Requests the current window; startNum and endNum move forward only after
                        // a successful reply, so a failed page is asked for again with the same
                        // range.
                        requestId = contentProviderHelper.sendRequest(35, extras);
                    }
                    break;
                default:
                    break;
            }

            // Returning false leaves the event to the ListView, so scrolling and item clicks still
            // work.
            return false;
        }
    };

    public static MyPurchaseList getInstance() {
        return sInstance;
    }

    /**
     * Handles page responses and image-update notices, and is registered only between onResume and
     * onPause.
     */
    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }

            String actionString = intent.getAction();

            if (actionString != null) {
                if (actionString.equals("com.samsung.mediahub.contentProvider.RESPONSE")) {

                    // 10 means a message should be shown, and -1 means nothing is shown;
                    // showResult acts on this value.
                    int resultCode = 10;
                    CharSequence msg = null;
                    Handler actionHandler = null;

                    Bundle args = intent.getExtras();

                    if (args != null) {
                        RequestMessage response = contentProviderHelper.getRequestMessage(args);

                        // A false flag means the request failed, and ErrorNotifier reports it with
                        // errorHandler as the callback.
                        boolean ok = args.getBoolean("response_msg");

                        if (!ok) {
                            int errorcode = args.getInt("error_code");
                            String errorMessage = args.getString("error_msg");
                            ErrorNotifier.handleError(MyPurchaseList.this, isPaused, false, errorcode,
                                    errorMessage, errorHandler);
                            resultCode = -1;

                        } else if (contentProviderHelper.matchesRequestId(response, requestId)) {
                            // A ClassCastException from the cast below resends the same window
                            // without telling the user.
                            try {
                                // removeObject takes the cached result out, so each response can
                                // be read only once.
                                CommonStructure.AdditionalInfo cg = (CommonStructure.AdditionalInfo)ResultCache.removeObject(
                                        response.requestId);

                                if (cg != null) {
                                    totalCount = cg.totalCount;
                                    if (cg.resultCode == 0) {
                                        isLoaded = true;

                                        // A trailing placeholder means this reply is a follow-up
                                        // page: the placeholder is dropped and the rows are
                                        // appended. With no placeholder this is a first load, so
                                        // the list is cleared before filling.
                                        if (purchaseItems.size() > 0
                                                && ((CommonStructure.PlayableItem)purchaseItems
                                                        .get(purchaseItems.size() - 1)).rowType == 1) {
                                            purchaseItems.remove(purchaseItems.size() - 1);
                                        } else {
                                            purchaseItems.clear();
                                        }

                                        purchaseItems.addAll(cg.purchaseList);

                                        adapter.setItems(purchaseItems);

                                        // submitList gets its own list object, separate from the
                                        // one the adapter shares.
                                        ArrayList imageList = new ArrayList();
                                        imageList.addAll(purchaseItems);

                                        contentProviderHelper.submitList(imageList, 0);

                                        // Moves the window forward by one page: after the window
                                        // 1..32 succeeds, the next request asks for 33..64.
                                        startNum = endNum + 1;
                                        endNum += 32;
                                        resultCode = -1;

                                    } else {
                                        // Result code 9001 or a zero total is handled as an empty
                                        // history and shows the empty view, not an error.
                                        if (cg.resultCode == 9001
                                                || cg.totalCount == 0) {
                                            isLoaded = true;
                                            showNoItemView(true);
                                            resultCode = -1;
                                        } else {
                                            // resultCode stays 10, so showResult shows this
                                            // message in a dialog that closes the screen through
                                            // finishHandler, or in a toast if rows are already
                                            // loaded.
                                            msg = MediaHubUtils.getValueOrError(context, cg.clientMessage, cg.resultCode);
                                            actionHandler = finishHandler;
                                        }
                                    }

                                } else {
                                    // No cached result was found; the dialog's handler closes the
                                    // screen only if nothing has loaded yet.
                                    msg = getText(R.string.could_not_find_server);
                                    actionHandler = serverErrorHandler;
                                }

                                // Hides the progress view in every case where the try block
                                // completes, including the error and empty cases.
                                showListView(progressLayout, mainListLayout);

                            } catch (ClassCastException cce) {
                                resultCode = -1;
                                actionHandler = null;

                                Bundle extras = new Bundle();
                                extras.putInt("start_num", startNum);
                                extras.putInt("end_num", endNum);
                                requestId = contentProviderHelper.sendRequest(35, extras);
                            }
                        } else {
                            // A reply to an older or unrelated request is ignored.
                            resultCode = -1;
                        }

                        showResult(resultCode, msg, actionHandler);
                    }

                } else if (actionString.equals("com.samsung.mediahub.contentProvider.RESPONSE_IMAGE_UPDATED")) {
                    // Redraws rows so new images appear, but only after data exists.
                    if (isLoaded) {
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    };

    /**
     * -1 shows nothing. Once rows have loaded, any message becomes a short toast; before that,
     * code 10 or 0 opens a simple alert whose handler decides what follows.
     */
    private void showResult(int resultCode, CharSequence msg, Handler actionHandler) {

        if (resultCode != -1) {
            if (isLoaded) {
                Toast.makeText(MyPurchaseList.this, msg, Toast.LENGTH_SHORT).show();
            } else {
                if (resultCode == 10) {
                    CommonDialog.showSimpleAlert(MyPurchaseList.this, msg, actionHandler);
                } else if (resultCode == 0) {
                    CommonDialog.showSimpleAlert(MyPurchaseList.this, msg, actionHandler);
                }
            }
        }
    }

    /**
     * Makes the first view visible and hides the second and the empty view; callers pass the
     * progress layout first and the list layout second.
     */
    private void showProgressView(View normalView, View listView) {
        if (normalView != null) {
            normalView.setVisibility(View.VISIBLE);
        }
        if (listView != null) {
            listView.setVisibility(View.GONE);
        }
        if (noItemLayout != null) {
            noItemLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The reverse of showProgressView. It leaves the empty view alone and turns on the search item
     * once the options menu has created it.
     */
    private void showListView(View normalView, View listView) {
        if (normalView != null) {
            normalView.setVisibility(View.GONE);
        }
        if (listView != null) {
            listView.setVisibility(View.VISIBLE);
            listView.requestFocus();
        }

        if (mMenuSearch != null) {
            mMenuSearch.setEnabled(true);
        }
    }

    /**
     * true shows the empty-history message and image and hides the list; false restores the list
     * and hides the empty view if it exists.
     */
    private void showNoItemView(boolean noSearchResult) {
        if (noSearchResult) {
            // Looked up lazily; onConfigurationChanged sets it to null after rebuilding the layout
            // so it is found again in the new views.
            if (noItemLayout == null) {
                noItemLayout = (RelativeLayout)findViewById(R.id.rl_noitem);
            }
            TextView additionalInfoText = (TextView)findViewById(R.id.tv_noitem_add_info);

            additionalInfoText.setText(R.string.my_purchase_no_item);

            ImageView noVideoImg = (ImageView)findViewById(R.id.iv_no_video);
            noVideoImg.setVisibility(View.VISIBLE);

            mainListLayout.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            noItemLayout.setVisibility(View.VISIBLE);
        } else {
            mainListLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);

            listView.requestFocus();

            if (noItemLayout != null) {
                noItemLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows purchase rows and the "more" placeholder row from the list handed to setItems.
     */
    private class PurchaseListAdapter extends BaseAdapter {
        private Context context;
        private LayoutInflater inflater;
        private ArrayList items;

        public PurchaseListAdapter(Context context) {
            items = new ArrayList();

            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        public CommonStructure.PlayableItem getItemAt(int index) {
            return (CommonStructure.PlayableItem)items.get(index);
        }

        public void setItems(ArrayList newPurchaseList) {
            // Keeps the caller's list object itself, so later changes to it appear on the next
            // refresh.
            items = newPurchaseList;

            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, so ids change whenever rows shift.
            return position;
        }

        /**
         * Inflates a new row on every call and ignores convertView; the holder objects only group
         * the view lookups for this call.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // rowType 1 is the paging placeholder and shows only the "more" layout.
            if (((CommonStructure.PlayableItem)items.get(position)).rowType == 1) {
                view = inflater.inflate(R.layout.list_more_row, null);

                MoreHolder morelHolder = new MoreHolder();
                morelHolder.moreText = (TextView)view.findViewById(R.id.tv_more);
            } else {
                view = inflater.inflate(R.layout.my_account_mypurchases_row, null);

                ItemHolder itemHolder = new ItemHolder();
                itemHolder.coverArt = (ImageView)view.findViewById(R.id.iv_cover_art);
                itemHolder.title = (TextView)view.findViewById(R.id.tv_title);
                itemHolder.hdBadge = (ImageView)view.findViewById(R.id.iv_hd_image);
                itemHolder.purchaseDate = (TextView)view.findViewById(R.id.tv_purchase_data);
                itemHolder.license = (TextView)view.findViewById(R.id.tv_license);
                itemHolder.price = (TextView)view.findViewById(R.id.tv_price);

                CommonStructure.PlayableItem item = (CommonStructure.PlayableItem)items.get(position);

                MediaHubUtils.loadImageOrDefault(itemHolder.coverArt, item.thumbnailUrl, 0);

                itemHolder.title.setText(item.productTitle);

                // A missing or empty purchase date hides the date field instead of showing blank
                // text.
                if (item.purchaseDate != null && item.purchaseDate.length() > 0) {
                    itemHolder.purchaseDate.setText(MediaHubUtils.formatServerDate(MyPurchaseList.this,
                            item.purchaseDate, true));
                } else {
                    itemHolder.purchaseDate.setVisibility(View.GONE);
                }

                // pricingTypeCode must not be null here. Types "01" and "02" show the HD badge; "01"
                // and "03" are labeled as bought, and every other type as rented.
                if (item.pricingTypeCode.equals("01")
                        || item.pricingTypeCode.equals("02")) {
                    itemHolder.hdBadge.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.hdBadge.setVisibility(View.GONE);
                }

                if (item.pricingTypeCode.equals("01")
                        || item.pricingTypeCode.equals("03")) {
                    itemHolder.license.setText(getText(R.string.license_buy));
                } else {
                    itemHolder.license.setText(getText(R.string.license_rent));
                }

                itemHolder.license.setVisibility(View.VISIBLE);

                String price = getResources().getText(R.string.price).toString();
                // The localized price label is prefixed to the formatted gross price.
                itemHolder.price.setText(price + MediaHubUtils.formatPrice(MyPurchaseList.this, item.grossPrice));

                // Attaches a hover popup to the cover art with the title, synopsis and genre.
                HoveringUtils.showHoverPopup(context, itemHolder.coverArt, null,
                        item.productTitle, item.synopsis, item.genre, null, null);
            }

            return view;
        }

        class ItemHolder {
            ImageView coverArt;
            TextView title;
            ImageView hdBadge;
            TextView purchaseDate;
            TextView license;
            TextView price;
        }

        class MoreHolder {
            TextView moreText;
        }
    }

    /**
     * Sets the content view, finds the layouts and wires the adapter and listeners. Calling it
     * again, as onConfigurationChanged does, builds a new adapter and new listeners on the new
     * views.
     */
    private void initViews() {
        setContentView(R.layout.my_account_mypurchases);

        mainListLayout = (RelativeLayout)findViewById(R.id.rl_mainlist);
        progressLayout = (LinearLayout)findViewById(R.id.ll_progress);

        // Layout class 1 uses a left menu panel, and there the progress view loses its background.
        if (NetworkHelper.getScreenLayoutClass(this) == 1) {
            progressLayout.setBackgroundDrawable(null);
        }

        listView = (ListView) findViewById(R.id.lv_common);

        adapter = new PurchaseListAdapter(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(scrollListener);
        listView.setOnTouchListener(touchListener);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView av, View view, int position, long id) {
                // Taps on the placeholder row are ignored; other rows open the detail screen with
                // the row's order id.
                if (adapter.getItemAt(position).rowType != 1) {
                    Bundle extras = new Bundle();
                    extras.putLong("order_id",  adapter.getItemAt(position).orderId);
                    ScreenNavigator.navigateWithExtras(MyPurchaseList.this,
                            ScreenNavigator.Screen.MY_PURCHASE_LIST_DETAIL, extras);
                }
            }
        });

        // Only layout class 1 has the left category menu, filled from MyPage's category list.
        if (NetworkHelper.getScreenLayoutClass(this) == 1) {
            ListView menuLeft = (ListView)findViewById(R.id.lv_menu_left);
            leftMenuAdapter = new LeftMenuAdapter(this, MyPage.getCategoryList(this), 8);
            menuLeft.setAdapter(leftMenuAdapter);

            MediaHubUtils.setListDivider(this, menuLeft, 0, 0, true);

            menuLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view, int position, long id) {
                    ArrayList items = leftMenuAdapter.getItems();
                    if (!((CommonStructure.CategoryList)items.get(position)).disabled) {
                        // Disabled entries do nothing. The storage entry is also blocked when the
                        // device check passes and no external SD card is mounted; every other
                        // entry marks the selection and closes this screen without flagging
                        // MyPage.
                        if (!MediaHubUtils.isSupportedDevice()
                                || (!((CommonStructure.CategoryList)items.get(position)).categoryName
                                        .equals(getText(R.string.list_my_storage)))
                                || MediaHubUtils.isExternalSdMounted(MyPurchaseList.this)) {
                            shouldNotifyMyPage = false;
                            leftMenuAdapter.setSelectedPosition(position);
                            finish();
                        }
                    }
                }
            });

            // Highlights entry 2 when signed in and entry 1 otherwise, and only if the menu has
            // that many entries.
            int selectedPosition = 2;
            if (!MediaHubUtils.hasMediaHubSignIn(this)) {
                selectedPosition = 1;
            }

            ArrayList items = leftMenuAdapter.getItems();
            if (items.size() > selectedPosition) {
                leftMenuAdapter.setSelectedPosition(selectedPosition);
            }
        }
    }

    private void updateTitle() {
        setTitle(R.string.my_page);
    }

    /**
     * Message 1 comes from the delete-all confirmation dialog and starts the wipe.
     */
    public final Handler deleteHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: // clear download and list
                    progressDialog = ProgressDialog.show(MyPurchaseList.this, "",
                            getText(R.string.deleting), true, false);
                    // The dialog is shown as not cancelable, and this listener also consumes every
                    // key, so nothing can dismiss it until deleteDoneHandler does.
                    progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            return true;
                        }
                    });

                    // The download wait and the wipe run off the UI thread.
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // Gives this thread a looper so the Handler created in retryDownload
                            // can post to it, and loop() then runs those posted tasks.
                            Looper.prepare();

                            if (downloadHelper.isDownloading()) {
                                currentDownloadId = downloadHelper.getDownloadState();
                                final String productId = downloadHelper.getCurrentInfo().productName;
                                final String title = downloadHelper.getCurrentTitle();

                                // -1 means there is no current download id to stop, so the data is
                                // wiped at once.
                                if (currentDownloadId != -1) {
                                    // Sends state 2 for the active download, then polls until
                                    // downloading stops.
                                    downloadHelper.updateDownload(new DownloadInfo(currentDownloadId, productId,
                                            title), 2);
                                    retryDownload(productId, title);
                                } else {
                                    resetPurchases();
                                }

                            } else {
                                resetPurchases();
                            }

                            Looper.loop();
                        }
                    }).start();

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Polls every 3000 ms on the looper of the calling thread. While a download is still running
     * it sends state 2 again and schedules itself once more; when none is running it wipes the
     * data.
     */
    public void retryDownload(final String productId, final String title) {
        new Handler().postDelayed(new Runnable() {
            public void run() {

                if (downloadHelper.isDownloading()) {
                    downloadHelper.updateDownload(new DownloadInfo(currentDownloadId, productId,
                            title), 2);
                    retryDownload(productId, title);

                } else {
                    resetPurchases();
                }
            }
        }, 3000L);
    }

    /**
     * Cancels downloads, clears stored data and empties the download database in that order, then
     * signals deleteDoneHandler. It is called from worker threads, and the handler was created
     * with the activity, so the finishing UI work runs on the UI thread.
     */
    private void resetPurchases() {
        downloadHelper.cancelAll();
        MediaHubUtils.clearAllData(this, true);
        downloadDatabase.deleteAll(this);
        deleteDoneHandler.sendMessage(deleteDoneHandler.obtainMessage());
    }

    /**
     * Rebuilds the options menu so the delete item's visibility is checked again, dismisses the
     * deleting dialog, shows a toast and asks widgets to refresh.
     */
    public final Handler deleteDoneHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            invalidateOptionsMenu();

            progressDialog.dismiss();
            CommonDialog.showToast(MyPurchaseList.this, getString(R.string.toast_deleting_done),
                    Toast.LENGTH_SHORT);

            sendBroadcast(new Intent("com.samsung.mediahub.widget.update"));
        }
    };

    /**
     * A cancel broadcast for currentDownloadId with cause 2 or 4 wipes the purchase data on a new
     * looper thread; other causes and other ids are ignored.
     */
    private BroadcastReceiver downloadCancelReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String actionString = intent.getAction();
                if (actionString != null
                        && actionString.equals("com.samsung.mediahub.download.ACTION_DOWNLOAD_CANCELED")) {
                    Bundle extras = intent.getExtras();
                    int cause = extras.getInt("com.samsung.mediahub.download.cause");
                    if (extras.getInt("com.samsung.mediahub.download.cancel_productId") == currentDownloadId) {
                        switch (cause) {
                            case 2:
                            case 4:
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        Looper.prepare();
                                        resetPurchases();
                                        Looper.loop();
                                    }
                                }).start();
                                break;
                            default:
                                break;
                        }
                    }
                }
            }
        }
    };

    /**
     * In layout class 0, a screen that loaded with no rows is rebuilt and shows the empty view
     * again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateTitle();

        if (NetworkHelper.getScreenLayoutClass(this) == 0) {
            if (purchaseItems == null || purchaseItems.size() <= 0) {
                if (isLoaded) {
                    initViews();
                    noItemLayout = null;
                    showNoItemView(true);
                }
            }
        }
    }

    /**
     * Starts with the window 1..32 and nothing loaded. The cancel receiver stays registered until
     * onDestroy, while the response receiver is registered only in onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sInstance = this;
        isLoaded = false;
        startNum = 1;
        endNum = 32;
        initViews();

        contentProviderHelper = ContentProviderHelper.connect(this);
        downloadHelper = DownloadHelper.create(this);
        downloadDatabase = DownloadDatabase.getInstance(this);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samsung.mediahub.download.ACTION_DOWNLOAD_CANCELED");
        MediaHubUtils.registerAppReceiver(this, downloadCancelReceiver, intentFilter);

        setActionBar(this, ScreenNavigator.Screen.MY_PURCHASE_LIST, false, false);

        if (NetworkHelper.getScreenLayoutClass(this) == 0) {
            setActionBarTitle(getString(R.string.list_my_purchases));
        } else {
            setActionBarTitle(getString(R.string.my_page));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        // Layout class 1 uses the profile-tab menu and class 0 the purchase-list menu; only class
        // 0 sets up the search view.
        if (NetworkHelper.getScreenLayoutClass(this) == 1) {
            inflater.inflate(R.menu.om_my_profile_tab, menu);
        } else {
            inflater.inflate(R.menu.om_purchase_list, menu);
        }

        if (NetworkHelper.getScreenLayoutClass(this) == 0) {
            mMenuSearch = menu.findItem(R.id.om_search);

            SearchView searchView = (SearchView) mMenuSearch.getActionView();
            searchView.setImeOptions(268435459);
            setSearchView(searchView, false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        sInstance = null;
        unregisterReceiver(downloadCancelReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Bundle extras;
        switch (item.getItemId()) {
            case R.id.om_delete_all_contents:
                CommonDialog.showDeleteAllContents(this, deleteHandler);
                break;
            case R.id.om_help:
                extras = new Bundle();
                extras.putString("help_screen_id", "0163");
                ScreenNavigator.navigateWithExtras(this, ScreenNavigator.Screen.HELP, extras);
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // In layout class 1 the delete-all item is shown only while content files exist.
        if (NetworkHelper.getScreenLayoutClass(this) == 1) {
            boolean hasContent = MediaHubUtils.hasContentFiles(this);
            MenuItem item = menu.findItem(R.id.om_delete_all_contents);
            item.setVisible(hasContent);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onPause() {
        isPaused = true;
        super.onPause();
        // Stops page responses while paused; onResume registers the receiver again.
        unregisterReceiver(responseReceiver);
    }

    @Override
    protected void onResume() {
        isPaused = false;
        super.onResume();

        // Marks this screen as the current one in ScreenNavigator on every resume.
        ScreenNavigator.navigate(this, ScreenNavigator.Screen.MY_PURCHASE_LIST);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.samsung.mediahub.contentProvider.RESPONSE");
        intentFilter.addAction("com.samsung.mediahub.contentProvider.RESPONSE_IMAGE_UPDATED");
        MediaHubUtils.registerAppReceiver(this, responseReceiver, intentFilter);

        // If the service is not ready nothing is loaded. A required sign-in update opens the
        // sign-in flow with request code 3, and its result is handled in onActivityResult.
        if (ServiceReadyCheck.checkReadyWithDownload(this, contentProviderHelper, downloadHelper)) {
            if (MediaHubUtils.needsSignInUpdate(this)) {
                Bundle extras = new Bundle();
                extras.putBoolean("go_to_home", true);
                ScreenNavigator.navigateForResult(this, ScreenNavigator.Screen.SIGN_IN_FLOW, extras,
                        3);
            } else {
                // The first page is requested only until a load succeeds, so returning to the
                // screen keeps the list already shown.
                if (!isLoaded) {
                    showProgressView(progressLayout, mainListLayout);
                    Bundle extras = new Bundle();
                    extras.putInt("start_num", startNum);
                    extras.putInt("end_num", endNum);
                    requestId = contentProviderHelper.sendRequest(35, extras);
                }
            }

            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Routes by arg1 and forwards msg.what: 0, 1 and 2 go to finishHandler, 9 goes to
     * browserHandler, and other values are dropped.
     */
    public Handler errorHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case 1:
                    finishHandler.sendEmptyMessage(msg.what);
                    break;
                case 0:
                case 2:
                    finishHandler.sendEmptyMessage(msg.what);
                    break;
                case 9:
                    browserHandler.sendEmptyMessage(msg.what);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Closes the screen on what 1 only when nothing has loaded, so an error while paging keeps the
     * rows on screen.
     */
    public final Handler serverErrorHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (!isLoaded) {
                        finish();
                    }

                    break;
                default:
                    break;
            }
        }
    };

    /**
     * what 1 closes the screen; other values do nothing.
     */
    public final Handler finishHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * what 1 opens a fixed web page in an external viewer.
     */
    public final Handler browserHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Request 3 is the sign-in flow: result 2 closes the screen and result 1 loads the first page
     * if nothing has loaded. Request 7 closes the screen when canceled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {
            case 3:
                switch (resultCode) {
                    case 2:
                        finish();
                        break;
                    case 1:
                        if (!isLoaded) {
                            showProgressView(progressLayout, mainListLayout);
                            Bundle extras = new Bundle();
                            extras.putInt("start_num", startNum);
                            extras.putInt("end_num", endNum);
                            requestId = contentProviderHelper.sendRequest(35, extras);
                        }
                        break;
                    default:
                        break;
                }

                break;
            case 7:
                if (resultCode == RESULT_CANCELED) {
                    finish();
                }

                break;
            default:
                break;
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
     * On key release the menu key is swallowed while the progress view shows, and search opens
     * store search before normal handling. In layout class 1, back closes both this screen and
     * MyPage when MyPage exists.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;

        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && progressLayout.getVisibility() == View.VISIBLE) {
                return result;

            } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                MediaHubUtils.openStoreSearch(this);
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (NetworkHelper.getScreenLayoutClass(this) == 1
                        && MyPage.getInstance() != null) {
                    shouldNotifyMyPage = false;

                    finish();
                    MyPage.getInstance().finish();

                    return result;
                }
            }
        }

        result = super.dispatchKeyEvent(event);
        return result;
    }

    /**
     * In layout class 1 the exit has no animation, and MyPage is flagged for a pending finish
     * unless shouldNotifyMyPage was cleared.
     */
    @Override
    public void finish() {
        super.finish();
        if (NetworkHelper.getScreenLayoutClass(this) == 1) {
            overridePendingTransition(0, 0);
            if (shouldNotifyMyPage) {
                MyPage.setPendingFinish(true);
            }
        }
    }
}
