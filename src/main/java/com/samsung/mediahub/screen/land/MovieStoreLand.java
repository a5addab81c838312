/*
 * Subclass of MovieStore with no members, so it behaves exactly like MovieStore.
 */
package com.samsung.mediahub.screen.land;

import com.samsung.mediahub.screen.MovieStore;

public class MovieStoreLand extends MovieStore {
}
