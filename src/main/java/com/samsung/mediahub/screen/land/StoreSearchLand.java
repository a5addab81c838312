/*
 * Subclass of StoreSearch that adds nothing; its constructor only calls super().
 */
package com.samsung.mediahub.screen.land;

import com.samsung.mediahub.screen.StoreSearch;

public class StoreSearchLand extends StoreSearch {

	public StoreSearchLand() {
		super();
	}

}
