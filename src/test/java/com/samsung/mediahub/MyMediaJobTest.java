/*
 * Base class for My Media tests. openAll grants four titles to the user on the server, selects the
 * My Media tab, waits for its category list and a signed-in user, and opens the first category.
 * downloadHarbourLightsInHd continues from that list, while rows and categoryList read the lists
 * on screen.
 */
package com.samsung.mediahub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.samsung.mediahub.common.CommonStructure.ProductDetail;
import com.samsung.mediahub.customview.LeftMenuAdapter;
import com.samsung.mediahub.host.StoreJobTest;
import com.samsung.mediahub.screen.MyMedia;
import com.samsung.mediahub.screen.MyMediaDetail;

import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** My Media's jobs: the user owns two movies and two episodes of a season, and opens "All". */
public abstract class MyMediaJobTest extends StoreJobTest {

    /** Signs in from the My Media tab and taps "All" in its category list. */
    protected void openAll() throws Exception {
        server.grant(USER, 101, "01");
        server.grant(USER, 104, "03");
        server.grant(USER, 2111, "03");
        server.grant(USER, 2112, "03");
        // Tab index 3 is the My Media tab, and selecting it leads to sign-in because the grants
        // above belong to USER.
        device.top().getActionBar().getTabAt(3).select();
        // A one-element array lets the lambda store the list it finds, because a captured local
        // must be effectively final.
        ListView[] categories = new ListView[1];
        // Waits both for the list to show and for a user id, which is set only after sign-in.
        assertTrue(device.runUntil(() -> (categories[0] = categoryList(device.top().getWindow().getDecorView())) != null
                && Main.getContentApi(device.app).getUserId() != null, 20000));
        // Item 0 is "All"; the click goes through performItemClick with a freshly built row view.
        categories[0].performItemClick(categories[0].getAdapter().getView(0, null, categories[0]), 0, 0);
        // containsAll requires only these three titles, so other rows may also be present.
        assertTrue(device.runUntil(() -> device.top() instanceof MyMedia && rows(device.top()).containsAll(
                List.of("Harbour Lights", "The Quiet Neighbours", "The Long Valley, Season 1")), 20000));
    }

    /**
     * Opens the bought movie's detail from the list, which offers Download now and nothing to buy
     * or play yet, and downloads it in HD.
     */
    protected void downloadHarbourLightsInHd() {
        tapRow(device.top(), rows(device.top()).indexOf("Harbour Lights"));
        assertTrue(shows(MyMediaDetail.class, "Harbour Lights"));
        // The download control can show late, after the detail has loaded, so the test waits for
        // it.
        assertTrue(device.runUntil(() -> device.shows(R.id.rl_download_play_now_hd), 20000));
        assertEquals(device.app.getString(R.string.download_now),
                ((TextView) device.top().findViewById(R.id.tv_download_hd)).getText().toString());
        assertFalse(device.shows(R.id.ll_btn_purchase) || device.shows(R.id.ll_download_control_hd));
        device.tap(R.id.rl_download_play_now_hd);
        assertTrue(device.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
        // The positive button of the alert that the tap opens goes on with the download.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    protected static List<String> rows(android.app.Activity a) {
        ListView list = (ListView) a.findViewById(R.id.lv_common);
        List<String> titles = new ArrayList<>();
        // A missing list or adapter gives an empty result instead of an exception, so runUntil
        // keeps polling.
        for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // Each item is cast to ProductDetail, so this works only for lists whose adapters hold
            // that type.
            titles.add(((ProductDetail) list.getAdapter().getItem(i)).productTitle);
        }
        return titles;
    }

    /** The My Media tab's category list (All, Downloading, ...), when it shows. */
    protected static ListView categoryList(View v) {
        // Hidden subtrees are skipped, so a category list in a hidden tab is not returned.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof ListView && ((ListView) v).getAdapter() instanceof LeftMenuAdapter) {
            return (ListView) v;
        }
        // Searches depth-first and returns the first match in child order; a view that is not a
        // ViewGroup ends the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = categoryList(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
