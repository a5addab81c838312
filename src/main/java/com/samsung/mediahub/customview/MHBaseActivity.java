/*
 * Base activity group that adapts layout metrics to the device, locks orientation and, in
 * onCreate, picks a theme from the screen layout class, orientation, screen size class and
 * activityState.
 */
package com.samsung.mediahub.customview;

import android.app.ActivityGroup;
import android.os.Bundle;

import com.samsung.mediahub.R;
import com.samsung.mediahub.UiCompat;
import com.samsung.mediahub.helper.NetworkHelper;
import com.samsung.mediahub.config.LayoutMetrics;
import com.samsung.mediahub.common.MediaHubUtils;

public class MHBaseActivity extends ActivityGroup {
	public static int DIALOG_ACTIVITY = 0;
	public static int TAB_ACTIVITY = 1;
	public static int NORMAL_ACTIVITY = 2;
	private boolean isDialog = false;
	
	/**
	 * Read only in onCreate, so subclasses must call setThemeState before super.onCreate for it to
	 * affect the theme.
	 */
	private int activityState = NORMAL_ACTIVITY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		LayoutMetrics.applyLayoutForDevice(this);
		MediaHubUtils.lockOrientation(this);
		// In the first branch every state except DIALOG_ACTIVITY gets the same theme. Otherwise
		// only TAB_ACTIVITY picks by orientation and size class, and every other state gets the
		// default theme.
		if (NetworkHelper.getScreenLayoutClass(this) == 1) {
			if(activityState != DIALOG_ACTIVITY){
				UiCompat.setActivityTheme(this, R.style.Theme_MediaHubDeviceDefaultTablet);				
			}
		} else {
			if(activityState == TAB_ACTIVITY){
				if (MediaHubUtils.isLandscape(this)) {
					if (NetworkHelper.getScreenSizeClass(this) == 5 || NetworkHelper.getScreenSizeClass(this) == 6 )
						UiCompat.setActivityTheme(this, R.style.Theme_MediaHubDeviceDefaultWVGAPhoneLand);
					else
						UiCompat.setActivityTheme(this, R.style.Theme_MediaHubDeviceDefaultPhoneLand);
				} else {
					UiCompat.setActivityTheme(this, R.style.Theme_MediaHubDeviceDefaultPhone);
				}				
			}else{
				UiCompat.setActivityTheme(this, R.style.Theme_MediaHubDeviceDefault);
			}
		}
	}
	
	public void setThemeState(int aState){
		activityState = aState;
	}
}
