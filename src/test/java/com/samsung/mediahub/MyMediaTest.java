package com.samsung.mediahub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.samsung.mediahub.ScreenNavigator.Screen;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.contentProvider.ContentProviderHelper;
import com.samsung.mediahub.contentProvider.ResultCache;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.download.DownloadHelper;
import com.samsung.mediahub.host.StoreJobTest;
import com.samsung.mediahub.screen.MovieStoreDetail;
import com.samsung.mediahub.screen.MyMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My Media lists the purchases the store holds for the account. */
@RunWith(RobolectricTestRunner.class)
public class MyMediaTest extends StoreJobTest {

    private static final String USER = "user-viewer";

    @Test
    public void myMediaListsThePurchasesTheStoreHolds() throws Exception {
        server.grant(USER, 104, "03");
        Bundle extras = new Bundle();
        extras.putInt("product_id", 104);
        ScreenNavigator.navigateWithExtras(device.top(), Screen.MOVIE_STORE_DETAIL, extras);
        assertTrue(shows(MovieStoreDetail.class, "The Quiet Neighbours"));
        device.top().findViewById(R.id.rl_download_play_now_sd).performClick();
        assertTrue(shows(MovieStoreDetail.class, "License buy / SD"));

        // The refresh of My Media: request 37, and the rows saved as the screen saves them.
        long id = ContentProviderHelper.getInstance().sendRequest(37, new Bundle());
        Object[] answer = new Object[1];
        assertTrue(device.runUntil(() -> (answer[0] = ResultCache.removeObject(id)) != null, 20000));
        CommonStructure.SectionGroup reply = (CommonStructure.SectionGroup) answer[0];
        assertEquals(0, reply.resultCode);
        DownloadDatabase.getInstance(device.app).saveProducts(device.app, DownloadHelper.getInstance(), reply.myMediaList);

        Bundle category = new Bundle();
        category.putInt("my_media_category_order", 0);
        ScreenNavigator.navigateWithExtras(device.top(), Screen.MY_MEDIA, category);
        assertTrue(shows(MyMedia.class, "The Quiet Neighbours"));
    }
}
