/*
 * Runs one content API request on a worker thread and always answers the caller through a Handler.
 * A caller constructs it with a context, a RequestMessage and a Handler, starts it, and may call
 * cancel() from another thread at any time. run() first sets a freshly built auth token as the app
 * key and applies the no-sign-in rule for the request type. It then dispatches on requestType to
 * one parser call, which may also write returned fields back into the content API, the download
 * database or the account. Every outcome, including missing extras, unknown types and caught
 * exceptions, is encoded as keys in a single reply Bundle that also carries the original request
 * under "req_message".
 */
package com.samsung.mediahub.contentProvider;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;

import com.samsung.mediahub.Main;
import com.samsung.mediahub.R;
import com.samsung.mediahub.ScreenNavigator;
import com.samsung.mediahub.account.AccountUpdater;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.parser.AuthParser;
import com.samsung.mediahub.parser.CategoryParser;
import com.samsung.mediahub.parser.CommonResponseParser;
import com.samsung.mediahub.parser.MediaStoreParser;
import com.samsung.mediahub.parser.ProductParser;
import com.samsung.mediahub.parser.PurchaseParser;
import com.samsung.mediahub.parser.ResponseParser;
import com.samsung.mediahub.parser.SearchParser;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Runs one RequestMessage on its own thread and replies to the handler once, with msg.what 0, or
 * -1 if cancel() was called by the time the reply is built. Results do not travel in the message;
 * they are left in ResultCache under request.requestId.
 */
public class RequestThread extends Thread {
	
	/**
	 * Written by cancel() on the caller's thread and read twice by run(): once before any work
	 * starts, and again when msg.what is chosen for the reply.
	 */
	private boolean cancelled ;
	/**
	 * Supplies the dispatch: requestType picks the branch in run(), requestId is the ResultCache
	 * key the result is stored under, and extras hold the branch's arguments.
	 */
	private RequestMessage request;
	/**
	 * Receives exactly one Message at the end of each run(), whether the request succeeded, failed
	 * or was cancelled.
	 */
	private Handler handler;
	private Context context;
	
	/**
	 * Only stores its arguments; no request is sent until the thread is started and run()
	 * executes.
	 */
	public RequestThread(Context context, RequestMessage request, Handler handler) {
		this.context = context;
		this.request = request;
		this.handler = handler;
		cancelled = false;
	}
	
	/**
	 * For account-bound requests, sets the no-sign-in time while sign-in
	 * does not need an update.
	 */
	private void handleNetworkError(int requestType) {
		// Called before the request is sent, not after a failure. For each listed type, while
		// MediaHubUtils reports that sign-in needs no update, it calls setNoSignInTime(20) on the
		// content API. Types with no case here, such as 1 to 18, 20, 26, 28, 32 and 39 onward,
		// leave the no-sign-in time unchanged.
		switch (requestType) {
		case 19:
		case 21:
		case 22:
		case 23:
		case 24:
		case 25:
		case 27:
		case 29:
		case 30:
		case 31:
		case 33:
		case 34:
		case 35:
		case 37:
		case 38:
			if (!MediaHubUtils.needsSignInUpdate(context)) {
				Main.getContentApi(context).setNoSignInTime(20);
			}
			break;
		case 36:
			// Type 36 takes the same step only while the current screen is the purchase list
			// detail screen or its dialog form; from any other screen it does nothing, even when
			// sign-in needs no update.
			if (!MediaHubUtils.needsSignInUpdate(context)
					&& (ScreenNavigator.getCurrentScreen() == ScreenNavigator.Screen.MY_PURCHASE_LIST_DETAIL || ScreenNavigator.getCurrentScreen() == ScreenNavigator.Screen.MY_PURCHASE_LIST_DETAIL_DIALOG)) {
				Main.getContentApi(context).setNoSignInTime(20);
			}
			break;
		default:
			break;
		}
	}
	
	public void cancel() {
        // Only raises the flag; a request already under way still runs to the end and still caches
        // its result, but its reply then carries msg.what -1.
        cancelled = true ;
    }
	
	/**
	 * Runs the request for the message's type, stores the result in
	 * {@link ResultCache} and sends the outcome to the handler.
	 */
	@Override
	public void run() {
		// The reply Bundle; putting the request itself under "req_message" first means every
		// reply, including cancelled and failed ones, carries the RequestMessage it answers.
		Bundle data = new Bundle();
		// May be null; every branch that reads arguments checks it and reports error_code 2 when
		// it is missing.
		Bundle bundle = request.extras;
		data.putParcelable("req_message", request);
		
		
		// When cancel() came before this point, the whole dispatch is skipped: nothing is sent or
		// cached, and the reply holds only "req_message" with msg.what -1.
		if (!cancelled) {
			try {
				// Each request starts with a newly built auth token as the app key; a successful
				// type 17 sign-in later replaces it with the key the server returns.
				Main.getContentApi(context).setAppKey(MediaHubUtils.buildAuthToken());
				// Runs before the dispatch, so for the listed types the no-sign-in time is set
				// even when the request itself then throws.
				handleNetworkError(request.requestType);
				Object object;
				// Most branches follow one pattern: read arguments from the extras, call one
				// parser with the content API, store the returned object with
				// ResultCache.putObject under requestId, and set "response_msg" true. A null
				// result is stored and reported as true all the same, so the handler must check
				// the cached object itself.
				switch (request.requestType) {
				case 1:
					object = MediaStoreParser.parseMediaStore(Main.getContentApi(context));
					// Cached before the fields below are applied, so if the storeUrl handling
					// throws, the object stays in the cache while the catch blocks report failure.
					ResultCache.putObject(request.requestId, object);
					if(object != null && ((CommonStructure.ExtendedDetail)object).resultCode == 0){
						// Removes a single trailing slash only: "abc/" is stored as "abc", while
						// "abc//" keeps one slash. An empty storeUrl makes charAt(-1) throw, and a
						// null one throws on length(); both land in the general Exception handler
						// with error_code 0.
						int length = ((CommonStructure.ExtendedDetail)object).storeUrl.length(); 
						String tempStoreUrl = String.valueOf(((CommonStructure.ExtendedDetail)object).storeUrl.charAt(length - 1));
						if(tempStoreUrl.equals("/")) {
							Main.getContentApi(context).setStoreUrl(((CommonStructure.ExtendedDetail)object).storeUrl.substring(0, length - 1));
						} else {
							Main.getContentApi(context).setStoreUrl(((CommonStructure.ExtendedDetail)object).storeUrl);
						}
						// These settings are copied into the content API only on resultCode 0; the
						// language code is chosen by MediaHubUtils from the returned language list
						// rather than taken as is.
						Main.getContentApi(context).setShopId(((CommonStructure.ExtendedDetail)object).shopId);
						Main.getContentApi(context).setChannelId(((CommonStructure.ExtendedDetail)object).channelId);
						Main.getContentApi(context).setRatingLevel(((CommonStructure.ExtendedDetail)object).ratingLevel);
						Main.getContentApi(context).setRatingMark(((CommonStructure.ExtendedDetail)object).ratingMark);
						Main.getContentApi(context).setRatingRequest(((CommonStructure.ExtendedDetail)object).ratingRequest);
						Main.getContentApi(context).setForceUpgradeYn(((CommonStructure.ExtendedDetail)object).forceUpgradeYn);
						Main.getContentApi(context).setDownloadNetwork(((CommonStructure.ExtendedDetail)object).downloadNetwork);
						Main.getContentApi(context).setLanguageCode(MediaHubUtils.getLanguageCode(context, ((CommonStructure.ExtendedDetail)object).languageList));
						Main.getContentApi(context).setDomainSupportYn(((CommonStructure.ExtendedDetail)object).domainSupportYn);
					}
					data.putBoolean("response_msg", true);
					break;
				case 2:
					object = CommonResponseParser.parseStoreData(Main.getContentApi(context));
					// Currency, its symbol and place, country and time zone are saved only when
					// resultCode is 0; the object is cached either way.
					if(object != null && ((CommonStructure.DetailInfo)object).resultCode == 0 ){
						Main.getContentApi(context).setCurrencyUnit(((CommonStructure.DetailInfo)object).currencyUnit);
						Main.getContentApi(context).setCountryCode(((CommonStructure.DetailInfo)object).countryCode);
						Main.getContentApi(context).setShopTimeZone(((CommonStructure.DetailInfo)object).shopTimeZone);
						DownloadDatabase.getInstance(context).setFirstField(((CommonStructure.DetailInfo)object).currencySymbol);
						DownloadDatabase.getInstance(context).setSecondField(((CommonStructure.DetailInfo)object).currencyPosition);
					}
					ResultCache.putObject(request.requestId, object);
					data.putBoolean("response_msg", true);
					break;
				case 3:
					// Missing extras give "response_msg" false and error_code 2, and nothing is
					// cached for requestId; every branch that reads the extras handles a null
					// bundle this way.
					if (bundle != null) {
						String type_Code = bundle.getString("eula_typeCode");
						object = CommonResponseParser.parseEula(Main.getContentApi(context), type_Code);
						ResultCache.putObject(request.requestId, object);
						data.putBoolean("response_msg", true);
					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					
					break;

				case 4:
					if (bundle != null) {
						final String screenIdCode = bundle.getString("screen_id");
						object = CommonResponseParser.parseHelp(Main.getContentApi(context), screenIdCode);
						ResultCache.putObject(request.requestId, object);
						data.putBoolean("response_msg", true);
					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
				case 5:
					if (bundle != null) {
						final int popup_Id = bundle.getInt("popup_id");
						object = ResponseParser.popupNotShowConfirm(Main.getContentApi(context), popup_Id);
						ResultCache.putObject(request.requestId, object);
						data.putBoolean("response_msg", true);
					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
				case 7:
					object = CommonResponseParser.parseBanner(context, Main.getContentApi(context), null, null);
					ResultCache.putObject(request.requestId, object);
					data.putBoolean("response_msg", true);
					break;
				case 6:
					// Type 6 is listed after type 7, but case order in a switch has no effect on
					// which branch runs.
					object = CategoryParser.main(context, Main.getContentApi(context), null);
					ResultCache.putObject(request.requestId, object);
					data.putBoolean("response_msg", true);
					break;
				case 8:
					if (bundle != null) {
						final String productTypeCode = bundle.getString("product_Type_Code");
						object = CategoryParser.categoryList(Main.getContentApi(context), productTypeCode);
						ResultCache.putObject(request.requestId, object);
						data.putBoolean("response_msg", true);
					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
				case 9:
					if (bundle != null) {

						final CommonStructure.ProductsRequestInfo productsRequestInfo = (CommonStructure.ProductsRequestInfo) bundle.getParcelable("productsRequest_info");
						object = CategoryParser.categoryProducts(context, Main.getContentApi(context), productsRequestInfo);
						ResultCache.putObject(request.requestId, object);
						data.putBoolean("response_msg", true);
					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
				case 10:
					
					if (bundle != null) {
						final int product_Id = bundle.getInt("product_id");
						object = ProductParser.parseProducts(context, Main.getContentApi(context), product_Id);
						ResultCache.putObject(request.requestId, object);
						data.putBoolean("response_msg", true);
					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
				case 11:
					if (bundle != null) {

						final String category_Id = bundle.getString("category_id");
						// The -1 defaults mean a missing "start_num" or "end_num" key reaches the
						// parser as -1 rather than as Bundle's usual default of 0.
						final int startNum = bundle.getInt("start_num", -1);
						final int endNum = bundle.getInt("end_num", -1);
						object = CategoryParser.categoryFeatured(context, Main.getContentApi(context), category_Id, startNum, endNum);
						ResultCache.putObject(request.requestId, object);
						data.putBoolean("response_msg", true);
					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
					
				case 12:
					if (bundle != null) {

						final CommonStructure.SearchRequestInfo searchRequestInfo = (CommonStructure.SearchRequestInfo) bundle.getParcelable("search_info");
						object = SearchParser.parseSearchResult(context, Main.getContentApi(context), searchRequestInfo);
						ResultCache.putObject(request.requestId, object);
						data.putBoolean("response_msg", true);
					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
					
				case 13:
					if (bundle != null) {
						final String productTypeCode = bundle.getString("product_Type_Code");
						// Unlike types 11, 16 and 35, no default is given here, so a missing
						// "end_num" key is passed to the parser as 0.
						final int endNum = bundle.getInt("end_num");
						object =  ProductParser.parseProductAll(Main.getContentApi(context), productTypeCode, endNum);
						ResultCache.putObject(request.requestId, object);
						data.putBoolean("response_msg", true);
					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
				case 14:
					if (bundle != null) {

						final CommonStructure.SearchRequestInfo searchRequestInfo = (CommonStructure.SearchRequestInfo) bundle.getParcelable("search_info");
						object = SearchParser.parseOspSearchResult(context, Main.getContentApi(context), searchRequestInfo);
						ResultCache.putObject(request.requestId, object);
						data.putBoolean("response_msg", true);
					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
				case 15:
					if (bundle != null) {
						final int product_Id = bundle.getInt("product_id");
						final String favoriteCmd = bundle.getString("favorite_cmd");
						object = SearchParser.parseFavoriteCmd(context, Main.getContentApi(context), product_Id, favoriteCmd);
						ResultCache.putObject(request.requestId, object);
						data.putBoolean("response_msg", true);
					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
				case 16:
					if (bundle != null) {
						final int startNum = bundle.getInt("start_num", -1);
						final int endNum = bundle.getInt("end_num", -1);
						object =CategoryParser.favoritesList(context, Main.getContentApi(context), startNum, endNum);
						ResultCache.putObject(request.requestId, object);
						data.putBoolean("response_msg", true);
					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
				case 17:
					if (bundle != null) {
						final String userToken = bundle.getString("user_token");
						object = ResponseParser.signIn(Main.getContentApi(context), userToken);
						// Only a successful sign-in (resultCode 0) stores the user id, the new app
						// key, the blacklist reason and the migration flag, hands the account info
						// to AccountUpdater and saves the "hd_available_device" setting. A failed
						// result is still cached, without any of these changes.
						if(object != null && ((CommonStructure.SeasonDetail)object).resultCode == 0){
							Main.getContentApi(context).setUserIdAndCheck(((CommonStructure.SeasonDetail)object).userId);
							Main.getContentApi(context).setAppKey(((CommonStructure.SeasonDetail)object).appKey);
							Main.getContentApi(context).setBlackListReason(((CommonStructure.SeasonDetail)object).blackListReason);
							Main.getContentApi(context).setMigrationYn(((CommonStructure.SeasonDetail)object).migrationYn);
							AccountUpdater.update(context, ((CommonStructure.SeasonDetail)object).accountInfo);
							MediaHubUtils.updateSetting(context, "hd_available_device", ((CommonStructure.SeasonDetail)object).hdAvailableDevice);
						}
						ResultCache.putObject(request.requestId, object);
						data.putBoolean("response_msg", true);
					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
				case 18:
					object = ResponseParser.checkNewEpisode(Main.getContentApi(context));
					ResultCache.putObject(request.requestId, object);
					data.putBoolean("response_msg", true);
					break;
				case 19:
					object = ResponseParser.fetchPaymentMethods(Main.getContentApi(context));
					ResultCache.putObject(request.requestId, object);
					data.putBoolean("response_msg", true);
					break;
				case 20:
					object =  ResponseParser.cardTypes(Main.getContentApi(context));
					ResultCache.putObject(request.requestId, object);
					data.putBoolean("response_msg", true);
					break;
				case 21:
					if (bundle != null) {
						final CommonStructure.CardRequestInfo cardRequestInfo = bundle.getParcelable("card_id");
						object = ResponseParser.registerCard(Main.getContentApi(context), cardRequestInfo);
						ResultCache.putObject(request.requestId, object);
						data.putBoolean("response_msg", true);
					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
				case 22:
					 if (bundle != null) {
						 final String cardNickname = bundle.getString("card_nick_name");
						 final int userPaymentMethodId = bundle.getInt("user_payment_method_id");
						 object = ResponseParser.editCard(Main.getContentApi(context), cardNickname, userPaymentMethodId);
						 ResultCache.putObject(request.requestId, object);
						 data.putBoolean("response_msg", true);
					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
				case 23:
					if (bundle != null) {
						final String redeem_Id = bundle.getString("redeem_id");
						final int product_Id = bundle.getInt("product_id");
						final String priceTypeCode = bundle.getString("price_type_code");
						object = ResponseParser.registerGiftCard(Main.getContentApi(context), redeem_Id, product_Id, priceTypeCode);
						ResultCache.putObject(request.requestId, object);
						data.putBoolean("response_msg", true);
					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
				case 24:
					if (bundle != null) {
						final int userPaymentMethodId = bundle.getInt("user_payment_method_id");
						object = ResponseParser.deletePaymentMethods(Main.getContentApi(context), userPaymentMethodId);
						ResultCache.putObject(request.requestId, object);
						data.putBoolean("response_msg", true);
					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
					
				case 25:
					object = ResponseParser.deviceInfo(Main.getContentApi(context));
					ResultCache.putObject(request.requestId, object);
					data.putBoolean("response_msg", true);
					break;
					
				case 26:
					object =  ResponseParser.registerDevice(Main.getContentApi(context));
					ResultCache.putObject(request.requestId, object);
					data.putBoolean("response_msg", true);
					break;
					
				case 27:
					if (bundle != null) {
						final String uid = bundle.getString("device_uid");
						final String udid = bundle.getString("device_id");
						final String deviceNickname = bundle.getString("device_nickname");
						object = ResponseParser.editDeviceInfo(Main.getContentApi(context), uid, udid, deviceNickname);
						ResultCache.putObject(request.requestId, object);
						data.putBoolean("response_msg", true);
					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
					
				case 28:
					if (bundle != null) {
						final String mydomainMethod = bundle.getString("domain_method");
						final String mydomainUserId = bundle.getString("domain_userid");
						object = ResponseParser.deviceDomainHardening(Main.getContentApi(context), mydomainMethod, mydomainUserId);
						ResultCache.putObject(request.requestId, object);
						data.putBoolean("response_msg", true);
					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
					
				case 29:
					if (bundle != null) {
						final String delUid = bundle.getString("delete_device_uid");
						final String oldUserId = bundle.getString("old_user_id");
						
						object = ResponseParser.removeDeviceInfo(Main.getContentApi(context), delUid, oldUserId);
						// Account info is refreshed only when the removal returns resultCode 0;
						// the result object is cached in either case.
						if(object != null && ((CommonStructure.RemoveDeviceResult)object).resultCode == 0){
							AccountUpdater.update(context, ((CommonStructure.RemoveDeviceResult)object).accountInfo);
						}
						ResultCache.putObject(request.requestId, object);
						data.putBoolean("response_msg", true);
					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
					
				case 30:
					if (bundle != null) {
						final int product_Id = bundle.getInt("product_id");
						final String priceTypeCode = bundle.getString("price_type_code");
						object = PurchaseParser.parsePaymentMethods(Main.getContentApi(context), product_Id, priceTypeCode);
						ResultCache.putObject(request.requestId, object);
						data.putBoolean("response_msg", true);
					} else{
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
					
				case 31:
					if (bundle != null) {
						final CommonStructure.PurchaseRequestInfo purchaseRequestInfo = (CommonStructure.PurchaseRequestInfo) bundle.getParcelable("purchaseRequest_info");
						object = PurchaseParser.parsePurchaseRequest(Main.getContentApi(context), purchaseRequestInfo);
						ResultCache.putObject(request.requestId, object);
						data.putBoolean("response_msg", true);
					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
					
				case 32:
					if (bundle != null) {
						// Builds the order request from separate extras rather than one
						// parcelable: a missing long or int key gives 0 and a missing
						// "video_attr_type_code" gives null. The locale is fixed at "en_US"
						// whatever the device setting.
						final CommonStructure.OrderRequestInfo orderRequestInfo = new CommonStructure.OrderRequestInfo();
						orderRequestInfo.orderId = bundle.getLong("order_id");
						orderRequestInfo.orderItemId = bundle.getLong("order_Item_Id");
						orderRequestInfo.productId = bundle.getInt("product_id");
						orderRequestInfo.videoAttrTypeCode = bundle.getString("video_attr_type_code");
						orderRequestInfo.locale = "en_US";
						object = PurchaseParser.parseDownloadUrl(Main.getContentApi(context), orderRequestInfo);
						
						// The service id is stored on the content API only when the download URL
						// request returns resultCode 0.
						if(object != null && ((CommonStructure.TimedDetail)object).resultCode == 0 ){
							Main.getContentApi(context).setServiceId(((CommonStructure.TimedDetail)object).serviceId);
						}
						ResultCache.putObject(request.requestId, object);
						data.putBoolean("response_msg", true);
					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
					
				case 33:
					if (bundle != null) {
						final CommonStructure.PurchaseRequestInfo purchaseRequestInfo = (CommonStructure.PurchaseRequestInfo) bundle.getParcelable("purchaseRequest_info");
						
						object = ResponseParser.initDirectBilling(Main.getContentApi(context), purchaseRequestInfo);
						ResultCache.putObject(request.requestId, object);
						data.putBoolean("response_msg", true);
					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
					
				case 34:
					if (bundle != null){
						final long orderId = bundle.getLong("order_id");
						final String directbillingInitToken = bundle.getString("directBilling_init_token");
						object = ResponseParser.confirmDirectBilling(Main.getContentApi(context), orderId, directbillingInitToken);
						
						ResultCache.putObject(request.requestId, object);
						data.putBoolean("response_msg", true);
					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
					
				case 35:
					if (bundle != null) {
						final int startNum = bundle.getInt("start_num", -1);
						final int endNum = bundle.getInt("end_num", -1);
						object = ResponseParser.myPurchases(Main.getContentApi(context), startNum, endNum);
						ResultCache.putObject(request.requestId, object);
						data.putBoolean("response_msg", true);
					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
					
				case 36:
					if (bundle != null) {
						final long orderId = bundle.getLong("order_id");
						object =  ResponseParser.purchaseInfo(Main.getContentApi(context), orderId);
						ResultCache.putObject(request.requestId, object);
						data.putBoolean("response_msg", true);
					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
					
				case 37:
					// Type 37 is the only branch that runs without extras: with no bundle the
					// group id stays an empty string, while a bundle lacking "group_id" makes
					// getString return null, which is passed to the parser unchanged.
					String ParseGroupId = "";
					if(bundle != null){
						
						ParseGroupId = bundle.getString("group_id");

					}
					object = PurchaseParser.parseMyMedia(Main.getContentApi(context), ParseGroupId);
					ResultCache.putObject(request.requestId, object);
					data.putBoolean("response_msg", true);
					break;
					
				case 38:
					if (bundle != null) {

						final ArrayList<Parcelable> orderItemsIds = (ArrayList<Parcelable>) bundle.getParcelableArrayList("archive_info");

						// Both the extras and a non-null "archive_info" list are required; if
						// either is missing the reply reports error_code 2 and nothing is cached.
						if (orderItemsIds != null) {

							final String myCmd = bundle.getString("archive_cmd");
							object = 	PurchaseParser.parseArchiveList(Main.getContentApi(context), orderItemsIds, myCmd);
							ResultCache.putObject(request.requestId, object);
							data.putBoolean("response_msg", true);
						} else {
							data.putBoolean("response_msg", false);
							data.putInt("error_code", 2);
						}

					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
					
				case 39:
					if (bundle != null) {

						final CommonStructure.RegisterFirstPlayExpirationInfo registerFirstPlayExpirationInfo = (CommonStructure.RegisterFirstPlayExpirationInfo) bundle.getParcelable("register_first_play_expiration_info");
						object = PurchaseParser.parseArchive(Main.getContentApi(context), registerFirstPlayExpirationInfo);
						ResultCache.putObject(request.requestId, object);
						
						data.putBoolean("response_msg", true);
					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
					
				case 40:
					if (bundle != null) {

						final int productId = bundle.getInt("product_id");
						object =  PurchaseParser.parseLastPlayPosition(Main.getContentApi(context), productId);
						ResultCache.putObject(request.requestId, object);
						
						data.putBoolean("response_msg", true);
					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
					
				case 41:
					if (bundle != null) {
						final int productId = bundle.getInt("product_id");
						final long lastPlayPosition = bundle.getLong("last_play_position");
						object =  PurchaseParser.parseLastPlayPositionRegister(Main.getContentApi(context), productId, lastPlayPosition);
						ResultCache.putObject(request.requestId, object);

						data.putBoolean("response_msg", true);
					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
				case 50:
					if (bundle != null) {

						final String authCode = (String)bundle.getString("auth_code");
						object = AuthParser.parseAuthAccessToken(Main.getContentApi(context), authCode);
						ResultCache.putObject(request.requestId, object);
						data.putBoolean("response_msg", true);
					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
					
				case 51:
					if (bundle != null) {

						final String refreshToken = (String)bundle.getString("refresh_Token");
						object = AuthParser.parseAuthAccessTokenAndRefreshToken(Main.getContentApi(context), refreshToken);
						ResultCache.putObject(request.requestId, object);
						data.putBoolean("response_msg", true);
					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
					
				case 52:
					if (bundle != null) {

						final String uri = (String)bundle.getString("directBilling_auth_url");
						object = ResponseParser.fetchDirectBillingAuthUrl(context, Main.getContentApi(context), uri);
						ResultCache.putObject(request.requestId, object);
						data.putBoolean("response_msg", true);
					} else {
						data.putBoolean("response_msg", false);
						data.putInt("error_code", 2);
					}
					break;
					
				case 53:
					object = MediaStoreParser.parseCheckTime(Main.getContentApi(context));
					ResultCache.putObject(request.requestId, object);
					data.putBoolean("response_msg", true);
					break;
					
				// A type with no branch, such as 42 to 49 or above 53, gets the same false
				// response and error_code 2 as missing extras, so error_code alone cannot tell the
				// two cases apart.
				default:
					data.putBoolean("response_msg", false);
					data.putInt("error_code", 2);
					break;
				}
				
			} catch (RequestException e) {
				// From here on, every handler sets "response_msg" false and records requestType
				// under "retry_carrire_billing". None removes an object that a branch cached
				// before throwing. RequestException gives error_code 9 with no message.
				e.printStackTrace();
				data.putBoolean("response_msg", false);
				data.putInt("error_code", 9);
				data.putInt("retry_carrire_billing", request.requestType);
				
			}  catch (SocketTimeoutException e) {
				// A timeout sets neither error_code nor error_msg. This catch must come before the
				// IOException one, since SocketTimeoutException is an IOException subclass and
				// Java rejects a catch that a superclass catch above it already covers.
				e.printStackTrace();
				data.putBoolean("response_msg", false);
				data.putInt("retry_carrire_billing", request.requestType);
			}  catch (UnknownHostException e) {
				// Also an IOException subclass, so it has to come before the IOException catch; it
				// gets error_code 1 with the network-or-server-unstable message.
				e.printStackTrace();
				data.putBoolean("response_msg", false);
				data.putInt("error_code", 1);
				data.putString("error_msg", context.getString(R.string.network_or_server_unstable));
				data.putInt("retry_carrire_billing", request.requestType);
			}  catch (IOException e) {
				e.printStackTrace();
				data.putBoolean("response_msg", false);
				data.putInt("retry_carrire_billing", request.requestType);
				// When no store URL is known yet and the request is not type 1, the branch that
				// sets the store URL, the failure is reported as error_code 10 with the
				// not-enough-server-info text. A type 1 failure, or any failure once the URL is
				// known, is reported as error_code 1.
				if(Main.getContentApi(context).getStoreUrl(false) == null && request.requestType != 1){
					data.putInt("error_code", 10);
					data.putString("error_msg", context.getResources().getText(R.string.not_enough_server_Info).toString());
				} else {
					data.putInt("error_code", 1);
					data.putString("error_msg", context.getString(R.string.network_or_server_unstable));
				}
			}  catch (JSONException e) {
				// Parse failures are logged through MediaHubUtils under the tag "MediaHubAPP"
				// instead of printStackTrace, and are reported as error_code 8.
				MediaHubUtils.logErrorWithThrowable("MediaHubAPP", e.getMessage(), e);
				data.putBoolean("response_msg", false);
				data.putInt("error_code", 8);
				data.putString("error_msg", context.getString(R.string.network_or_server_unstable));
				data.putInt("retry_carrire_billing", request.requestType);
			}  catch (IllegalStateException e) {
				// Must come before the general Exception catch because IllegalStateException is
				// unchecked and would otherwise be caught there. It shares error_code 0 with that
				// catch, but carries the connecting-server message instead.
				e.printStackTrace();
				data.putBoolean("response_msg", false);
				data.putInt("error_code", 0);
				data.putString("error_msg", context.getString(R.string.connecting_server));
				data.putInt("retry_carrire_billing", request.requestType);	
			}  catch (Exception e) {
				// Catches the remaining runtime failures, for example the storeUrl handling in
				// type 1, or a ClassCastException when a parser returns a different type from the
				// one a branch casts its result to.
				e.printStackTrace();
				data.putBoolean("response_msg", false);
				data.putInt("error_code", 0);
				data.putString("error_msg", context.getString(R.string.network_or_server_unstable));	
				data.putInt("retry_carrire_billing", request.requestType);	
			}
		}
		
		// The cancelled flag is read again here, so a cancel() that arrives while the request is
		// running still turns a finished, already cached result into a -1 reply.
		Message msg = new Message();
		msg.what = cancelled ? -1 : 0 ;
		msg.setData(data);
		// Sent from this worker thread; the Handler processes the message later on the thread of
		// its own Looper.
		handler.sendMessage(msg);
		
	}

}
