/*
 * A started service with no binding interface: onBind returns null.
 */
package com.samsung.mediahub.widget;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class ClassicWidgetService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
