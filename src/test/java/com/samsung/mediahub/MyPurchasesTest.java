/*
 * Checks the purchase-history path from MyPage: after a grant of product 101, the history lists
 * Harbour Lights with its price, and its row opens an order detail showing the licence and order
 * number.
 */
package com.samsung.mediahub;

import static org.junit.Assert.assertTrue;

import com.samsung.mediahub.ScreenNavigator.Screen;
import com.samsung.mediahub.host.Device;
import com.samsung.mediahub.host.StoreJobTest;
import com.samsung.mediahub.screen.MyPage;
import com.samsung.mediahub.screen.MyPurchaseList;
import com.samsung.mediahub.screen.MyPurchaseListDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** MyPage opens the purchase history, and a bought title's order its detail. */
@RunWith(RobolectricTestRunner.class)
public class MyPurchasesTest extends StoreJobTest {

    @Test
    public void myPageOpensThePurchaseHistoryAndAnOrderOfIt() throws Exception {
        server.grant(USER, 101, "01");

        ScreenNavigator.navigateWithExtras(device.top(), Screen.MY_PAGE, null);
        assertTrue(shows(MyPage.class, "Purchase history"));
        List<String> menu = Device.visibleTexts(device.top());
        assertTrue(menu.toString(), menu.contains("Payment methods") && menu.contains("Managing my devices"));

        // The row is found by the label's place among the visible texts, which assumes they follow
        // row order.
        tapRow(device.top(), menu.indexOf("Purchase history"));
        assertTrue(shows(MyPurchaseList.class, "Harbour Lights"));
        assertTrue(Device.visibleTexts(device.top()).contains("Price:$14.99"));

        // Row 0 is expected to be the Harbour Lights order, as the detail check below requires.
        tapRow(device.top(), 0);
        assertTrue(shows(MyPurchaseListDetail.class, "Harbour Lights"));
        List<String> order = Device.visibleTexts(device.top());
        assertTrue(order.toString(), order.contains("Licence: Buy HD") && order.contains("Order number: 5001"));
    }
}
