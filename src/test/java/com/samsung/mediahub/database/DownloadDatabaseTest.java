/*
 * Fills the DownloadDatabase instance with one movie (101) and two episodes of series 211, then
 * marks episode 2111 downloaded. It then reads queryList at the top level (parent 0) and under the
 * series, with and without a status filter, to check how episodes are grouped and counted.
 */
package com.samsung.mediahub.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.samsung.mediahub.R;
import com.samsung.mediahub.common.CommonStructure.ProductDetail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** My Media's rows: episodes grouped under their series and filtered by status. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDatabaseTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final DownloadDatabase db = DownloadDatabase.getInstance(context);

    /**
     * A parent of 0 makes a standalone title of type "01" with no series title; any other parent
     * makes an episode of type "05" titled "Series <parent>".
     */
    private ProductDetail row(int id, int parent) {
        ProductDetail p = new ProductDetail();
        p.productId = id;
        p.productTitle = "Title " + id;
        p.parentProductId = parent;
        p.parentProductTitle = parent == 0 ? null : "Series " + parent;
        p.videoAttrTypeCode = "02";
        p.pricingTypeCode = "03";
        p.productTypeCode = parent == 0 ? "01" : "05";
        return p;
    }

    @Test
    public void theTopLevelGroupsEpisodesUnderTheirSeries() {
        db.insertProduct(context, row(101, 0), false);
        db.insertProduct(context, row(2111, 211), false);
        db.insertProduct(context, row(2112, 211), false);
        String downloaded = context.getString(R.string.downloaded);
        db.updateStatus(context, 2111, "02", downloaded);

        // The top level holds movie 101 and one row for series 211, so 2 rows. Their order is not
        // assumed, and the next line picks the series row by id.
        ArrayList<ProductDetail> top = db.queryList(context, 0, null, 0);
        assertEquals(2, top.size());
        ProductDetail series = top.get(0).productId == 211 ? top.get(0) : top.get(1);
        assertTrue(series.hasChildren);
        assertEquals(2, series.episodeCount);
        assertEquals("Series 211", series.productTitle);

        // Under parent 211, both episodes are listed.
        assertEquals(2, db.queryList(context, 211, null, 0).size());
        // The status filter applies before grouping: one downloaded episode makes one series row.
        ArrayList<ProductDetail> done = db.queryList(context, 0, downloaded, 0);
        assertEquals(1, done.size());
        assertEquals(1, done.get(0).episodeCount);
        // Under the series, only 2112, the episode left unmarked, matches the downloadable filter.
        assertEquals(1, db.queryList(context, 211, context.getString(R.string.downloadable), 0).size());
    }
}
