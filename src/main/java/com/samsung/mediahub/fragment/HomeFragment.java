/*
 * Builds the home screen from three parts: a GL cover flow of store items, a promotion banner, and
 * a search entry. In landscape the banner is a horizontal view and search is the action-bar search
 * menu; in portrait they are a vertical scroll view and an inline edit text. loadCachedData reads
 * cached JSON from stored values and parses it on background threads, and mediaHandler and
 * bannerHandler write the results into shared fields on the hosting Main activity. Item clicks,
 * banner clicks, deep links and menu choices build Bundles of product and category ids and pass
 * them to ScreenNavigator. onCreate must run first to set main and dataLock, and initViews must
 * run before anything touches the cover flow or banners.
 */
package com.samsung.mediahub.fragment;

import static com.samsung.mediahub.ScreenNavigator.Screen.HELP;
import static com.samsung.mediahub.ScreenNavigator.Screen.MEDIA_HUB;
import static com.samsung.mediahub.ScreenNavigator.Screen.MOVIE_STORE;
import static com.samsung.mediahub.ScreenNavigator.Screen.MOVIE_STORE_DETAIL;
import static com.samsung.mediahub.ScreenNavigator.Screen.MY_PAGE;
import static com.samsung.mediahub.ScreenNavigator.Screen.SIGN_IN_FLOW;
import static com.samsung.mediahub.ScreenNavigator.Screen.TV_STORE;
import static com.samsung.mediahub.ScreenNavigator.Screen.TV_STORE_EPISODE;
import static com.samsung.mediahub.ScreenNavigator.Screen.TV_STORE_SEASON_DETAIL;
import static com.samsung.mediahub.ScreenNavigator.Screen.TV_STORE_SEASON_LIST;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.mediahub.Main;
import com.samsung.mediahub.R;
import com.samsung.mediahub.ScreenNavigator;
import com.samsung.mediahub.helper.NetworkHelper;
import com.samsung.mediahub.config.LayoutMetrics;
import com.samsung.mediahub.common.CommonDialog;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.CommonStructure.ContentsList;
import com.samsung.mediahub.common.CommonStructure.OptionGroup;
import com.samsung.mediahub.common.CommonStructure.ProductItem;
import com.samsung.mediahub.common.CommonStructure.GroupedList;
import com.samsung.mediahub.common.CommonStructure.DeepLink;
import com.samsung.mediahub.common.CommonStructure.ViewFlipperHolder;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.contentProvider.ContentProviderHelper;
import com.samsung.mediahub.customview.CoverFlowGL;
import com.samsung.mediahub.customview.CustomSearchMenu;
import com.samsung.mediahub.customview.MHBannerHorizontalScrollView;
import com.samsung.mediahub.customview.MHBannerScrollView;
import com.samsung.mediahub.parser2.MediaHubParser;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;

public class HomeFragment extends MHBaseFragment {
    /**
     * Number of placeholder ContentsList entries, each built with -1, that refreshCoverFlow shows
     * while no store data is loaded.
     */
    private final int itemCount = 9;
    private final int coverSize = 512;
    private final int startIndex = 0;
    private final int startMode = 1;

    /**
     * Created in onCreate. Each parse thread in loadCachedData holds the write lock from before
     * parsing until after its message is sent, so the cover-flow parse and the banner parse never
     * overlap.
     */
    private ReentrantReadWriteLock dataLock;

    /**
     * Menu passed to onCreateOptionsMenu, kept so the search item can be looked up in it.
     */
    private Menu optionsMenu;
    private LinearLayout progressLayout;

    /**
     * Null until initViews finds it in rootView, which is why most methods check it before use.
     */
    public CoverFlowGL coverFlow = null;
    public MHBannerHorizontalScrollView bannerLandscape = null;
    public MHBannerScrollView bannerPortrait = null;

    /**
     * Set to true by initViews and not cleared anywhere in this class. onConfigurationChanged does
     * nothing until it is true, so a rotation before the views exist is ignored.
     */
    private boolean progressShown = false;

    /**
     * Cover flow position saved in onStop and on a rotation. refreshCoverFlow(true) restores it
     * through updatePosition.
     */
    private float scrollProgress = 0;
    /**
     * Last position reported by the selection listener. A click opens a product only when it lands
     * on this position, so a tap on any other position opens nothing.
     */
    private int selectedIndex = 0;
    
    /**
     * Set in onStart and cleared by the thread that onResume starts, so the cover flow list is
     * reloaded once per start rather than on every resume.
     */
    private boolean needsRefresh = false;

    /**
     * Accepts null because bannerPortrait and progressLayout may never have been found.
     */
    private void showView(View v) {
        if (v != null) {
            v.setVisibility(View.VISIBLE);
        }
    }

    private void hideView(View v) {
        if (v != null) {
            v.setVisibility(View.GONE);
        }
    }

    /**
     * With no stats group or an empty contents list, gives the cover flow itemCount placeholder
     * items (9 with the current value). Otherwise gives it the real list. If main asks to point at
     * a product and auto selection is still on, it jumps to main.pendingProductId. If not, it
     * restores scrollProgress only when refresh is true.
     */
    private void refreshCoverFlow(boolean refresh) {
        if (main.statsGroup == null || main.statsGroup.contentsList.size() <= 0) {
            ArrayList<CommonStructure.ContentsList> itemList = new ArrayList<CommonStructure.ContentsList>();

            for (int i = 0; i < itemCount; i++) {
                itemList.add(new CommonStructure.ContentsList(-1));
            }

            coverFlow.setContantsList(itemList, true);
        } else {
            coverFlow.setContantsList(main.statsGroup.contentsList, true);
            // Pointing at the pending product takes precedence over restoring the scroll position.
            // The touch listener in initViews clears autoSelect on ACTION_DOWN, which turns the
            // jump off.
            if (main.pointToProduct && main.autoSelect) {
                coverFlow.pointToProduct(main.pendingProductId);
            } else {
                if (refresh)
                    coverFlow.updatePosition(scrollProgress);
            }
        }
    }

    /**
     * Picks a detail screen from the product type code and passes product_id together with
     * go_category 0. Codes "01", "03" and "04" are matched; any other code, including an unknown
     * one, goes to TV_STORE_EPISODE. productType must be non-null because equals is called on it.
     * Example: (12, "04") opens TV_STORE_SEASON_DETAIL with product_id 12.
     */
    private void openDetail(int productId, String productType) {
        Bundle bundle = new Bundle();
        bundle.putInt("product_id", productId);
        bundle.putInt("go_category", 0);
        if (productType.equals("01")) {
            ScreenNavigator.navigateWithExtras(getActivity(), MOVIE_STORE_DETAIL, bundle);
        } else if ("03".equals(productType)) {
            ScreenNavigator.navigateWithExtras(getActivity(), TV_STORE_SEASON_LIST, bundle);
        } else if ("04".equals(productType)) {
            ScreenNavigator.navigateWithExtras(getActivity(), TV_STORE_SEASON_DETAIL, bundle);
        } else {
            ScreenNavigator.navigateWithExtras(getActivity(), TV_STORE_EPISODE, bundle);
        }
    }

    /**
     * Sets the title bar top margin and the promotion banner bottom margin from LayoutMetrics,
     * then switches the search UI and banner by orientation. A banner is filled from
     * main.optionGroup only while it has no items, so a filled banner is not reset on each
     * rotation. Both casts assume the two views sit directly in a RelativeLayout.
     */
    private void updateLayoutForMode() {
        // Update top margin for title-bar
        LinearLayout llTitle = (LinearLayout)rootView.findViewById(R.id.ll_home_title);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) llTitle.getLayoutParams();
        params1.topMargin = LayoutMetrics.getItemHeight(getActivity());
        llTitle.setLayoutParams(params1);

        // Update bottom margin for promotion banner
        FrameLayout flPromotio = (FrameLayout)rootView.findViewById(R.id.fl_promotion);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) flPromotio.getLayoutParams();
        params2.bottomMargin = LayoutMetrics.getItemMargin(getActivity());
        flPromotio.setLayoutParams(params2);
    	
        // Landscape shows the search menu item and bannerLandscape, and hides and disables the
        // inline search bar; portrait does the reverse.
        if (MediaHubUtils.isLandscape(getActivity())) {
            if (searchBar != null) {
                searchBar.setVisibility(View.GONE);
                searchEditText.setEnabled(false);
            }
            // searchMenuItem is set only in onCreateOptionsMenu, so it may still be null when this
            // runs.
            if (searchMenuItem != null) {
                searchMenuItem.setVisible(true);
                searchMenu.setEnabled(true);
            }
            showView(bannerLandscape);
            hideView(bannerPortrait);
            if (bannerLandscape != null && bannerLandscape.getItems() == null) {
                OptionGroup optionGroup = main.optionGroup;
                if (optionGroup != null)
                    bannerLandscape.setData(optionGroup, queryPreserved);
            }
        } else {
            if (searchBar != null) {
                searchBar.setVisibility(View.VISIBLE);
                searchEditText.setEnabled(true);
            }
            if (searchMenuItem != null) {
                searchMenu.setEnabled(false);
                searchMenuItem.setVisible(false);
            }
            hideView(bannerLandscape);
            showView(bannerPortrait);
            if (bannerPortrait != null && bannerPortrait.getItems() == null) {
                OptionGroup optionGroup = main.optionGroup;
                if (optionGroup != null)
                    bannerPortrait.setData(optionGroup, queryPreserved);
            }
        }
    }

    /**
     * Inflates the home layout only if rootView is still null, finds the progress view, cover flow
     * and banners, and attaches their listeners. The info bitmap provider is installed only when
     * getScreenLayoutClass returns 1. bannerPortrait is looked up only when it returns 0; for
     * other values it keeps its earlier value, null on first use. Calling this again replaces
     * every listener and provider with new ones.
     */
    private void initViews() {
        if (rootView == null) {
            LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent, so the layout parameters of the XML root are not applied
            // at this point.
            rootView = inflater.inflate(R.layout.home, null);
        }
        progressLayout = (LinearLayout)rootView.findViewById(R.id.ll_progress);
        // Marks setup as done, which onConfigurationChanged checks before doing anything.
        progressShown = true;

        coverFlow = (CoverFlowGL)rootView.findViewById(R.id.glsf_cover_flow);
        if (coverFlow != null) {
            coverFlow.setLoopCoverFlow(false);
            coverFlow.setCoverBitmapProvider(new CoverBitmapProvider());
            if (NetworkHelper.getScreenLayoutClass(getActivity()) == 1) {
                InfoBitmapProvider provider = new InfoBitmapProvider();
                provider.setLayoutId(R.layout.coverflow_info);
                coverFlow.setInfoBitmapProvider(provider);
            }
            coverFlow.setOnItemClickListener(new CoverFlowGL.OnItemClickListener() {
                @Override
                public void onItemClick(ContentsList item, int position) {
                    // Clicks that come before the store is ready, or before any stats group
                    // exists, only show a connecting toast.
                    if (!main.storeReady || main.statsGroup == null) {
                        CommonDialog.showToast(getActivity(), getText(R.string.connecting_server), Toast.LENGTH_SHORT);
                        return;
                    }

                    // Opens a product only when four conditions hold: the tapped position is the
                    // selected one, the list is non-empty, and MediaHubUtils.isRapidClick reports
                    // no rapid click.
                    if (selectedIndex == position &&
                    		main.statsGroup.contentsList != null && 
                    		main.statsGroup.contentsList.size() > 0 &&
                    		!MediaHubUtils.isRapidClick()) {
                    	// Items whose productId is 0 or -1 never open a detail screen.
                    	if (item != null && item.productId != 0 && item.productId != -1)
                    		openProductDetail(item.productId, item.productType);
                    }
                }
            });
            coverFlow.setOnSelectionChangeListener(new CoverFlowGL.OnSelectionChangeListener() {
                @Override
                public void onSelectionChange(ContentsList item, int position) {
                    selectedIndex = position;
                }
            });
            // Clears autoSelect only on ACTION_DOWN, and only when bannerLandscape was found.
            // Returning false leaves the event to the cover flow for its own scrolling.
            coverFlow.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
					// stops coverflow auto scrolling
                    if (bannerLandscape != null) {
                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                            main.autoSelect = false;
                    }
                    return false;
                }
            });
        }

        bannerLandscape = (MHBannerHorizontalScrollView)rootView.findViewById(R.id.category_gallery);
        if (bannerLandscape != null) {
            bannerLandscape.setOnItemClickListener(new MHBannerHorizontalScrollView.OnItemClickListener() {
                @Override
                public void onItemDetailClick(int page, int productIndex) {
                    if (!main.storeReady) {
                        CommonDialog.showToast(getActivity(), getText(R.string.connecting_server), Toast.LENGTH_SHORT);
                        return;
                    }
                    // The holder supplies the banner id and type, and the product supplies the id
                    // and type to open.
                    ViewFlipperHolder holder = bannerLandscape.getmMedia(page);
                    ProductItem product = bannerLandscape.getmBannerProduct(page, productIndex);
                    if (product.productId != null) {
                        String productType = product.productType;
                        // productId is a string, for example "123" becomes 123. Text that is not
                        // numeric throws NumberFormatException.
                        int productId = Integer.parseInt(product.productId);
                        // On layout class 0 a detail click opens the product directly. On other
                        // classes it opens the store for the banner category with go_category 1.
                        if (NetworkHelper.getScreenLayoutClass(getActivity()) == 0)
                            openDetail(productId, productType);
                        else
                            openStore(productId, productType, holder.bannerId, holder.bannerType, 1);
                    }
                }

                @Override
                public void onItemTitleClick(int page) {
                    if (!main.storeReady) {
                        CommonDialog.showToast(getActivity(), getText(R.string.connecting_server), Toast.LENGTH_SHORT);
                        return;
                    }
                    ViewFlipperHolder holder = bannerLandscape.getmMedia(page);
                    ProductItem product = bannerLandscape.getmBannerProduct(page);
                    if (product.productId != null) {
                        String productType = product.productType;
                        Integer.parseInt(product.productId);
                        // A title click opens the store for the banner's category with product id
                        // -1 and go_category 0. Only the product's type is taken from the product.
                        openStore(-1, productType, holder.bannerId, holder.bannerType, 0);
                    }
                }
            });
        }

        // Only layout class 0 has a portrait banner. Its detail clicks always open the product
        // detail and never the store.
        if (NetworkHelper.getScreenLayoutClass(getActivity()) == 0) {
            bannerPortrait = (MHBannerScrollView)rootView.findViewById(R.id.category_port_scroll);
            if (bannerPortrait != null) {

                bannerPortrait.setOnItemClickListener(new MHBannerScrollView.OnItemClickListener(){
                    @Override
                    public void onItemDetailClick(int page, int productIndex) {
                        if (!main.storeReady) {
                            CommonDialog.showToast(getActivity(), getText(R.string.connecting_server), Toast.LENGTH_SHORT);
                            return;
                        }
                        ProductItem product = bannerPortrait.getmBannerProduct(page, productIndex);
                        if (product.productId != null) {
                            String productType = product.productType;
                            int productId = Integer.parseInt(product.productId);
                            openDetail(productId, productType);
                        }
                    }
                    @Override
                    public void onItemTitleClick(int page) {
                        if (!main.storeReady) {
                            CommonDialog.showToast(getActivity(), getText(R.string.connecting_server), Toast.LENGTH_SHORT);
                            return;
                        }
                        ViewFlipperHolder holder = bannerPortrait.getmMedia(page);
                        ProductItem product = bannerPortrait.getmBannerProduct(page);
                        if (product.productId != null) {
                            String productType = product.productType;
                            Integer.parseInt(product.productId);
                            openStore(-1, productType, holder.bannerId, holder.bannerType, 0);
                        }
                    }
                });
            }
        }
    }

    /**
     * Makes the search edit text focusable and gives it focus before asking the input method
     * manager for the soft keyboard, since showSoftInput acts on the focused view.
     */
    private void showKeyboard() {
        searchEditText.setCursorVisible(true);
        searchEditText.setFocusable(true);
        searchEditText.setFocusableInTouchMode(true);
        searchEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEditText, 0);
    }

    /**
     * Searches main.statsGroup.contentsList in order and returns the type code of the first item
     * with a matching id. With ids [5, 9, 9], id 9 returns the type at index 1. Null means either
     * no data could be loaded or no item matched.
     */
    public String getTypeById(int productId) {
        if (main.statsGroup == null)
            loadCachedData();
        if (main.statsGroup == null)
            return null;
        for (int i = 0; i < main.statsGroup.contentsList.size(); i++) {
            if (((ContentsList) main.statsGroup.contentsList.get(i)).productId == productId)
                return ((ContentsList) main.statsGroup.contentsList.get(i)).productType;
        }
        return null;
    }

    public void showProgress() {
        showView(progressLayout);
    }

    /**
     * Unlike openDetail, adds no go_category and matches four codes. Any other code, including
     * null-safe unknown values, navigates nowhere; a null productType throws.
     */
    public void openProductDetail(int productId, String productType) {
        Bundle bundle = new Bundle();
        bundle.putInt("product_id", productId);
        if (productType.equals("01"))
            ScreenNavigator.navigateWithExtras(getActivity(), MOVIE_STORE_DETAIL, bundle);
        else if (productType.equals("03"))
            ScreenNavigator.navigateWithExtras(getActivity(), TV_STORE_SEASON_LIST, bundle);
        else if (productType.equals("04"))
            ScreenNavigator.navigateWithExtras(getActivity(), TV_STORE_SEASON_DETAIL, bundle);
        else if (productType.equals("05"))
            ScreenNavigator.navigateWithExtras(getActivity(), TV_STORE_EPISODE, bundle);
    }

    /**
     * Type "01" goes to MOVIE_STORE with category_type "01" and "02" swapped and other values
     * passed unchanged; for example categoryType "01" is sent as "02". Any other product type goes
     * to TV_STORE, with categoryType sent under the key product_type. productType must be
     * non-null, and for "01" categoryType must be too.
     */
    public void openStore(int productId, String productType, String categoryId, String categoryType, int goCategory) {
        Bundle bundle = new Bundle();
        bundle.putInt("product_id", productId);
        bundle.putInt("go_category", goCategory);
        if (productType.equals("01")) {
            bundle.putString("category_id", categoryId);
            if (categoryType.equals("01"))
                bundle.putString("category_type", "02");
            else if (categoryType.equals("02"))
                bundle.putString("category_type", "01");
            else
                bundle.putString("category_type", categoryType);
            ScreenNavigator.navigateWithExtras(getActivity(), MOVIE_STORE, bundle);
        } else {
            bundle.putString("category_id", categoryId);
            bundle.putString("product_type", categoryType);
            ScreenNavigator.navigateWithExtras(getActivity(), TV_STORE, bundle);
        }
    }

    /**
     * Skips links whose model is non-empty and differs from Build.MODEL, so an empty model applies
     * on every device; link.model must be non-null. Targets other than CategoryList and
     * ProductDetail navigate nowhere.
     */
    public void openLink(final DeepLink link) {
        if (!link.model.isEmpty() && !link.model.equals(Build.MODEL))
            return;
        Bundle bundle = new Bundle();
        // A category link opens a movie or TV store list with product_id -1. Content types other
        // than Movie and TVShow navigate nowhere.
        if (link.target.equals("CategoryList")) {
            bundle.putInt("go_category", 0);
            bundle.putString("category_id", link.targetId);
            bundle.putInt("product_id", -1);
            if (link.contentType.equals("Movie")) {
                ScreenNavigator.navigateWithExtras(getActivity(), MOVIE_STORE, bundle);
            } else if (link.contentType.equals("TVShow")) {
                ScreenNavigator.navigateWithExtras(getActivity(), TV_STORE, bundle);
            }
        } else if (link.target.equals("ProductDetail")) {
            // A product link parses targetId as an int and picks the screen from contentType. Any
            // type other than Movie, TVSeries and TVSeason goes to TV_STORE_EPISODE.
            bundle.putInt("go_category", 1);
            bundle.putInt("product_id", Integer.parseInt(link.targetId));
            if (link.contentType.equals("Movie")) {
                ScreenNavigator.navigateWithExtras(getActivity(), MOVIE_STORE_DETAIL, bundle);
            } else if (link.contentType.equals("TVSeries")) {
                ScreenNavigator.navigateWithExtras(getActivity(), TV_STORE_SEASON_LIST, bundle);
            } else if (link.contentType.equals("TVSeason")) {
                ScreenNavigator.navigateWithExtras(getActivity(), TV_STORE_SEASON_DETAIL, bundle);
            } else {
                ScreenNavigator.navigateWithExtras(getActivity(), TV_STORE_EPISODE, bundle);
            }
        }
    }

    public void hideProgress() {
        hideView(progressLayout);
    }

    /**
     * Returns true only for VISIBLE, so INVISIBLE counts as not showing, the same as GONE.
     */
    public boolean isProgressShowing() {
        return (progressLayout != null && (progressLayout.getVisibility() == View.VISIBLE));
    }

    /**
     * Parses the cached JSON twice. The background copy reaches the UI through mediaHandler. The
     * inline copy sets main.statsGroup before this method returns, which getTypeById relies on.
     * With no cache, the cover flow gets 9 placeholder items instead.
     */
    public void loadCachedData() {
        // A null value from the stored key means there is no cache, which leads to placeholders
        // further down.
        main.cachedData = MediaHubUtils.getStoredValue(getActivity(), "main_caching_data");
        // Lets this run before onActivityCreated has set up the views, as happens when getTypeById
        // calls it.
        if (coverFlow == null)
            initViews();
        if (main.cachedData != null) {
            new Thread(new Runnable() { // slave thread
                @Override
                public void run() {
                    // The lock is taken before parsing and released after the message is sent, on
                    // both the failure path and the success path.
                    dataLock.writeLock().lock();
                    GroupedList sgResult = null;
                    try {
                        sgResult = MediaHubParser.parseStoreList(getActivity(), main.cachedData, true, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A what of 0 marks a parse failure. mediaHandler acts only on 1, so a
                        // failure here changes nothing in the UI.
                        Message msg = new Message();
                        msg.what = 0;
                        mediaHandler.sendMessage(msg);
                        dataLock.writeLock().unlock();
                        return;
                    }
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = sgResult;
                    mediaHandler.sendMessage(msg);
                    dataLock.writeLock().unlock();
                }

            }).start();

            try {
                // Set before parsing, so the flag stays true even if the parse below throws.
                // onResume reads this flag to choose which request to send.
                main.contentsLoaded = true;
                main.statsGroup = MediaHubParser.parseStoreList(getActivity(), main.cachedData, true, true);
                // With autoSelect cleared, refreshCoverFlow(false) skips the pending-product jump
                // and restores no position.
                main.autoSelect = false;
                if (coverFlow != null)
                    refreshCoverFlow(false);
            } catch (JSONException e) {
                // A failed parse of the cache is reported to the user as the network-unavailable
                // dialog.
                main.showDialogForCode(0, getText(R.string.network_not_available), main.mainHandler);
                e.printStackTrace();
            }
        } else {
            if (coverFlow != null) {
                ArrayList<ContentsList> itemList = new ArrayList<ContentsList>();
                // Nine placeholders, the same count as itemCount.
                for (int i = 0; i < 9; i++)
                    itemList.add(new ContentsList(-1));
                coverFlow.setContantsList(itemList, true);
            }
        }
        final String promotionCache = MediaHubUtils.getStoredValue(getActivity(), "promotion_banner_caching_data");
        // With no banner cache, nine holders each holding one empty ProductItem fill the banners
        // directly. bannerLoaded is left unchanged, so onResume can still request banner data.
        // bannerLandscape must have been found, and on layout class 0 bannerPortrait too.
        if (promotionCache == null) {
            OptionGroup optionGroup = new OptionGroup();
            for (int i = 0; i < 9; i++) {

                ViewFlipperHolder holder = new ViewFlipperHolder();
                ProductItem product = new ProductItem();
                holder.productList.add(product);
                optionGroup.bannerList.add(holder);
            }
            bannerLandscape.setData(optionGroup, queryPreserved);
            if (NetworkHelper.getScreenLayoutClass(getActivity()) == 0) {
                bannerPortrait.setData(optionGroup, queryPreserved);
            }
            return;
        }
        // Set before the background parse finishes, so onResume does not request banners again
        // while main.optionGroup is non-null.
        main.bannerLoaded = true;
        new Thread(new Runnable() { // slave thread
            @Override
            public void run() {
                dataLock.writeLock().lock();
                OptionGroup ogResult = null;
                try {
                    ogResult = MediaHubParser.parsePromotionBanner(getActivity(), promotionCache, true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = 0;
                    // bannerHandler's default branch turns this failure code into the
                    // network-unavailable dialog.
                    bannerHandler.sendMessage(msg);
                    dataLock.writeLock().unlock();
                    return;
                }
                Message msg = new Message();
                msg.what = 1;
                msg.obj = ogResult;
                // request UI thread
                bannerHandler.sendMessage(msg);
                dataLock.writeLock().unlock();
            }

        }).start();
    }

    /**
     * Built with no Looper argument, so it uses the looper of the thread creating the fragment,
     * and messages from the parse threads are handled there. On what 1 it stores the parsed group
     * in main, assigning null as well, and refreshes the cover flow only for a non-null group. Any
     * other what is ignored.
     */
    public final Handler mediaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: { // update main data
                    main.statsGroup = (GroupedList)msg.obj;
                    if (main.statsGroup != null && coverFlow != null) {
                        main.autoSelect = false;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                refreshCoverFlow(false);
                            }
                        }).start();
                    }
                }
            }
        }
    };

    /**
     * On what 1 it stores the option group and feeds only the banner for the current orientation;
     * updateLayoutForMode fills the other banner after a rotation if that banner is still empty.
     * Any other what shows the network dialog. The switch matches case 1 even though default is
     * written first.
     */
    final public Handler bannerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default: {
                    main.showDialogForCode(0, getText(R.string.network_not_available), main.mainHandler);
                    break;
                }
                case 1: { // update promotion banner
                    main.optionGroup = (OptionGroup)msg.obj;
                    if (main.optionGroup != null) {
                        if (MediaHubUtils.isLandscape(getActivity()))
                            bannerLandscape.setData(main.optionGroup, queryPreserved);
                        else
                            bannerPortrait.setData(main.optionGroup, queryPreserved);
                    }
                    break;
                }
            }
        }
    };

    // For Search
    MHBaseFragment.KeyPreImeListener keyListener = new MHBaseFragment.KeyPreImeListener() {
        // Registered with main in onCreateView. The menu key closes search and always clears
        // searchActive: in landscape it collapses the menu and clears its query, and in portrait
        // it hides the keyboard if search was active. Back collapses an expanded search menu, or
        // otherwise finishes the activity. Any other key acts as a search action for the current
        // orientation.
        @Override
        public void onKey2 (int keyCode) {
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (MediaHubUtils.isLandscape(getActivity())) {
                    if (!searchMenu.isIconified()) {
                        searchMenu.setQuery("", false);
                        searchMenu.setIconified(true);
                    }
                } else {
                    if (searchActive) {
                        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    }
                }
                searchActive = false;
            } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (!searchMenu.isIconified()) {
                    searchMenu.setQuery("", false);
                    searchMenu.setIconified(true);
                } else {
                    main.finish();
                }
            } else {
                // A NullPointerException, such as from searchMenu before onCreateOptionsMenu has
                // run, is logged and the key is dropped.
                try {
                    if (MediaHubUtils.isLandscape(getActivity())) {
                        if (searchMenu.isIconified()) {
                            searchMenu.setIconified(false);
                        } else {
                            // Queries shorter than two characters are refused with a toast and the
                            // menu stays open. Example: "a" shows the toast, while "ab" is
                            // submitted through setQuery with submit set to true.
                            if (searchMenu.getQuery().toString().length() < 2) {
                                searchMenu.setIconified(false);
                                CommonDialog.showToast(getActivity(), getActivity().getText(R.string.invalid_search_keyword), Toast.LENGTH_LONG);
                            } else {
                                searchActive = false;
                                searchMenu.setQuery(searchMenu.getQuery(), true);
                            }
                        }
                    } else {
                        // In portrait, the first short press turns search on and opens the
                        // keyboard, and a later short press while search is active also shows the
                        // toast. Two or more characters start startStoreSearch and turn search
                        // off.
                        if (searchEditText.getText().toString().length() < 2) {
                            if (searchActive) {
                                CommonDialog.showToast(getActivity(), getActivity().getText(R.string.invalid_search_keyword), Toast.LENGTH_LONG);
                                showKeyboard();
                            } else {
                                searchActive = true;
                                showKeyboard();
                            }
                        } else {
                            searchActive = false;
                            startStoreSearch(searchEditText.getText().toString());
                        }
                    }
                } catch (NullPointerException e) {
                    MediaHubUtils.logInfo("MediaHubAPP", "FragmentDispatchKeyEvent NullPointerException");
                }
            }
        }
    };

    /**
     * initViews must run before initSearchBar and updateLayoutForMode, which use the banners and
     * search views it sets up. The progress view is shown only while loading is unfinished with a
     * network connected.
     */
    @Override
	public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initSearchBar();
        updateLayoutForMode();
        coverFlow.setVisibility(View.VISIBLE);

        if (!main.isLoadFinished() && MediaHubUtils.isNetworkConnected(main))
            showProgress();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 3 is the one that onOptionsItemSelected uses for SIGN_IN_FLOW. Result 1
        // then opens MY_PAGE, and other codes and results are ignored.
        switch (requestCode) {
            case 3: {
                switch (resultCode) {
                    case 1: {
                        ScreenNavigator.navigateWithExtras(getActivity(), MY_PAGE, null);
                        break;
                    }
					default: break;
                }
                break;
            }
            default: break;
        }
    }

    /**
     * Runs only after initViews and always repeats updateLayoutForMode. For layout class 0 it also
     * restarts the cover flow on a background thread after saving its progress. It then moves the
     * search text between the edit text and the search menu through main.temporaryText so typed
     * text survives the rotation.
     */
    @Override
    public void onConfigurationChanged (Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (progressShown) {
            updateLayoutForMode();
            if (NetworkHelper.getScreenLayoutClass(getActivity()) == 0) {
                if (coverFlow != null) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            scrollProgress = coverFlow.getProgress();
                            coverFlow.onPause();
                            coverFlow.onResume();
                        }
                    }).start();
                }
                if (MediaHubUtils.isLandscape(getActivity())) {
                    // Turning to landscape saves the typed text and makes the edit text
                    // unfocusable. The search menu opens only if a search was active; otherwise it
                    // is collapsed with queryRestored set.
                    main.temporaryText = searchEditText.getText().toString();
                    searchEditText.setFocusable(false);
                    searchEditText.setFocusableInTouchMode(false);

                    if (searchActive) {
                        searchMenu.setIconified(false);
                        searchMenu.requestFocus();
                    } else {
                        queryRestored = true;
                        searchMenu.setQuery("", false);
                        searchMenu.setIconified(true);
                    }
                } else {
                    // Turning to portrait copies an expanded menu's query into the edit text with
                    // the cursor at the end, so "abc" puts the cursor at 3. The keyboard reopens
                    // only if search was active. main.temporaryText must be non-null because its
                    // length is read.
                    if (!searchMenu.isIconified()) {
                        main.temporaryText = searchMenu.getQuery().toString();
                        searchMenu.setQuery("", false);
                        if (searchActive)
                            showKeyboard();
                        searchEditText.setText(main.temporaryText);
                        searchEditText.setSelection(main.temporaryText.length());
                    } else {
                        // With the menu collapsed, the earlier saved text is restored and the edit
                        // text is made unfocusable so it does not take focus by itself.
                        searchActive = false;
                        searchEditText.setText(main.temporaryText);
                        searchEditText.setSelection(main.temporaryText.length());
                        searchEditText.setFocusable(false);
                        searchEditText.setFocusableInTouchMode(false);
                    }
                }
            }
        }
    }

    /**
     * Sets main and dataLock before any other method of this class uses them. setHasOptionsMenu
     * makes onCreateOptionsMenu run for this fragment.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        main = (Main)getActivity();
        dataLock = new ReentrantReadWriteLock();
        setHasOptionsMenu(true);
    }

    /**
     * The action view of om_search must be a CustomSearchMenu for the cast. The item is shown only
     * in landscape, following the same rule as updateLayoutForMode.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.om_home_phone, menu);
        optionsMenu = menu;

        searchMenuItem = optionsMenu.findItem(R.id.om_search);
        searchMenu = (CustomSearchMenu)searchMenuItem.getActionView();
        initSearchView(searchMenu.getSearchView(), false);

        if (MediaHubUtils.isLandscape(getActivity())) {
            if (searchMenuItem != null)
                searchMenuItem.setVisible(true);
        } else {
            if (searchMenuItem != null)
                searchMenuItem.setVisible(false);
        }
    }

    /**
     * Registers keyListener with main so key events reach onKey2. Inflates with the container so
     * the parent's layout parameters apply, but does not attach the view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        main.setFragmentListener(keyListener);
        rootView = inflater.inflate(R.layout.home, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        System.gc();
        super.onDestroy();
    }

    /**
     * Hides the keyboard, recycles the view tree through MediaHubUtils.recursiveRecycle, and drops
     * rootView so the next onCreateView or initViews inflates a new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (searchEditText != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
        }
        MediaHubUtils.recursiveRecycle(rootView);
        rootView = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // A user counts as signed in when the status code is non-null and not "0".
        String userState = main.downloadDatabase.getStatusCode();
        boolean signedIn = (userState != null) && !userState.equals("0");
        // Before the store is ready, every item only shows a toast. Signed-out users get no action
        // from this switch.
        if (!main.storeReady) {
            CommonDialog.showToast(getActivity(), getText(R.string.connecting_server), Toast.LENGTH_SHORT);
        } else {
            if (!signedIn) return super.onOptionsItemSelected(item);
            switch (item.getItemId()) {
                case R.id.om_search:
                    MediaHubUtils.openStoreSearch(getActivity());
                    break;
                case R.id.om_my_page:
                    // When a sign-in update is needed, the sign-in flow is opened for a result
                    // with request code 3, which onActivityResult handles.
                    if (MediaHubUtils.needsSignInUpdate(getActivity())) // needs sign-in update
                        ScreenNavigator.navigateForResult(getActivity(), SIGN_IN_FLOW, (Bundle)null, 3);
					else // no need to sign-in update
                        ScreenNavigator.navigateWithExtras(getActivity(), MY_PAGE, null);
                    break;
                case R.id.om_help:
                    Bundle helpData = new Bundle();
                    helpData.putString("help_screen_id", "0110");
                    ScreenNavigator.navigateWithExtras(getActivity(), HELP, helpData);
                    break;
				default: break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Setting queryPreserved to true marks the fragment as paused, and both bitmap providers stop
     * loading while it is set. The current search text is saved in main from whichever view the
     * orientation uses; in portrait, searchEditText must be non-null. The same flag is then passed
     * to the banners and the cover flow.
     */
    @Override
    public void onPause() {
        queryPreserved = true;
        if (!MediaHubUtils.isLandscape(getActivity()))
            main.setTemporaryText(searchEditText.getText().toString());
        else if (searchMenu != null)
            main.setTemporaryText(searchMenu.getQuery().toString());
        if (bannerPortrait != null)
            bannerPortrait.setPause(queryPreserved);
        // bannerLandscape has no null check here, unlike bannerPortrait.
        bannerLandscape.setPause(queryPreserved);
        if (coverFlow != null) {
            coverFlow.setParentPause(queryPreserved);
        }

        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    /**
     * Clears the pause flag set in onPause. If main has a content helper, it asks for request 7
     * when contents are loaded but banners are not, and for request 6 when server data is loaded
     * but the contents list is empty. The request ids are kept in main.
     */
    @Override
    public void onResume() {
        super.onResume();

        ScreenNavigator.navigate(getActivity(), MEDIA_HUB);

        queryPreserved = false;
        if (main.contentHelper != null) {
            if (main.contentsLoaded && main.statsGroup != null && main.statsGroup.contentsList.size() > 0) {
                if (!main.bannerLoaded || main.optionGroup == null)
                    main.homeRequestId = main.contentHelper.sendRequest(7, null);
            } else if (main.serverDataLoaded && (main.statsGroup == null || main.statsGroup.contentsList.size() == 0)) {
                main.detailRequestId = main.contentHelper.sendRequest(6, null);
            }
        }

        if (bannerPortrait != null)
            bannerPortrait.setPause(queryPreserved);
        bannerLandscape.setPause(queryPreserved);
        // On a background thread, reloads the cover flow if onStart asked for it, passing
        // main.storeReady as the refresh flag, so the saved scroll position is restored only once
        // the store is ready.
        if (coverFlow != null) {
            new Thread(new Runnable() { // slave thread
                @Override
                public void run() {
                    if (needsRefresh)
                        refreshCoverFlow(main.storeReady);
                    needsRefresh = false;
                    coverFlow.setParentPause(queryPreserved);
                    coverFlow.requestRender();
                }
            }).start();
        }
        main.paused = false;
        // Restores the text saved in onPause with the cursor placed after its last character.
        if (searchEditText != null) {
            searchEditText.setText(main.temporaryText);
            searchEditText.setSelection(main.temporaryText.length());
        }
    }

    /**
     * Asks the next onResume to reload the cover flow list.
     */
    @Override
    public void onStart() {
    	super.onStart();
    	needsRefresh = true;
    }

    /**
     * Saves the progress before release so that a later refreshCoverFlow(true) can return to the
     * same spot.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (coverFlow != null) {
            scrollProgress = coverFlow.getProgress();
            coverFlow.release();
        }
    }

    // Handles coverflow bitmap loading
    private class CoverBitmapProvider extends BitmapProviderBase implements CoverFlowGL.BitmapProvider {

        /**
         * Draws only when the image loader already holds a drawable for the poster URL; otherwise
         * the callback is not called. Synchronized on the provider, so only one cover is drawn at
         * a time.
         */
        private synchronized void loadCover(final ContentsList item,
                final CoverFlowGL.NotifyBitmapReady callback) {
            Drawable d = com.app.lib.core.net.image.ImageLoader.getInstance().getDrawable(item.largePosterUrl);
            if (d != null)
                drawToBitmap(d, coverFlow.getCoverWidth(),
                        coverFlow.getCoverHeight(), callback);
        }

        /**
         * Does nothing while the fragment is paused. A non-empty URL that is not yet cached is
         * loaded asynchronously, and the cover is drawn when the load finishes, unless the
         * fragment paused meanwhile or the url is null. A cached or empty URL goes to loadCover at
         * once.
         */
        public void loadBitmap(final ContentsList item,
                final CoverFlowGL.NotifyBitmapReady callback) {
            if (queryPreserved)
                return;
            if (item.largePosterUrl != null && (!item.largePosterUrl.equals(""))) {
                if (com.app.lib.core.net.image.ImageLoader.getInstance().getDrawable(item.largePosterUrl) == null) {
                    Main.ImageLoader.loadImageAsync(item.largePosterUrl,
                            new Main.ImageLoader.ImageLoadListener() {
                                @Override
                                public synchronized void onLoaded(String url) {
                                    if (queryPreserved)
                                        return;
                                    if (url != null)
                                        loadCover(item, callback);
                                }
                            });
                } else {
                    loadCover(item, callback);
                }
            } else {
                loadCover(item, callback);
            }
        }

        /**
         * Entry point the cover flow calls. The item must be a ContentsList, or the cast throws
         * ClassCastException.
         */
        @Override
        public void requestBitmap(Object item, CoverFlowGL.NotifyBitmapReady callback) {
            loadBitmap((ContentsList)item, callback);
        }
    }

    // Handles coverflow info bitmap loading
    private class InfoBitmapProvider extends BitmapProviderBase implements CoverFlowGL.BitmapProvider {
        /**
         * Shows and sets the image only when the view exists, is an ImageView and res is not -1.
         * The same view is reused for every item, so a skipped update leaves whatever the last
         * item set.
         */
        private View setImageViewRes(View view, int id, int res) {
            View v = view.findViewById(id);
            if (v != null && v instanceof ImageView && res != -1) {
                v.setVisibility(View.VISIBLE);
                ((ImageView)v).setImageResource(res);
                v.invalidate();
            }
            return v;
        }

        /**
         * Null or empty text hides the view; any other text shows it.
         */
        private View setTextViewOrHide(View view, int id, String text) {
            View v = view.findViewById(id);
            if (v != null && v instanceof TextView) {
                if (text == null || text.length() == 0) {
                    v.setVisibility(View.GONE);
                } else {
                    v.setVisibility(View.VISIBLE);
                    ((TextView)v).setText(text);
                    v.invalidate();
                }
            }
            return v;
        }

        /**
         * Fills the cached info layout from the item and renders it to a bitmap that is the info
         * width by the cover height. The title and synopsis views must exist as TextViews for the
         * calls on them.
         */
        public void drawInfo(ContentsList item, CoverFlowGL.NotifyBitmapReady callback) {
            if (main.contentHelper == null) {
                main.contentHelper = ContentProviderHelper.getInstance();
            }
            View infoView = getView();
            TextView tvTitle = (TextView)setTextViewOrHide(infoView, R.id.tv_title, item.productTitle);
            setTextViewOrHide(infoView, R.id.tv_year,    MediaHubUtils.getYear(item.releaseDate));
            String code = item.mpaaRating;
            if (code != null) {
                setImageViewRes(infoView, R.id.iv_mpaa_rating, MediaHubUtils.getRatingDrawable(code));
            }
            TextView tvSynopsis = (TextView)setTextViewOrHide(infoView, R.id.tv_synopsis, item.synopsis);
            // A title measured wider than 148 pixels (2 * 74) with the title's paint gets 6
            // synopsis lines; otherwise 8. A 200-pixel title therefore gives 6 lines.
            boolean isMultiline = item.productTitle != null && tvTitle.getPaint().measureText(item.productTitle) > 2 * 74f;
            tvSynopsis.setLines(isMultiline ? 6 : 8);
            if (coverFlow != null) {
                measureToBitmap(infoView, coverFlow.getInfoWidth(), coverFlow.getCoverHeight(), callback);
            }
        }

        @Override
        public void requestBitmap(Object item, CoverFlowGL.NotifyBitmapReady callback) {
            drawInfo((ContentsList)item, callback);
        }
    }

    /**
     * Keeps one inflated view per provider and inflates it again only when the layout id changes.
     * setLayoutId must be called before getView, because the id starts at 0.
     */
    private abstract class BitmapProviderBase {
        private View cachedView;
        private int layoutId;

        protected View getView() {
            if (cachedView == null) {
                cachedView = getActivity().getLayoutInflater().inflate(layoutId, null);
            }
            return cachedView;
        }

        /**
         * Setting the same id keeps the cached view; a different id drops it so getView inflates
         * the new layout.
         */
        public void setLayoutId(int layoutId) {
            if (layoutId != this.layoutId) {
                cachedView = null;
            }
            this.layoutId = layoutId;
        }

        /**
         * Stretches the drawable over a new ARGB_8888 bitmap of width by height. A width or height
         * of zero or less makes createBitmap throw IllegalArgumentException; this is caught and
         * the callback receives null, so a 0 by 100 request yields null.
         */
        protected void drawToBitmap(Drawable d, int width, int height, CoverFlowGL.NotifyBitmapReady callback) {
            Bitmap bitmap = null;
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                final Canvas canvas = new Canvas(bitmap);
                d.setBounds(0, 0, width, height);
                d.draw(canvas);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            callback.bitmapReady(bitmap);
        }

        /**
         * Each dimension that is zero or less is measured UNSPECIFIED, and each positive one
         * EXACTLY. The view is laid out at its measured size and drawn into a bitmap of the
         * requested size. Example: 300 by 0 measures 300 wide with free height, createBitmap then
         * throws, and the callback receives null.
         */
        protected void measureToBitmap(final View view, int width, int height, CoverFlowGL.NotifyBitmapReady callback) {
            view.measure(MeasureSpec.makeMeasureSpec(width, width <=0 ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, height <=0 ? MeasureSpec.UNSPECIFIED : MeasureSpec.EXACTLY));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

            Bitmap bitmap = null;
            try {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                view.draw(new Canvas(bitmap));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            callback.bitmapReady(bitmap);
        }
    }
}
