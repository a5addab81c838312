/*
 * Shows MyMediaDetail with its theme state set to DIALOG_ACTIVITY before the parent's creation
 * runs.
 */
package com.samsung.mediahub.screen;

import android.os.Bundle;

public class MyMediaDetailDialog extends MyMediaDetail {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setThemeState(DIALOG_ACTIVITY);
		super.onCreate(savedInstanceState);
		
	}
}
