package com.samsung.mediahub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.samsung.mediahub.common.Eula;
import com.samsung.mediahub.host.Device;
import com.samsung.mediahub.host.StoreJobTest;
import com.samsung.mediahub.screen.MyPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A device removed from its account by another device is de-authorised at its next start, and
 * signs in again from My Page.
 */
@RunWith(RobolectricTestRunner.class)
public class DeauthorisationTest extends StoreJobTest {

    @Test
    public void aRemovedDeviceIsToldAtItsNextStartAndGoesOn() throws Exception {
        shadowOf(device.top()).clickMenuItem(R.id.om_my_page);
        assertTrue(shows(MyPage.class, "Purchase history"));
        server.removeDeviceFromAnother(USER, Main.getContentApi(device.app).getDeviceId());

        ShadowAlertDialog.reset();
        device.launch();
        String title = device.app.getString(R.string.de_authorization);
        assertTrue(device.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle())), 20000));
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(device.app.getString(R.string.de_authorized), shadowOf(notice).getMessage().toString());

        // OK: the device leaves the account and drops its data; the terms come again, then the store.
        notice.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(device.runUntil(() -> device.top() instanceof Eula, 20000));
        device.tap(R.id.cb_agree);
        device.tap(R.id.btn_accept);
        assertTrue(device.runUntil(() -> device.top() instanceof Main && Device.visibleTexts(device.top()).contains("Harbour Lights"), 20000));
        assertEquals(null, Main.getContentApi(device.app).getUserId());

        // My Page signs the user in again.
        shadowOf(device.top()).clickMenuItem(R.id.om_my_page);
        assertTrue(shows(MyPage.class, "Purchase history"));
        assertEquals(USER, Main.getContentApi(device.app).getUserId());
    }
}
