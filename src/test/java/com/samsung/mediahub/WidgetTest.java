/*
 * Checks the home-screen widget in three ways: the provider's views, a tap on its centre cover,
 * and the rows one banner service serves. Widgets are created through Robolectric's
 * AppWidgetManager shadow. Device.runUntil then spins the main looper for a fixed time before the
 * views are read. The views come back from the shadow's getViewFor and from RemoteViews.apply.
 */
package com.samsung.mediahub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.samsung.mediahub.host.Device;
import com.samsung.mediahub.host.StoreJobTest;
import com.samsung.mediahub.screen.MovieStoreDetail;
import com.samsung.mediahub.widget.Banner1WidgetService;
import com.samsung.mediahub.widget.MediaHubWidget;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The home-screen widget shows the home data that the app's start cached. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest extends StoreJobTest {

    @Test
    public void theProviderBuildsTheWidgetFromTheCachedHomeData() {
        AppWidgetManager manager = AppWidgetManager.getInstance(device.app);
        int id = shadowOf(manager).createWidget(MediaHubWidget.class, R.layout.widget_layout);
        // The condition never holds, so runUntil runs the looper and sleeps for the full 2000 ms,
        // which gives the provider's update time to finish; the false it returns is ignored.
        device.runUntil(() -> false, 2000);

        View widget = shadowOf(manager).getViewFor(id);
        // Hidden texts carry a "(hidden)" suffix, so a hidden "Featured" reads "Featured(hidden)"
        // and fails the check.
        List<String> texts = texts(widget);
        assertTrue(texts.toString(), texts.contains("Featured") && texts.contains("Harbour Lights"));

        // The areas that take the widget's taps have a size to tap.
        for (int area : new int[] {R.id.home_view_arrow_l, R.id.home_view_arrow_r, R.id.refresh, R.id.ll_promotion_view}) {
            View v = widget.findViewById(area);
            // Measured with no constraint, a view takes its own natural size; a zero width or
            // height would leave nothing to tap.
            v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            assertTrue(v.getMeasuredWidth() > 0 && v.getMeasuredHeight() > 0);
        }
    }

    @Test
    public void aTapOnTheWidgetsCentreCoverOpensThatTitlesDetail() {
        AppWidgetManager manager = AppWidgetManager.getInstance(device.app);
        int id = shadowOf(manager).createWidget(MediaHubWidget.class, R.layout.widget_layout);
        device.runUntil(() -> false, 1000);

        // The launcher hands the cover's tap to the provider, which brings the app forward on the title.
        new MediaHubWidget().onReceive(device.app, new Intent(device.app, MediaHubWidget.class)
                .setAction("com.samsung.mediahub.widget.go_mediahub").putExtra("widgetId", id).putExtra("product_id", 101));

        // Device's looper run opens the activities the app starts, so the detail activity started
        // from onReceive reaches the top within the 15 seconds.
        assertTrue(device.runUntil(() -> device.top() instanceof MovieStoreDetail
                && Device.visibleTexts(device.top()).contains("Harbour Lights"), 15000));
    }

    @Test
    public void aBannerServiceServesTheCachedBannerItems() {
        Intent intent = new Intent(device.app, Banner1WidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 7);
        // setupService creates the service, and onGetViewFactory builds the factory for the
        // intent; factory.onCreate is then called, as a widget host does, before any rows are
        // asked for.
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.setupService(Banner1WidgetService.class)
                .onGetViewFactory(intent);
        factory.onCreate();

        assertEquals(2, factory.getCount());
        RemoteViews row = factory.getViewAt(0);
        // apply inflates the RemoteViews into a real view, with the FrameLayout as its parent.
        View view = row.apply(device.app, new FrameLayout(device.app));
        assertEquals("New movies", ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
    }

    /**
     * Collects the widget's texts depth-first in child order. Unlike Device.visibleTexts, it keeps
     * both empty and hidden texts.
     */
    private static List<String> texts(View v) {
        java.util.List<String> out = new java.util.ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) {
            // Only the TextView's own visibility is checked, so a visible text inside a hidden
            // group gets no mark.
            out.add(((TextView) v).getText().toString() + (v.getVisibility() == View.VISIBLE ? "" : "(hidden)"));
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
