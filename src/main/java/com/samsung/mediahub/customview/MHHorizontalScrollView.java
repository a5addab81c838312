/*
 * Shows a horizontal strip of content thumbnails with titles and reports taps and long presses by
 * item position. setData rebuilds the strip from a list and keeps each thumbnail ImageView in
 * mImageViews, in list order. refresh later reloads those same views from a new list by index.
 * Items are separated by fixed-width spacer views.
 */
package com.samsung.mediahub.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.samsung.mediahub.R;
import com.samsung.mediahub.helper.NetworkHelper;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;

import java.util.ArrayList;

public class MHHorizontalScrollView extends HorizontalScrollView {
	private Context mContext;

	private LinearLayout mFrame;
	/**
	 * Holds only thumbnails, not spacers, so index i matches result i. It is cleared together with
	 * the views so the two stay aligned.
	 */
	private ArrayList mImageViews = new ArrayList();

	private OnItemClickListener mOnItemClickListener;
	private AdapterView.OnItemLongClickListener mOnItemLongClickListener;
	private int TOP5_GRID_VIEW_GAP;

	public MHHorizontalScrollView(Context context) {
		super(context);
		initLayout(context);
	}

	public MHHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLayout(context);
	}

	public MHHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLayout(context);
	}

	private void initLayout(Context context) {
		mContext = context;

		mFrame = new LinearLayout(mContext);
		HorizontalScrollView.LayoutParams params = new HorizontalScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mFrame.setLayoutParams(params);
		mFrame.setOrientation(LinearLayout.HORIZONTAL);
		
		addView(mFrame);
	}

	private void removeOldView() {
		mImageViews.clear();
		if(mFrame.getChildCount() > 0){
			mFrame.removeAllViews();
		}
	}
	
	public void drawImageView(ImageView iv, String URL){
		MediaHubUtils.loadImageOrDefault(iv,URL, 1);
	}

	/**
	 * results must be no longer than the list from the last setData and in the same order, since
	 * views are looked up by index; titles are not updated.
	 */
	public void refresh(ArrayList results) {
		CommonStructure.ContentsList cItem = null;
		
		for(int i = 0; i<results.size(); i++){
			cItem = (CommonStructure.ContentsList) results.get(i);

			drawImageView((ImageView)mImageViews.get(i), cItem.thumbnailUrl);
		}
	}

	public void setData(ArrayList results) {
		removeOldView();

		CommonStructure.ContentsList cItem = null;
		
		for(int i = 0; i<results.size(); i++){
			cItem = (CommonStructure.ContentsList) results.get(i);
			
			View convertView = LayoutInflater.from(mContext).inflate(R.layout.grid_item_view, null);
		
			// The tag is the position in results, not the child index in mFrame, which also counts
			// the spacers.
			convertView.setTag(Integer.valueOf(i));
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					int itemPosition = Integer.parseInt(v.getTag().toString());	

					// mOnItemClickListener must be set before the first tap.
					mOnItemClickListener.onItemClick(itemPosition);
				}
			});
			
			convertView.setOnLongClickListener(new OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					int itemPosition = Integer.parseInt(v.getTag().toString());		

					// Passes a null parent and the view id as the row id. The listener's result
					// decides whether the press is consumed.
					return mOnItemLongClickListener.onItemLongClick(null, v, itemPosition, v.getId());
				}
			});
			
			ImageView iv = (ImageView)convertView.findViewById(R.id.iv_cover_art);
			TextView tvTitle = (TextView)convertView.findViewById(R.id.tv_title);

			drawImageView(iv, cItem.thumbnailUrl);
			mImageViews.add(iv);
			tvTitle.setText(cItem.productTitle);		
			mFrame.addView(convertView);
			
			// The gap width in pixels is 20 for screen size class 10 and 30 otherwise. With three
			// items the strip holds item, gap, item, gap, item.
			if (NetworkHelper.getScreenSizeClass(mContext) == 10) {			
				TOP5_GRID_VIEW_GAP = 20;
			} else {
				TOP5_GRID_VIEW_GAP = 30;
			}				
			
			// Spacer between items, none after the last one
			if(i != results.size()-1){
				View v = new View(mContext);
				v.setLayoutParams(new LayoutParams(TOP5_GRID_VIEW_GAP, LayoutParams.MATCH_PARENT));	
				mFrame.addView(v);
			}
		}
	}

	public interface OnItemClickListener {
		abstract void onItemClick(int position);
	}
	
	public interface OnItemLongClickListener {
		abstract boolean onItemLongClick(int position);
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	/**
	 * Takes the platform listener, not the nested OnItemLongClickListener; long presses call it
	 * with the arguments built in setData.
	 */
	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
		mOnItemLongClickListener = onItemLongClickListener;
	}
}
