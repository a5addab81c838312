/*
 * Supplies the rows of a home-screen list widget showing downloaded videos whose files are still
 * on the device. onCreate clears the state, calls MediaHubWidget.loadPromotionBanners without
 * using its result, and runs loadMediaItems; onDataSetChanged runs loadMediaItems again, so each
 * refresh from the host rescans the download database. getViewAt turns each kept ProductDetail
 * into a widget_my_media_row with poster, title, release date and a license and resolution line,
 * plus a fill-in intent that carries the row's position.
 */
package com.samsung.mediahub.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.app.lib.core.net.image.ImageLoader;
import com.samsung.mediahub.R;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.database.DownloadDatabase;

import java.util.ArrayList;

public class ListWidgetService extends RemoteViewsService {
	/**
	 * Works like the banner services' poster helper but reads thumbnailUrl. The default thumbnail
	 * is used when no drawable comes back; otherwise the drawable is stretched into a bitmap of
	 * the requested size (105 by 131 here).
	 */
	private void drawPoster(RemoteViews row, int imageViewId, int width, int height, CommonStructure.ProductDetail detail) {
		Drawable drw = ImageLoader.getInstance().getDrawable(detail.thumbnailUrl);
		if(drw == null) {
			row.setImageViewResource(imageViewId, R.drawable.default_thumail_list);
		}else {
			Bitmap poster = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(poster);
			drw.setBounds(0, 0, width, height);
			drw.draw(canvas);
			if(poster != null) {
				row.setImageViewBitmap(imageViewId, poster);
			}
		}
	}
	
	private void setTextIfNotEmpty(RemoteViews row, int viewId, String text) {
		if(!TextUtils.isEmpty(text)) {
			row.setTextViewText(viewId, text);
		}
	}
	
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new ListRemoteViewsFactory(this.getApplicationContext(), intent);
	}
	
	class ListRemoteViewsFactory implements RemoteViewsFactory {
		private Context context;
		private int appWidgetId;
		private long lastUpdateTime;
		private ArrayList<CommonStructure.ProductDetail> items;
		
		public ListRemoteViewsFactory(Context context, Intent intent) {
			this.context = context;
			appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 
                    AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		
		@Override
		public int getCount() {
			return ((items != null && items.size() > 0) ? items.size() : 0);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public RemoteViews getLoadingView() {
			return null;
		}

		@Override
		public RemoteViews getViewAt(int position) {
			RemoteViews row = new RemoteViews(this.context.getPackageName(), R.layout.widget_my_media_row);
			// Gives back a bare row when the last scan found no playable files.
			if (items == null || items.size() <= 0) {
				return row;
			}
			
			final CommonStructure.ProductDetail title = items.get(position);
			// A null entry ends the row early, before any field of it is read.
			if (title == null) {
				ListWidgetService.this.setTextIfNotEmpty(row, R.id.tv_title, "");
				ListWidgetService.this.setTextIfNotEmpty(row, R.id.tv_released, "");
				return row;
			}
			ListWidgetService.this.drawPoster(row, R.id.iv_poster, (int)(105), (int)(131), title);
			ListWidgetService.this.setTextIfNotEmpty(row, R.id.tv_title, title.productTitle);
			if (title.releaseDate != null && title.releaseDate.length() > 0) {
				ListWidgetService.this.setTextIfNotEmpty(row, R.id.tv_released, title.releaseDate);
			} else {
				// With no release date the view is hidden rather than left with the layout's text.
				row.setViewVisibility(R.id.tv_released, View.GONE);
			}
			
			String resolution = null;
			
			// Codes 01 and 02 map to the hd_sd string and 03 and 04 to the sd string; for any
			// other code resolution stays null, and the concatenation below prints it as the word
			// null.
			if (title.pricingTypeCode.equals("01") || title.pricingTypeCode.equals("02")) {
				resolution = ListWidgetService.this.getText(R.string.hd_sd).toString();
			} else if (title.pricingTypeCode.equals("03") || title.pricingTypeCode.equals("04")) {
				resolution = ListWidgetService.this.getText(R.string.sd).toString();
			}
			
			// Codes 02, 04 and 06 get the rent label and every other code gets the buy label. For
			// example, 03 gives buy / sd and 02 gives rent / hd_sd text.
			if(!title.pricingTypeCode.equals("02") && !title.pricingTypeCode.equals("04") && !title.pricingTypeCode.equals("06")) {
				ListWidgetService.this.setTextIfNotEmpty(row, R.id.tv_license_info, ListWidgetService.this.getText(R.string.license_buy)+ " / "+ resolution);
			}else {
				ListWidgetService.this.setTextIfNotEmpty(row, R.id.tv_license_info, ListWidgetService.this.getText(R.string.license_rent)+ " / "+ resolution);
			}
			
			Bundle extras = new Bundle();
			extras.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// Only the position is sent, so the receiver has to resolve it against the list as it
			// stood at this scan.
			extras.putInt("com.samsung.mediahub.widget.EXTRA_ITEM", position);
			
			Intent fillInIntent = new Intent();
			fillInIntent.putExtras(extras);
			
			row.setOnClickFillInIntent(R.id.media_item, fillInIntent);
			
			return row;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public void onCreate() {
			items = null;
			lastUpdateTime = 0;
			// The banner data is loaded here but not kept, so this factory's rows do not depend on
			// it.
			MediaHubWidget.loadPromotionBanners(context);
			loadMediaItems();
		}
		
		// collects the downloaded videos whose files are still present
		public void loadMediaItems() {
			// The first run, with nothing stored, saves the current time. Later runs copy the
			// stored value, which Long.valueOf parses and rejects with NumberFormatException if it
			// is not numeric.
			String value = MediaHubUtils.getStoredValue(ListWidgetService.this, "mymedia_file_status_update_time");
			if (value == null) {
				lastUpdateTime = System.currentTimeMillis();
				MediaHubUtils.updateSetting(ListWidgetService.this, "mymedia_file_status_update_time", Long.toString(lastUpdateTime));
			} else {
				if (lastUpdateTime != Long.valueOf(value)) {
					lastUpdateTime = Long.valueOf(value);
				}
			}
			
	    	DownloadDatabase db = DownloadDatabase.getInstance(context.getApplicationContext());
	    	ArrayList<CommonStructure.ProductDetail> downloadeds = db.queryList(context.getApplicationContext(), 0, ListWidgetService.this.getResources().getString(R.string.downloaded), 0);
	    	ArrayList<CommonStructure.ProductDetail> tempVideoList = new ArrayList<CommonStructure.ProductDetail>(); 
	    	
	    	
	    	for(int i = 0; i < downloadeds.size(); i++) {
	    		CommonStructure.ProductDetail item = downloadeds.get(i);
	    		// A parent is never listed itself; its children are looked up by parentProductId,
	    		// and each child is kept only if its video file size is above zero.
	    		if(item.hasChildren) {
	    			ArrayList<CommonStructure.ProductDetail> child = db.queryList(context.getApplicationContext(), item.parentProductId, ListWidgetService.this.getResources().getString(R.string.downloaded), 0);
	    			for (int j = 0; j < child.size(); j++) {
						if (MediaHubUtils.getVideoFileSize(context, child.get(j).productId, child.get(j).productTitle, child.get(j).videoAttrTypeCode) > 0) {
		    				tempVideoList.add(child.get(j));
		    			}
					}
	    		} else {
	    			if(MediaHubUtils.getVideoFileSize(context, item.productId, item.productTitle, item.videoAttrTypeCode) > 0) {
		    			tempVideoList.add(item);
		    		}
	    		}
	    	}
	    	
	    	// The new list replaces items in one assignment, so getViewAt sees either the old list
	    	// or the finished new one.
	    	items = tempVideoList;
	    	downloadeds.clear();
			
		}

		@Override
		public void onDataSetChanged() {
			loadMediaItems();
		}

		@Override
		public void onDestroy() {
			
		}
		
	}
}
