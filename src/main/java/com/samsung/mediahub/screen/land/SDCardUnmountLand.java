/*
 * Subclass of SDCardUnmount; constructing it runs only the parent's no-argument constructor.
 */
package com.samsung.mediahub.screen.land;

import com.samsung.mediahub.screen.SDCardUnmount;

public class SDCardUnmountLand extends SDCardUnmount {

	public SDCardUnmountLand() {
		super();

	}
}
