/*
 * Supplies the values that MovieStore reads through its overridable methods, while the shared
 * store code does the work. setInstance(true) stores this screen as the static instance that
 * getInstance returns, and setInstance(false) clears it.
 */
package com.samsung.mediahub.screen;

import com.samsung.mediahub.ScreenNavigator.Screen;
import com.samsung.mediahub.common.CategoryCache;
import com.samsung.mediahub.common.CommonStructure;

/**
 * MovieStore for the TV categories: product type "02", the secondary category cache and the
 * stored tv_category_order.
 */
public class TvStore extends MovieStore {

    private static TvStore instance = null;

    public static TvStore getInstance() {
        return instance;
    }

    @Override
    protected String getProductTypeCode() {
        return "02";
    }

    @Override
    protected String getCategoryOrderKey() {
        return "tv_category_order";
    }

    @Override
    protected Screen getScreen() {
        return Screen.TV_STORE;
    }

    @Override
    protected CommonStructure.StoreCategory getCachedCategories() {
        return CategoryCache.getSecondaryCategoryRoot();
    }

    @Override
    protected void setInstance(boolean alive) {
        instance = alive ? this : null;
    }
}
