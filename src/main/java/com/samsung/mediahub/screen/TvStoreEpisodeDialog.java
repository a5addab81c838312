package com.samsung.mediahub.screen;

import android.os.Bundle;

/**
 * TvStoreEpisode with the dialog theme state, as layout class 1 opens it.
 */
public class TvStoreEpisodeDialog extends TvStoreEpisode {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so the dialog state is already set during creation.
		setThemeState(DIALOG_ACTIVITY);
		super.onCreate(savedInstanceState);
	}
}
