/*
 * Subclass of MyDevicesManaging whose constructor only runs the parent's no-argument constructor.
 */
package com.samsung.mediahub.screen.land;

import com.samsung.mediahub.screen.MyDevicesManaging;

public class MyDevicesManagingLand extends MyDevicesManaging {


	public MyDevicesManagingLand() {
		super();
	}
}
