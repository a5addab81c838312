/*
 * Receives package-added broadcasts and, when the added package equals yosemitePackage, disables
 * this app's own package through PackageManager. Other actions, a null intent or context, and
 * other package names only produce log lines.
 */
package com.samsung.mediahub;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.samsung.mediahub.common.MediaHubUtils;

public class MHDisableReciever extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {

		
		MediaHubUtils.logInfo("MediaHubAPP","MHDisable Receiver");
		if(intent != null && context != null){
			PackageManager packageManager = context.getPackageManager();
	
			String action = intent.getAction(); 
			if(action == null){
				MediaHubUtils.logInfo("MediaHubAPP","MHDisable Receiver action null");
			}else{
	            if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
	            	// The scheme-specific part of a package data URI is the bare package name.
	            	String packageName = intent.getData().getSchemeSpecificPart();
	            	MediaHubUtils.logInfo("MediaHubAPP","MHDisable Receiver PackageName = "+packageName);
	            	// Comparing from the constant side means a null package name yields false
	            	// rather than an exception.
	            	if(yosemitePackage.equals(packageName)){
	            		MediaHubUtils.logInfo("MediaHubAPP","MediaHub Disable");
	            		// Two state changes are applied in turn, disabled-by-user and then
	            		// disabled; DONT_KILL_APP keeps the running process alive while they take
	            		// effect.
	            		packageManager.setApplicationEnabledSetting(context.getPackageName(),
	            			    PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER , PackageManager.DONT_KILL_APP);
	            		packageManager.setApplicationEnabledSetting(context.getPackageName(),
	            			    PackageManager.COMPONENT_ENABLED_STATE_DISABLED , PackageManager.DONT_KILL_APP);
			            		
	            	}
	            }
			}
		}
	}
	
	String  yosemitePackage    = "com.sec.msc.android.yosemite";
}
