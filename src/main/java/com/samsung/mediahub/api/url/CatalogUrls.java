/*
 * Builds GET request URLs for the store's catalog endpoints (favorites, category products, main
 * categories, featured items and categories) from values held in a HubSettings object. Each static
 * method joins getStoreUrl(false), a path and a query string. It passes the result to
 * MediaHubUtils.logRequest under a short label and then returns it. No state is kept between
 * calls, so the methods can be called in any order.
 */
package com.samsung.mediahub.api.url;

import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.contentProvider.HubSettings;

public class CatalogUrls {
	
	/**
	 * userId is always written here, not guarded as in the other methods of this class, so a null
	 * user id becomes the text null through string concatenation.
	 */
	public static String getFavoritesListUrl(HubSettings provider, int startNum, int endNum) {
		String fullUrl = provider.getStoreUrl(false)+"/products/favorites" +
		"?access_token=" + provider.getAppKey() +
		"&shopId=" + provider.getShopId() +
		"&channelId=" + provider.getChannelId() +
		"&deviceId=" + provider.getDeviceModel() + 
		"&userId=" + provider.getUserId() +
		"&startNum=" + startNum +
		"&endNum=" + endNum +
		"&ratingLevel=" + provider.getRatingLevel();
		MediaHubUtils.logRequest("FavoritesList", fullUrl, provider, null);
		return fullUrl;
	}

	
	/**
	 * The category id, category type, paging range and sort come from info, so info must be
	 * non-null because its fields are read directly.
	 */
	public static String getProductsUrl(HubSettings provider, CommonStructure.ProductsRequestInfo info) {
		String fullUrl = provider.getStoreUrl(false)+"/category/"+ info.categoryId +"/products" +
		"?access_token=" + provider.getAppKey() +
		"&shopId=" + provider.getShopId() +
		"&channelId=" + provider.getChannelId() +
		"&deviceId=" + provider.getDeviceModel() +
		"&categoryType=" + info.categoryType +
		"&ratingLevel=" + provider.getRatingLevel() +
		"&languageCode=" + provider.getLanguageCode() +
		"&startNum=" + info.startNum +
		"&endNum=" + info.endNum +
		"&sort=" + info.sort;	

		// userId goes last and only for a non-null, non-empty id, so a session without a user
		// sends no userId parameter; for example, id "" leaves the URL ending in &sort= and the
		// sort value.
		if (provider.getUserId()!=null && !provider.getUserId().equals("")) {
			fullUrl+="&userId="+provider.getUserId();
		}
		
		MediaHubUtils.logRequest("products", fullUrl, provider, null);	
		return fullUrl;
	}
	
	public static String getMainCategoriesUrl(HubSettings provider, String homeType) {
		String fullUrl = provider.getStoreUrl(false)+"/categories/MAIN" +
		"?access_token=" + provider.getAppKey()+
		"&shopId=" + provider.getShopId()+
		"&channelId=" + provider.getChannelId()+
		"&deviceId=" + provider.getDeviceModel() +
		"&ratingLevel=" + provider.getRatingLevel()+
		"&languageCode=" + provider.getLanguageCode();		
		
		// homeType is optional: null or "" adds nothing, while "KIDS" appends &homeType=KIDS ahead
		// of any userId.
		if (homeType!=null && !homeType.equals("")) {
			fullUrl+="&homeType="+homeType;
		}

		if (provider.getUserId()!=null && !provider.getUserId().equals("")) {
			fullUrl+="&userId="+provider.getUserId();
		}
			
		MediaHubUtils.logRequest("MAIN", fullUrl, provider, null);
		return fullUrl;
	}	
	
	/**
	 * startNum and endNum are copied into the query unchanged, with no check that startNum is at
	 * most endNum.
	 */
	public static String getFeaturedUrl(HubSettings provider, String categoryId, int startNum, int endNum) {
		String fullUrl = provider.getStoreUrl(false)+"/category/"+categoryId+"/featured" +
		"?access_token=" + provider.getAppKey() +
		"&shopId=" + provider.getShopId() +
		"&channelId=" + provider.getChannelId() +
		"&deviceId=" + provider.getDeviceModel() +
		"&ratingLevel=" + provider.getRatingLevel() +
		"&languageCode=" + provider.getLanguageCode() +
		"&startNum=" + startNum +
		"&endNum=" + endNum;		
	
		if (provider.getUserId()!=null && !provider.getUserId().equals("")) {
			fullUrl+="&userId="+provider.getUserId();
		}
		
		MediaHubUtils.logRequest("featured", fullUrl, provider, null);
		return fullUrl;
	}
	
	
	/**
	 * No deviceId or userId is sent by this endpoint, and productTypeCode is written even when it
	 * is null or empty.
	 */
	public static String getCategoriesUrl(HubSettings provider, String productTypeCode) {
		String fullUrl = provider.getStoreUrl(false)+"/categories" +
		"?access_token=" + provider.getAppKey() +
		"&shopId=" + provider.getShopId() +
		"&channelId=" + provider.getChannelId() +
		"&productTypeCode=" + productTypeCode +
		"&ratingLevel=" + provider.getRatingLevel() +
		"&languageCode=" + provider.getLanguageCode();				
		MediaHubUtils.logRequest("categories", fullUrl, provider, null);
		return fullUrl;
	}
}
