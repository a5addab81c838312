/*
 * Subclass of TvStoreSeasonDetail whose constructor only delegates to super().
 */
package com.samsung.mediahub.screen.land;

import com.samsung.mediahub.screen.TvStoreSeasonDetail;

public class TvStoreSeasonDetailLand extends TvStoreSeasonDetail {

	public TvStoreSeasonDetailLand() {
		super();
	}
}
