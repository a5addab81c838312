/*
 * Adds no behavior to MyMedia; constructing it simply runs the parent constructor.
 */
package com.samsung.mediahub.screen.land;

import com.samsung.mediahub.screen.MyMedia;

public class MyMediaLand extends MyMedia {

	public MyMediaLand() {
		super();
	}
}
