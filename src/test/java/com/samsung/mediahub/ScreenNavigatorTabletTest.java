/*
 * Under extra-large landscape qualifiers, navigation starts the Land class of a screen or, for an
 * episode detail, its Dialog class. ScreenNavigator still records the plain Screen values as
 * current and previous.
 */
package com.samsung.mediahub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.samsung.mediahub.ScreenNavigator.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Layout class 1 (an extra-large screen) opens the Land and Dialog variants. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class ScreenNavigatorTabletTest {

    @Test
    public void aScreenOpensItsLandVariantAndBothFoldBackToTheBaseScreen() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        ScreenNavigator.navigateWithExtras(caller, Screen.MY_INFORMATION, null);
        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals("com.samsung.mediahub.screen.land.MyInformationLand", started.getComponent().getClassName());
        // The recorded screen is the base enum value even though a Land class was started.
        assertEquals(Screen.MY_INFORMATION, ScreenNavigator.getCurrentScreen());

        ScreenNavigator.navigateWithExtras(caller, Screen.MOVIE_STORE, null);
        started = shadowOf(caller).getNextStartedActivity();
        assertEquals("com.samsung.mediahub.screen.land.MovieStoreLand", started.getComponent().getClassName());
        // Reorder-to-front brings an existing instance of the store forward instead of stacking a
        // new one.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
        // The second navigation moves the first screen into the previous slot.
        assertEquals(Screen.MY_INFORMATION, ScreenNavigator.getPreviousScreen());
    }

    @Test
    public void aDetailOpensAsItsDialogVariant() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

        // Each test uses a fresh caller, so getNextStartedActivity reads only this navigation's
        // intent.
        ScreenNavigator.navigateWithExtras(caller, Screen.TV_STORE_EPISODE, null);

        assertEquals("com.samsung.mediahub.screen.TvStoreEpisodeDialog",
                shadowOf(caller).getNextStartedActivity().getComponent().getClassName());
    }
}
