package com.samsung.mediahub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.screen.MyMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/**
 * The list's own controls on a movie that the server lists, bought in HD and never in the app:
 * its row's download icon and, once downloaded, its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMediaRowTest extends MyMediaJobTest {

    @Test
    public void aListedHdMovieDownloadsFromItsRowAndItsMenuRemovesTheHdFile() throws Exception {
        openAll();
        ListView list = (ListView) device.top().findViewById(R.id.lv_common);
        View row = list.getChildAt(rows(device.top()).indexOf("Harbour Lights") - list.getFirstVisiblePosition());
        device.tap(row.findViewById(R.id.iv_download));
        // Both tracks can download: the format prompt asks which; HD, its first row, is picked.
        assertTrue(device.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
        AlertDialog quality = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(device.app.getString(R.string.select_quality), shadowOf(quality).getTitle().toString());
        ListView formats = (ListView) quality.findViewById(R.id.lv_common);
        formats.performItemClick(formats.getAdapter().getView(0, null, formats), 0, 0);
        quality.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DownloadDatabase db = DownloadDatabase.getInstance(device.app);
        assertTrue(device.runUntil(() -> device.app.getString(R.string.downloaded).equals(db.getStatusText(101, "01")), 20000));

        // Its menu, HD downloaded and SD to download, removes the HD file and leaves it to download.
        assertTrue(device.runUntil(() -> device.top() instanceof MyMedia, 20000));
        int position = rows(device.top()).indexOf("Harbour Lights");
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList(device.app.getText(R.string.move_to_archive), device.app.getText(R.string.remove_hd_from_device),
                device.app.getText(R.string.download_sd), device.app.getText(R.string.view_detail)), Arrays.asList(shadowOf(menu).getItems()));
        shadowOf(menu).clickOnItem(1);
        assertTrue(device.runUntil(() -> device.app.getString(R.string.downloadable).equals(db.getStatusText(101, "01")), 20000));
    }
}
