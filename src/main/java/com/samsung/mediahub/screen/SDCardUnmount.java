/*
 * Registers a receiver for mount broadcasts on creation and finishes on the first one it gets; the
 * static instance lets other code reach the open screen, and onDestroy clears it and unregisters
 * the receiver.
 */
package com.samsung.mediahub.screen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.samsung.mediahub.R;
import com.samsung.mediahub.customview.MHBaseActivity;

/**
 * Shown while the storage that holds the downloads is removed; closes when it is mounted again.
 */
public class SDCardUnmount extends MHBaseActivity {

	private static SDCardUnmount instance = null;

	public static SDCardUnmount getInstance() {
		return instance;
	}

	private BroadcastReceiver mountReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		setContentView(R.layout.sdcard_unmount);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		// Mount broadcasts carry a file: URI for the volume, and a filter without a data scheme
		// would not match them.
		filter.addDataScheme("file");
		registerReceiver(mountReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		instance = null;
		// Pairs with the registration in onCreate, so the receiver does not outlive the activity.
		unregisterReceiver(mountReceiver);
		super.onDestroy();
	}
}
