package com.samsung.mediahub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.screen.MyMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * A downloaded title plays in the phone's video player, in a JVM of its own (the app keeps its
 * download state in static fields).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlaybackTest extends MyMediaJobTest {

    @Test
    public void aDownloadedMoviePlaysInThePlayerFromWhereItPaused() throws Exception {
        openAll();
        downloadHarbourLightsInHd();
        // The stand-in server's file comes in at once, so each frame drawn during the download is
        // looked at for its progress.
        boolean[] progressShown = new boolean[1];
        device.top().getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(
                () -> progressShown[0] |= device.shows(R.id.ll_download_control_hd)
                        && device.shows(R.id.pb_download_hd) && device.shows(R.id.tv_download_size_hd));

        // Once downloaded, the open detail offers Play now and no progress.
        DownloadDatabase db = DownloadDatabase.getInstance(device.app);
        TextView hd = (TextView) device.top().findViewById(R.id.tv_download_hd);
        assertTrue(device.runUntil(() -> device.app.getString(R.string.downloaded).equals(db.getStatusText(101, "01"))
                && device.app.getString(R.string.play_now).equals(hd.getText().toString())
                && device.shows(R.id.rl_download_play_now_hd) && !device.shows(R.id.ll_download_control_hd), 20000));
        assertTrue(progressShown[0]);
        assertTrue(device.readable(R.id.tv_download_hd));

        // Play now hands the player the file and the title; the player tells where it paused, and
        // the next Play now hands it that position.
        Intent play = playNowHd();
        assertEquals("host.player", device.answering(play));
        assertEquals("video/*", play.getType());
        assertTrue(play.getData().getPath(), new File(play.getData().getPath()).isFile());
        assertEquals("Harbour Lights", play.getStringExtra("title_of_movie"));
        device.app.sendBroadcast(new Intent("com.sec.android.app.videoplayer.PAUSED_POSITION").putExtra("paused_position", 754000L));
        assertEquals(754000L, playNowHd().getLongExtra("paused_position", 0));

        // The list's row of the downloaded movie shows no download controls.
        device.top().finish();
        assertTrue(device.runUntil(() -> device.top() instanceof MyMedia, 20000));
        ListView list = (ListView) device.top().findViewById(R.id.lv_common);
        View row = list.getChildAt(rows(device.top()).indexOf("Harbour Lights") - list.getFirstVisiblePosition());
        assertFalse(row.findViewById(R.id.btn_stop).isShown() || row.findViewById(R.id.pb_download).isShown());
    }

    /** Taps Play now and answers what the player received. */
    private Intent playNowHd() {
        int before = device.handedOver.size();
        device.tap(R.id.rl_download_play_now_hd);
        assertTrue(device.runUntil(() -> device.handedOver.size() > before, 20000));
        return device.handedOver.get(before);
    }
}
