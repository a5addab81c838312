package com.samsung.mediahub.screen;

import android.os.Bundle;

/**
 * Help with the dialog theme state, as layout class 1 opens it.
 */
public class HelpDialog extends Help {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the dialog state is already set during creation.
		setThemeState(DIALOG_ACTIVITY);
		super.onCreate(savedInstanceState);
	}
}
