/*
 * Empty subclass of MyMediaNesting; Java still runs the parent's no-argument constructor
 * implicitly.
 */
package com.samsung.mediahub.screen.land;

import com.samsung.mediahub.screen.MyMediaNesting;

public class MyMediaNestingLand extends MyMediaNesting {

	public MyMediaNestingLand() {

	}
}
