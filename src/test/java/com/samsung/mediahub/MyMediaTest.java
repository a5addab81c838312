/*
 * Drives the My Media screens. One test goes from the full list into a series' episodes and an
 * episode's detail, then downloads Harbour Lights and checks its download record and the list
 * widget. The other archives a title from its long-press menu and restores it from the archive,
 * reached through Main. Each asynchronous step is awaited with device.runUntil on a condition
 * rather than a fixed pause.
 */
package com.samsung.mediahub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViewsService;

import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.screen.MyMedia;
import com.samsung.mediahub.screen.MyMediaDetail;
import com.samsung.mediahub.screen.MyMediaNesting;
import com.samsung.mediahub.widget.ListWidgetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** My Media loads the user's titles from the store when it first opens, signed in from its tab. */
@RunWith(RobolectricTestRunner.class)
public class MyMediaTest extends MyMediaJobTest {

    @Test
    public void allListsTheTitlesAndASeriesItsEpisodesAndAMovieDownloads() throws Exception {
        openAll();
        List<String> titles = rows(device.top());
        // The list's texts are the failure message, so a missing title shows what was listed
        // instead.
        assertTrue(titles.toString(), titles.contains("Harbour Lights") && titles.contains("The Quiet Neighbours")
                && titles.contains("The Long Valley, Season 1"));

        tapRow(device.top(), titles.indexOf("The Long Valley, Season 1"));
        // Waiting for exactly two rows makes sure the episodes have loaded before they are
        // compared, and excluding MyMedia keeps the wait from passing on the list just left.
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
        // The widget's factory is built from the service directly, and onCreate and then
        // onDataSetChanged run before getCount reads it; a count of 1 means the downloaded title
        // is its only entry.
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
        // The long-click listener is called directly with no row view, and the position is passed
        // as the id as well.
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0); // Move to archive
        // Choosing Move to archive opens a confirmation, so its positive button must be pressed
        // before the status changes.
        AlertDialog archiving = ShadowAlertDialog.getLatestAlertDialog();
        archiving.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String archive = device.app.getString(R.string.archive);
        DownloadDatabase db = DownloadDatabase.getInstance(device.app);
        assertTrue(device.runUntil(() -> archive.equals(db.getStatusText(104, "02")), 20000));

        // The archive lists it, and Restore to My Media brings it back.
        device.top().finish();
        assertTrue(device.runUntil(() -> device.top() instanceof Main, 20000));
        ListView categories = categoryList(device.top().getWindow().getDecorView());
        // Category row 5 must lead to a My Media screen that lists the archived title, which the
        // wait below checks.
        categories.performItemClick(categories.getAdapter().getView(5, null, categories), 5, 5);
        assertTrue(device.runUntil(() -> device.top() instanceof MyMedia && rows(device.top()).contains("The Quiet Neighbours"), 20000));
        list = (ListView) device.top().findViewById(R.id.lv_common);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // Restore to My Media
        // Only leaving the archive status is checked, not which status the title returns to.
        assertTrue(device.runUntil(() -> !archive.equals(db.getStatusText(104, "02")), 20000));
    }
}
