package com.samsung.mediahub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.ListView;

import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.host.Device;
import com.samsung.mediahub.screen.MyMedia;
import com.samsung.mediahub.screen.MyMediaDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** What an order leaves the user: a bought title with no licence left, and a rental. */
@RunWith(RobolectricTestRunner.class)
public class MyMediaRightsTest extends MyMediaJobTest {

    @Test
    public void aTitleWithNoLicenceLeftIsOfferedAgainAndARentalStaysDownloadableWhenItsFileGoes() throws Exception {
        server.grant(USER, 103, "01", 0);
        server.grant(USER, 102, "04");
        openAll();
        openDetail("Iron Ridge");
        // Expired: the purchase area offers the title again (its HD rent, on offer beside its buy,
        // gives way to the buy), and nothing downloads.
        assertTrue(device.runUntil(() -> device.shows(R.id.btn_buy)
                && Device.visibleTexts(device.top()).contains("$12.99"), 20000));
        assertFalse(device.shows(R.id.rl_download_play_now_hd) || device.shows(R.id.rl_download_play_now_sd));
        device.top().finish();

        // The rental, before its due date, downloads from its detail.
        assertTrue(device.runUntil(() -> device.top() instanceof MyMedia, 20000));
        openDetail("Paper Moon Bakery");
        assertTrue(device.runUntil(() -> device.shows(R.id.rl_download_play_now_sd), 20000));
        device.tap(R.id.rl_download_play_now_sd);
        DownloadDatabase db = DownloadDatabase.getInstance(device.app);
        assertTrue(device.runUntil(() -> device.app.getString(R.string.downloaded).equals(db.getStatusText(102, "02")), 20000));

        // Remove from device, in the list's menu of the title, leaves it to download again.
        device.top().finish();
        assertTrue(device.runUntil(() -> device.top() instanceof MyMedia, 20000));
        int row = rows(device.top()).indexOf("Paper Moon Bakery");
        ListView list = (ListView) device.top().findViewById(R.id.lv_common);
        list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(1);
        assertEquals(device.app.getString(R.string.downloadable), db.getStatusText(102, "02"));
    }

    private void openDetail(String title) {
        tapRow(device.top(), rows(device.top()).indexOf(title));
        assertTrue(shows(MyMediaDetail.class, title));
    }
}
