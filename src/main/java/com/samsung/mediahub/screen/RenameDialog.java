/*
 * Builds an AlertDialog around the inflated name layout, prefilled from the intent extras, and
 * ties the activity's lifetime to that dialog: the positive button stores the typed text as the
 * result, and the dismiss listener finishes the activity.
 */
package com.samsung.mediahub.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.samsung.mediahub.R;

/**
 * The name prompt that layout class 1 opens in place of MyDevicesManaging's dialog 23: shows
 * rename_desc, starts from rename_string and returns the new name as rename_string with RESULT_OK.
 */
public class RenameDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		View layout = getLayoutInflater().inflate(R.layout.my_enter_new_name_popup, null);
		final EditText nameInput = (EditText) layout.findViewById(R.id.et_name);
		// Without extras the description and the input start empty, and the prompt still shows.
		if (extras != null) {
			((TextView) layout.findViewById(R.id.tv_desc)).setText(extras.getString("rename_desc"));
			nameInput.setText(extras.getString("rename_string"));
			// Puts the cursor after the prefilled text, so a start value of "Phone" leaves it at
			// offset 5.
			nameInput.setSelection(nameInput.getText().length());
		}

		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.rename)
				.setView(layout)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only sets the result; the click then dismisses the dialog and the
						// dismiss listener finishes, so the caller gets RESULT_OK with the text,
						// which may be empty.
						setResult(RESULT_OK, new Intent().putExtra("rename_string", nameInput.getText().toString()));
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				// OK and Cancel both end in a dismissal, so the activity closes with its dialog.
				finish();
			}
		});
		dialog.show();
	}
}
