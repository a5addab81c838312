package com.samsung.mediahub.screen;

import android.os.Bundle;
import android.widget.TextView;

import com.samsung.mediahub.Main;
import com.samsung.mediahub.R;
import com.samsung.mediahub.ScreenNavigator.Screen;
import com.samsung.mediahub.contentProvider.HubSettings;
import com.samsung.mediahub.customview.MHActionBarActivity;

/**
 * The rating limit that the store set for this account (HubSettings' rating level and mark, from
 * the store's start reply); every catalogue request carries it.
 */
public class ParentalControl extends MHActionBarActivity {

	private static ParentalControl instance = null;

	public static ParentalControl getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.parental_control);
		setTitle(R.string.list_parental_control);
	}

	@Override
	protected void onResume() {
		super.onResume();
		setActionBar(this, Screen.PARENTAL_CONTROL, false);
		HubSettings settings = Main.getContentApi(this);
		String mark = settings.getRatingMark();
		((TextView) findViewById(R.id.tv_rating)).setText(getString(R.string.rating_level,
				mark != null ? mark : Integer.toString(settings.getRatingLevel())));
	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}
}
