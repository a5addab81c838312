/*
 * Drives a home-screen app widget that shows one of three views: a scrolling row of store items, a
 * single promotion panel, or a list of downloaded media. The data is cached JSON that is parsed
 * into static lists shared by every widget instance. Clicks are wired as PendingIntents that
 * broadcast back to this provider, and onReceive handles them along with connectivity, time and
 * resize broadcasts. It first rebuilds state through initWidgetState when that state is missing,
 * then changes mode flags or per-widget offsets and calls updateWidget, which picks the view,
 * binds slots and banner adapters, and pushes the RemoteViews. A manual refresh fetches store
 * configuration, categories and banners on a background thread, then reloads the cached strings
 * and redraws every widget.
 */
package com.samsung.mediahub.widget;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.app.cache.ImageCache;
import com.app.lib.core.net.http.HttpClientManager;
import com.app.lib.core.net.image.ImageLoader;
import com.samsung.mediahub.AppState;
import com.samsung.mediahub.Main;
import com.samsung.mediahub.R;
import com.samsung.mediahub.UiCompat;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.contentProvider.HubSettings;
import com.samsung.mediahub.contentProvider.RequestException;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.helper.NetworkHelper;
import com.samsung.mediahub.parser.CategoryParser;
import com.samsung.mediahub.parser.CommonResponseParser;
import com.samsung.mediahub.parser.MediaStoreParser;
import com.samsung.mediahub.parser2.MediaHubParser;
import com.samsung.mediahub.screen.MovieStoreDetail;
import com.samsung.mediahub.screen.TvStoreEpisode;
import com.samsung.mediahub.screen.TvStoreSeasonDetail;
import com.samsung.mediahub.screen.TvStoreSeasonList;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import org.json.JSONException;

public class MediaHubWidget extends AppWidgetProvider
{
	/**
	 * Layout resources indexed by widgetSizeIndex, so valid sizes are 0 to 4; updateWidget reads
	 * layouts[widgetSizeIndex] directly, and a stored size outside that range would throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int[] layouts = { R.layout.widget_layout, R.layout.widget_layout_1, R.layout.widget_layout_2, R.layout.widget_layout_3, R.layout.widget_layout_4 };
	/**
	 * Thumbnail width and height per carousel slot, indexed by slot 0 to 2 (left, center, right)
	 * in bindContentSlots; the center slot is 7 pixels taller than the sides. The six-slot view
	 * uses its own fixed 128 by 174 instead.
	 */
	private static final int[][] thumbSizes = { 	{ 128, 167 },	
													{ 128, 174 },
													{ 128, 167 }		};
	
	/**
	 * Created when the class loads, so it posts to that thread's looper; used only to run
	 * DelayedRefresher 1.5 seconds after cached data is loaded.
	 */
	private static Handler handler = new Handler();
	/**
	 * True while a refresh is in progress; bindRefreshState shows the progress bar instead of the
	 * refresh button while it is set. The refresh thread's finally block, DelayedRefresher, loss
	 * of network and most click actions clear it.
	 */
	private static boolean refreshing;
	/**
	 * Widget id to the carousel start index last bound for that widget; written at the end of each
	 * slot bind.
	 */
	private static HashMap indexByWidget;
	/**
	 * Widget id to a pending step of -1, 0 or +1 set by the arrow actions; the next slot bind adds
	 * it to the stored index and then resets it to 0.
	 */
	private static HashMap offsetByWidget;
	/**
	 * When true, the content area shows the downloaded-media list instead of the home carousel;
	 * flipped by the view_change action.
	 */
	private static boolean myMediaMode;
	/**
	 * Suppresses the promotion panel: updateWidget shows the promotion only while this is false
	 * and promos exist, so setting it lets the home or My Media view through.
	 */
	private static boolean promoMode;
	/**
	 * Records that view_change itself set promoMode, so the next view_change that leaves My Media
	 * clears promoMode again and the promotion returns.
	 */
	private static boolean promoToggled;
	/**
	 * One size index shared by all widgets; before drawing a widget with getSizeInfo set,
	 * updateWidget overwrites it from that widget's stored "widget_size" value, so it reflects
	 * whichever widget was drawn last.
	 */
	private static int widgetSizeIndex = 0;
	/**
	 * Store items shown in the carousel, as CommonStructure.ContentsList entries, filled from
	 * cached JSON by loadCachingData.
	 */
	private static Vector contentsList = null;
	/**
	 * Items actually bound during the most recent slot bind; the async thumbnail callback redraws
	 * only when the loaded item is in here.
	 */
	private static Vector displayedContents = null;
	/**
	 * Promotion records from the cached widget list; only element 0 is ever displayed or used for
	 * a download click.
	 */
	private static ArrayList promoList = null;
	/**
	 * Parsed banner group; the size of its bannerList decides how many banner adapters are bound
	 * and notified, up to four or eight depending on layout.
	 */
	public static CommonStructure.OptionGroup promotionBanners = null;
	/**
	 * Doubles as the initialized marker: onEnabled and onReceive call initWidgetState only while
	 * this is null, and onDisabled sets it back to null.
	 */
	private static ContentObserver dateFormatObserver = null;

	/**
	 * Last parsed main cache, set by loadCachingData; unlike the static fields this belongs to the
	 * provider instance handling the current broadcast.
	 */
	private CommonStructure.GroupedList mainData;
	/**
	 * Holds the cached JSON text itself, read from the "main_caching_data" setting, not a lookup
	 * key.
	 */
	private String mainCachingKey;
	/**
	 * Handler with a pending delayed message that sends view_change back to a widget; only one
	 * exists at a time across all widgets.
	 */
	private static ViewChangeHandler viewChangeHandler;
	

	/**
	 *  this function get image view id for each slot on home screen
	 * @param slot
	 * @return
	 */
	private int getSlotImageId(int slot)
	{
		// Slots 0, 1 and 2 map to the left, center and right image views; any other value falls
		// through the switch and returns -1, and the only caller loops over 0 to 2.
		int slotId = -1;
		switch(slot)
		{
		case 0:
			slotId = R.id.iv_left;
			break;
		case 1:
			slotId = R.id.iv_center;
			break;
		case 2:
			slotId = R.id.iv_right;
			break;
		
		}
		
		return slotId;
	}

	
	/**
	 * Public entry point for banner data that initializes shared state only while promotionBanners
	 * is null. On that first path it starts the service, resets the maps, mode and contents list,
	 * sets up the HTTP, cache and loader singletons, and parses any stored banner JSON. It leaves
	 * displayedContents and promoList untouched, unlike initWidgetState. When no banner JSON is
	 * stored or parsing throws JSONException, the result stays null, so every later call repeats
	 * the whole initialization.
	 */
	public static CommonStructure.OptionGroup loadPromotionBanners(Context context)
	{
		if( promotionBanners == null )
		{
			// Start widget service
			context.startService(new Intent(context, ClassicWidgetService.class));

			// Initialize data
			indexByWidget = new HashMap();
			offsetByWidget = new HashMap();
			myMediaMode = false;
			contentsList = new Vector();
			
			// The connection manager, image cache and image loader are set up before parsing, so
			// banner parsing and later thumbnail lookups run against initialized singletons.
			HttpClientManager.getInstance().initConnManager();
			ImageCache.getInstance().init(context.getCacheDir());
			ImageLoader.getInstance().init();
			String cachingPromotionBanners = MediaHubUtils.getStoredValue(context, "promotion_banner_caching_data");
			// A null stored value means banners were never cached; the method then returns null
			// and callers must handle a missing group.
			if (cachingPromotionBanners != null)  // Previous data exist
			{
				try {
					promotionBanners = MediaHubParser.parsePromotionBanner(context, cachingPromotionBanners, true);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
		return promotionBanners;
	}
	
	
	/**
	 *  this function return device information
	 * @param c
	 * @param index
	 * @return
	 */
	private String getDeviceInfo(Context c, int index)
    {
        // Each index selects one stored setting and substitutes a fixed default when that setting
        // is missing: 0 device uid, 1 mcc, 2 mnc, 3 csc, 4 device id, 5 user agent. refreshData
        // uses indices 0 to 4. An index outside 0 to 5 returns the empty string set before the
        // switch.
        TelephonyManager telephonyManager = ((TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE));
        String deviceInfo = "";
        switch(index)
        {
        case 0:
            deviceInfo = MediaHubUtils.getStoredValue(c, "deviceUid");
            if(deviceInfo == null)
            {
                // For index 0 the telephony device id is tried before the default; a
                // SecurityException, which is thrown when the permission is not granted, is
                // swallowed so the default is used instead.
                deviceInfo = null;
                try
                {
                    deviceInfo = telephonyManager.getDeviceId();
                }
                catch(SecurityException e) { }
                if(deviceInfo == null)
                {
                    deviceInfo = "1002";
                }
            }
            break;

        case 1:
            deviceInfo = MediaHubUtils.getStoredValue(c, "mcc");
            if(deviceInfo == null)
            {
                deviceInfo = "310";
            }
            break;

        case 2:
            deviceInfo = MediaHubUtils.getStoredValue(c, "mnc");
            if(deviceInfo == null)
            {
                deviceInfo = "004";
            }
            break;

        case 3:
            deviceInfo = MediaHubUtils.getStoredValue(c, "csc");
            if(deviceInfo == null)
            {
                deviceInfo = "ATT";
            }
            break;

        case 4:
            deviceInfo = MediaHubUtils.getStoredValue(c, "deviceid");
            if(deviceInfo == null)
            {
                deviceInfo = "tDevice01";
            }
            break;

        case 5:
            deviceInfo = MediaHubUtils.getStoredValue(c, "useragent");
            if(deviceInfo == null)
            {
                deviceInfo = "stamhub 122/SCH-I800";
            }
            break;
        }
        return deviceInfo;
    }
	
	/**
	 * this function notifies data changed of banner
	 * @param context
	 * @param appWidgetManager
	 * @param widgetId
	 */
	private void notifyBannerChanged(Context context, AppWidgetManager appWidgetManager, int widgetId)
	{
		// Asks the host to re-query the adapters of banner_1 to banner_4 for as many banners as
		// exist, capped at four; with three banners only banner_1 to banner_3 are notified.
		// Nothing happens while promotionBanners is null.
		int bannerCnt = 0;
		
		if (promotionBanners == null)
			return ;
		
		bannerCnt = promotionBanners.bannerList.size();

		if (bannerCnt > 0)
		{
			appWidgetManager.notifyAppWidgetViewDataChanged(widgetId,  R.id.banner_1);

			if (bannerCnt > 1)
			{
				appWidgetManager.notifyAppWidgetViewDataChanged(widgetId,  R.id.banner_2);
			
				if (bannerCnt > 2)
				{
					appWidgetManager.notifyAppWidgetViewDataChanged(widgetId,  R.id.banner_3);

					if (bannerCnt > 3)
					{
						appWidgetManager.notifyAppWidgetViewDataChanged(widgetId,  R.id.banner_4);
					}
					
				}
				
			}
		}
	}

	/**
	 * this function update widget
	 * @param context
	 * @param appWidgetManager
	 * @param widgetId
	 * @param getSizeInfo
	 * @param needUpdateBanner
	 */
	private void updateWidget(Context context, AppWidgetManager appWidgetManager, int widgetId, boolean getSizeInfo, boolean needUpdateBanner)
	{
		// Every caller passes a context from a broadcast or the application, but DelayedRefresher
		// can pass a collected weak reference, which this guard turns into a no-op only if it
		// reaches here.
		if(context == null)
		{
			return;
		}
		// When getSizeInfo is false, as for the screen-switch action, the shared widgetSizeIndex
		// from the previous draw is reused. A stored size that is not numeric makes parseInt
		// throw.
		if(getSizeInfo)
		{
			String currentSize = MediaHubUtils.getStoredValue(context, "widget_size" + widgetId);
			if(currentSize != null)
			{
				widgetSizeIndex = Integer.parseInt(currentSize);
			}
		}
		// A fresh RemoteViews is built on every update, so any view not set below takes its layout
		// default rather than its previous state.
		RemoteViews views = new RemoteViews(context.getPackageName(), layouts[widgetSizeIndex]);
		DownloadDatabase db = DownloadDatabase.getInstance(context);

		// Set market title
		views.setTextViewText(R.id.tv_widget_title, context.getResources().getText(R.string.app_name));

		// The lists are null after onDisabled or before the first init; initWidgetState recreates
		// them and loads the cache before anything is read from them.
		if(contentsList == null || promoList == null)
		{
			initWidgetState(context);
		}

		// Picks one of three views: the promotion when promos exist and promoMode is false; the
		// invitation to open the app when there are no contents or the download database has no
		// status code; otherwise the contents view.
		if(promoList != null && promoList.size() > 0 && !promoMode)
		{
			showPromotion(context, views, widgetId, appWidgetManager);
		}
		else if(contentsList == null || contentsList.size() == 0 || db.getStatusCode() == null)
		{
			// Show use MediaHub
			showUseMediaHubView(context, views, widgetId, appWidgetManager);
		}
		else
		{
			// Contents view: the invitation panel is hidden and the banner rows are shown
			// according to screen class and size index below.
			views.setViewVisibility(R.id.contents_view, ViewGroup.VISIBLE);
			views.setViewVisibility(R.id.ll_view_using_mediahub, ViewGroup.GONE);
			
			// Banner rows depend on screen class and widget size
			if(NetworkHelper.getScreenLayoutClass(context) == 1)
			{
				// Banner-row rules when the layout class is 1. Size class 10: index 0 hides both
				// rows, 1 shows only the first, 2 or more shows both. Size class 13 in landscape
				// uses the same rule; in portrait, index 0 shows the first row only and 1 or 2
				// show both, while 3 or more leaves the rows as the layout defines them. Any other
				// size class needs index 2 for the first row and 3 or more for both.
				if(NetworkHelper.getScreenSizeClass(context) == 10)
				{
					if(widgetSizeIndex >= 1)
					{
						views.setViewVisibility(R.id.banner_first, ViewGroup.VISIBLE);
		
						if(widgetSizeIndex == 1)
						{
							views.setViewVisibility(R.id.banner_second, ViewGroup.GONE);
						}
						else
						{
							views.setViewVisibility(R.id.banner_second, ViewGroup.VISIBLE);
						}
					}
					else
					{
						views.setViewVisibility(R.id.banner_first, ViewGroup.GONE);
						views.setViewVisibility(R.id.banner_second, ViewGroup.GONE);
					}
				}
				else if(NetworkHelper.getScreenSizeClass(context) == 13)
				{
					// Orientation matters only for size class 13; other size classes ignore it.
					if(MediaHubUtils.isLandscape(context))
					{
						if(widgetSizeIndex >= 1)
						{
							views.setViewVisibility(R.id.banner_first, ViewGroup.VISIBLE);
			
							if(widgetSizeIndex == 1)
							{
								views.setViewVisibility(R.id.banner_second, ViewGroup.GONE);
							}
							else
							{
								views.setViewVisibility(R.id.banner_second, ViewGroup.VISIBLE);
							}
						}
						else
						{
							views.setViewVisibility(R.id.banner_first, ViewGroup.GONE);
							views.setViewVisibility(R.id.banner_second, ViewGroup.GONE);
						}
					}
					else if(widgetSizeIndex == 0)
					{
						// Portrait size class 13 shows a banner row even at the smallest size
						// index, unlike every other class.
						views.setViewVisibility(R.id.banner_first, ViewGroup.VISIBLE);
						views.setViewVisibility(R.id.banner_second, ViewGroup.GONE);
					}
					else if(widgetSizeIndex == 1)
					{
						views.setViewVisibility(R.id.banner_first, ViewGroup.VISIBLE);
						views.setViewVisibility(R.id.banner_second, ViewGroup.VISIBLE);
					}
					else if(widgetSizeIndex == 2)
					{
						views.setViewVisibility(R.id.banner_first, ViewGroup.VISIBLE);
						views.setViewVisibility(R.id.banner_second, ViewGroup.VISIBLE);
					}
				}
				else if(widgetSizeIndex >= 2)
				{
					// For the remaining size classes the rows start one size step later than for
					// class 10; for example index 2 shows the first row only.
					views.setViewVisibility(R.id.banner_first, ViewGroup.VISIBLE);
	
					if(widgetSizeIndex == 2)
					{
						views.setViewVisibility(R.id.banner_second, ViewGroup.GONE);
					}
					else
					{
						views.setViewVisibility(R.id.banner_second, ViewGroup.VISIBLE);
					}
				}
				else
				{
					views.setViewVisibility(R.id.banner_first, ViewGroup.GONE);
					views.setViewVisibility(R.id.banner_second, ViewGroup.GONE);
				}
			}
			else if(widgetSizeIndex >= 1)
			{
				// A layout class other than 1 uses the same thresholds as size class 10: index 1
				// shows one row, and 2 or higher shows two.
				views.setViewVisibility(R.id.banner_first, ViewGroup.VISIBLE);

				if(widgetSizeIndex == 1)
				{
					views.setViewVisibility(R.id.banner_second, ViewGroup.GONE);
				}
				else
				{
					views.setViewVisibility(R.id.banner_second, ViewGroup.VISIBLE);
				}
			}
			else
			{
				views.setViewVisibility(R.id.banner_first, ViewGroup.GONE);
				views.setViewVisibility(R.id.banner_second, ViewGroup.GONE);
			}

			// My Media mode replaces the carousel with the downloaded list but keeps the
			// banner-row visibility chosen above.
			if(myMediaMode)
			{
				showMyMediaList(context, views, widgetId, appWidgetManager);
			}
			else
			{
				// Set My Media button
				views.setImageViewResource(R.id.view_change, R.drawable.widget_cart);
				// In home mode the view_change button shows the cart icon and is labeled My Media
				// for accessibility, since tapping it switches to the list.
				UiCompat.setViewDescription(views, R.id.view_change, context.getText(R.string.my_media).toString());

				// Is there any promotion now?
				if(promoList != null && promoList.size() > 0)
				{
					// The free button appears only while promos exist; tapping it flips promoMode
					// so the promotion panel comes back.
					views.setViewVisibility(R.id.ll_view_free, ViewGroup.VISIBLE);
					views.setImageViewResource(R.id.iv_view_free, R.drawable.widget_free);
					UiCompat.setViewDescription(views, R.id.iv_view_free, context.getText(R.string.free).toString());
				}

				views.setViewVisibility(R.id.view_change, ViewGroup.VISIBLE);
				views.setViewVisibility(R.id.home_view, ViewGroup.VISIBLE);
				views.setViewVisibility(R.id.my_media_view, ViewGroup.GONE);

				// Bind each content
				if ( NetworkHelper.getScreenLayoutClass(context) == 1 &&
						((NetworkHelper.getScreenSizeClass(context) == 13 && widgetSizeIndex==3) ||
						(NetworkHelper.getScreenSizeClass(context) == 10 && widgetSizeIndex==4) ||
						(NetworkHelper.getScreenSizeClass(context) == 15 && widgetSizeIndex==4))
					)
				{
					// Six-slot layout, chosen only for layout class 1 with size class 13 at index
					// 3, or size class 10 or 15 at index 4. The same condition is repeated below
					// when notifying banners, so the adapters that get notified are the ones bound
					// here.
					bindSixContentSlots(context, views, widgetId);
					setupExtendedBanners(context, views, widgetId);
				}
				else
				{
					// Every other size uses the three-slot carousel and at most four banners.
					bindContentSlots(context, views, widgetId);
					setupBannerServices(context, views, widgetId);
				}
			}

			// Bind update
			bindRefreshState(context, views, widgetId);
		}

		// View change
		Intent intent = new Intent(context, MediaHubWidget.class);
		// The view_change and free clicks are wired in all three views. Both use the widget id as
		// request code, and because their actions differ they remain distinct PendingIntents, with
		// FLAG_UPDATE_CURRENT refreshing their extras.
		intent.setAction("com.samsung.mediahub.widget.view_change");
		intent.putExtra("widgetId", widgetId);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.view_change, pendingIntent);

		// Free promotion
		Intent freeIntent = new Intent(context, MediaHubWidget.class);
		// The free click is wired even when ll_view_free is hidden, so it only takes effect once
		// that view is visible.
		freeIntent.setAction("com.samsung.mediahub.widget.view_free_promotion");
		freeIntent.putExtra("widgetId", widgetId);
		PendingIntent freePendingIntent = PendingIntent.getBroadcast(context, widgetId, freeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.iv_view_free, freePendingIntent);

		// The RemoteViews must be pushed first; notifying the banner adapters before this would
		// target collections that are not yet bound to their services.
		appWidgetManager.updateAppWidget(widgetId, views);

		// Callers that only move the carousel pass false, which avoids reloading every banner list
		// on each arrow tap.
		if(needUpdateBanner)
		{
			// Repeats the six-slot test from above with the current widgetSizeIndex, so extended
			// banners get up to eight notifications and the others get four.
			if ( NetworkHelper.getScreenLayoutClass(context) == 1 &&
					((NetworkHelper.getScreenSizeClass(context) == 13 && widgetSizeIndex==3) ||
					(NetworkHelper.getScreenSizeClass(context) == 10 && widgetSizeIndex==4)||
					(NetworkHelper.getScreenSizeClass(context) == 15 && widgetSizeIndex==4))
				)
			{
				notifyExtendedBannersChanged(context,appWidgetManager,widgetId);
			}
			else
			{
				notifyBannerChanged(context,appWidgetManager,widgetId);
			}
		}
	}
	
	
	
	/**
	 * this function binds up to four banner views to their remote adapters
	 * @param context
	 * @param views
	 * @param widgetId
	 */
	private void setupBannerServices(Context context, RemoteViews views, int widgetId)
	{
		// Binds one RemoteViews service per banner, for up to four banners. Each banner view gets
		// its own service class, the widget id extra and a shared click template.
		int bannerCnt = 0;

		// All four rows are hidden first, so when the banner count drops, rows from an earlier
		// update do not stay visible.
		views.setViewVisibility(R.id.banner_1, ViewGroup.GONE);
		views.setViewVisibility(R.id.banner_2, ViewGroup.GONE);
		views.setViewVisibility(R.id.banner_3, ViewGroup.GONE);
		views.setViewVisibility(R.id.banner_4, ViewGroup.GONE);
		
		// With no banner data the method stops after hiding, leaving all four rows gone.
		if (promotionBanners == null)
			return ;
		
		// The nesting binds exactly min(count, 4) banners in order; for example, two banners bind
		// banner_1 and banner_2 and leave banner_3 and banner_4 hidden.
		bannerCnt = promotionBanners.bannerList.size();

		if (bannerCnt > 0)
		{
			
			// Each banner slot uses its own service class, so each slot gets its own adapter.
			Intent intent = new Intent(context, Banner1WidgetService.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			// Setting the data to the intent's own URI string makes the intent differ per widget
			// id; intent matching ignores extras, so without this every widget would share one
			// adapter instance.
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
			views.setRemoteAdapter(R.id.banner_1, intent);
			views.setViewVisibility(R.id.banner_1, ViewGroup.VISIBLE);

			// Set OnClick for list item
			Intent actionIntent = new Intent(context, MediaHubWidget.class);
			// The template carries only the action and widget id; the item extras read by the
			// banner branch of onReceive must come from the fill-in intents each list item
			// supplies.
			actionIntent.setAction("com.samsung.mediahub.widget.go_mediahub_banner");
			actionIntent.putExtra("widgetId", widgetId);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// All banner templates share the widget id as request code and the same action, so
			// they resolve to one PendingIntent whose extras are the same for every row.
			views.setPendingIntentTemplate(R.id.banner_1, pendingIntent);
	
			// A second banner is bound only when the count exceeds one, and each deeper level
			// requires one more banner.
			if (bannerCnt > 1)
			{
				Intent intent2 = new Intent(context, Banner2WidgetService.class);
				intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				intent2.setData(Uri.parse(intent2.toUri(Intent.URI_INTENT_SCHEME)));
				views.setRemoteAdapter(R.id.banner_2, intent2);
				views.setViewVisibility(R.id.banner_2, ViewGroup.VISIBLE);

				// Set OnClick for list item
				Intent actionIntent2 = new Intent(context, MediaHubWidget.class);
				actionIntent2.setAction("com.samsung.mediahub.widget.go_mediahub_banner");
				actionIntent2.putExtra("widgetId", widgetId);
				PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, widgetId, actionIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setPendingIntentTemplate(R.id.banner_2, pendingIntent2);
			
				// A third banner needs at least three entries in bannerList.
				if (bannerCnt > 2)
				{
					Intent intent3 = new Intent(context, Banner3WidgetService.class);
					intent3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
					intent3.setData(Uri.parse(intent3.toUri(Intent.URI_INTENT_SCHEME)));
					views.setRemoteAdapter(R.id.banner_3, intent3);
					views.setViewVisibility(R.id.banner_3, ViewGroup.VISIBLE);

					// Set OnClick for list item
					Intent actionIntent3 = new Intent(context, MediaHubWidget.class);
					actionIntent3.setAction("com.samsung.mediahub.widget.go_mediahub_banner");
					actionIntent3.putExtra("widgetId", widgetId);
					PendingIntent pendingIntent3 = PendingIntent.getBroadcast(context, widgetId, actionIntent3, PendingIntent.FLAG_UPDATE_CURRENT);
					views.setPendingIntentTemplate(R.id.banner_3, pendingIntent3);

					// The fourth row is the last in this layout; any banners beyond four are not
					// shown here.
					if (bannerCnt > 3)
					{
						Intent intent4 = new Intent(context, Banner4WidgetService.class);
						intent4.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
						intent4.setData(Uri.parse(intent4.toUri(Intent.URI_INTENT_SCHEME)));
						views.setRemoteAdapter(R.id.banner_4, intent4);
						views.setViewVisibility(R.id.banner_4, ViewGroup.VISIBLE);

						// Set OnClick for list item
						Intent actionIntent4 = new Intent(context, MediaHubWidget.class);
						actionIntent4.setAction("com.samsung.mediahub.widget.go_mediahub_banner");
						actionIntent4.putExtra("widgetId", widgetId);
						PendingIntent pendingIntent4 = PendingIntent.getBroadcast(context, widgetId, actionIntent4, PendingIntent.FLAG_UPDATE_CURRENT);
						views.setPendingIntentTemplate(R.id.banner_4, pendingIntent4);
					}
					
				}
				
			}
		}
	
	}
	
	/**
	 * this function shows the view that invites the user to open MediaHub
	 * @param context
	 * @param views
	 * @param widgetId
	 * @param appWidgetManager
	 */
	private void showUseMediaHubView(Context context, RemoteViews views, int widgetId, AppWidgetManager appWidgetManager)
	{
		// Shows only the invitation panel and hides the content, home, progress, view-change and
		// free views, so none of their click targets can be reached.
		views.setViewVisibility(R.id.contents_view, ViewGroup.GONE);
		views.setViewVisibility(R.id.home_view, ViewGroup.GONE);
		views.setViewVisibility(R.id.ll_view_using_mediahub, ViewGroup.VISIBLE);
		views.setViewVisibility(R.id.progress_bar, ViewGroup.GONE);
		views.setViewVisibility(R.id.view_change, ViewGroup.GONE);
		views.setViewVisibility(R.id.ll_view_free, ViewGroup.GONE);

		// A launcher-style start of the main activity; FLAG_ACTIVITY_NEW_TASK is needed because
		// the PendingIntent fires outside an activity, and SINGLE_TOP reuses an activity already
		// on top.
		Intent intent = new Intent(context, Main.class);
		intent.setAction("android.intent.action.MAIN");
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// One PendingIntent serves the button, the image and the text, so a tap anywhere on the
		// panel opens the app.
		PendingIntent launchPendingIntent = PendingIntent.getActivity(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.btn_go_mediahub, launchPendingIntent);
		views.setOnClickPendingIntent(R.id.iv_videohub_dummy, launchPendingIntent);
		views.setOnClickPendingIntent(R.id.tv_for_using, launchPendingIntent);
	}

	private int getPostImageId(int slot)
	{
		// Maps slots 0 to 5 to the six poster views of the large layout; any other slot returns
		// -1, and callers only pass 0 to 5.
		int slotId = -1;
		switch(slot)
		{
		case 0:
			slotId = R.id.iv_post_1;
			break;
		case 1:
			slotId = R.id.iv_post_2;
			break;
		case 2:
			slotId = R.id.iv_post_3;
			break;
		case 3:
			slotId = R.id.iv_post_4;
			break;
		case 4:
			slotId = R.id.iv_post_5;
			break;
		case 5:
			slotId = R.id.iv_post_6;
			break;
		}
		return slotId;
	}

	/**
	 * this function Initialize widget 
	 * @param context
	 */
	private void initWidgetState(Context context)
	{
		// Start widget service
		context.startService(new Intent(context, ClassicWidgetService.class));

		// Initialize data
		indexByWidget = new HashMap();
		// Full reset of the shared state: both maps, both modes and all three lists are recreated
		// before the cache is read, so reloadData always finds non-null lists to fill.
		offsetByWidget = new HashMap();
		myMediaMode = false;
		promoMode = false;
		contentsList = new Vector();
		displayedContents = new Vector();
		promoList = new ArrayList();
		HttpClientManager.getInstance().initConnManager();
		ImageCache.getInstance().init(context.getCacheDir());
		ImageLoader.getInstance().init();

		// Fills contentsList, promoList and promotionBanners from cached JSON and schedules a
		// redraw 1.5 seconds later; no network call happens here.
		reloadData(context);

		// Watch the date format setting
		dateFormatObserver = new ContentObserver(new Handler())
		{
			// Any change to the system date-format setting redraws every widget, because the
			// update time under the refresh button is formatted with it.
			@Override
			public void onChange(boolean selfChange)
			{
				// The observer captures the context passed to initWidgetState and uses it for
				// every later redraw.
				updateAllWidgets(context);
			}
		};
		// Observing descendants as well (the true argument) means changes reported on sub-URIs of
		// the setting also trigger a redraw.
		Uri dateFormatUri = Settings.System.getUriFor(Settings.System.DATE_FORMAT);
		context.getContentResolver().registerContentObserver(dateFormatUri, true, dateFormatObserver);
	}
	

	/**
	 * this function notify data changed for extended(after big size changes)banner
	 * @param context
	 * @param appWidgetManager
	 * @param widgetId
	 */
	private void notifyExtendedBannersChanged(Context context, AppWidgetManager appWidgetManager, int widgetId)
	{
		// Same pattern as notifyBannerChanged but up to banner_8, for the six-slot layout. The
		// number of adapters notified equals min(count, 8).
		int bannerCnt = 0;

		if (promotionBanners == null)
			return ;

		bannerCnt = promotionBanners.bannerList.size();

		if (bannerCnt > 0)
		{
			appWidgetManager.notifyAppWidgetViewDataChanged(widgetId,  R.id.banner_1);

			if (bannerCnt > 1)
			{
				appWidgetManager.notifyAppWidgetViewDataChanged(widgetId,  R.id.banner_2);
				
				if (bannerCnt > 2)
				{
					appWidgetManager.notifyAppWidgetViewDataChanged(widgetId,  R.id.banner_3);

					if (bannerCnt > 3)
					{
						appWidgetManager.notifyAppWidgetViewDataChanged(widgetId,  R.id.banner_4);

						// From the fifth banner on, these views exist only in the large layouts,
						// which is why this variant is used only with setupExtendedBanners.
						if (bannerCnt > 4)
						{
								appWidgetManager.notifyAppWidgetViewDataChanged(widgetId,  R.id.banner_5);
							
								if (bannerCnt > 5)
								{
									appWidgetManager.notifyAppWidgetViewDataChanged(widgetId,  R.id.banner_6);
									
									if (bannerCnt > 6)
									{
										appWidgetManager.notifyAppWidgetViewDataChanged(widgetId,  R.id.banner_7);
										
										if (bannerCnt > 7)
										{
											appWidgetManager.notifyAppWidgetViewDataChanged(widgetId,  R.id.banner_8);
										}
									}
								}
						}
					}
					
				}
				
			}
		}
	}
		

	/**
	 * this function binds up to eight banner views to their remote adapters
	 * @param context
	 * @param views
	 * @param widgetId
	 */
	private void setupExtendedBanners(Context context, RemoteViews views, int widgetId)
	{
		// Eight-row version of setupBannerServices for the six-slot layout; every row is hidden
		// first, then min(count, 8) rows are bound, each to its own service.
		int bannerCnt = 0;

		views.setViewVisibility(R.id.banner_1, ViewGroup.GONE);
		views.setViewVisibility(R.id.banner_2, ViewGroup.GONE);
		views.setViewVisibility(R.id.banner_3, ViewGroup.GONE);
		views.setViewVisibility(R.id.banner_4, ViewGroup.GONE);
		views.setViewVisibility(R.id.banner_5, ViewGroup.GONE);
		views.setViewVisibility(R.id.banner_6, ViewGroup.GONE);
		views.setViewVisibility(R.id.banner_7, ViewGroup.GONE);
		views.setViewVisibility(R.id.banner_8, ViewGroup.GONE);
		
		// No banner data means all eight rows stay gone.
		if (promotionBanners == null)
			return ;
			
		bannerCnt = promotionBanners.bannerList.size();

		if (bannerCnt > 0)
		{
			
			Intent intent = new Intent(context, Banner1WidgetService.class);
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
			views.setRemoteAdapter(R.id.banner_1, intent);
			views.setViewVisibility(R.id.banner_1, ViewGroup.VISIBLE);

			// Set OnClick for list item
			Intent actionIntent = new Intent(context, MediaHubWidget.class);
			actionIntent.setAction("com.samsung.mediahub.widget.go_mediahub_banner");
			actionIntent.putExtra("widgetId", widgetId);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setPendingIntentTemplate(R.id.banner_1, pendingIntent);
	
			if (bannerCnt > 1)
			{
				Intent intent2 = new Intent(context, Banner2WidgetService.class);
				intent2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
				intent2.setData(Uri.parse(intent2.toUri(Intent.URI_INTENT_SCHEME)));
				views.setRemoteAdapter(R.id.banner_2, intent2);
				views.setViewVisibility(R.id.banner_2, ViewGroup.VISIBLE);

				// Set OnClick for list item
				Intent actionIntent2 = new Intent(context, MediaHubWidget.class);
				actionIntent2.setAction("com.samsung.mediahub.widget.go_mediahub_banner");
				actionIntent2.putExtra("widgetId", widgetId);
				PendingIntent pendingIntent2 = PendingIntent.getBroadcast(context, widgetId, actionIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
				views.setPendingIntentTemplate(R.id.banner_2, pendingIntent2);
			
				if (bannerCnt > 2)
				{
					Intent intent3 = new Intent(context, Banner3WidgetService.class);
					intent3.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
					intent3.setData(Uri.parse(intent3.toUri(Intent.URI_INTENT_SCHEME)));
					views.setRemoteAdapter(R.id.banner_3, intent3);
					views.setViewVisibility(R.id.banner_3, ViewGroup.VISIBLE);

					// Set OnClick for list item
					Intent actionIntent3 = new Intent(context, MediaHubWidget.class);
					actionIntent3.setAction("com.samsung.mediahub.widget.go_mediahub_banner");
					actionIntent3.putExtra("widgetId", widgetId);
					PendingIntent pendingIntent3 = PendingIntent.getBroadcast(context, widgetId, actionIntent3, PendingIntent.FLAG_UPDATE_CURRENT);
					views.setPendingIntentTemplate(R.id.banner_3, pendingIntent3);

					if (bannerCnt > 3)
					{
						Intent intent4 = new Intent(context, Banner4WidgetService.class);
						intent4.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
						intent4.setData(Uri.parse(intent4.toUri(Intent.URI_INTENT_SCHEME)));
						views.setRemoteAdapter(R.id.banner_4, intent4);
						views.setViewVisibility(R.id.banner_4, ViewGroup.VISIBLE);

						// Set OnClick for list item
						Intent actionIntent4 = new Intent(context, MediaHubWidget.class);
						actionIntent4.setAction("com.samsung.mediahub.widget.go_mediahub_banner");
						actionIntent4.putExtra("widgetId", widgetId);
						PendingIntent pendingIntent4 = PendingIntent.getBroadcast(context, widgetId, actionIntent4, PendingIntent.FLAG_UPDATE_CURRENT);
						views.setPendingIntentTemplate(R.id.banner_4, pendingIntent4);
						
						// Rows five to eight follow the same steps: service intent, unique data
						// URI, adapter, visibility and a shared click template.
						if (bannerCnt > 4)
						{
									Intent intent5 = new Intent(context, Banner5WidgetService.class);
									intent5.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
									intent5.setData(Uri.parse(intent5.toUri(Intent.URI_INTENT_SCHEME)));
									views.setRemoteAdapter(R.id.banner_5, intent5);
									views.setViewVisibility(R.id.banner_5, ViewGroup.VISIBLE);
						
									// Set OnClick for list item
									Intent actionIntent5 = new Intent(context, MediaHubWidget.class);
									actionIntent5.setAction("com.samsung.mediahub.widget.go_mediahub_banner");
									actionIntent5.putExtra("widgetId", widgetId);
									PendingIntent pendingIntent5 = PendingIntent.getBroadcast(context, widgetId, actionIntent5, PendingIntent.FLAG_UPDATE_CURRENT);
									views.setPendingIntentTemplate(R.id.banner_5, pendingIntent5);
						
									if (bannerCnt > 5)
									{
											Intent intent6 = new Intent(context, Banner6WidgetService.class);
											intent6.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
											intent6.setData(Uri.parse(intent6.toUri(Intent.URI_INTENT_SCHEME)));
											views.setRemoteAdapter(R.id.banner_6, intent6);
											views.setViewVisibility(R.id.banner_6, ViewGroup.VISIBLE);
							
											// Set OnClick for list item
											Intent actionIntent6 = new Intent(context, MediaHubWidget.class);
											actionIntent6.setAction("com.samsung.mediahub.widget.go_mediahub_banner");
											actionIntent6.putExtra("widgetId", widgetId);
											PendingIntent pendingIntent6 = PendingIntent.getBroadcast(context, widgetId, actionIntent6, PendingIntent.FLAG_UPDATE_CURRENT);
											views.setPendingIntentTemplate(R.id.banner_6, pendingIntent6);
											
											if (bannerCnt > 6)
											{
													Intent intent7 = new Intent(context, Banner7WidgetService.class);
													intent7.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
													intent7.setData(Uri.parse(intent7.toUri(Intent.URI_INTENT_SCHEME)));
													views.setRemoteAdapter(R.id.banner_7, intent7);
													views.setViewVisibility(R.id.banner_7, ViewGroup.VISIBLE);
									
													// Set OnClick for list item
													Intent actionIntent7 = new Intent(context, MediaHubWidget.class);
													actionIntent7.setAction("com.samsung.mediahub.widget.go_mediahub_banner");
													actionIntent7.putExtra("widgetId", widgetId);
													PendingIntent pendingIntent7 = PendingIntent.getBroadcast(context, widgetId, actionIntent7, PendingIntent.FLAG_UPDATE_CURRENT);
													views.setPendingIntentTemplate(R.id.banner_7, pendingIntent7);
													
													if (bannerCnt > 7)
													{
															Intent intent8 = new Intent(context, Banner8WidgetService.class);
															intent8.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
															intent8.setData(Uri.parse(intent8.toUri(Intent.URI_INTENT_SCHEME)));
															views.setRemoteAdapter(R.id.banner_8, intent8);
															views.setViewVisibility(R.id.banner_8, ViewGroup.VISIBLE);
											
															// Set OnClick for list item
															Intent actionIntent8 = new Intent(context, MediaHubWidget.class);
															actionIntent8.setAction("com.samsung.mediahub.widget.go_mediahub_banner");
															actionIntent8.putExtra("widgetId", widgetId);
															PendingIntent pendingIntent8 = PendingIntent.getBroadcast(context, widgetId, actionIntent8, PendingIntent.FLAG_UPDATE_CURRENT);
															views.setPendingIntentTemplate(R.id.banner_8, pendingIntent8);
													}
											
											}
							
									}
						}
					}
					
				}
				
			}
		}
	
	}
	
	private void showMyMediaList(Context context, RemoteViews views, int widgetId, AppWidgetManager appWidgetManager)
	{
		// Set home button
		views.setImageViewResource(R.id.view_change, R.drawable.widget_thumbnail_view);
		// In My Media mode the view_change button shows the home icon and is labeled home, because
		// tapping it returns to the carousel.
		UiCompat.setViewDescription(views, R.id.view_change, context.getText(R.string.home).toString());

		// The free button is hidden here even when promos exist, so the promotion cannot be opened
		// from the list view.
		views.setViewVisibility(R.id.view_change, ViewGroup.VISIBLE);
		views.setViewVisibility(R.id.home_view, ViewGroup.GONE);
		views.setViewVisibility(R.id.ll_view_free, ViewGroup.GONE);
		views.setViewVisibility(R.id.my_media_view, ViewGroup.VISIBLE);

		// Set data adapter to list
		Intent intent = new Intent(context, ListWidgetService.class);
		// The list service receives the widget id under the key "widgetId", not the standard
		// appwidget extra the banner services use.
		intent.putExtra("widgetId", widgetId);
		// The same data-URI step as for the banners keeps one list adapter per widget.
		intent.setData(Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME)));
		views.setRemoteAdapter(R.id.my_media_list, intent);
		// The empty view shows whenever the adapter reports no rows, which is also the case the
		// delayed flip back to home handles.
		views.setEmptyView(R.id.my_media_list, R.id.my_media_empty);

		// Announce data changed
		appWidgetManager.notifyAppWidgetViewDataChanged(widgetId,  R.id.my_media_list);

		// Set OnClick for list item
		Intent actionIntent = new Intent(context, MediaHubWidget.class);
		// Rows fill in an item index under EXTRA_ITEM; the play_media branch of onReceive uses it
		// to index a flattened list of downloaded items.
		actionIntent.setAction("com.samsung.mediahub.widget.play_media");
		actionIntent.putExtra("widgetId", widgetId);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId, actionIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setPendingIntentTemplate(R.id.my_media_list, pendingIntent);
	}

	/**
	 * this function refresh data
	 * @param context
	 */
	private void refreshData(Context context)
	{
		// No refresh starts without a connected network (a toast is shown instead) or while another
		// refresh runs. Otherwise refreshing is set and all widgets are redrawn first, so the
		// progress bar appears before network work begins on the new thread.
		if(!MediaHubUtils.isNetworkConnected(context))
		{
			// Without a network only the toast is shown; refreshing stays unchanged and no thread
			// starts.
			Toast.makeText(context, context.getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
		}
		else if(refreshing)
		{
			// Refresh thread has been launched
			return;
		}
		else
		{
			// The log level is reloaded before network work, so the request code that follows logs
			// at the current setting.
			MediaHubUtils.loadLogLevel(context);

			// Set before the first redraw so every widget shows the progress bar while the thread
			// runs.
			refreshing = true;
			updateAllWidgets(context);

			// A separate thread is used because the whole request chain below runs synchronously.
			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// Gives this thread a looper, so code run here may create Handlers or show
					// Toasts. The looper is not run, so the thread ends after the refresh.
					Looper.prepare();						
					// Counts attempts; each pass through the loop increments it whether or not the
					// store data loaded, giving at most three attempts.
					int retry = 0;
					try
					{
						CommonStructure.ProductLabels productLabels = null;
						// With the SIM check skipped, labels are built from stored values or fixed
						// defaults; otherwise null is passed, and HubSettings works out the labels
						// itself.
						if(AppState.skipSimCheck)
						{
							productLabels = new CommonStructure.ProductLabels();
							productLabels.deviceUid = getDeviceInfo(context, 0);
							productLabels.mobileCountryCode = getDeviceInfo(context, 1);
							productLabels.mobileNetworkCode = getDeviceInfo(context, 2);
							productLabels.csc = getDeviceInfo(context, 3);
							productLabels.deviceId = getDeviceInfo(context, 4);
						}
						HubSettings settings = new HubSettings(context, productLabels);
						// The app key is set once, before any request, and is reused by all three
						// loop attempts.
						settings.setAppKey(MediaHubUtils.buildAuthToken());

						DownloadDatabase database = DownloadDatabase.getInstance(context);
						// Retry until the store configuration has been loaded
						boolean loaded = false;
						// The loop ends once the store configuration parses with resultCode 0. It
						// also ends after three attempts whose media-store or store-data step
						// failed.
						while(!loaded && retry < 3)
						{
							// First request: the media store details; a null result or a nonzero
							// resultCode skips the rest of this attempt and counts as a retry.
							CommonStructure.ExtendedDetail detail = MediaStoreParser.parseMediaStore(settings);
							if(detail != null && detail.resultCode == 0)
							{
								// A trailing slash is removed before the URL is saved; for example
								// "a/b/" is stored as "a/b", while "a/b" is stored unchanged.
								int length = detail.storeUrl.length();
								int index = length - 1;
								String compare = "/";
								String newStr = String.valueOf(detail.storeUrl.charAt(index));
								if(newStr.equals(compare)) // check if the URL ends with /
								{
									settings.setStoreUrl(detail.storeUrl.substring(0, index));
								}
								else
									settings.setStoreUrl(detail.storeUrl);

								// Shop, channel, upgrade flag, download network, language and
								// domain settings all come from the same store response and are
								// written before the store-data request that depends on them.
								settings.setShopId(detail.shopId);
								settings.setChannelId(detail.channelId);
								settings.setForceUpgradeYn(detail.forceUpgradeYn);
								settings.setDownloadNetwork(detail.downloadNetwork);
								ArrayList<CommonStructure.TextHolder> releaseVer = detail.languageList;
								settings.setLanguageCode(MediaHubUtils.getLanguageCode(context, releaseVer));
								settings.setDomainSupportYn(detail.domainSupportYn);
	
								// Second request: store data, fetched through the content API the
								// main activity provides, after the settings above are in place.
								CommonStructure.DetailInfo storeConfig = CommonResponseParser.parseStoreData(Main.getContentApi(context));
								// Only this success sets loaded; currency, country and time zone
								// are saved, then categories and banners are attempted.
								if(storeConfig != null && storeConfig.resultCode == 0)
								{									
									settings.setCurrencyUnit(storeConfig.currencyUnit);									
									settings.setCountryCode(storeConfig.countryCode);									
									settings.setShopTimeZone(storeConfig.shopTimeZone);
									
									// Guards a null singleton by asking for it again before the
									// currency symbol and position are written.
									if(database == null)
										database = DownloadDatabase.getInstance(context);
									
									database.setFirstField(storeConfig.currencySymbol);
									database.setSecondField(storeConfig.currencyPosition);

									// Third request: the category list with an empty category
									// argument; banners are requested only when it succeeds.
									CommonStructure.GroupedList tempData = CategoryParser.main(context, settings, "");

									if(tempData != null && tempData.resultCode == 0)
									{
										CommonStructure.OptionGroup options =
											CommonResponseParser.parseBanner(context, Main.getContentApi(context), null, null);
										
										// promotionBanners is replaced only by a successful parse,
										// so a failed banner request keeps the banners shown
										// before.
										if(options != null && options.resultCode == 0)
										{
											// After new banners arrive the cached contents and
											// banners are reparsed, which also schedules the
											// delayed redraw.
											promotionBanners = options;
											// Reload data
											reloadData(context);
										}
									}

									// loaded is set even if the category or banner step failed, so
									// those two steps are not retried in a later pass.
									loaded = true;
								}
							}
							
							// With three failed store steps the loop exits with nothing changed,
							// and the finally block still redraws.
							retry++;
						}
					}
					catch(JSONException e)
					{
						// Any JSON, IO or request exception ends all remaining attempts at once;
						// only the stack trace is printed.
						e.printStackTrace();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
					catch(RequestException e)
					{
						e.printStackTrace();
					}
					finally
					{
						// Runs on success, failure and exception alike. The update time is stored
						// only while a network is still connected, and refreshing is always
						// cleared so the progress bar cannot stay up.
						if(MediaHubUtils.isNetworkConnected(context))
						{
							// The time is stored even when the requests failed, as long as a
							// network is still connected at the end.
							MediaHubUtils.updateSetting(context, "widget_last_updated", Long.toString(System.currentTimeMillis()));
						}

						refreshing = false;
						updateAllWidgets(context);
					}

				}
			}).start();
		}
	}

	/**
	 * this function binds thumbnails and click actions for the three
	 * slots on home screen
	 * @param context
	 * @param views
	 * @param widgetId
	 */
	private void bindContentSlots(Context context, RemoteViews views, int widgetId)
	{
		// The map is recreated when missing so a draw that happens before initialization can still
		// record the index.
		if(indexByWidget == null)
		{
			indexByWidget = new HashMap();
		}		
		// The per-widget stored index survives process restarts; with nothing stored the carousel
		// starts at index 2.
		String currentIndex = MediaHubUtils.getStoredValue(context, "widget_current_index" + widgetId);
		int initialIndex = 2;
		if(currentIndex != null)
			initialIndex = Integer.parseInt(currentIndex);

		if(offsetByWidget == null)
		{
			offsetByWidget = new HashMap();
		}
		// Applies the step queued by an arrow action; for example a stored index of 3 with a
		// pending -1 binds from index 2.
		if(offsetByWidget.containsKey(widgetId))
		{
			initialIndex += (int) offsetByWidget.get(widgetId);
		}

		// Cleared before the empty check, so with no contents nothing counts as displayed and the
		// async thumbnail callback skips redraws.
		displayedContents.clear();

		if(contentsList == null || contentsList.size() == 0)
		{
			return;
		}
		
		// Wraps an index that stepped past either end; with 5 items, 5 becomes 0 and -1 becomes 4.
		// A stored index far beyond the list also resets to 0.
		if(initialIndex >= contentsList.size())
		{
			initialIndex = 0;
		}
		else if(initialIndex < 0)
		{
			initialIndex = contentsList.size() - 1;
		}
		
		// The item at initialIndex ends up in the center slot; its id serves both the title click
		// and the center click.
		int prodId = ((CommonStructure.ContentsList) contentsList.get(initialIndex)).productId;
		// Despite its name, this index is what the left slot shows, one before the center; for
		// example, with 5 items and initialIndex 0 it is 4, and the slots show 4, 0, 1.
		int centerItemIndex = initialIndex - 1;
		if(centerItemIndex < 0)
		{
			centerItemIndex += contentsList.size(); // If out of bound, add extra
		}
		int point = centerItemIndex;
		// These stay -1 when the side slot shows the placeholder, and then no click is wired for
		// that side.
		int rightProductId = -1;	// PRODUCT ID definitions
		int leftProductId = -1;
		for(int index = 0; index < 3; index++)
		{
			int slotId = getSlotImageId(index);
			boolean setDefault = false;
			/*
			 * Usual case
			 * +--------+----------+--------+
			 * | ID - 1 |  ID + 0  | ID + 1 |
			 * +--------+----------+--------+
			 */
			boolean bindData = (contentsList.size() > point && point >= 0);

			if(bindData)
			{
				// Special case 1: 1 in list
				if(contentsList.size() == 1 && (index == 0 || index == 2))
				{
					// With one item, only the center slot shows it; the left and right slots show
					// the placeholder so the same poster does not appear three times.
					setDefault = true;
				}
				// Special case 2: 2 in list
				// 	ID - 1 is the same as ID + 1
				else if(contentsList.size() == 2 && ( (index == 0 && point == 1) || (index == 2 && point == 0) ))
				{
					// With two items one neighbour repeats: for initialIndex 0 the slots would
					// show 1, 0, 1, so the left slot becomes the placeholder; for initialIndex 1
					// they would show 0, 1, 0, so the right slot does.
					setDefault = true;
				}
				else
				{
					if(contentsList == null)
						return;
						
					// Only items actually bound are added to displayedContents; the placeholder
					// cases above add nothing.
					CommonStructure.ContentsList content = (CommonStructure.ContentsList) contentsList.get(point);
					displayedContents.add(content);

					if(index == 0)
						leftProductId = content.productId;
					else if(index == 2)
						rightProductId = content.productId;
						
					// The drawable is cached on the item itself, so later draws do not ask the
					// image loader again once a thumbnail is found.
					if(content.thumbnailDrawable == null) // if is null then load the cached thumbnail
							content.thumbnailDrawable = ImageLoader.getInstance().getDrawable(content.thumbnailUrl);

					// If the image is still missing the placeholder is shown now; the async load
					// started in loadCachingData triggers a redraw when the image arrives.
					if(content.thumbnailDrawable == null) // if still is null then assign package default resource
					{
						setDefault = true;
					}
					else
					{
						// get the width and height according to the index
						int tWidth = thumbSizes[index][0];
						// The drawable is scaled into a bitmap of the slot's size; RGB_565 halves
						// memory compared to ARGB_8888 but drops transparency, so transparent
						// areas render black.
						int tHeight = thumbSizes[index][1];
						// Create new bitmap according to the width and height assigned
						Bitmap thumbImage = Bitmap.createBitmap(tWidth, tHeight, Bitmap.Config.RGB_565);
						// Create new canvas according to the image created
						Canvas drawCanvas = new Canvas(thumbImage);
						// Define size boundary for new thumbnail image
						content.thumbnailDrawable.setBounds(0, 0, tWidth, tHeight);
						content.thumbnailDrawable.draw(drawCanvas); 
						 					
						// The product title becomes the content description of the slot, so
						// accessibility services read the title.
						if(thumbImage != null) // check if is not null then assign the bitmap to the view
						{
							views.setImageViewBitmap(slotId, thumbImage);
							UiCompat.setViewDescription(views, slotId, content.productTitle);
						}
					}
				}
			}

			// Placeholder slots get an empty description so they are not read aloud as content.
			if(setDefault) // if is default resource is set to true we set ImageVIew's resource as follow
			{
				views.setImageViewResource(slotId, R.drawable.default_thumail_list);
				UiCompat.setViewDescription(views, slotId, "");
			}

			// Given the range rule above, slots end up visible whenever the list is non-empty;
			// INVISIBLE rather than GONE would keep the row layout if a slot were skipped.
			views.setViewVisibility(slotId, bindData ? ViewGroup.VISIBLE : ViewGroup.INVISIBLE);
			// Advances to the next slot's item and wraps to 0 after the last item, so the right
			// slot of a 3-item list at initialIndex 2 shows item 0.
			point++;
			
			if(point > contentsList.size() - 1)
			{
				point = 0;
			}

		}

		// Set click action for title
		Intent whatNewIntent = new Intent(context, MediaHubWidget.class);
		// Tapping the title sends what_new with the center item's product id.
		whatNewIntent.setAction("com.samsung.mediahub.widget.what_new");
		whatNewIntent.putExtra("widgetId", widgetId);
		whatNewIntent.putExtra("product_id", prodId);
		PendingIntent whatNewPendingIntent = PendingIntent.getBroadcast(context, widgetId, whatNewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.tv_widget_title, whatNewPendingIntent);

		// Set changing area and click actor
		if(prodId != -1)
		{
			// The center, right and left clicks use distinct actions so they stay separate
			// PendingIntents despite sharing the widget id as request code.
			Intent intent = new Intent(context, MediaHubWidget.class);
			intent.setAction("com.samsung.mediahub.widget.go_mediahub");
			intent.putExtra("widgetId", widgetId);
			intent.putExtra("product_id", prodId);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.iv_center, pendingIntent);
		}

		// Clicks on the side slots are wired only when that slot showed a real item.
		if(rightProductId != -1)
		{
			Intent intent = new Intent(context, MediaHubWidget.class);
			intent.setAction("com.samsung.mediahub.widget.go_mediahub_right");
			intent.putExtra("widgetId", widgetId);
			intent.putExtra("product_id", rightProductId);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.iv_right, pendingIntent);
		}

		if(leftProductId != -1)
		{
			Intent intent = new Intent(context, MediaHubWidget.class);
			intent.setAction("com.samsung.mediahub.widget.go_mediahub_left");
			intent.putExtra("widgetId", widgetId);
			intent.putExtra("product_id", leftProductId);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.iv_left, pendingIntent);
		}

		// Scrolling needs at least three items; with two or fewer, both arrows are made invisible
		// and get no click.
		if(contentsList.size() > 2)
		{
			Intent intent = new Intent(context, MediaHubWidget.class);
			intent.setAction("com.samsung.mediahub.widget.widget_right");
			intent.putExtra("widgetId", widgetId);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.home_view_arrow_r, pendingIntent);

			intent = new Intent(context, MediaHubWidget.class);
			intent.setAction("com.samsung.mediahub.widget.widget_left");
			intent.putExtra("widgetId", widgetId);
			pendingIntent = PendingIntent.getBroadcast(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.home_view_arrow_l, pendingIntent);
		}
		else
		{
			views.setViewVisibility(R.id.home_view_arrow_r, ViewGroup.INVISIBLE);
			views.setViewVisibility(R.id.home_view_arrow_l, ViewGroup.INVISIBLE);
		}

		// The final index is stored in memory and in settings, and the offset is reset to 0 so the
		// next plain redraw does not step the carousel again.
		indexByWidget.put(widgetId, initialIndex);
		offsetByWidget.put(widgetId, 0);
		MediaHubUtils.updateSetting(context, "widget_current_index" + widgetId, Integer.toString(initialIndex));
	}

	/**
	 * this function is to display promotion screen for the users 
	 * @param context
	 * @param views
	 * @param widgetId
	 * @param appWidgetManager
	 */
	private void showPromotion(Context context, RemoteViews views, int widgetId, AppWidgetManager appWidgetManager)
	{
		// Draws the promotion panel from element 0 of promoList only. updateWidget calls this only
		// when the list is non-empty, which the unguarded get(0) calls near the end also depend
		// on.
		if(promoList != null && promoList.size() > 0)
		{
			// In the promotion view the free button shows the home icon, because tapping it flips
			// promoMode and reveals the contents.
			views.setViewVisibility(R.id.ll_view_free, ViewGroup.VISIBLE);
			// Set My Media button
			views.setImageViewResource(R.id.view_change, R.drawable.widget_cart);
			// The view_change button keeps the cart icon here, so tapping it goes to My Media.
			UiCompat.setViewDescription(views, R.id.view_change, context.getText(R.string.my_media).toString());

			// This reuses the view that shows the free icon in home mode, with a different icon
			// and label.
			views.setImageViewResource(R.id.iv_view_free, R.drawable.widget_thumbnail_view);
			UiCompat.setViewDescription(views, R.id.iv_view_free, context.getText(R.string.home).toString());

			// Set content thumbnail
			Drawable drawable = ImageLoader.getInstance().getDrawable(((CommonStructure.ProductRecord) promoList.get(0)).thumbnailUrl);
			// Without a cached image the placeholder is shown and no description is set for the
			// poster.
			if(drawable == null)
			{
				views.setImageViewResource(R.id.iv_promo_post, R.drawable.default_thumail_list);
			}
			else // generate a custom bitmap from drawable using 202 * 270 width and height
			{
				// The poster is drawn at a fixed 202 by 270 in ARGB_8888, so transparency is kept,
				// unlike the carousel thumbnails.
				Bitmap bitmap = Bitmap.createBitmap(202, 270, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(bitmap);
				drawable.setBounds(0, 0, 202, 270);
				drawable.draw(canvas);
				if(bitmap != null)
				{
					views.setImageViewBitmap(R.id.iv_promo_post, bitmap);
					UiCompat.setViewDescription(views, R.id.iv_promo_post, ((CommonStructure.ProductRecord) promoList.get(0)).productTitle);
				}
			}

			// Set text description
			views.setTextViewText(R.id.tv_widget_title, ((CommonStructure.ProductRecord) promoList.get(0)).widgetTitle);
			// The widget title text is replaced by the promotion's own title while this view
			// shows.
			views.setTextViewText(R.id.tv_promo_title, ((CommonStructure.ProductRecord) promoList.get(0)).productTitle);
			views.setTextViewText(R.id.tv_promo_desc, ((CommonStructure.ProductRecord) promoList.get(0)).synopsis);
		}


		// The content and home views are hidden here, but banner rows and the My Media view keep
		// whatever visibility the layout gives them.
		views.setViewVisibility(R.id.view_change, ViewGroup.VISIBLE);
		views.setViewVisibility(R.id.contents_view, ViewGroup.GONE);
		views.setViewVisibility(R.id.home_view, ViewGroup.GONE);
		views.setViewVisibility(R.id.ll_view_using_mediahub, ViewGroup.GONE);
		views.setViewVisibility(R.id.ll_promotion_view, ViewGroup.VISIBLE);

		// Goto download now button
		Intent intent = new Intent(context, MediaHubWidget.class);
		// The download button and the whole panel share one PendingIntent carrying the first
		// promotion's product id.
		intent.setAction("com.samsung.mediahub.widget.goto_download_now");
		intent.putExtra("widgetId", widgetId);
		// The product id comes from the record at draw time; the receiving branch later reads the
		// product type from promoList again.
		intent.putExtra("product_id", ((CommonStructure.ProductRecord) promoList.get(0)).productId);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.btn_goto_download, pendingIntent);

		// Goto download now link
		views.setOnClickPendingIntent(R.id.ll_promotion_view, pendingIntent);
	}

	private void updateAllWidgets(Context context)
	{
		// Redraws every instance of this provider with a size lookup and banner notification.
		AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
		ComponentName widget = new ComponentName(context, MediaHubWidget.class);
		// An empty array, when no widgets are placed, simply skips the loop.
		int[] allWidgetIds = widgetManager.getAppWidgetIds(widget);
		for(int index = 0; index < allWidgetIds.length; index++)
		{
			int widgetId = allWidgetIds[index];
			// Each widget's pending arrow step is reset first, so a global redraw never moves any
			// carousel.
			if(offsetByWidget != null)
			{
				offsetByWidget.put(widgetId, 0);
			}
			else
			{
				offsetByWidget = new HashMap();
				offsetByWidget.put(widgetId, 0);
			}
			// Each widget is drawn with its own stored size, which overwrites the shared
			// widgetSizeIndex once per widget in turn.
			updateWidget(context, widgetManager, widgetId, true,true);
		}
	}

	private void bindSixContentSlots(Context context, RemoteViews views, int widgetId)
	{
		// Product ids per poster slot; slots that show the placeholder keep the default 0, and
		// their clicks then send product id 0.
		int prodIds[] = new int[6];

		if(indexByWidget == null)
		{
			indexByWidget = new HashMap();
		}

		String currentIndex = MediaHubUtils.getStoredValue(context, "widget_current_index" + widgetId);
		// Unlike the three-slot view, the start index defaults to 0 here; both views share the
		// same stored key, so switching size keeps the position.
		int initialIndex = 0;
		if(currentIndex != null)
			initialIndex = Integer.parseInt(currentIndex);

		if(offsetByWidget == null)
		{
			offsetByWidget = new HashMap();
		}
		if(offsetByWidget.containsKey(widgetId))
		{
			// The arrow step is applied the same way as in the three-slot view, moving by one item
			// per tap.
			initialIndex += (int) offsetByWidget.get(widgetId);
		}

		// Cleared before the empty check, with the same effect on the async thumbnail callback as
		// in the three-slot bind.
		displayedContents.clear();

		if(contentsList == null || contentsList.size() == 0)
		{
			return;
		}
		
		// The same wrap rule as the three-slot view: past the end becomes 0, below 0 becomes the
		// last index.
		if(initialIndex >= contentsList.size())
		{
			initialIndex = 0;
		}
		else if(initialIndex < 0)
		{
			initialIndex = contentsList.size() - 1;
		}
		
		int index = 0;

		// The first poster shows the item before initialIndex; with 8 items and initialIndex 0 the
		// six slots show 7, 0, 1, 2, 3, 4.
		int centerItemIndex = initialIndex - 1;
		if(centerItemIndex < 0)
		{
			centerItemIndex += contentsList.size(); // If out of bound, add extra
		}
		int point = centerItemIndex;

		// As in the three-slot bind, point stays in range through the wrap below, so bindData
		// holds for every slot of a non-empty list.
		for(index = 0; index < 6; index++)
		{
			int slotId = getPostImageId(index);
			boolean setDefault = false;
			boolean bindData = (contentsList.size() > point && point >= 0);

			if(bindData)
			{
				// Fewer contents than slots
				if(contentsList.size() <= index)
				{
					// Slots at positions equal to or beyond the item count show the placeholder;
					// with 4 items, slots 4 and 5 do, so no item appears twice.
					setDefault = true;
				}
				else
				{
					if(contentsList == null)
						return;

					// Each bound item is recorded for the async callback, and its id is kept for
					// the click wiring below.
					CommonStructure.ContentsList content = (CommonStructure.ContentsList) contentsList.get(point);

					displayedContents.add(content);
					prodIds[index] = content.productId;

					// Check thumb image
					if(content.thumbnailDrawable == null)
						content.thumbnailDrawable = ImageLoader.getInstance().getDrawable(content.thumbnailUrl);

					if(content.thumbnailDrawable == null) // if still is null then we assign the defaul resource
					{
						setDefault = true;
					}
					else
					{
						// All six posters share one fixed bitmap size of 128 by 174 in RGB_565.
						Bitmap tempBitmap  = Bitmap.createBitmap(128, 174, Bitmap.Config.RGB_565);
						Canvas drawThumbCanvas = new Canvas(tempBitmap);
						content.thumbnailDrawable.setBounds(0, 0, 128, 174);
						content.thumbnailDrawable.draw(drawThumbCanvas); 

						if(tempBitmap != null)
						{
							views.setImageViewBitmap(slotId, tempBitmap);
							UiCompat.setViewDescription(views, slotId, content.productTitle);
						}
					}
				}
			}

			if(setDefault)
			{
				views.setImageViewResource(slotId, R.drawable.default_thumail_list);
				UiCompat.setViewDescription(views, slotId, "");
			}

			// Visibility uses the same bindData rule as the three-slot view.
			views.setViewVisibility(slotId, bindData ? ViewGroup.VISIBLE : ViewGroup.INVISIBLE);
			point++;
			
			if(point > contentsList.size() - 1)
			{
				point = 0;
			}
		}

		// Set click action for title
		Intent whatNewIntent = new Intent(context, MediaHubWidget.class);
		whatNewIntent.setAction("com.samsung.mediahub.widget.what_new");
		whatNewIntent.putExtra("widgetId", widgetId);
		// The title click uses the product in the third slot, which is the item at initialIndex +
		// 1.
		whatNewIntent.putExtra("product_id", prodIds[2]);
		PendingIntent whatNewPendingIntent = PendingIntent.getBroadcast(context, widgetId, whatNewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.tv_widget_title, whatNewPendingIntent);

		// Set all click actions for item
		for(index = 0; index < prodIds.length; index++)
		{
			// All six poster clicks share one action and differ only in product id extra.
			Intent intent = new Intent(context, MediaHubWidget.class);
			intent.setAction("com.samsung.mediahub.widget.go_mediahub");
			intent.putExtra("widgetId", widgetId);
			intent.putExtra("product_id", prodIds[index]);
			// The request code is widgetId + index because these intents differ only in extras;
			// with one request code, FLAG_UPDATE_CURRENT would give every poster the last product
			// id.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId + index, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(getPostImageId(index), pendingIntent);
		}

		// The arrows need at least six items, one more than the slots, so that a step always
		// brings a new item into view.
		if(contentsList.size() > 5)
		{
			Intent intent = new Intent(context, MediaHubWidget.class);
			intent.setAction("com.samsung.mediahub.widget.widget_right");
			intent.putExtra("widgetId", widgetId);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.home_view_arrow_r, pendingIntent);

			intent = new Intent(context, MediaHubWidget.class);
			intent.setAction("com.samsung.mediahub.widget.widget_left");
			intent.putExtra("widgetId", widgetId);
			pendingIntent = PendingIntent.getBroadcast(context, widgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			views.setOnClickPendingIntent(R.id.home_view_arrow_l, pendingIntent);
		}
		else
		{
			views.setViewVisibility(R.id.home_view_arrow_r, ViewGroup.INVISIBLE);
			views.setViewVisibility(R.id.home_view_arrow_l, ViewGroup.INVISIBLE);
		}

		// The position is persisted and the pending offset reset, exactly as in the three-slot
		// bind.
		indexByWidget.put(widgetId, initialIndex);
		offsetByWidget.put(widgetId, 0);
		MediaHubUtils.updateSetting(context, "widget_current_index" + widgetId, Integer.toString(initialIndex));
	}

	/**
	 * this function reloads the cached data
	 * @param context
	 */
	private void reloadData(Context context)
	{
		// Only delegates; callers rely on it filling the static lists and scheduling the delayed
		// redraw.
		loadCachingData(context);	
	}

	private void bindRefreshState(Context context, RemoteViews views, int widgetId)
	{
		// Is refreshing?
		if(refreshing) // show progress bar
		{
			// While refreshing, the progress bar takes the refresh button's place; INVISIBLE keeps
			// the button's space in the layout.
			views.setViewVisibility(R.id.progress_bar, ViewGroup.VISIBLE);
			views.setViewVisibility(R.id.refresh, ViewGroup.INVISIBLE);
		}
		else // else show refresh button and the stored last update time
		{
			// When idle, the refresh button is shown with the last successful update time next to
			// it.
			views.setViewVisibility(R.id.progress_bar, ViewGroup.GONE);
			views.setViewVisibility(R.id.refresh, ViewGroup.VISIBLE);

			String lastUpdateStr = MediaHubUtils.getStoredValue(context, "widget_last_updated");
			// With no stored time, the current time is shown; a stored value that is not numeric
			// makes Long.valueOf throw.
			long lastUpdated  = (lastUpdateStr == null || lastUpdateStr.equals("")) ? System.currentTimeMillis() : Long.valueOf(lastUpdateStr).longValue();
			// The time is formatted with the system settings, which is why the date-format
			// observer triggers redraws.
			views.setTextViewText(R.id.update_date, context.getResources().getText(R.string.widget_updated) + " " + MediaHubUtils.formatDateTime(lastUpdated, context));
			views.setViewVisibility(R.id.update_date, ViewGroup.VISIBLE);
		}

		// The refresh click is wired in both states; a tap during a refresh reaches refreshData,
		// which returns at once while refreshing is set.
		Intent updateIntent = new Intent(context, MediaHubWidget.class);
		updateIntent.setAction("com.samsung.mediahub.widget.refresh");
		updateIntent.putExtra("widgetId", widgetId);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, widgetId, updateIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		views.setOnClickPendingIntent(R.id.refresh, pendingIntent);
	}

	/**
	 * this function loads the cached main data and promotion banners
	 * @param c
	 */
	private void loadCachingData(Context c)
	{
		// Loads the cached main JSON into the shared lists and starts async thumbnail loads for
		// items without a cached image. It then reparses cached banners and schedules a redraw 1.5
		// seconds later.
		if(contentsList == null)
		{
			contentsList = new Vector();
		}
		// Nothing at all happens, not even the delayed redraw, when no main cache is stored.
		mainCachingKey = MediaHubUtils.getStoredValue(c, "main_caching_data");
		if(mainCachingKey != null) // previous data exist
		{
			try
			{
				// The two true flags are passed to the parser as is; a null result leaves the
				// current lists untouched.
				mainData = MediaHubParser.parseStoreList(c, mainCachingKey, true, true);
				if(mainData != null)
				{
					for(CommonStructure.ContentsList item : (ArrayList<CommonStructure.ContentsList>) mainData.contentsList)
					{
						// Items with a missing or empty thumbnail URL keep a null drawable and
						// always show the placeholder.
						if(item.thumbnailUrl != null && !item.thumbnailUrl.equals(""))
						{
							item.thumbnailDrawable = ImageLoader.getInstance().getDrawable(item.thumbnailUrl);
							if(item.thumbnailDrawable == null)
							{
								// On a cache miss an async load starts; its callback redraws every
								// widget only if the item is on screen, so loading off-screen
								// thumbnails triggers no redraws.
								Main.ImageLoader.loadImageAsync(item.thumbnailUrl, new Main.ImageLoader.ImageLoadListener()
								{
									@Override
									public void onLoaded(String uri)
									{
										// These checks skip the update when onDisabled has since
										// cleared the lists or the load returned no URI.
										if(uri != null && displayedContents != null && contentsList != null)
										{
											item.thumbnailDrawable = ImageLoader.getInstance().getDrawable(uri);
											// contains uses equals on the item, so the redraw
											// happens only while this very item is in the last
											// bound set.
											if(displayedContents.contains(item))
											{
												updateAllWidgets(c);
											}
										}
									}
								});
							}
						}
					}


					// The lists are cleared and refilled in place rather than replaced, so the
					// same Vector and ArrayList objects stay shared with readers.
					contentsList.clear();
					contentsList.addAll(mainData.contentsList);

					// promoList must already exist; initWidgetState creates it before its own call
					// into this method.
					promoList.clear();
					promoList.addAll(mainData.widgetList);
				}

				// Banners are reparsed from their own cache, independently of the main data.
				String cachingPromotionBanners = MediaHubUtils.getStoredValue(c, "promotion_banner_caching_data");
				if (cachingPromotionBanners != null)  // Previous data exist
				{
					promotionBanners = MediaHubParser.parsePromotionBanner(c, cachingPromotionBanners, true);
				}
				
				// The delayed redraw also clears refreshing, so a cache load ends any progress
				// display after 1.5 seconds.
				handler.postDelayed(new DelayedRefresher(c), 1500);
			}
			catch(JSONException e)
			{
				e.printStackTrace();
			}
			catch(Exception e)
			{
				// Any runtime failure during parsing is caught here as well, and the delayed
				// redraw is then skipped.
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Runnable posted by loadCachingData that clears the refreshing flag and redraws all widgets.
	 */
	private class DelayedRefresher implements Runnable
	{
		/**
		 * Keeps the application context weakly, so a pending post does not by itself keep the
		 * context alive.
		 */
		private final WeakReference contextRef;
		public DelayedRefresher(Context context)
		{
			// The application context is used instead of the broadcast's context, which is only
			// valid during onReceive.
			contextRef = new WeakReference(context.getApplicationContext());
		}
	
		@Override
		public void run()
		{
			// Clearing the flag first makes the redraw show the refresh button and update time
			// instead of the progress bar.
			refreshing = false;
			updateAllWidgets((Context) contextRef.get());
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds)
	{
		// Any pending timed flip back to home is cancelled, so a message does not fire for a
		// widget that no longer exists.
		super.onDeleted(context, appWidgetIds);

		// The handler reference is dropped only when a message was pending.
		if(viewChangeHandler != null)
		{
			if(viewChangeHandler.hasMessages(0))
			{
				viewChangeHandler.removeMessages(0);
				viewChangeHandler = null;
			}
		}
	}

	@Override
	public void onDisabled(Context context)
	{
		// Runs when the last widget is removed: every shared collection and the banners are
		// dropped, and nulling the observer makes the next broadcast run initWidgetState again.
		indexByWidget = null;
		offsetByWidget = null;
		contentsList = null;
		displayedContents = null;
		promoList = null;		
		promotionBanners = null;
		dateFormatObserver = null;
			
		// Stop widget service
		context.stopService(new Intent(context, ClassicWidgetService.class));
	}

	@Override
	public void onEnabled(Context context)
	{
		// On first placement with layout class 1, the starting size index is chosen from the
		// screen size class and the platform version.
		if(NetworkHelper.getScreenLayoutClass(context) == 1)
		{
			// On SDK level above 15 the large index is applied only when the sales-code system
			// property equals the literal checked here; size class 13 then gets index 3, and
			// classes 10 and 15 get index 4.
			if(Build.VERSION.SDK_INT>15)
			{
				String deviceId = SystemProperties.get("ro.csc.sales_code");
				if ( deviceId!=null && deviceId.equals("VZW") )
				{
					if ( NetworkHelper.getScreenSizeClass(context) == 13 )
						widgetSizeIndex = 3;
					else if ( NetworkHelper.getScreenSizeClass(context) == 10 || NetworkHelper.getScreenSizeClass(context) == 15)
						widgetSizeIndex = 4;
				}
			}
			else
			{
				// On older releases size classes 10 and 15 start at index 4 with no property
				// check.
				if (NetworkHelper.getScreenSizeClass(context) == 10 || NetworkHelper.getScreenSizeClass(context) == 15)
					widgetSizeIndex = 4;
			}

			// The chosen index is written for every existing widget, even when none of the
			// branches above changed it.
			AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
			ComponentName widget = new ComponentName(context, MediaHubWidget.class);
			int[] allWidgetIds = widgetManager.getAppWidgetIds(widget);
			for(int index = 0; index < allWidgetIds.length; index++)
			{
				int widgetId = allWidgetIds[index];
				if(offsetByWidget != null)
				{
					offsetByWidget.put(widgetId, 0);
				}
				else
				{
					offsetByWidget = new HashMap();
					offsetByWidget.put(widgetId, 0);
				}
				MediaHubUtils.updateSetting(context, "widget_size" + widgetId, Integer.toString(widgetSizeIndex));
			}
		}
		
		// First-time initialization runs only when state is not yet set up; refreshing is cleared
		// so no stale progress bar shows.
		if(dateFormatObserver == null)
		{
			refreshing = false;
			initWidgetState(context);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		// The base class dispatches the standard widget broadcasts, such as update, deleted,
		// enabled and disabled, to the matching callbacks before the custom actions below.
		super.onReceive(context, intent);
		String action = intent.getAction();
		// Actions that carry no widget id fall back to 0, which is used as the id for the
		// single-widget array below.
		int widgetId = intent.getIntExtra("widgetId", 0);
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);

		// A process started fresh by a broadcast has no state yet, so initialization and cache
		// loading happen before any action is handled.
		if(dateFormatObserver == null)
		{
			refreshing = false;
			initWidgetState(context);
		}

		if(action != null)
		{
			DownloadDatabase db = DownloadDatabase.getInstance(context);
			String networkType = db.getStatusCode();
			// The stored status code decides whether store actions are handled: null or "0" counts
			// as unavailable, and then only a redraw happens.
			boolean isNetworkAvailable = (networkType == null || networkType.equals("0")) ? false : true;
			int[] widgetIds = new int[1];
			widgetIds[0] = widgetId;

			if(offsetByWidget == null)
			{
				offsetByWidget = new HashMap();
			}

			// Branch order matters: update and screen switch come first; then, with no contents,
			// every other action only redraws this widget, which also covers refresh; next the
			// refresh action itself; then, while the status code says unavailable, only a redraw.
			if(action.equals("com.samsung.mediahub.widget.update"))
			{
				// The update action reloads the cache; the visible redraw comes 1.5 seconds later
				// from DelayedRefresher.
				refreshing = false;
				reloadData(context);
			}
			else if(action.equals("com.samsung.mediahub.widget.update_screen_switch"))
			{
				// Redraws all widgets without a stored size lookup, so they share the current
				// widgetSizeIndex, and with banner notification.
				AppWidgetManager widgetManager = AppWidgetManager.getInstance(context);
				ComponentName widget = new ComponentName(context, MediaHubWidget.class);
				int[] allWidgetIds = widgetManager.getAppWidgetIds(widget);
				for(int index = 0; index < allWidgetIds.length; index++)
				{
					int widgetIndex = allWidgetIds[index];
					updateWidget(context, appWidgetManager, widgetIndex, false,true);
				}
			}
			else if(contentsList == null || contentsList.size() == 0)
			{
				// With no contents this widget is redrawn, which shows the invitation to open the
				// app.
				onUpdate(context, appWidgetManager, widgetIds);
				// Resizes are still processed without contents, so the correct layout is ready
				// once data arrives.
				if ("com.sec.android.widgetapp.APPWIDGET_RESIZE".equals(action)) // Check for tablet, widget resized
				{
					if ( NetworkHelper.getScreenLayoutClass(context) == 1 )
					{						
						if ( NetworkHelper.getScreenSizeClass(context) == 13 )
						{
							// Span pairs map to a size index per screen class; for size class 13,
							// 3 by 4 gives 1. An unlisted pair leaves the previous index in place.
							int x = intent.getIntExtra("widgetspanx", 3);
							int y = intent.getIntExtra("widgetspany", 3);
							if ( x==3 && y==3 )
								widgetSizeIndex = 0;
							else if ( x==3  && y==4 )
								widgetSizeIndex = 1;
							else if ( x==3  && y==5 )
								widgetSizeIndex = 2;
							else if ( x==6  && y==5 )
								widgetSizeIndex = 3;
						}
						else if ( NetworkHelper.getScreenSizeClass(context) == 10 )
						{
							int x = intent.getIntExtra("widgetspanx", 3);
							int y = intent.getIntExtra("widgetspany", 2);
							if ( x==3 && y==2 )
								widgetSizeIndex = 0;
							else if ( x==3  && y==3 )
								widgetSizeIndex = 1;
							else if ( x==3  && y==4 )
								widgetSizeIndex = 2;
							else if ( x==3  && y==5 )
								widgetSizeIndex = 3;
							else if ( x==6  && y==5 )
								widgetSizeIndex = 4;
						}
						else
						{
							int x = intent.getIntExtra("widgetspanx", 4);
							int y = intent.getIntExtra("widgetspany", 3);
							if ( x==4 && y==3 )
								widgetSizeIndex = 0;
							else if ( x==4  && y==4 )
								widgetSizeIndex = 1;
							else if ( x==4  && y==5 )
								widgetSizeIndex = 2;
							else if ( x==4  && y==6 )
								widgetSizeIndex = 3;
							else if ( x==8  && y==6 )
								widgetSizeIndex = 4;
						} 
					}
					else
					{
						int x = intent.getIntExtra("widgetspanx", 4);
						int y = intent.getIntExtra("widgetspany", 2);
						if (x==4 && y==2)
							widgetSizeIndex = 0;
						else if (x==4 && y==3)
							widgetSizeIndex = 1;
						else if (x==4 && y==4)
							widgetSizeIndex = 2;
					}

					// update widget size
					String currentSize = MediaHubUtils.getStoredValue(context, "widget_size" + widgetId);
					// The new size is stored and the widget redrawn only when it differs from the
					// stored one; a missing stored value counts as 0.
					int savedSize = currentSize==null ? 0 : Integer.parseInt(currentSize);
					if ( savedSize != widgetSizeIndex )
					{
						MediaHubUtils.updateSetting(context, "widget_size" + widgetId, Integer.toString(widgetSizeIndex)); 
						updateWidget(context, AppWidgetManager.getInstance(context), widgetId, true,true);
					}
				}
			}
			else if(action.equals("com.samsung.mediahub.widget.refresh"))
			{
				// Refresh is reached only when contents exist; with none, the branch above has
				// already redrawn the widget.
				refreshData(context);
			}
			else if(!isNetworkAvailable)
			{
				// Refresh all widgets
				onUpdate(context, appWidgetManager, widgetIds);
			}
			else if(action.equals("com.samsung.mediahub.widget.what_new"))
			{
				// Opens the app at its main screen for the tapped title's product, if a network is
				// connected.
				if(!MediaHubUtils.isNetworkConnected(context))
				{
					Toast.makeText(context, context.getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
				}
				else
				{
					refreshing = false;

					int productId = intent.getIntExtra("product_id", 0);
					// The product id is stored and also broadcast, so the app can read it
					// whichever way it starts.
					MediaHubUtils.updateSetting(context, "product_id", Integer.toString(productId));

					Intent actionstore = new Intent(context, Main.class);
					actionstore.setAction("android.intent.action.MAIN");
					actionstore.addCategory(Intent.CATEGORY_LAUNCHER);
					actionstore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					actionstore.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// CLEAR_TOP is added only when the app's server data is loaded, bringing an
					// existing main activity to the front.
					if(Main.isServerDataLoaded())
					{
						actionstore.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
					context.startActivity(actionstore);
					// This internal broadcast carries the same product id for an app instance that
					// is already running.
					Intent internal = new Intent("com.samsung.mediahub.widget_start");
					internal.putExtra("product_id", productId);
					context.sendBroadcast(internal);
				}
			}
			else if(action.equals("com.samsung.mediahub.widget.go_mediahub")) // Move to detail view
			{
				// Handles clicks on the center or six-slot posters. The detail screen is chosen
				// directly only while a My Media task is running and server data is loaded;
				// otherwise the main activity opens.
				if(!MediaHubUtils.isNetworkConnected(context))
				{			
					Toast.makeText(context, context.getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
				}
				else
				{
					refreshing = false;
					
					ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
					// Looks at the base activity of up to 20 running tasks for either My Media
					// screen class; the list may be limited to the caller's own tasks on newer
					// platform releases.
					List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(20);					
					boolean isMyMediaRunning = false;
					for(int i=0;i<taskInfos.size();i++)
					{
						ComponentName topActivity = taskInfos.get(i).baseActivity;
						String topActivityName = topActivity.getClassName();
	
						if(topActivityName.equals("com.samsung.mediahub.screen.MyMedia")
								|| topActivityName.equals("com.samsung.mediahub.screen.land.MyMediaLand") )
						{
							isMyMediaRunning = true;
							break;
						}
					}
					
					int productId = intent.getIntExtra("product_id", 0);

					Intent actionstore = new Intent(context, Main.class);
					// The product's type code is looked up in contentsList by product id, and the
					// first match wins.
					if ( isMyMediaRunning && Main.isServerDataLoaded() )
					{			
						int j=0;			
						String product_type_code = null;
						for(j=0;j<contentsList.size();j++)
						{
							if(((CommonStructure.ContentsList)contentsList.get(j)).productId==productId)
							{
								product_type_code = ((CommonStructure.ContentsList)contentsList.get(j)).productType;
								break;
							}
						}
						
						// Screen choice: no match opens main; "01" opens the movie detail; on a
						// tablet any other code opens the episode screen; otherwise "03", "04" and
						// "05" open season list, season detail and episode; any other code keeps
						// main.
						if ( product_type_code == null )
							actionstore = new Intent(context, Main.class);
						else if ( product_type_code.equals("01"))
							actionstore = new Intent(context, MovieStoreDetail.class);
						else if ( MediaHubUtils.isTablet(context) )	// tablet, use episode view always
							actionstore = new Intent(context, TvStoreEpisode.class);
						else
						{			
							if (product_type_code.equals("03"))
								actionstore = new Intent(context, TvStoreSeasonList.class);
							else if ( product_type_code.equals("04"))
								actionstore = new Intent(context, TvStoreSeasonDetail.class);
							else if ( product_type_code.equals("05"))
								actionstore = new Intent(context, TvStoreEpisode.class);						
						}				
					}
				
					
					// These stored settings let the app know the product and that the start came
					// from a widget detail click, with view type 1.
					MediaHubUtils.updateSetting(context, "product_id", Integer.toString(productId));
					MediaHubUtils.updateSetting(context, "widget_from_detail", Integer.toString(widgetId));
					MediaHubUtils.updateSetting(context, "widget_view_type", Integer.toString(1));

					actionstore.setAction("android.intent.action.MAIN");
					actionstore.addCategory(Intent.CATEGORY_LAUNCHER);
					actionstore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					actionstore.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// The action and category are applied to whichever activity was chosen, not
					// only to main.
					context.startActivity(actionstore);
					// The broadcast reads product_id from the incoming intent again, the same
					// value as productId above.
					Intent internal = new Intent("com.samsung.mediahub.widget_start_detail");
					internal.putExtra("product_id", intent.getIntExtra("product_id", 0));
					context.sendBroadcast(internal);
				}
			}
			else if(action.equals("com.samsung.mediahub.widget.go_mediahub_right"))
			{
				// Right-slot clicks run the same routing as the center click but without a network
				// check.
				refreshing = false;

				ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
				List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(20);
				boolean isMyMediaRunning = false;
				for(int i=0;i<taskInfos.size();i++)
				{
					ComponentName topActivity = taskInfos.get(i).baseActivity;
					String topActivityName = topActivity.getClassName();

					if(topActivityName.equals("com.samsung.mediahub.screen.MyMedia")
							|| topActivityName.equals("com.samsung.mediahub.screen.land.MyMediaLand") )
					{
						isMyMediaRunning = true;
						break;
					}
				}
				
				int productId = intent.getIntExtra("product_id", 0);

				// The routing matches the center-click branch: main by default, and a detail
				// screen only with a My Media task running and server data loaded.
				Intent actionstore = new Intent(context, Main.class);
				if ( isMyMediaRunning && Main.isServerDataLoaded() )
				{			
					int j=0;			
					String product_type_code = null;
					for(j=0;j<contentsList.size();j++)
					{
						if(((CommonStructure.ContentsList)contentsList.get(j)).productId==productId)
						{
							product_type_code = ((CommonStructure.ContentsList)contentsList.get(j)).productType;
							break;
						}
					}
					
					if ( product_type_code == null )
						actionstore = new Intent(context, Main.class);
					else if ( product_type_code.equals("01"))
						actionstore = new Intent(context, MovieStoreDetail.class);
					else if ( MediaHubUtils.isTablet(context) )	// tablet, use episode view always
						actionstore = new Intent(context, TvStoreEpisode.class);
					else
					{			
						if (product_type_code.equals("03"))
							actionstore = new Intent(context, TvStoreSeasonList.class);
						else if ( product_type_code.equals("04"))
							actionstore = new Intent(context, TvStoreSeasonDetail.class);
						else if ( product_type_code.equals("05"))
							actionstore = new Intent(context, TvStoreEpisode.class);						
					}				
				}
				
				MediaHubUtils.updateSetting(context, "product_id", Integer.toString(productId));
				MediaHubUtils.updateSetting(context, "widget_from_detail", Integer.toString(widgetId));
				MediaHubUtils.updateSetting(context, "widget_view_type", Integer.toString(1));

				actionstore.setAction("android.intent.action.MAIN");
				actionstore.addCategory(Intent.CATEGORY_LAUNCHER);
				actionstore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				actionstore.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(actionstore);
				Intent internal = new Intent("com.samsung.mediahub.widget_start_detail");
				internal.putExtra("product_id", intent.getIntExtra("product_id", 0));
				context.sendBroadcast(internal);
			}
			else if(action.equals("com.samsung.mediahub.widget.go_mediahub_left"))
			{
				// Left-slot clicks repeat the same routing, also without a network check.
				refreshing = false;
				
				ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
				List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(20);
				boolean isMyMediaRunning = false;
				for(int i=0;i<taskInfos.size();i++)
				{
					ComponentName topActivity = taskInfos.get(i).baseActivity;
					String topActivityName = topActivity.getClassName();

					if(topActivityName.equals("com.samsung.mediahub.screen.MyMedia")
							|| topActivityName.equals("com.samsung.mediahub.screen.land.MyMediaLand") )
					{
						isMyMediaRunning = true;
						break;
					}
				}
				
				int productId = intent.getIntExtra("product_id", 0);

				Intent actionstore = new Intent(context, Main.class);
				// This copy of the routing reads the type code without first checking for null, so
				// the product must be in contentsList whenever this condition holds.
				if ( isMyMediaRunning && Main.isServerDataLoaded() )
				{			
					int j=0;			
					String product_type_code = null;
					for(j=0;j<contentsList.size();j++)
					{
						if(((CommonStructure.ContentsList)contentsList.get(j)).productId==productId)
						{
							product_type_code = ((CommonStructure.ContentsList)contentsList.get(j)).productType;
							break;
						}
					}
					
					if ( product_type_code.equals("01"))
						actionstore = new Intent(context, MovieStoreDetail.class);
					else if ( MediaHubUtils.isTablet(context) )	// tablet, use episode view always
						actionstore = new Intent(context, TvStoreEpisode.class);
					else
					{			
						if (product_type_code.equals("03"))
							actionstore = new Intent(context, TvStoreSeasonList.class);
						else if ( product_type_code.equals("04"))
							actionstore = new Intent(context, TvStoreSeasonDetail.class);
						else if ( product_type_code.equals("05"))
							actionstore = new Intent(context, TvStoreEpisode.class);						
					}				
				}
				
				MediaHubUtils.updateSetting(context, "product_id", Integer.toString(productId));
				MediaHubUtils.updateSetting(context, "widget_from_detail", Integer.toString(widgetId));
				MediaHubUtils.updateSetting(context, "widget_view_type", Integer.toString(1));

				actionstore.setAction("android.intent.action.MAIN");
				actionstore.addCategory(Intent.CATEGORY_LAUNCHER);
				actionstore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				actionstore.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				context.startActivity(actionstore);
				Intent internal = new Intent("com.samsung.mediahub.widget_start_detail");
				internal.putExtra("product_id", intent.getIntExtra("product_id", 0));
				context.sendBroadcast(internal);
			}
			else if(action.equals("com.samsung.mediahub.widget.go_mediahub_banner")) {
				

				// Banner clicks read item extras supplied by each banner row's fill-in intent.
				if(!MediaHubUtils.isNetworkConnected(context))
				{
					Toast.makeText(context, context.getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
				}
				else
				{					
					refreshing = false;
					
					// The item id, type and type code arrive as strings, unlike the integer
					// product ids of the carousel clicks.
					String productId = intent.getStringExtra("com.samsung.mediahub.widget.EXTRA_ITEM_ID");
					String productType = intent.getStringExtra("com.samsung.mediahub.widget.EXTRA_ITEM_TYPE");
					String productTypeCode = intent.getStringExtra("com.samsung.mediahub.widget.EXTRA_ITEM_TYPE_CODE");
					String typeId = intent.getStringExtra("category_id");
					String typeCode = intent.getStringExtra("category_type");

					// With a missing or empty item id nothing is stored and no activity starts.
					if (productId != null && !productId.isEmpty())
					{
						MediaHubUtils.updateSetting(context, "product_id", productId);
						MediaHubUtils.updateSetting(context, "product_type", productType);
						MediaHubUtils.updateSetting(context, "product_type_code", productTypeCode);
						MediaHubUtils.updateSetting(context, "category_id", typeId);
						MediaHubUtils.updateSetting(context, "category_type", typeCode);
						MediaHubUtils.updateSetting(context, "widget_from_detail", Integer.toString(widgetId));
						// View type 2 marks a banner start, compared with 1 for product clicks, so
						// the app can tell the two apart.
						MediaHubUtils.updateSetting(context, "widget_view_type", Integer.toString(2));

						Intent actionstore = new Intent(context, Main.class);
						actionstore.setAction("android.intent.action.MAIN");
						actionstore.addCategory(Intent.CATEGORY_LAUNCHER);
						actionstore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						actionstore.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						context.startActivity(actionstore);
						
						// The banner broadcast forwards all five item values.
						Intent internal = new Intent("com.samsung.mediahub.widget_start_banner");
						internal.putExtra("product_id", productId);
						internal.putExtra("product_type", productType);
						internal.putExtra("product_type_code", productTypeCode);
						internal.putExtra("category_id", typeId);
						internal.putExtra("category_type", typeCode);
						context.sendBroadcast(internal);
					}
				}
			}
			else if(action.equals("com.samsung.mediahub.widget.widget_left"))
			{
				// Queues a one-step move left for this widget and redraws only it without banner
				// notification; the slot bind adds the step to the stored index and resets it.
				offsetByWidget.put(widgetId, -1);
				updateWidgets(context, appWidgetManager, widgetIds,false);
			}
			else if(action.equals("com.samsung.mediahub.widget.widget_right"))
			{
				// Same as left with +1; with 5 items and index 4, the bind wraps the result to 0.
				offsetByWidget.put(widgetId, 1);
				updateWidgets(context, appWidgetManager, widgetIds,false);
			}
			else if ("com.sec.android.widgetapp.APPWIDGET_RESIZE".equals(action)) // Check for tablet, widget resized
			{
				// Resize with contents present uses the same span table as the empty-contents
				// branch above.
				if ( NetworkHelper.getScreenLayoutClass(context) == 1 )
				{					
					if ( NetworkHelper.getScreenSizeClass(context) == 13 )
					{
						int x = intent.getIntExtra("widgetspanx", 3);
						int y = intent.getIntExtra("widgetspany", 3);
						if ( x==3 && y==3 )
							widgetSizeIndex = 0;
						else if ( x==3  && y==4 )
							widgetSizeIndex = 1;
						else if ( x==3  && y==5 )
							widgetSizeIndex = 2;
						else if ( x==6  && y==5 )
							widgetSizeIndex = 3;
					}
					else if ( NetworkHelper.getScreenSizeClass(context) == 10 )
					{
						int x = intent.getIntExtra("widgetspanx", 3);
						int y = intent.getIntExtra("widgetspany", 2);
						if ( x==3 && y==2 )
							widgetSizeIndex = 0;
						else if ( x==3  && y==3 )
							widgetSizeIndex = 1;
						else if ( x==3  && y==4 )
							widgetSizeIndex = 2;
						else if ( x==3  && y==5 )
							widgetSizeIndex = 3;
						else if ( x==6  && y==5 )
							widgetSizeIndex = 4;
					}
					else
					{
						int x = intent.getIntExtra("widgetspanx", 4);
						int y = intent.getIntExtra("widgetspany", 3);
						if ( x==4 && y==3 )
							widgetSizeIndex = 0;
						else if ( x==4  && y==4 )
							widgetSizeIndex = 1;
						else if ( x==4  && y==5 )
							widgetSizeIndex = 2;
						else if ( x==4  && y==6 )
							widgetSizeIndex = 3;
						else if ( x==8  && y==6 )
							widgetSizeIndex = 4;
					}
				}
				else
				{
					int x = intent.getIntExtra("widgetspanx", 4);
					int y = intent.getIntExtra("widgetspany", 2);
					if (x==4 && y==2)
						widgetSizeIndex = 0;
					else if (x==4 && y==3)
						widgetSizeIndex = 1;
					else if (x==4 && y==4)
						widgetSizeIndex = 2;
				}

				// update widget size
				String currentSize = MediaHubUtils.getStoredValue(context, "widget_size" + widgetId);
				int savedSize = currentSize==null ? 0 : Integer.parseInt(currentSize);
				// Redraws only when the mapped size differs from the stored one, so repeated
				// resize broadcasts with the same spans cost nothing.
				if ( savedSize != widgetSizeIndex )
				{
					MediaHubUtils.updateSetting(context, "widget_size" + widgetId, Integer.toString(widgetSizeIndex)); 
					updateWidget(context, AppWidgetManager.getInstance(context), widgetId, true,true);
				}
			}			
			else if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION))
			{
				// Losing the network clears refreshing, so widgets show the refresh button
				// again.
				if(!MediaHubUtils.isNetworkConnected(context))
				{
					// Losing the network clears refreshing so widgets show the refresh button
					// again.
					refreshing = false;
				}

				// Every connectivity change redraws all widgets, connected or not.
				updateAllWidgets(context);
			}
			else if(action.equals("com.samsung.mediahub.widget.view_change"))
			{
				// Toggle between the home, promotion and My Media views
				if(!promoMode)
				{
					// Cycle from the default state: the first tap sets promoMode and promoToggled
					// and turns My Media on; the next tap sees both set, clears them and turns My
					// Media off, so the promotion shows again when promos exist.
					promoToggled = true;
					promoMode = true;
				}

				// If promoMode was already set by the free button, promoToggled stays false, so
				// leaving My Media returns to the home carousel instead of the promotion.
				if(promoToggled && myMediaMode)
				{
					promoToggled = false;
					promoMode = false;
				}

				// Each tap flips My Media, whichever promo state the two steps above left.
				myMediaMode = !myMediaMode;

				// update widget view
				updateWidget(context, appWidgetManager, widgetId, true, true);
				
				// A pending timed flip back from an earlier tap is cancelled so it cannot toggle
				// the new state.
				if(viewChangeHandler != null)
				{
					if(viewChangeHandler.hasMessages(0))
					{
						viewChangeHandler.removeMessages(0);
						viewChangeHandler = null;
					}
				}
				
				// Update view automatically after 3 seconds if there isn't any downloaded
				if(myMediaMode) 
				{
					// When My Media opens with no downloaded items, a view_change is sent after 3
					// seconds, which flips the widget back.
					DownloadDatabase appDb = DownloadDatabase.getInstance(context.getApplicationContext());
					// The first and last arguments are passed as 0, and the downloaded label
					// string is used as the filter.
					ArrayList tmpList = appDb.queryList(context.getApplicationContext(), 0, context.getResources().getString(R.string.downloaded), 0);
					
					if(tmpList.size()<=0) {
						viewChangeHandler = new ViewChangeHandler(context, widgetId);
						viewChangeHandler.sendEmptyMessageDelayed(0, 3000);
					}
				}
			}
			else if(action.equals("com.samsung.mediahub.widget.play_media"))
			{
				// Get position of content item
				int clickIndex = intent.getIntExtra("com.samsung.mediahub.widget.EXTRA_ITEM", -1);
				// -1 means the click carried no item index, and nothing happens.
				if(clickIndex != -1)
				{
					DownloadDatabase dbInstance = DownloadDatabase.getInstance(context.getApplicationContext());
					ArrayList downloadedItems = dbInstance.queryList(context.getApplicationContext(), 0, context.getResources().getString(R.string.downloaded), 0);
					// The downloaded list is flattened: a parent with children is replaced by its
					// child rows, queried by parent product id, so indices count playable rows.
					ArrayList flatList = new ArrayList();

					// Flatten downloaded list
					for(int j = 0; j < downloadedItems.size(); j++)
					{
						CommonStructure.ProductDetail childPd = (CommonStructure.ProductDetail) downloadedItems.get(j);
						// Items without children are added as they are.
						if(childPd.hasChildren)
						{
							flatList.addAll(dbInstance.queryList(context.getApplicationContext(), childPd.parentProductId, context.getResources().getString(R.string.downloaded), 0));
						}
						else
						{
							flatList.add(childPd);
						}
					}
					
					// Play content
					if(clickIndex < flatList.size())
					{
						// An index past the end of the flattened list is ignored, which can happen
						// when downloads changed after the list was drawn.
						CommonStructure.ProductDetail pd = (CommonStructure.ProductDetail) flatList.get(clickIndex);
						saveContentSelection(context.getApplicationContext(), pd);
					}
					// Release
					flatList.clear();
				}
			}
			else if(action.equals("android.intent.action.TIMEZONE_CHANGED") || action.equals("android.intent.action.TIME_SET"))
			{
				PowerManager powerManager = ((PowerManager) context.getSystemService(Context.POWER_SERVICE));
				// Time changes redraw only while the screen is on, because the update time text is
				// the only thing that changes.
				if(powerManager.isScreenOn())
				{
					updateAllWidgets(context);
				}
			}
			else if(action.equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
			{
				// The base class has already passed this broadcast to onUpdate, so widgets are
				// drawn a second time here with offsets reset.
				updateAllWidgets(context);
			}
			else if(action.equals("com.samsung.mediahub.widget.view_free_promotion"))
			{
				// Flips promoMode; with promos present, this switches between the promotion panel
				// and the home view.
				promoMode = !promoMode ? true : false;
				
				updateWidget(context, appWidgetManager, widgetId, true, true);
			}
			else if(action.equals("com.samsung.mediahub.widget.goto_download_now"))
			{
				// Download-now clicks from the promotion panel, using the same routing as the
				// center click but taking the type code from the first promotion record.
				if(!MediaHubUtils.isNetworkConnected(context))
				{
					Toast.makeText(context, context.getString(R.string.network_not_available), Toast.LENGTH_SHORT).show();
				}
				else
				{
					refreshing = false;
					
					ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
					List<ActivityManager.RunningTaskInfo> taskInfos = am.getRunningTasks(20);					
					boolean isMyMediaRunning = false;
					for(int i=0;i<taskInfos.size();i++)
					{
						ComponentName topActivity = taskInfos.get(i).baseActivity;
						String topActivityName = topActivity.getClassName();
	
						if(topActivityName.equals("com.samsung.mediahub.screen.MyMedia")
								|| topActivityName.equals("com.samsung.mediahub.screen.land.MyMediaLand") )
						{
							isMyMediaRunning = true;
							break;
						}
					}
					
					int productId = intent.getIntExtra("product_id", 0);

					Intent actionstore = new Intent(context, Main.class);
					if ( isMyMediaRunning && Main.isServerDataLoaded() )
					{			
						// The type is read from promoList at click time, while the product id
						// comes from the intent built when the panel was drawn.
						String product_type_code = ((CommonStructure.ProductRecord) promoList.get(0)).productType;
						
						if ( product_type_code.equals("01"))
							actionstore = new Intent(context, MovieStoreDetail.class);
						else if ( MediaHubUtils.isTablet(context) )	// tablet, use episode view always
							actionstore = new Intent(context, TvStoreEpisode.class);
						else
						{			
							if (product_type_code.equals("03"))
								actionstore = new Intent(context, TvStoreSeasonList.class);
							else if ( product_type_code.equals("04"))
								actionstore = new Intent(context, TvStoreSeasonDetail.class);
							else if ( product_type_code.equals("05"))
								actionstore = new Intent(context, TvStoreEpisode.class);						
						}				
					}
				
					
					MediaHubUtils.updateSetting(context, "product_id", Integer.toString(productId));
					MediaHubUtils.updateSetting(context, "widget_from_detail", Integer.toString(widgetId));
					MediaHubUtils.updateSetting(context, "widget_view_type", Integer.toString(1));

					actionstore.setAction("android.intent.action.MAIN");
					actionstore.addCategory(Intent.CATEGORY_LAUNCHER);
					actionstore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					actionstore.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					context.startActivity(actionstore);
					Intent internal = new Intent("com.samsung.mediahub.widget_start_detail");
					internal.putExtra("product_id", intent.getIntExtra("product_id", 0));
					context.sendBroadcast(internal);
				}
			}			
		}			
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{		
		// Redraws each listed widget with its stored size and banner notification; offsets are not
		// reset here, so a pending arrow step would apply.
		for(int index = 0; index < appWidgetIds.length; index++)
		{
			int widgetId = appWidgetIds[index];
			updateWidget(context, appWidgetManager, widgetId, true,true);
		}
	}

	// update the given widgets
	public void updateWidgets(Context context, AppWidgetManager widgetManager, int[] widgetIds, boolean needUpdateBanner)
	{
		// Public variant where the caller decides whether banners are notified; the arrow actions
		// pass false.
		for(int index = 0; index < widgetIds.length; index++)
		{
			int widgetId = widgetIds[index];
			updateWidget(context, widgetManager, widgetId,true, needUpdateBanner);
		}
	}

	public void saveContentSelection(Context context, CommonStructure.ProductDetail pd )
	{		
		// The playback network code starts as the item's stored value.
		String localNet = pd.network;		
		
		// check if we have files for this selected content
		if(MediaHubUtils.getContentFolderPath(context, pd.videoAttrTypeCode, pd.productId, pd.productTitle) != null){
			// When a local folder exists for the content, the code is replaced by "01" or "02"
			// depending on HD availability.
			localNet = NetworkHelper.isHdAvailable(context) ? "01" : "02";			
		}
		
		// Playback receives the order, pricing and format details from the record, and a true
		// final flag.
		MediaHubUtils.playContent(context, localNet, pd.productId, pd.productTitle, pd.orderId, pd.orderItemId, pd.pricingTypeCode, pd.formatCategory, pd.formatIndex, true);
	}

	/**
	 * Handler that, when its delayed message fires, broadcasts view_change for one widget, which
	 * flips that widget out of My Media.
	 */
	public class ViewChangeHandler extends Handler
	{
		/**
		 * Holds the context from the onReceive that created it, and uses it to send the broadcast.
		 */
		private Context context;
		private int widgetId;
		
		public ViewChangeHandler(Context context, int widgetId)
		{
			// The no-argument Handler constructor binds to the looper of the creating thread,
			// which for onReceive is the main thread.
			this.context = context;
			this.widgetId = widgetId;
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			
			// The broadcast goes through onReceive like a user tap, so it is affected by any mode
			// changes made in between.
			Intent restoreIntent = new Intent(context, MediaHubWidget.class);
			restoreIntent.setAction("com.samsung.mediahub.widget.view_change");
			restoreIntent.putExtra("widgetId", widgetId);
			context.sendBroadcast(restoreIntent);
		}
	}
}
