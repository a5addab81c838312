package com.samsung.mediahub;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.samsung.mediahub.ScreenNavigator.Screen;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.host.StoreJobTest;
import com.samsung.mediahub.screen.MovieStoreDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A bought title downloads from its detail through the download URL. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends StoreJobTest {

    private static final String USER = "user-viewer";

    @Test
    public void aBoughtTitleDownloadsFromItsDetail() throws Exception {
        server.grant(USER, 102, "03");
        Bundle extras = new Bundle();
        extras.putInt("product_id", 102);
        ScreenNavigator.navigateWithExtras(device.top(), Screen.MOVIE_STORE_DETAIL, extras);
        assertTrue(shows(MovieStoreDetail.class, "Paper Moon Bakery"));

        // The tap signs in first; the detail then knows the title is bought and downloads it.
        device.top().findViewById(R.id.rl_download_play_now_sd).performClick();

        // The download URL of request 32 serves the stand-in's content file into the SD folder.
        java.io.File folder = new java.io.File(MediaHubUtils.getContentPath(device.app, 0, "02", 102));
        assertTrue(device.runUntil(() -> folder.listFiles() != null && folder.listFiles().length > 0
                && folder.listFiles()[0].length() == new java.io.File("stubs/server/store/content.bin").length(), 20000));
    }
}
