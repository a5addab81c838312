/*
 * Sends one request for the product id from the extras and keeps its id. The response receiver
 * drops replies to other requests, takes the product info out of ResultCache, refills the seasons
 * the adapter shows and submits them for images. Image-updated broadcasts only redraw the rows,
 * and each failure shows a dialog whose handler finishes the screen.
 */
package com.samsung.mediahub.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.samsung.mediahub.R;
import com.samsung.mediahub.ScreenNavigator;
import com.samsung.mediahub.ScreenNavigator.Screen;
import com.samsung.mediahub.common.CommonDialog;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.contentProvider.ContentProviderHelper;
import com.samsung.mediahub.contentProvider.ErrorNotifier;
import com.samsung.mediahub.contentProvider.RequestMessage;
import com.samsung.mediahub.contentProvider.ResultCache;
import com.samsung.mediahub.customview.MHActionBarActivity;

import java.util.ArrayList;

/**
 * The seasons of a series (request 10 for product_id: its relevant products); a tap opens the
 * season detail.
 */
public class TvStoreSeasonList extends MHActionBarActivity {

	private static TvStoreSeasonList instance = null;

	private ContentProviderHelper contentProviderHelper;
	/**
	 * Id of the only request this screen sends; responses carrying any other id are ignored.
	 */
	private long requestId;
	/**
	 * True between onPause and onResume; it goes to ErrorNotifier with each error so that it knows
	 * whether the screen is in front.
	 */
	private boolean paused = false;
	/**
	 * Comes from the caller's extras, or else from the first successful reply, and is passed on to
	 * each season detail.
	 */
	private String parentTitle;
	/**
	 * The same list object the adapter reads; it is cleared and refilled in place, so
	 * notifyDataSetChanged is enough to show new seasons.
	 */
	private ArrayList seasons = new ArrayList();
	private MovieStore.ProductRowAdapter adapter;

	public static TvStoreSeasonList getInstance() {
		return instance;
	}

	/**
	 * Passed to the alerts and to ErrorNotifier so that they can close the screen; any message it
	 * receives finishes the activity.
	 */
	public final Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finish();
		}
	};

	private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle args = intent.getExtras();
			if (args == null) {
				return;
			}
			// Image updates are not tied to the request id, so any such broadcast redraws the
			// rows.
			if ("com.samsung.mediahub.contentProvider.RESPONSE_IMAGE_UPDATED".equals(intent.getAction())) {
				adapter.notifyDataSetChanged();
				return;
			}
			RequestMessage response = contentProviderHelper.getRequestMessage(args);
			if (!contentProviderHelper.matchesRequestId(response, requestId)) {
				return;
			}
			// The spinner is hidden for failures and successes alike, before the branches below.
			findViewById(R.id.ll_progress).setVisibility(View.GONE);
			if (!args.getBoolean("response_msg")) {
				ErrorNotifier.handleError(TvStoreSeasonList.this, paused, false, args.getInt("error_code"),
						args.getString("error_msg"), finishHandler);
				return;
			}
			// removeObject takes the result out of the cache, so each reply can be read only once;
			// a missing object leads to the server-not-found alert.
			CommonStructure.ProductInfo info = (CommonStructure.ProductInfo) ResultCache.removeObject(response.requestId);
			if (info == null) {
				CommonDialog.showSimpleAlert(TvStoreSeasonList.this, getText(R.string.could_not_find_server), finishHandler);
			} else if (info.resultCode != 0) {
				CommonDialog.showSimpleAlert(TvStoreSeasonList.this,
						MediaHubUtils.getValueOrError(TvStoreSeasonList.this, info.clientMessage, info.resultCode), finishHandler);
			} else {
				// A title from the extras takes precedence over the one in the reply.
				if (parentTitle == null) {
					parentTitle = info.product.productTitle;
				}
				setActionBarTitle(parentTitle);
				seasons.clear();
				seasons.addAll(info.relevantProductList.relevantProducts);
				adapter.notifyDataSetChanged();
				ArrayList images = new ArrayList();
				images.addAll(seasons);
				// Hands the season items to the helper for their images; the image-updated
				// broadcasts handled above then redraw the rows.
				contentProviderHelper.submitList(images, 0);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Connected first, because both the receiver and the request below use the helper.
		contentProviderHelper = ContentProviderHelper.connect(this);

		setContentView(R.layout.tv_store_season_list);
		ListView listView = (ListView) findViewById(R.id.lv_common);
		adapter = new MovieStore.ProductRowAdapter(this, seasons);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle extras = new Bundle();
				extras.putInt("product_id", adapter.getItem(position).productId);
				extras.putString("parent_product_title", parentTitle);
				ScreenNavigator.navigateWithExtras(TvStoreSeasonList.this, Screen.TV_STORE_SEASON_DETAIL, extras);
			}
		});

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.samsung.mediahub.contentProvider.RESPONSE");
		filter.addAction("com.samsung.mediahub.contentProvider.RESPONSE_IMAGE_UPDATED");
		// Registered before the request is sent, so an early reply is not missed.
		MediaHubUtils.registerAppReceiver(this, responseReceiver, filter);

		Bundle extras = ScreenNavigator.getIntentExtras(this);
		Bundle request = new Bundle();
		// Without extras the request goes out with an empty bundle and the title stays null until
		// the reply arrives.
		if (extras != null) {
			parentTitle = extras.getString("parent_product_title");
			request.putInt("product_id", extras.getInt("product_id"));
		}
		requestId = contentProviderHelper.sendRequest(10, request);
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		setActionBar(this, Screen.TV_STORE_SEASON_LIST, false);
	}

	@Override
	protected void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		instance = null;
		// Undoes the registration made in onCreate.
		unregisterReceiver(responseReceiver);
		super.onDestroy();
	}
}
