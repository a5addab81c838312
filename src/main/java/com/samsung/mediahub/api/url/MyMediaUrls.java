/*
 * Builds the URL for the member's media list, appending groupCode only when it is non-null and
 * non-empty, then logs and returns it.
 */
package com.samsung.mediahub.api.url;

import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.contentProvider.HubSettings;

public class MyMediaUrls {
	
	
	public static String getMyMediaUrl(HubSettings provider,String groupCode) {
		String fullUrl = provider.getStoreUrl(true)+"/member/myMedia" +
		"?access_token=" + provider.getAppKey() +
		"&shopId=" + provider.getShopId() +
		"&channelId=" + provider.getChannelId() +
		"&deviceId=" + provider.getDeviceModel() +
		"&deviceUid=" + provider.getDeviceId() +		
		"&userId=" + provider.getUserId() +
		"&ratingLevel=" + provider.getRatingLevel() +
		"&languageCode=" + provider.getLanguageCode();
		
		// For example, groupCode "" ends the URL at languageCode, while "MOVIE" appends
		// &groupCode=MOVIE.
		if (groupCode!=null && !groupCode.equals("")) {
			fullUrl+="&groupCode=" + groupCode;
		}		
		
		MediaHubUtils.logRequest("myMedia", fullUrl, provider, null);
		return fullUrl;		
	}
	
}
