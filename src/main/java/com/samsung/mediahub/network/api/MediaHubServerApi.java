/*
 * Sends the app's account, device, card, billing, gift card, episode and popup calls to the store
 * server, one blocking HTTP POST per call, and hands back the raw response body as a string. Each
 * public method follows the same path: it opens a new client with 60-second timeouts, builds form
 * fields mostly from the HubSettings argument, writes a log line with sensitive values passed
 * through ContentFormatter.mask, attaches the default headers from the shared HttpClientManager,
 * then reads the reply with MediaHubUtils.readStream. The class keeps no state, so calls don't
 * depend on each other and may come in any order. Any I/O failure reaches the caller as an
 * IOException.
 */
package com.samsung.mediahub.network.api;

import com.app.lib.core.net.http.HttpClientManager;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.contentProvider.ContentFormatter;
import com.samsung.mediahub.contentProvider.HubSettings;

/**
 * Holds only static request methods and no fields, so the only shared things are the HubSettings
 * passed in and the HttpClientManager singleton that supplies headers.
 */
public class MediaHubServerApi {
    /**
     * Posts the app key, shop, channel, device and language from settings together with the given
     * user token, and returns the server's reply body unparsed. It blocks the calling thread until
     * the reply is read or a timeout fires.
     */
    public static String signIn(HubSettings settings, String userToken) throws java.io.IOException {
        // A new DefaultHttpClient is made on every call, so no connections or cookies carry over
        // from one request to the next, and nothing here shuts it down.
        org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
        // Both limits are in milliseconds, so 60000 is 60 seconds. The first caps the connect
        // phase and the second caps each wait for data, so a slow reply can take longer than 60
        // seconds in total.
        org.apache.http.params.HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000);
        org.apache.http.params.HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
        // The path is appended straight to the base that getStoreUrl(true) returns, so that base
        // must not end in a slash or the URL gets a double one.
        org.apache.http.client.methods.HttpPost post = new org.apache.http.client.methods.HttpPost(new StringBuilder().append(settings.getStoreUrl(true)).append("/member/method/signIn").toString());
        java.util.ArrayList params = new java.util.ArrayList();
        // The access_token field carries settings.getAppKey(), and every method in this class
        // sends that same value under the same name.
        params.add(new org.apache.http.message.BasicNameValuePair("access_token", settings.getAppKey()));
        params.add(new org.apache.http.message.BasicNameValuePair("shopId", settings.getShopId()));
        params.add(new org.apache.http.message.BasicNameValuePair("channelId", settings.getChannelId()));
        params.add(new org.apache.http.message.BasicNameValuePair("deviceId", settings.getDeviceId()));
        params.add(new org.apache.http.message.BasicNameValuePair("user_token", userToken));
        // deviceUid is filled from getDeviceId(), the same getter used for deviceId two lines up,
        // so the server gets one value under both names.
        params.add(new org.apache.http.message.BasicNameValuePair("deviceUid", settings.getDeviceId()));
        params.add(new org.apache.http.message.BasicNameValuePair("languageCode", settings.getLanguageCode()));
        // tokens are masked before they go into the log
        ContentFormatter formatter = new ContentFormatter();
        // The request is logged before it is sent, so a line still appears when execute later
        // throws. The masked fields in the log differ from the plain values that go into the form
        // body.
        MediaHubUtils.logRequest("signIn", new StringBuilder().append(settings.getStoreUrl(true)).append("/member/method/signIn").append(";").append("access_token").append(" = ").append(formatter.mask(settings.getAppKey())).append(";").append("shopId").append(" = ").append(settings.getShopId()).append(";").append("channelId").append(" = ").append(settings.getChannelId()).append(";").append("deviceId").append(" = ").append(settings.getDeviceId()).append(";").append("user_token").append(" = ").append(formatter.mask(userToken)).append(";").append("deviceUid").append(" = ").append(settings.getDeviceId()).append(";").append("languageCode").append(" = ").append(settings.getLanguageCode()).toString(), settings, null);
        // The one-argument UrlEncodedFormEntity uses HttpClient's default content charset,
        // ISO-8859-1 in HttpClient 4, so the text fields here are encoded in that charset and not
        // in UTF-8.
        post.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(params));
        // setHeaders replaces any headers already on the post with the full set from
        // createDefaultHeaders(), so extra headers would have to be added after this line to
        // survive.
        post.setHeaders(HttpClientManager.getInstance().createDefaultHeaders().getAllHeaders());
        // The body is returned whatever the HTTP status code is, because the status line is never
        // read here, so callers get error replies as plain strings too. The entity's stream is
        // handed to readStream, which reads it.
        return MediaHubUtils.readStream(client.execute(post).getEntity().getContent());
    }

    /**
     * Starts a direct-billing order for info.productId using info.pricingTypeCode, the device and
     * carrier codes from settings, and any payment method amounts. It returns the server's reply
     * body as a string.
     */
    public static String initDirectBilling(HubSettings settings, CommonStructure.PurchaseRequestInfo info) throws java.io.IOException {
        org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
        org.apache.http.params.HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000);
        org.apache.http.params.HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
        org.apache.http.client.methods.HttpPost post = new org.apache.http.client.methods.HttpPost(new StringBuilder().append(settings.getStoreUrl(true)).append("/order/method/initDirectBilling").toString());
        java.util.ArrayList params = new java.util.ArrayList();
        params.add(new org.apache.http.message.BasicNameValuePair("access_token", settings.getAppKey()));
        params.add(new org.apache.http.message.BasicNameValuePair("shopId", settings.getShopId()));
        params.add(new org.apache.http.message.BasicNameValuePair("channelId", settings.getChannelId()));
        params.add(new org.apache.http.message.BasicNameValuePair("deviceId", settings.getDeviceId()));
        params.add(new org.apache.http.message.BasicNameValuePair("deviceUid", settings.getDeviceId()));
        params.add(new org.apache.http.message.BasicNameValuePair("osVersion", settings.getOsVersion()));
        params.add(new org.apache.http.message.BasicNameValuePair("appVersion", settings.getAppVersion()));
        params.add(new org.apache.http.message.BasicNameValuePair("userAgent", settings.getUserAgent()));
        params.add(new org.apache.http.message.BasicNameValuePair("userId", settings.getUserId()));
        // productId is an int, so it goes out as a decimal string. For example, 1024 becomes
        // "1024" and a negative id keeps its minus sign.
        params.add(new org.apache.http.message.BasicNameValuePair("productId", Integer.toString(info.productId)));
        params.add(new org.apache.http.message.BasicNameValuePair("pricingTypeCode", info.pricingTypeCode));
        params.add(new org.apache.http.message.BasicNameValuePair("mcc", settings.getMobileCountryCode()));
        params.add(new org.apache.http.message.BasicNameValuePair("mnc", settings.getMobileNetworkCode()));
        params.add(new org.apache.http.message.BasicNameValuePair("languageCode", settings.getLanguageCode()));
        // reRentalYn is sent only when it is exactly "Y", compared case-sensitively. A null value,
        // "N" or "y" leaves the field out of the body.
        if ((info.reRentalYn != null) && (info.reRentalYn.equals("Y"))) {
            params.add(new org.apache.http.message.BasicNameValuePair("reRentalYn", info.reRentalYn));
        }
        // info.paymentMethodAmounts must not be null, because size() is called on it with no
        // check. An empty list simply adds nothing.
        if (info.paymentMethodAmounts.size() > 0) {

            int i=0;
            while (i<info.paymentMethodAmounts.size()){
                // Every entry goes in under the same name "paymentMethodAmount", in list order. So
                // a two-element list gives the body paymentMethodAmount twice. The cast throws
                // ClassCastException if an element is not a String.
                params.add(new org.apache.http.message.BasicNameValuePair("paymentMethodAmount", ((String) info.paymentMethodAmounts.get(i))));
                i++;
            }

        }
        ContentFormatter formatter = new ContentFormatter();
        // The user agent is masked in this log line while the device, user and product fields are
        // written as they are. The log string is then extended by the two blocks below.
        String log = new StringBuilder().append(settings.getStoreUrl(true)).append("/order/method/initDirectBilling").append(";").append("access_token").append(" = ").append(formatter.mask(settings.getAppKey())).append(";").append("shopId").append(" = ").append(settings.getShopId()).append(";").append("channelId").append(" = ").append(settings.getChannelId()).append(";").append("deviceId").append(" = ").append(settings.getDeviceId()).append(";").append("deviceUid").append(" = ").append(settings.getDeviceId()).append(";").append("osVersion").append(" = ").append(settings.getOsVersion()).append(";").append("appVersion").append(" = ").append(settings.getAppVersion()).append(";").append("u***A****").append(" = ").append(formatter.mask(settings.getUserAgent())).append(";").append("userId").append(" = ").append(settings.getUserId()).append(";").append("productId").append(" = ").append(Integer.toString(info.productId)).append(";").append("pricingTypeCode").append(" = ").append(info.pricingTypeCode).append(";").append("mcc").append(" = ").append(settings.getMobileCountryCode()).append(";").append("mnc").append(" = ").append(settings.getMobileNetworkCode()).append(";").toString();
        if ((info.reRentalYn != null) && (info.reRentalYn.equals("Y"))) {
            log = new StringBuilder().append(log).append(";").append("reRentalYn").append(" = ").append(info.reRentalYn).toString();
        }
        // This loop repeats the body's loop so that each amount also shows up in the log, one
        // "paymentMethodAmount = value" pair per element, in list order.
        if (info.paymentMethodAmounts.size() > 0) {


            for(int i=0;i<info.paymentMethodAmounts.size(); i++){
                log = new StringBuilder().append(log).append(";").append("paymentMethodAmount").append(" = ").append(((String) info.paymentMethodAmounts.get(i))).toString();
            }

        }
        // The log line is written only after every optional pair has been appended, so it covers
        // the conditional fields that are in the body.
        MediaHubUtils.logRequest("initDirectBilling", log, settings, null);
        post.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(params));
        post.setHeaders(HttpClientManager.getInstance().createDefaultHeaders().getAllHeaders());
        return MediaHubUtils.readStream(client.execute(post).getEntity().getContent());
    }

    /**
     * Registers a payment card for the current user by sending the card fields from info along
     * with the shop, channel, country and language from settings. It returns the raw reply body.
     */
    public static String registerCard(HubSettings settings, CommonStructure.CardRequestInfo info) throws java.io.IOException {
        org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
        org.apache.http.params.HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000);
        org.apache.http.params.HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
        org.apache.http.client.methods.HttpPost post = new org.apache.http.client.methods.HttpPost(new StringBuilder().append(settings.getStoreUrl(true)).append("/member/method/registerCard").toString());
        java.util.ArrayList params = new java.util.ArrayList();
        params.add(new org.apache.http.message.BasicNameValuePair("access_token", settings.getAppKey()));
        params.add(new org.apache.http.message.BasicNameValuePair("shopId", settings.getShopId()));
        params.add(new org.apache.http.message.BasicNameValuePair("channelId", settings.getChannelId()));
        params.add(new org.apache.http.message.BasicNameValuePair("userId", settings.getUserId()));
        params.add(new org.apache.http.message.BasicNameValuePair("paymentMethodId", Integer.toString(info.paymentMethodId)));
        // The nickname field is filled from info.nameOnCard, so nickname and nameOnCard (added
        // further down) carry the same value in the body.
        params.add(new org.apache.http.message.BasicNameValuePair("nickname", info.nameOnCard));
        params.add(new org.apache.http.message.BasicNameValuePair("cardTypeCode", info.cardTypeCode));
        params.add(new org.apache.http.message.BasicNameValuePair("cardNumber", info.cardNumber));
        params.add(new org.apache.http.message.BasicNameValuePair("expiryMonth", info.expiryMonth));
        params.add(new org.apache.http.message.BasicNameValuePair("expiryYear", info.expiryYear));
        params.add(new org.apache.http.message.BasicNameValuePair("nameOnCard", info.nameOnCard));
        params.add(new org.apache.http.message.BasicNameValuePair("address", info.address));
        params.add(new org.apache.http.message.BasicNameValuePair("city", info.city));
        params.add(new org.apache.http.message.BasicNameValuePair("state", info.state));
        params.add(new org.apache.http.message.BasicNameValuePair("zipCode", info.zipCode));
        params.add(new org.apache.http.message.BasicNameValuePair("countryCode", settings.getCountryCode()));
        params.add(new org.apache.http.message.BasicNameValuePair("languageCode", settings.getLanguageCode()));
        ContentFormatter formatter = new ContentFormatter();
        // Every card field in this log line is masked, one mask call per field. The shop, channel,
        // device, user, payment method id, country and language values stay readable.
        String log = new StringBuilder().append(settings.getStoreUrl(true)).append("/member/method/r*******C***").append(";").append("access_token").append(" = ").append(formatter.mask(settings.getAppKey())).append(";").append("shopId").append(" = ").append(settings.getShopId()).append(";").append("channelId").append(" = ").append(settings.getChannelId()).append(";").append("deviceId").append(" = ").append(settings.getDeviceId()).append(";").append("userId").append(" = ").append(settings.getUserId()).append(";").append("paymentMethodId").append(" = ").append(Integer.toString(info.paymentMethodId)).append(";").append("n***n***").append(" = ").append(formatter.mask(info.nameOnCard)).append(";").append("c***T***C***").append(" = ").append(formatter.mask(info.cardTypeCode)).append(";").append("c***N*****").append(" = ").append(formatter.mask(info.cardNumber)).append(";").append("e*****M****").append(" = ").append(formatter.mask(info.expiryMonth)).append(";").append("e*****Y***").append(" = ").append(formatter.mask(info.expiryYear)).append(";").append("n***O*C***").append(" = ").append(formatter.mask(info.nameOnCard)).append(";").append("a******").append(" = ").append(formatter.mask(info.address)).append(";").append("c***").append(" = ").append(formatter.mask(info.city)).append(";").append("s****").append(" = ").append(formatter.mask(info.state)).append(";").append("z******").append(" = ").append(formatter.mask(info.zipCode)).append(";").append("countryCode").append(" = ").append(settings.getCountryCode()).append(";").append("languageCode").append(" = ").append(settings.getLanguageCode()).toString();
        MediaHubUtils.logRequest("r*******C***", log, settings, null);
        // This call passes "UTF-8", so names and addresses outside ISO-8859-1 are percent-encoded
        // as UTF-8 bytes. Changing it to the one-argument form would change how those characters
        // reach the server.
        post.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(params, "UTF-8"));
        post.setHeaders(HttpClientManager.getInstance().createDefaultHeaders().getAllHeaders());
        return MediaHubUtils.readStream(client.execute(post).getEntity().getContent());
    }

    /**
     * Removes the stored payment method with the given id for the user in settings, and returns
     * the reply body unparsed.
     */
    public static String deletePaymentMethods(HubSettings settings, int userPaymentMethodId) throws java.io.IOException {
        org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
        org.apache.http.params.HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000);
        org.apache.http.params.HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
        org.apache.http.client.methods.HttpPost post = new org.apache.http.client.methods.HttpPost(new StringBuilder().append(settings.getStoreUrl(true)).append("/member/method/deletePaymentMethods").toString());
        java.util.ArrayList params = new java.util.ArrayList();
        params.add(new org.apache.http.message.BasicNameValuePair("access_token", settings.getAppKey()));
        params.add(new org.apache.http.message.BasicNameValuePair("shopId", settings.getShopId()));
        params.add(new org.apache.http.message.BasicNameValuePair("channelId", settings.getChannelId()));
        params.add(new org.apache.http.message.BasicNameValuePair("deviceId", settings.getDeviceId()));
        params.add(new org.apache.http.message.BasicNameValuePair("userId", settings.getUserId()));
        // The id is an int turned into its decimal text. For example, 17 is sent as
        // userPaymentMethodId=17.
        params.add(new org.apache.http.message.BasicNameValuePair("userPaymentMethodId", Integer.toString(userPaymentMethodId)));
        params.add(new org.apache.http.message.BasicNameValuePair("languageCode", settings.getLanguageCode()));
        // Only the app key is masked in this log line. A throwaway ContentFormatter is created
        // inline because mask is needed just once here.
        MediaHubUtils.logRequest("deletePaymentMethods", new StringBuilder().append(settings.getStoreUrl(true)).append("/member/meds").append(";").append("access_token").append(" = ").append(new ContentFormatter().mask(settings.getAppKey())).append(";").append("shopId").append(" = ").append(settings.getShopId()).append(";").append("channelId").append(" = ").append(settings.getChannelId()).append(";").append("deviceId").append(" = ").append(settings.getDeviceId()).append(";").append("userId").append(" = ").append(settings.getUserId()).append(";").append("userPaymentMethodId").append(" = ").append(Integer.toString(userPaymentMethodId)).append(";").append("languageCode").append(" = ").append(settings.getLanguageCode()).toString(), settings, null);
        post.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(params));
        post.setHeaders(HttpClientManager.getInstance().createDefaultHeaders().getAllHeaders());
        return MediaHubUtils.readStream(client.execute(post).getEntity().getContent());
    }

    /**
     * Registers the device from settings for the current user. Unlike the other methods, it sends
     * shop and channel only when they are set. It returns the reply body.
     */
    public static String registerDevice(HubSettings settings) throws java.io.IOException {
        org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
        org.apache.http.params.HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000);
        org.apache.http.params.HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
        org.apache.http.client.methods.HttpPost post = new org.apache.http.client.methods.HttpPost(new StringBuilder().append(settings.getStoreUrl(true)).append("/member/method/registerDevice").toString());
        java.util.ArrayList params = new java.util.ArrayList();
        params.add(new org.apache.http.message.BasicNameValuePair("access_token", settings.getAppKey()));
        params.add(new org.apache.http.message.BasicNameValuePair("deviceId", settings.getDeviceId()));
        params.add(new org.apache.http.message.BasicNameValuePair("userId", settings.getUserId()));
        params.add(new org.apache.http.message.BasicNameValuePair("deviceUid", settings.getDeviceId()));
        params.add(new org.apache.http.message.BasicNameValuePair("languageCode", settings.getLanguageCode()));
        String log;
        // shopId and channelId are added only when they are non-null and non-empty. For example,
        // with shopId "" and channelId "7", the body gets channelId=7 and no shopId field at all.
        if ((settings.getShopId() != null) && (!settings.getShopId().equals(""))) {
            params.add(new org.apache.http.message.BasicNameValuePair("shopId", settings.getShopId()));
        }
        if ((settings.getChannelId() != null) && (!settings.getChannelId().equals(""))) {
            params.add(new org.apache.http.message.BasicNameValuePair("channelId", settings.getChannelId()));
        }
         log = new StringBuilder().append(settings.getStoreUrl(true)).append("/member/method/registerDevice").append(";").append("access_token").append(" = ").append(new ContentFormatter().mask(settings.getAppKey())).append(";").append("shopId").append(" = ").append(settings.getShopId()).append(";").append("channelId").append(" = ").append(settings.getChannelId()).append(";").append("deviceId").append(" = ").append(settings.getDeviceId()).append(";").append("userId").append(" = ").append(settings.getUserId()).append(";").append("deviceUid").append(" = ").append(settings.getDeviceId()).append(";").append("languageCode").append(" = ").append(settings.getLanguageCode()).toString();
        // The same conditions are tested again to extend the log, so the tail of the log line
        // shows which optional pairs went into the body.
        if ((settings.getShopId() != null) && (!settings.getShopId().equals(""))) {
            log = new StringBuilder().append(log).append(";").append("shopId").append(" = ").append(settings.getShopId()).toString();
        }
        if ((settings.getChannelId() != null) && (!settings.getChannelId().equals(""))) {
            log = new StringBuilder().append(log).append(";").append("channelId").append(" = ").append(settings.getChannelId()).toString();
        }
        MediaHubUtils.logRequest("registerDevice", log, settings, null);
        post.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(params));
        post.setHeaders(HttpClientManager.getInstance().createDefaultHeaders().getAllHeaders());
        return MediaHubUtils.readStream(client.execute(post).getEntity().getContent());
    }

    /**
     * Updates a device record, taking deviceId, deviceUid and the nickname from the arguments and
     * not from settings, so it can work on a device other than the one running the app.
     */
    public static String editDevice(HubSettings settings, String deviceUid, String deviceId, String deviceNickname) throws java.io.IOException {
        org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
        org.apache.http.params.HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000);
        org.apache.http.params.HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
        org.apache.http.client.methods.HttpPost post = new org.apache.http.client.methods.HttpPost(new StringBuilder().append(settings.getStoreUrl(true)).append("/member/method/editDevice").toString());
        java.util.ArrayList params = new java.util.ArrayList();
        params.add(new org.apache.http.message.BasicNameValuePair("access_token", settings.getAppKey()));
        params.add(new org.apache.http.message.BasicNameValuePair("shopId", settings.getShopId()));
        params.add(new org.apache.http.message.BasicNameValuePair("channelId", settings.getChannelId()));
        params.add(new org.apache.http.message.BasicNameValuePair("deviceId", deviceId));
        params.add(new org.apache.http.message.BasicNameValuePair("userId", settings.getUserId()));
        params.add(new org.apache.http.message.BasicNameValuePair("deviceUid", deviceUid));
        // The nickname is free text and goes into the body unmasked, while the log shows only its
        // masked form. Its encoding comes from the UTF-8 entity a few lines below.
        params.add(new org.apache.http.message.BasicNameValuePair("deviceNickname", deviceNickname));
        params.add(new org.apache.http.message.BasicNameValuePair("languageCode", settings.getLanguageCode()));
        ContentFormatter formatter = new ContentFormatter();
        MediaHubUtils.logRequest("editDevice", new StringBuilder().append(settings.getStoreUrl(true)).append("/member/method/editDevice").append(";").append("access_token").append(" = ").append(formatter.mask(settings.getAppKey())).append(";").append("shopId").append(" = ").append(settings.getShopId()).append(";").append("channelId").append(" = ").append(settings.getChannelId()).append(";").append("deviceId").append(" = ").append(deviceId).append(";").append("userId").append(" = ").append(settings.getUserId()).append(";").append("deviceUid").append(" = ").append(deviceUid).append(";").append("d*****N*******").append(" = ").append(formatter.mask(deviceNickname)).append(";").append("languageCode").append(" = ").append(settings.getLanguageCode()).toString(), settings, null);
        post.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(params, "UTF-8"));
        post.setHeaders(HttpClientManager.getInstance().createDefaultHeaders().getAllHeaders());
        return MediaHubUtils.readStream(client.execute(post).getEntity().getContent());
    }

    /**
     * Removes a device for a user. It picks the user id from settings or from oldUserId, and adds
     * deleteDeviceUid and oldUserId only when they hold text. It returns the reply body.
     */
    public static String removeDevice(HubSettings settings, String deleteDeviceUid, String oldUserId) throws java.io.IOException {
        org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
        org.apache.http.params.HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000);
        org.apache.http.params.HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
        org.apache.http.client.methods.HttpPost post = new org.apache.http.client.methods.HttpPost(new StringBuilder().append(settings.getStoreUrl(true)).append("/member/method/removeDevice").toString());
        java.util.ArrayList params = new java.util.ArrayList();
        params.add(new org.apache.http.message.BasicNameValuePair("access_token", settings.getAppKey()));
        params.add(new org.apache.http.message.BasicNameValuePair("shopId", settings.getShopId()));
        params.add(new org.apache.http.message.BasicNameValuePair("channelId", settings.getChannelId()));
        params.add(new org.apache.http.message.BasicNameValuePair("deviceId", settings.getDeviceId()));
        // The userId field prefers settings.getUserId(). When that is null or empty it falls back
        // to oldUserId. For example, a settings id of "" with oldUserId "u9" gives userId=u9.
        if ((settings.getUserId() != null) && (!settings.getUserId().equals(""))) {
            params.add(new org.apache.http.message.BasicNameValuePair("userId", settings.getUserId()));
        } else {
            params.add(new org.apache.http.message.BasicNameValuePair("userId", oldUserId));
        }
        params.add(new org.apache.http.message.BasicNameValuePair("deviceUid", settings.getDeviceId()));
        params.add(new org.apache.http.message.BasicNameValuePair("languageCode", settings.getLanguageCode()));
        // deleteDeviceUid is optional. It is sent only when it is non-null and non-empty, and
        // otherwise the field is left out of the body.
        if ((deleteDeviceUid != null) && (!deleteDeviceUid.equals(""))) {
            params.add(new org.apache.http.message.BasicNameValuePair("deleteDeviceUid", deleteDeviceUid));
        }
        // oldUserId is sent under its own name whenever it holds text, even if it was already used
        // as the userId fallback above. In the "u9" example, the body then holds userId=u9 and
        // oldUserId=u9.
        if ((oldUserId != null) && (!oldUserId.equals(""))) {
            params.add(new org.apache.http.message.BasicNameValuePair("oldUserId", oldUserId));
        }
        String log = new StringBuilder().append(settings.getStoreUrl(true)).append("/member/method/removeDevice").append(";").append("access_token").append(" = ").append(new ContentFormatter().mask(settings.getAppKey())).append(";").append("shopId").append(" = ").append(settings.getShopId()).append(";").append("channelId").append(" = ").append(settings.getChannelId()).append(";").append("deviceId").append(" = ").append(settings.getDeviceId()).append(";").append("deviceUid").append(" = ").append(settings.getDeviceId()).append(";").append("languageCode").append(" = ").append(settings.getLanguageCode()).toString();
        // This repeats the userId choice made for the body, so the log records the value that is
        // actually sent.
        if ((settings.getUserId() != null) && (!settings.getUserId().equals(""))) {
            log = new StringBuilder().append(log).append(";").append("userId").append(" = ").append(settings.getUserId()).toString();
        } else {
            log = new StringBuilder().append(log).append(";").append("userId").append(" = ").append(oldUserId).toString();
        }
        if ((deleteDeviceUid != null) && (!deleteDeviceUid.equals(""))) {
            log = new StringBuilder().append(log).append(";").append("deleteDeviceUid").append(" = ").append(deleteDeviceUid).toString();
        }
        // fullLog is the log with oldUserId appended when present, or the same string otherwise.
        // It is what logRequest receives.
        String fullLog;
        if ((oldUserId != null) && (!oldUserId.equals(""))) {
            fullLog = new StringBuilder().append(log).append(";").append("oldUserId").append(" = ").append(oldUserId).toString();
        } else {
            fullLog = log;
        }
        MediaHubUtils.logRequest("removeDevice", fullLog, settings, null);
        post.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(params));
        post.setHeaders(HttpClientManager.getInstance().createDefaultHeaders().getAllHeaders());
        return MediaHubUtils.readStream(client.execute(post).getEntity().getContent());
    }

    /**
     * Renames a saved payment method by posting its id and the new nickname for the user in
     * settings, and returns the raw reply.
     */
    public static String editCard(HubSettings settings, String nickname, int userPaymentMethodId) throws java.io.IOException {
        org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
        org.apache.http.params.HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000);
        org.apache.http.params.HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
        org.apache.http.client.methods.HttpPost post = new org.apache.http.client.methods.HttpPost(new StringBuilder().append(settings.getStoreUrl(true)).append("/member/method/editCard").toString());
        java.util.ArrayList params = new java.util.ArrayList();
        params.add(new org.apache.http.message.BasicNameValuePair("access_token", settings.getAppKey()));
        params.add(new org.apache.http.message.BasicNameValuePair("shopId", settings.getShopId()));
        params.add(new org.apache.http.message.BasicNameValuePair("channelId", settings.getChannelId()));
        params.add(new org.apache.http.message.BasicNameValuePair("userId", settings.getUserId()));
        params.add(new org.apache.http.message.BasicNameValuePair("userPaymentMethodId", Integer.toString(userPaymentMethodId)));
        // The nickname goes into the body as given, and a null value is not checked here. The
        // UTF-8 entity below controls how non-ASCII characters in it are encoded.
        params.add(new org.apache.http.message.BasicNameValuePair("nickname", nickname));
        params.add(new org.apache.http.message.BasicNameValuePair("languageCode", settings.getLanguageCode()));
        ContentFormatter formatter = new ContentFormatter();
        // The nickname is masked in this log line while the payment method id is written as plain
        // decimal.
        MediaHubUtils.logRequest("editCard", new StringBuilder().append(settings.getStoreUrl(true)).append("/member/method/editCard").append(";").append("access_token").append(" = ").append(formatter.mask(settings.getAppKey())).append(";").append("shopId").append(" = ").append(settings.getShopId()).append(";").append("channelId").append(" = ").append(settings.getChannelId()).append(";").append("userId").append(" = ").append(settings.getUserId()).append(";").append("userPaymentMethodId").append(" = ").append(Integer.toString(userPaymentMethodId)).append(";").append("n***n***").append(" = ").append(formatter.mask(nickname)).append(";").append("languageCode").append(" = ").append(settings.getLanguageCode()).toString(), settings, null);
        post.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(params, "UTF-8"));
        post.setHeaders(HttpClientManager.getInstance().createDefaultHeaders().getAllHeaders());
        return MediaHubUtils.readStream(client.execute(post).getEntity().getContent());
    }

    /**
     * Asks the server about new episodes for the user and device in settings, filtered by the
     * rating level, and returns the reply body unparsed.
     */
    public static String checkNewEpisode(HubSettings settings) throws java.io.IOException {
        org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
        org.apache.http.params.HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000);
        org.apache.http.params.HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
        org.apache.http.client.methods.HttpPost post = new org.apache.http.client.methods.HttpPost(new StringBuilder().append(settings.getStoreUrl(true)).append("/member/method/checkNewEpisode").toString());
        java.util.ArrayList params = new java.util.ArrayList();
        params.add(new org.apache.http.message.BasicNameValuePair("access_token", settings.getAppKey()));
        params.add(new org.apache.http.message.BasicNameValuePair("shopId", settings.getShopId()));
        params.add(new org.apache.http.message.BasicNameValuePair("channelId", settings.getChannelId()));
        params.add(new org.apache.http.message.BasicNameValuePair("userId", settings.getUserId()));
        params.add(new org.apache.http.message.BasicNameValuePair("deviceUid", settings.getDeviceId()));
        // getRatingLevel() is an int sent as decimal text. For example, 3 gives ratingLevel=3.
        params.add(new org.apache.http.message.BasicNameValuePair("ratingLevel", Integer.toString(settings.getRatingLevel())));
        params.add(new org.apache.http.message.BasicNameValuePair("languageCode", settings.getLanguageCode()));
        // In this log line the rating level is joined with "=" and no spaces, unlike the " = "
        // used for the other pairs. Anything that reads the log by splitting on " = " has to allow
        // for that.
        MediaHubUtils.logRequest("checkNewEpisode", new StringBuilder().append(settings.getStoreUrl(true)).append("/member/method/checkNewEpisode").append(";").append("access_token").append(" = ").append(new ContentFormatter().mask(settings.getAppKey())).append(";").append("shopId").append(" = ").append(settings.getShopId()).append(";").append("channelId").append(" = ").append(settings.getChannelId()).append(";").append("userId").append(" = ").append(settings.getUserId()).append(";").append("deviceUid").append(" = ").append(settings.getDeviceId()).append(";").append("ratingLevel").append("=").append(settings.getRatingLevel()).append(";").append("languageCode").append(" = ").append(settings.getLanguageCode()).toString(), settings, null);
        post.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(params));
        post.setHeaders(HttpClientManager.getInstance().createDefaultHeaders().getAllHeaders());
        return MediaHubUtils.readStream(client.execute(post).getEntity().getContent());
    }

    /**
     * Redeems a gift card by its redeemId for the user in settings. It can also name a product and
     * pricing type, which are sent only as a pair. It returns the reply body.
     */
    public static String registerGiftcard(HubSettings settings, String redeemId, int productId, String pricingTypeCode) throws java.io.IOException {
        org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
        org.apache.http.params.HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000);
        org.apache.http.params.HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
        org.apache.http.client.methods.HttpPost post = new org.apache.http.client.methods.HttpPost(new StringBuilder().append(settings.getStoreUrl(true)).append("/member/method/registerGiftcard").toString());
        java.util.ArrayList params = new java.util.ArrayList();
        params.add(new org.apache.http.message.BasicNameValuePair("access_token", settings.getAppKey()));
        params.add(new org.apache.http.message.BasicNameValuePair("shopId", settings.getShopId()));
        params.add(new org.apache.http.message.BasicNameValuePair("channelId", settings.getChannelId()));
        params.add(new org.apache.http.message.BasicNameValuePair("deviceId", settings.getDeviceId()));
        params.add(new org.apache.http.message.BasicNameValuePair("userId", settings.getUserId()));
        params.add(new org.apache.http.message.BasicNameValuePair("redeemId", redeemId));
        params.add(new org.apache.http.message.BasicNameValuePair("languageCode", settings.getLanguageCode()));
        String log;
        // productId and pricingTypeCode are added together or not at all. Both need a non-zero
        // productId and a non-empty code. For example, (42, "X") adds both fields, while (0, "X")
        // and (42, null) add neither.
        if (((productId != 0) && (pricingTypeCode != null)) && (!pricingTypeCode.equals(""))) {
            params.add(new org.apache.http.message.BasicNameValuePair("productId", Integer.toString(productId)));
            params.add(new org.apache.http.message.BasicNameValuePair("pricingTypeCode", pricingTypeCode));
        }
        ContentFormatter formatter = new ContentFormatter();
        // The redeem id is masked in the log, while the user, device and shop values stay plain.
        log = new StringBuilder().append(settings.getStoreUrl(true)).append("/member/method/r*******G*******").append(";").append("access_token").append(" = ").append(formatter.mask(settings.getAppKey())).append(";").append("shopId").append(" = ").append(settings.getShopId()).append(";").append("channelId").append(" = ").append(settings.getChannelId()).append(";").append("deviceId").append(" = ").append(settings.getDeviceId()).append(";").append("userId").append(" = ").append(settings.getUserId()).append(";").append("r*****Id").append(" = ").append(formatter.mask(redeemId)).append(";").append("languageCode").append(" = ").append(settings.getLanguageCode()).toString();
        // The same pair condition is checked again so that the log shows productId and
        // pricingTypeCode only when they were put in the body.
        if (((productId != 0) && (pricingTypeCode != null)) && (!pricingTypeCode.equals(""))) {
            log = new StringBuilder().append(log).append(";").append("productId").append(" = ").append(Integer.toString(productId)).append(";").append("pricingTypeCode").append(" = ").append(pricingTypeCode).toString();
        }
        MediaHubUtils.logRequest("r*******G*******", log, settings, null);
        post.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(params));
        post.setHeaders(HttpClientManager.getInstance().createDefaultHeaders().getAllHeaders());
        return MediaHubUtils.readStream(client.execute(post).getEntity().getContent());
    }

    /**
     * Reports that the popup with the given id was not shown, along with the device and shop
     * context from settings, and returns the reply body as a string.
     */
    public static String confirmPopupNotShown(HubSettings settings, int popupId) throws java.io.IOException {
        org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
        org.apache.http.params.HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000);
        org.apache.http.params.HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
        // This method alone passes false to getStoreUrl, so its request goes to whatever base URL
        // that choice returns, which may differ from the one the other methods use.
        org.apache.http.client.methods.HttpPost post = new org.apache.http.client.methods.HttpPost(new StringBuilder().append(settings.getStoreUrl(false)).append("/common/popupNotShowConfirm").toString());
        java.util.ArrayList params = new java.util.ArrayList();
        params.add(new org.apache.http.message.BasicNameValuePair("access_token", settings.getAppKey()));
        params.add(new org.apache.http.message.BasicNameValuePair("shopId", settings.getShopId()));
        params.add(new org.apache.http.message.BasicNameValuePair("channelId", settings.getChannelId()));
        // popupId is an int sent as decimal text. For example, 5 gives popupId=5.
        params.add(new org.apache.http.message.BasicNameValuePair("popupId", Integer.toString(popupId)));
        params.add(new org.apache.http.message.BasicNameValuePair("deviceId", settings.getDeviceId()));
        params.add(new org.apache.http.message.BasicNameValuePair("deviceUid", settings.getDeviceId()));
        params.add(new org.apache.http.message.BasicNameValuePair("languageCode", settings.getLanguageCode()));
        MediaHubUtils.logRequest("signIn", new StringBuilder().append(settings.getStoreUrl(false)).append("/common/popupNotShowConfirm").append(";").append("access_token").append(" = ").append(new ContentFormatter().mask(settings.getAppKey())).append(";").append("shopId").append(" = ").append(settings.getShopId()).append(";").append("channelId").append(" = ").append(settings.getChannelId()).append(";").append("popupId").append(" = ").append(popupId).append(";").append("deviceId").append(" = ").append(settings.getDeviceId()).append(";").append("deviceUid").append(" = ").append(settings.getDeviceId()).append(";").append("languageCode").append(" = ").append(settings.getLanguageCode()).toString(), settings, null);
        post.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(params));
        post.setHeaders(HttpClientManager.getInstance().createDefaultHeaders().getAllHeaders());
        // As in the other methods, the raw body comes back without a status check, and an
        // IOException from execute or readStream goes straight to the caller.
        return MediaHubUtils.readStream(client.execute(post).getEntity().getContent());
    }
}
