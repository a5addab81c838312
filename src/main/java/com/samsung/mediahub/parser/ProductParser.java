/*
 * Loads product data from the server: either one product-info record for a content type, or a
 * category list covering all products for a subscription. Each method asks ProductUrls for the URL
 * and fetches the body with HttpHelper.fetchString. When the body begins with '{', it is passed to
 * MediaHubParser; otherwise the method logs and returns null.
 */
package com.samsung.mediahub.parser;

import android.content.Context;

import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.contentProvider.HubSettings;
import com.samsung.mediahub.parser2.MediaHubParser;
import com.samsung.mediahub.api.url.ProductUrls;

import com.app.lib.core.net.http.HttpHelper;

import java.io.IOException;

import org.json.JSONException;

public class ProductParser {

    private static final String TAG = "MediaHubParser";

    public static CommonStructure.ProductInfo parseProducts(Context context, HubSettings settings,
            int contentType) throws JSONException, IOException {
        CommonStructure.ProductInfo productInfo = null;
        // contentType and context go only into URL building; the parsing step below takes the
        // response text alone.
        String mUrl = ProductUrls.getProductUrl(context, settings, contentType);

        if (mUrl == null) {
            MediaHubUtils.logError(TAG, "[MediaHub] responseProducts request is : " + mUrl);
        } else {
            // Json Request
            String response = HttpHelper.fetchString(mUrl);
            if (response == null) {
                MediaHubUtils.logError(TAG, "[MediaHub] responseProducts response is NULL");
            } else {
                if (response.indexOf("{") == 0) {
                    productInfo = MediaHubParser.parseProductInfo(response);
                } else {
                    MediaHubUtils.logError(TAG, "[MediaHub] responseProducts response is : NOT JSON");
                }
            }
        }
        return productInfo;
    }

    public static CommonStructure.TrackGroup parseProductAll(HubSettings mediaHubDataInfo, String subscription,
            int muses) throws JSONException, IOException {
        CommonStructure.TrackGroup retValue = null;

        // subscription and muses are passed to getAllProductsUrl unchanged; no range or null check
        // happens here, so a null return from that builder is the only rejection this method
        // reports.
        String url = ProductUrls.getAllProductsUrl(mediaHubDataInfo, subscription, muses);
        if (url == null) {
            MediaHubUtils.logError(TAG, "[MediaHub] responseProductAll request is : " + url);
        } else {
            String res = HttpHelper.fetchString(url);

            if (res == null) {
                MediaHubUtils.logError(TAG, "[MediaHub] responseProductAll response is NULL");
            } else {
                if (res.indexOf("{") == 0) {
                    // The all-products body is read as a category list, giving a TrackGroup rather
                    // than the ProductInfo that parseProducts returns.
                    retValue = MediaHubParser.parseCategoryList(res);
                } else {
                    MediaHubUtils.logError(TAG,
                            "[MediaHub] responseProductAll response is : NOT JSON");
                }
            }
        }

        return retValue;
    }
}
