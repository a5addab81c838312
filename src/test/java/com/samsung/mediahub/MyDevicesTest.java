/*
 * Drives sign-in from My Page, then the device list, renaming through the name prompt, and
 * removal. row builds the first list row through the adapter, listed waits until the list holds
 * exactly one device ending in the given name, and rename types into the latest alert's name field
 * and presses OK.
 */
package com.samsung.mediahub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.mediahub.host.Device;
import com.samsung.mediahub.host.StoreJobTest;
import com.samsung.mediahub.screen.MyDevicesManaging;
import com.samsung.mediahub.screen.MyPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Signing in registers the device; My Devices renames and removes it. */
@RunWith(RobolectricTestRunner.class)
public class MyDevicesTest extends StoreJobTest {

    private View row() {
        ListView list = (ListView) device.top().findViewById(R.id.lv_common);
        // Builds the row from the adapter directly rather than reading a laid-out child, so no
        // layout pass is needed.
        return list.getAdapter().getView(0, null, list);
    }

    private boolean listed(String name) {
        // The shown name ends with ". " followed by the device name, so only that suffix is
        // compared; a single row is also required.
        return device.runUntil(() -> device.top() instanceof MyDevicesManaging
                && ((ListView) device.top().findViewById(R.id.lv_common)).getAdapter().getCount() == 1
                && ((TextView) row().findViewById(R.id.tv_device_name)).getText().toString().endsWith(". " + name), 20000);
    }

    private void rename(String name) {
        // Clearing first means the wait below sees only the prompt this tap opens, not an older
        // dialog.
        ShadowAlertDialog.reset();
        device.tap(R.id.btn_rename);
        assertTrue(device.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.et_name)).setText(name);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks the click posted on the main looper, such as the result and the
        // dismissal, before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aSignedInDeviceIsListedRenamedAndRemoved() throws Exception {
        // One episode of a season with two: the sign-in tells of the new one.
        server.grant(USER, 2111, "03");
        // The first My Page tap runs the sign-in, which also posts the notification read below.
        shadowOf(device.top()).clickMenuItem(R.id.om_my_page);
        assertTrue(shows(MyPage.class, "Purchase history"));
        NotificationManager notifications = device.app.getSystemService(NotificationManager.class);
        // Inflates the notification's remote view to read its total text.
        assertEquals("( 1 )", ((TextView) shadowOf(notifications).getNotification(211).contentView
                .apply(device.app, null).findViewById(R.id.tv_total)).getText().toString());

        // Signed in, the account stays on the device: the next My Page tap opens it at once.
        device.top().finish();
        assertTrue(device.runUntil(() -> device.top() instanceof Main, 20000));
        shadowOf(device.top()).clickMenuItem(R.id.om_my_page);
        // The next started activity is MyPage itself, which shows that the account stayed on the
        // device and no sign-in came first.
        assertEquals(MyPage.class.getName(), shadowOf(device.app).peekNextStartedActivity().getComponent().getClassName());
        assertTrue(shows(MyPage.class, "Purchase history"));

        int entry = 0;
        // Looks for the entry by name instead of a fixed position; if it is missing, get throws
        // and the test fails.
        while (!MyPage.getCategoryList(device.app).get(entry).categoryName.equals("Managing my devices")) {
            entry++;
        }
        tapRow(device.top(), entry);
        String imei = Main.getContentApi(device.app).getDeviceId();
        assertTrue(listed(imei));

        // An empty name is refused with a toast.
        rename("");
        assertEquals(device.app.getString(R.string.edit_device_name_toast), ShadowToast.getTextOfLatestToast());
        rename("Living room");
        assertTrue(listed("Living room"));

        device.tap(R.id.btn_remove);
        // The neutral button confirms the removal.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertTrue(device.runUntil(() -> !Device.visibleTexts(device.top()).contains("Living room"), 20000));
    }
}
