/*
 * Lets the user split a product's price across the payment methods offered for it (a credit card,
 * direct billing or vouchers), sends the purchase, and then switches the screen to a download or
 * play view. Product data arrives in the launch extras and goes to loadProductInfo, which asks
 * requestManager for the payment-method list. Server answers come back as broadcasts, and
 * responseReceiver matches each one against the request id stored when the request was sent. The
 * allocation methods share remainingPrice, creditCardItem, directBillingItem, selectedItems and
 * the billing amounts held by paymentList rows, and the buy button passes that state to
 * requestPurchase. Direct billing runs as a chain of init, auth and confirm requests that may
 * switch Wi-Fi off and back on, and it resumes on connectivity broadcasts.
 */
package com.samsung.mediahub.screen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.lib.core.net.http.HttpClientManager;
import com.samsung.mediahub.Main;
import com.samsung.mediahub.R;
import com.samsung.mediahub.ScreenNavigator;
import com.samsung.mediahub.ScreenNavigator.Screen;
import com.samsung.mediahub.common.CommonDialog;
import com.samsung.mediahub.common.CommonStructure.ContentsList;
import com.samsung.mediahub.common.CommonStructure.DetailRecord;
import com.samsung.mediahub.common.CommonStructure.EpisodeGroup;
import com.samsung.mediahub.common.CommonStructure.IdLabel;
import com.samsung.mediahub.common.CommonStructure.LabelQuad;
import com.samsung.mediahub.common.CommonStructure.PricingTypeList;
import com.samsung.mediahub.common.CommonStructure.ProductDetail;
import com.samsung.mediahub.common.CommonStructure.ProductInfo;
import com.samsung.mediahub.common.CommonStructure.ProductPurchaseRequest;
import com.samsung.mediahub.common.CommonStructure.PurchaseRequestInfo;
import com.samsung.mediahub.common.CommonStructure.SortableItem;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.common.ServiceReadyCheck;
import com.samsung.mediahub.contentProvider.ContentProviderHelper;
import com.samsung.mediahub.contentProvider.ErrorNotifier;
import com.samsung.mediahub.contentProvider.RequestMessage;
import com.samsung.mediahub.contentProvider.ResultCache;
import com.samsung.mediahub.customview.MHActionBarActivity;
import com.samsung.mediahub.customview.MHPaymentMethodScrollView;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.drm.DrmManager;
import com.samsung.mediahub.helper.NetworkHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;
import java.util.Random;

/**
 * In onCreate a layout class of 1 from NetworkHelper.getScreenLayoutClass builds the tablet layout
 * and any other value builds the phone layout. Later checks for class 0 gate phone-only steps such
 * as the action bar title and the episode subtitle.
 */
public class PurchaseFlow extends MHActionBarActivity {

	/**
	 * Static, so every instance of this screen shares it. The create broadcast stores the dialog
	 * here, and either dismiss broadcast closes it and clears the field.
	 */
	private static CommonDialog insertSdcardDialog = null;
	/**
	 * Rows are addressed by position, and the code indexes paymentMethods with the same positions,
	 * so the two lists must stay in the same order. The billing amount assigned to each row is
	 * read and written through this view.
	 */
	private MHPaymentMethodScrollView paymentList;
	private LinearLayout contentLayout, progressLayout;
	private ProgressDialog savingDialog;

	private LinearLayout purchaseButtons;
	private Button buyButton;
	private AlertDialog cvvDialog;
	private ProgressDialog orderProgressDialog;
	private ImageView coverArt, hdImage, wifiLockIcon;
	private TextView titleText, secondTitleText, releasedText, licenseInfoText, totalPriceText;
	private RelativeLayout downloadPlayLayout;
	private Button downloadButton;

	/**
	 * Sends numbered requests and returns an id for each. The id is kept in one of the request id
	 * fields, and responseReceiver uses matchesRequestId to tell which request an answer belongs
	 * to.
	 */
	private ContentProviderHelper requestManager;
	/**
	 * Download database handle. It records purchased products and their purchase state, and it
	 * supplies the saved size that the download button consults. The purchase success branches
	 * reassign it when it is null.
	 */
	private DownloadDatabase cardManager;

	/**
	 * True between onPause and onResume; it is passed to ErrorNotifier.handleError when a failed
	 * request is given up.
	 */
	private boolean pause = false;

	/**
	 * Set from the launch extras in onCreate. pricingTypeCode drives the HD icon, the license text
	 * and purchaseTypeCode, and it is sent with each payment-list request.
	 */
	private int productId;
	private String pricingTypeCode, productType, redeemCode, cvvCode;

	private ProductInfo productInfo;
	private PricingTypeList pricingType;
	/**
	 * productPrice is the discount price of the chosen pricing type, and it is 0 when the type is
	 * not found. remainingPrice is the part of it not yet assigned to a payment row; the
	 * allocation code moves amounts between it and the rows' billingPrice.
	 */
	private double productPrice, remainingPrice;
	/**
	 * Set to "01" when pricingTypeCode is "01" or "02", otherwise "02". It is used for the content
	 * file path and for the purchase-state updates after a successful purchase.
	 */
	private String purchaseTypeCode;
	/**
	 * productLoaded turns true once loadProductInfo gets a product. contentReady turns true once
	 * the payment list arrives or the product is free; it decides whether responses redraw the
	 * content view and whether finishUnlessLoadedHandler closes the screen.
	 */
	private boolean productLoaded, contentReady;

	/**
	 * Built by requestPurchase and kept, so that retries and the purchased view in
	 * refreshProductView can reuse it.
	 */
	private PurchaseRequestInfo purchaseRequestInfo;
	/**
	 * Placeholder from onCreate that is replaced by the server's result when a purchase succeeds;
	 * refreshProductView and the download button read it afterwards.
	 */
	private ProductPurchaseRequest purchaseResult;

	/**
	 * Once true, refreshProductView shows the purchased view and onPaymentItemClicked ignores
	 * taps.
	 */
	private boolean purchaseDone;
	private ArrayList purchasedProductList = new ArrayList();

	/**
	 * Sorted list from the latest payment-list response. It is replaced on each reload, and its
	 * positions match the rows of paymentList.
	 */
	private ArrayList paymentMethods = new ArrayList();
	private EpisodeGroup paymentListResult;

	// Set when a card was added, so the payment-method list is rebuilt from scratch
	private boolean cardAdded = false;
	/**
	 * The card row that currently carries a charge, or null; its billingPrice is the amount sent
	 * as the card's credit entry.
	 */
	private SortableItem creditCardItem = null;
	/**
	 * The checked direct billing row, or null. While it is set, requestPurchase takes the carrier
	 * billing path and leaves the card out of the credits.
	 */
	private SortableItem directBillingItem = null;
	/**
	 * Vouchers that carry a billing amount; requestPurchase turns each one into an "id,amount"
	 * credit entry.
	 */
	private ArrayList selectedItems = new ArrayList();
	/**
	 * The list as it stood after the previous load. onPaymentListLoaded compares it with a fresh
	 * list to find a newly added method, and it is cleared after a card replacement so the next
	 * load starts over.
	 */
	private ArrayList previousPaymentMethods = null;

	/**
	 * Position of the method found to be new in the last reload, or -1; it is passed to
	 * paymentList whenever list data is set.
	 */
	private int previousSelectedIndex = -1;

	/**
	 * userPaymentMethodId of the card whose change button was tapped; it is handed to the add-card
	 * screen as remove_payment_method_id.
	 */
	private long removeCardId = -1L;

	/**
	 * Ids of the purchase and voucher-redeem requests. productInfoRequestId stays -1 until the
	 * payment list is first requested, and onResume checks for that value.
	 */
	private long purchaseRequestId, voucherRequestId;
	private long productInfoRequestId = -1L;
	private EditText securityCodeInput;

	/**
	 * Ids of the three direct billing steps, which are sent in the order init, auth, confirm. The
	 * DetailRecord returned by init (directBillingInfo) supplies the auth url, order id and init
	 * token for the later steps.
	 */
	private long directBillingInitRequestId, directBillingAuthRequestId, directBillingConfirmRequestId;
	private long eulaRequestId;
	/**
	 * Result of the EULA request; dialog 26 reads it to fill its message.
	 */
	private LabelQuad eulaResult = null;

	/** DirectBilling */
	private DetailRecord directBillingInfo = null;

	/**
	 * Records what to resume when the sign-in screen returns on request code 3. It is reset to
	 * Not_Request whatever the result.
	 */
	private enum PendingRequest {
		Not_Request, Request_Register_Card, Request_CardChange
	}

	private PendingRequest pendingRequest = PendingRequest.Not_Request;

	/**
	 * Step of the direct billing flow that waits for a connectivity broadcast after Wi-Fi was
	 * switched off or back on.
	 */
	private enum NetworkState {
		Not_Change_NetWork, DirectBillingAuthUrlCheck, ConfirmDirectBilling, Res_Data_NULL, Res_Result_NOK
	}

	private NetworkState networkState = NetworkState.Not_Change_NetWork;
	/**
	 * Message that the connectivity branch shows when the state is Res_Result_NOK.
	 */
	private String billingFailMessage = null;
	/**
	 * Retry counts for failed init, auth and confirm requests. Each allows three resends, and all
	 * three are reset when a direct billing purchase starts or when the flow gives up.
	 */
	private int directBillingInitRetry = 0, directBillingAuthRetry = 0, directBillingConfirmRetry = 0;

	/**
	 * A Handler built without a looper binds to the thread that constructs the activity.
	 * sendEmptyMessage from the receiver therefore runs refreshProductView on that looper after
	 * the current message finishes.
	 */
	public final Handler refreshHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			PurchaseFlow.this.refreshProductView();
		}
	};
	/**
	 * Queues onPaymentListLoaded, so it runs after the receiver returns and before the refresh
	 * that the receiver queues next.
	 */
	public final Handler paymentListHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			PurchaseFlow.this.onPaymentListLoaded();
		}
	};
	/**
	 * Callback of the change-card dialog. A message with what 1 opens the add-card screen with
	 * request code 14 and the id of the card to replace, and onActivityResult then reloads the
	 * list.
	 */
	public final Handler addCardHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				final Bundle data = new Bundle();
				data.putLong("remove_payment_method_id", PurchaseFlow.this.removeCardId);
				ScreenNavigator.navigateForResult(PurchaseFlow.this, Screen.MY_PAYMENT_METHODS_ADD_NEW_CARD, data, 14);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Passed to ErrorNotifier.handleError. arg1 picks the target (0 to 2 go to finishHandler, 9
	 * goes to openUrlHandler) and what is forwarded, so the target acts only when what is 1.
	 */
	public Handler routeHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {

			switch (msg.arg1) {
			case 0:
			case 1:
			case 2:
				PurchaseFlow.this.finishHandler.sendEmptyMessage(msg.what);
				break;
			case 9:
				PurchaseFlow.this.openUrlHandler.sendEmptyMessage(msg.what);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * A message with what 1 starts requestPurchase.
	 */
	public final Handler purchaseHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				PurchaseFlow.this.requestPurchase();
				break;
			}
		}
	};
	/**
	 * Used with "could not find server" alerts. It closes the screen when the payment list never
	 * loaded and leaves a loaded screen open.
	 */
	public final Handler finishUnlessLoadedHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				if (!PurchaseFlow.this.contentReady) {
					PurchaseFlow.this.finish();
				}
				break;
			}
		}
	};
	/**
	 * Closes the screen when what is 1.
	 */
	public final Handler finishHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				PurchaseFlow.this.finish();
				break;
			}
		}
	};
	/**
	 * A message with what 1 opens a web page in a browser through ACTION_VIEW.
	 */
	public final Handler openUrlHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				PurchaseFlow.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com")));
				break;
			}
		}
	};
	public final Handler noOpHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			}
		}
	};

	/**
	 * Rounds the sum to two decimals by formatting it and parsing it back. Locale.US keeps '.' as
	 * the separator that Double.parseDouble expects, and %.2f rounds half up, so 0.1 + 0.2 =
	 * 0.30000000000000004 becomes "0.30" and returns 0.3.
	 */
	private double addPrice(final double price1, final double price2) {
		final double temp = price1 + price2;
		final double temp1 = Double.parseDouble(String.format(Locale.US, "%.2f", temp));
		return temp1;
	}

	/**
	 * Finishes the screen; it is the callback of the purchase-lock alert.
	 */
	public final Handler cancelHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			PurchaseFlow.this.finish();
		}
	};
	/**
	 * Finishes the screen after the no-connection alert shown by the buy button.
	 */
	public final Handler dismissHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			PurchaseFlow.this.finish();
		}
	};
	/**
	 * Callback of the coverage dialog in the purchased view. A message with what 1 opens the
	 * system Wi-Fi settings in a new task.
	 */
	public final Handler wifiSettingsHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1:
				final Intent wifiSettingsIntent = new Intent("android.settings.WIFI_SETTINGS");
				wifiSettingsIntent.addCategory(Intent.CATEGORY_DEFAULT);
				wifiSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PurchaseFlow.this.startActivity(wifiSettingsIntent);
				break;
			}
		}
	};

	// Returns the index of the first item of array1 whose id is not in array2, or -1
	private int indexOfUnmatchedItem(final ArrayList array1, final ArrayList array2) {
		// The search runs only when array1 is longer than array2, so two lists of equal size
		// return -1 even when one item was swapped. Example: ids [5, 7, 9] checked against [5, 9]
		// return 1, since id 7 has no match.
		int index = -1;
		SortableItem item;
		if ((array1 == null) || (array2 == null) || (array1.size() < 1)) {
			return index;
		}

		if (array1.size() > array2.size()) {
			outerLoop: for (int i = 0; i < array1.size(); i++) {
				for (final Object element : array2) {
					item = (SortableItem) element;
					if (((SortableItem) array1.get(i)).userPaymentMethodId == item.userPaymentMethodId) {
						continue outerLoop;
					}
				}
				return i;
			}
		}
		return index;
	}

	/**
	 * Result codes 4021 to 4024 are shown as a short toast and return true. Any other code returns
	 * false, and the caller then shows its own long toast. The parameter holds an int result code.
	 */
	private Boolean showPaymentErrorIfMatched(final int codeString, final CharSequence errorMessage) {
		Boolean matched = true;
		switch (codeString) {
		case 4021:
		case 4022:
		case 4023:
		case 4024:
			this.showToast(errorMessage);
			break;

		default:
			matched = false;
			break;
		}
		return matched;
	}

	/**
	 * Runs after onPaymentItemClicked has flipped the row's check, so on is the new state. A
	 * checked direct billing row takes the card's amount plus the remainder. A checked voucher
	 * takes the lesser of its balance and the amount still owed, and hands the rest back to the
	 * card or direct billing row. Unchecking returns the row's amount and spreads it over the
	 * unused balance of the selected vouchers before the card.
	 */
	private void updatePaymentSelection(final int position) {
		final SortableItem itemObj = this.paymentList.getItem(position);
		final boolean on = itemObj.isChecked();
		final int type = Integer.parseInt(itemObj.paymentMethod);
		final int directBillingItemPosition = this.paymentList.getDirectBillingItemPosition();
		final int creditCardItemPosition = this.paymentList.getCreditCardItemPosition();
		// A row that is not valid cannot be selected, so its check is undone and no amounts move.
		if (!itemObj.isValid()) {
			if (on) {
				itemObj.setChecked(false);
			}
			this.paymentList.refreshData();
			this.refreshTotalPrice();
			return;
		}

		if (on) {
			switch (type) {
			// The card's share returns to remainingPrice and the card row is set to 0 before
			// direct billing takes the full remainder. If nothing is owed, the new check is
			// undone.
			case 2: // Direct billing
				if (this.creditCardItem != null) {
					this.remainingPrice = this.addPrice(this.remainingPrice, this.creditCardItem.billingPrice);
					this.paymentList.setItemBillingPrice(creditCardItemPosition, 0);
					this.creditCardItem = null;
				}
				if (this.remainingPrice <= 0) {
					// Nothing left to pay, so the direct billing item cannot be selected
					this.paymentList.setChecked(position, false);
					break;
				}
				this.directBillingItem = this.paymentList.getItem(position);
				this.paymentList.setItemBillingPrice(position, this.remainingPrice);
				this.remainingPrice = 0;
				break;

			case 3: // voucher
				final double credit = this.paymentList.getItemBalance(position); // available balance, not the price
				// Before the voucher is sized, the amount held by the card or direct billing row
				// is pulled back into remainingPrice. Example: price 10 on the card and voucher
				// balance 4: remaining becomes 10, the voucher is billed 4, remaining falls to 6,
				// and the block below gives those 6 back to the card.
				if (this.creditCardItem != null) {
					this.remainingPrice = this.addPrice(this.remainingPrice, this.creditCardItem.billingPrice);
				} else if (this.directBillingItem != null) {
					this.remainingPrice = this.addPrice(this.remainingPrice, this.directBillingItem.billingPrice);
				}
				if (this.remainingPrice > 0) {
					if (credit > this.remainingPrice) {
						this.paymentList.setItemBillingPrice(position, this.remainingPrice);
						this.remainingPrice = 0;
					} else {
						this.paymentList.setItemBillingPrice(position, credit);
						this.remainingPrice = this.subtractPrice(this.remainingPrice, credit);
					}
					this.selectedItems.add(this.paymentList.getItem(position));
				} else {
					// Nothing is owed, so the voucher's check is undone and the voucher is not
					// added to selectedItems.
					itemObj.setChecked(false);
				}

				// What the voucher did not cover moves back onto the card or direct billing row,
				// which leaves remainingPrice at 0.
				if (this.creditCardItem != null) {
					this.creditCardItem.billingPrice = this.remainingPrice;
					this.remainingPrice = 0;
				} else if (this.directBillingItem != null) {
					this.directBillingItem.billingPrice = this.remainingPrice;
					this.remainingPrice = 0;
				}

				break;

			default:
				break;
			}
		} else {
			switch (type) {
			case 2: // Direct billing
				// Unchecking direct billing returns its amount to remainingPrice and clears and
				// unchecks its row.
				if (this.directBillingItem != null) {
					this.remainingPrice = this.addPrice(this.remainingPrice, this.directBillingItem.billingPrice);
					this.paymentList.setItemBillingPrice(directBillingItemPosition, 0);
					this.paymentList.setChecked(directBillingItemPosition, false);
					this.directBillingItem = null;
				}

				// Spread the remaining price over the selected vouchers first
				if (this.selectedItems.size() > 0) {
					for (int i = 0; i < this.selectedItems.size(); i++) {
						if (((SortableItem) this.selectedItems.get(i)).billingPrice > 0) {
							// A voucher can take at most its balance minus what it already bills.
							// Example: balance 5, billed 2, remaining 4: the headroom of 3 is not
							// above 4, so the voucher bills 5 and remaining drops to 1, which a
							// later voucher or the card then takes.
							final double temp = this.subtractPrice(((SortableItem) this.selectedItems.get(i)).balance,
									((SortableItem) this.selectedItems.get(i)).billingPrice);
							if (temp > this.remainingPrice) {
								((SortableItem) this.selectedItems.get(i)).billingPrice = this.addPrice(
										((SortableItem) this.selectedItems.get(i)).billingPrice, this.remainingPrice);
								this.remainingPrice = 0;
								break;
							} else if (temp > 0.0) {
								((SortableItem) this.selectedItems.get(i)).billingPrice = this.addPrice(
										((SortableItem) this.selectedItems.get(i)).billingPrice, temp);
								this.remainingPrice = this.subtractPrice(this.remainingPrice, temp);
							}
						}
					}
				}

				// Whatever the vouchers could not absorb goes to the card row if the list has one,
				// and that row becomes creditCardItem again.
				if (creditCardItemPosition >= 0) {
					this.creditCardItem = this.paymentList.getItem(creditCardItemPosition);
					if (this.creditCardItem != null) {
						this.paymentList.setItemBillingPrice(creditCardItemPosition, this.remainingPrice);
						this.remainingPrice = 0;
					}
				}
				break;

			case 3: // voucher
				// Unchecking a voucher returns its billed amount to remainingPrice, clears its row
				// and drops it from selectedItems by userPaymentMethodId.
				this.remainingPrice = this.addPrice(this.remainingPrice, this.paymentList.getItemBillingPrice(position));
				this.paymentList.setItemBillingPrice(position, 0);
				for (int i = 0; i < this.selectedItems.size(); i++) {
					if (itemObj.userPaymentMethodId == ((SortableItem) this.selectedItems.get(i)).userPaymentMethodId) {
						this.selectedItems.remove(i);
						break;
					}
				}

				if (this.selectedItems.size() > 0) {
					// The same spreading as for direct billing: the freed amount fills the unused
					// balance of the other selected vouchers first, in list order.
					for (int i = 0; i < this.selectedItems.size(); i++) {
						if (((SortableItem) this.selectedItems.get(i)).billingPrice > 0) {
							final double temp = this.subtractPrice(((SortableItem) this.selectedItems.get(i)).balance,
									((SortableItem) this.selectedItems.get(i)).billingPrice);
							if (temp > this.remainingPrice) {
								((SortableItem) this.selectedItems.get(i)).billingPrice = this.addPrice(
										((SortableItem) this.selectedItems.get(i)).billingPrice, this.remainingPrice);
								this.remainingPrice = 0;
								break;
							} else if (temp > 0.0) {
								((SortableItem) this.selectedItems.get(i)).billingPrice = this.addPrice(
										((SortableItem) this.selectedItems.get(i)).billingPrice, temp);
								this.remainingPrice = this.subtractPrice(this.remainingPrice, temp);
							}
						}
					}

				}

				// Anything still owed is added on top of the card or direct billing amount, so
				// that row picks up what the voucher gave up.
				if (this.creditCardItem != null) {
					this.remainingPrice = this.addPrice(this.creditCardItem.billingPrice, this.remainingPrice);
					this.creditCardItem.billingPrice = this.remainingPrice;
					this.remainingPrice = 0;
				} else if (this.directBillingItem != null) {
					this.remainingPrice = this.addPrice(this.directBillingItem.billingPrice, this.remainingPrice);
					this.directBillingItem.billingPrice = this.remainingPrice;
					this.remainingPrice = 0;
				}
				break;

			default:
				break;
			}
		}
		// Redraws the rows and the total on every path that did not return early.
		this.paymentList.refreshData();
		this.refreshTotalPrice();
	}

	/**
	 * Code -1 marks a response the caller already handled, and nothing is shown. Code 10 shows a
	 * simple alert and code 0 an attention dialog, each given callback; other values show nothing.
	 */
	private void showCodeDialog(final int code, final CharSequence message, final Handler callback) {
		switch (code) {
		case -1:
			break;
		case 10:
			CommonDialog.showSimpleAlert(this, message, callback);
			break;
		case 0:
			CommonDialog.showAttention(this, message, callback);
			break;
		}
	}

	/**
	 * The first view is made visible, the second hidden and the content layout hidden. Callers
	 * pass progressLayout first to show the loading state.
	 */
	private void showProgressView(final View viewToHide, final View viewToShow) {
		if (viewToHide != null) {
			viewToHide.setVisibility(View.VISIBLE);
		}
		if (viewToShow != null) {
			viewToShow.setVisibility(View.GONE);
		}
		if (this.contentLayout != null) {
			this.contentLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Stores the product passed in the launch extras; a null product leaves productLoaded false,
	 * so onResume keeps the progress view. An unknown pricing type code opens dialog 27, but
	 * processing continues. A positive price requests the payment-method list and waits for it; a
	 * free product is ready at once with the buy button enabled.
	 */
	private void loadProductInfo(final ProductInfo result) {
		this.productInfo = result;
		if (this.productInfo != null) {
			this.productLoaded = true;

			if (!this.containsPricingType(this.pricingTypeCode, this.productInfo.product.pricingTypeList)) {
				this.showDialog(27);
			}
			this.pricingType = MediaHubUtils.findPricingType(this.productInfo.product.pricingTypeList, this.pricingTypeCode);

			// When no pricing type matches, productPrice keeps its earlier value, which is 0 from
			// onCreate, so the product takes the free path.
			if (this.pricingType != null) {
				this.productPrice = this.pricingType.discountPrice;
			}

			this.remainingPrice = this.productPrice;

			if (this.productPrice > 0) {
				final Bundle dataToPut = new Bundle();
				dataToPut.putInt("product_id", this.productId);
				dataToPut.putString("price_type_code", this.pricingTypeCode);
				this.productInfoRequestId = this.requestManager.sendRequest(30, dataToPut); // payment method list
				this.showProgressView(this.progressLayout, null);
			} else {
				this.contentReady = true;
				this.buyButton.setEnabled(true);
				this.buyButton.requestFocus();
				this.refreshProductView();
				this.showContentView(this.progressLayout, this.paymentList);
				if (NetworkHelper.getScreenLayoutClass(this) == 1) {
					this.contentLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/**
	 * Selects the given payment item and moves the billed amounts between it, the direct billing item, the credit card and the
	 * other vouchers.
	 */
	private void allocatePayment(final SortableItem itemObj, final int position) {
		// Called from onPaymentListLoaded for a method that was just added, to check it and give
		// it a share of the price. A null item, or one with availableMethodYn 0, is left alone.
		if ((itemObj == null) || (itemObj.availableMethodYn == 0)) {
			return;
		}

		final int type = Integer.parseInt(itemObj.paymentMethod);
		final int directBillingItemPosition = this.paymentList.getDirectBillingItemPosition();
		final int creditCardItemPosition = this.paymentList.getCreditCardItemPosition();
		itemObj.setChecked(true);
		switch (type) {
		// A new card replaces direct billing with the full productPrice, takes over the previous
		// card's amount, or takes the remainder. With nothing owed it stays unchecked.
		case 1: // Credit card
			if (this.directBillingItem != null) {
				this.directBillingItem = null;
				this.paymentList.setItemBillingPrice(directBillingItemPosition, 0.0);
				((SortableItem) this.paymentMethods.get(directBillingItemPosition)).setChecked(false);
				this.remainingPrice = 0;
				this.paymentList.setItemBillingPrice(position, this.productPrice);
				this.creditCardItem = itemObj;
				break;
			} else if (this.creditCardItem != null) {
				this.paymentList.setItemBillingPrice(position,
						this.paymentList.getItemBillingPrice(creditCardItemPosition));
				this.paymentList.setItemBillingPrice(creditCardItemPosition, 0.0);
				((SortableItem) this.paymentMethods.get(creditCardItemPosition)).setChecked(false);
				this.creditCardItem = itemObj;
				break;
			} else if (this.remainingPrice > 0) {
				this.paymentList.setItemBillingPrice(position, this.remainingPrice);
				this.remainingPrice = 0;
				this.creditCardItem = itemObj;
			} else {
				itemObj.setChecked(false);
			}
			break;

		case 3: // voucher
			final double credit = this.paymentList.getItemBalance(position); // available balance, not the price
			if (this.directBillingItem != null) {
				// A voucher whose balance covers the whole price is billed productPrice, and every
				// other row is cleared and unchecked.
				if (credit >= this.productPrice) {
					// this voucher covers the whole price, so every other selection is cleared
					this.paymentList.setItemBillingPrice(position, this.productPrice);
					this.remainingPrice = 0;
					this.directBillingItem = null;
					this.selectedItems.removeAll(this.selectedItems);
					this.selectedItems.add(itemObj);
					for (int i = 0; i < this.paymentMethods.size(); i++) {
						if (i != position) {
							this.paymentList.setItemBillingPrice(i, 0);
							((SortableItem) this.paymentMethods.get(i)).setChecked(false);
						}
					}
				} else {
					// take the whole balance and lower the direct billing amount
					final double dbCredit = this.paymentList.getItemBillingPrice(directBillingItemPosition);
					// overCredit is the voucher balance minus the direct billing amount. Example:
					// price 10, direct billing 6, voucher A billed 4, new voucher balance 8:
					// overCredit is 2, so direct billing drops to 0 and the loop below trims A
					// from 4 to 2, which keeps the sum at 10.
					double overCredit = this.subtractPrice(credit, dbCredit);
					this.paymentList.setItemBillingPrice(position, credit);
					this.selectedItems.add(itemObj);

					if (overCredit >= 0) {
						this.paymentList.setItemBillingPrice(directBillingItemPosition, 0);
						((SortableItem) this.paymentMethods.get(directBillingItemPosition)).setChecked(false);

						if (overCredit > 0) {
							// over paid, so reduce the other vouchers going from last to first
							for (int i = this.paymentMethods.size() - 1; i >= 0; i--) {
								// Walks the list from the end and skips non-voucher rows and the
								// new voucher. A voucher whose amount fits in the excess is
								// cleared and removed from selectedItems; otherwise it is reduced
								// by the excess and the walk stops.
								if (Integer.parseInt(((SortableItem) this.paymentMethods.get(i)).paymentMethod) != 3) {
									continue;
								} else if ((i != position) && (this.paymentList.getItemBillingPrice(i) > 0)) {
									final double temp = this.paymentList.getItemBillingPrice(i);
									if (overCredit >= temp) {
										overCredit = this.subtractPrice(overCredit, this.paymentList.getItemBillingPrice(i));
										this.paymentList.setItemBillingPrice(i, 0);
										((SortableItem) this.paymentMethods.get(i)).setChecked(false);
										this.selectedItems.remove(this.paymentMethods.get(i));
									} else {
										this.paymentList.setItemBillingPrice(i,
												this.subtractPrice(this.paymentList.getItemBillingPrice(i), overCredit));
										break;
									}
									if (overCredit == 0) {
										break;
									}
								}
							}
						}
					} else {
						// The balance is below the direct billing amount, which is lowered by the
						// balance. Example: direct billing 6 and balance 4 leave direct billing at
						// 2.
						this.paymentList.setItemBillingPrice(directBillingItemPosition,
								this.subtractPrice(dbCredit, credit));
					}
					this.remainingPrice = 0;
				}
			} else if (this.creditCardItem != null) {
				// The same steps as the direct billing case, applied to the card row.
				if (credit >= this.productPrice) {
					// this voucher covers the whole price, so every other selection is cleared
					this.paymentList.setItemBillingPrice(position, this.productPrice);
					this.remainingPrice = 0;
					this.creditCardItem = null;
					this.selectedItems.removeAll(this.selectedItems);
					this.selectedItems.add(itemObj);
					for (int i = 0; i < this.paymentMethods.size(); i++) {
						if (i != position) {
							this.paymentList.setItemBillingPrice(i, 0);
							((SortableItem) this.paymentMethods.get(i)).setChecked(false);
						}
					}
				} else {
					final double dbCredit = this.paymentList.getItemBillingPrice(creditCardItemPosition);
					double overCredit = this.subtractPrice(credit, dbCredit);
					this.paymentList.setItemBillingPrice(position, credit);
					this.selectedItems.add(itemObj);
					if (overCredit >= 0) {
						this.paymentList.setItemBillingPrice(creditCardItemPosition, 0);
						((SortableItem) this.paymentMethods.get(creditCardItemPosition)).setChecked(false);
						if (overCredit > 0) {
							// over paid, so reduce the other vouchers going from last to first
							for (int i = this.paymentMethods.size() - 1; i >= 0; i--) {
								if (Integer.parseInt(((SortableItem) this.paymentMethods.get(i)).paymentMethod) != 3) {
									continue;
								} else if ((i != position) && (this.paymentList.getItemBillingPrice(i) > 0)) {
									final double temp = this.paymentList.getItemBillingPrice(i);
									if (overCredit >= temp) {
										overCredit = this.subtractPrice(overCredit, this.paymentList.getItemBillingPrice(i));
										this.paymentList.setItemBillingPrice(i, 0);
										((SortableItem) this.paymentMethods.get(i)).setChecked(false);
										this.selectedItems.remove(this.paymentMethods.get(i));
									} else {
										this.paymentList.setItemBillingPrice(i,
												this.subtractPrice(this.paymentList.getItemBillingPrice(i), overCredit));
										break;
									}
									if (overCredit == 0) {
										break;
									}
								}
							}
						}
					} else {
						this.paymentList.setItemBillingPrice(creditCardItemPosition,
								this.subtractPrice(dbCredit, credit));
					}
					this.remainingPrice = 0;
				}
			} else {
				// No card or direct billing row is selected, so the vouchers alone pay.
				if (credit >= this.productPrice) {
					// this voucher covers the whole price, so every other selection is cleared
					this.paymentList.setItemBillingPrice(position, this.productPrice);
					this.remainingPrice = 0;
					this.selectedItems.removeAll(this.selectedItems);
					this.selectedItems.add(itemObj);
					for (int i = 0; i < this.paymentMethods.size(); i++) {
						if (i != position) {
							((SortableItem) this.paymentMethods.get(i)).setChecked(false);
							this.paymentList.setChecked(i, false);
							this.paymentList.setItemBillingPrice(i, 0);
						}
					}
				} else {
					this.paymentList.setItemBillingPrice(position, credit);
					this.selectedItems.add(itemObj);
					double totalConsumedCredit = 0;
					for (final Object i : this.paymentMethods) {
						if (Integer.parseInt(((SortableItem) i).paymentMethod) == 3) {
							totalConsumedCredit = this.addPrice(totalConsumedCredit, ((SortableItem) i).billingPrice);
						}
					}
					// The billing amounts of all voucher rows are summed, and any excess over the
					// price is trimmed from the other vouchers from the end. Example: price 10,
					// voucher A billed 7, new voucher balance 5: the total is 12 and the excess 2,
					// so A drops to 5. With a total of 8 instead, remainingPrice becomes 2.
					double overCredit = this.subtractPrice(totalConsumedCredit, this.productPrice);
					if (overCredit > 0) {
						for (int i = this.paymentMethods.size() - 1; i >= 0; i--) {
							if (Integer.parseInt(((SortableItem) this.paymentMethods.get(i)).paymentMethod) != 3) {
								continue;
							} else if ((i != position) && (this.paymentList.getItemBillingPrice(i) > 0)) {
								final double temp = this.paymentList.getItemBillingPrice(i);
								if (overCredit >= temp) {
									overCredit = this.subtractPrice(overCredit, this.paymentList.getItemBillingPrice(i));
									((SortableItem) this.paymentMethods.get(i)).setChecked(false);
									this.paymentList.setChecked(i, false);
									this.paymentList.setItemBillingPrice(i, 0);
									this.selectedItems.remove(this.paymentMethods.get(i));
								} else {
									this.paymentList.setItemBillingPrice(i,
											this.subtractPrice(this.paymentList.getItemBillingPrice(i), overCredit));
									break;
								}
								if (overCredit == 0) {
									break;
								}
							}
						}
						this.remainingPrice = 0;
					} else {
						this.remainingPrice = this.subtractPrice(this.productPrice, totalConsumedCredit);
					}
				}
			}

		default:
			break;
		}
		this.refreshTotalPrice();
	}

	/**
	 * A rapid repeat click is ignored. Request code 10 opens the add-card screen and 11 the
	 * add-voucher screen, and onActivityResult reloads the list when either returns RESULT_OK.
	 */
	private void openAddPaymentMethod(final Boolean showCard) {
		if (MediaHubUtils.isRapidClick()) {
			return;
		}
		final Bundle param = new Bundle();
		param.putBoolean("go_to_home", true);
		if (showCard) {
			ScreenNavigator.navigateForResult(this, Screen.MY_PAYMENT_METHODS_ADD_NEW_CARD, param, 10);
		} else {
			ScreenNavigator.navigateForResult(this, Screen.MY_PAYMENT_METHODS_ADD_NEW_VOUCHER, param, 11);
		}
	}

	private void showToast(final CharSequence message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Fail counts are stored per card in DownloadDatabase under its userPaymentMethodId. The third
	 * wrong code in a row locks purchasing, resets the count to 0 and shows an alert that closes
	 * the screen through cancelHandler. Below three, the message is shown and the code is asked
	 * for again. Example: a stored 2 becomes 3 and locks, while a stored 1 becomes 2 and prompts
	 * again. When localError is false, purchaseResult must be non-null.
	 */
	private void handleCvvFailure(final boolean localError, final Context context,
			final ProductPurchaseRequest purchaseResult) {
		if (this.creditCardItem != null) {
			int failCount = this.getCardFailCount(this.creditCardItem);
			failCount++;
			if (failCount >= 3) {
				// too many wrong security codes: purchasing is locked
				failCount = 0;
				Main.getContentApi(this).setPurchaseLockState(2);
				CommonDialog.showAlertMessage(this, this.getResources().getText(R.string.purchasing_locked_title),
						this.getResources().getText(R.string.wrong_cvn_purchase_locked), this.cancelHandler);
			} else {
				if (localError) {
					this.showToast(this.getText(R.string.error_card_cvn_code).toString());
				} else {
					this.showToast(MediaHubUtils.getValueOrError(context, purchaseResult.clientMessage,
							purchaseResult.resultCode));
				}
				// removeDialog drops the managed dialog, so showDialog(12) runs onCreateDialog
				// again. The tablet layout class asks through the CVV screen instead.
				this.removeDialog(12);

				if (NetworkHelper.getScreenLayoutClass(this) == 1) {
					ScreenNavigator.navigateForResult(this, Screen.CVV_CODE_DIALOG, (Bundle) null, 12);
				} else {
					this.showDialog(12);
				}
			}
			this.saveCardFailCount(this.creditCardItem, failCount);
		}
	}

	/**
	 * Asks only for a card row (payment method 1) with a positive billing amount. cvvRequired "Y"
	 * always asks. Otherwise the code is skipped only when the stored fail count is exactly "0"
	 * and a random draw from 0 to 8 is not a multiple of 3, which is six of nine draws; a missing
	 * or nonzero count asks every time.
	 */
	private boolean requiresCvv(final SortableItem i) {
		boolean askForCVN = false;
		if (Integer.parseInt(i.paymentMethod) == 1 && !(i.billingPrice <= 0.0)) {
			if (i.cvvRequired != null && i.cvvRequired.equals("Y")) {
				askForCVN = true;
			} else {
				final String failCount = DownloadDatabase.getInstance(this).getFailCount(String.valueOf(i.userPaymentMethodId));
				askForCVN = failCount != null && Integer.parseInt(failCount) == 0
						&& new Random().nextInt(9) % 3 != 0 ? false : true;
			}
		}
		return askForCVN;
	}

	/**
	 * Acts only when disableWifiForDirectBilling switched Wi-Fi off (state
	 * DirectBillingAuthUrlCheck). It turns Wi-Fi back on and stores nextState, which the
	 * connectivity branch of responseReceiver carries out once the network changes. Otherwise it
	 * returns false, and callers go on at once.
	 */
	private boolean enableWifiForRetry(final NetworkState nextState) {
		boolean result = false;
		if (this.networkState == NetworkState.DirectBillingAuthUrlCheck) {
			((WifiManager) this.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
			this.networkState = nextState;
			result = true;
		}
		return result;
	}

	/**
	 * pricingTypeCode and priceList must be non-null; the first matching code returns true.
	 */
	private boolean containsPricingType(final String pricingTypeCode, final ArrayList priceList) {
		for (final Object element : priceList) {
			final PricingTypeList listItem = (PricingTypeList) element;
			if (pricingTypeCode.equals(listItem.pricingTypeCode)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Uses the same two-decimal rounding as addPrice. Example: 10.0 - 9.99 gives
	 * 0.009999999999999787, which is formatted as "0.01" and returned as 0.01, so comparisons with
	 * 0 behave as expected.
	 */
	private double subtractPrice(final double a, final double b) {
		final double sub = a - b;
		final double temp1 = Double.parseDouble(String.format(Locale.US, "%.2f", sub));
		return temp1;
	}

	/**
	 * A card with no stored record gets "0" written and returns 0, so requiresCvv later finds a
	 * count of "0".
	 */
	private int getCardFailCount(final SortableItem i) {
		int failCount = 0;
		final DownloadDatabase failCntManager = DownloadDatabase.getInstance(this);
		final String failCountStr = failCntManager.getFailCount(String.valueOf(i.userPaymentMethodId));

		if (failCountStr == null) {
			failCntManager.setFailCount(String.valueOf(i.userPaymentMethodId), "0");
		} else {
			failCount = Integer.parseInt(failCountStr);
		}
		return failCount;
	}

	/**
	 * Shows a progress dialog whose key listener consumes every key, so the user cannot dismiss
	 * it, then builds purchaseRequestInfo. Direct billing starts the carrier chain with the init
	 * request when mobile data is on; otherwise dialog 29 points to the network settings. Other
	 * purchases send the purchase request, and responseReceiver closes the dialog when the answer
	 * arrives. pricingType must be non-null here.
	 */
	private void requestPurchase() {
		this.orderProgressDialog = ProgressDialog.show(this, "", this.getText(R.string.ordering), true, false);
		this.orderProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
				return true;
			}
		});

		/** Assemble the purchase request information */
		this.purchaseRequestInfo = new PurchaseRequestInfo();
		this.purchaseRequestInfo.productId = this.productId;
		this.purchaseRequestInfo.pricingTypeCode = this.pricingTypeCode;
		this.purchaseRequestInfo.productTypeCode = this.pricingType.productTypeCode;

		// A free product sends freeYn "Y" with the pricing type's freeCount, and a paid one sends
		// "N" with 0.
		if (this.productPrice > 0) {
			this.purchaseRequestInfo.freeYn = "N";
			this.purchaseRequestInfo.freeCount = 0;
		} else {
			this.purchaseRequestInfo.freeYn = "Y";
			this.purchaseRequestInfo.freeCount = this.pricingType.freeCount;
		}

		// The direct billing amount is not added to the credit list
		String temp;
		// Credits are "userPaymentMethodId,amount" strings built with String.valueOf. Example:
		// card 1234 billed 4.5 gives "1234,4.5". The card and its security code are sent only
		// without direct billing and with a positive amount.
		if (this.directBillingItem == null && this.creditCardItem != null && this.creditCardItem.billingPrice > 0) {
			this.purchaseRequestInfo.securityCode = this.cvvCode;
			temp = String.valueOf(this.creditCardItem.userPaymentMethodId) + "," + String.valueOf(this.creditCardItem.billingPrice);
			this.purchaseRequestInfo.credits.add(temp);
		}

		// vouchers
		if (this.selectedItems.size() > 0) {
			// One credit entry per voucher in selectedItems, carrying the amount it bills.
			for (final Object element : this.selectedItems) {
				final SortableItem item = (SortableItem) element;
				temp = String.valueOf(item.userPaymentMethodId) + "," + String.valueOf(item.billingPrice);
				this.purchaseRequestInfo.credits.add(temp);
			}
		}

		final Bundle dataToPut = new Bundle();
		dataToPut.putParcelable("purchaseRequest_info", this.purchaseRequestInfo);

		if (this.directBillingItem != null) {
			// The retry counters start over for each new direct billing attempt.
			if (MediaHubUtils.isMobileDataEnabled(this)) {
				this.directBillingInitRetry = 0;
				this.directBillingAuthRetry = 0;
				this.directBillingConfirmRetry = 0;
				this.directBillingInitRequestId = this.requestManager.sendRequest(33, dataToPut);
			} else {
				this.orderProgressDialog.dismiss();
				this.showDialog(29);
			}
		} else {
			this.purchaseRequestId = this.requestManager.sendRequest(31, dataToPut);

			// After 15000 ms the order dialog is closed when MediaHubUtils.isNetworkConnected reports
			// false; otherwise it stays until the response arrives.
			final Handler handler = new Handler();
			// The request is not cancelled and purchaseRequestId keeps its value, so a late answer
			// is still handled by responseReceiver.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (MediaHubUtils.isNetworkConnected(PurchaseFlow.this) == false) {
						PurchaseFlow.this.orderProgressDialog.dismiss();
					}
				}
			}, 15000L);
		}
	}

	/**
	 * Flips the check on both the paymentMethods item and the row view before
	 * updatePaymentSelection reads it. After a purchase, taps do nothing.
	 */
	private void onPaymentItemClicked(final int position) {
		if (!this.purchaseDone) {
			final boolean selected;
			if (((SortableItem) this.paymentMethods.get(position)).isChecked()) {
				selected = false;
			} else {
				selected = true;
			}
			((SortableItem) this.paymentMethods.get(position)).setChecked(selected);
			this.paymentList.setChecked(position, selected);
			this.updatePaymentSelection(position);
		}
	}

	/**
	 * Hides the first view and shows the second and the content layout. On the phone layout class
	 * with more than one row, it also selects the first row.
	 */
	private void showContentView(final View viewToHide, final View viewToShow) {
		if (viewToHide != null) {
			viewToHide.setVisibility(View.GONE);
		}
		if (viewToShow != null) {
			viewToShow.setVisibility(View.VISIBLE);
		}
		if (this.contentLayout != null) {
			this.contentLayout.setVisibility(View.VISIBLE);

			if ((NetworkHelper.getScreenLayoutClass(this) == 0) && (this.paymentList.getCount() > 1)) {
				this.paymentList.setSelection(0);
			}
		}
	}

	/**
	 * Writes the count as a string under the card's userPaymentMethodId.
	 */
	private void saveCardFailCount(final SortableItem i, final int failCount) {
		DownloadDatabase.getInstance(this).setFailCount(String.valueOf(i.userPaymentMethodId), String.valueOf(failCount));
	}

	private void showLongToast(final CharSequence message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Builds the phone layout and wires the row callbacks and the buy button. The button starts
	 * disabled and is enabled by refreshTotalPrice or by the free path in loadProductInfo. The
	 * radio and remove callbacks do nothing here.
	 */
	private void initPhoneLayout() {
		this.setContentView(R.layout.purchase);
		this.paymentList = (MHPaymentMethodScrollView) this.findViewById(R.id.sv_paymnetlist);
		this.paymentList.setOnItemClickListener(new MHPaymentMethodScrollView.OnItemClickListener() {
			@Override
			public void onCBoxClick(final int position) {
				PurchaseFlow.this.onPaymentItemClicked(position);
			}

			@Override
			public void onChangeBtnClick(final int position) {
				// The change button records the card to replace. When sign-in must be refreshed,
				// the change resumes in onActivityResult through pendingRequest; otherwise the
				// change-card dialog calls addCardHandler.
				PurchaseFlow.this.removeCardId = PurchaseFlow.this.paymentList.getItem(position).userPaymentMethodId;
				if (MediaHubUtils.needsSignInUpdate(PurchaseFlow.this)) {
					PurchaseFlow.this.pendingRequest = PendingRequest.Request_CardChange;
					final Bundle param = new Bundle();
					param.putBoolean("go_to_home", true);
					ScreenNavigator.navigateForResult(PurchaseFlow.this, Screen.SIGN_IN_FLOW, param, 3);
				} else {
					CommonDialog.showChangeCreditCard(PurchaseFlow.this, PurchaseFlow.this.addCardHandler);
				}
			}

			@Override
			public void onCreateCardBtnClick(final Boolean isCard) {
				PurchaseFlow.this.openAddPaymentMethod(isCard);
			}

			@Override
			public void onRadioClick(final int position) {
			}

			@Override
			public void onRemoveBtnClick(final int position) {
			}
		});
		this.contentLayout = (LinearLayout) this.findViewById(R.id.ll_content);
		this.progressLayout = (LinearLayout) this.findViewById(R.id.ll_progress);
		if (NetworkHelper.getScreenLayoutClass(this) == 1) {
			this.progressLayout.setBackgroundDrawable(null);
			this.buyButton.requestFocus();
		}

		this.coverArt = (ImageView) this.findViewById(R.id.iv_cover_art);
		this.titleText = (TextView) this.findViewById(R.id.tv_title);
		this.secondTitleText = (TextView) this.findViewById(R.id.tv_second_title);
		this.hdImage = (ImageView) this.findViewById(R.id.iv_hd_image);
		this.releasedText = (TextView) this.findViewById(R.id.tv_released);
		this.licenseInfoText = (TextView) this.findViewById(R.id.tv_license_info);

		this.findViewById(R.id.tv_genre).setVisibility(View.GONE);
		this.findViewById(R.id.tv_running_time).setVisibility(View.GONE);
		this.findViewById(R.id.tv_availability).setVisibility(View.GONE);
		this.findViewById(R.id.tv_audio).setVisibility(View.GONE);
		this.findViewById(R.id.tv_subtitles).setVisibility(View.GONE);

		this.downloadPlayLayout = (RelativeLayout) this.findViewById(R.id.rl_download_play_now);
		this.downloadButton = (Button) this.findViewById(R.id.btn_download);
		this.wifiLockIcon = (ImageView) this.findViewById(R.id.iv_wifi_lock);

		this.purchaseButtons = (LinearLayout) this.findViewById(R.id.ll_purchase_btns);
		this.totalPriceText = (TextView) this.findViewById(R.id.tv_total_price);
		this.buyButton = (Button) this.findViewById(R.id.btn_buy);

		this.buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// The buy button checks its cases in order. No network shows an alert that closes
				// the screen, and a stale sign-in opens the sign-in screen (request code 3), which
				// resumes in onActivityResult. Direct billing first fetches the EULA with type
				// code "03", and a card that needs its security code opens dialog 12. Otherwise
				// the purchase is sent.
				if (MediaHubUtils.isNetworkConnected(PurchaseFlow.this) == false) {
					CommonDialog.showAlertMessage(PurchaseFlow.this, PurchaseFlow.this.getText(R.string.connection_unavailable),
							PurchaseFlow.this.getText(R.string.network_disconnected), PurchaseFlow.this.dismissHandler);
				} else if (MediaHubUtils.needsSignInUpdate(PurchaseFlow.this)) {
					ScreenNavigator.navigateForResult((Context) PurchaseFlow.this, Screen.SIGN_IN_FLOW, (Bundle) null, 3);
				} else if (PurchaseFlow.this.directBillingItem != null) {
					// DirectBilling EULA.
					final Bundle data = new Bundle();
					data.putString("eula_typeCode", "03");
					PurchaseFlow.this.eulaRequestId = PurchaseFlow.this.requestManager.sendRequest(3, data);
				} else if (PurchaseFlow.this.creditCardItem != null && PurchaseFlow.this.requiresCvv(PurchaseFlow.this.creditCardItem)) {
					PurchaseFlow.this.showDialog(12);
				} else {
					PurchaseFlow.this.requestPurchase();
				}
			}
		});
		this.buyButton.setEnabled(false);
	}

	/**
	 * Uses the same row callbacks as the phone layout. The buy button has no sign-in check here
	 * and asks for the security code through the CVV screen with request code 12, whose answer
	 * arrives in onActivityResult. The download button and the Wi-Fi icon are looked up inside the
	 * download layout.
	 */
	private void initTabletLayout() {
		this.setContentView(R.layout.purchase);
		this.paymentList = (MHPaymentMethodScrollView) this.findViewById(R.id.sv_paymnetlist);
		this.paymentList.setOnItemClickListener(new MHPaymentMethodScrollView.OnItemClickListener() {
			@Override
			public void onCBoxClick(final int position) {
				PurchaseFlow.this.onPaymentItemClicked(position);
			}

			@Override
			public void onChangeBtnClick(final int position) {
				PurchaseFlow.this.removeCardId = PurchaseFlow.this.paymentList.getItem(position).userPaymentMethodId;
				if (MediaHubUtils.needsSignInUpdate(PurchaseFlow.this)) {
					PurchaseFlow.this.pendingRequest = PendingRequest.Request_CardChange;
					final Bundle param = new Bundle();
					param.putBoolean("go_to_home", true);
					ScreenNavigator.navigateForResult(PurchaseFlow.this, Screen.SIGN_IN_FLOW, param, 3);
				} else {
					CommonDialog.showChangeCreditCard(PurchaseFlow.this, PurchaseFlow.this.addCardHandler);
				}
			}

			@Override
			public void onCreateCardBtnClick(final Boolean isCard) {
				PurchaseFlow.this.openAddPaymentMethod(isCard);
			}

			@Override
			public void onRadioClick(final int position) {
			}

			@Override
			public void onRemoveBtnClick(final int position) {
			}
		});
		this.contentLayout = (LinearLayout) this.findViewById(R.id.ll_content);
		this.progressLayout = (LinearLayout) this.findViewById(R.id.ll_progress);
		this.purchaseButtons = (LinearLayout) this.findViewById(R.id.ll_purchase_btns);
		this.buyButton = (Button) this.findViewById(R.id.btn_buy);

		this.buyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				if (MediaHubUtils.isNetworkConnected(PurchaseFlow.this) == false) {
					CommonDialog.showAlertMessage(PurchaseFlow.this, PurchaseFlow.this.getText(R.string.connection_unavailable),
							PurchaseFlow.this.getText(R.string.network_disconnected), PurchaseFlow.this.dismissHandler);
				} else if (PurchaseFlow.this.directBillingItem != null) {
					// DirectBilling EULA.
					final Bundle data = new Bundle();
					data.putString("eula_typeCode", "03");
					PurchaseFlow.this.eulaRequestId = PurchaseFlow.this.requestManager.sendRequest(3, data);
				} else if (PurchaseFlow.this.creditCardItem != null && PurchaseFlow.this.requiresCvv(PurchaseFlow.this.creditCardItem)) {
					ScreenNavigator.navigateForResult((Context) PurchaseFlow.this, Screen.CVV_CODE_DIALOG, (Bundle) null, 12);
				} else {
					PurchaseFlow.this.requestPurchase();
				}
			}
		});
		this.buyButton.setEnabled(false);
		this.buyButton.requestFocus();
		this.coverArt = (ImageView) this.findViewById(R.id.iv_cover_art);
		this.titleText = (TextView) this.findViewById(R.id.tv_title);
		this.hdImage = (ImageView) this.findViewById(R.id.iv_hd_image);
		this.releasedText = (TextView) this.findViewById(R.id.tv_released);
		this.licenseInfoText = (TextView) this.findViewById(R.id.tv_license_info);
		this.totalPriceText = (TextView) this.findViewById(R.id.tv_total_price);

		this.downloadPlayLayout = (RelativeLayout) this.findViewById(R.id.rl_download_play_now);
		this.downloadButton = (Button) this.downloadPlayLayout.findViewById(R.id.btn_download);
		this.wifiLockIcon = (ImageView) this.downloadPlayLayout.findViewById(R.id.iv_wifi_lock);

		this.contentLayout = (LinearLayout) this.findViewById(R.id.ll_content);
		this.progressLayout = (LinearLayout) this.findViewById(R.id.ll_progress);
	}

	/**
	 * Fills in the product details and the total for the current state. Before purchase, the total
	 * line shows the card amount, remainingPrice or the free label; after purchase, the view
	 * switches to the purchased list and a download or play button. productInfo must be set
	 * whenever productLoaded is true, and pricingTypeCode must be non-null.
	 */
	private void refreshProductView() {
		this.setTitle(R.string.choose_payment_methods);

		if (this.productLoaded) {
			// When loadImageOrDefault returns false, the product is submitted for an image fetch,
			// and the RESPONSE_IMAGE_UPDATED broadcast loads the poster again.
			if (!MediaHubUtils.loadImageOrDefault(this.coverArt, this.productInfo.product.largePosterUrl, 2)) {
				final ArrayList list = new ArrayList();
				list.add(this.productInfo.product);
				this.requestManager.submitList(list, 1);
			}
			this.titleText.setText(this.productInfo.product.productTitle);

			// The episode title is shown only on the phone layout class for product type "05"; the
			// tablet layout does not set secondTitleText.
			if ((NetworkHelper.getScreenLayoutClass(this) == 0) && this.productInfo.product.productType.equals("05")) {
				if ((this.productInfo.product.episodeTitle != null) && (this.productInfo.product.episodeTitle.length() > 0)) {
					this.secondTitleText.setText(this.productInfo.product.episodeTitle);
					this.secondTitleText.setVisibility(View.VISIBLE);
				} else {
					this.secondTitleText.setVisibility(View.GONE);
				}
			}

			String prefix = null;
			String releaseDate = null;
			// Product type "01" shows the release date as received, under the released label.
			// Other types format the date with formatServerDate under the air-date label. An empty
			// date hides the line.
			if (this.productInfo.product.productType.equals("01")) {
				prefix = this.getString(R.string.released);
				releaseDate = this.productInfo.product.releaseDate;
			} else {
				prefix = this.getString(R.string.air_date);
				releaseDate = MediaHubUtils.formatServerDate(this, this.productInfo.product.releaseDate, false);
			}
			if (this.productInfo.product.releaseDate.length() > 0) {
				this.releasedText.setText(prefix + releaseDate);
				this.releasedText.setVisibility(View.VISIBLE);
			} else {
				this.releasedText.setVisibility(View.GONE);
			}
		}

		// Pricing codes "01" and "02" show the HD icon and the hd_sd text, and "03" and "04" show
		// the sd text. "01" and "03" use the buy license text, "02" and "04" the rent text, and
		// other codes leave the license text unchanged.
		if (this.pricingTypeCode.equals("01") || this.pricingTypeCode.equals("02")) {
			this.hdImage.setVisibility(View.VISIBLE);
		} else {
			this.hdImage.setVisibility(View.GONE);
		}

		this.licenseInfoText.setVisibility(View.VISIBLE);
		String licenseDescriptionString = null;
		String definition = null;
		if (this.pricingTypeCode.equals("01") || this.pricingTypeCode.equals("02")) {
			definition = this.getText(R.string.hd_sd).toString();
		} else if (this.pricingTypeCode.equals("03") || this.pricingTypeCode.equals("04")) {
			definition = this.getText(R.string.sd).toString();
		}

		if (this.pricingTypeCode.equals("01") || this.pricingTypeCode.equals("03")) {
			licenseDescriptionString = this.getText(R.string.license_buy) + " / " + definition;
		} else if (this.pricingTypeCode.equals("02") || this.pricingTypeCode.equals("04")) {
			licenseDescriptionString = this.getText(R.string.license_rent) + " / " + definition;
		}
		if (licenseDescriptionString != null) {
			this.licenseInfoText.setText(licenseDescriptionString);
		}

		if (this.purchaseDone) { // After purchase, show the purchased list
			this.downloadPlayLayout.setVisibility(View.VISIBLE);
			this.downloadPlayLayout.requestFocus();
			if (this.productType.equals("01") || this.productType.equals("05")) {
				this.downloadPlayLayout.setVisibility(View.VISIBLE);
			} else {
				this.downloadPlayLayout.setVisibility(View.GONE);
			}
			this.purchaseButtons.setVisibility(View.GONE);
			this.purchasedProductList = this.purchaseResult.paymentList;
			this.paymentList.setProdutPurChaseList(this.purchasedProductList, this.purchaseResult);

			if (NetworkHelper.getScreenLayoutClass(this) == 0) {
				this.setActionBarTitle(this.getText(R.string.purchase_successful));
			}

			// "Play now" when the file is already complete, otherwise "Download now"
			String contentType;
			// Content type is "02" for pricing codes "03" and "04", otherwise "01". The button
			// reads play when the local file is at least as large as the size listed for that
			// format. Example: a local size of 700 against a listed 700 gives play, and against
			// 900 gives download.
			if (this.purchaseRequestInfo.pricingTypeCode.equals("03") || this.purchaseRequestInfo.pricingTypeCode.equals("04")) {
				contentType = "02";
			} else {
				contentType = "01";
			}
			final long fileSize = MediaHubUtils.getVideoFileSize(this, this.productInfo.product.productId,
					this.productInfo.product.productTitle, contentType);
			long fileFormatSize = 0;
			if (contentType.equals("01")) {
				fileFormatSize = MediaHubUtils.getFormatSize(this.productInfo.product.formatList, "01");
			} else {
				fileFormatSize = MediaHubUtils.getFormatSize(this.productInfo.product.formatList, "02");
			}
			if (fileSize >= fileFormatSize) {
				this.downloadButton.setText(R.string.play_now);
			} else {
				this.downloadButton.setText(this.getText(R.string.download_now));
			}

			// Repeats the size check when tapped, preferring the saved size from the download
			// database when it has the product. A complete file sets result 2 and a download on a
			// supported network sets result 1, each with the purchase result attached, and closes
			// the screen. Otherwise a coverage dialog offers Wi-Fi settings, using the 4G wording
			// when getAvailableNetwork returns "02".
			this.downloadButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					String contentType;
					if (PurchaseFlow.this.purchaseRequestInfo.pricingTypeCode.equals("03")
							|| PurchaseFlow.this.purchaseRequestInfo.pricingTypeCode.equals("04")) {
						contentType = "02";
					} else {
						contentType = "01";
					}
					final long fileSize = MediaHubUtils.getVideoFileSize(PurchaseFlow.this,
							PurchaseFlow.this.productInfo.product.productId, PurchaseFlow.this.productInfo.product.productTitle, contentType);

					long fileFormatSize = 0;
					if (PurchaseFlow.this.cardManager.hasProduct(PurchaseFlow.this.productInfo.product.productId)) {
						if (contentType.equals("01")) {
							fileFormatSize = PurchaseFlow.this.cardManager.getSavedSize(PurchaseFlow.this.productInfo.product.productId, "01");
						} else {
							fileFormatSize = PurchaseFlow.this.cardManager.getSavedSize(PurchaseFlow.this.productInfo.product.productId, "02");
						}
					} else {
						if (contentType.equals("01")) {
							fileFormatSize = MediaHubUtils.getFormatSize(PurchaseFlow.this.productInfo.product.formatList, "01");
						} else {
							fileFormatSize = MediaHubUtils.getFormatSize(PurchaseFlow.this.productInfo.product.formatList, "02");
						}
					}

					final Bundle purchaseInfo = new Bundle();
					purchaseInfo.putParcelable("products_purchase_info", PurchaseFlow.this.purchaseResult);

					if (fileSize >= fileFormatSize) {
						PurchaseFlow.this.setResult(2, new Intent().putExtras(purchaseInfo));
						PurchaseFlow.this.finish();
					} else {
						if (NetworkHelper.isSupportedNetwork(PurchaseFlow.this)) {
							PurchaseFlow.this.setResult(1, new Intent().putExtras(purchaseInfo));
							PurchaseFlow.this.finish();
						} else {
							if (NetworkHelper.getAvailableNetwork(PurchaseFlow.this).equals("02")) {
								CommonDialog.showVerifyCoverage(PurchaseFlow.this,
										PurchaseFlow.this.getText(R.string.connect_to_wifi_or_4g_popup),
										PurchaseFlow.this.wifiSettingsHandler);
							} else {
								CommonDialog.showVerifyCoverage(PurchaseFlow.this,
										PurchaseFlow.this.getText(R.string.connect_to_wifi_popup),
										PurchaseFlow.this.wifiSettingsHandler);
							}
						}
					}
				}
			});

			// The Wi-Fi lock icon is shown when NetworkHelper.isSupportedNetwork returns false.
			if (NetworkHelper.isSupportedNetwork(this)) {
				this.wifiLockIcon.setVisibility(View.GONE);
			} else {
				this.wifiLockIcon.setVisibility(View.VISIBLE);
			}

			this.paymentMethods.clear();
		} else {
			if (this.productPrice > 0) {
				this.setTitle(R.string.choose_payment_methods);
				this.downloadPlayLayout.setVisibility(View.GONE);
				if (this.creditCardItem != null) {
					this.totalPriceText.setText(this.getText(R.string.total)
							+ MediaHubUtils.formatPrice(this, this.creditCardItem.billingPrice));
				} else {
					this.totalPriceText.setText(this.getText(R.string.total)
							+ MediaHubUtils.formatPrice(this, this.remainingPrice));
				}
			} else {
				this.downloadPlayLayout.setVisibility(View.GONE);
				this.totalPriceText.setText("" + this.getText(R.string.total) + this.getResources().getText(R.string.free));
			}
		}
	}

	/**
	 * Runs from paymentListHandler after a successful payment-list response. On the first load,
	 * the list is simply remembered. On a reload, the first method missing from the previous list
	 * counts as new: the previous objects, with their checks and amounts, go back at the other
	 * positions, and allocatePayment selects the new one. With no new method, the previous list is
	 * restored as it was. The card row, if any, then takes remainingPrice.
	 */
	private void onPaymentListLoaded() {
		this.previousSelectedIndex = -1;
		int index;
		if ((this.previousPaymentMethods != null) && (this.previousPaymentMethods.size() > 0)) {
			index = this.indexOfUnmatchedItem(this.paymentMethods, this.previousPaymentMethods);
			this.previousSelectedIndex = index;

			if (index >= 0) {
				// keep the previous items and select the newly added one
				index = -1;
				// Replaces every position except the new one with the next previous item in order,
				// so it relies on the two lists lining up. Example: previous [A, B] and fresh [A',
				// N, B'] with N at 1 give [A, N, B].
				for (int i = 0; i < this.paymentMethods.size(); i++) {
					if (i != this.previousSelectedIndex) {
						index++;
						this.paymentMethods.remove(i);
						this.paymentMethods.add(i, this.previousPaymentMethods.get(index));
					}
				}

				this.paymentList.setPaymentMethodListData(this.paymentMethods, this.previousSelectedIndex, true);

				this.allocatePayment((SortableItem) (this.paymentMethods.get(this.previousSelectedIndex)),
						this.previousSelectedIndex);

				this.previousPaymentMethods = this.paymentMethods;
			} else {
				this.paymentMethods = this.previousPaymentMethods;
				this.paymentList.setPaymentMethodListData(this.paymentMethods, this.previousSelectedIndex, true);
			}
		} else {
			this.previousPaymentMethods = this.paymentMethods;
			this.paymentList.setPaymentMethodListData(this.paymentMethods, this.previousSelectedIndex, true);
		}

		// The remaining price goes to the credit card, if there is one
		index = this.paymentList.getCreditCardItemPosition();
		if (index >= 0) {
			this.creditCardItem = (SortableItem) this.paymentMethods.get(index);
			this.paymentList.setItemBillingPrice(index, this.remainingPrice);
			this.remainingPrice = 0;
		}

		// A copy of the list, separate from paymentMethods, is handed to submitList with type 0.
		if (this.paymentMethods != null) {
			final ArrayList temp = new ArrayList();
			temp.addAll(this.paymentMethods);
			this.requestManager.submitList(temp, 0);
		}
		this.refreshTotalPrice();
	}

	/**
	 * When the security code is cancelled, a card whose count is 0 has its record deleted, so
	 * requiresCvv finds no count next time and asks again.
	 */
	private void clearCardFailure() {
		if ((this.creditCardItem != null) && (this.getCardFailCount(this.creditCardItem) == 0)) {
			DownloadDatabase.getInstance(this).deleteByProductId(String.valueOf(this.creditCardItem.userPaymentMethodId));
		}
	}

	/**
	 * The buy button is disabled only when neither a card nor direct billing is selected and money
	 * is still owed, so vouchers that cover the whole price enable it. The total shows the amount
	 * still owed first, then a checked direct billing amount, then the card amount, and otherwise
	 * remainingPrice.
	 */
	private void refreshTotalPrice() {
		if ((this.creditCardItem == null) && (this.directBillingItem == null) && !(this.remainingPrice <= 0.0)) {
			this.buyButton.setEnabled(false);
		} else {
			this.buyButton.setEnabled(true);
			this.buyButton.requestFocus();
		}

		if (this.remainingPrice > 0) {
			this.totalPriceText.setText(this.getText(R.string.total)
					+ MediaHubUtils.formatPrice(this, this.remainingPrice));
		} else if ((this.directBillingItem != null) && this.directBillingItem.isChecked()) {
			this.totalPriceText.setText(this.getText(R.string.total)
					+ MediaHubUtils.formatPrice(this, this.directBillingItem.billingPrice));
		} else if (this.creditCardItem != null) {
			this.totalPriceText.setText(this.getText(R.string.total)
					+ MediaHubUtils.formatPrice(this, this.creditCardItem.billingPrice));
		} else {
			this.totalPriceText.setText(this.getText(R.string.total)
					+ MediaHubUtils.formatPrice(this, this.remainingPrice));
		}
	}

	/**
	 * Shown while a voucher redeem request is out; the voucher branch of responseReceiver hides
	 * it.
	 */
	private void showSavingDialog() {
		this.savingDialog.setCancelable(false);
		this.savingDialog.setMessage(this.getText(R.string.saving));
		this.savingDialog.show();
	}

	private void hideSavingDialog() {
		this.savingDialog.hide();
	}

	// Turns Wi-Fi off when it is the active network, since the direct billing auth url needs the mobile network
	private boolean disableWifiForDirectBilling() {
		boolean result = false;
		final ConnectivityManager conMan = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
		this.networkState = NetworkState.Not_Change_NetWork;
		// When Wi-Fi is the active network, it is switched off and the state becomes
		// DirectBillingAuthUrlCheck; the caller then waits for the connectivity broadcast to send
		// the auth request over mobile data. When Wi-Fi is not active, the method returns false
		// and the caller sends the auth request at once.
		if (conMan.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_WIFI) {
			this.networkState = NetworkState.DirectBillingAuthUrlCheck;
			((WifiManager) this.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
			result = true;
		}
		return result;
	}

	/**
	 * Handles server responses, poster updates, download progress, connectivity changes and the SD
	 * card dialog actions, all registered in onCreate.
	 */
	private final BroadcastReceiver responseReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent == null) {
				return;
			}

			final String action = intent.getAction();
			if (action == null) {
				return;
			}

			// code starts at 10, so a branch that sets only alertMessage and dialog ends in a
			// simple alert through showCodeDialog. Branches that show their own feedback set code
			// to -1. A ClassCastException means the cached result had an unexpected type, and the
			// same request is sent again.
			if (action.equals("com.samsung.mediahub.contentProvider.RESPONSE")) {
				final Bundle bundle = intent.getExtras();
				if (bundle != null) {
					final RequestMessage message = PurchaseFlow.this.requestManager.getRequestMessage(bundle);
					Handler dialog = null;
					CharSequence alertMessage = null;
					int code = 10;
					if (!bundle.getBoolean("response_msg")) {
						// Failed request: carrier billing requests are retried up to three times
						final int carrierMessageId = bundle.getInt("retry_carrire_billing");
						MediaHubUtils.logInfo("MediaHubAPP", "SocketTimeoutException carrireMessageId == " + carrierMessageId);
						MediaHubUtils.logInfo("MediaHubAPP",
								"mRequestIdInitDirectBillingRetryCount == " + PurchaseFlow.this.directBillingInitRetry);
						MediaHubUtils.logInfo("MediaHubAPP",
								"mRequestIdInitDirectBillingRetryCount == " + PurchaseFlow.this.directBillingAuthRetry);
						MediaHubUtils.logInfo("MediaHubAPP",
								"mRequestIdInitDirectBillingRetryCount == " + PurchaseFlow.this.directBillingConfirmRetry);
						// A failed request is handled only for the request numbers listed here,
						// and others are dropped. Init, auth and confirm are resent up to three
						// times each. After that, or at once for the other requests, the counters
						// reset, Wi-Fi is restored if it was switched off, ErrorNotifier reports
						// the error with routeHandler, the order dialog closes and the result is
						// set to 4. Example: auth failures resend with counts 1, 2 and 3, and the
						// fourth failure gives up.
						if (carrierMessageId != 33 && carrierMessageId != 52 && carrierMessageId != 34 && carrierMessageId != 30
								&& carrierMessageId != 31 && carrierMessageId != 3) {
							return;
						}
						code = -1;
						if (carrierMessageId == 33 && PurchaseFlow.this.directBillingInitRetry < 3) {
							PurchaseFlow.this.directBillingInitRetry++;
							final Bundle retryData = new Bundle();
							retryData.putParcelable("purchaseRequest_info", PurchaseFlow.this.purchaseRequestInfo);
							PurchaseFlow.this.directBillingInitRequestId = PurchaseFlow.this.requestManager.sendRequest(33, retryData);
						} else if (carrierMessageId == 52 && PurchaseFlow.this.directBillingAuthRetry < 3) {
							PurchaseFlow.this.directBillingAuthRetry++;
							final Bundle retryData = new Bundle();
							retryData.putString("directBilling_auth_url", PurchaseFlow.this.directBillingInfo.authUrl);
							PurchaseFlow.this.directBillingAuthRequestId = PurchaseFlow.this.requestManager.sendRequest(52, retryData);
						} else if (carrierMessageId == 34 && PurchaseFlow.this.directBillingConfirmRetry < 3) {
							PurchaseFlow.this.directBillingConfirmRetry++;
							final Bundle retryData = new Bundle();
							retryData.putLong("order_id", PurchaseFlow.this.directBillingInfo.orderId);
							retryData.putString("directBilling_init_token", PurchaseFlow.this.directBillingInfo.initToken);
							PurchaseFlow.this.directBillingConfirmRequestId = PurchaseFlow.this.requestManager.sendRequest(34, retryData);
						} else {
							PurchaseFlow.this.directBillingInitRetry = 0;
							PurchaseFlow.this.directBillingAuthRetry = 0;
							PurchaseFlow.this.directBillingConfirmRetry = 0;
							PurchaseFlow.this.enableWifiForRetry(NetworkState.Not_Change_NetWork);
							final int errorCode = bundle.getInt("error_code");
							final String errorMessage = bundle.getString("error_msg");
							ErrorNotifier.handleError(PurchaseFlow.this, PurchaseFlow.this.pause,
									!PurchaseFlow.this.productLoaded || !PurchaseFlow.this.contentReady, errorCode, errorMessage,
									PurchaseFlow.this.routeHandler);
							if (PurchaseFlow.this.orderProgressDialog != null) {
								PurchaseFlow.this.orderProgressDialog.dismiss();
							}
							PurchaseFlow.this.setResult(4);
						}
					} else if (PurchaseFlow.this.requestManager.matchesRequestId(message, PurchaseFlow.this.productInfoRequestId)) {
						// Payment-list response. Code 0 marks the content ready, sorts the methods
						// and queues onPaymentListLoaded; after a card replacement, the previous
						// list is dropped so the load counts as a first one. Code 9001 also marks
						// the content ready and shows the message as a toast. Other codes alert
						// and close the screen, and a missing result alerts with
						// finishUnlessLoadedHandler.
						try {
							PurchaseFlow.this.paymentListResult = (EpisodeGroup) ResultCache.removeObject(message.requestId);
							if (PurchaseFlow.this.paymentListResult != null) {
								if (PurchaseFlow.this.paymentListResult.resultCode == 0) {
									code = -1;
									PurchaseFlow.this.contentReady = true;
									PurchaseFlow.this.paymentMethods = PurchaseFlow.this.paymentListResult.paymentMethodList;
									Collections.sort(PurchaseFlow.this.paymentMethods);
									if (PurchaseFlow.this.cardAdded) {
										PurchaseFlow.this.previousPaymentMethods = null;
										PurchaseFlow.this.cardAdded = false;
									}
									PurchaseFlow.this.paymentListHandler.sendEmptyMessage(0);
								} else if (PurchaseFlow.this.paymentListResult.resultCode == 9001) { // Voucher unavailable
									code = -1;
									PurchaseFlow.this.contentReady = true;
									Toast.makeText(PurchaseFlow.this,
											MediaHubUtils.getValueOrError(context, PurchaseFlow.this.paymentListResult.clientMessage,
													PurchaseFlow.this.paymentListResult.resultCode), Toast.LENGTH_SHORT).show();
									alertMessage = MediaHubUtils.getValueOrError(context, PurchaseFlow.this.paymentListResult.clientMessage,
											PurchaseFlow.this.paymentListResult.resultCode);
									PurchaseFlow.this.showToast(alertMessage);
								} else {
									alertMessage = MediaHubUtils.getValueOrError(context, PurchaseFlow.this.paymentListResult.clientMessage,
											PurchaseFlow.this.paymentListResult.resultCode);
									dialog = PurchaseFlow.this.finishHandler;
								}
							} else {
								alertMessage = PurchaseFlow.this.getText(R.string.could_not_find_server);
								dialog = PurchaseFlow.this.finishUnlessLoadedHandler;
							}
						} catch (final ClassCastException exception) {
							code = -1;
							alertMessage = null;
							dialog = null;
							final Bundle dataToPut = new Bundle();
							dataToPut.putInt("product_id", PurchaseFlow.this.productId);
							dataToPut.putString("price_type_code", PurchaseFlow.this.pricingTypeCode);
							PurchaseFlow.this.productInfoRequestId = PurchaseFlow.this.requestManager.sendRequest(30, dataToPut);
						}
					} else if (PurchaseFlow.this.requestManager.matchesRequestId(message, PurchaseFlow.this.purchaseRequestId)) {
						// Purchase response. Success sets result 3 with the purchase info and
						// records the product, using one row per relevant product for product type
						// "04". It then marks the purchase done, writes the muid into the content
						// file and DRM value when a path exists, and resets the card's fail count
						// to 0. Result 5007 alerts and closes the screen, 4014 goes to
						// handleCvvFailure, and other codes show a toast.
						try {
							final ProductPurchaseRequest searchResult = (ProductPurchaseRequest) ResultCache.removeObject(message.requestId);
							if (searchResult != null) {
								if (searchResult.resultCode == 0) {
									code = -1;
									final Bundle purchaseInfo = new Bundle();
									purchaseInfo.putParcelable("products_purchase_info", searchResult);
									PurchaseFlow.this.setResult(3, new Intent().putExtras(purchaseInfo));
									ProductDetail product = null;
									String packageType = null;
									// packageType is "02" when the product has relevant products,
									// else "01".
									if (PurchaseFlow.this.productInfo.relevantProductList.relevantTotalCount > 0) {
										packageType = "02";
									} else {
										packageType = "01";
									}
									if (PurchaseFlow.this.productInfo.product.productType.equals("04")) {
										MediaHubUtils.updateSetting(PurchaseFlow.this, "key_re_fresh_db_yn", "re_fresh_db_y");
										for (int i = 0; i < PurchaseFlow.this.productInfo.relevantProductList.relevantProducts.size(); i++) {
											product = new ProductDetail(
													(ContentsList) PurchaseFlow.this.productInfo.relevantProductList.relevantProducts.get(i), searchResult,
													PurchaseFlow.this.productInfo.product.productTitle, PurchaseFlow.this.productInfo.product.categoryId);
											PurchaseFlow.this.cardManager.insertProduct(PurchaseFlow.this, product, true);
										}
									} else {
										product = new ProductDetail(PurchaseFlow.this.productInfo.product, searchResult, packageType,
												PurchaseFlow.this.productInfo.product.categoryId);
										PurchaseFlow.this.cardManager.insertProduct(PurchaseFlow.this, product, true);
									}
									Main.getContentApi(PurchaseFlow.this).touchMyMediaLastUpdated();
									PurchaseFlow.this.purchaseDone = true;
									PurchaseFlow.this.purchaseResult = searchResult;

									PurchaseFlow.this.showToast(PurchaseFlow.this.getText(R.string.toast_payment_success));
									final String path = MediaHubUtils.getContentFilePath(PurchaseFlow.this,
											PurchaseFlow.this.productInfo.product.productId, PurchaseFlow.this.productInfo.product.productTitle,
											PurchaseFlow.this.purchaseTypeCode);

									if (PurchaseFlow.this.cardManager == null) {
										PurchaseFlow.this.cardManager = DownloadDatabase.getInstance(PurchaseFlow.this);
									}

									// The purchase state is written as 1 first and then as the
									// state the server returned.
									PurchaseFlow.this.cardManager.updatePurchaseState(PurchaseFlow.this.productInfo.product.productId,
											PurchaseFlow.this.purchaseTypeCode, 1);
									PurchaseFlow.this.cardManager.updatePurchaseState(PurchaseFlow.this.productInfo.product.productId,
											PurchaseFlow.this.purchaseTypeCode, PurchaseFlow.this.purchaseResult.purchaseState);
									if (path != null) {
										MediaHubUtils.updateMuidInFile(path, PurchaseFlow.this.purchaseResult.muid);
										if (DrmManager.hasDrmManager()) {
											DrmManager.updateValue(path, PurchaseFlow.this.purchaseResult.muid);
										}
									}
									if (PurchaseFlow.this.creditCardItem != null) {
										PurchaseFlow.this.saveCardFailCount(PurchaseFlow.this.creditCardItem, 0);
									}
								} else if (searchResult.resultCode == 5007) {
									final String errorMessage = MediaHubUtils.getValueOrError(context, searchResult.clientMessage,
											searchResult.resultCode);
									alertMessage = errorMessage;
									dialog = PurchaseFlow.this.finishHandler;
								} else if (searchResult.resultCode == 4014) {
									// wrong security code
									code = -1;
									PurchaseFlow.this.handleCvvFailure(false, context, searchResult);
								} else {
									code = -1;
									final String errorMessage = MediaHubUtils.getValueOrError(context, searchResult.clientMessage,
											searchResult.resultCode);
									PurchaseFlow.this.showToast(errorMessage);
									alertMessage = errorMessage;
								}
							} else {
								alertMessage = PurchaseFlow.this.getText(R.string.could_not_find_server);
								dialog = PurchaseFlow.this.finishUnlessLoadedHandler;
							}
							PurchaseFlow.this.orderProgressDialog.dismiss();
						} catch (final ClassCastException exception) {
							code = -1;
							alertMessage = null;
							dialog = null;
							final Bundle dataToPut = new Bundle();
							dataToPut.putParcelable("purchaseRequest_info", PurchaseFlow.this.purchaseRequestInfo);
							PurchaseFlow.this.purchaseRequestId = PurchaseFlow.this.requestManager.sendRequest(31, dataToPut);
						}
					} else if (PurchaseFlow.this.requestManager.matchesRequestId(message, PurchaseFlow.this.directBillingInitRequestId)) {
						// Carrier billing: init
						try {
							// Init response. retryCount 10 sets the budget of auth resends. On
							// code 0, the auth request goes out now, or after the connectivity
							// broadcast when Wi-Fi had to be switched off. Other codes close the
							// order dialog and show the server message.
							PurchaseFlow.this.directBillingInfo = (DetailRecord) ResultCache.removeObject(
									PurchaseFlow.this.directBillingInitRequestId);
							if (PurchaseFlow.this.directBillingInfo != null) {
								PurchaseFlow.this.directBillingInfo.retryCount = 10;
								code = -1;
								if (PurchaseFlow.this.directBillingInfo.resultCode == 0) {
									if (!PurchaseFlow.this.disableWifiForDirectBilling()) {
										final Bundle dataToPut = new Bundle();
										dataToPut.putString("directBilling_auth_url", PurchaseFlow.this.directBillingInfo.authUrl);
										PurchaseFlow.this.directBillingAuthRequestId = PurchaseFlow.this.requestManager.sendRequest(52,
												dataToPut);
									}
								} else {
									PurchaseFlow.this.orderProgressDialog.dismiss();
									alertMessage = MediaHubUtils.getValueOrError(context, PurchaseFlow.this.directBillingInfo.clientMessage,
											PurchaseFlow.this.directBillingInfo.resultCode);
									PurchaseFlow.this.showToast(alertMessage);
								}
							} else {
								alertMessage = PurchaseFlow.this.getText(R.string.could_not_find_server);
								dialog = PurchaseFlow.this.finishUnlessLoadedHandler;
							}
						} catch (final ClassCastException exception) {
							code = -1;
							alertMessage = null;
							dialog = null;
							final Bundle dataToPut = new Bundle();
							dataToPut.putParcelable("purchaseRequest_info", PurchaseFlow.this.purchaseRequestInfo);
							PurchaseFlow.this.directBillingInitRequestId = PurchaseFlow.this.requestManager.sendRequest(33, dataToPut);
						}
					} else if (PurchaseFlow.this.requestManager.matchesRequestId(message, PurchaseFlow.this.directBillingAuthRequestId)) {
						// Carrier billing: auth url
						try {
							// Auth response. A null reply or one without "success" lowers
							// retryCount and resends the auth request. A reply containing
							// "success", in any letter case, moves to confirm, after Wi-Fi is
							// restored if it was switched off. A response that arrives with
							// retryCount 0 fails with carrier_billing_fail. Example: starting at
							// 10, ten resends follow the first request, and the eleventh response
							// meets 0.
							final String result = (String) ResultCache.removeObject(PurchaseFlow.this.directBillingAuthRequestId);
							if (PurchaseFlow.this.directBillingInfo != null) {
								code = -1;
								if (PurchaseFlow.this.directBillingInfo.retryCount == 0) {
									if (PurchaseFlow.this.enableWifiForRetry(NetworkState.Res_Result_NOK)) {
										PurchaseFlow.this.billingFailMessage = PurchaseFlow.this.getText(R.string.carrier_billing_fail)
												.toString();
									} else {
										PurchaseFlow.this.orderProgressDialog.dismiss();
										PurchaseFlow.this.showToast(PurchaseFlow.this.getText(R.string.carrier_billing_fail));
									}
								} else if (result == null) {
									PurchaseFlow.this.directBillingInfo.retryCount--;
									final Bundle dataToPut = new Bundle();
									dataToPut.putString("directBilling_auth_url", PurchaseFlow.this.directBillingInfo.authUrl);
									PurchaseFlow.this.directBillingAuthRequestId = PurchaseFlow.this.requestManager.sendRequest(52,
											dataToPut);
								} else if (result.toLowerCase().indexOf("success") != -1) {
									if (!PurchaseFlow.this.enableWifiForRetry(NetworkState.ConfirmDirectBilling)) {
										final Bundle dataToPut = new Bundle();
										dataToPut.putLong("order_id", PurchaseFlow.this.directBillingInfo.orderId);
										dataToPut.putString("directBilling_init_token", PurchaseFlow.this.directBillingInfo.initToken);
										PurchaseFlow.this.directBillingConfirmRequestId = PurchaseFlow.this.requestManager.sendRequest(34,
												dataToPut);
									}
								} else {
									PurchaseFlow.this.directBillingInfo.retryCount--;
									final Bundle dataToPut = new Bundle();
									dataToPut.putString("directBilling_auth_url", PurchaseFlow.this.directBillingInfo.authUrl);
									PurchaseFlow.this.directBillingAuthRequestId = PurchaseFlow.this.requestManager.sendRequest(52,
											dataToPut);
								}
							} else if (PurchaseFlow.this.enableWifiForRetry(NetworkState.Res_Data_NULL)) {
								// Without init data, the not-found alert waits until Wi-Fi is back
								// (state Res_Data_NULL) when it had been switched off.
								code = -1;
							} else {
								alertMessage = PurchaseFlow.this.getText(R.string.could_not_find_server);
								dialog = PurchaseFlow.this.finishUnlessLoadedHandler;
							}
						} catch (final ClassCastException exception) {
							code = -1;
							alertMessage = null;
							dialog = null;
							final Bundle dataToPut = new Bundle();
							dataToPut.putString("directBilling_auth_url", PurchaseFlow.this.directBillingInfo.authUrl);
							PurchaseFlow.this.directBillingAuthRequestId = PurchaseFlow.this.requestManager.sendRequest(52, dataToPut);
						}
					} else if (PurchaseFlow.this.requestManager.matchesRequestId(message, PurchaseFlow.this.directBillingConfirmRequestId)) {
						// Carrier billing: confirm
						try {
							// Confirm response. Success is recorded like a plain purchase, with
							// Wi-Fi restored if needed, but only purchase state 1 is written and
							// the card fail count is left alone. Errors other than 5007 show a
							// long toast.
							ProductPurchaseRequest searchResult;
							String errorMessage;
							searchResult = (ProductPurchaseRequest) ResultCache.removeObject(
									PurchaseFlow.this.directBillingConfirmRequestId);
							if (searchResult != null) {
								if (searchResult.resultCode == 0) {
									code = -1;
									PurchaseFlow.this.enableWifiForRetry(NetworkState.Not_Change_NetWork);
									final Bundle purchaseInfo = new Bundle();
									purchaseInfo.putParcelable("products_purchase_info", searchResult);
									PurchaseFlow.this.setResult(3, new Intent().putExtras(purchaseInfo));
									ProductDetail product = null;
									String packageType = null;
									if (PurchaseFlow.this.productInfo.relevantProductList.relevantTotalCount > 0) {
										packageType = "02";
									} else {
										packageType = "01";
									}
									if (PurchaseFlow.this.productInfo.product.productType.equals("04")) {
										MediaHubUtils.updateSetting(PurchaseFlow.this, "key_re_fresh_db_yn", "re_fresh_db_y");
										for (int i = 0; i < PurchaseFlow.this.productInfo.relevantProductList.relevantProducts.size(); i++) {
											product = new ProductDetail(
													(ContentsList) PurchaseFlow.this.productInfo.relevantProductList.relevantProducts.get(i), searchResult,
													PurchaseFlow.this.productInfo.product.productTitle, PurchaseFlow.this.productInfo.product.categoryId);
											PurchaseFlow.this.cardManager.insertProduct(PurchaseFlow.this, product, true);
										}
									} else {
										product = new ProductDetail(PurchaseFlow.this.productInfo.product, searchResult, packageType,
												PurchaseFlow.this.productInfo.product.categoryId);
										PurchaseFlow.this.cardManager.insertProduct(PurchaseFlow.this, product, true);
									}
									Main.getContentApi(PurchaseFlow.this).touchMyMediaLastUpdated();
									PurchaseFlow.this.purchaseDone = true;
									PurchaseFlow.this.purchaseResult = searchResult;

									if (NetworkHelper.getScreenLayoutClass(PurchaseFlow.this) == 0) {
										PurchaseFlow.this.setActionBarTitle(PurchaseFlow.this.getString(R.string.purchase_successful));
									}

									PurchaseFlow.this.showToast(PurchaseFlow.this.getText(R.string.toast_payment_success));
									final String path = MediaHubUtils.getContentFilePath(PurchaseFlow.this,
											PurchaseFlow.this.productInfo.product.productId, PurchaseFlow.this.productInfo.product.productTitle,
											PurchaseFlow.this.purchaseTypeCode);

									if (PurchaseFlow.this.cardManager == null) {
										PurchaseFlow.this.cardManager = DownloadDatabase.getInstance(PurchaseFlow.this);
									}
									PurchaseFlow.this.cardManager.updatePurchaseState(PurchaseFlow.this.productInfo.product.productId,
											PurchaseFlow.this.purchaseTypeCode, 1);

									if (path != null) {
										MediaHubUtils.updateMuidInFile(path, PurchaseFlow.this.purchaseResult.muid);
										if (DrmManager.hasDrmManager()) {
											DrmManager.updateValue(path, PurchaseFlow.this.purchaseResult.muid);
										}
									}
								} else if (searchResult.resultCode == 5007) {
									errorMessage = MediaHubUtils.getValueOrError(context, searchResult.clientMessage, searchResult.resultCode);
									alertMessage = errorMessage;
									dialog = PurchaseFlow.this.finishHandler;
								} else {
									code = -1;
									errorMessage = MediaHubUtils.getValueOrError(context, searchResult.clientMessage, searchResult.resultCode);
									PurchaseFlow.this.showLongToast(errorMessage);
									alertMessage = errorMessage;
								}
							} else {
								alertMessage = PurchaseFlow.this.getText(R.string.could_not_find_server);
								dialog = PurchaseFlow.this.finishUnlessLoadedHandler;
							}
							PurchaseFlow.this.orderProgressDialog.dismiss();
						} catch (final ClassCastException exception) {
							code = -1;
							alertMessage = null;
							dialog = null;
							final Bundle dataToPut = new Bundle();
							dataToPut.putLong("order_id", PurchaseFlow.this.directBillingInfo.orderId);
							dataToPut.putString("directBilling_init_token", PurchaseFlow.this.directBillingInfo.initToken);
							PurchaseFlow.this.directBillingConfirmRequestId = PurchaseFlow.this.requestManager.sendRequest(34, dataToPut);
						}
					} else if (PurchaseFlow.this.requestManager.matchesRequestId(message, PurchaseFlow.this.eulaRequestId)) {
						// EULA response. Code 0 opens dialog 26, whose agree button sends the
						// purchase. Another code shows an attention dialog (code 0) that closes
						// the screen.
						try {
							PurchaseFlow.this.eulaResult = (LabelQuad) ResultCache.removeObject(message.requestId);
							if (PurchaseFlow.this.eulaResult != null) {
								if (PurchaseFlow.this.eulaResult.resultCode == 0) {
									code = -1;
									PurchaseFlow.this.showDialog(26);
								} else {
									code = 0;
									alertMessage = PurchaseFlow.this.getText(R.string.eula_fail);
									dialog = PurchaseFlow.this.finishHandler;
								}
							} else {
								alertMessage = PurchaseFlow.this.getText(R.string.could_not_find_server);
								dialog = PurchaseFlow.this.finishUnlessLoadedHandler;
							}
						} catch (final ClassCastException exception) {
							code = -1;
							alertMessage = null;
							dialog = null;
							final Bundle data = new Bundle();
							data.putString("eula_typeCode", "03");
							PurchaseFlow.this.eulaRequestId = PurchaseFlow.this.requestManager.sendRequest(3, data);
						}
					} else if (PurchaseFlow.this.requestManager.matchesRequestId(message, PurchaseFlow.this.voucherRequestId)) {
						// Voucher redeem response. A non-null result reloads the payment list;
						// success shows a toast, and errors show the server message, short for
						// 4021 to 4024 and long otherwise. A null result alerts with
						// finishUnlessLoadedHandler. The saving dialog is then hidden, and on a
						// ClassCastException the same extras are sent again.
						try {
							final IdLabel searchResult = (IdLabel) ResultCache.removeObject(message.requestId);
							code = -1;
							if (searchResult == null) {
								CommonDialog.showSimpleAlert(PurchaseFlow.this, PurchaseFlow.this.getText(R.string.could_not_find_server),
										PurchaseFlow.this.finishUnlessLoadedHandler);
							} else {
								// Reload the payment methods
								final Bundle productInfoData = new Bundle();
								productInfoData.putInt("product_id", PurchaseFlow.this.productId);
								productInfoData.putString("price_type_code", PurchaseFlow.this.pricingTypeCode);
								PurchaseFlow.this.productInfoRequestId = PurchaseFlow.this.requestManager.sendRequest(30, productInfoData);
								if (searchResult.resultCode == 0) {
									PurchaseFlow.this.showToast(PurchaseFlow.this.getText(R.string.toast_add_new_voucher_success));
								} else {
									alertMessage = MediaHubUtils.getValueOrError(context, searchResult.clientMessage, searchResult.resultCode);
									if (!PurchaseFlow.this.showPaymentErrorIfMatched(searchResult.resultCode, alertMessage)) {
										PurchaseFlow.this.showLongToast(alertMessage);
									}
								}
							}
							PurchaseFlow.this.hideSavingDialog();
						} catch (final ClassCastException exception) {
							code = -1;
							dialog = null;
							// The same redeem request goes out again.
							PurchaseFlow.this.voucherRequestId = PurchaseFlow.this.requestManager.sendRequest(23, message.extras);
						}
					} else {
						// Answers to requests this screen does not track show nothing.
						code = -1;
					}
					// After each response, a ready screen is redrawn and the content view shown;
					// the queued refresh runs after the receiver returns.
					if (PurchaseFlow.this.contentReady) {
						PurchaseFlow.this.refreshHandler.sendEmptyMessage(0);
						PurchaseFlow.this.showContentView(PurchaseFlow.this.progressLayout, PurchaseFlow.this.paymentList);
						if (NetworkHelper.getScreenLayoutClass(PurchaseFlow.this) == 1) {
							PurchaseFlow.this.contentLayout.setVisibility(View.VISIBLE);
						}
					}
					PurchaseFlow.this.showCodeDialog(code, alertMessage, dialog);
				}
			} else if (action.equals("com.samsung.mediahub.contentProvider.RESPONSE_IMAGE_UPDATED")) {
				// Reloads the poster once the image requested by refreshProductView has arrived.
				if (PurchaseFlow.this.productLoaded) {
					MediaHubUtils.loadImageOrDefault(PurchaseFlow.this.coverArt, PurchaseFlow.this.productInfo.product.largePosterUrl, 2);
				}
			} else if (action.equals("com.samsung.mediahub.download.ACTION_DOWNLOAD_UI_UPDATE")) {
				// Download progress redraws the view, so the play or download label follows the
				// file size.
				if (PurchaseFlow.this.contentReady) {
					PurchaseFlow.this.refreshHandler.sendEmptyMessage(0);
				}
			} else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				// Acts only while a direct billing step is waiting. In DirectBillingAuthUrlCheck,
				// the auth request is sent once a connected non-Wi-Fi network is active, and the
				// state is kept so later auth answers can still restore Wi-Fi. Other states run
				// their step once connected, or at once unless the state is ConfirmDirectBilling,
				// and then reset. Example: Res_Result_NOK with no network still shows the failure
				// toast, while ConfirmDirectBilling waits for a connection.
				MediaHubUtils.logInfo("MediaHubAPP", "CONNECTIVITY_ACTION ");
				// Continue the carrier billing flow once the network changed
				if (PurchaseFlow.this.networkState != NetworkState.Not_Change_NetWork) {
					MediaHubUtils.logInfo("MediaHubAPP", "CONNECTIVITY_ACTION 1");
					final ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					final NetworkInfo activeNetInfo = conMan.getActiveNetworkInfo();
					if (activeNetInfo != null) {
						MediaHubUtils.logInfo("MediaHubAPP", "activeNetInfo.getType() == " + activeNetInfo.getType());
						MediaHubUtils.logInfo("MediaHubAPP", "activeNetInfo.isConnected() == " + activeNetInfo.isConnected());
						MediaHubUtils.logInfo("MediaHubAPP", "activeNetInfo.getDetailedState() == " + activeNetInfo.getDetailedState());
					}
					if (PurchaseFlow.this.networkState == NetworkState.DirectBillingAuthUrlCheck) {
						if ((activeNetInfo != null) && activeNetInfo.isConnected() && (activeNetInfo.getType() != ConnectivityManager.TYPE_WIFI)) {
							final Bundle dataToPut = new Bundle();
							dataToPut.putString("directBilling_auth_url", PurchaseFlow.this.directBillingInfo.authUrl);
							PurchaseFlow.this.directBillingAuthRequestId = PurchaseFlow.this.requestManager.sendRequest(52, dataToPut);
						}
					} else {
						MediaHubUtils.logInfo("MediaHubAPP", "if(mNetWorkState != NetWorkState.Not_Change_NetWork){ else mNetWorkState == "
								+ String.valueOf(PurchaseFlow.this.networkState));
						if (((activeNetInfo != null) && activeNetInfo.isConnected())
								|| (PurchaseFlow.this.networkState != NetworkState.ConfirmDirectBilling)) {
							if (PurchaseFlow.this.networkState == NetworkState.Res_Data_NULL) {
								PurchaseFlow.this.showCodeDialog(10, PurchaseFlow.this.getText(R.string.could_not_find_server),
										PurchaseFlow.this.finishUnlessLoadedHandler);
							} else if (PurchaseFlow.this.networkState == NetworkState.Res_Result_NOK) {
								PurchaseFlow.this.orderProgressDialog.dismiss();
								PurchaseFlow.this.showToast(PurchaseFlow.this.billingFailMessage);
							} else if (PurchaseFlow.this.networkState == NetworkState.ConfirmDirectBilling) {
								final Bundle dataToPut = new Bundle();
								dataToPut.putLong("order_id", PurchaseFlow.this.directBillingInfo.orderId);
								dataToPut.putString("directBilling_init_token", PurchaseFlow.this.directBillingInfo.initToken);
								PurchaseFlow.this.directBillingConfirmRequestId = PurchaseFlow.this.requestManager.sendRequest(34, dataToPut);
							}
							PurchaseFlow.this.networkState = NetworkState.Not_Change_NetWork;
						} else {
							MediaHubUtils.logInfo("MediaHubAPP", "return");
						}
					}
				}
			} else if (action.equals("dismiss_insert_sdcard_dialog") || action.equals("dismiss_only_insert_sdcard_dialog")) {
				// Either dismiss action closes the shared SD card dialog if one is open.
				if (PurchaseFlow.insertSdcardDialog != null) {
					PurchaseFlow.insertSdcardDialog.dismiss();
					PurchaseFlow.insertSdcardDialog = null;
				}
			} else if (action.equals("create_insert_sdcard_dialog")) {
				// Creates the dialog and keeps it in the static field for the dismiss actions.
				PurchaseFlow.insertSdcardDialog = CommonDialog.showSdCardInserted(PurchaseFlow.this);
			}
		}
	};

	/**
	 * A menu key release is swallowed while the loading view or the saving dialog is showing.
	 */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		if ((event.getAction() == KeyEvent.ACTION_UP) && (event.getKeyCode() == KeyEvent.KEYCODE_MENU)) {
			if (((this.progressLayout != null) && (this.progressLayout.getVisibility() == View.VISIBLE))
					|| ((this.savingDialog != null) && this.savingDialog.isShowing())) {
				return true;
			} else {
				return super.dispatchKeyEvent(event);
			}
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Closes without a transition animation.
	 */
	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(0, 0);
	}

	/**
	 * Resumes flows that left the screen: request code 3 is sign-in, 10 and 11 are adding a card
	 * or voucher, 12 is the tablet security-code screen and 14 is a card replacement; 7 closes the
	 * screen when cancelled.
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case 3:
			switch (resultCode) {
			case 1: // signed-in
				// After sign-in (result 1), the step that needed it runs in the same order the buy
				// button uses: direct billing EULA, security code, a pending voucher redeem, a
				// pending card change, and otherwise the purchase.
				if (this.directBillingItem != null) {
					// DirectBilling EULA.
					final Bundle eulaData = new Bundle();
					eulaData.putString("eula_typeCode", "03");
					this.eulaRequestId = this.requestManager.sendRequest(3, eulaData);
				} else if (this.creditCardItem != null && this.requiresCvv(this.creditCardItem)) {
					if (NetworkHelper.getScreenLayoutClass(this) == 1) {
						ScreenNavigator.navigateForResult(this, Screen.CVV_CODE_DIALOG, (Bundle) null, 12);
					} else {
						this.showDialog(12);
					}
				} else if (this.pendingRequest == PendingRequest.Request_Register_Card) {
					this.showSavingDialog();
					final Bundle rd = new Bundle();
					rd.putString("redeem_id", this.redeemCode);
					rd.putInt("product_id", this.productId);
					rd.putString("price_type_code", this.pricingTypeCode);
					this.voucherRequestId = this.requestManager.sendRequest(23, rd);
				} else if (this.pendingRequest == PendingRequest.Request_CardChange) {
					CommonDialog.showChangeCreditCard(this, this.addCardHandler);
				} else {
					this.requestPurchase();
				}
				break;

			default:
				break;
			}
			// The pending step is cleared for every result, so a cancelled sign-in drops it.
			this.pendingRequest = PendingRequest.Not_Request;
			break;

		case 7:
			if (resultCode == RESULT_CANCELED) {
				this.finish();
			}
			break;

		case 10:
		case 11:
			// A new card or voucher reloads the payment list behind the progress view, and
			// onPaymentListLoaded then finds and selects the new method. A cancelled add returns
			// to the content view.
			if (resultCode == RESULT_OK) {
				this.showProgressView(this.progressLayout, null);
				this.contentReady = false;
				final Bundle productInfoData = new Bundle();
				productInfoData.putInt("product_id", this.productId);
				productInfoData.putString("price_type_code", this.pricingTypeCode);
				this.productInfoRequestId = this.requestManager.sendRequest(30, productInfoData);
			} else {
				this.showContentView(this.progressLayout, this.paymentList);
				this.contentReady = true;
			}
			break;

		case 12: // security code
			// data must carry cvv_code. A code shorter than 3 characters counts as a wrong entry,
			// and cancelling clears the card's record.
			if (data != null) {
				final String local_cvn = data.getStringExtra("cvv_code");
				switch (resultCode) {
				case RESULT_OK:
					if (local_cvn.length() < 3) {
						this.handleCvvFailure(true, null, null);
					} else {
						this.cvvCode = local_cvn;
						this.requestPurchase();
					}
					break;

				case RESULT_CANCELED:
					this.clearCardFailure();
					break;

				default:
					break;
				}
			}
			break;

		case 14: // card changed
			switch (resultCode) {
			case RESULT_OK:
				this.contentReady = false;
				this.cardAdded = true;
				// The replaced card's amount returns to remainingPrice, and cardAdded makes the
				// reload start over without the previous list. creditCardItem must be non-null
				// here.
				this.remainingPrice = this.addPrice(this.remainingPrice, this.creditCardItem.billingPrice);
				this.showProgressView(this.progressLayout, null);
				final Bundle data1 = new Bundle();
				data1.putInt("product_id", this.productId);
				data1.putString("price_type_code", this.pricingTypeCode);
				this.productInfoRequestId = this.requestManager.sendRequest(30, data1);
				break;

			default:
				break;
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Only the phone layout class rebuilds its views on a configuration change, restoring the
	 * payment or purchased list and the loading or content state from fields. The title is reset
	 * for every layout class.
	 */
	@Override
	public void onConfigurationChanged(final Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (NetworkHelper.getScreenLayoutClass(this) == 0) {
			this.initPhoneLayout();
			if ((this.paymentMethods != null) && (this.productPrice > 0)) {
				if (this.purchaseDone) {
					this.paymentList.setProdutPurChaseList(this.purchasedProductList, this.purchaseResult);
				} else {
					this.paymentList.setPaymentMethodListData(this.paymentMethods, this.previousSelectedIndex, true);
				}
			}

			if (!this.productLoaded) {
				this.showProgressView(this.progressLayout, this.paymentList);
			} else if (this.productLoaded && !this.contentReady) {
				this.showProgressView(this.progressLayout, null);
			}
			this.refreshTotalPrice();

			if (this.contentReady) {
				this.refreshProductView();
				if ((this.paymentList != null) && (this.paymentList.getCount() > 1)) {
					if (this.productPrice > 0) {
						this.paymentList.setSelection(0);
					}
				}
			}
		}
		this.setTitle(R.string.purchase);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Connection closing is switched on for this screen and switched back off in onDestroy.
		HttpClientManager.setCloseConnections(true);
		this.requestManager = ContentProviderHelper.connect(this);
		this.cardManager = DownloadDatabase.getInstance(this);

		this.productLoaded = false;
		this.contentReady = false;
		this.purchaseDone = false;
		this.productPrice = 0.0;
		this.remainingPrice = 0.0;

		// The receiver is registered before any request is sent, so no response is missed;
		// onDestroy unregisters it.
		final IntentFilter filter = new IntentFilter();
		filter.addAction("com.samsung.mediahub.contentProvider.RESPONSE");
		filter.addAction("com.samsung.mediahub.contentProvider.RESPONSE_IMAGE_UPDATED");
		filter.addAction("com.samsung.mediahub.download.ACTION_DOWNLOAD_UI_UPDATE");
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("create_insert_sdcard_dialog");
		filter.addAction("dismiss_insert_sdcard_dialog");
		filter.addAction("dismiss_only_insert_sdcard_dialog");
		MediaHubUtils.registerAppReceiver(this, this.responseReceiver, filter);

		final Bundle data = ScreenNavigator.getIntentExtras(this);
		if (data != null) {
			this.productId = data.getInt("product_id");
			this.pricingTypeCode = data.getString("pricing_type_code");
			this.productType = data.getString("product_type");

			// pricing_type_code must be present in the extras; codes "01" and "02" give
			// purchaseTypeCode "01", and any other code gives "02".
			if (!this.pricingTypeCode.equals("01") && !this.pricingTypeCode.equals("02")) {
				this.purchaseTypeCode = "02";
			} else {
				this.purchaseTypeCode = "01";
			}
		}

		// The layout is built before loadProductInfo, which uses buyButton, the list and the
		// layouts.
		if (NetworkHelper.getScreenLayoutClass(this) == 1) {
			this.initTabletLayout();
		} else {
			this.initPhoneLayout();
		}

		if (data != null) {
			try {
				final ProductInfo temp = (ProductInfo) data.getParcelable("product_info");
				this.loadProductInfo(temp);
			} catch (final ClassCastException exception) {
				exception.printStackTrace();
			}
		}

		// Placeholder until a purchase succeeds.
		this.purchaseResult = new ProductPurchaseRequest();

		this.securityCodeInput = null;
		this.cvvCode = null;
		// Result 4 is what the caller receives if the screen closes without a purchase; the
		// failure branch of responseReceiver sets it again.
		this.setResult(4);
		this.pendingRequest = PendingRequest.Not_Request;
		this.networkState = NetworkState.Not_Change_NetWork;
	}

	/**
	 * Builds the managed dialogs: 25 picks a new card or voucher, 26 shows the direct billing
	 * EULA, 27 reports an unknown pricing type, 29 points to mobile network settings and 12 asks
	 * for the security code. Dialog 12 is built, shown and stored in cvvDialog here. Other ids
	 * return a new dialog from the builder, which is empty for unknown ids.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View layout = null;
		TextView textView = null;
		final LayoutInflater inflater = LayoutInflater.from(this);

		switch (id) {
		case 25: {
			final CharSequence[] choicesItems = { this.getText(R.string.credit_card), this.getText(R.string.voucher) };
			builder.setTitle(R.string.select_type);
			builder.setIcon(0);

			builder.setItems(choicesItems, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int item) {
					final Bundle param = new Bundle();
					param.putBoolean("go_to_home", true);
					switch (item) {
					case 0: // New Credit card
						ScreenNavigator.navigateForResult(PurchaseFlow.this, Screen.MY_PAYMENT_METHODS_ADD_NEW_CARD, param, 10);
						break;

					case 1: // New Voucher
						ScreenNavigator.navigateForResult(PurchaseFlow.this, Screen.MY_PAYMENT_METHODS_ADD_NEW_VOUCHER, param, 11);
						break;

					default:
						break;
					}
				}
			});
			break;
		}

		case 26: {
			builder.setTitle(R.string.carrier_billing_popup);
			builder.setIcon(0);
			// EULA text
			if ((this.eulaResult.eulaDescription != null) && (this.eulaResult.eulaDescription.length() > 0)) {
				// Only a non-empty EULA text becomes the message. eulaResult must be set, which
				// the EULA response does before it calls showDialog(26).
				builder.setMessage(this.eulaResult.eulaDescription);
			}
			builder.setPositiveButton(this.getText(R.string.agree), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int id) {
					PurchaseFlow.this.requestPurchase();
				}
			});
			builder.setNegativeButton(this.getText(R.string.decline), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
				}
			});

			break;
		}

		case 27: {
			builder.setTitle(R.string.invalid_pricing_type_code);
			builder.setIcon(0);
			builder.setMessage(R.string.invalid_pricing_type_code_message);
			builder.setPositiveButton(this.getText(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int id) {
					PurchaseFlow.this.finish();
				}
			});
			// Any key closes the screen, as the OK button does.
			builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
					PurchaseFlow.this.finish();
					return false;
				}
			});
			break;
		}
		case 29: {
			builder.setTitle(R.string.check_mobile_network_settings);
			builder.setIcon(0);
			builder.setMessage(R.string.check_mobile_network_settings_message);
			builder.setPositiveButton(this.getText(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int id) {
					MediaHubUtils.openRoamingSettings(PurchaseFlow.this);
					dialog.cancel();
				}
			});
			builder.setNegativeButton(this.getText(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int id) {
					dialog.cancel();
				}
			});
			break;
		}
		case 12:
			layout = inflater.inflate(R.layout.purchase_enter_security_code_popup, null);

			textView = (TextView) layout.findViewById(R.id.tv_security_code_comment);
			textView.setText(R.string.enter_security_code_comment);
			this.securityCodeInput = (EditText) layout.findViewById(R.id.et_security_code);
			final PasswordTransformationMethod passTransFormation = new PasswordTransformationMethod();
			this.securityCodeInput.setTransformationMethod(passTransFormation);
			// OK is only enabled while a code is entered
			this.securityCodeInput.addTextChangedListener(new TextWatcher() {
				// The OK button follows the field and is enabled only while the field holds text.
				@Override
				public void afterTextChanged(final Editable s) {
					if (s.toString().length() > 0) {
						PurchaseFlow.this.cvvDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
					} else {
						PurchaseFlow.this.cvvDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
					}
				}

				@Override
				public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
				}

				@Override
				public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
				}
			});

			builder.setTitle(R.string.enter_security_code);
			builder.setIcon(0);
			builder.setView(layout);

			builder.setPositiveButton(this.getText(R.string.ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int id) {
					// Fewer than 3 characters counts as a wrong code and goes through
					// handleCvvFailure, which may lock purchasing.
					if (PurchaseFlow.this.securityCodeInput.length() < 3) {
						PurchaseFlow.this.handleCvvFailure(true, null, null);
					} else {
						PurchaseFlow.this.cvvCode = PurchaseFlow.this.securityCodeInput.getText().toString();
						PurchaseFlow.this.requestPurchase();
					}
				}
			});

			builder.setNegativeButton(this.getText(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int id) {
					// Cancelling clears the card's record when its count is 0 and closes the
					// dialog.
					PurchaseFlow.this.clearCardFailure();
					PurchaseFlow.this.cvvDialog.dismiss();
				}
			});

			this.cvvDialog = builder.create();
			this.cvvDialog.show();
			// OK starts disabled because the field starts empty; getButton is called after show.
			this.cvvDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			break;

		default:
			break;
		}

		if (id == 12) {
			return this.cvvDialog;
		} else {
			return builder.create();
		}
	}

	/**
	 * Undoes onCreate: connection closing is switched off, the flags are reset and the receiver is
	 * unregistered.
	 */
	@Override
	protected void onDestroy() {
		HttpClientManager.setCloseConnections(false);
		this.productLoaded = false;
		this.contentReady = false;
		this.purchaseDone = false;
		this.unregisterReceiver(this.responseReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		this.pause = true;
		super.onPause();
	}

	/**
	 * After recreation, the managed dialogs are removed so they are not restored while the fields
	 * they read (cvvDialog, securityCodeInput, eulaResult) are still empty.
	 */
	@Override
	protected void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (null != savedInstanceState) {
			this.removeDialog(12);
			this.removeDialog(25);
			this.removeDialog(26);
			this.removeDialog(27);
			this.removeDialog(1);
			this.removeDialog(29);
		}
	}

	/**
	 * Each showing of dialog 12 clears the field, sets the hint, disables OK, and focuses the
	 * field with the soft keyboard. The focus step is posted, so it runs after the dialog is on
	 * screen.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog) {
		switch (id) {
		case 12:
			this.securityCodeInput.setText(null);
			this.securityCodeInput.setHint(this.getResources().getText(R.string.enter_security_code_hint));

			this.securityCodeInput.postDelayed(new Runnable() {
				@Override
				public void run() {
					PurchaseFlow.this.securityCodeInput.requestFocus();
					final InputMethodManager mgr = (InputMethodManager) PurchaseFlow.this.getSystemService(INPUT_METHOD_SERVICE);
					mgr.showSoftInput(PurchaseFlow.this.securityCodeInput, 0);
				}
			}, 0L);

			this.cvvDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			break;
		default:
			break;
		}
	}

	/**
	 * Once the service is ready, the phone layout gets the action bar and a title for the current
	 * state. Without a product, the loading view stays. A loaded product whose payment list was
	 * never requested sends that request now.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		this.pause = false;

		if (ServiceReadyCheck.checkReady(this, this.requestManager)) {
			if (NetworkHelper.getScreenLayoutClass(this) == 0) {
				this.setActionBar(this, Screen.PURCHASE_FLOW, false);
				if (this.purchaseDone) {
					this.setActionBarTitle(this.getString(R.string.purchase_successful));
				} else {
					this.setActionBarTitle(this.getString(R.string.select_payment_method));
				}
			}

			if (!this.productLoaded) {
				this.showProgressView(this.progressLayout, this.paymentList);

			} else if (this.productLoaded && !this.contentReady && (this.productInfoRequestId == -1)) {
				this.showProgressView(this.progressLayout, null);
				final Bundle dataToPut = new Bundle();
				dataToPut.putInt("product_id", this.productId);
				dataToPut.putString("price_type_code", this.pricingTypeCode);
				this.productInfoRequestId = this.requestManager.sendRequest(30, dataToPut);
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
