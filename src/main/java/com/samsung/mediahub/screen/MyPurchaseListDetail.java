/*
 * Loads one order by its id (request 36) and fills the detail view. onCreate registers a receiver
 * for two actions and then sends the request. The matching response is stored in order and drawn
 * by showOrder. Each later image-updated broadcast redraws the cover from the stored thumbnail
 * URL. Every failure shows an alert with finishHandler, which closes the screen.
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
import android.widget.ImageView;
import android.widget.TextView;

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

/**
 * One order of the purchase list (order_id, request 36): the product, its licence, price, payment
 * method and dates.
 */
public class MyPurchaseListDetail extends MHActionBarActivity {

	private ContentProviderHelper contentProviderHelper;
	private long requestId;
	private boolean paused = false;
	/**
	 * Stays null until a successful response, so an image-updated broadcast that comes before the
	 * order does nothing.
	 */
	private CommonStructure.ExtendedProduct order;

	public final Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// It finishes without any check, so each alert given this handler ends the screen.
			finish();
		}
	};

	private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle args = intent.getExtras();
			// Both actions must pass this check, so an image-updated broadcast without extras is
			// dropped too.
			if (args == null) {
				return;
			}
			if ("com.samsung.mediahub.contentProvider.RESPONSE_IMAGE_UPDATED".equals(intent.getAction())) {
				if (order != null) {
					MediaHubUtils.loadImageOrDefault((ImageView) findViewById(R.id.iv_cover_art), order.product.thumbnailUrl, 0);
				}
				return;
			}
			RequestMessage response = contentProviderHelper.getRequestMessage(args);
			if (!contentProviderHelper.matchesRequestId(response, requestId)) {
				return;
			}
			findViewById(R.id.ll_progress).setVisibility(View.GONE);
			if (!args.getBoolean("response_msg")) {
				// The paused flag tells ErrorNotifier whether onPause has run since the last
				// onResume; unlike the voucher screen, false is passed as the third argument.
				ErrorNotifier.handleError(MyPurchaseListDetail.this, paused, false, args.getInt("error_code"),
						args.getString("error_msg"), finishHandler);
				return;
			}
			CommonStructure.ExtendedProduct result = (CommonStructure.ExtendedProduct) ResultCache.removeObject(response.requestId);
			if (result == null) {
				CommonDialog.showSimpleAlert(MyPurchaseListDetail.this, getText(R.string.could_not_find_server), finishHandler);
			} else if (result.resultCode != 0 || result.product == null) {
				CommonDialog.showSimpleAlert(MyPurchaseListDetail.this,
						MediaHubUtils.getValueOrError(MyPurchaseListDetail.this, result.clientMessage, result.resultCode), finishHandler);
			} else {
				order = result;
				showOrder();
			}
		}
	};

	private void setText(int viewId, CharSequence label, String value) {
		((TextView) findViewById(viewId)).setText(value == null ? label : label + " " + value);
	}

	private String formatDate(String date) {
		// A null date is passed through, so an order without that date shows only its label.
		return date == null ? null : MediaHubUtils.formatServerDate(this, date, true);
	}

	private void showOrder() {
		MediaHubUtils.loadImageOrDefault((ImageView) findViewById(R.id.iv_cover_art), order.product.thumbnailUrl, 0);
		((TextView) findViewById(R.id.tv_title)).setText(order.product.productTitle);
		setText(R.id.tv_order_id, getText(R.string.order_number), Long.toString(order.orderId));
		setText(R.id.tv_purchase_date, getText(R.string.purchase_date),
				formatDate(order.product.purchaseDateGmt));
		setText(R.id.tv_license, getText(R.string.license), order.pricingTypeDescription);
		setText(R.id.tv_price, getText(R.string.price), MediaHubUtils.formatPrice(this, order.grossPrice));
		setText(R.id.tv_payment_method, getText(R.string.payment_method), order.paymentMethod);
		setText(R.id.tv_due_date, getText(R.string.due_date), formatDate(order.dueDate));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentProviderHelper = ContentProviderHelper.connect(this);
		setContentView(R.layout.my_purchase_list_detail);
		setTitle(R.string.my_page);

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.samsung.mediahub.contentProvider.RESPONSE");
		filter.addAction("com.samsung.mediahub.contentProvider.RESPONSE_IMAGE_UPDATED");
		MediaHubUtils.registerAppReceiver(this, responseReceiver, filter);

		Bundle extras = ScreenNavigator.getIntentExtras(this);
		Bundle request = new Bundle();
		// Without extras, the request asks for order 0.
		request.putLong("order_id", extras != null ? extras.getLong("order_id") : 0);
		// The id is kept so the receiver can ignore responses to other requests.
		requestId = contentProviderHelper.sendRequest(36, request);
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
		ScreenNavigator.navigate(this, Screen.MY_PURCHASE_LIST_DETAIL);
	}

	@Override
	protected void onPause() {
		paused = true;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// This undoes the registration made in onCreate.
		unregisterReceiver(responseReceiver);
		super.onDestroy();
	}
}
