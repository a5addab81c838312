/*
 * Builds the location media store lookup URL from getStoreBaseUrl with device and network
 * identifiers, unlike the other builders, which use getStoreUrl and send an access token.
 */
package com.samsung.mediahub.api.url;

import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.contentProvider.HubSettings;

public class LocationUrls {
	
	public static String getLocationMediaStoreUrl(HubSettings provider) {
		String fullUrl = provider.getStoreBaseUrl() + 		
		"?deviceId=" + provider.getDeviceModel() ;
		
		// mcc and mnc are added as a pair: if either is null or empty, neither is sent.
		if (provider.getMobileCountryCode()!=null && !provider.getMobileCountryCode().equals("") && provider.getMobileNetworkCode()!=null && !provider.getMobileNetworkCode().equals("")) {
			fullUrl += "&mcc=" + provider.getMobileCountryCode();
			fullUrl += "&mnc=" + provider.getMobileNetworkCode();
		}
				
		if (provider.getPhoneNumber()!=null && !provider.getPhoneNumber().equals("")) {
			fullUrl+="&msisdn=" + provider.getPhoneNumber();
		}
		
		if (provider.getDeviceId()!=null && !provider.getDeviceId().equals("")) {
			fullUrl+="&deviceUid=" + provider.getDeviceId();
		}
		
		MediaHubUtils.logRequest("LocationMediaStore", fullUrl, provider, null);
		return fullUrl;
	}	
}
