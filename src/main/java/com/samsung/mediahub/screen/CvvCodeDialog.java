/*
 * An activity with no screen of its own that shows only an alert dialog asking for the card
 * security code. The dialog's dismissal always ends the activity, so the result the buttons set is
 * what the caller receives.
 */
package com.samsung.mediahub.screen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.samsung.mediahub.R;

/**
 * The card security code prompt that layout class 1 opens in place of PurchaseFlow's dialog 12.
 * OK returns the code as cvv_code with RESULT_OK; cancel returns RESULT_CANCELED.
 */
public class CvvCodeDialog extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		View layout = getLayoutInflater().inflate(R.layout.purchase_enter_security_code_popup, null);
		((TextView) layout.findViewById(R.id.tv_security_code_comment)).setText(R.string.enter_security_code_comment);
		final EditText codeInput = (EditText) layout.findViewById(R.id.et_security_code);
		// The typed code shows as dots instead of digits.
		codeInput.setTransformationMethod(new PasswordTransformationMethod());

		AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.enter_security_code)
				.setView(layout)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The result is set before the dialog dismisses, and the dismissal calls
						// finish, so RESULT_OK with cvv_code is the result delivered.
						setResult(RESULT_OK, new Intent().putExtra("cvv_code", codeInput.getText().toString()));
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.create();
		// Every dismissal ends the activity: OK, cancel, back or a tap outside.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
		dialog.show();
	}
}
