/*
 * Subclass of ParentalControl with nothing added beyond a constructor calling super().
 */
package com.samsung.mediahub.screen.land;

import com.samsung.mediahub.screen.ParentalControl;

public class ParentalControlLand extends ParentalControl {
	public ParentalControlLand() {
		super();
	}
}
