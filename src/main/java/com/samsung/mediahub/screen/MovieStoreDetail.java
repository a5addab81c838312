package com.samsung.mediahub.screen;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import com.samsung.mediahub.R;
import com.samsung.mediahub.ScreenNavigator;

/**
 * The movie detail screen. TvStoreEpisode already holds the whole detail, purchase, download and
 * play code for a product of any type; this adds its own instance, the movie's title and help,
 * and leaves out the episode's way to its season.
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
	protected void onResume() {
		super.onResume();
		setActionBarTitle(getString(R.string.movie_details));
		findViewById(R.id.btn_all_episode).setVisibility(View.GONE);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.om_help) {
			Bundle bundle = new Bundle();
			bundle.putString("help_screen_id", "0120");
			ScreenNavigator.navigateWithExtras(this, ScreenNavigator.Screen.HELP, bundle);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}
}
