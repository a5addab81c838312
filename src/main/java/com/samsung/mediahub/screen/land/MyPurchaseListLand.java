/*
 * Inherits all behavior from MyPurchaseList; its constructor only calls super().
 */
package com.samsung.mediahub.screen.land;

import com.samsung.mediahub.screen.MyPurchaseList;

public class MyPurchaseListLand extends MyPurchaseList {

	public MyPurchaseListLand() {
		super();
	}

}
