/*
 * Subclass of TvStoreSeasonList adding nothing beyond a constructor calling super().
 */
package com.samsung.mediahub.screen.land;

import com.samsung.mediahub.screen.TvStoreSeasonList;

public class TvStoreSeasonListLand extends TvStoreSeasonList {

	public TvStoreSeasonListLand() {
		super();
	}

}
