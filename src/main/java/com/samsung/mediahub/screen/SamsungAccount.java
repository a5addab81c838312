package com.samsung.mediahub.screen;

import android.content.Intent;
import android.os.Bundle;

import com.samsung.mediahub.ScreenNavigator;
import com.samsung.mediahub.ScreenNavigator.Screen;
import com.samsung.mediahub.customview.MHActionBarActivity;

/**
 * The account entry of the menu: opens the sign-in flow's account information
 * (account_info, as MyInformation's row does) and closes when it returns.
 */
public class SamsungAccount extends MHActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = new Bundle();
		extras.putBoolean("account_info", true);
		ScreenNavigator.navigateForResult(this, Screen.SIGN_IN_FLOW, extras, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		finish();
	}
}
