package com.samsung.mediahub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.view.View;

import com.samsung.mediahub.common.ShowChargeDialog;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.screen.MyMedia;
import com.samsung.mediahub.screen.MyMediaDetail;

import drm.ShadowDrmManagerClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * A download over the mobile network, in a JVM of its own (the app keeps its network and download
 * state in static fields): the charge notice's answer is kept, and the downloaded title's licence is
 * asked for; the refusal is kept and shown.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest extends MyMediaJobTest {

    @Test
    public void aDownloadedTitlesLicenceIsAskedForAndTheRefusalShows() throws Exception {
        openAll();
        // Over the mobile network the charge notice asks first, and its answer is kept for the
        // next download.
        shadowOf(device.app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS,
                true, NetworkInfo.State.CONNECTED));
        shadowOf(device.app.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
        downloadHarbourLightsInHd();
        assertTrue(device.runUntil(() -> device.top() instanceof ShowChargeDialog, 20000));
        AlertDialog charge = ShadowAlertDialog.getLatestAlertDialog();
        charge.findViewById(R.id.cb_agree).performClick();
        charge.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        DownloadDatabase db = DownloadDatabase.getInstance(device.app);
        assertTrue(device.runUntil(() -> device.app.getString(R.string.downloaded).equals(db.getStatusText(101, "01")), 20000));
        assertEquals("charge_dialog_display_y", db.getChargeDisplay(101, "01"));

        // The licence is asked for and refused: the title stays unlicensed, and its detail shows the lock.
        assertTrue(device.runUntil(() -> ShadowDrmManagerClient.REFUSED.get() > 0, 20000));
        device.top().finish();
        assertTrue(device.runUntil(() -> device.top() instanceof MyMedia, 20000));
        tapRow(device.top(), rows(device.top()).indexOf("Harbour Lights"));
        assertTrue(device.runUntil(() -> device.top() instanceof MyMediaDetail
                && device.top().findViewById(R.id.iv_download_drm_lock_hd).getVisibility() == View.VISIBLE, 20000));
        assertEquals(1, db.getLicenseState(101, "01"));
    }
}
