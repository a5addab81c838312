package com.samsung.mediahub.network.api;

import com.app.lib.core.net.http.HttpClientManager;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.contentProvider.ContentFormatter;
import com.samsung.mediahub.contentProvider.HubSettings;

import java.util.ArrayList;

/**
 * The order endpoints: payment choice, purchase, download URL, archive, first play and play
 * position. Like MediaHubServerApi, each POST goes out on a fresh client with 60 s timeouts and
 * the session's base headers, and the raw response body comes back as a String.
 */
public class OrderApiClient {

    /**
     * The URL of the payment methods that can pay for one pricing of a product (request 30),
     * fetched by the caller.
     */
    public static String buildChoosePaymentMethodsUrl(HubSettings settings, int productId, String pricingTypeCode) {
        String fullUrl = settings.getStoreUrl(true) + "/order/choosePaymentMethods" +
        "?access_token=" + settings.getAppKey() +
        "&shopId=" + settings.getShopId() +
        "&channelId=" + settings.getChannelId() +
        "&userId=" + settings.getUserId() +
        "&deviceId=" + settings.getDeviceModel() +
        "&deviceUid=" + settings.getDeviceId() +
        "&productId=" + productId +
        "&pricingTypeCode=" + pricingTypeCode +
        "&languageCode=" + settings.getLanguageCode();
        MediaHubUtils.logRequest("choosePaymentMethods", fullUrl, settings, null);
        return fullUrl;
    }

    /** Buys one pricing of a product with the payment lines of info (request 31). */
    public static String purchase(HubSettings settings, CommonStructure.PurchaseRequestInfo info) throws java.io.IOException {
        ArrayList params = baseParams(settings);
        params.add(pair("productId", Integer.toString(info.productId)));
        params.add(pair("pricingTypeCode", info.pricingTypeCode));
        params.add(pair("productTypeCode", info.productTypeCode));
        params.add(pair("freeYn", info.freeYn));
        params.add(pair("freeCount", Integer.toString(info.freeCount)));
        if ((info.reRentalYn != null) && (info.reRentalYn.equals("Y"))) {
            params.add(pair("reRentalYn", info.reRentalYn));
        }
        if (info.securityCode != null) {
            params.add(pair("securityCode", info.securityCode));
        }
        for (int i = 0; i < info.credits.size(); i++) {
            params.add(pair("credit", info.credits.get(i)));
        }
        for (int i = 0; i < info.paymentMethodAmounts.size(); i++) {
            params.add(pair("paymentMethodAmount", info.paymentMethodAmounts.get(i)));
        }
        return post(settings, "/order/method/purchase", params);
    }

    /** Asks for the download URL of one bought order item (request 32). */
    public static String requestDownloadUrl(HubSettings settings, CommonStructure.OrderRequestInfo info) throws java.io.IOException {
        ArrayList params = baseParams(settings);
        params.add(pair("orderId", Long.toString(info.orderId)));
        params.add(pair("orderItemId", Long.toString(info.orderItemId)));
        params.add(pair("productId", Integer.toString(info.productId)));
        params.add(pair("videoAttrTypeCode", info.videoAttrTypeCode));
        params.add(pair("locale", info.locale));
        return post(settings, "/order/method/downloadUrl", params);
    }

    /**
     * Archives (archiveCmd "01") or restores ("02") order items (request 38). Each element of
     * archiveInfos is a CommonStructure.ArchiveRequestInfo.
     */
    public static String archive(HubSettings settings, ArrayList archiveInfos, String archiveCmd) throws java.io.IOException {
        ArrayList params = baseParams(settings);
        params.add(pair("archiveCmd", archiveCmd));
        for (int i = 0; i < archiveInfos.size(); i++) {
            CommonStructure.ArchiveRequestInfo info = (CommonStructure.ArchiveRequestInfo) archiveInfos.get(i);
            params.add(pair("orderItemId", Long.toString(info.orderItemId)));
        }
        return post(settings, "/order/method/archive", params);
    }

    /** Records the first play of a rented title, which starts its play period (request 39). */
    public static String registerFirstPlayExpiration(HubSettings settings, CommonStructure.RegisterFirstPlayExpirationInfo info) throws java.io.IOException {
        ArrayList params = baseParams(settings);
        params.add(pair("orderId", Long.toString(info.orderId)));
        params.add(pair("productId", Integer.toString(info.productId)));
        params.add(pair("qualityCode", info.qualityCode));
        params.add(pair("firstPlayTime", info.firstPlayTime));
        return post(settings, "/order/method/registerFirstPlayExpiration", params);
    }

    /** The stored play position of a product (request 40). */
    public static String fetchLastPlayPosition(HubSettings settings, int productId) throws java.io.IOException {
        ArrayList params = baseParams(settings);
        params.add(pair("productId", Integer.toString(productId)));
        return post(settings, "/order/method/lastPlayPosition", params);
    }

    /** Stores the play position of a product (request 41). */
    public static String registerLastPlayPosition(HubSettings settings, int productId, long lastPlayPosition) throws java.io.IOException {
        ArrayList params = baseParams(settings);
        params.add(pair("productId", Integer.toString(productId)));
        params.add(pair("lastPlayPosition", Long.toString(lastPlayPosition)));
        return post(settings, "/order/method/registerLastPlayPosition", params);
    }

    private static org.apache.http.message.BasicNameValuePair pair(String name, String value) {
        return new org.apache.http.message.BasicNameValuePair(name, value);
    }

    private static ArrayList baseParams(HubSettings settings) {
        ArrayList params = new ArrayList();
        params.add(pair("access_token", settings.getAppKey()));
        params.add(pair("shopId", settings.getShopId()));
        params.add(pair("channelId", settings.getChannelId()));
        params.add(pair("userId", settings.getUserId()));
        params.add(pair("deviceId", settings.getDeviceModel()));
        params.add(pair("deviceUid", settings.getDeviceId()));
        params.add(pair("languageCode", settings.getLanguageCode()));
        return params;
    }

    private static String post(HubSettings settings, String path, ArrayList params) throws java.io.IOException {
        org.apache.http.client.HttpClient client = new org.apache.http.impl.client.DefaultHttpClient();
        org.apache.http.params.HttpConnectionParams.setConnectionTimeout(client.getParams(), 60000);
        org.apache.http.params.HttpConnectionParams.setSoTimeout(client.getParams(), 60000);
        String url = settings.getStoreUrl(true) + path;
        org.apache.http.client.methods.HttpPost post = new org.apache.http.client.methods.HttpPost(url);
        // The access token and security code are masked in the log; the other values are logged as they are.
        StringBuilder log = new StringBuilder(url);
        for (int i = 0; i < params.size(); i++) {
            org.apache.http.message.BasicNameValuePair p = (org.apache.http.message.BasicNameValuePair) params.get(i);
            String value = (p.getName().equals("access_token") || p.getName().equals("securityCode")) ? new ContentFormatter().mask(p.getValue()) : p.getValue();
            log.append(";").append(p.getName()).append(" = ").append(value);
        }
        MediaHubUtils.logRequest(path.substring(path.lastIndexOf('/') + 1), log.toString(), settings, null);
        post.setEntity(new org.apache.http.client.entity.UrlEncodedFormEntity(params, "UTF-8"));
        post.setHeaders(HttpClientManager.getInstance().createDefaultHeaders().getAllHeaders());
        return MediaHubUtils.readStream(client.execute(post).getEntity().getContent());
    }
}
