package com.samsung.mediahub.ui;

import android.content.Context;

import com.samsung.mediahub.common.MediaHubUtils;

/**
 * Sizes of the cover grid of the phone search screen.
 */
public class GridHelper {

    /** The width of one column: three columns in portrait, five in landscape. */
    public static int getColumnWidth(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        return width / (MediaHubUtils.isLandscape(context) ? 5 : 3);
    }
}
