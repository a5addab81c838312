package com.samsung.mediahub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RemoteViewsService;

import com.samsung.mediahub.common.CommonStructure.ProductDetail;
import com.samsung.mediahub.customview.LeftMenuAdapter;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.host.StoreJobTest;
import com.samsung.mediahub.screen.MyMedia;
import com.samsung.mediahub.screen.MyMediaDetail;
import com.samsung.mediahub.screen.MyMediaNesting;
import com.samsung.mediahub.widget.ListWidgetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** My Media loads the user's titles from the store when it first opens, signed in from its tab. */
@RunWith(RobolectricTestRunner.class)
public class MyMediaTest extends StoreJobTest {

    private static final String USER = "user-viewer";

    /** Signs in from the My Media tab and taps "All" in its category list. */
    private void openAll() throws Exception {
        server.grant(USER, 101, "01");
        server.grant(USER, 104, "03");
        server.grant(USER, 2111, "03");
        server.grant(USER, 2112, "03");
        device.top().getActionBar().getTabAt(3).select();
        ListView[] categories = new ListView[1];
        assertTrue(device.runUntil(() -> (categories[0] = categoryList(device.top().getWindow().getDecorView())) != null
                && Main.getContentApi(device.app).getUserId() != null, 20000));
        categories[0].performItemClick(categories[0].getAdapter().getView(0, null, categories[0]), 0, 0);
        assertTrue(device.runUntil(() -> device.top() instanceof MyMedia && rows(device.top()).size() == 3, 20000));
    }

    /** Opens the movie's detail from the list and downloads it in HD. */
    private void downloadHarbourLightsInHd() {
        tapRow(device.top(), rows(device.top()).indexOf("Harbour Lights"));
        assertTrue(shows(MyMediaDetail.class, "Harbour Lights"));
        device.top().findViewById(R.id.rl_download_play_now_hd).performClick();
        assertTrue(device.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void allListsTheTitlesAndASeriesItsEpisodesAndAMovieDownloads() throws Exception {
        openAll();
        List<String> titles = rows(device.top());
        assertTrue(titles.toString(), titles.contains("Harbour Lights") && titles.contains("The Quiet Neighbours")
                && titles.contains("The Long Valley, Season 1"));

        tapRow(device.top(), titles.indexOf("The Long Valley, Season 1"));
        assertTrue(device.runUntil(() -> device.top() instanceof MyMediaNesting && !(device.top() instanceof MyMedia)
                && rows(device.top()).size() == 2, 20000));
        assertEquals(List.of("First Light", "Dry Creek"), rows(device.top()));
        tapRow(device.top(), 0);
        assertTrue(shows(MyMediaDetail.class, "First Light"));
        device.top().finish();
        assertTrue(device.runUntil(() -> device.top() instanceof MyMediaNesting, 20000));
        device.top().finish();

        // The movie's detail downloads it, and the list widget then lists it.
        assertTrue(device.runUntil(() -> device.top() instanceof MyMedia, 20000));
        downloadHarbourLightsInHd();
        DownloadDatabase db = DownloadDatabase.getInstance(device.app);
        assertTrue(device.runUntil(() -> device.app.getString(R.string.downloaded).equals(db.getStatusText(101, "01")), 20000));
        RemoteViewsService.RemoteViewsFactory widget = Robolectric.setupService(ListWidgetService.class)
                .onGetViewFactory(new Intent(device.app, ListWidgetService.class));
        widget.onCreate();
        widget.onDataSetChanged();
        assertEquals(1, widget.getCount());
    }

    @Test
    public void aTitleMovesToTheArchiveAndBack() throws Exception {
        openAll();
        int row = rows(device.top()).indexOf("The Quiet Neighbours");
        ListView list = (ListView) device.top().findViewById(R.id.lv_common);
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0); // Move to archive
        AlertDialog archiving = ShadowAlertDialog.getLatestAlertDialog();
        archiving.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String archive = device.app.getString(R.string.archive);
        DownloadDatabase db = DownloadDatabase.getInstance(device.app);
        assertTrue(device.runUntil(() -> archive.equals(db.getStatusText(104, "02")), 20000));

        // The archive lists it, and Restore to My Media brings it back.
        device.top().finish();
        assertTrue(device.runUntil(() -> device.top() instanceof Main, 20000));
        ListView categories = categoryList(device.top().getWindow().getDecorView());
        categories.performItemClick(categories.getAdapter().getView(5, null, categories), 5, 5);
        assertTrue(device.runUntil(() -> device.top() instanceof MyMedia && rows(device.top()).contains("The Quiet Neighbours"), 20000));
        list = (ListView) device.top().findViewById(R.id.lv_common);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Restore to My Media
        assertTrue(device.runUntil(() -> !archive.equals(db.getStatusText(104, "02")), 20000));
    }

    @Test
    public void aDownloadedTitlesLicenceIsAskedForAndTheRefusalShows() throws Exception {
        openAll();
        downloadHarbourLightsInHd();

        // The licence server refuses: the title is recorded unlicensed and its detail shows the lock.
        DownloadDatabase db = DownloadDatabase.getInstance(device.app);
        assertTrue(device.runUntil(() -> db.getLicenseState(101, "01") == 1, 20000));
        device.top().finish();
        assertTrue(device.runUntil(() -> device.top() instanceof MyMedia, 20000));
        tapRow(device.top(), rows(device.top()).indexOf("Harbour Lights"));
        assertTrue(device.runUntil(() -> device.top() instanceof MyMediaDetail
                && device.top().findViewById(R.id.iv_download_drm_lock_hd).getVisibility() == View.VISIBLE, 20000));
        assertEquals(1, db.getLicenseState(101, "01"));
    }

    private static List<String> rows(android.app.Activity a) {
        ListView list = (ListView) a.findViewById(R.id.lv_common);
        List<String> titles = new ArrayList<>();
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            titles.add(((ProductDetail) list.getAdapter().getItem(i)).productTitle);
        }
        return titles;
    }

    /** The My Media tab's category list (All, Downloading, ...), when it shows. */
    private static ListView categoryList(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof ListView && ((ListView) v).getAdapter() instanceof LeftMenuAdapter) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = categoryList(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
