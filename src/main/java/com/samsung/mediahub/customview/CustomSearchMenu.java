package com.samsung.mediahub.customview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The search action view of the options menus: the search view itself, which the fragments
 * drive.
 */
public class CustomSearchMenu extends CustomSearchView {

    public CustomSearchMenu(Context context) {
        super(context);
    }

    public CustomSearchMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSearchView getSearchView() {
        return this;
    }
}
