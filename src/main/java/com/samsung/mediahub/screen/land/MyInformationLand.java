/*
 * Subclass of MyInformation that adds nothing beyond a constructor calling super().
 */
package com.samsung.mediahub.screen.land;

import com.samsung.mediahub.screen.MyInformation;

public class MyInformationLand extends MyInformation {

	public MyInformationLand() {
		super();
	}
}
