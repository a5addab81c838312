/*
 * Shows a list of ContentsList items as a grid of portrait cover images. refresh swaps in a new
 * list and redraws the grid, and getView reuses a recycled cell or builds one sized from the
 * grid's column width.
 */
package com.samsung.mediahub.customview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.samsung.mediahub.common.CommonStructure.ContentsList;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.ui.GridHelper;

import java.util.ArrayList;

/**
 * The search results as a grid of covers, one cell per ContentsList item.
 */
public class ContentGridAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Starts empty, so the grid shows no cells before the first refresh.
     */
    private ArrayList contents = new ArrayList();

    public ContentGridAdapter(Context context) {
        this.context = context;
    }

    public void refresh(ArrayList contents) {
        // Keeps the caller's list itself, so later changes to it appear after the next notify.
        this.contents = contents;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public ContentsList getItem(int position) {
        return (ContentsList) contents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so an item's id changes when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView cover = (ImageView) convertView;
        if (cover == null) {
            // Only new cells are sized: a width of 200 gives a height of 300.
            int width = GridHelper.getColumnWidth(context);
            cover = new ImageView(context);
            // Covers stand in portrait, three units high for two wide.
            cover.setLayoutParams(new AbsListView.LayoutParams(width, width * 3 / 2));
            cover.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        // Runs for reused cells too, so a recycled cover gets the new item's image and
        // description.
        MediaHubUtils.loadImageOrDefault(cover, getItem(position).thumbnailUrl, 0);
        cover.setContentDescription(getItem(position).productTitle);
        return cover;
    }
}
