/*
 * On the default phone configuration, navigation starts the screen's own class, copies the given
 * extras onto the intent and records the screen as current.
 */
package com.samsung.mediahub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.mediahub.ScreenNavigator.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreenNavigatorTest {

    @Test
    public void aScreenOpensItsOwnClassWithTheExtrasOnAPhone() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putInt("product_id", 101);

        ScreenNavigator.navigateWithExtras(caller, Screen.MOVIE_STORE_DETAIL, extras);

        Intent started = shadowOf(caller).getNextStartedActivity();
        assertEquals("com.samsung.mediahub.screen.MovieStoreDetail", started.getComponent().getClassName());
        // The extra set before navigation is read back from the started intent, and -1 comes back
        // only if it was dropped.
        assertEquals(101, started.getIntExtra("product_id", -1));
        assertEquals(Screen.MOVIE_STORE_DETAIL, ScreenNavigator.getCurrentScreen());
    }
}
