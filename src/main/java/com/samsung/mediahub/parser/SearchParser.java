/*
 * Sends favorite and search requests through ProductApi and parses the JSON replies. Each method
 * takes the string ProductApi returns as the response body and requires its first character to be
 * '{'; otherwise it logs and returns null. Favorite commands yield a result code as an IdLabel.
 * The two searches yield a GroupedList, each parsed by a different MediaHubParser method.
 */
package com.samsung.mediahub.parser;

import android.content.Context;

import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.contentProvider.HubSettings;
import com.samsung.mediahub.parser2.MediaHubParser;
import com.samsung.mediahub.network.api.ProductApi;

import java.io.IOException;

import org.json.JSONException;

public class SearchParser {

    private static final String TAG = "MediaHubParser";

    public static CommonStructure.IdLabel parseFavoriteCmd(Context context, HubSettings settings,
            int contentType, String cmd) throws JSONException, IOException {
        CommonStructure.IdLabel ret = null;
        // The reply comes straight from ProductApi.setFavorite; cmd and contentType are forwarded
        // as given, and no URL is built here.
        String res = ProductApi.setFavorite(settings, contentType, cmd);
        if (res == null) {
            MediaHubUtils.logError(TAG, "[MediaHub] responseFavoriteCmd response is NULL");
        } else {
            if (res.indexOf("{") == 0) {
                ret = MediaHubParser.parseResultCode(res);
            } else {
                MediaHubUtils.logError(TAG, "[MediaHub] responseFavoriteCmd response is : NOT JSON");
            }
        }
        return ret;
    }

    public static CommonStructure.GroupedList parseSearchResult(Context context, HubSettings settings,
            CommonStructure.SearchRequestInfo searchRequestInfo) throws JSONException, IOException {
        CommonStructure.GroupedList ret = null;
        String res = ProductApi.search(settings, searchRequestInfo);
        if (res == null) {
            MediaHubUtils.logError(TAG, "[MediaHub] responseSearchResult response is NULL");
        } else {
            if (res.indexOf("{") == 0) {
                // Both false flags pass unchanged into parseStoreList; context goes only to this
                // parser, not to ProductApi.search.
                ret = MediaHubParser.parseStoreList(context, res, false, false);
            } else {
                MediaHubUtils.logError(TAG, "[MediaHub] responseSearchResult response is : NOT JSON");
            }
        }
        return ret;
    }

    public static CommonStructure.GroupedList parseOspSearchResult(Context context, HubSettings settings,
            CommonStructure.SearchRequestInfo requestInfo) throws JSONException, IOException {
        CommonStructure.GroupedList ret = null;
        // The OSP search uses its own client call and its own parser, parseOspSearch, which takes
        // context but no flags; its reply string is held in a variable named req and parsed as the
        // body.
        String req = ProductApi.ospSearch(settings, requestInfo);
        if (req == null) {
            MediaHubUtils.logError(TAG, "[MediaHub] responseOspSearchResult response is NULL");
        } else {
            if (req.indexOf("{") == 0) {
                ret = MediaHubParser.parseOspSearch(context, req);
            } else {
                MediaHubUtils.logError(TAG, "[MediaHub] responseOspSearchResult response is : NOT JSON");
            }
        }
        return ret;
    }
}
