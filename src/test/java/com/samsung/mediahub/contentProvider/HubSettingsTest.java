/*
 * Checks where HubSettings points the app. With no override, the base URL is the built-in default;
 * an override written under "store_base_url" is read by later instances; and getStoreUrl(true)
 * gives the https form of the store URL.
 */
package com.samsung.mediahub.contentProvider;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.samsung.mediahub.common.MediaHubUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Where the app sends its requests. */
@RunWith(RobolectricTestRunner.class)
public class HubSettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void theStoreBaseUrlSettingPointsTheStartElsewhere() {
        assertEquals("http://content.example/store/common/store", new HubSettings(context, null).getStoreBaseUrl());

        // The override is written between two constructions, so only the second HubSettings sees
        // it.
        MediaHubUtils.updateSetting(context, "store_base_url", "http://127.0.0.1:8765/store/common/store");

        assertEquals("http://127.0.0.1:8765/store/common/store", new HubSettings(context, null).getStoreBaseUrl());
    }

    @Test
    public void secureRequestsGoOverHttpsOnce() {
        HubSettings settings = new HubSettings(context, null);

        settings.setStoreUrl("http://127.0.0.1:8765/store");
        // With true, an http URL comes back as https on the same host and port; with false, it
        // comes back exactly as it was set.
        assertEquals("https://127.0.0.1:8765/store", settings.getStoreUrl(true));
        assertEquals("http://127.0.0.1:8765/store", settings.getStoreUrl(false));

        settings.setStoreUrl("https://store.example/store");
        // A URL that is already https is returned unchanged.
        assertEquals("https://store.example/store", settings.getStoreUrl(true));
    }
}
