/*
 * Builds product URLs: details of one product by numeric id, and the full product list for a
 * product type with an endNum limit. Both methods join getStoreUrl with a path and HubSettings
 * values, log via MediaHubUtils.logRequest, and return the string. The detail URL uses
 * getStoreUrl(true) and the list uses getStoreUrl(false).
 */
package com.samsung.mediahub.api.url;

import android.content.Context;

import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.contentProvider.HubSettings;

public class ProductUrls {
	
	public static String getProductUrl(Context context, HubSettings provider, int productId) {
		String fullUrl = provider.getStoreUrl(true)+"/product/" + productId +
		"?access_token=" + provider.getAppKey() +
		"&shopId=" + provider.getShopId() +
		"&channelId=" + provider.getChannelId() +
		"&deviceId=" + provider.getDeviceModel() + 
		"&ratingLevel=" + provider.getRatingLevel() +
		"&languageCode=" + provider.getLanguageCode();
		
		if (provider.getUserId() != null && !provider.getUserId().equals("")) {
			fullUrl+="&userId="+provider.getUserId();
		}

		// Only null is checked here, so an empty device id still adds &deviceUid= with no value.
		if (provider.getDeviceId() != null) {
			fullUrl+= "&deviceUid=" + provider.getDeviceId();			
		}
		
		MediaHubUtils.logRequest("product", fullUrl, provider, null);
		return fullUrl;
	}

	
	/**
	 * No startNum is sent, only endNum.
	 */
	public static String getAllProductsUrl(HubSettings provider, String productTypeCode, int endNum) {
		String fullUrl = provider.getStoreUrl(false)+"/products/all" +
		"?access_token=" + provider.getAppKey() +
		"&shopId=" + provider.getShopId() +
		"&channelId=" + provider.getChannelId() +
		"&deviceId=" + provider.getDeviceModel() +		
		"&productTypeCode=" + productTypeCode +
		"&ratingLevel=" + provider.getRatingLevel() +
		"&languageCode=" + provider.getLanguageCode() +
		"&endNum=" + endNum;		
		
		MediaHubUtils.logRequest("products/all", fullUrl, provider, null);
		return fullUrl;
	}	
}
