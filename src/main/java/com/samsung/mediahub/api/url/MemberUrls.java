/*
 * Builds URLs for account-bound store endpoints: payment methods, purchase lists and single
 * purchases, direct-billing confirmation, device domain hardening, card types and registered
 * devices. Each method joins a store URL, a path and a query string of HubSettings values and
 * arguments, logs it via MediaHubUtils.logRequest, and returns it. Every method except
 * getCardTypesUrl calls getStoreUrl(true). No method here has optional parameters, so every listed
 * parameter is always present in the URL.
 */
package com.samsung.mediahub.api.url;

import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.contentProvider.HubSettings;

public class MemberUrls {	
	
	public static String getPaymentMethodsUrl(HubSettings provider) {
		String fullUrl = provider.getStoreUrl(true)+"/member/myPaymentMethods" +
		"?access_token=" + provider.getAppKey() +
		"&shopId=" + provider.getShopId() +
		"&channelId=" + provider.getChannelId() +
		"&deviceId=" + provider.getDeviceModel() +
		"&userId=" + provider.getUserId() +
		"&languageCode=" + provider.getLanguageCode();					
		MediaHubUtils.logRequest("myPaymentMethods", fullUrl, provider, null);
		return fullUrl;
	}
	
	/**
	 * startNum and endNum select the page of purchases and are written exactly as given.
	 */
	public static String getMyPurchasesUrl(HubSettings provider, int startNum, int endNum) {
		String fullUrl = provider.getStoreUrl(true)+"/member/myPurchases" +
		"?access_token=" + provider.getAppKey() +
		"&shopId=" + provider.getShopId() +
		"&channelId=" + provider.getChannelId() +
		"&userId=" + provider.getUserId() +
		"&deviceId=" + provider.getDeviceModel() +
		"&deviceUid=" + provider.getDeviceId() +
		"&ratingLevel=" + provider.getRatingLevel() +
		"&languageCode=" + provider.getLanguageCode() +
		"&startNum=" + startNum +
		"&endNum=" + endNum;
		MediaHubUtils.logRequest("myPurchases", fullUrl, provider, null);
		return fullUrl;
	}
	
	/**
	 * The purchase id becomes a path segment, so 42 gives /member/myPurchase/42 before the query
	 * string.
	 */
	public static String getMyPurchaseUrl(HubSettings provider, long myPurchaseId) {
		String fullUrl = provider.getStoreUrl(true)+"/member/myPurchase/" + myPurchaseId +
		"?access_token=" + provider.getAppKey() +
		"&shopId=" + provider.getShopId() +
		"&channelId=" + provider.getChannelId() +
		"&userId=" + provider.getUserId() +
		"&deviceId=" + provider.getDeviceModel() +
		"&deviceUid=" + provider.getDeviceId() +
		"&ratingLevel=" + provider.getRatingLevel() +
		"&languageCode=" + provider.getLanguageCode();			
		MediaHubUtils.logRequest("myPurchase", fullUrl, provider, null);
		return fullUrl;
	}
	
	/**
	 * The path is under /order/method rather than /member, and the caller's orderId and initToken
	 * are written as given, so a null initToken appears as the text null.
	 */
	public static String getConfirmDirectBillingUrl(HubSettings provider, long orderId, String initToken) {
		String fullUrl = provider.getStoreUrl(true)+"/order/method/confirmDirectBilling" +
		"?access_token=" + provider.getAppKey() +
		"&shopId=" + provider.getShopId() +
		"&channelId=" + provider.getChannelId() +
		"&deviceId=" + provider.getDeviceModel() +
		"&userId=" + provider.getUserId() +
		"&orderId=" + orderId +
		"&initToken=" + initToken +
		"&languageCode=" + provider.getLanguageCode();					
		MediaHubUtils.logRequest("confirmDirectBilling", fullUrl, provider, null);
		return fullUrl;
	}
	
	/**
	 * userId is filled from the sisdnNo argument and method from uid rather than from the
	 * settings, while deviceUid still comes from provider.getDeviceId().
	 */
	public static String getDeviceDomainHardeningUrl(HubSettings provider, String uid, String sisdnNo) {
		String fullUrl = provider.getStoreUrl(true)+"/member/method/deviceDomainHardening" +
		"?access_token=" + provider.getAppKey() +
		"&shopId=" + provider.getShopId() +
		"&channelId=" + provider.getChannelId() +
		"&deviceId=" + provider.getDeviceModel() +
		"&userId=" + sisdnNo +
		"&deviceUid=" + provider.getDeviceId() +		
		"&method=" + uid +
		"&languageCode=" + provider.getLanguageCode();			
		MediaHubUtils.logRequest("deviceDomainHardening", fullUrl, provider, null);
		return fullUrl;
	}

	/**
	 * Uses getStoreUrl(false) and a /common path, and sends no device or user data.
	 */
	public static String getCardTypesUrl(HubSettings provider){
		String fullUrl = provider.getStoreUrl(false) + "/common/cardTypes" +
		"?access_token=" + provider.getAppKey() +
		"&shopId=" + provider.getShopId() +
		"&channelId=" + provider.getChannelId() +
		"&languageCode=" + provider.getLanguageCode();			
		MediaHubUtils.logRequest("cardTypes", fullUrl, provider, null);
		return fullUrl;			
	}
	
	public static String getDevicesUrl(HubSettings provider) {
		String fullUrl = provider.getStoreUrl(true)+"/member/devices" +
		"?access_token=" + provider.getAppKey() +
		"&shopId=" + provider.getShopId() +
		"&channelId=" + provider.getChannelId() +
		"&deviceId=" + provider.getDeviceModel() +
		"&userId=" + provider.getUserId() +
		"&languageCode=" + provider.getLanguageCode();			
		MediaHubUtils.logRequest("devices", fullUrl, provider, null);
		return fullUrl;
	}
}
