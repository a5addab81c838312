/*
 * Fills a collection widget's list from the first banner that MediaHubWidget.loadPromotionBanners
 * returns. onGetViewFactory creates a Banner1ViewFactory, and its onCreate reads the banner data
 * once, keeping banner 0's product list, id and type, and starts an image request for each
 * product. The framework then calls getCount and getViewAt, which build one widget_banner_item row
 * per product through this service's setPosterImage and setNonEmptyText helpers. Until onCreate
 * finds a banner, items stays null and the list shows no rows.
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

public class Banner1WidgetService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new Banner1ViewFactory(getApplicationContext(), intent);
	}
	
    /**
     * Stretches the drawable that ImageLoader.getDrawable returns over a new width by height
     * ARGB_8888 bitmap, ignoring its own aspect ratio, or falls back to default_thumail_list when
     * getDrawable returns null; at the 80 by 100 size that getViewAt passes, each bitmap holds 80
     * × 100 × 4 = 32,000 bytes.
     */
    private void setPosterImage(RemoteViews rv, int posterId, int width, int height, CommonStructure.ProductItem widgetItem) {
       
        Drawable thumbnail = ImageLoader.getInstance().getDrawable(widgetItem.imgUrl);

        if(null == thumbnail) {
            // set default
           rv.setImageViewResource(posterId, R.drawable.default_thumail_list);
        } else {
            // process image
        	Bitmap newThumbnail = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newThumbnail);
            thumbnail.setBounds(0, 0, width, height);
            thumbnail.draw(canvas);
            if(null != newThumbnail) {
            	rv.setImageViewBitmap(posterId, newThumbnail);
            }
        }
    }

    /**
     * Skips null and empty text, so the view keeps the layout's own text; each row is a fresh
     * RemoteViews, so no earlier row's text carries over.
     */
    private void setNonEmptyText(RemoteViews views, int id, String text) {
        if (!TextUtils.isEmpty(text))
            views.setTextViewText(id, text);
    }

	/**
	 * Inner rather than static so that rows can use the enclosing service's helpers.
	 */
	class Banner1ViewFactory implements RemoteViewsService.RemoteViewsFactory {

		private Context context;
		private ArrayList items;
		private Handler handler;
		private CommonStructure.OptionGroup widgetData;
        private String categoryId;
        private String categoryType;
		private int appWidgetId;

		public Banner1ViewFactory(Context context, Intent intent) {

			handler = new Handler();
			widgetData = null;
			this.context = context;

			// Defaults to INVALID_APPWIDGET_ID when the intent has no id extra; every row's click
			// intent carries this value back as "widgetId".
			appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);


		}

		@Override
		public int getCount() {
			return items == null ? 0:items.size();
		}

		@Override
		public long getItemId(int arg0) {
			// The id is the position; stable ids hold because this factory never reassigns items
			// after onCreate.
			return arg0;
		}

		@Override
		public RemoteViews getLoadingView() {
			return null;
		}

		@Override
		public RemoteViews getViewAt(int arg0) {
			RemoteViews view = new RemoteViews(context.getPackageName(),
					R.layout.widget_banner_item);
			
			if (items != null && items.size() > 0) {
				CommonStructure.ProductItem widgetItem = (CommonStructure.ProductItem)items.get(arg0);

                setPosterImage(view, R.id.poster, 80, 100, widgetItem);
                // Every row gets the same title, banner 0's name, while the subtitle changes per
                // product.
                setNonEmptyText(view, R.id.tv_title, ((CommonStructure.ViewFlipperHolder) widgetData.bannerList.get(0)).bannerName);
                setNonEmptyText(view, R.id.tv_sub_title, widgetItem.subTitle);

                view.setViewVisibility(R.id.tv_movie, View.GONE);
                view.setViewVisibility(R.id.tv_product, View.GONE);

				Bundle extras = new Bundle();
				extras.putInt("widgetId", appWidgetId);
				extras.putString("com.samsung.mediahub.widget.EXTRA_ITEM_ID", widgetItem.productId);
				extras.putString("com.samsung.mediahub.widget.EXTRA_ITEM_TYPE", widgetItem.productType);
				extras.putString("com.samsung.mediahub.widget.EXTRA_ITEM_TYPE_CODE", widgetItem.productTypeCode);
                extras.putString("category_id", categoryId);
                extras.putString("category_type", categoryType);

				Intent fillInIntent = new Intent();
				fillInIntent.putExtras(extras);
				// The framework merges these extras into the collection's pending intent template
				// on click. The description set next joins the two strings with no separator, so
				// "Hot" and "Picks" give "HotPicks", and a null subtitle is appended as the text
				// "null".
				view.setOnClickFillInIntent(R.id.banner_item, fillInIntent);

				// description: banner title followed by item subtitle
				UiCompat.setViewDescription(view,
						R.id.banner_item,
						new StringBuilder()
								.append(((CommonStructure.ViewFlipperHolder) widgetData.bannerList.get(0)).bannerName)
								.append(widgetItem.subTitle)
								.toString());
			}
			return view;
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

			// Runs once per factory, and onDataSetChanged is empty, so later calls keep reading
			// the data loaded here.
			widgetData = MediaHubWidget.loadPromotionBanners(context);
			// Index 0 needs at least one banner; with an empty bannerList, items stays null and
			// getCount returns 0.
			if (widgetData != null && widgetData.bannerList.size() > 0) {
				items = ((CommonStructure.ViewFlipperHolder) widgetData.bannerList.get(0)).productList;
                categoryId = ((CommonStructure.ViewFlipperHolder) widgetData.bannerList.get(0)).bannerId;
                categoryType = ((CommonStructure.ViewFlipperHolder) widgetData.bannerList.get(0)).bannerType;
				// The listener ignores completion and getViewAt never waits, so setPosterImage
				// uses whatever getDrawable has when a row is built.
				for (int i = 0; i < items.size(); i++) {
					Main.ImageLoader.loadImageFirst(
							((CommonStructure.ProductItem)items.get(i)).imgUrl,
							new Main.ImageLoader.ImageLoadListener() {
								@Override
								public void onLoaded(String s) {
								}
							});
				}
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
