/*
 * Sends a voucher code that the user types to the server (request 23) and shows the answer. Save
 * builds the request in one Bundle, which also holds the product id and price type copied from the
 * caller's extras. The broadcast receiver handles only the response whose id matches the last
 * send. A successful answer ends the screen with RESULT_OK, and a failure shows an alert.
 */
package com.samsung.mediahub.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.samsung.mediahub.R;
import com.samsung.mediahub.ScreenNavigator;
import com.samsung.mediahub.common.CommonDialog;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.contentProvider.ContentProviderHelper;
import com.samsung.mediahub.contentProvider.ErrorNotifier;
import com.samsung.mediahub.contentProvider.RequestMessage;
import com.samsung.mediahub.contentProvider.ResultCache;
import com.samsung.mediahub.customview.MHActionBarActivity;

/**
 * Redeems a voucher code (request 23, with the product and price type of a purchase in progress
 * when the caller passes them). Ends with RESULT_OK when the server took the code.
 */
public class MyPaymentMethodsAddNewVoucher extends MHActionBarActivity {

	private ContentProviderHelper contentProviderHelper;
	/**
	 * A new id replaces this one on every Save, so only the answer to the latest send is handled.
	 */
	private long requestId = -1;
	private boolean paused = false;
	/**
	 * This Bundle is reused across taps: product_id and price_type_code are set once in onCreate,
	 * and redeem_id is overwritten each time.
	 */
	private Bundle request = new Bundle();

	private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle args = intent.getExtras();
			if (args == null) {
				return;
			}
			RequestMessage response = contentProviderHelper.getRequestMessage(args);
			if (!contentProviderHelper.matchesRequestId(response, requestId)) {
				return;
			}
			findViewById(R.id.ll_progress).setVisibility(View.GONE);
			if (!args.getBoolean("response_msg")) {
				// Unlike MyPaymentMethodsAddNewCard, no handler is passed here or to the alerts
				// below.
				ErrorNotifier.handleError(MyPaymentMethodsAddNewVoucher.this, paused, true,
						args.getInt("error_code"), args.getString("error_msg"), null);
				return;
			}
			CommonStructure.IdLabel answer = (CommonStructure.IdLabel) ResultCache.removeObject(response.requestId);
			if (answer == null) {
				CommonDialog.showSimpleAlert(MyPaymentMethodsAddNewVoucher.this, getText(R.string.could_not_find_server), null);
			} else if (answer.resultCode != 0) {
				CommonDialog.showSimpleAlert(MyPaymentMethodsAddNewVoucher.this,
						MediaHubUtils.getValueOrError(MyPaymentMethodsAddNewVoucher.this, answer.clientMessage, answer.resultCode), null);
			} else {
				MyPaymentMethodsAddNewVoucher.this.setResult(RESULT_OK);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentProviderHelper = ContentProviderHelper.connect(this);
		setContentView(R.layout.my_payment_method_add_new_voucher);

		Bundle extras = ScreenNavigator.getIntentExtras(this);
		// Both purchase values are copied only when product_id is present; without it the request
		// holds just the code.
		if (extras != null && extras.containsKey("product_id")) {
			request.putInt("product_id", extras.getInt("product_id"));
			request.putString("price_type_code", extras.getString("price_type_code"));
		}
		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String code = ((EditText) findViewById(R.id.et_redeem_code)).getText().toString().trim();
				// A blank or all-space entry sends nothing; the code is trimmed and upper-cased,
				// so " ab12 " goes out as "AB12".
				if (code.length() > 0) {
					findViewById(R.id.ll_progress).setVisibility(View.VISIBLE);
					request.putString("redeem_id", code.toUpperCase());
					requestId = contentProviderHelper.sendRequest(23, request);
				}
			}
		});
		MediaHubUtils.registerAppReceiver(this, responseReceiver, new IntentFilter("com.samsung.mediahub.contentProvider.RESPONSE"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		paused = false;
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
