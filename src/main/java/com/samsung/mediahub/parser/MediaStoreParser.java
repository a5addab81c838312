/*
 * Fetches the location media-store response and parses it in one of two ways: as a regional store
 * URL record or as a check-time result. Both methods build their request with
 * LocationUrls.getLocationMediaStoreUrl from the same settings and fetch it through
 * HttpHelper.fetchString. Each logs and returns null when the URL is null, the body is null or the
 * body does not start with '{'. Parse errors are not caught here and reach the caller as
 * JSONException or IOException.
 */
package com.samsung.mediahub.parser;

import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.contentProvider.HubSettings;
import com.samsung.mediahub.parser2.MediaHubParser;
import com.samsung.mediahub.api.url.LocationUrls;

import com.app.lib.core.net.http.HttpHelper;

import java.io.IOException;

import org.json.JSONException;

public class MediaStoreParser {

    private static final String TAG = "MediaHubParser";

    public static CommonStructure.ExtendedDetail parseMediaStore(HubSettings settings) throws JSONException, IOException {
        CommonStructure.ExtendedDetail ret = null;
        String req = LocationUrls.getLocationMediaStoreUrl(settings);
        if (req == null) {
            MediaHubUtils.logError(TAG, "[MediaHub] responseMediaStore request is : " + req);
        } else {
            String res = HttpHelper.fetchString(req);
            if (res == null) {
                MediaHubUtils.logError(TAG, "[MediaHub] responseMediaStore response is NULL");
            } else {
                if (res.indexOf("{") == 0) {
                    ret = MediaHubParser.parseRegionsStoreUrl(res);
                } else {
                    MediaHubUtils.logError(TAG,
                            "[MediaHub] responseMediaStore response is : NOT JSON");
                }
            }
        }
        return ret;
    }

    public static CommonStructure.CheckTimeResult parseCheckTime(HubSettings settings) throws JSONException, IOException {
        CommonStructure.CheckTimeResult ret = null;
        // This is the same URL builder that parseMediaStore uses, so for equal settings both
        // methods request the same address; only the MediaHubParser call that reads the body
        // differs.
        String req = LocationUrls.getLocationMediaStoreUrl(settings);
        if (req == null) {
            MediaHubUtils.logError(TAG, "[MediaHub] responseCheckTime request is : " + req);
        } else {
            String res = HttpHelper.fetchString(req);
            if (res == null) {
                MediaHubUtils.logError(TAG, "[MediaHub] responseCheckTime response is NULL");
            } else {
                if (res.indexOf("{") == 0) {
                    ret = MediaHubParser.parseCheckTime(res);
                } else {
                    MediaHubUtils.logError(TAG,
                            "[MediaHub] responseCheckTime response is : NOT JSON");
                }
            }
        }
        return ret;
    }
}
