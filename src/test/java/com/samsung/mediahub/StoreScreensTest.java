/*
 * Exercises the store screens from the home screen the test starts on: the cover flow, a movie
 * category, search with a trailer, a series down to its episodes, a detail's help and the start of
 * a purchase. Screens are reached either through the open helper, which navigates with
 * ScreenNavigator and waits until the expected activity is on top with its list filled, or by taps
 * on rows and views. Played media is checked through the intents collected in device.handedOver.
 */
package com.samsung.mediahub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.samsung.mediahub.ScreenNavigator.Screen;
import com.samsung.mediahub.customview.MHActionBarActivity;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.host.Device;
import com.samsung.mediahub.host.StoreJobTest;
import com.samsung.mediahub.screen.Help;
import com.samsung.mediahub.screen.MovieStore;
import com.samsung.mediahub.screen.MovieStoreDetail;
import com.samsung.mediahub.screen.PurchaseFlow;
import com.samsung.mediahub.screen.StoreSearch;
import com.samsung.mediahub.screen.TvStore;
import com.samsung.mediahub.screen.TvStoreEpisode;
import com.samsung.mediahub.screen.TvStoreSeasonDetail;
import com.samsung.mediahub.screen.TvStoreSeasonList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The store side's jobs, from the home screen against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreScreensTest extends StoreJobTest {

    /**
     * Navigates from whatever is on top, waits up to the 15000 limit for an activity of the
     * expected class whose list has rows, and returns it; if a screen of another class stays on
     * top, the assertion fails.
     */
    private Activity open(Screen screen, Bundle extras, Class<? extends Activity> expected) {
        ScreenNavigator.navigateWithExtras(device.top(), screen, extras);
        assertTrue(device.runUntil(() -> expected.isInstance(device.top()) && listHasRows(device.top()), 15000));
        return device.top();
    }

    /**
     * A screen with no lv_common list counts as ready, while one with the list is ready only once
     * an adapter is set and holds at least one row.
     */
    private static boolean listHasRows(Activity a) {
        ListView list = (ListView) a.findViewById(R.id.lv_common);
        return list == null || (list.getAdapter() != null && list.getAdapter().getCount() > 0);
    }

    private static Bundle category(String id) {
        Bundle b = new Bundle();
        b.putString("category_id", id);
        return b;
    }

    @Test
    public void aTapOnTheCentredCoverOpensItsDetail() {
        // A tap on the home screen's centred cover opens that title: a movie's detail or a series' seasons.
        View cover = device.top().findViewById(R.id.glsf_cover_flow);
        // The condition never holds, so this just runs the device for the whole limit, letting the
        // cover flow lay out before its size is used.
        device.runUntil(() -> false, 1000);
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the cover's centre, sharing one down time and 50 ms apart, read as a
        // single tap on the centred cover.
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cover.getWidth() / 2f, cover.getHeight() / 2f, 0));
        cover.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, cover.getWidth() / 2f, cover.getHeight() / 2f, 0));

        // Either screen is accepted because the centred cover may be a movie or a series.
        assertTrue(device.runUntil(() -> device.top() instanceof MovieStoreDetail || device.top() instanceof TvStoreSeasonList, 15000));
    }

    @Test
    public void aMovieCategoryListsItsProductsAndATapOpensTheMovieDetail() {
        Activity store = open(Screen.MOVIE_STORE, category("11"), MovieStore.class);
        List<String> texts = Device.visibleTexts(store);
        assertTrue(texts.toString(), texts.contains("Harbour Lights") && texts.contains("Iron Ridge"));
        // The absent title shows the list holds only this category's products.
        assertFalse(texts.toString(), texts.contains("Paper Moon Bakery"));

        tapRow(store, 0);

        assertTrue(device.runUntil(() -> device.top() instanceof MovieStoreDetail
                && Device.visibleTexts(device.top()).contains("Harbour Lights"), 15000));
        // Row 0 is Harbour Lights, whose product id 101 the detail's intent must carry.
        assertEquals(101, device.top().getIntent().getIntExtra("product_id", -1));
        // A movie's detail reads as a movie: its title, no way to a season.
        assertEquals("Movie details", device.top().getActionBar().getTitle());
        assertFalse(Device.visibleTexts(device.top()).contains("All episodes"));
    }

    @Test
    public void aSearchResultsTrailerPlaysInThePlayer() {
        ((MHActionBarActivity) device.top()).querySubmit("Harbour");
        assertTrue(device.runUntil(() -> device.top() instanceof StoreSearch && listHasRows(device.top()), 15000));
        device.tap(R.id.iv_trailer_view);
        assertTrue(device.runUntil(() -> !device.handedOver.isEmpty(), 15000));
        // The newest handed-over intent is the trailer's, and its data names product 101's trailer
        // file.
        Intent trailer = device.handedOver.get(device.handedOver.size() - 1);
        assertEquals("host.player", device.answering(trailer));
        assertTrue(trailer.getDataString(), trailer.getDataString().endsWith("/content/trailer-101.mp4"));
    }

    @Test
    public void aSeriesOpensItsSeasonsAndASeasonItsEpisodes() {
        Activity store = open(Screen.TV_STORE, category("21"), TvStore.class);

        tapRow(store, 0);
        assertTrue(device.runUntil(() -> device.top() instanceof TvStoreSeasonList && listHasRows(device.top()), 15000));
        List<String> seasons = Device.visibleTexts(device.top());
        assertTrue(seasons.toString(), seasons.contains("The Long Valley, Season 1")
                && seasons.contains("The Long Valley, Season 2"));

        // Row 1 is Season 2, product 212, as the checks below require.
        tapRow(device.top(), 1);
        assertTrue(device.runUntil(() -> device.top() instanceof TvStoreSeasonDetail
                && Device.visibleTexts(device.top()).contains("The Long Valley, Season 2"), 15000));
        assertEquals(212, device.top().getIntent().getIntExtra("product_id", -1));
        // The episode's row opens its detail, and again once back on the season.
        ExpandableListView detail = (ExpandableListView) device.top().findViewById(R.id.lv_expandable);
        // The last group's packed position is turned into its flat row in the expandable list,
        // which counts any expanded children above it.
        int row = detail.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(
                detail.getExpandableListAdapter().getGroupCount() - 1));
        // Each round finishes the episode and waits for the season detail before the next click.
        for (int i = 0; i < 2; i++) {
            detail.performItemClick(detail.getAdapter().getView(row, null, detail), row, row);
            assertTrue(device.runUntil(() -> device.top() instanceof TvStoreEpisode, 15000));
            device.top().finish();
            assertTrue(device.runUntil(() -> device.top() instanceof TvStoreSeasonDetail, 15000));
        }

        // An episode's detail is the TV one, with its way back to the season.
        Bundle episode = new Bundle();
        episode.putInt("product_id", 2121);
        // Navigating with product 2121 alone opens the episode detail without going through the
        // list.
        ScreenNavigator.navigateWithExtras(device.top(), Screen.TV_STORE_EPISODE, episode);
        assertTrue(device.runUntil(() -> device.top() instanceof TvStoreEpisode
                && Device.visibleTexts(device.top()).contains("All episodes"), 15000));
        assertEquals("TV show details", device.top().getActionBar().getTitle());
    }

    @Test
    public void aMovieDetailsHelpShowsTheMoviesHelpText() {
        Bundle extras = new Bundle();
        extras.putInt("product_id", 102);
        Activity detail = open(Screen.MOVIE_STORE_DETAIL, extras, MovieStoreDetail.class);
        // The help item is fed straight to onOptionsItemSelected with a RoboMenuItem, without
        // opening the options menu.
        detail.onOptionsItemSelected(new RoboMenuItem(R.id.om_help));
        assertTrue(device.runUntil(() -> device.top() instanceof Help, 15000));

        // The Help screen shows its text in a dialog, so the wait needs one that is both present
        // and showing before its message is read.
        assertTrue(device.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 15000));
        assertEquals("Movies: choose a category to see its films.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void buyingSignsInAndNothingIsBoughtWithoutTheBillingServer() {
        Bundle extras = new Bundle();
        extras.putInt("product_id", 101);
        open(Screen.MOVIE_STORE_DETAIL, extras, MovieStoreDetail.class);
        // Not bought: the title, its price and Buy show, and nothing plays.
        assertTrue(device.runUntil(() -> Device.visibleTexts(device.top()).containsAll(List.of("Harbour Lights", "$14.99")), 15000));
        // None of the four play controls may show for a title that is not owned.
        assertFalse(device.shows(R.id.btn_play_now_hd) || device.shows(R.id.btn_play_now_sd)
                || device.shows(R.id.rl_download_play_now_hd) || device.shows(R.id.rl_download_play_now_sd));
        assertTrue(device.readable(R.id.tv_buy));
        device.tap(R.id.btn_buy);

        // The account application signs in, and the checkout offers no payment method on file.
        assertTrue(device.runUntil(() -> device.top() instanceof PurchaseFlow
                && Device.visibleTexts(device.top()).contains("Add new credit card"), 20000));
        // After sign-in the content API holds the test user's id, and the download database still
        // has no product 101, so nothing was bought.
        assertEquals(USER, Main.getContentApi(device.app).getUserId());
        assertFalse(DownloadDatabase.getInstance(device.app).hasProduct(101));
    }
}
