package com.samsung.mediahub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.screen.MyMedia;
import com.samsung.mediahub.screen.MyMediaDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * A downloaded title plays in the phone's video player, in a JVM of its own (the app keeps its
 * download state in static fields).
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest extends MyMediaJobTest {

    @Test
    public void aDownloadedMoviePlaysInThePlayerFromWhereItPaused() throws Exception {
        openAll();
        downloadHarbourLightsInHd();
        DownloadDatabase db = DownloadDatabase.getInstance(device.app);
        assertTrue(device.runUntil(() -> device.app.getString(R.string.downloaded).equals(db.getStatusText(101, "01")), 20000));
        device.top().finish();
        assertTrue(device.runUntil(() -> device.top() instanceof MyMedia, 20000));
        tapRow(device.top(), rows(device.top()).indexOf("Harbour Lights"));
        assertTrue(shows(MyMediaDetail.class, "Harbour Lights"));

        // Play now hands the player the file and the title; the player tells where it paused, and
        // the next Play now hands it that position.
        Intent play = playNowHd();
        assertEquals("host.player", device.answering(play));
        assertEquals("video/*", play.getType());
        assertTrue(play.getData().getPath(), new File(play.getData().getPath()).isFile());
        assertEquals("Harbour Lights", play.getStringExtra("title_of_movie"));
        device.app.sendBroadcast(new Intent("com.sec.android.app.videoplayer.PAUSED_POSITION").putExtra("paused_position", 754000L));
        assertEquals(754000L, playNowHd().getLongExtra("paused_position", 0));
    }

    /** Taps Play now HD, a while after any other tap, and answers what the player received. */
    private Intent playNowHd() {
        device.runUntil(() -> false, 1000);
        int before = device.handedOver.size();
        assertTrue(device.top().findViewById(R.id.btn_play_now_hd).isEnabled());
        device.top().findViewById(R.id.btn_play_now_hd).performClick();
        assertTrue(device.runUntil(() -> device.handedOver.size() > before, 20000));
        return device.handedOver.get(before);
    }
}
