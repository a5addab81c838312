/*
 * Fetches four kinds of server data (banner, store data, EULA, help) and turns each JSON reply
 * into a CommonStructure object. Every method follows the same three steps: ask CommonUrls for a
 * request URL, fetch it as a string with HttpHelper.fetchString, then hand the body to the
 * matching MediaHubParser method. A null URL, a null body or a body that does not begin with '{'
 * is logged and gives a null return. Callers must therefore treat null as failure, on top of the
 * declared JSONException and IOException. The methods are static and keep no state between calls.
 */
package com.samsung.mediahub.parser;

import android.content.Context;

import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.contentProvider.HubSettings;
import com.samsung.mediahub.parser2.MediaHubParser;
import com.samsung.mediahub.api.url.CommonUrls;

import com.app.lib.core.net.http.HttpHelper;

import java.io.IOException;

import org.json.JSONException;

public class CommonResponseParser {

    /**
     * Shared log tag; the other parser classes here use the same string, so their messages appear
     * under one tag.
     */
    private static final String TAG = "MediaHubParser";

    public static CommonStructure.OptionGroup parseBanner(Context context, HubSettings settings,
            String categoryName, String localeName) throws JSONException, IOException {
        CommonStructure.OptionGroup ret = null;
        String req = CommonUrls.getBannerUrl(settings, categoryName, localeName);
        // A null URL stops the method before any network call; the log line then prints the text
        // "null" because string concatenation turns a null reference into that word.
        if (req == null) {
            MediaHubUtils.logError(TAG, "[MediaHub] responseBanner request is : " + req);
        } else {
            String res = HttpHelper.fetchString(req);
            if (res == null) {
                MediaHubUtils.logError(TAG, "[MediaHub] responseBanner response is NULL");
            } else {
                // Only a body whose very first character is '{' counts as JSON: an empty string
                // gives -1, and a body starting with whitespace or '[' gives a value other than 0,
                // so all of these fall to the NOT JSON branch and the method returns null.
                if (res.indexOf("{") == 0) {
                    // The false flag is passed through unchanged to parsePromotionBanner; within
                    // this method, context is used only in this call.
                    ret = MediaHubParser.parsePromotionBanner(context, res, false);
                } else {
                    MediaHubUtils.logError(TAG, "[MediaHub] responseBanner response is : NOT JSON");
                }
            }
        }
        return ret;
    }

    public static CommonStructure.DetailInfo parseStoreData(HubSettings settings) throws JSONException, IOException {
        CommonStructure.DetailInfo ret = null;
        String req = CommonUrls.getStoreDataUrl(settings);
        if (req == null) {
            MediaHubUtils.logError(TAG, "[MediaHub] responseStoreData request is : " + req);
        } else {
            String res = HttpHelper.fetchString(req);
            if (res == null) {
                MediaHubUtils.logError(TAG, "[MediaHub] responseStoreData response is NULL");
            } else {
                if (res.indexOf("{") == 0) {
                    ret = MediaHubParser.parseMediaHubDataInfo(res);
                } else {
                    MediaHubUtils
                            .logError(TAG, "[MediaHub] responseStoreData response is : NOT JSON");
                }
            }
        }
        return ret;
    }

    public static CommonStructure.LabelQuad parseEula(HubSettings settings, String localeName) throws JSONException, IOException {
        CommonStructure.LabelQuad ret = null;
        String req = CommonUrls.getEulaUrl(settings, localeName);
        if (req == null) {
            MediaHubUtils.logError(TAG, "[MediaHub] responseMediaHubEula request is : " + req);
        } else {
            String res = HttpHelper.fetchString(req);
            if (res == null) {
                MediaHubUtils.logError(TAG, "[MediaHub] responseMediaHubEula response is NULL");
            } else {
                if (res.indexOf("{") == 0) {
                    ret = MediaHubParser.parseEula(res);
                } else {
                    MediaHubUtils.logError(TAG,
                            "[MediaHub] responseMediaHubEula response is : NOT JSON");
                }
            }
        }
        return ret;
    }

    public static CommonStructure.IdTitle parseHelp(HubSettings settings, String localeName) throws JSONException, IOException {
        CommonStructure.IdTitle ret = null;
        String req = CommonUrls.getHelpUrl(settings, localeName);
        if (req == null) {
            MediaHubUtils.logError(TAG, "[MediaHub] responseHelp request is : " + req);
        } else {
            String res = HttpHelper.fetchString(req);
            if (res == null) {
                MediaHubUtils.logError(TAG, "[MediaHub] responseHelp response is NULL");
            } else {
                if (res.indexOf("{") == 0) {
                    ret = MediaHubParser.parseHelpMessage(res);
                } else {
                    MediaHubUtils.logError(TAG, "[MediaHub] responseHelp response is : NOT JSON");
                }
            }
        }
        return ret;
    }
}
