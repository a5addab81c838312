/*
 * Turns the token replies from AuthTokenClient into AccessTokenInfo objects. One method refreshes
 * a token for a user id and the other exchanges an authorization code. Both hand the raw body to
 * MediaHubParser.parseAccessToken only when it starts with '{'; otherwise they log and return
 * null.
 */
package com.samsung.mediahub.parser;

import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.contentProvider.HubSettings;
import com.samsung.mediahub.network.api.AuthTokenClient;
import com.samsung.mediahub.parser2.MediaHubParser;

import java.io.IOException;

import org.json.JSONException;

public class AuthParser {
    /**
     * Returns null after logging when refreshAccessToken gives no body, or a body that does not
     * start with '{'. A body with leading whitespace, such as " {...}", has indexOf 1 and is
     * rejected as well.
     */
    public static CommonStructure.AccessTokenInfo parseAuthAccessTokenAndRefreshToken(final HubSettings hubSettings, final String userId) throws JSONException, IOException {
        CommonStructure.AccessTokenInfo contentInfo = null;
        final String response = AuthTokenClient.refreshAccessToken(hubSettings, userId);
        if (response == null) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseAuthAccessTokenAndRefreshToken response is NULL");
        } else {
            if (response.indexOf("{") != 0) {
                MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseAuthAccessTokenAndRefreshToken response is NOT JSON");
            } else {
                contentInfo = MediaHubParser.parseAccessToken(response);
            }
        }
        return contentInfo;
    }

    /**
     * Uses the same guards as the refresh path, but the body comes from requestAccessToken with
     * the authorization code. Both paths go through the same parseAccessToken call, so the two
     * flows give the same type.
     */
    public static CommonStructure.AccessTokenInfo parseAuthAccessToken(final HubSettings hubSettings, final String authCode) throws JSONException, IOException {
        CommonStructure.AccessTokenInfo contentInfo = null;
        final String response = AuthTokenClient.requestAccessToken(hubSettings, authCode);
        if (response == null) {
            MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseAuthAccessToken response is NULL");
        } else {
            if (response.indexOf("{") != 0) {
                MediaHubUtils.logError("MediaHubParser", "[MediaHub] responseAuthAccessToken response is NOT JSON");
            } else {
                contentInfo = MediaHubParser.parseAccessToken(response);
            }
        }
        return contentInfo;
    }

}
