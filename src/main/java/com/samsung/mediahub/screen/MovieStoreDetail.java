package com.samsung.mediahub.screen;

import android.os.Bundle;

/**
 * The movie detail screen. TvStoreEpisode already holds the whole detail, purchase, download and
 * play code for a product of any type, so this adds only its own instance.
 */
public class MovieStoreDetail extends TvStoreEpisode {

	private static MovieStoreDetail instance = null;

	public static MovieStoreDetail getInstance() {
		return instance;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}
}
