package com.samsung.mediahub.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The flipper of a promotion banner, which turns its products every few seconds.
 */
public class MHViewFlipper extends ViewFlipper {

    public MHViewFlipper(Context context) {
        super(context);
    }

    public MHViewFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
