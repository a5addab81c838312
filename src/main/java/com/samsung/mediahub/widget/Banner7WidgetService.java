/*
 * Fills a home-screen collection widget with the products of the promotion banner at index 6.
 * onCreate loads the banner group through MediaHubWidget.loadPromotionBanners, keeps that banner's
 * product list, id and type, and asks Main.ImageLoader to load every poster up front. getViewAt
 * then builds one widget_banner_item row per product with the drawPoster and setTextIfNotEmpty
 * helpers and attaches a fill-in intent with item and category extras. The data is read once per
 * factory, because onDataSetChanged does nothing.
 */
package com.samsung.mediahub.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.app.lib.core.net.image.ImageLoader;
import com.samsung.mediahub.Main;
import com.samsung.mediahub.R;
import com.samsung.mediahub.UiCompat;
import com.samsung.mediahub.common.CommonStructure;

import java.util.ArrayList;

public class Banner7WidgetService extends RemoteViewsService {
	
	/**
	 * Looks the poster up with ImageLoader.getDrawable. When that gives null, the default
	 * thumbnail is shown. Otherwise the drawable is stretched to fill a new ARGB bitmap of the
	 * given size (80 by 100 from getViewAt), and that bitmap becomes the image.
	 */
	private void drawPoster(RemoteViews row, int imageViewId, int width, int height, CommonStructure.ProductItem item) {
		Drawable drw = ImageLoader.getInstance().getDrawable(item.imgUrl);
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
	
	/**
	 * Null or empty text is skipped, so the view keeps what the layout already shows.
	 */
	private void setTextIfNotEmpty(RemoteViews row, int viewId, String text) {
		if(!TextUtils.isEmpty(text)) {
			row.setTextViewText(viewId, text);
		}
	}
	
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new Banner7RemoteViewsFactory(this.getApplicationContext(), intent);
	}
	
	class Banner7RemoteViewsFactory implements RemoteViewsFactory {
		private Context context;
		private int appWidgetId;
		private ArrayList<CommonStructure.ProductItem> items;
		private String categoryId, categoryType;
		private Handler handler = new Handler();
		
		private CommonStructure.OptionGroup widgetData = null;
		
		public Banner7RemoteViewsFactory(Context context, Intent intent) {
			this.context = context;
			// Falls back to INVALID_APPWIDGET_ID when the extra is missing; the value is only
			// passed on in each row's click extras.
			appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 
                    AppWidgetManager.INVALID_APPWIDGET_ID);
		}
		
		@Override
		public int getCount() {
			return ((items == null) ? 0 : items.size());
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id; this stays stable because items is set once in
			// onCreate and never replaced.
			return position;
		}

		@Override
		public RemoteViews getLoadingView() {
			return null;
		}

		@Override
		public RemoteViews getViewAt(int position) {
			RemoteViews row = new RemoteViews(this.context.getPackageName(), R.layout.widget_banner_item);
			// items is null until onCreate finds the banner, so an empty row is returned; this
			// guard also keeps widgetData from being read while it is null.
			if(items != null && items.size() > 0) {
				final CommonStructure.ProductItem title = items.get(position);
				Banner7WidgetService.this.drawPoster(row, R.id.poster, (int)(80), (int)(100), title);
				// Every row shows the same title, the banner's name; the subtitle is the product's
				// own title.
				Banner7WidgetService.this.setTextIfNotEmpty(row, R.id.tv_title, ((CommonStructure.ViewFlipperHolder) widgetData.bannerList.get(6)).bannerName);
				Banner7WidgetService.this.setTextIfNotEmpty(row, R.id.tv_sub_title, title.productTitle);
				row.setViewVisibility(R.id.tv_movie, View.GONE);
				row.setViewVisibility(R.id.tv_product, View.GONE);
				
				Bundle extras = new Bundle();			
				extras.putInt("widgetId", appWidgetId);
				extras.putString("com.samsung.mediahub.widget.EXTRA_ITEM_ID", title.productId);
				extras.putString("com.samsung.mediahub.widget.EXTRA_ITEM_TYPE", title.productType);
				extras.putString("com.samsung.mediahub.widget.EXTRA_ITEM_TYPE_CODE", title.productTypeCode);
				extras.putString("category_id", categoryId);
				extras.putString("category_type", categoryType);
				
				Intent fillInIntent = new Intent();
				fillInIntent.putExtras(extras);
				// The platform merges these extras into the collection's click template when the
				// row is tapped.
				row.setOnClickFillInIntent(R.id.banner_item, fillInIntent);
				
				UiCompat.setViewDescription(row, R.id.banner_item, ((CommonStructure.ViewFlipperHolder) widgetData.bannerList.get(6)).bannerName + title.productTitle);
			}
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
			widgetData = MediaHubWidget.loadPromotionBanners(context);
			// A list of 6 or fewer entries has no index 6, so items stays null and getCount
			// reports 0.
			if(widgetData == null || widgetData.bannerList.size() <= 6) {
				return;
			}
			CommonStructure.ViewFlipperHolder category = (CommonStructure.ViewFlipperHolder) widgetData.bannerList.get(6);
			items = category.productList;
			categoryId = category.bannerId;
			categoryType = category.bannerType;
			
			// preload the poster images of all items
			for(int i=0; i<items.size(); i++) {
				// The listener is empty, so a poster that finishes loading later does not redraw
				// any row.
				Main.ImageLoader.loadImageFirst(items.get(i).imgUrl, new Main.ImageLoader.ImageLoadListener() {
					@Override
					public void onLoaded(String url) {
					}
				});
			}
		}

		@Override
		public void onDataSetChanged() {
			
		}

		@Override
		public void onDestroy() {
			
		}
		
	}
}
