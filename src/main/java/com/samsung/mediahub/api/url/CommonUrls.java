/*
 * Builds URLs for the store's shared /common endpoints (store data, EULA, banner and help) from
 * HubSettings values. Each method joins getStoreUrl(false), a path and query parameters, logs the
 * result through MediaHubUtils.logRequest with a short label, and returns it. Only getBannerUrl
 * has optional parameters, and it appends them only when their values are non-null and non-empty.
 */
package com.samsung.mediahub.api.url;

import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.contentProvider.HubSettings;

public class CommonUrls {
	
	/**
	 * deviceId carries the device model and deviceUid carries the device id from the settings, and
	 * both are written unconditionally.
	 */
	public static String getStoreDataUrl(HubSettings provider) {
		String fullUrl = provider.getStoreUrl(false)+"/common/storeData" +
		"?access_token=" + provider.getAppKey() +
		"&shopId=" + provider.getShopId() +
		"&channelId=" + provider.getChannelId() +
		"&deviceId=" + provider.getDeviceModel() +
		"&deviceUid=" + provider.getDeviceId() +		
		"&languageCode=" + provider.getLanguageCode();			
		MediaHubUtils.logRequest("storeData", fullUrl, provider, null);
		return fullUrl;
	}
	

	public static String getEulaUrl(HubSettings provider, String typeCode) {
		String fullUrl = provider.getStoreUrl(false)+"/common/eula" +
		"?access_token=" + provider.getAppKey() +
		"&shopId=" + provider.getShopId() +
		"&channelId=" + provider.getChannelId() +
		"&typeCode=" + typeCode +
		"&languageCode=" + provider.getLanguageCode();		
		MediaHubUtils.logRequest("eula", fullUrl, provider, null);
		return fullUrl;
	}
	
	/**
	 * Four optional parameters follow the fixed ones in the order homeType, deviceUid, userId,
	 * nowWatchingYn; for example, homeType "" and nowWatchingYn "Y" with no device or user id add
	 * only &nowWatchingYn=Y after languageCode.
	 */
	public static String getBannerUrl(HubSettings provider, String homeType, String nowWatchingYn) {
		String fullUrl = provider.getStoreUrl(false)+"/common/banner" +
		"?access_token=" + provider.getAppKey() +
		"&shopId=" + provider.getShopId() +
		"&channelId=" + provider.getChannelId() +
		"&ratingLevel=" + provider.getRatingLevel() +
		"&languageCode=" + provider.getLanguageCode() ;
		
		if (homeType!=null && !homeType.equals("")) {
			fullUrl+="&homeType=" + homeType;
		}
		
		if (provider.getDeviceId()!=null && !provider.getDeviceId().equals("")) {
			fullUrl+="&deviceUid=" + provider.getDeviceId();
		}
		
		if (provider.getUserId()!=null && !provider.getUserId().equals("")) {
			fullUrl+="&userId=" + provider.getUserId();
		}
		
		if (nowWatchingYn!=null && !nowWatchingYn.equals("")) {
			fullUrl+="&nowWatchingYn=" + nowWatchingYn;
		}
		
		MediaHubUtils.logRequest("banner", fullUrl, provider, null);
		return fullUrl;
	}	
	
	
	/**
	 * screenId is inserted as given, so a null argument becomes the text null.
	 */
	public static String getHelpUrl(HubSettings provider, String screenId) {
		String fullUrl = provider.getStoreUrl(false)+"/common/help" +
		"?access_token=" + provider.getAppKey() +
		"&shopId=" + provider.getShopId() +
		"&channelId=" + provider.getChannelId() +
		"&screenId=" + screenId +
		"&languageCode=" + provider.getLanguageCode();		
		MediaHubUtils.logRequest("help", fullUrl, provider, null);
		return fullUrl;
	}	

}
