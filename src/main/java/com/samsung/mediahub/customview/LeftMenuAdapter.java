/*
 * Supplies rows for a category menu list from a list of CommonStructure.CategoryList items,
 * drawing two kinds of row: non-clickable section headings for category ids "-1" and "-2", and
 * menu rows for everything else. The menu index given at construction picks which extras a menu
 * row shows (item count, category image or neither) and, for index 8, which rows have an enabled
 * name. setSelectedPosition marks one item selected and records its position so getView can draw
 * the highlight and the shadows on its neighbours. setDeviceLimit and initCategoryCount change
 * what later getView calls draw, and getItems hands out the adapter's own list.
 */
package com.samsung.mediahub.customview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.samsung.mediahub.R;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.HoveringUtils;
import com.samsung.mediahub.common.MediaHubUtils;

import java.util.ArrayList;

public class LeftMenuAdapter extends BaseAdapter {

    private final int SUB_TITLE_ITEM = 0;

    private final int LIST_ITEM = 1;

    /**
     * Caches a row's child views; viewType records which layout the holder came from, since a
     * recycled convertView may belong to either row kind.
     */
    class ViewHolder {
        ImageView categoryImage;
        TextView menuName;
        TextView itemsNumber;
        ImageView listArrow;
        ImageView listSelected;
        ImageView shadowTop;
        ImageView shadowBottom;
        int viewType;
    }

    private Context mContext;
    /**
     * Raw list whose elements every method here casts to CommonStructure.CategoryList.
     */
    private ArrayList mItems;

    /**
     * Chooses the menu-row variant in getView; stays 0, which selects the default branch, when the
     * two-argument constructor is used.
     */
    private int mIsMenuIndex;

    /**
     * Position last passed to setSelectedPosition, 0 before any call; getView puts shadows on the
     * rows next to it.
     */
    private int mSelectedPosition;
    /**
     * In menu 8, limits the enabled name to a single row; see getView.
     */
    private boolean mDeviceLimit = false;

    private LayoutInflater mInflater;

    public LeftMenuAdapter(Context context, ArrayList mItems) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mItems = mItems;
        mDeviceLimit = false;
    }

    public LeftMenuAdapter(Context context, ArrayList mItems, int isMenuIndex) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mItems = mItems;
        this.mIsMenuIndex = isMenuIndex;
        mDeviceLimit = false;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public CommonStructure.CategoryList getItem(int position) {
        return (CommonStructure.CategoryList) mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public ArrayList getItems() {
        return mItems;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        View view = null;

        CommonStructure.CategoryList item = (CommonStructure.CategoryList) mItems.get(position);

        // "-1" and "-2" mark the sub title rows
        if ((item.categoryId != null) && (item.categoryId.equals("-1") || item.categoryId.equals("-2"))) {
            // A recycled view from a menu row does not carry the heading layout, so it is replaced
            // by a freshly inflated heading.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.category_sub_title_row, null);
                viewHolder = new ViewHolder();
                viewHolder.menuName = (TextView) convertView.findViewById(R.id.tv_category_name);
                viewHolder.viewType = SUB_TITLE_ITEM;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();

                if (viewHolder.viewType != SUB_TITLE_ITEM) {
                    convertView = mInflater.inflate(R.layout.category_sub_title_row, null);
                    viewHolder = new ViewHolder();
                    viewHolder.menuName = (TextView) convertView.findViewById(R.id.tv_category_name);
                    viewHolder.viewType = SUB_TITLE_ITEM;
                    convertView.setTag(viewHolder);
                }
            }

            view = convertView;

            // Id "-1" titles the featured promotions section; "-2" titles the genre section.
            if (item.categoryId.equals("-1")) {
                viewHolder.menuName.setText(mContext.getString(R.string.featured_promotions));
            } else {
                viewHolder.menuName.setText(mContext.getString(R.string.genre));
            }
        } else {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.left_menu_list_row, null);
                viewHolder = new ViewHolder();
                viewHolder.categoryImage = (ImageView) convertView.findViewById(R.id.iv_category_image);
                viewHolder.menuName = (TextView) convertView.findViewById(R.id.tv_menu_name);
                viewHolder.itemsNumber = (TextView) convertView.findViewById(R.id.tv_items_number);
                viewHolder.listArrow = (ImageView) convertView.findViewById(R.id.iv_list_arrow);
                viewHolder.listSelected = (ImageView) convertView.findViewById(R.id.iv_list_selected);
                viewHolder.shadowTop = (ImageView) convertView.findViewById(R.id.iv_shadow_top);
                viewHolder.shadowBottom = (ImageView) convertView.findViewById(R.id.iv_shadow_btm);

                viewHolder.viewType = LIST_ITEM;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();

                // Same check in reverse: a recycled heading view is swapped for a newly inflated
                // menu row.
                if (viewHolder.viewType != LIST_ITEM) {
                    convertView = mInflater.inflate(R.layout.left_menu_list_row, null);
                    viewHolder = new ViewHolder();
                    viewHolder.categoryImage = (ImageView) convertView.findViewById(R.id.iv_category_image);
                    viewHolder.menuName = (TextView) convertView.findViewById(R.id.tv_menu_name);
                    viewHolder.itemsNumber = (TextView) convertView.findViewById(R.id.tv_items_number);
                    viewHolder.listArrow = (ImageView) convertView.findViewById(R.id.iv_list_arrow);
                    viewHolder.listSelected = (ImageView) convertView.findViewById(R.id.iv_list_selected);
                    viewHolder.shadowTop = (ImageView) convertView.findViewById(R.id.iv_shadow_top);
                    viewHolder.shadowBottom = (ImageView) convertView.findViewById(R.id.iv_shadow_btm);

                    viewHolder.viewType = LIST_ITEM;
                    convertView.setTag(viewHolder);
                }
            }

            view = convertView;

            // Shadows are hidden first because a recycled view may still show them from an earlier
            // position; only the neighbour checks below turn one back on.
            viewHolder.shadowBottom.setVisibility(View.GONE);
            viewHolder.shadowTop.setVisibility(View.GONE);
            viewHolder.menuName.setText(item.categoryName.toString());

            // Menu 7 shows the item count in parentheses, e.g. itemCount 12 gives "(12)"; menus 8
            // and 9 show neither count nor image; any other index shows the category image.
            switch (mIsMenuIndex) {
                case 7:
                    viewHolder.itemsNumber.setText("(" + Integer.toString(item.itemCount) + ")");
                    viewHolder.itemsNumber.setVisibility(View.VISIBLE);
                    viewHolder.categoryImage.setVisibility(View.GONE);
                    break;
                case 8:
                    viewHolder.itemsNumber.setVisibility(View.GONE);
                    viewHolder.categoryImage.setVisibility(View.GONE);
                    break;
                case 9:
                    viewHolder.itemsNumber.setVisibility(View.GONE);
                    viewHolder.categoryImage.setVisibility(View.GONE);
                    break;
                default:
                    viewHolder.itemsNumber.setVisibility(View.GONE);
                    viewHolder.categoryImage.setVisibility(View.VISIBLE);
                    // The returned thumbnail is stored back on the item, so later calls for the
                    // same item pass it in again.
                    item.thumbnail = MediaHubUtils.loadThumbnail(viewHolder.categoryImage, item.categoryImageUrl, item.thumbnail, 3);

                    // Passes the image view and the category id to
                    // HoveringUtils.showCategoryDetail each time the row is bound.
                    HoveringUtils.showCategoryDetail(mContext, viewHolder.categoryImage, item.categoryId);
                    break;
            }

            // The selected row shows the arrow and the highlight; otherwise the arrow is
            // INVISIBLE, keeping its space in the layout, and the highlight is GONE.
            if (((CommonStructure.CategoryList) mItems.get(position)).selected) {
                viewHolder.listArrow.setVisibility(View.VISIBLE);
                viewHolder.listSelected.setVisibility(View.VISIBLE);
                viewHolder.shadowTop.setVisibility(View.GONE);
                viewHolder.shadowBottom.setVisibility(View.GONE);
            } else {
                viewHolder.listArrow.setVisibility(View.INVISIBLE);
                viewHolder.listSelected.setVisibility(View.GONE);

                // With mSelectedPosition 4, row 3 gets the top shadow and row 5 the bottom shadow;
                // farther rows keep both hidden.
                if (position == mSelectedPosition - 1) {
                    viewHolder.shadowTop.setVisibility(View.VISIBLE);
                    viewHolder.shadowBottom.setVisibility(View.GONE);
                } else if (position == mSelectedPosition + 1) {
                    viewHolder.shadowBottom.setVisibility(View.VISIBLE);
                    viewHolder.shadowTop.setVisibility(View.GONE);
                }
            }

            // Under the device limit only one name is enabled: position 3 when MediaHubUtils
            // reports a sign-in, else position 2.
            if ((mIsMenuIndex == 8) && (true == mDeviceLimit)) {
                int index = 0;

                if (true == MediaHubUtils.hasMediaHubSignIn(mContext)) {
                    index = 3;
                } else {
                    index = 2;
                }

                if (position == index) {
                    viewHolder.menuName.setEnabled(true);
                } else {
                    viewHolder.menuName.setEnabled(false);
                }
            } else if ((mIsMenuIndex == 8) && (false == mDeviceLimit)) {
                // Without the limit, the my-storage row is disabled on devices MediaHubUtils
                // reports as supported while no external SD card is mounted; every other row is
                // enabled. Menus other than 8 leave the enabled state as it is.
                if ((true == MediaHubUtils.isSupportedDevice()) && item.categoryName.equals(mContext.getString(R.string.list_my_storage)) && (!MediaHubUtils.isExternalSdMounted(mContext))) {
                    viewHolder.menuName.setEnabled(false);
                } else {
                    viewHolder.menuName.setEnabled(true);
                }
            }
        }

        return view;
    }

    /**
     * Sets every item's count to 0 and redraws, so menu 7 shows "(0)" on each row until counts are
     * filled in again.
     */
    public void initCategoryCount() {
        for (int i = 0; i < getCount(); i++) {
            ((CommonStructure.CategoryList) mItems.get(i)).itemCount = 0;
        }

        notifyDataSetChanged();
    }

    /**
     * Heading rows are neither clickable nor selectable; other rows defer to BaseAdapter, which
     * enables them.
     */
    @Override
    public boolean isEnabled(int position) {
        CommonStructure.CategoryList item = (CommonStructure.CategoryList) mItems.get(position);

        if ((item.categoryId != null) && (item.categoryId.equals("-1") || item.categoryId.equals("-2"))) {
            return false;
        }

        return super.isEnabled(position);
    }

    public void setDeviceLimit(boolean deviceLimit) {
        mDeviceLimit = deviceLimit;
    }

    /**
     * Clears the flag on all items before setting it on one, so exactly one item is selected
     * afterwards; position must be a valid index or ArrayList.get throws.
     */
    public void setSelectedPosition(int position) {
        for (int i = 0; i < getCount(); i++) {
            ((CommonStructure.CategoryList) mItems.get(i)).selected = false;
        }

        mSelectedPosition = position;
        ((CommonStructure.CategoryList) mItems.get(mSelectedPosition)).selected = true;

        notifyDataSetChanged();
    }
}
