/*
 * Pages through the products of one category. readCategory picks the category and loadCategory
 * clears the list, then either shows cached primary items or sends request 9 for rows 1 to 32. The
 * response receiver appends each page and hands its items on for image loading. requestId also
 * serves as the busy flag: it holds the pending request's id, and showList puts it back to -1,
 * which lets the scroll listener ask for the next page. The protected getters set the product
 * type, settings key, screen and cached category root, which a subclass can override.
 */
package com.samsung.mediahub.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.mediahub.R;
import com.samsung.mediahub.ScreenNavigator;
import com.samsung.mediahub.ScreenNavigator.Screen;
import com.samsung.mediahub.common.CategoryCache;
import com.samsung.mediahub.common.CommonDialog;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.contentProvider.ContentProviderHelper;
import com.samsung.mediahub.contentProvider.ErrorNotifier;
import com.samsung.mediahub.contentProvider.RequestMessage;
import com.samsung.mediahub.contentProvider.ResultCache;
import com.samsung.mediahub.customview.LeftMenuAdapter;
import com.samsung.mediahub.customview.MHActionBarActivity;
import com.samsung.mediahub.helper.NetworkHelper;

import java.util.ArrayList;

/**
 * The products of one movie category, 32 a page (request 9). The category comes from the
 * extras (category_order in key_category_list, or category_id), else from the stored
 * movie_category_order; layout class 1 lists the categories on the left. A tap opens the detail
 * screen of the product's type; go_category 1 with a product_id opens that product at once.
 */
public class MovieStore extends MHActionBarActivity {

    /**
     * Set in onCreate and cleared in onDestroy; being static, the screen created last wins.
     */
    private static MovieStore instance = null;

    private ContentProviderHelper contentProviderHelper;
    /**
     * -1 means no request is pending; while it holds an id, the scroll listener asks for no more
     * pages.
     */
    private long requestId = -1;
    private boolean paused = false;

    /**
     * Elements are CommonStructure.CategoryList, from the extras or else the cached category root.
     */
    private ArrayList categories = new ArrayList();
    private String categoryId;
    private String categoryType;
    /**
     * An index into categories, saved under getCategoryOrderKey each time a category loads.
     */
    private int categoryOrder = 0;

    /**
     * The same list object is given to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private ArrayList products = new ArrayList();
    /**
     * The server's total for the category; paging stops once products.size() reaches it.
     */
    private int totalCount = 0;
    private ProductRowAdapter adapter;
    private LeftMenuAdapter leftMenuAdapter;
    private LinearLayout progressLayout;
    private ListView listView;
    private TextView noItemText;

    /**
     * Null when no store screen is alive.
     */
    public static MovieStore getInstance() {
        return instance;
    }

    /** The product type code of request 8 and of this store's categories. */
    protected String getProductTypeCode() {
        return "01";
    }

    /** The setting that keeps the category chosen last. */
    protected String getCategoryOrderKey() {
        return "movie_category_order";
    }

    protected Screen getScreen() {
        return Screen.MOVIE_STORE;
    }

    /**
     * The root's categoryList is used only when the extras bring no key_category_list.
     */
    protected CommonStructure.StoreCategory getCachedCategories() {
        return CategoryCache.getCategoryRoot();
    }

    protected void setInstance(boolean alive) {
        instance = alive ? this : null;
    }

    private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle args = intent.getExtras();
            if (args == null) {
                return;
            }
            // A finished image only needs the rows redrawn, so no request id is checked.
            if ("com.samsung.mediahub.contentProvider.RESPONSE_IMAGE_UPDATED".equals(intent.getAction())) {
                adapter.notifyDataSetChanged();
                return;
            }
            RequestMessage response = contentProviderHelper.getRequestMessage(args);
            if (!contentProviderHelper.matchesRequestId(response, requestId)) {
                return;
            }
            if (!args.getBoolean("response_msg")) {
                // The third argument tells ErrorNotifier whether rows are already on screen.
                ErrorNotifier.handleError(MovieStore.this, paused, products.size() > 0,
                        args.getInt("error_code"), args.getString("error_msg"), finishHandler);
                // Clears requestId so that scrolling can ask for the page again.
                showList();
                return;
            }
            CommonStructure.GroupedList result = (CommonStructure.GroupedList) ResultCache.removeObject(response.requestId);
            if (result == null) {
                CommonDialog.showSimpleAlert(MovieStore.this, getText(R.string.could_not_find_server), finishHandler);
            } else if (result.resultCode == 0 || result.resultCode == 9001) {
                showProducts(result);
            } else {
                CommonDialog.showSimpleAlert(MovieStore.this,
                        MediaHubUtils.getValueOrError(MovieStore.this, result.clientMessage, result.resultCode), finishHandler);
            }
            showList();
        }
    };

    public final Handler finishHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The screen closes only when it has nothing to show; otherwise the rows already
            // loaded stay.
            if (products.size() == 0) {
                finish();
            }
        }
    };

    /** Rows of movie_store_row: cover, title and release date of each product. */
    static class ProductRowAdapter extends BaseAdapter {
        private final Context context;
        private final ArrayList items;

        ProductRowAdapter(Context context, ArrayList items) {
            this.context = context;
            this.items = items;
        }

        public int getCount() {
            return items.size();
        }

        public CommonStructure.ContentsList getItem(int position) {
            return (CommonStructure.ContentsList) items.get(position);
        }

        public long getItemId(int position) {
            // The row position serves as the id.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; a new one is inflated only when none is given.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.movie_store_row, null);
            }
            CommonStructure.ContentsList item = getItem(position);
            MediaHubUtils.loadImageOrDefault((ImageView) convertView.findViewById(R.id.iv_cover_art), item.thumbnailUrl, 0);
            ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.productTitle);
            ((TextView) convertView.findViewById(R.id.tv_released)).setText(item.releaseDate);
            return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setInstance(true);
        contentProviderHelper = ContentProviderHelper.connect(this);

        setContentView(R.layout.movie_store);
        progressLayout = (LinearLayout) findViewById(R.id.ll_progress);
        noItemText = (TextView) findViewById(R.id.tv_noitem);
        listView = (ListView) findViewById(R.id.lv_common);
        adapter = new ProductRowAdapter(this, products);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommonStructure.ContentsList item = adapter.getItem(position);
                openDetail(item.productId, item.productType, item.productTitle);
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            public void onScroll(AbsListView view, int first, int visible, int total) {
                // The next page is asked for once the last row shows and the server has more.
                if (total > 0 && first + visible == total && products.size() < totalCount && requestId == -1) {
                    requestProducts(products.size() + 1);
                }
            }
        });

        // Both the responses and the image-update notices arrive on this one receiver.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.samsung.mediahub.contentProvider.RESPONSE");
        filter.addAction("com.samsung.mediahub.contentProvider.RESPONSE_IMAGE_UPDATED");
        MediaHubUtils.registerAppReceiver(this, responseReceiver, filter);

        readCategory(ScreenNavigator.getIntentExtras(this));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readCategory(intent.getExtras());
    }

    private void readCategory(Bundle extras) {
        categories.clear();
        categoryId = null;
        categoryType = null;
        String stored = MediaHubUtils.getStoredValue(this, getCategoryOrderKey());
        // A missing or empty stored value gives 0; a value that is not a number makes parseInt
        // throw.
        categoryOrder = stored != null && stored.length() > 0 ? Integer.parseInt(stored) : 0;
        // A category list in the extras wins over the cache, and its category_order replaces the
        // stored one.
        if (extras != null && extras.getParcelableArrayList("key_category_list") != null) {
            categories.addAll(extras.getParcelableArrayList("key_category_list"));
            categoryOrder = extras.getInt("category_order", 0);
        } else if (getCachedCategories() != null) {
            categories.addAll(getCachedCategories().categoryList);
        }
        // When category_id is given, categoryOrder becomes the index of the matching category; if
        // ids repeat, the last match wins, and with no match the earlier order stays.
        if (extras != null && extras.getString("category_id") != null) {
            categoryId = extras.getString("category_id");
            categoryType = extras.getString("category_type");
            for (int i = 0; i < categories.size(); i++) {
                if (categoryId.equals(((CommonStructure.CategoryList) categories.get(i)).categoryId)) {
                    categoryOrder = i;
                }
            }
            // go_category 1 lands on the product itself.
            if (extras.getInt("go_category", 0) == 1 && extras.getInt("product_id", -1) > 0) {
                openDetail(extras.getInt("product_id"), extras.getString("product_type", getProductTypeCode()), null);
            }
        } else if (categoryOrder >= 0 && categoryOrder < categories.size()) {
            // The "-1" and "-2" sub-title rows are no category: open the first one after them.
            while (categoryOrder + 1 < categories.size()
                    && ((CommonStructure.CategoryList) categories.get(categoryOrder)).categoryId.startsWith("-")) {
                categoryOrder++;
            }
            CommonStructure.CategoryList category = (CommonStructure.CategoryList) categories.get(categoryOrder);
            categoryId = category.categoryId;
            categoryType = category.categoryType;
        }

        // The left category menu exists only in layout class 1 and is rebuilt on each
        // readCategory.
        if (NetworkHelper.getScreenLayoutClass(this) == 1) {
            ListView menuLeft = (ListView) findViewById(R.id.lv_menu_left);
            leftMenuAdapter = new LeftMenuAdapter(this, categories);
            menuLeft.setAdapter(leftMenuAdapter);
            menuLeft.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    CommonStructure.CategoryList category = (CommonStructure.CategoryList) categories.get(position);
                    // A tap swaps the current category and reloads it; loadCategory saves the new
                    // order.
                    categoryOrder = position;
                    categoryId = category.categoryId;
                    categoryType = category.categoryType;
                    leftMenuAdapter.setSelectedPosition(position);
                    loadCategory();
                }
            });
            if (categoryOrder >= 0 && categoryOrder < categories.size()) {
                leftMenuAdapter.setSelectedPosition(categoryOrder);
            }
        }
        loadCategory();
    }

    private void loadCategory() {
        // The order is saved even when no category is set.
        MediaHubUtils.updateSetting(this, getCategoryOrderKey(), Integer.toString(categoryOrder));
        products.clear();
        totalCount = 0;
        // Clearing and notifying first empties the list on screen before the new rows come.
        adapter.notifyDataSetChanged();
        if (categoryId == null) {
            showList();
            return;
        }
        // The title changes only when the order is a valid index.
        if (categoryOrder >= 0 && categoryOrder < categories.size()) {
            setActionBarTitle(((CommonStructure.CategoryList) categories.get(categoryOrder)).categoryName);
        }
        // Cached primary items are shown with no request, and their totalCount then governs
        // paging.
        CommonStructure.GroupedList cached = CategoryCache.buildPrimaryItemResult(categoryId);
        if (cached != null && cached.contentsList.size() > 0) {
            showProducts(cached);
            showList();
        } else {
            requestProducts(1);
        }
    }

    private void requestProducts(int startNum) {
        progressLayout.setVisibility(View.VISIBLE);
        CommonStructure.ProductsRequestInfo info = new CommonStructure.ProductsRequestInfo();
        info.categoryId = categoryId;
        info.categoryType = categoryType;
        info.startNum = startNum;
        // 32 rows, inclusive: start 1 asks for 1 to 32, and start 33 for 33 to 64.
        info.endNum = startNum + 31;
        info.sort = "date";
        Bundle extras = new Bundle();
        extras.putParcelable("productsRequest_info", info);
        // A set requestId blocks further paging until showList clears it.
        requestId = contentProviderHelper.sendRequest(9, extras);
    }

    private void showProducts(CommonStructure.GroupedList result) {
        totalCount = result.totalCount;
        // Pages are appended; only loadCategory clears the list.
        products.addAll(result.contentsList);
        adapter.notifyDataSetChanged();
        ArrayList images = new ArrayList();
        images.addAll(result.contentsList);
        contentProviderHelper.submitList(images, 0);
    }

    private void showList() {
        // Runs after every handled response, so the next page can be asked for.
        requestId = -1;
        progressLayout.setVisibility(View.GONE);
        noItemText.setVisibility(products.size() == 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * "01" opens movie detail, "03" the season list, "04" the season detail, any other type the
     * episode screen.
     */
    private void openDetail(int productId, String productType, String title) {
        Bundle extras = new Bundle();
        extras.putInt("product_id", productId);
        extras.putInt("category_order", categoryOrder);
        // A null productType fails every check and opens the episode screen.
        if ("01".equals(productType)) {
            ScreenNavigator.navigateWithExtras(this, Screen.MOVIE_STORE_DETAIL, extras);
        } else if ("03".equals(productType)) {
            extras.putString("parent_product_title", title);
            ScreenNavigator.navigateWithExtras(this, Screen.TV_STORE_SEASON_LIST, extras);
        } else if ("04".equals(productType)) {
            ScreenNavigator.navigateWithExtras(this, Screen.TV_STORE_SEASON_DETAIL, extras);
        } else {
            ScreenNavigator.navigateWithExtras(this, Screen.TV_STORE_EPISODE, extras);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // The action bar is set again on each resume.
        setActionBar(this, getScreen(), false);
    }

    @Override
    protected void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The static reference is dropped before the receiver goes away.
        setInstance(false);
        unregisterReceiver(responseReceiver);
        super.onDestroy();
    }
}
