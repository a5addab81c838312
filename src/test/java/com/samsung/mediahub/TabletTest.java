/*
 * Drives the app on a large landscape screen (the xlarge-land qualifier) through its action-bar
 * tabs, a movie detail opened by ScreenNavigator, and My Page, checking which screen class and
 * which texts appear at each step. The steps run in order on one device, and each acts on whatever
 * activity Device.top() holds at that moment, so every later step depends on the earlier ones
 * having left the expected screen on top.
 */
package com.samsung.mediahub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.samsung.mediahub.ScreenNavigator.Screen;
import com.samsung.mediahub.host.Device;
import com.samsung.mediahub.host.StoreJobTest;
import com.samsung.mediahub.screen.MovieStoreDetailDialog;
import com.samsung.mediahub.screen.MyPage;
import com.samsung.mediahub.screen.land.MovieStoreLand;
import com.samsung.mediahub.screen.land.MyPaymentMethodsLand;
import com.samsung.mediahub.screen.land.MyPurchaseListLand;
import com.samsung.mediahub.screen.land.TvStoreLand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The jobs on a tablet: the stores open on their first category, details and My Page's panes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xlarge-land")
public class TabletTest extends StoreJobTest {

    /**
     * Selects the action-bar tab at the position on the current top activity; here 1 is the movie
     * store and 2 the TV store.
     */
    private void tab(int position) {
        device.top().getActionBar().getTabAt(position).select();
    }

    @Test
    public void theStoresOpenOnTheirFirstCategoryAndMyPageOpensThePurchaseHistory() throws Exception {
        assertTrue(device.top() instanceof Main);

        tab(1);
        assertTrue(shows(MovieStoreLand.class, "Harbour Lights"));
        assertTrue(Device.visibleTexts(device.top()).contains("Iron Ridge"));

        tab(2);
        assertTrue(shows(TvStoreLand.class, "The Long Valley"));

        Bundle extras = new Bundle();
        extras.putInt("product_id", 101);
        ScreenNavigator.navigateWithExtras(device.top(), Screen.MOVIE_STORE_DETAIL, extras);
        assertTrue(shows(MovieStoreDetailDialog.class, "Harbour Lights"));
        assertEquals("Movie details", device.top().getActionBar().getTitle());
        // A movie's detail has no episode list, unlike a series.
        assertFalse(Device.visibleTexts(device.top()).contains("All episodes"));

        // The grant comes before My Page opens, so the purchase list built afterwards can hold
        // product 101.
        server.grant(USER, 101, "01");
        ScreenNavigator.navigateWithExtras(device.top(), Screen.MY_PAGE, null);
        assertTrue(shows(MyPaymentMethodsLand.class, "Purchase history"));
        Activity pane = device.top();
        ListView menu = (ListView) pane.findViewById(R.id.lv_menu_left);
        int row = 0;
        // Walks My Page's category list to the row named "Purchase history"; if no row matches,
        // get throws IndexOutOfBoundsException and the test fails.
        while (!MyPage.getCategoryList(device.app).get(row).categoryName.equals("Purchase history")) {
            row++;
        }
        // performItemClick needs the row's view, so the adapter builds it with no view to reuse;
        // the row index serves as both position and id.
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
        assertTrue(shows(MyPurchaseListLand.class, "Harbour Lights"));
    }
}
