/*
 * Trades a sign-in auth code or a refresh token for tokens at the store's
 * member/method/accessToken endpoint. Each public method builds a two-field form whose field names
 * follow the OAuth 2.0 token grants, then calls post. Post adds the device UID, logs the call with
 * the credential masked, sends the form with the shared default headers and returns the raw
 * response body as a String.
 */
package com.samsung.mediahub.network.api;

import com.app.lib.core.net.http.HttpClientManager;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.contentProvider.ContentFormatter;
import com.samsung.mediahub.contentProvider.HubSettings;

import java.util.ArrayList;

/**
 * The token exchange of the sign-in: the auth code that the account app hands back is traded for
 * an access and a refresh token (request 50), and a refresh token for a new pair (request 51).
 * The reply carries access_token, token_type, refresh_token and expires_in, or error,
 * error_code and error_description.
 */
public class AuthTokenClient {

    /**
     * The auth code is sent as the code field and is also passed on as the secret, so the log
     * shows it under the name code, masked.
     */
    public static String requestAccessToken(HubSettings settings, String authCode) throws java.io.IOException {
        ArrayList params = new ArrayList();
        params.add(new org.apache.http.message.BasicNameValuePair("grant_type", "authorization_code"));
        params.add(new org.apache.http.message.BasicNameValuePair("code", authCode));
        return post(settings, params, "code", authCode);
    }

    /**
     * The refresh token is both the form field and the masked secret in the log.
     */
    public static String refreshAccessToken(HubSettings settings, String refreshToken) throws java.io.IOException {
        ArrayList params = new ArrayList();
        params.add(new org.apache.http.message.BasicNameValuePair("grant_type", "refresh_token"));
        params.add(new org.apache.http.message.BasicNameValuePair("refresh_token", refreshToken));
        return post(settings, params, "refresh_token", refreshToken);
    }

    /**
     * secretName and secret only feed the log line, and the form body is params. deviceUid is
     * appended to the caller's list, so that list is changed by the call.
     */
    private static String post(HubSettings settings, ArrayList params, String secretName, String secret) throws java.io.IOException {
        org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
        // 60000 ms, or 60 s, applies both to opening the connection and to each wait for data.
        org.apache.http.params.HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000);
        org.apache.http.params.HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
        String url = settings.getStoreUrl(true) + "/member/method/accessToken";
        params.add(new org.apache.http.message.BasicNameValuePair("deviceUid", settings.getDeviceId()));
        org.apache.http.client.methods.HttpPost post = new org.apache.http.client.methods.HttpPost(url);
        MediaHubUtils.logRequest("accessToken", url + ";" + secretName + " = " + new ContentFormatter().mask(secret), settings, null);
        post.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(params));
        post.setHeaders(HttpClientManager.getInstance().createDefaultHeaders().getAllHeaders());
        // The body is read whatever the HTTP status, so the error fields come back the same way as
        // a token reply; network failures surface as IOException.
        return MediaHubUtils.readStream(client.execute(post).getEntity().getContent());
    }
}
