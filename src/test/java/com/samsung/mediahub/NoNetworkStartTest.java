package com.samsung.mediahub;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.net.ConnectivityManager;

import com.samsung.mediahub.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** A start without network, in a JVM of its own: the app keeps its start state in static fields. */
@RunWith(RobolectricTestRunner.class)
public class NoNetworkStartTest {

    @Test
    public void withNoNetworkAtStartTheAppShowsItsOwnNotice() {
        Device device = new Device();
        Shadows.shadowOf(device.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);

        device.launch();

        // No other application takes the notice on this device, so the app shows its own.
        String title = device.app.getString(R.string.no_network_connection);
        assertTrue(device.runUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d instanceof AlertDialog && title.equals(String.valueOf(Shadows.shadowOf((AlertDialog) d).getTitle()))),
                20000));
    }
}
