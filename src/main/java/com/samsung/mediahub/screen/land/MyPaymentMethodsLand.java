/*
 * Subclass of MyPaymentMethods whose constructor only runs the parent's no-argument constructor.
 */
package com.samsung.mediahub.screen.land;

import com.samsung.mediahub.screen.MyPaymentMethods;

public class MyPaymentMethodsLand extends MyPaymentMethods {

	public MyPaymentMethodsLand() {
		super();
	}
}
