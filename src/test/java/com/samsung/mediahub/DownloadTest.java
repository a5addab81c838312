package com.samsung.mediahub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import android.os.Bundle;

import com.samsung.mediahub.ScreenNavigator.Screen;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.host.StoreJobTest;
import com.samsung.mediahub.screen.DeleteAllContent;
import com.samsung.mediahub.screen.MyPage;
import com.samsung.mediahub.screen.MovieStoreDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A bought title downloads from its detail through the download URL, and Delete all contents removes it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest extends StoreJobTest {

    @Test
    public void aBoughtTitleDownloadsFromItsDetail() throws Exception {
        server.grant(USER, 102, "03");
        Bundle extras = new Bundle();
        extras.putInt("product_id", 102);
        ScreenNavigator.navigateWithExtras(device.top(), Screen.MOVIE_STORE_DETAIL, extras);
        assertTrue(shows(MovieStoreDetail.class, "Paper Moon Bakery"));

        // Buy signs in first; the detail then knows the title is bought and offers its download.
        device.tap(R.id.btn_buy);
        assertTrue(device.runUntil(() -> device.top() instanceof MovieStoreDetail && device.shows(R.id.rl_download_play_now_sd), 20000));
        device.tap(R.id.rl_download_play_now_sd);

        // The download URL of request 32 serves the stand-in's content file into the SD folder.
        java.io.File folder = new java.io.File(MediaHubUtils.getContentPath(device.app, 0, "02", 102));
        assertTrue(device.runUntil(() -> folder.listFiles() != null && folder.listFiles().length > 0
                && folder.listFiles()[0].length() == new java.io.File("stubs/server/store/content.bin").length(), 20000));

        // My Page's Delete all contents, OK: the files go, the widgets are told, the screen closes.
        ScreenNavigator.navigateWithExtras(device.top(), Screen.MY_PAGE, null);
        assertTrue(shows(MyPage.class, "Purchase history"));
        tapRow(device.top(), MyPage.getCategoryList(device.app).size() - 1);
        assertTrue(device.runUntil(() -> device.top() instanceof DeleteAllContent
                && ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(device.runUntil(() -> device.top() instanceof MyPage, 20000));
        assertEquals(device.app.getString(R.string.toast_deleting_done), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(device.app).getBroadcastIntents().stream()
                .anyMatch(i -> "com.samsung.mediahub.widget.update".equals(i.getAction())));
        assertFalse(folder.exists() && folder.listFiles().length > 0);
    }
}
