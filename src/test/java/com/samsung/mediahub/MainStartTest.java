/*
 * Holds three launch tests, each on a new Device. Two start a StoreProcess, reach Main and check
 * its visible texts, then stop the server. The third points the store URL at a closed port and
 * expects the network error alert.
 */
package com.samsung.mediahub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Bundle;

import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.host.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.ServerSocket;
import java.util.List;

import com.samsung.mediahub.host.StoreProcess;

@RunWith(RobolectricTestRunner.class)
public class MainStartTest {

    @Test
    public void theLaunchReachesTheHomeScreenWithTheCataloguesTitles() throws Exception {
        StoreProcess server = StoreProcess.start();
        Device device = new Device();

        device.openHome(server);

        assertTrue(device.top() instanceof Main);
        List<String> texts = Device.visibleTexts(device.top());
        assertTrue(texts.toString(), texts.contains("New movies") && texts.contains("Harbour Lights"));
        assertTrue(texts.toString(), texts.contains("TV Shows") && texts.contains("My Media"));
        // The launch flow kept the accepted terms' version, so the next start skips them.
        assertEquals("1", DownloadDatabase.getInstance(device.app).getStatusCode());
        server.stop();
    }

    @Test
    public void aStartAskedToRestartTheAppReachesTheHomeScreen() throws Exception {
        StoreProcess server = StoreProcess.start();
        Device device = new Device();
        Bundle restart = new Bundle();
        // The restart flag goes in with the launch extras, and the test checks only that the home
        // screen is still reached.
        restart.putInt("app_restart", 1);

        device.openHome(server, restart);

        assertTrue(device.top() instanceof Main);
        assertTrue(Device.visibleTexts(device.top()).contains("Harbour Lights"));
        server.stop();
    }

    @Test
    public void withTheServerDownTheAppShowsItsNetworkError() throws Exception {
        int closedPort;
        // Binding to port 0 gets a free port, and closing the socket leaves nothing listening
        // there, so connections to it are refused.
        try (ServerSocket probe = new ServerSocket(0)) {
            closedPort = probe.getLocalPort();
        }
        Device device = new Device();
        // Overrides the stored store URL before launch, so the start request goes to the closed
        // port.
        MediaHubUtils.updateSetting(device.app, "store_base_url", "http://127.0.0.1:" + closedPort + "/store/common/store");

        device.launch();
        // The wait's result is not asserted; if no alert appears within 20000 ms, the dialog below
        // is null and the test fails there.
        device.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(device.app.getString(R.string.network_or_server_unstable),
                Shadows.shadowOf(dialog).getMessage().toString());
    }
}
