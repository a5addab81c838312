package com.samsung.mediahub.screen;

import android.content.DialogInterface;
import android.os.Bundle;

import com.samsung.mediahub.ScreenNavigator.Screen;
import com.samsung.mediahub.common.CommonDialog;
import com.samsung.mediahub.customview.MHActionBarActivity;

/**
 * Where downloads are stored: the storage choice dialog (setting my_storage); the screen closes
 * with it.
 */
public class MyStorage extends MHActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBar(this, Screen.MY_STORAGE, false);
		CommonDialog.showStorageChoice(this).setDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});
	}
}
