/*
 * Shows one TV season's detail: cover art, badges, a season-pass purchase button and the season's
 * episodes. On tablets it uses a category menu on the left and a flat episode list; on phones it
 * uses an expandable list with purchase-info and description groups followed by episode rows.
 * onResume registers responseReceiver and sends category and product-info requests through
 * ContentProviderHelper; the receiver matches each response by request id, stores productInfo,
 * then calls updateDetailInfo and updateEpisodeList. The season-pass button goes through sign-in
 * (request code 3) and a pricing and purchase flow (request code 4). onActivityResult then records
 * purchased episodes in DownloadDatabase and updates the button, or, if product info is not loaded
 * yet, keeps the result for updatePurchaseState to apply after the next product-info response.
 */
package com.samsung.mediahub.screen;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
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
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.mediahub.R;
import com.samsung.mediahub.ScreenNavigator;
import com.samsung.mediahub.config.MediaHubConstants;
import com.samsung.mediahub.helper.NetworkHelper;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.common.CategoryCache;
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

import java.util.ArrayList;

/**
 * Activity for one season, exposed through the static sInstance so other screens can reach or
 * finish it. Most fields are filled in stages: view fields by initViews, data fields by the
 * content-provider responses, and purchase fields by onActivityResult.
 */
public class TvStoreSeasonDetail extends MHActionBarActivity
{
    /**
     * Static, so it is shared by every instance of this screen. The create_insert_sdcard_dialog
     * broadcast sets it, and the two dismiss broadcasts close it and set it back to null so that a
     * second dismiss does nothing.
     */
    private static CommonDialog sInsertSdcardDialog = null; 
    private LinearLayout progressLayout;
    private LinearLayout mainListLayout;
    private LinearLayout detailLayout;
    private ExpandableListView expandableList;
    private ListView leftMenuList;
    private DetailExpandableAdapter expandableAdapter;
    private EpisodeAdapter episodeAdapter;
    private LeftMenuAdapter leftMenuAdapter;
    private ListView episodeList;
    /**
     * Episode picked by the latest long press; the dialog built by onCreateDialog(11) reads it
     * when its item is clicked, so it must be set before that dialog is shown.
     */
    private CommonStructure.ContentsList selectedContent;
    /**
     * Taken from the "product_id" extra in onCreate, and overwritten with product.productId when
     * the season-pass button is pressed. onResume only requests product info while it is nonzero,
     * and every retry and refresh request sends this value.
     */
    private int productId = 0;
    private String parentTitle;// only used on phones
    /**
     * Rows for whichever adapter is active. DetailExpandableAdapter and EpisodeAdapter both keep
     * this same list reference, so updateEpisodeList clears and refills it in place and then
     * notifies the adapter rather than replacing the list.
     */
    private ArrayList listItems = new ArrayList();
    /**
     * After each successful product-info response this points at
     * productInfo.relevantProductList.relevantProducts; updateDetailInfo reads its size for the
     * episode count, and updateEpisodeList turns it into rows.
     */
    private ArrayList episodes = new ArrayList();
    private ContentProviderHelper contentProvider;

    private boolean paused = false;
    /**
     * Format mode from MediaHubUtils.getFormatMode for the product's format list; updateDetailInfo
     * shows the HD badge only for the values 1 and 2, and -1 means no product has been loaded.
     */
    private int hdOption = -1;
    /**
     * Category list filled in place from CategoryCache or from a category response;
     * LeftMenuAdapter holds the same list, so clear and addAll update the left menu.
     */
    private ArrayList categories = new ArrayList();
    /**
     * Left-menu position to highlight. It comes from the "category_order" extra, with a default of
     * 1; updateEpisodeList derives it from the product's category when it is below 1, and
     * scrollToSelectedCategory resets it to 1 when it falls outside 1..size.
     */
    private int categoryOrder;
    /**
     * Ids returned by contentProvider.sendRequest; the receiver compares each response against
     * them to tell a category result from a product-info result. A retry or refresh replaces the
     * id, so a response to an earlier request no longer matches.
     */
    private long categoryRequestId;
    private long productInfoRequestId;

    private CommonStructure.Product product;
    /**
     * Set from MediaHubUtils.getPricingState once product info arrives; startPurchase starts the
     * flow directly with the mode-0 pricing code only when this is 0.
     */
    private int purchaseFlowType = -1; // -1: not determined
    private CommonStructure.ProductInfo productInfo;
    private Menu optionsMenu;
    /**
     * True once a product-info response has been applied. It drives showResult (toast instead of
     * dialog), finishOnResumeHandler, refreshLayout and whether onResume requests product info
     * again.
     */
    private boolean loaded;
    private boolean wasLoaded = false;
    private boolean menuVisible = true;

    /**
     * Content heights of the info and synopsis rows, measured once after layout as the measured
     * height minus vertical padding; 0 means not measured yet. They decide clipping in
     * getChildView and whether getGroupView shows the more icon.
     */
    private int infoHeight = 0;
    private int synopsisHeight = 0;
    /**
     * Per-group flags indexed by group position; true means the group shows its full height
     * instead of the clipped maximum. onCreate creates two entries, and the collapse listener
     * flips an entry on each collapse.
     */
    private ArrayList groupExpandedStates = null;

    private ImageView coverArt;
    private TextView titleView;
    private TextView summaryView;
    private Button seasonPassButton;
    private TextView concludedView;
    private TextView audioView;
    private TextView subtitlesView;
    private TextView numEpisodeView;

    /**
     * Pricing type chosen for the current purchase; startPurchase or pricingHandler sets it before
     * purchaseFlowHandler puts it in the purchase-flow bundle.
     */
    private String pricingTypeCode = null;
    /**
     * Chooses the separator label in updateEpisodeList between the available-episodes string and
     * the plain episodes string.
     */
    private boolean availableOnly;
    /**
     * Purchase result kept while productInfo is null; -1 means nothing is pending. The receiver
     * calls updatePurchaseState only when this is 0 or more, and that method resets it to -1.
     */
    private int pendingResultCode;
    private CommonStructure.ProductPurchaseRequest pendingPurchaseRequest;
    /**
     * Remembers which action sent the user to sign-in (request code 3) so onActivityResult can
     * continue it; Not_Request means no pending action.
     */
    private RequestState requestState = RequestState.Not_Request;
    
    private static TvStoreSeasonDetail sInstance = null;
    
    /**
     * Returns the instance stored in onCreate, or null after onDestroy or before any instance was
     * created.
     */
    public static TvStoreSeasonDetail getInstance()
    {
        return sInstance;
    }

    /**
     * Picks how to report a response problem. Status -1 shows nothing. Once the screen has loaded,
     * any other status gives only a short toast and the handler is never used, so the screen stays
     * open. Before loading, status 10 gives a simple alert and status 0 an attention dialog, both
     * given the handler. For example, a null product-info result before loading shows an alert
     * wired to finishOnResumeHandler. Other statuses show nothing.
     */
    private void showResult(int status, CharSequence title, Handler handler)
    {
        if (status == -1)
        {
            // No need to display anything
        }
        else if (loaded)
        {
            Toast.makeText(TvStoreSeasonDetail.this, title,
                    Toast.LENGTH_SHORT).show();
        }
        else if (status == 10)
        {
            CommonDialog.showSimpleAlert(TvStoreSeasonDetail.this, title,
                    handler);
        }
        else if (status == 0)
        {
            CommonDialog.showAttention(TvStoreSeasonDetail.this, title,
                    handler);
        }
    }

    /**
     * Makes v1 visible and hides v2; either may be null, which happens on tablets where
     * detailLayout is never assigned.
     */
    private void showOnlyFirst(View v1, View v2)
    {
        if (v1 != null)
            v1.setVisibility(View.VISIBLE);
        if (v2 != null)
            v2.setVisibility(View.GONE);
    }

    /**
     * The reverse of showOnlyFirst, used when a response ends the wait: it hides the progress view
     * and shows the content. It also enables the search item that onCreateOptionsMenu disables, so
     * search becomes usable only after the first response or error.
     */
    private void switchView(View v1, View v2)
    {
        if (v1 != null)
            v1.setVisibility(View.GONE);
        if (v2 != null)
            v2.setVisibility(View.VISIBLE);
        if (mMenuSearch != null)
            mMenuSearch.setEnabled(true);
    }

    /**
     * Only acts with the tablet layout class (1): it finishes this screen and the TvStore and
     * TvStoreSeasonList instances that are still alive, so a following navigation does not stack
     * on top of them. On phones it does nothing.
     */
    private void finishAllScreens()
    {
        // on tablets, also closes the TV store screens below this one
        if (NetworkHelper.getScreenLayoutClass(this) == 1)
        {
            finish();
            if (TvStore.getInstance() != null)
                TvStore.getInstance().finish();
            if (TvStoreSeasonList.getInstance() != null)
                TvStoreSeasonList.getInstance().finish();
        }
    }

    /**
     * Applies a purchase result that arrived before the product info was loaded
     */
    private void updatePurchaseState()
    {
        // Writes a download record for each episode of the season that has no record under either
        // "01" or "02", using the pending purchase request. It does this only when the pending
        // result is not 4 and a request was delivered. It needs productInfo to be loaded, so the
        // receiver calls it only after storing productInfo.
        if (pendingResultCode != 4
                && pendingPurchaseRequest != null)
        {
            DownloadDatabase db = DownloadDatabase.getInstance(this);
            for (int i = 0; i < productInfo.relevantProductList.relevantProducts.size(); i++)
            {
                if (!db.hasRecord(((CommonStructure.ContentsList) productInfo.relevantProductList.relevantProducts.get(i)).productId, "01")
                        && !db.hasRecord(((CommonStructure.ContentsList) productInfo.relevantProductList.relevantProducts.get(i)).productId, "02"))
                {
                    db.insertProduct(
                            this,
                            new CommonStructure.ProductDetail(
                                    (CommonStructure.ContentsList) productInfo.relevantProductList.relevantProducts.get(i),
                                    pendingPurchaseRequest, productInfo.product.productTitle,
                                    productInfo.purchaseData.rentDays), true);
                }
            }
        }

        // Results 1 and 2 also show a toast explaining the limit on the pass. Results 1, 2 and 3
        // all disable the button and label it as purchased; any other code leaves the button as
        // updateDetailInfo set it.
        switch (pendingResultCode)
        {
        case 1:
        case 2:
            if (pendingResultCode == 1)
            {
                Toast.makeText(this,
                        getText(R.string.seasonpass_cannot_download),
                        Toast.LENGTH_SHORT).show();
                seasonPassButton.setEnabled(false);
                seasonPassButton.setText(getText(R.string.you_purchased));
                break;
            }
            else
            {
                Toast.makeText(this,
                        getText(R.string.seasonpass_cannot_play),
                        Toast.LENGTH_SHORT).show();
                seasonPassButton.setEnabled(false);
                seasonPassButton.setText(getText(R.string.you_purchased));
                break;
            }
        case 3:
            seasonPassButton.setEnabled(false);
            seasonPassButton.setText(getText(R.string.you_purchased));
            break;
        default:
            break;
        }

        // Cleared so the same result is applied only once; a later product-info response sees -1
        // and skips this method.
        pendingResultCode = -1;
        pendingPurchaseRequest = null;
    }

    /**
     * Initializes the main screen for portrait and land version
     */
    private void initViews()
    {
        // Replaces the whole view hierarchy, so every view field is assigned again. Callers that
        // already have data must repopulate afterwards, as refreshLayout does. Layout class 1
        // takes the tablet views. Otherwise landscape takes the in-layout phone views and portrait
        // puts the same views in a list header.
        setContentView(R.layout.tv_store_season_detail);
        progressLayout = (LinearLayout) findViewById(R.id.ll_progress);
        if (NetworkHelper.getScreenLayoutClass(this) == 1)
        {
            mainListLayout = (LinearLayout) findViewById(R.id.ll_mainlist);
            initTabletViews();
        }
        else
        {
            detailLayout = (LinearLayout) findViewById(R.id.ll_tv_store_detail_view);
            if (MediaHubUtils.isLandscape(this))
                initPhoneViews();
            else
                initHeaderViews();
        }
        // Sets the title as selected; a TextView needs this state for marquee scrolling.
        titleView.setSelected(true);
        // When views are rebuilt after data has loaded, product is taken from productInfo again so
        // the button listener below has a product.
        if (productInfo != null)
            product = productInfo.product;

        // Stays hidden until updateDetailInfo decides whether and how to show it.
        seasonPassButton.setVisibility(View.GONE);
        seasonPassButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // A second tap in quick succession is ignored, so only one purchase flow or
                // sign-in screen is started.
                if (!MediaHubUtils.isRapidClick())
                {
                    if (!MediaHubUtils.isNetworkConnected(TvStoreSeasonDetail.this))
                    {
                        CommonDialog.showSimpleMessage(TvStoreSeasonDetail.this, getText(R.string.connection_unavailable), getText(R.string.network_disconnected));
                    }
                    else
                    {
                        // The button becomes visible only through updateDetailInfo, which runs
                        // after the receiver has set product, so product is available here.
                        productId = product.productId;

                        if (MediaHubUtils
                                .needsSignInUpdate(TvStoreSeasonDetail.this))
                        {
                            // The state is kept so that, when sign-in returns with result 1,
                            // onActivityResult requests product info again and the receiver calls
                            // startPurchase if the season is still unbought.
                            requestState = RequestState.Request_PurchaseFlowBuy;
                            ScreenNavigator.navigateForResult(
                                    TvStoreSeasonDetail.this,
                                    ScreenNavigator.Screen.SIGN_IN_FLOW, null,
                                    3);
                        }
                        else
                        {
                            startPurchase();
                        }
                    }
                }
            }
        });
    }

    /**
     * Initializes base layout for portrait (with expandable list)
     */
    private void initHeaderViews()
    {
        // Portrait phone layout: the detail fields sit in a header inflated without a parent and
        // added as a non-selectable list header, so they scroll together with the groups and
        // episodes.
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout header = (LinearLayout) inflater.inflate(R.layout.tv_store_season_detail_header, null);
        hdImage = (ImageView) header.findViewById(R.id.iv_hd_image);
        threeDImage = (ImageView) header.findViewById(R.id.iv_3d_image);
        hdmiImage = (ImageView) header.findViewById(R.id.iv_hdmi_image);
        mpaaRatingImage = (ImageView) header.findViewById(R.id.iv_mpaa_rating);
        allShareCastImage = (ImageView) header.findViewById(R.id.iv_all_share_cast);

        coverArt = (ImageView) header.findViewById(R.id.iv_cover_art);
        titleView = (TextView) header.findViewById(R.id.tv_title);
        // Detail fields that this season screen never fills are hidden.
        header.findViewById(R.id.tv_second_title).setVisibility(View.GONE);
        header.findViewById(R.id.tv_genre).setVisibility(View.GONE);
        header.findViewById(R.id.tv_availability).setVisibility(View.GONE);
        header.findViewById(R.id.tv_released).setVisibility(View.GONE);
        header.findViewById(R.id.tv_license_info).setVisibility(View.GONE);
        header.findViewById(R.id.tv_running_time).setVisibility(View.GONE);
        audioView = (TextView) header.findViewById(R.id.tv_audio);
        subtitlesView = (TextView) header.findViewById(R.id.tv_subtitles);
        numEpisodeView = (TextView) header.findViewById(R.id.tv_num_episode);
        concludedView = (TextView) header.findViewById(R.id.tv_concluded);
        seasonPassButton = (Button) header.findViewById(R.id.btn_season_pass);

        expandableList = (ExpandableListView) findViewById(R.id.lv_expandable);
        expandableAdapter = new DetailExpandableAdapter(this, listItems);

        expandableList.addHeaderView(header, null, false);
        expandableList.setAdapter(expandableAdapter);
        expandableList.setGroupIndicator(null);
        expandableList.setEnabled(true);
        // Only episode groups (type 1) open the episode screen; returning false leaves the click
        // unconsumed, so the list still does its default expand or collapse handling for every
        // group.
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                if (((CommonStructure.NodeLink) listItems.get(groupPosition)).type == 1)
                {
                    CommonStructure.ContentsList episode = (CommonStructure.ContentsList) ((CommonStructure.NodeLink) (listItems.get(groupPosition))).data;
                    Bundle bundle = new Bundle();
                    bundle.putInt("product_id", episode.productId);
                    ScreenNavigator.navigateWithExtras(TvStoreSeasonDetail.this, ScreenNavigator.Screen.TV_STORE_EPISODE, bundle);
                }
                return false;
            }
        });
    }

    /**
     * Initializes the layout for landscape (with expandable list)
     */
    private void initPhoneViews()
    {
        // Landscape phone layout: the same detail views as the portrait header, but found directly
        // in the content view, with no header added to the list. summaryView is not assigned on
        // phones.
        hdImage = (ImageView) findViewById(R.id.iv_hd_image);
        threeDImage = (ImageView) findViewById(R.id.iv_3d_image);
        hdmiImage = (ImageView) findViewById(R.id.iv_hdmi_image);
        mpaaRatingImage = (ImageView) findViewById(R.id.iv_mpaa_rating);
        allShareCastImage = (ImageView) findViewById(R.id.iv_all_share_cast);
        coverArt = (ImageView) findViewById(R.id.iv_cover_art);

        titleView = (TextView) findViewById(R.id.tv_title);
        findViewById(R.id.tv_second_title).setVisibility(View.GONE);
        findViewById(R.id.tv_genre).setVisibility(View.GONE);
        findViewById(R.id.tv_availability).setVisibility(View.GONE);
        findViewById(R.id.tv_released).setVisibility(View.GONE);
        findViewById(R.id.tv_license_info).setVisibility(View.GONE);
        findViewById(R.id.tv_running_time).setVisibility(View.GONE);
        audioView = (TextView) findViewById(R.id.tv_audio);
        subtitlesView = (TextView) findViewById(R.id.tv_subtitles);
        numEpisodeView = (TextView) findViewById(R.id.tv_num_episode);
        concludedView = (TextView) findViewById(R.id.tv_concluded);
        seasonPassButton = (Button) findViewById(R.id.btn_season_pass);

        expandableList = (ExpandableListView) findViewById(R.id.lv_expandable);
        expandableAdapter = new DetailExpandableAdapter(this, listItems);
        expandableList.setAdapter(expandableAdapter);
        expandableList.setGroupIndicator(null);
        expandableList.setEnabled(true);
        expandableList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id)
            {
                if (((CommonStructure.NodeLink) listItems.get(groupPosition)).type == 1)
                {
                    CommonStructure.ContentsList episode = (CommonStructure.ContentsList) ((CommonStructure.NodeLink) (listItems.get(groupPosition))).data;
                    Bundle bundle = new Bundle();
                    bundle.putInt("product_id", episode.productId);
                    ScreenNavigator.navigateWithExtras(TvStoreSeasonDetail.this, ScreenNavigator.Screen.TV_STORE_EPISODE, bundle);
                }
                return false;
            }
        });
    }

    /**
     * Initializes base views for tablet
     */
    private void initTabletViews()
    {
        // Tablet layout: flat episode list on the right and the category menu on the left.
        // concludedView is looked up twice, and the second lookup gives the same view.
        hdImage = (ImageView) findViewById(R.id.iv_hd_image);
        threeDImage = (ImageView) findViewById(R.id.iv_3d_image);
        hdmiImage = (ImageView) findViewById(R.id.iv_hdmi_image);
        mpaaRatingImage = (ImageView) findViewById(R.id.iv_mpaa_rating);
        allShareCastImage = (ImageView) findViewById(R.id.iv_all_share_cast);
        coverArt = (ImageView) findViewById(R.id.iv_cover_art);
        titleView = (TextView) findViewById(R.id.tv_title);
        summaryView = (TextView) findViewById(R.id.tv_summary);
        seasonPassButton = (Button) findViewById(R.id.btn_season_pass);
        concludedView = (TextView) findViewById(R.id.tv_concluded);
        audioView = (TextView) findViewById(R.id.tv_audio);
        subtitlesView = (TextView) findViewById(R.id.tv_subtitles);
        numEpisodeView = (TextView) findViewById(R.id.tv_num_episode);
        concludedView = (TextView) findViewById(R.id.tv_concluded);

        episodeList = (ListView) findViewById(R.id.lv_common);
        episodeAdapter = new EpisodeAdapter(this, listItems);
        episodeList.setAdapter(episodeAdapter);
        episodeList.setOnItemClickListener(new OnItemClickListener()
        {
            public void onItemClick(AdapterView parent, View v, int position, long id)
            {
                // Every row on tablets is an episode node, so the node data is cast to
                // ContentsList directly.
                CommonStructure.ContentsList episode = (CommonStructure.ContentsList) ((CommonStructure.NodeLink) listItems
                        .get(position)).data;
                Bundle bundle = new Bundle();
                bundle.putInt("product_id", episode.productId);
                ScreenNavigator.navigateWithExtras(TvStoreSeasonDetail.this,
                        ScreenNavigator.Screen.TV_STORE_EPISODE, bundle);
            }
        });
        episodeList.setOnItemLongClickListener(new OnItemLongClickListener()
        {
            public boolean onItemLongClick(AdapterView parent, View v,
                    int position, long id)
            {
                CommonStructure.ContentsList episode = (CommonStructure.ContentsList) ((CommonStructure.NodeLink) listItems
                        .get(position)).data;
                selectedContent = episode;// to be used in dialog
                if (selectedContent != null)
                {
                    // The first long press builds the dialog through showDialog(11), which stores
                    // contextDialog. Later presses only change its title and show it again, so the
                    // dialog is created once per activity.
                    if (contextDialog != null)
                    {
                        contextDialog.setTitle(selectedContent.productTitle);
                        contextDialog.setIcon(0);
                        contextDialog.show();
                    }
                    else
                        showDialog(11);
                }

                // Consuming the long press stops the item click from also opening the episode
                // screen.
                return true;
            }
        });

        leftMenuList = (ListView) findViewById(R.id.lv_menu_left);
        leftMenuAdapter = new LeftMenuAdapter(this, categories);
        leftMenuList.setAdapter(leftMenuAdapter);
        MediaHubUtils.setListDivider(this, leftMenuList, 0, 0, true);
        leftMenuList.setOnItemClickListener(new OnItemClickListener()
        {
            public void onItemClick(AdapterView parent, View v, int position,
                    long id)
            {
                // Picking a category closes the TV store screens, stores the chosen position under
                // "tv_category_order", and restarts the TV store screen with CLEAR_TOP and
                // SINGLE_TOP, so an existing instance is reused rather than stacked.
                finishAllScreens();
                MediaHubUtils.updateSetting(TvStoreSeasonDetail.this,
                        "tv_category_order",
                        Integer.toString(position));
                ScreenNavigator.startScreen(TvStoreSeasonDetail.this,
                        ScreenNavigator.Screen.TV_STORE, null, -1,
                        Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        });

    }

    /**
     * Both layout classes run the same steps: rebuild the views, then refill them from the stored
     * productInfo if loaded, or show the progress view if not. On tablets detailLayout is null, so
     * only the progress view is changed.
     */
    private void refreshLayout()
    {
        if (NetworkHelper.getScreenLayoutClass(this) == 1)
        {
            initViews();
            if (loaded)
            {
                updateEpisodeList();
                updateDetailInfo();
            }
            else
                showOnlyFirst(progressLayout, detailLayout);
        }
        else
        {
            initViews();
            if (loaded)
            {
                updateEpisodeList();
                updateDetailInfo();
            }
            else
                showOnlyFirst(progressLayout, detailLayout);
        }

        setTitle(R.string.tv_store);
    }

    /**
     * Highlights categoryOrder in the left menu and needs the tablet views. With 5 categories, a
     * categoryOrder of 0 or 7 becomes 1, while 3 is kept. With an empty list nothing happens.
     */
    private void scrollToSelectedCategory()
    {
        if (categories == null)
            return;
        final int size = categories.size();
        if (size > 0)
        {
            if (categoryOrder > size || categoryOrder < 1)
                categoryOrder = 1;

            leftMenuAdapter.setSelectedPosition(categoryOrder);
            // setSelection is posted so it runs after this method returns and after the current
            // message has been handled, rather than during the update in progress.
            new Handler().post(new Runnable() {
                public void run() {
                    leftMenuList.setSelection(categoryOrder);
                }
            });
            MediaHubUtils.restoreListPosition(this, leftMenuList);
        }
    }

    /**
     * Badge images found by whichever init method runs; updateDetailInfo shows or hides each one
     * according to product flags.
     */
    private ImageView hdImage;
    private ImageView mpaaRatingImage;
    private ImageView allShareCastImage;
    private ImageView threeDImage;
    private ImageView hdmiImage;
    /**
     * Updates the product info details contained in each layout
     */
    private void updateDetailInfo()
    {
        CommonStructure.Product product = productInfo.product;

        // Read from episodes, which the receiver assigns before calling this method, so the count
        // matches the current response.
        final int episodeCount = episodes.size();
        seasonPassButton.setVisibility(View.VISIBLE);

        if (productInfo.purchaseData.orderId > 0)
        {
            // check if the matching pricing type
            boolean currentOnly = false;

            // Exactly one pricing type equal to the purchased one means nothing else can be
            // bought. For example, list [01] with purchased 01 disables the button. An empty list
            // also reaches the disabled branch, because the next condition needs at least one
            // pricing type.
            if (productInfo.product.pricingTypeList.size() == 1
                    && ((CommonStructure.PricingTypeList) productInfo.product.pricingTypeList.get(0)).pricingTypeCode
                            .equals(productInfo.purchaseData.pricingTypeCode))
                currentOnly = true;
            if (!currentOnly && productInfo.product.pricingTypeList.size() > 0)
            {
                // With several pricing types and a purchased code of "03", the button keeps
                // offering the other type: it shows the you_purchased_sd text plus the selected
                // pricing code, or the "01" price text when no code is selected. With any other
                // purchased code the text is left as it was.
                if (productInfo.purchaseData.pricingTypeCode.equals("03"))
                {
                    String priceCode = MediaHubUtils.getSelectedPricingCode(
                            TvStoreSeasonDetail.this, productInfo.product.pricingTypeList, 0);
                    if (priceCode == null || priceCode.isEmpty())
                    {
                        seasonPassButton.setText(getText(R.string.you_purchased_sd) + "\n"
                                + getText(R.string.buy_hd) + " "
                                + MediaHubUtils.getPriceTextByCode(TvStoreSeasonDetail.this,
                                        this.product.pricingTypeList, "01"));
                    }
                    else
                        seasonPassButton.setText(getText(R.string.you_purchased_sd) + "\n" + priceCode);
                }
            }
            else
            {
                seasonPassButton.setText(getText(R.string.you_purchased));
                seasonPassButton.setEnabled(false);
            }
        }
        else
        {
            // Not bought: the button is hidden when no pricing exists for mode 0. Otherwise it
            // shows the selected pricing code, or the season-pass label followed by the mode-0
            // price text.
            if (!MediaHubUtils.hasPricingForMode(0, productInfo.product.pricingTypeList))
            {
                seasonPassButton.setVisibility(View.GONE);
            }
            else
            {
                String priceCode = MediaHubUtils.getSelectedPricingCode(
                        TvStoreSeasonDetail.this, productInfo.product.pricingTypeList, 0);
                if (priceCode == null || priceCode.isEmpty())
                {
                    seasonPassButton.setText(getText(R.string.season_pass) + " "
                            + MediaHubUtils.getPriceText(
                                    TvStoreSeasonDetail.this, this.product.pricingTypeList, 0));
                }
                else
                    seasonPassButton.setText(priceCode);
            }
        }

        // Calls equals on lastEpisodeYn, so the server field must be non-null.
        if (productInfo.product.lastEpisodeYn.equals("Y"))
        {// concluded
            concludedView.setVisibility(View.VISIBLE);
        }
        else
        {
            concludedView.setVisibility(View.GONE);
        }
        // episode count
        numEpisodeView.setText(episodeCount + " "
                + getText(R.string.episodes).toString().toLowerCase());

        if (product.hdmiYn != null && product.hdmiYn.equals("Y"))
            hdmiImage.setVisibility(View.VISIBLE);
        else
            hdmiImage.setVisibility(View.GONE);

        // HD badge for format modes 1 and 2 only; -1 (not loaded) and other modes hide it.
        if (hdOption == 1 || hdOption == 2)
            hdImage.setVisibility(View.VISIBLE);
        else
            hdImage.setVisibility(View.GONE);

        // Any non-null rating shows the badge, with the drawable chosen by
        // MediaHubUtils.getRatingDrawable.
        if (product.mpaaRating != null)
        {
            mpaaRatingImage.setVisibility(View.VISIBLE);
            mpaaRatingImage.setImageResource(MediaHubUtils.getRatingDrawable(product.mpaaRating));
        }
        else
            mpaaRatingImage.setVisibility(View.GONE);

        if (product.wfdYn != null && product.wfdYn.equals("Y"))
            allShareCastImage.setVisibility(View.VISIBLE);
        else
            allShareCastImage.setVisibility(View.GONE);

        // Only visibility depends on the language fields; their text is not set here.
        if (product.audioLanguage != null && product.audioLanguage.length() > 0)
        {
            audioView.setVisibility(View.VISIBLE);
        }
        else
            audioView.setVisibility(View.GONE);

        if (product.captionLanguages != null && product.captionLanguages.length() > 0)
        {
            subtitlesView.setVisibility(View.VISIBLE);
        }
        else
            subtitlesView.setVisibility(View.GONE);

    }

    /**
     * Needs productInfo to be loaded. It fills the cover and title, then rebuilds listItems from
     * episodes. On tablets that is a flat list of episode nodes; on phones it is info groups, a
     * separator and episode groups. It finishes by notifying the adapter for that layout.
     */
    private void updateEpisodeList()
    {
        CommonStructure.Product product = productInfo.product;
        // When the thumbnail is not available yet, a default is shown and the product is submitted
        // to the content provider; the RESPONSE_IMAGE_UPDATED broadcast then reloads the cover in
        // the receiver.
        if (!MediaHubUtils.loadImageOrDefault(coverArt, product.thumbnailUrl, 2))
        {
            // image is not available yet, ask the content provider for it
            ArrayList products = new ArrayList();
            products.add(productInfo.product);
            contentProvider.submitList(products, 1);
        }

        titleView.setText(product.productTitle);

        listItems.clear();
        // Same list object as episodes, not a copy.
        final ArrayList tempList = episodes;

        if (NetworkHelper.getScreenLayoutClass(this) == 1)
        {
            // update the right hand pane with episodes
            summaryView.setText(product.synopsis);
            // A categoryOrder below 1 comes only from an explicit extra, since the default is 1.
            // In that case the order is the index of the category whose categoryId parses to the
            // product's category. For example, ids ["5","9","12"] and categoryId 9 give order 1.
            // Ids are parsed with Integer.parseInt, so a non-numeric id throws. With no match the
            // order stays unchanged and nothing is highlighted.
            if (categoryOrder < 1)
            {
                // match up categories and category order
                int index = 0;
                boolean updateNeeded = false;
                for (; index < categories.size(); index++)
                {
                    if (((CommonStructure.CategoryList) categories.get(index)).categoryId != null &&
                        product.categoryId == Integer.parseInt(((CommonStructure.CategoryList) categories.get(index)).categoryId))
                    {
                        updateNeeded = true;
                        break;
                    }
                }
                if (updateNeeded)
                {
                    categoryOrder = index;
                    scrollToSelectedCategory();
                }
            }
            else
                scrollToSelectedCategory();

            if (tempList != null && tempList.size() > 0)
            {
                for (CommonStructure.ContentsList item : (ArrayList<CommonStructure.ContentsList>) tempList)
                {
                    // episode
                    listItems.add(new CommonStructure.NodeLink(item, null, 1));
                }
            }
            // Rows on tablets are episodes only; the adapter reads listItems directly, so it is
            // notified after the refill.
            episodeAdapter.notifyDataSetChanged();
        }
        else
        {
            // update the phone's list
            final CharSequence[] groupStrings = getResources().getTextArray(R.array.detail_category);
            final CommonStructure.ProductSummary groupContents = new CommonStructure.ProductSummary(product);

            if (MediaHubUtils.hasPurchaseInfo(TvStoreSeasonDetail.this, product))
            {
                listItems.add(new CommonStructure.NodeLink(groupStrings[0].toString(),
                        new CommonStructure.ObjectIntPair(groupContents, 0) )); // Purchase info
            }
            if (product.synopsis != null && product.synopsis.length() > 0)
            {
                listItems.add(new CommonStructure.NodeLink(groupStrings[1].toString(),
                        new CommonStructure.ObjectIntPair(groupContents, 1) )); // Description
            }
            
            // Expands only the info groups added so far; episode and separator nodes come later
            // and have no child.
            for(int pos=0; pos < listItems.size(); pos++)
            {
                expandableList.expandGroup(pos);
            }
            
            if (tempList != null && tempList.size() > 0)
            {
                String seperatorString;
                // Label with the episode count; for 8 episodes it reads as the episodes string
                // followed by " (8)".
                if (availableOnly)
                {
                    seperatorString = getText(R.string.available_episodes) + " (" + tempList.size() + ")";
                }
                else
                {
                    seperatorString = getText(R.string.episodes) + " (" + tempList.size() + ")";
                }
                
                // Type 2 marks the separator row; each episode follows as a type 1 node without a
                // child.
                listItems.add(new CommonStructure.NodeLink(seperatorString, null, 2)); // Episodes
                for (Object object : tempList)
                {
                    CommonStructure.ContentsList item = (CommonStructure.ContentsList) object;
                    listItems.add(new CommonStructure.NodeLink(item, null, 1));
                }
            }
            
            expandableAdapter.notifyDataSetChanged();
            // Every collapse is turned back into an expansion, so groups stay open. A collapse tap
            // instead flips the group's flag, which switches the child between the clipped maximum
            // height and its full height in getChildView. Positions past the flag list are
            // ignored.
            expandableList.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener()
            {
                public void onGroupCollapse(int groupPosition)
                {
                    if (groupPosition >= groupExpandedStates.size())
                        return;
                    if ((Boolean)groupExpandedStates.get(groupPosition))
                        groupExpandedStates.set(groupPosition, false);
                    else
                        groupExpandedStates.set(groupPosition, true);
                    
                    expandableList.expandGroup(groupPosition);
                }
             });
        }

    }

    /**
     * Needs productInfo. Mode 0 uses the mode-0 pricing code directly. Otherwise a single
     * available code is used directly, and when there is none, requestPurchase asks for a choice
     * and replies through pricingHandler. Every path ends in startPurchaseFlow with
     * purchaseFlowHandler.
     */
    private void startPurchase()
    {
        if (purchaseFlowType == 0)
        {
            pricingTypeCode = MediaHubUtils.getPricingTypeCode(
                    productInfo.product.pricingTypeList, 0);
            MediaHubUtils.startPurchaseFlow(TvStoreSeasonDetail.this,
                    productInfo, pricingTypeCode, productId, 
                    productInfo.product.productType, purchaseFlowHandler);
        }
        else
        {

            String pricingCode = MediaHubUtils.getSinglePricingTypeCode(
                    productInfo.product.pricingTypeList, 0);
            if (pricingCode == null)
            {
                MediaHubUtils.requestPurchase(TvStoreSeasonDetail.this, 0,
                        productInfo, pricingHandler);
            }
            else
            {
                pricingTypeCode = pricingCode;
                MediaHubUtils.startPurchaseFlow(TvStoreSeasonDetail.this,
                        productInfo, pricingTypeCode, productId, 
                        productInfo.product.productType, purchaseFlowHandler);
            }
        }
    }

    /** Button handler */
    public final Handler pricingHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 1:
            {
                pricingTypeCode = (String) msg.obj;
                MediaHubUtils.startPurchaseFlow(
                        TvStoreSeasonDetail.this, productInfo,
                        pricingTypeCode, productId, 
                        productInfo.product.productType, purchaseFlowHandler);
            }
                break;
            }
            
        }
    };

    /**
     * On what 1 it opens the purchase screen with product id, pricing code, product type and the
     * whole productInfo. The screen is started with request code 4, so its result reaches the case
     * 4 branch of onActivityResult.
     */
    public final Handler purchaseFlowHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 1:
            {
                Bundle bundle = new Bundle();
                bundle.putInt("product_id", productId);
                bundle.putString("pricing_type_code", pricingTypeCode);
                bundle.putString("product_type", productInfo.product.productType);
                bundle.putParcelable("product_info", productInfo);
                ScreenNavigator.navigateForResult(
                        TvStoreSeasonDetail.this,
                        ScreenNavigator.Screen.PURCHASE_FLOW, bundle,
                        4);
            }
                break;
            }
        }
    };

    /**
     * Given to ErrorNotifier. It routes on arg1 and passes msg.what on: arg1 0, 1 and 2 go to
     * finishHandler, which finishes only when what is 1, and arg1 9 goes to webHandler. Other arg1
     * values are ignored.
     */
    public Handler errorHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.arg1)
            {
            case 0:
            case 1:
            case 2:
                finishHandler.sendEmptyMessage(msg.what);
                break;
            case 9:
                webHandler.sendEmptyMessage(msg.what);
                break;
            }
        }
    };

    /**
     * Used as the dismiss handler for the could_not_find_server alert. It finishes only if nothing
     * loaded in the meantime, so a later successful response keeps the screen open.
     */
    public final Handler finishOnResumeHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 1:
                if (!loaded)
                    finish();
                break;
            }
        }
    };

    /**
     * Finishes the screen on what 1; used when the server returns an error result code and by
     * errorHandler.
     */
    public final Handler finishHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 1:
                finish();
                break;
            }
        }
    };

    /**
     * On what 1 it opens a fixed web address with ACTION_VIEW; it is reached through errorHandler
     * for arg1 9.
     */
    public final Handler webHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 1:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://www.google.com")));
                break;
            }
        }
    };

    /**
     * Receives every broadcast registered in onResume. Content-provider responses are matched to
     * the pending request by id, image updates refresh covers, and the sd-card actions create or
     * close the static dialog. It is unregistered in onPause, so responses that arrive while
     * paused are not handled here.
     */
    private BroadcastReceiver responseReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            if (intent != null)
            {
                String action = intent.getAction();
                if (action != null)
                {
                    if (action.equals("com.samsung.mediahub.contentProvider.RESPONSE"))
                    {
                        Bundle extras = intent.getExtras();
                        if (extras != null)
                        {
                            // Stays -1 unless a branch below records a message, so showResult
                            // shows nothing for successful or unmatched responses.
                            int status = -1;
                            CharSequence title = null;
                            Handler handler = null;

                            // Decoded once and used for both request-id comparisons below.
                            RequestMessage message = contentProvider
                                    .getRequestMessage(extras);
                            if (!extras.getBoolean("response_msg"))
                            {
                                int errorCode = extras
                                        .getInt("error_code");
                                String errorString = extras
                                        .getString("error_msg");
                                // ErrorNotifier gets paused and loaded so it can pick how to
                                // report the error; errorHandler may finish the screen or open a
                                // web page afterwards.
                                ErrorNotifier.handleError(TvStoreSeasonDetail.this, paused, loaded, errorCode, errorString, errorHandler);
                                // Before loading, the progress view is swapped for the content
                                // even on error, so the screen does not remain stuck on the
                                // spinner.
                                if (!loaded)
                                {
                                    if (NetworkHelper
                                            .getScreenLayoutClass(context) == 1)
                                        switchView(progressLayout, mainListLayout);
                                    else
                                        switchView(progressLayout, detailLayout);
                                }

                            }
                            else if (contentProvider.matchesRequestId(message,
                                    categoryRequestId))
                            {
                                try
                                {
                                    // removeObject both reads and drops the cached result, so each
                                    // response is consumed once.
                                    final CommonStructure.StoreCategory returnedCategories = (CommonStructure.StoreCategory) ResultCache
                                            .removeObject(message.requestId);
                                    if (returnedCategories != null)
                                    {
                                        if (returnedCategories.resultCode == 0)
                                        {
                                            // Replaced in place because LeftMenuAdapter holds this
                                            // list; the copy sent to submitList is a separate list
                                            // from categories.
                                            categories.clear();
                                            categories.addAll(returnedCategories.categoryList);
                                            scrollToSelectedCategory();
    
                                            // refresh images
                                            final ArrayList tempList = new ArrayList();
                                            tempList.addAll(categories);
                                            contentProvider
                                                    .submitList(tempList, 0);
                                        }
                                        else
                                        {
                                            // A server-side error code shows the server's message,
                                            // or a message for the code, and finishes the screen
                                            // when dismissed, but only before loading; once
                                            // loaded, showResult makes it a toast.
                                            status = 10;// display string
                                            title = MediaHubUtils.getValueOrError(
                                                    context,
                                                    returnedCategories.clientMessage,
                                                    returnedCategories.resultCode);
                                            handler = finishHandler;
                                        }
                                    }
                                    else
                                    {
                                        // A missing result uses finishOnResumeHandler instead,
                                        // which finishes only if the screen is still not loaded
                                        // when the alert is dismissed.
                                        status = 10;// display string
                                        title = getText(R.string.could_not_find_server);
                                        handler = finishOnResumeHandler;
                                    }
                                }
                                catch (ClassCastException ex)
                                {// unexpected result: request the categories again
                                    // A cached object of another type gets the category request
                                    // sent again with the same parameters, under a new id.
                                    Bundle params = new Bundle();
                                    params.putString(
                                                "product_Type_Code",
                                                "02");
                                    categoryRequestId = contentProvider
                                            .sendRequest(8,
                                                    params);
                                }
                            }
                            else if (contentProvider.matchesRequestId(message,
                                    productInfoRequestId))
                            {
                                try
                                {
                                    // Removed by productInfoRequestId, which equals the message's
                                    // id once matchesRequestId has accepted it.
                                    CommonStructure.ProductInfo returnedInfo = (CommonStructure.ProductInfo) ResultCache
                                            .removeObject(productInfoRequestId);
                                    if (returnedInfo != null)
                                    {
                                        if (returnedInfo.resultCode == 0)
                                        {// productInfo
                                            // productInfo and product must both be set before
                                            // anything below runs, since updateDetailInfo,
                                            // updateEpisodeList and the button listener read them.
                                            productInfo = returnedInfo;
                                            product = returnedInfo.product;
    
                                            purchaseFlowType = MediaHubUtils
                                                    .getPricingState(
                                                            TvStoreSeasonDetail.this,
                                                            productInfo.product.pricingTypeList);
    
                                            // On tablets, a separate copy of the episode list is
                                            // submitted to the content provider, like the
                                            // categories. On phones, the action bar takes the
                                            // parent title once, unless the intent already
                                            // supplied one.
                                            if (NetworkHelper
                                                    .getScreenLayoutClass(context) == 1)
                                            {
                                                // update episodes
                                                final ArrayList episodes = new ArrayList();
                                                episodes.addAll(returnedInfo.relevantProductList.relevantProducts);
                                                contentProvider.submitList(
                                                        episodes, 0);
                                            }
                                            else
                                            {
                                                if (parentTitle == null)
                                                {
                                                    parentTitle = productInfo.product.parentProductTitle;
                                                    setActionBarTitle(parentTitle);
                                                }
                                            }
                                            
                                            // Must precede updateDetailInfo, which counts these
                                            // episodes.
                                            episodes = productInfo.relevantProductList.relevantProducts;
                                            hdOption = MediaHubUtils
                                                    .getFormatMode(product.formatList);
                                            // Order matters. updateDetailInfo sets the button from
                                            // the server's purchase data. updatePurchaseState then
                                            // applies any result that arrived before loading and
                                            // overrides that label. updateEpisodeList rebuilds the
                                            // rows. Last, a purchase that waited on sign-in
                                            // resumes only if the season is still unbought.
                                            updateDetailInfo();
                                            loaded = true;
                                            if (!wasLoaded
                                                    && optionsMenu != null)
                                            {
                                                wasLoaded = true;
                                            }
                                            if (pendingResultCode >= 0)
                                                updatePurchaseState();
    
                                            updateEpisodeList();
                                            if (productInfo.purchaseData.orderId == 0 && requestState == RequestState.Request_PurchaseFlowBuy)
                                            {
                                                startPurchase();
                                            }
                                            // Reset after every successful product-info response,
                                            // so a sign-in started for purchase resumes at most
                                            // once.
                                            requestState = RequestState.Not_Request;
                                        }
                                        else
                                        {
                                            status = 10;// display string
                                            title = MediaHubUtils.getValueOrError(
                                                    context,
                                                    returnedInfo.clientMessage,
                                                    returnedInfo.resultCode);
                                            handler = finishHandler;
                                        }
                                    }
                                    else
                                    {
                                        status = 10;// display string
                                        title = getText(R.string.could_not_find_server);
                                        handler = finishOnResumeHandler;
                                    }
                                    // The progress view is replaced in every outcome except a cast
                                    // failure, where a new request keeps the spinner up.
                                    if (NetworkHelper
                                            .getScreenLayoutClass(context) == 1)
                                        switchView(progressLayout,
                                                mainListLayout);
                                    else
                                        switchView(progressLayout,
                                                detailLayout);
                                }
                                catch (ClassCastException ex)
                                {// unexpected result: request the product info again
                                    Bundle params = new Bundle();
                                    params.putInt(
                                                "product_id",
                                                productId);
                                    productInfoRequestId = contentProvider
                                            .sendRequest(10,
                                                    params);
                                }
                            }

                            // Runs for both request types; the unmatched or successful paths leave
                            // status at -1.
                            showResult(status, title, handler);
                        }
                    }
                    else if (action
                            .equals("com.samsung.mediahub.contentProvider.RESPONSE_IMAGE_UPDATED"))
                    {
                        // Image fetches finish asynchronously; once an image is available the
                        // cover is reloaded, and on tablets both list adapters redraw so their
                        // rows pick up new thumbnails.
                        if (loaded && productInfo != null)
                            MediaHubUtils.loadImageOrDefault(coverArt, productInfo.product.thumbnailUrl, 2);
                        if (NetworkHelper
                                .getScreenLayoutClass(context) == 1)
                        {
                            leftMenuAdapter.notifyDataSetChanged();
                            episodeAdapter.notifyDataSetChanged();
                        }

                    }
                    else if(action.equals("dismiss_insert_sdcard_dialog") ||
                            action.equals("dismiss_only_insert_sdcard_dialog")) 
                    {
                        if (sInsertSdcardDialog != null) {
                            sInsertSdcardDialog.dismiss();
                            sInsertSdcardDialog = null;
                        }
                    }
                    else if (action.equals("create_insert_sdcard_dialog"))
                    {
                        // Kept in the static field so a later dismiss broadcast can close it,
                        // including from another instance of this screen.
                        sInsertSdcardDialog = CommonDialog.showSdCardInserted(TvStoreSeasonDetail.this);
                    }
                }
            }
        }
    };

    /**
     * Lets other code mark the screen as unloaded; onResume then shows progress and requests
     * product info again.
     */
    public void setLoaded(boolean loaded)
    {
        this.loaded = loaded;
    }

    /**
     * A long press of MENU sets bLongPress. A short MENU release while the progress view is
     * visible is consumed, so the options menu does not open during loading.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event.isLongPress() && event.getKeyCode() == KeyEvent.KEYCODE_MENU)
            bLongPress = true;
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            if(!bLongPress && progressLayout.getVisibility() == View.VISIBLE)
                return true;
        }
        
        return super.dispatchKeyEvent(event);
    }
    
    public void finish()
    {
        super.finish();
        // On tablets the closing transition is removed.
        if (NetworkHelper.getScreenLayoutClass(this) == 1)
            overridePendingTransition(0, 0);
    }

    /**
     * Which action was waiting on sign-in (request code 3); Request_My_Page and Request_My_Media
     * navigate after sign-in, and Request_PurchaseFlowBuy resumes the purchase after product info
     * reloads.
     */
    private enum RequestState
    {
        Not_Request,
        Request_My_Page,
        Request_My_Media,
        Request_PurchaseFlowBuy
    }
    
    /**
     * Request code 3 is sign-in, 4 is the purchase flow, and 7 finishes this screen on result 0.
     * For sign-in, only result 1 continues the pending action; other results do nothing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode)
        {
        case 3:
            switch (resultCode)
            {
            case 1:
                // My Media: the screen is marked unloaded and the TV store screens are closed
                // before navigating, to the My Media screen on tablets or the main tab on phones.
                if(requestState == RequestState.Request_My_Media)
                {
                    loaded = false;
                    finishAllScreens();
                    if (NetworkHelper.getScreenLayoutClass(this) == 1)
                    {
                       ScreenNavigator.navigateWithExtras(this, ScreenNavigator.Screen.MY_MEDIA, null);
                    }
                    else
                    {   
                        MediaHubUtils.openMainTab(this, MediaHubConstants.MainTab.MY_MEDIA.ordinal());
                    }
                    requestState = RequestState.Not_Request;
                }
                else if(requestState == RequestState.Request_My_Page)
                {
                    loaded = false;
                    finishAllScreens();
                    requestState = RequestState.Not_Request;
                    ScreenNavigator.navigateWithExtras(this, ScreenNavigator.Screen.MY_PAGE, null);
                }
                else
                {
                      // Any other state, including a pending purchase, reloads product info with
                      // the progress view shown; the receiver then starts the purchase if
                      // requestState asks for it.
                      showOnlyFirst(progressLayout, null);
                      Bundle params = new Bundle();
                      params.putInt("product_id",
                                    productId);
                      productInfoRequestId = contentProvider
                                    .sendRequest(10,
                                            params);
                }
                    break;
            default:
                break;
            }
        
            break;
            
        case 4:
            // With product info loaded, a delivered purchase (result not 4, extras present)
            // removes the first matching pricing type. For example, [01, 03] with 03 purchased
            // leaves [01]. It then writes download records for every episode not already recorded
            // under "01" or "02".
            if (productInfo != null)
            {
                Bundle extras = null;
                if (data != null)
                    extras = data.getExtras();

                // update product purchase state for all media files
                if (resultCode != 4
                        && extras != null)
                {
                    final CommonStructure.ProductPurchaseRequest purchaseInfo = extras
                            .getParcelable("products_purchase_info");
                    final DownloadDatabase db = DownloadDatabase.getInstance(this);

                    for (int i = 0; i < productInfo.product.pricingTypeList.size(); i++)
                    {
                        if (((CommonStructure.PricingTypeList) productInfo.product.pricingTypeList.get(i)).pricingTypeCode.equals(purchaseInfo.pricingTypeCode))
                        {
                            productInfo.product.pricingTypeList.remove(i);
                            break;
                        }
                    }

                    for (int i = 0; i < productInfo.relevantProductList.relevantProducts.size(); i++)
                    {
                        if (!db.hasRecord(((CommonStructure.ContentsList) productInfo.relevantProductList.relevantProducts.get(i)).productId, "01")
                                && !db.hasRecord(((CommonStructure.ContentsList) productInfo.relevantProductList.relevantProducts.get(i)).productId, "02"))
                        {
                            db.insertProduct(
                                    this,
                                    new CommonStructure.ProductDetail(
                                            (CommonStructure.ContentsList) productInfo.relevantProductList.relevantProducts.get(i),
                                            purchaseInfo, productInfo.product.productTitle,
                                            productInfo.purchaseData.rentDays), true);
                        }
                    }
                }

                // Results 1 and 2 show a toast and 3 is silent; every other result returns here,
                // skipping the refresh and the button change below.
                switch (resultCode)
                {
                case 1:
                case 2:
                    if (resultCode == 1)
                    {
                        Toast.makeText(this,
                                getText(R.string.seasonpass_cannot_download),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                    else
                    {
                        Toast.makeText(this,
                                getText(R.string.seasonpass_cannot_play),
                                Toast.LENGTH_SHORT).show();
                        break;
                    }
                case 3:
                    break;
                default:
                    return;
                }

                // Without extras the state is unknown, so product info is requested again. With
                // extras the purchase fields are copied into purchaseData, so a later
                // updateDetailInfo sees orderId above 0 and keeps the button disabled.
                if(extras == null)
                {   
                    showOnlyFirst(progressLayout, null);
                    Bundle params = new Bundle();
                    params.putInt("product_id",
                                  productId);
                      productInfoRequestId = contentProvider
                                  .sendRequest(10,
                                          params);
                }
                else
                {
                    final CommonStructure.ProductPurchaseRequest purchaseInfo = extras
                            .getParcelable("products_purchase_info");
                    productInfo.purchaseData.orderId = purchaseInfo.orderId;
                    productInfo.purchaseData.purchaseDate = purchaseInfo.purchaseDate;
                    productInfo.purchaseData.pricingTypeCode = purchaseInfo.pricingTypeCode;
                    productInfo.purchaseData.dueDate = purchaseInfo.dueDate;

                }
                    // Runs for results 1, 2 and 3 whether or not extras were present.
                    seasonPassButton.setEnabled(false);
                    seasonPassButton.setText(getText(R.string.you_purchased));

            }
            else
            {

                // Product info is not loaded yet, so the result and request are kept and product
                // info is requested; the receiver applies them through updatePurchaseState once it
                // has productInfo.
                Bundle extras = null;
                if (data != null)
                    extras = data.getExtras();

                pendingResultCode = resultCode;
                if (extras != null)
                {
                    pendingPurchaseRequest = extras
                            .getParcelable("products_purchase_info");
                }
                showOnlyFirst(progressLayout, null);
                Bundle params = new Bundle();
                params.putInt("product_id",
                        productId);
                productInfoRequestId = contentProvider
                        .sendRequest(
                                10,
                                params);
            }

            break;
        case 7:
            if (resultCode == 0)
                finish();

            break;
        
        }
    }

    /**
     * The activity is kept across this change, so refreshLayout rebuilds the views and refills
     * them from the fields instead of requesting data again.
     */
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        refreshLayout();
    }

    public boolean onContextItemSelected(MenuItem item)
    {
        return super.onContextItemSelected(item);
    }

    /**
     * Sets the defaults that later steps rely on: categoryOrder 1, loaded false and
     * pendingResultCode -1. Reads the product id and category order from the intent, then builds
     * the views. Requests are sent later in onResume.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        sInstance = TvStoreSeasonDetail.this;
        
        contentProvider = ContentProviderHelper.connect(this);

        categoryOrder = 1;
        availableOnly = false;
        loaded = false;
        pendingResultCode = -1;
        pendingPurchaseRequest = null;
        
        groupExpandedStates = new ArrayList();
        // Two flags, for the purchase-info and description groups, both starting clipped.
        for(int i=0; i < 2; i++)
            groupExpandedStates.add(false);

        Bundle bundle = ScreenNavigator.getIntentExtras(this);
        if (bundle != null)
        {
            productId = bundle.getInt("product_id");
            categoryOrder = bundle.getInt("category_order", 1);

            // Only with layout class 0 does the intent's parent title go into the action bar;
            // otherwise the receiver may set it from the response.
            if (NetworkHelper.getScreenLayoutClass(this) == 0)
            {
                parentTitle = bundle.getString("parent_product_title");
                if(parentTitle != null)
                    setActionBarTitle(parentTitle);
            }
        }
        
        // On tablets refreshLayout calls initViews again and shows the progress view, since
        // nothing is loaded yet.
        initViews();

        // Initial view
        if (NetworkHelper.getScreenLayoutClass(this) == 1)
            refreshLayout();
        
        setActionBar(this, ScreenNavigator.Screen.TV_STORE_SEASON_DETAIL, false);

    }

    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
    }
    

    /**
     * Built once by onCreateDialog(11) and reused by the long-press handlers.
     */
    AlertDialog contextDialog = null;
    
    /**
     * Id 11 builds a dialog titled with the selected episode and a single item that opens its
     * detail screen. It returns null when no episode is selected. Two dialogs come from the
     * builder: one is stored in contextDialog and the other is returned. Other ids return an empty
     * dialog.
     */
    protected Dialog onCreateDialog(int id)
    {

        AlertDialog dialog = null;
        Builder builder = new AlertDialog.Builder(this);

        switch (id)
        {
        case 11:
        {
            if (selectedContent == null)
                return null;
            builder = new AlertDialog.Builder(this);
            builder.setTitle(selectedContent.productTitle);
            builder.setIcon(0);
            builder.setItems(
                    new CharSequence[] { 
                            getText(R.string.view_detail),
                    },
                    new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog,
                                int which)
                        {
                            switch (which)
                            {

                            case 0:
                            {// view detail
                                Bundle extras = new Bundle();
                                extras.putInt("product_id", selectedContent.productId);
                                ScreenNavigator.navigateWithExtras(TvStoreSeasonDetail.this, ScreenNavigator.Screen.TV_STORE_EPISODE, extras);
                                // With layout class 0 the expandable list is enabled again after
                                // leaving for the episode screen.
                                if(NetworkHelper.getScreenLayoutClass(TvStoreSeasonDetail.this) == 0)
                                    expandableList.setEnabled(true);
                            }
                                break;

                            default:
                                break;
                            }
                        }

                    });

            contextDialog = builder.create();
        }
            // falls through: the returned dialog is created from the same builder

        default:
        {
            dialog = builder.create();
            break;
        }
        }

        return dialog;
    }

    /**
     * Search starts disabled and is enabled by switchView once the first response or error has
     * replaced the progress view.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.om_store_detail, menu);
        mMenuSearch = menu.findItem(R.id.om_search);
        mMenuSearch.setEnabled(false);

        SearchView view = (SearchView) mMenuSearch.getActionView();
        view.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_ACTION_SEARCH);
        setSearchView(view, false);

      return super.onCreateOptionsMenu(menu);
    }

    protected void onDestroy()
    {
        sInstance = null;
        
        super.onDestroy();
    }

    /**
     * Help opens with screen id "0130". My Media and My Page first check whether sign-in is
     * needed; if it is, they record the action in requestState and start sign-in with request code
     * 3, otherwise they close the TV store screens and navigate directly. The home button is
     * consumed in every case.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
        case R.id.om_help:
        {
            Bundle extras = new Bundle();
            extras.putString("help_screen_id", "0130");
            ScreenNavigator.navigateWithExtras(this,
                    ScreenNavigator.Screen.HELP, extras);
        }
            break;
        case R.id.om_mediahub_home:
        {
            if (NetworkHelper.getScreenLayoutClass(this) == 0)
            {
                MediaHubUtils.openMainTab(this, MediaHubConstants.MainTab.HOME.ordinal());
            }
            else
            {
                MediaHubUtils.openMain(this);
            }
        }
            break;
        case R.id.om_my_media:
        {
            if (MediaHubUtils.needsDbUpdate(TvStoreSeasonDetail.this))
            {
                requestState = RequestState.Request_My_Media;
                ScreenNavigator.navigateForResult(
                        TvStoreSeasonDetail.this,
                        ScreenNavigator.Screen.SIGN_IN_FLOW, null,
                        3);
            }
            else
            {
                finishAllScreens();
                if (NetworkHelper.getScreenLayoutClass(this) == 1)
                {
                  ScreenNavigator.navigateWithExtras(this, ScreenNavigator.Screen.MY_MEDIA, null);
                }
                else
                {   
                    MediaHubUtils.openMainTab(this, MediaHubConstants.MainTab.MY_MEDIA.ordinal());
                }
            }
            break;
        }
        case R.id.om_my_page:
        {
            if (MediaHubUtils.needsSignInUpdate(TvStoreSeasonDetail.this))
            {
                requestState = RequestState.Request_My_Page;
                ScreenNavigator.navigateForResult(
                        TvStoreSeasonDetail.this,
                        ScreenNavigator.Screen.SIGN_IN_FLOW, null,
                        3);
            }
            else
            {
                finishAllScreens();
                ScreenNavigator.navigateWithExtras(this, ScreenNavigator.Screen.MY_PAGE, null);
            }
            break;
        }
        case android.R.id.home:
        {
            // When the current screen is not MEDIA_HUB, this closes the search and the screen. On
            // tablets it also finishes the season list and opens the main screen.
            if (ScreenNavigator.getCurrentScreen() != ScreenNavigator.Screen.MEDIA_HUB)
            {
                searchClose(true);
                finish();
                if (NetworkHelper.getScreenLayoutClass(this) == 1)
                {
                    if(TvStoreSeasonList.getInstance() != null)
                        TvStoreSeasonList.getInstance().finish();
                    ScreenNavigator.navigate(this, ScreenNavigator.Screen.MEDIA_HUB);
                    MediaHubUtils.openMain(this);
                }
                overridePendingTransition(0, 0);
            }
        }  
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * paused is checked by ErrorNotifier. The receiver is unregistered here because onResume
     * registers it again, so each resume is paired with one registration.
     */
    protected void onPause()
    {
        paused = true;
        super.onPause();

        MediaHubUtils.saveListPosition(this, leftMenuList);
        unregisterReceiver(responseReceiver);
    }

    protected void onPostCreate(Bundle savedInstanceState)
    {
        // selectedContent is not kept across recreation, so a restored dialog 11 would have no
        // episode and onCreateDialog would return null.
        super.onPostCreate(savedInstanceState);

        // prevents dialog from reloading
        if (savedInstanceState != null)
            removeDialog(11);
    }

    /**
     * My Page is always shown. Help appears only with the tablet layout class, and MediaHub home
     * and My Media only on phones. wasLoaded is synchronised with loaded each time the menu is
     * prepared.
     */
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        optionsMenu = menu;

        final MenuItem item1 = optionsMenu.findItem(R.id.om_my_page);
        final MenuItem item2 = optionsMenu.findItem(R.id.om_mediahub_home);
        final MenuItem item3 = optionsMenu.findItem(R.id.om_help);

        final MenuItem myMediaItem = optionsMenu.findItem(R.id.om_my_media);

        menuVisible = true;
        item1.setVisible(menuVisible);

        if (NetworkHelper.getScreenLayoutClass(this) == 1)
        {
            item3.setVisible(menuVisible);
        }
        else
        {
            item3.setVisible(false);
        }

        wasLoaded = loaded;

        if (NetworkHelper.getScreenLayoutClass(this) == 1)
        {
            item2.setVisible(false);
            myMediaItem.setVisible(false);
        }
        else
        {
            myMediaItem.setVisible(menuVisible);
            item2.setVisible(menuVisible);
        }
        
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Marks this as the current screen and registers the receiver before any request is sent, so
     * no response is missed. Requests go out only when ServiceReadyCheck reports the content
     * provider ready.
     */
    protected void onResume()
    {

        super.onResume();
        ScreenNavigator.navigate(this, ScreenNavigator.Screen.TV_STORE_SEASON_DETAIL);
        paused = false;

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.mediahub.contentProvider.RESPONSE");
        filter.addAction("com.samsung.mediahub.contentProvider.RESPONSE_IMAGE_UPDATED");
        filter.addAction("create_insert_sdcard_dialog");
        filter.addAction("dismiss_insert_sdcard_dialog");
        filter.addAction("dismiss_only_insert_sdcard_dialog");
        MediaHubUtils.registerAppReceiver(this, responseReceiver, filter);

        if (ServiceReadyCheck.checkReady(this, contentProvider))
        {
            if(NetworkHelper.getScreenLayoutClass(this) == 1)
            {
               
                // Cached categories are used directly with no request; otherwise a category
                // request is sent with the progress view shown and handled by the receiver.
                CommonStructure.StoreCategory cachedCategories = CategoryCache
                    .getSecondaryCategoryRoot();
                if(cachedCategories != null)
                {
                    categories.clear();
                    categories.addAll(cachedCategories.categoryList);
    
                    final ArrayList tempList = new ArrayList();
                    tempList.addAll(categories);
                    contentProvider.submitList(tempList, 0);
                    
                    scrollToSelectedCategory();
                }
                else
                {
                    // load categories
                    showOnlyFirst(progressLayout, mainListLayout);
                    Bundle params = new Bundle();
                    params.putString(
                            "product_Type_Code",
                            "02");
                    categoryRequestId = contentProvider
                            .sendRequest(8,
                                    params);
                }
            }

            // Product info is requested on every resume until a response has loaded, and skipped
            // when no product id was supplied.
            if (!loaded)
            {
                if (NetworkHelper.getScreenLayoutClass(this) == 1)
                    showOnlyFirst(progressLayout, mainListLayout);
                else
                    showOnlyFirst(progressLayout, detailLayout);
                
                if(productId != 0)
                {
                    Bundle params = new Bundle();
                    params.putInt("product_id",
                            productId);
                    productInfoRequestId = contentProvider
                            .sendRequest(10,
                                    params);
                }
            }
        }
    }

    protected void onStart()
    {
        super.onStart();
    }

    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Phone adapter over listItems, shared by reference. Type-0 groups carry a child pair whose
     * int picks the info (0) or description (1) row. Type-1 groups are episodes and type-2 groups
     * are separators, both without children. Child rows are clipped to a maximum height unless
     * their flag in groupExpandedStates is set.
     */
    public class DetailExpandableAdapter extends BaseExpandableListAdapter
    {
        private LayoutInflater inflater;
        private Context context;
        private ArrayList groups;
        private InfoHolder infoHolder = null;
        private SynopsisHolder synopsisHolder = null;
        /**
         * Clipping heights taken from MediaHubUtils.getDetailInfoMinHeight and
         * getSynopsisMinHeight; rows with more content are cut to these values while collapsed.
         */
        private final int infoMaxHeight, synopsisMaxHeight;

        public DetailExpandableAdapter(Context context, ArrayList items)
        {
            this.context = context;
            inflater = LayoutInflater.from(context);
            groups = items;
            infoMaxHeight = MediaHubUtils.getDetailInfoMinHeight(TvStoreSeasonDetail.this);
            synopsisMaxHeight = MediaHubUtils.getSynopsisMinHeight(TvStoreSeasonDetail.this);
        }

        /**
         * Out-of-range or null groups give an empty pair instead of throwing; otherwise the
         * group's single child is returned whatever childPosition is.
         */
        public Object getChild(int groupPosition, int childPosition)
        {
            if(groups == null || groups.size() <= 0 || groups.get(groupPosition) == null || groupPosition < 0 || groups.size() <= groupPosition)
                return new CommonStructure.ObjectIntPair();
            return ((CommonStructure.NodeLink) groups.get(groupPosition)).child;
        }

        public long getChildId(int groupPosition, int childPosition)
        {
            if(groupPosition < 0)
                return 0;
            
            // same id since no need to differentiate
            return childPosition;
        }

        /**
         * Returns the pair's int, 0 or 1, which stays below getChildTypeCount so the list can
         * recycle rows per type.
         */
        public int getChildType(int groupPosition, int childPosition)
        {
            return ((CommonStructure.NodeLink) groups.get(groupPosition)).child.type;
        }

        public int getChildTypeCount()
        {
            return 2;
        }

        /**
         * The row layout follows the child pair's int: 0 builds the info row (studio, actors,
         * directors) and 1 the description row. Listeners are added only when a row is first
         * inflated and remove themselves after their first call. The content height is therefore
         * recorded once, and a recycled row just reapplies the clip from that height.
         */
        public android.view.View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
        {
            CommonStructure.ObjectIntPair childData = ((CommonStructure.NodeLink) groups.get(groupPosition)).child;
            final CommonStructure.ProductSummary groupContents =
                    (CommonStructure.ProductSummary) childData.value;

            switch (childData.type) {
            // detail view pane
            case 0: {
                if(convertView == null)
                {
                    convertView = inflater.inflate(R.layout.store_detail_info_row, null);
                    infoHolder = new InfoHolder();

                    infoHolder.infoLayout = (LinearLayout) convertView.findViewById(R.id.ll_info_view);
                    infoHolder.actorsLayout = (LinearLayout) convertView.findViewById(R.id.ll_actors);
                    infoHolder.directorsLayout = (LinearLayout) convertView.findViewById(R.id.ll_directors);
                    infoHolder.sizeLayout = (LinearLayout) convertView.findViewById(R.id.ll_size);
                    infoHolder.studioLayout = (LinearLayout) convertView.findViewById(R.id.ll_studio);
                    infoHolder.actorsView = (TextView) convertView.findViewById(R.id.tv_actors);
                    infoHolder.directorsView = (TextView) convertView.findViewById(R.id.tv_directors);
                    infoHolder.sizeView = (TextView) convertView.findViewById(R.id.tv_size);
                    infoHolder.studioView = (TextView) convertView.findViewById(R.id.tv_studio);
                    infoHolder.sizeLayout.setVisibility(View.GONE);
                    
                    final View root = convertView;
                    convertView.getViewTreeObserver().addOnGlobalLayoutListener
                    (
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            public void onGlobalLayout() {
                                root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                
                                // Leaves an existing measurement alone if this one differs.
                                // Otherwise it records measured height minus padding. For example,
                                // a 330 px layout with 15 px padding top and bottom gives 300;
                                // with infoMaxHeight 200 the row is cut to 200 unless its flag is
                                // set, when it wraps its content. The invalidation redraws the
                                // groups so the more icon reflects the new height.
                                if (infoHeight > 0
                                        && (infoHeight != (infoHolder.infoLayout.getMeasuredHeight() -
                                            infoHolder.infoLayout.getPaddingTop() - infoHolder.infoLayout.getPaddingBottom())))
                                   return;
                                infoHeight = infoHolder.infoLayout.getMeasuredHeight() -
                                             infoHolder.infoLayout.getPaddingTop() -
                                             infoHolder.infoLayout.getPaddingBottom();
                                if (infoHeight > infoMaxHeight)
                                {
                                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, infoMaxHeight);
                                    if((Boolean)groupExpandedStates.get(groupPosition))
                                        lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                                    infoHolder.infoLayout.setLayoutParams(lp);
                                }
                                notifyDataSetInvalidated();
                            }
                        }
                    );
                    
                    convertView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            root.removeOnLayoutChangeListener(this);
                            // A backup for rows whose global layout ran before measuring: it
                            // records the height only if none exists yet, then clips the same way.
                            if (infoHeight > 0)
                               return;
                            infoHeight = infoHolder.infoLayout.getMeasuredHeight() -
                                         infoHolder.infoLayout.getPaddingTop() -
                                         infoHolder.infoLayout.getPaddingBottom();
                            if (infoHeight > infoMaxHeight)
                            {
                                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, infoMaxHeight);
                                if((Boolean)groupExpandedStates.get(groupPosition))
                                    lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                                infoHolder.infoLayout.setLayoutParams(lp);
                            }
                            notifyDataSetChanged();
                        }
                    });
                    
                    convertView.setTag(infoHolder);
                }
                else
                {
                    infoHolder = (InfoHolder) convertView.getTag();
                }
                if(groupContents.studio != null && groupContents.studio.length() > 0)
                {
                    infoHolder.studioView.setText(groupContents.studio);
                    infoHolder.studioLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    infoHolder.studioLayout.setVisibility(View.GONE);
                }
                if(groupContents.actors != null && groupContents.actors.length() > 0)
                {
                    // Actors and directors become link text through MediaHubUtils.setLinkText with
                    // the "02", "people" and 5 arguments, instead of plain text.
                    MediaHubUtils.setLinkText(TvStoreSeasonDetail.this, infoHolder.actorsView, groupContents.actors, "02", "people", 5);
                    infoHolder.actorsLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    infoHolder.actorsLayout.setVisibility(View.GONE);
                }

                if(groupContents.directors != null && groupContents.directors.length() > 0)
                {
                    MediaHubUtils.setLinkText(TvStoreSeasonDetail.this, infoHolder.directorsView, groupContents.directors, "02", "people", 5);
                    infoHolder.directorsLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    infoHolder.directorsLayout.setVisibility(View.GONE);
                }
                
                // Recycled rows get the clip again from the stored height, since their listeners
                // are already gone.
                if(infoHeight > 0 && infoHeight > infoMaxHeight)
                {
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, infoMaxHeight);
                    if((Boolean)groupExpandedStates.get(groupPosition))
                        lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                    infoHolder.infoLayout.setLayoutParams(lp);
                }
                
                // Side padding uses the landscape dimension in landscape and the other dimension
                // in portrait; top and bottom padding are kept.
                final int p_h = getResources().getDimensionPixelSize(R.dimen.movie_store_detail_padding_h);
                final int p_v = getResources().getDimensionPixelSize(R.dimen.movie_store_detail_padding_v);
                if (MediaHubUtils.isLandscape(TvStoreSeasonDetail.this))
                    infoHolder.infoLayout.setPadding(p_h,
                        infoHolder.infoLayout.getPaddingTop(), p_h,
                        infoHolder.infoLayout.getPaddingBottom());
                else
                    infoHolder.infoLayout.setPadding(p_v,
                        infoHolder.infoLayout.getPaddingTop(), p_v,
                        infoHolder.infoLayout.getPaddingBottom());
            }
                break;

            // description
            case 1: {
                if(convertView == null)
                {
                    convertView = inflater.inflate(R.layout.store_detail_synopsis_row, null);
                    synopsisHolder = new SynopsisHolder();

                    synopsisHolder.synopsisLayout = (LinearLayout) convertView.findViewById(R.id.ll_synopsis_view);
                    synopsisHolder.descriptionView = (TextView) convertView.findViewById(R.id.tv_description);

                    final View root = convertView;
                    convertView.getViewTreeObserver().addOnGlobalLayoutListener
                    (
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            public void onGlobalLayout() {
                                root.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                
                                if (synopsisHeight > 0
                                        && (synopsisHeight != (synopsisHolder.synopsisLayout.getMeasuredHeight() -
                                        		synopsisHolder.synopsisLayout.getPaddingTop() - synopsisHolder.synopsisLayout.getPaddingBottom())))
                                   return;
                                synopsisHeight = synopsisHolder.synopsisLayout.getMeasuredHeight() -
                                		synopsisHolder.synopsisLayout.getPaddingTop() -
                                		synopsisHolder.synopsisLayout.getPaddingBottom();
                                if (synopsisHeight > synopsisMaxHeight)
                                {
                                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, synopsisMaxHeight);
                                    if((Boolean)groupExpandedStates.get(groupPosition))
                                        lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                                    synopsisHolder.synopsisLayout.setLayoutParams(lp);
                                }
                                notifyDataSetInvalidated();
                            }
                        }
                    );
                    
                    convertView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                            root.removeOnLayoutChangeListener(this);
                            if (synopsisHeight > 0)
                               return;
                            synopsisHeight = synopsisHolder.synopsisLayout.getMeasuredHeight() -
                            		synopsisHolder.synopsisLayout.getPaddingTop() -
                            		synopsisHolder.synopsisLayout.getPaddingBottom();
                            if (synopsisHeight > synopsisMaxHeight)
                            {
                                AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, synopsisMaxHeight);
                                if((Boolean)groupExpandedStates.get(groupPosition))
                                    lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                                synopsisHolder.synopsisLayout.setLayoutParams(lp);
                            }
                            notifyDataSetChanged();
                        }
                    });
                    
                    convertView.setTag(synopsisHolder);
                }
                else
                {
                    synopsisHolder = (SynopsisHolder) convertView.getTag();
                }
                
                // With an empty description the text is not changed, so a recycled row keeps its
                // previous text.
                if (groupContents.description != null && groupContents.description.length() > 0)
                    synopsisHolder.descriptionView.setText(groupContents.description);
                
                if(synopsisHeight > 0 && synopsisHeight > synopsisMaxHeight)
                {
                    AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, synopsisMaxHeight);
                    if((Boolean)groupExpandedStates.get(groupPosition))
                        lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
                    synopsisHolder.synopsisLayout.setLayoutParams(lp);
                }
                
                final int p_h = getResources().getDimensionPixelSize(R.dimen.movie_store_detail_padding_h);
                final int p_v = getResources().getDimensionPixelSize(R.dimen.movie_store_detail_padding_v);
                if (MediaHubUtils.isLandscape(TvStoreSeasonDetail.this))
                    synopsisHolder.synopsisLayout.setPadding(p_h, synopsisHolder.synopsisLayout.getPaddingTop(), p_h, synopsisHolder.synopsisLayout.getPaddingBottom());
                else
                    synopsisHolder.synopsisLayout.setPadding(p_v, synopsisHolder.synopsisLayout.getPaddingTop(), p_v, synopsisHolder.synopsisLayout.getPaddingBottom());
            }
                break;
            
                default:
                    break;
            }

            return convertView;
        }

        class InfoHolder {
            LinearLayout infoLayout, actorsLayout, directorsLayout, sizeLayout, studioLayout;
            TextView actorsView, directorsView, sizeView, studioView;
        }

        class SynopsisHolder {
            LinearLayout synopsisLayout;
            TextView descriptionView;
        }

        class TitleHolder {
            TextView titleView;
        }

        class SeparatorHolder {
            TextView nameView;

        }

        /**
         * Each group has at most one child: 1 for info groups with a child pair, 0 for episode and
         * separator nodes.
         */
        public int getChildrenCount(int groupPosition)
        {// current limitation to only one child
            if(groups == null || groups.get(groupPosition) == null)
                return 0;
            if (((CommonStructure.NodeLink) groups.get(groupPosition)).child == null)
                return 0;
            return 1;
        }

        /**
         * Returns the node's data, a label String or an episode ContentsList, or an empty NodeLink
         * when the position is out of range.
         */
        public Object getGroup(int groupPosition)
        {
            if(groups == null || groupPosition < 0 || groups.size() <= 0 || groups.size() <= groupPosition)
                return new CommonStructure.NodeLink();
            else
                return ((CommonStructure.NodeLink) groups.get(groupPosition)).data;// String or ContentsList
        }

        public int getGroupCount()
        {
            return (groups == null) ? 0 : groups.size();
        }

        public long getGroupId(int groupPosition)
        {
            if(groupPosition < 0)
                return 0;
            // same id since no need to differentiate
            return groupPosition;
        }

        /**
         * The node type (0 info, 1 episode, 2 separator), within getGroupTypeCount of 3;
         * out-of-range positions count as type 0.
         */
        public int getGroupType(int groupPosition)
        {// NodeLink has types of groups
            if(groups != null && groupPosition >= 0 && groups.size() > 0 && groups.size() > groupPosition)
                return ((CommonStructure.NodeLink) groups.get(groupPosition)).type;
            else
                return 0;
        }

        public int getGroupTypeCount()
        {
            return 3;
        }

        /**
         * A new row is inflated on every call, without using convertView, so the click listeners
         * and tags always belong to this position. The three node types use the group-header,
         * episode and separator layouts.
         */
        public android.view.View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
        {
            CommonStructure.NodeLink groupData = ((CommonStructure.NodeLink) this.groups.get(groupPosition));
            final int p_h = getResources().getDimensionPixelSize(R.dimen.movie_store_detail_padding_h);
            final int p_v = getResources().getDimensionPixelSize(R.dimen.movie_store_detail_padding_v);
            switch (groupData.type) {
            case 0: {
                    convertView = inflater.inflate(R.layout.store_detail_group_row,
                            null);
                    GroupHolder groupHolder = new GroupHolder();
                    groupHolder.categoryView = (TextView) convertView
                            .findViewById(R.id.tv_category);
                    groupHolder.moreImage = (ImageView) convertView
                            .findViewById(R.id.iv_more);
                    convertView.setTag(groupHolder);

                final GroupHolder holder = (GroupHolder) convertView.getTag();
                final CommonStructure.NodeLink holderData = ((CommonStructure.NodeLink) this.groups.get(groupPosition));
                holder.categoryView.setText((String) holderData.data);
                
                // The icon shows the close image while the group's flag is set and the open image
                // otherwise. Type-0 groups sit at the start of the list, before any episode, so
                // their positions fall inside the two flags.
                holder.moreImage.setImageResource((Boolean) groupExpandedStates
                        .get(groupPosition) ? R.drawable.tw_expandable_close
                        : R.drawable.tw_expandable_open);
                        
                        // Position 0 is checked against infoHeight and 1 against synopsisHeight.
                        // For example, infoHeight 150 under a maximum of 200 hides the icon, since
                        // the row is never clipped. While a height is still 0 the icon keeps its
                        // inflated visibility.
                        switch(groupPosition)
                        {
                        case 0:
                            {
                                if(infoHeight > 0)
                                {
                                    if(infoHeight < infoMaxHeight)
                                        holder.moreImage.setVisibility(View.GONE);
                                    else
                                        holder.moreImage.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        case 1:
                            {
                                if(synopsisHeight > 0)
                                {
                                    if(synopsisHeight < synopsisMaxHeight)
                                        holder.moreImage.setVisibility(View.GONE);
                                    else
                                        holder.moreImage.setVisibility(View.VISIBLE);
                                }
                            }
                            break;
                        }
            }
                break;
            case 1: {
                convertView = inflater.inflate(R.layout.episode_row, null);
                TitleHolder titleHolder = new TitleHolder();
                titleHolder.titleView = (TextView) convertView
                        .findViewById(R.id.tv_title);

                convertView.setTag(titleHolder);
                final TitleHolder holder = (TitleHolder) convertView.getTag();
                final CommonStructure.ContentsList episode = (CommonStructure.ContentsList) groupData.data;
                // The row handles its own taps: a click opens the episode screen and a long click
                // opens the shared context dialog, as on tablets.
                convertView.setOnClickListener(new OnClickListener()
                {
                    public void onClick(View v)
                    {
                        Bundle extras = new Bundle();
                        extras.putInt("product_id", episode.productId);
                        ScreenNavigator.navigateWithExtras(TvStoreSeasonDetail.this,
                                ScreenNavigator.Screen.TV_STORE_EPISODE,
                                extras);
                    }
                });
                convertView.setOnLongClickListener(new OnLongClickListener()
                {
                    public boolean onLongClick(View v)
                    {
                        selectedContent = episode;
                        if (selectedContent != null)
                        {
                            if (contextDialog != null)
                            {
                                contextDialog.setTitle(selectedContent.productTitle);
                                contextDialog.setIcon(0);
                                contextDialog.show();
                            }
                            else
                                showDialog(11);
                        }

                        return true;
                    }
                });

                // Phone rows show episodeTitle and pad only the left side, using the same
                // orientation rule as the child rows.
                holder.titleView.setText(episode.episodeTitle);
                
               if (MediaHubUtils.isLandscape(TvStoreSeasonDetail.this))
                   convertView.setPadding(p_h, 0, 0, 0);
               else
                   convertView.setPadding(p_v, 0, 0, 0);
            }
                break;
            // episodes separator
            case 2: {
                convertView = inflater.inflate(R.layout.seperate_row, null);
                SeparatorHolder groupHolder = new SeparatorHolder();
                groupHolder.nameView = (TextView) convertView
                        .findViewById(R.id.tv_seperate_name);
                convertView.setTag(groupHolder);
                final SeparatorHolder holder = (SeparatorHolder) convertView.getTag();
                // The separator text is the label with the episode count built in
                // updateEpisodeList.
                holder.nameView.setText((String)(((CommonStructure.NodeLink)groups.get(groupPosition)).data));
            }
                break;
            default:
                break;
            }

            return convertView;
        }

        class GroupHolder
        {
            TextView categoryView;
            ImageView moreImage;
        }

        /**
         * Ids are simply positions, which the list treats as stable across data changes.
         */
        public boolean hasStableIds()
        {
            return true;
        }

        public boolean isChildSelectable(int groupPosition, int childPosition)
        {
            return true;
        }
    }

    /**
     * Tablet adapter over listItems, shared by reference, where every node is a type-1 episode.
     * Each row shows the episode's productTitle, its air date when present, its thumbnail, its
     * rating text on tablets and its hover preview.
     */
    private class EpisodeAdapter extends BaseAdapter
    {
        private LayoutInflater inflater;
        private ArrayList items;

        public EpisodeAdapter(Context context, ArrayList items)
        {
            inflater = LayoutInflater.from(context);
            this.items = items;
        }

        public int getCount()
        {
            return items.size();
        }

        public Object getItem(int position)
        {
            return items.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        /**
         * Episode nodes return type 1 directly; every node this screen adds on tablets has type 1,
         * so the child branch is not reached there. The value stays below getViewTypeCount of 3.
         */
        public int getItemViewType(int position)
        {
            return (((CommonStructure.NodeLink) items.get(position)).type == 1) ? ((CommonStructure.NodeLink) items
                    .get(position)).type
                    : ((CommonStructure.NodeLink) items.get(position)).child.type;
        }

        /**
         * A new row and holder are made on every call, ignoring convertView, so nothing from an
         * earlier row carries over.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {
            convertView = inflater.inflate(R.layout.episode_row, null);

            EpisodeHolder holder = new EpisodeHolder();

            holder.coverArt = (ImageView) convertView.findViewById(R.id.iv_cover_art);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
            holder.releasedView = (TextView) convertView.findViewById(R.id.tv_released);
            if (NetworkHelper.getScreenLayoutClass(TvStoreSeasonDetail.this) == 1)
            {
                holder.mpaaRatingView = (TextView) convertView.findViewById(R.id.tv_mpaa_rating);
            }

            convertView.setTag(holder);

            CommonStructure.ContentsList episode = (CommonStructure.ContentsList) ((CommonStructure.NodeLink) items.get(position)).data;

            holder.titleView.setText(episode.productTitle);

            // The air date is shown only when the server date is non-empty, formatted by
            // MediaHubUtils.formatServerDate after the air_date label.
            if (episode.releaseDate != null && episode.releaseDate.length() > 0)
            {
                holder.releasedView.setText(getText(R.string.air_date)
                    + MediaHubUtils.formatServerDate(TvStoreSeasonDetail.this, episode.releaseDate, false));
                holder.releasedView.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.releasedView.setVisibility(View.GONE);
            }
            MediaHubUtils.loadImageOrDefault(holder.coverArt, episode.thumbnailUrl, 0);
            
            // The rating text view is looked up only on tablets, so it is also used only there.
            if (NetworkHelper.getScreenLayoutClass(TvStoreSeasonDetail.this) == 1)
            {
                if (episode.mpaaRating != null && !episode.mpaaRating.equals(""))
                {
                    holder.mpaaRatingView.setText(episode.mpaaRating);
                    holder.mpaaRatingView.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.mpaaRatingView.setVisibility(View.GONE);
                }
            }

            HoveringUtils.showListingHovering(TvStoreSeasonDetail.this, holder.coverArt, episode);
            return convertView;
        }

        public int getViewTypeCount()
        {
            return 3;
        }

        class EpisodeHolder
        {
            ImageView coverArt;
            TextView titleView;
            TextView releasedView;
            TextView mpaaRatingView;
        }

    }

}
