/*
 * Subclass of TvStore with an empty body, so it behaves exactly like TvStore.
 */
package com.samsung.mediahub.screen.land;

import com.samsung.mediahub.screen.TvStore;

public class TvStoreLand extends TvStore {
}
