/*
 * Registers a payment card with the server and, when the caller asks, deletes an older one
 * afterwards. onCreate asks for the card types the store takes (request 20), and their answer
 * fills the card-type spinner that Save needs. Save sends the form (request 21). One broadcast
 * receiver handles all three requests and tells them apart by the id each send returns. When a
 * method to replace was passed, a successful registration sends its deletion (request 24), and the
 * screen ends with RESULT_OK after that answer, or right after registration otherwise.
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
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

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

import java.util.ArrayList;

/**
 * Registers a credit card: the card types the store takes (request 20), then the card
 * (request 21). A card that replaces another (remove_payment_method_id) deletes the old one
 * (request 24) once the new one is in. Ends with RESULT_OK when the server took the card.
 */
public class MyPaymentMethodsAddNewCard extends MHActionBarActivity {

	private ContentProviderHelper contentProviderHelper;
	/**
	 * These are the ids of the last request of each kind; the receiver checks each response
	 * against all three to find which step answered.
	 */
	private long cardTypesRequestId = -1, registerRequestId = -1, removeRequestId = -1;
	/**
	 * onPause and onResume set this flag, and it is passed to ErrorNotifier with each failed
	 * response.
	 */
	private boolean paused = false;
	/**
	 * Zero means no card is replaced; a positive id makes a successful registration send the
	 * deletion request.
	 */
	private int removePaymentMethodId = 0;
	/**
	 * Stays null until a card-types answer succeeds and goes back to null when it fails;
	 * registerCard and finishHandler both test it.
	 */
	private CommonStructure.ListBundle cardTypes;

	public final Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Because it closes only while no card types are loaded, an alert after a failed type
			// load ends the screen, while one after a failed registration or deletion keeps the
			// filled-in form open.
			if (cardTypes == null) {
				finish();
			}
		}
	};

	private BroadcastReceiver responseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle args = intent.getExtras();
			if (args == null) {
				return;
			}
			RequestMessage response = contentProviderHelper.getRequestMessage(args);
			boolean types = contentProviderHelper.matchesRequestId(response, cardTypesRequestId);
			boolean register = contentProviderHelper.matchesRequestId(response, registerRequestId);
			boolean remove = contentProviderHelper.matchesRequestId(response, removeRequestId);
			// A response whose id matches none of this screen's requests is ignored.
			if (!types && !register && !remove) {
				return;
			}
			findViewById(R.id.ll_progress).setVisibility(View.GONE);
			if (!args.getBoolean("response_msg")) {
				// Besides the paused state, ErrorNotifier is told whether card types are already
				// loaded.
				ErrorNotifier.handleError(MyPaymentMethodsAddNewCard.this, paused, cardTypes != null,
						args.getInt("error_code"), args.getString("error_msg"), finishHandler);
				return;
			}
			Object result = ResultCache.removeObject(response.requestId);
			if (types) {
				cardTypes = (CommonStructure.ListBundle) result;
				if (cardTypes == null || cardTypes.resultCode != 0) {
					// A missing result is passed as -1, which showResultError turns into the
					// could-not-find-server text.
					showResultError(cardTypes == null ? -1 : cardTypes.resultCode, cardTypes == null ? null : cardTypes.clientMessage);
					cardTypes = null;
					return;
				}
				ArrayList<String> names = new ArrayList<String>();
				// Names are added in cardList order, so a spinner position indexes the same entry
				// in cardList.
				for (int i = 0; i < cardTypes.cardList.size(); i++) {
					names.add(cardTypes.cardList.get(i).cardName);
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<String>(MyPaymentMethodsAddNewCard.this,
						android.R.layout.simple_spinner_item, names);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				((Spinner) findViewById(R.id.sp_card_type)).setAdapter(adapter);
				return;
			}
			CommonStructure.IdLabel answer = (CommonStructure.IdLabel) result;
			if (answer == null || answer.resultCode != 0) {
				showResultError(answer == null ? -1 : answer.resultCode, answer == null ? null : answer.clientMessage);
			} else if (register && removePaymentMethodId > 0) {
				findViewById(R.id.ll_progress).setVisibility(View.VISIBLE);
				Bundle extras = new Bundle();
				extras.putInt("user_payment_method_id", removePaymentMethodId);
				removeRequestId = contentProviderHelper.sendRequest(24, extras);
			} else {
				MyPaymentMethodsAddNewCard.this.setResult(RESULT_OK);
				finish();
			}
		}
	};

	private void showResultError(int resultCode, String message) {
		// -1 marks a missing result object; any other code shows the server's message through
		// getValueOrError.
		CharSequence text = resultCode == -1 ? getText(R.string.could_not_find_server)
				: MediaHubUtils.getValueOrError(this, message, resultCode);
		CommonDialog.showSimpleAlert(this, text, finishHandler);
	}

	private String textOf(int id) {
		return ((EditText) findViewById(id)).getText().toString().trim();
	}

	private void registerCard() {
		Spinner cardType = (Spinner) findViewById(R.id.sp_card_type);
		// Save does nothing until card types are loaded, a type is selected and a non-blank number
		// is typed; the other fields are sent even when empty.
		if (cardTypes == null || cardType.getSelectedItemPosition() < 0 || textOf(R.id.et_card_number).length() == 0) {
			return;
		}
		CommonStructure.CardRequestInfo card = new CommonStructure.CardRequestInfo();
		card.paymentMethodId = cardTypes.paymentMethodId;
		// For example, spinner position 1 takes cardList.get(1).cardTypeCode, because the adapter
		// was built from cardList in the same order.
		card.cardTypeCode = cardTypes.cardList.get(cardType.getSelectedItemPosition()).cardTypeCode;
		card.cardNumber = textOf(R.id.et_card_number);
		card.nameOnCard = textOf(R.id.et_name_on_card);
		card.expiryMonth = textOf(R.id.et_expiry_month);
		card.expiryYear = textOf(R.id.et_expiry_year);
		card.address = textOf(R.id.et_address);
		card.city = textOf(R.id.et_city);
		card.state = textOf(R.id.et_state);
		card.zipCode = textOf(R.id.et_zip_code);
		findViewById(R.id.ll_progress).setVisibility(View.VISIBLE);
		Bundle extras = new Bundle();
		extras.putParcelable("card_id", card);
		registerRequestId = contentProviderHelper.sendRequest(21, extras);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		contentProviderHelper = ContentProviderHelper.connect(this);
		setContentView(R.layout.my_payment_method_add_new_card);
		setTitle(R.string.register_credit_card);

		Bundle extras = ScreenNavigator.getIntentExtras(this);
		// PurchaseFlow passes the id as a long and MyPaymentMethods as an int.
		if (extras != null && extras.get("remove_payment_method_id") instanceof Number) {
			removePaymentMethodId = ((Number) extras.get("remove_payment_method_id")).intValue();
		}

		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				registerCard();
			}
		});
		// The receiver is registered before the first request goes out, so it is already listening
		// when the card-types answer comes.
		MediaHubUtils.registerAppReceiver(this, responseReceiver, new IntentFilter("com.samsung.mediahub.contentProvider.RESPONSE"));
		cardTypesRequestId = contentProviderHelper.sendRequest(20, null);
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
