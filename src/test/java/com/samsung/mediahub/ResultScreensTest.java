/*
 * Builds each prompt or notice activity directly with Robolectric and checks what it hands back.
 * The rename prompt pre-fills and returns a name, the security-code prompt returns its code, and
 * the storage notice finishes on a media-mounted broadcast. The prompts show an AlertDialog that
 * the shared ok helper fills in and confirms.
 */
package com.samsung.mediahub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.samsung.mediahub.screen.CvvCodeDialog;
import com.samsung.mediahub.screen.RenameDialog;
import com.samsung.mediahub.screen.SDCardUnmount;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** The small screens that answer their caller: the prompts of layout class 1 and the storage notice. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreensTest {

    /**
     * Types into the newest dialog's field and presses OK, then idles the main looper so that work
     * the click posts, such as finishing with a result, runs before the caller asserts.
     */
    private static void ok(int editId, String text) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(editId)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theRenamePromptStartsFromTheNameAndReturnsTheNewOne() {
        Intent intent = new Intent().putExtra("rename_string", "Phone").putExtra("rename_desc", "Name it");
        // setup carries the activity through create, start and resume, so its dialog is already
        // shown.
        Activity prompt = Robolectric.buildActivity(RenameDialog.class, intent).setup().get();
        EditText name = (EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.et_name);
        assertEquals("Phone", name.getText().toString());

        ok(R.id.et_name, "Tablet");

        assertTrue(prompt.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(prompt).getResultCode());
        assertEquals("Tablet", shadowOf(prompt).getResultIntent().getStringExtra("rename_string"));
    }

    @Test
    public void theSecurityCodePromptReturnsTheCode() {
        Activity prompt = Robolectric.buildActivity(CvvCodeDialog.class).setup().get();

        ok(R.id.et_security_code, "123");

        assertEquals(Activity.RESULT_OK, shadowOf(prompt).getResultCode());
        assertEquals("123", shadowOf(prompt).getResultIntent().getStringExtra("cvv_code"));
    }

    @Test
    public void theStorageNoticeClosesWhenTheStorageReturns() {
        Activity notice = Robolectric.buildActivity(SDCardUnmount.class).setup().get();
        // While the notice runs, a static getInstance returns it.
        assertEquals(notice, SDCardUnmount.getInstance());

        notice.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file:///sdcard")));
        // Idling runs the broadcast's delivery on the main looper before the finishing check.
        ShadowLooper.idleMainLooper();

        assertTrue(notice.isFinishing());
    }
}
