/*
 * Builds and drives the shared action bar for the app's screens: four section tabs (home, movie
 * store, TV store, my media) plus a collapsible search view. setActionBar picks a tab scheme by
 * screen layout class: for a non-zero class, every tab gets TabListenerTablet, which sends
 * positions to tabSelected to launch a screen activity and finish the other sections. For class 0,
 * only the media hub gets tabs, and TabListener swaps fragments inside R.id.tab_content. Static
 * fields (mCurTab, mPrevTabPosition, mHaveTab, the auto-select flags, requestGotoMyMedia) are
 * shared by every instance, so a later activity can restore or redirect tab state. Opening my
 * media while a database update is needed first runs the sign-in flow with request code 3, and
 * onActivityResult finishes the switch. Key events reach the search helpers through
 * dispatchKeyEvent, and querySubmit turns a query into a store search screen.
 */
package com.samsung.mediahub.customview;

import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.InputFilter;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.mediahub.Main;
import com.samsung.mediahub.R;
import com.samsung.mediahub.ScreenNavigator;
import com.samsung.mediahub.ScreenNavigator.Screen;
import com.samsung.mediahub.UiCompat;
import com.samsung.mediahub.common.CategoryCache;
import com.samsung.mediahub.common.CommonDialog;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.common.SessionStore;
import com.samsung.mediahub.common.SignInFlow;
import com.samsung.mediahub.contentProvider.ContentProviderHelper;
import com.samsung.mediahub.contentProvider.ContentProviderService;
import com.samsung.mediahub.contentProvider.HubSettings;
import com.samsung.mediahub.contentProvider.ResultCache;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.download.DownloadHelper;
import com.samsung.mediahub.download.DownloadService;
import com.samsung.mediahub.drm.DrmManager;
import com.samsung.mediahub.fragment.HomeFragment;
import com.samsung.mediahub.fragment.MovieStoreCategoryFragment;
import com.samsung.mediahub.fragment.MyMediaCategoryFragment;
import com.samsung.mediahub.fragment.TvStoreCategoryFragment;
import com.samsung.mediahub.helper.NetworkHelper;
import com.samsung.mediahub.helper.PackageHolder;
import com.samsung.mediahub.screen.MovieStore;
import com.samsung.mediahub.screen.MyDevicesManaging;
import com.samsung.mediahub.screen.MyInformation;
import com.samsung.mediahub.screen.MyMedia;
import com.samsung.mediahub.screen.MyPage;
import com.samsung.mediahub.screen.MyPaymentMethods;
import com.samsung.mediahub.screen.MyPurchaseList;
import com.samsung.mediahub.screen.ParentalControl;
import com.samsung.mediahub.screen.StoreSearch;
import com.samsung.mediahub.screen.TvStore;
import com.samsung.mediahub.screen.TvStoreSeasonDetail;
import com.samsung.mediahub.screen.TvStoreSeasonList;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Subclasses call setActionBar (or setActionbar) while setting up, before any method that uses
 * mActionBar without a null check. They call setSearchView after the search view exists; most
 * search helpers do nothing while mSearchView is null.
 */
public class MHActionBarActivity extends MHBaseActivity {

    /**
     * Position of the tab last selected, shared across instances. It is -1 until a tab is picked,
     * and Main's onDestroy resets it to 0. TabListener compares it with mPrevTabPosition to choose
     * the slide direction, and skips animation when it is 0.
     */
    private static int mCurTab = -1;

    /**
     * Assigned only by setActionBar and setActionbar. setActionbarHomeAsUpEnabled and
     * setActionBarBackground dereference it directly, so one of those setters must run first.
     */
    protected ActionBar mActionBar;
    /**
     * Label views of the custom tab views, indexed by tab position. Only the addTab overloads that
     * take arrays (class 0 media hub) fill it; elsewhere it stays null, which is why TabListener
     * checks it before changing the label shadow.
     */
    protected TextView[] tabText;
    protected LinearLayout[] tabView;
    /**
     * Passed to setMaxWidth in setSearchView; onCreate sets it to 300 for the small layout and
     * 1280 otherwise, before any search view is attached.
     */
    public int SEARCH_VIEW_MAX_WIDTH = 300;

    /**
     * True from the moment a my-media tap launches the sign-in flow until onActivityResult handles
     * request code 3. While it is set and sign-in is the current screen, TabListener ignores tab
     * callbacks.
     */
    private boolean bTabGotoMyMedia = false;

    /**
     * Tab listener for non-zero layout classes. It attaches no fragments; each callback works from
     * the tab position alone, so one instance can serve all four tabs.
     */
    public class TabListenerTablet implements ActionBar.TabListener {
        private final String clz;

        public TabListenerTablet(String clz) {
            this.clz = clz;
        }

        @Override
        public void onTabReselected(Tab tab, FragmentTransaction ft) {
            // A tap on the tab already selected navigates only when the bar was built with haveTab
            // false; with the default true it is ignored.
            if (!mHaveTab) {
                tabSelected(tab.getPosition());
            }
        }

        @Override
        public void onTabSelected(Tab tab, FragmentTransaction ft) {
            // setActionBar arms this flag before adding tabs, so the selection the framework makes
            // when the first tab is added is swallowed. The flag is consumed by that single
            // callback. The later tab.select() in addTab reaches tabSelected with the current
            // screen, which returns early there.
            if (mAutoSelectFirstTab) {
                mAutoSelectFirstTab = false;
                return;
            }
            // Stored before tabSelected, so mCurTab holds the tapped position even when
            // tabSelected returns at once.
            mCurTab = tab.getPosition();
            tabSelected(tab.getPosition());
        }

        @Override
        public void onTabUnselected(Tab tab, FragmentTransaction ft) {
            // Swallows the unselect of the first tab caused by the rebuild in setActionBar, once.
            if (mAutoUNSelectFirstTab) {
                mAutoUNSelectFirstTab = false;
                return;
            }
            // Later unselects record the tab being left, which setPrevSelectedTab returns to when
            // a my-media switch is refused.
            mPrevTabPosition = tab.getPosition();
        }

    }

    /**
     * Appends one text tab. Positions follow call order, so setActionBar's order (home, movie
     * store, TV store, my media) fixes positions 0 to 3, which tabSelected's switch relies on. The
     * tab matching the current screen is selected and its position stored in mCurTab.
     */
    private void addTab(int strId, Screen screen, TabListenerTablet tl) {
        Tab tab = mActionBar.newTab().setText(strId).setTabListener(tl);
        mActionBar.addTab(tab);

        if (isSelectedTab(strId, screen)) {
            tab.select();
            mCurTab = tab.getPosition();
        }
    }

    /**
     * Maps a screen to its section's tab string. For example, TV_STORE_EPISODE with
     * R.string.tv_store gives true, and with R.string.home gives false. A screen outside the four
     * groups (any default case) matches no tab, so no tab is selected explicitly.
     */
    private boolean isSelectedTab(int strId, Screen screen) {
        switch (screen) {
        case MEDIA_HUB: {
            if (strId == R.string.home) {
                return true;
            }
            break;
        }
        case MOVIE_STORE:
        case MOVIE_STORE_DETAIL:
        case MOVIE_STORE_DETAIL_DIALOG:
        case MOVIE_STORE_LAND:
        case MOVIE_STORE_CATEGORY: {
            if (strId == R.string.movie_store) {
                return true;
            }
            break;
        }
        case TV_STORE:
        case TV_STORE_SEASON_LIST:
        case TV_STORE_SEASON_DETAIL:
        case TV_STORE_EPISODE:
        case TV_STORE_EPISODE_DIALOG:
        case TV_STORE_LAND:
        case TV_STORE_SEASON_LIST_LAND:
        case TV_STORE_SEASON_DETAIL_LAND:
        case TV_STORE_CATEGORY: {
            if (strId == R.string.tv_store) {
                return true;
            }
            break;
        }
        case MY_MEDIA:
        case MY_MEDIA_DETAIL:
        case MY_MEDIA_DETAIL_DIALOG:
        case MY_MEDIA_NESTING:
        case MY_MEDIA_LAND:
        case MY_MEDIA_NESTING_LAND:
        case MY_MEDIA_CATEGORY: {
            if (strId == R.string.my_media) {
                return true;
            }
            break;
        }
        default: {
            break;
        }
        }
        return false;
    }

    /**
     * True when the search field should come back with the keyboard open. Set by a tap on the
     * search icon or a touch-up on the text field not preceded by a context menu. Cleared by the
     * close listener, a pre-IME key and searchClose. onStart reads it to reopen search.
     */
    protected boolean bKeyboardState = false;
    protected CustomSearchView mSearchView;
    protected MenuItem mMenuSearch;
    /**
     * Set after every startActivity call and cleared again in onResume.
     */
    public boolean bStartActivity = false;
    /**
     * Only MY_DEVICES_MANAGING can make this true (see setActionBar); setSearchView then hides the
     * search view instead of wiring it.
     */
    private boolean mNotUseActionBar = false;
    protected boolean mMyMediaFlag = false;

    /**
     * Routes a tablet tab tap: 0 home, 1 movie store, 2 TV store, 3 my media. A tap on the section
     * already shown returns immediately. Otherwise it navigates to the section's screen and calls
     * finishiActivities to close the other sections' activities. When the target's singleton
     * activity still exists but is finishing, both steps are delayed 800 ms on a new Handler.
     */
    private void tabSelected(int what) {
        final Screen current = ScreenNavigator.getCurrentScreen();
        // Cleared on every tap; only the my-media path below sets it again, when it launches
        // sign-in.
        bTabGotoMyMedia = false;

        switch (what) {
        case 0:
            switch (current) {
            case MEDIA_HUB: {
                return;
            }
            default: {
                // Main exists but is finishing. After 800 ms the runnable navigates to the hub
                // only if Main is gone or still finishing by then, and finishes the other sections
                // in either case.
                if (Main.getInstance() != null && Main.getInstance().isFinishing()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Main.getInstance() == null || Main.getInstance().isFinishing()) {
                                ScreenNavigator.navigateWithExtras(MHActionBarActivity.this,
                                        Screen.MEDIA_HUB, null);
                            }
                            finishiActivities(R.id.tab_home, current, false);
                        }
                    }, 800);
                } else {
                    // With a live, non-finishing Main, no new launch is made; only the other
                    // sections' activities are finished.
                    if (Main.getInstance() == null) {
                        ScreenNavigator.navigateWithExtras(this, Screen.MEDIA_HUB, null);
                    }
                    finishiActivities(R.id.tab_home, current, false);
                }
                break;
            }
            }
            break;
        case 1:
            Main.setWidgetFlag(false);
            switch (current) {
            case MOVIE_STORE: {
                return;
            }
            default: {
                // Unlike the home case, the movie store is launched on both branches; only the
                // timing differs.
                if (MovieStore.getInstance() != null && MovieStore.getInstance().isFinishing()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ScreenNavigator.navigateWithExtras(MHActionBarActivity.this,
                                    Screen.MOVIE_STORE, null);
                            finishiActivities(R.id.tab_movie_store, current, false);
                        }
                    }, 800);
                } else {
                    ScreenNavigator.navigateWithExtras(this, Screen.MOVIE_STORE, null);
                    finishiActivities(R.id.tab_movie_store, current, false);
                }
                break;
            }

            }
            break;
        case 2:
            Main.setWidgetFlag(false);
            switch (current) {
            case TV_STORE:
            case TV_STORE_SEASON_LIST:
            // The season list and season detail count as already being on the TV tab, so tapping
            // TV store from them does nothing.
            case TV_STORE_SEASON_DETAIL: {
                return;
            }
            default: {
                if (TvStore.getInstance() != null && TvStore.getInstance().isFinishing()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ScreenNavigator.navigateWithExtras(MHActionBarActivity.this, Screen.TV_STORE,
                                    null);
                            finishiActivities(R.id.tab_tv_store, current, false);
                        }
                    }, 800);
                } else {
                    ScreenNavigator.navigateWithExtras(this, Screen.TV_STORE, null);
                    finishiActivities(R.id.tab_tv_store, current, false);
                }
                break;
            }

            }
            break;
        case 3:
            Main.setWidgetFlag(false);
            switch (current) {
            case MY_MEDIA:
            case MY_MEDIA_NESTING: {
                return;
            }
            default: {
                // Entering my media requires the check below. If Main reports the movie store
                // unavailable, a toast is shown, and setSignPreTab is posted so it runs after this
                // tab callback returns, moving the selection back off tab 3.
                if (MediaHubUtils.needsDbUpdate(this)) {
                    if (Main.getInstance() != null && !Main.getInstance().isMovieStoreAvailable()) {
                        CommonDialog.showToast(MHActionBarActivity.this,
                                getText(R.string.connecting_server), Toast.LENGTH_SHORT);

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                setSignPreTab();
                            }
                        });

                        // Leaves only the inner switch; the outer break follows, and searchClose
                        // still runs.
                        break;
                    }
                    // Sign-in is launched only if it isn't already running, with request code 3,
                    // which onActivityResult handles. If it is already running, the tap does
                    // nothing further, and the my-media screen is not opened here.
                    if (!SignInFlow.isRunning()) {
                        bTabGotoMyMedia = true;

                        Bundle b = new Bundle();
                        b.putBoolean("action_bar_call", true);
                        ScreenNavigator.navigateForResult(MHActionBarActivity.this,
                                Screen.SIGN_IN_FLOW, b, 3);
                    }
                    break;
                }

                // Same delayed pattern as the other sections, applied when the old MyMedia
                // instance is still finishing.
                if (MyMedia.getInstance() != null && MyMedia.getInstance().isFinishing()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ScreenNavigator
                                    .navigateWithExtras(MHActionBarActivity.this, Screen.MY_MEDIA, null);
                            finishiActivities(R.id.tab_my_media, current, false);
                        }
                    }, 800);
                } else {
                    ScreenNavigator.navigateWithExtras(this, Screen.MY_MEDIA, null);
                    finishiActivities(R.id.tab_my_media, current, false);
                }
                break;
            }

            }
            break;
        }
        // Reached only by paths that break out of the switch, not by the early returns for the
        // current section. Positions outside 0 to 3 come straight here.
        searchClose(true);
    }

    /**
     * True when the previous screen was my media or its nesting view. setSignPreTab uses it to
     * leave tab 3 selected in that case.
     */
    private boolean isPreMyMedia() {
        Screen previousScreen = ScreenNavigator.getPreviousScreen();
        switch (previousScreen) {
        case MY_MEDIA:
        case MY_MEDIA_NESTING:
            return true;
        }
        return false;
    }

    /**
     * haveTab from the last setActionBar call; static, so it belongs to whichever activity built
     * its bar most recently.
     */
    private static boolean mHaveTab = false;

    /**
     * Both are set just before tabs are rebuilt, and each is cleared by the first callback it
     * swallows.
     */
    private static boolean mAutoSelectFirstTab = false;
    private static boolean mAutoUNSelectFirstTab = false;

    /**
     * Uses haveTab true, so reselecting the current tablet tab is ignored.
     */
    protected void setActionBar(Activity activity, Screen currentScreen, boolean notUse) {
        setActionBar(activity, currentScreen, notUse, true);
    }

    /**
     * Created when the activity is constructed and bound to that thread's looper. Used to post tab
     * reverts so they run after the current tab callback has finished.
     */
    private Handler handler = new Handler();

    /**
     * Records currentScreen with ScreenNavigator.navigate, then configures the bar. Non-zero
     * layout class: account screens (my page, payment methods, purchase list, devices, storage,
     * parental control) get a standard bar with Up; all other screens get four text tabs. Layout
     * class 0: only MEDIA_HUB gets icon tabs with fragment listeners; other screens get the
     * standard bar. Main keeps its current bar wherever the standard bar would be set.
     */
    protected void setActionBar(Activity activity, Screen currentScreen, boolean notUse,
            boolean haveTab) {
        // Every screen but MY_DEVICES_MANAGING resets the flag, so a value from an earlier call on
        // this activity doesn't carry over.
        if (currentScreen == Screen.MY_DEVICES_MANAGING) {
            mNotUseActionBar = notUse;
        } else {
            mNotUseActionBar = false;
        }

        // Must come first. addTab's select reaches tabSelected, which reads
        // ScreenNavigator.getCurrentScreen; with the old screen still recorded, it would navigate
        // away instead of returning.
        ScreenNavigator.navigate(this, currentScreen);

        mActionBar = getActionBar();

        if (NetworkHelper.getScreenLayoutClass(this) != 0) {
            if (currentScreen == Screen.MY_PAGE || currentScreen == Screen.MY_PAYMENT_METHODS
                    || currentScreen == Screen.MY_PURCHASE_LIST
                    || currentScreen == Screen.MY_DEVICES_MANAGING
                    || currentScreen == Screen.MY_STORAGE
                    || currentScreen == Screen.PARENTAL_CONTROL) {

                if (activity instanceof Main) {
                    return;
                }
                mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                mActionBar.setDisplayHomeAsUpEnabled(true);
                mActionBar.setDisplayShowTitleEnabled(true);
                mActionBar.setDisplayShowHomeEnabled(true);
                return;
            } else {
                // Armed before removeAllTabs and addTab so the framework's automatic select and
                // unselect during the rebuild don't trigger navigation.
                mAutoSelectFirstTab = true;
                mAutoUNSelectFirstTab = true;

                mHaveTab = haveTab;
                mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
                // Clears tabs from an earlier call so repeated calls don't duplicate them.
                mActionBar.removeAllTabs();

                mActionBar.setDisplayShowTitleEnabled(false);
                mActionBar.setDisplayShowHomeEnabled(true);

                // The hub shows no Up affordance. Other screens show Up, which
                // onOptionsItemSelected handles by finishing this activity.
                if (currentScreen.equals(Screen.MEDIA_HUB)) {
                    mActionBar.setHomeButtonEnabled(false);
                    mActionBar.setDisplayHomeAsUpEnabled(false);
                } else {
                    mActionBar.setDisplayHomeAsUpEnabled(true);
                }
                // One listener instance serves all four tabs, since TabListenerTablet acts only on
                // the tab position.
                TabListenerTablet tl = new TabListenerTablet(MHActionBarActivity.this.getClass()
                        .getName());
                addTab(R.string.home, currentScreen, tl);
                addTab(R.string.movie_store, currentScreen, tl);
                addTab(R.string.tv_store, currentScreen, tl);
                addTab(R.string.my_media, currentScreen, tl);
            }
        } else {
            if (currentScreen == Screen.MEDIA_HUB) {
                mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
                mActionBar.removeAllTabs();

                // Four parallel arrays indexed by tab position. addTab loops over tabTexts.length,
                // so every array needs at least that many entries, and at most four, since tabText
                // and tabView have four slots.
                String[] tabTexts = {
                                     getResources().getString(R.string.home),
                                     getResources().getString(R.string.movie_store),
                                     getResources().getString(R.string.tv_store),
                                     getResources().getString(R.string.my_media)
                };

                // Each constructor detaches any fragment already registered under its tag, so
                // restored fragments start detached and only the tab that gets selected is
                // attached.
                TabListener[] tabs = {
                        new TabListener(activity, HomeFragment.class.getName()),
                        new TabListener(activity, MovieStoreCategoryFragment.class.getName()),
                        new TabListener(activity, TvStoreCategoryFragment.class.getName()),
                        new TabListener(activity, MyMediaCategoryFragment.class.getName())
                };

                Drawable[] drawables = {
                        this.getResources().getDrawable(R.drawable.ics_selector_tab_home_icon),
                        this.getResources().getDrawable(R.drawable.ics_selector_tab_movie_icon),
                        this.getResources().getDrawable(R.drawable.ics_selector_tab_tvshows_icon),
                        this.getResources().getDrawable(R.drawable.ics_selector_tab_myvideo_icon)
                };

                Drawable[] resdrawables = {
                        getResources().getDrawable(R.drawable.tab_home_press),
                        getResources().getDrawable(R.drawable.tab_movies_press),
                        getResources().getDrawable(R.drawable.tab_tvshows_press),
                        getResources().getDrawable(R.drawable.tab_myvideo_press)
                };

                // Screen size classes 5 and 6 use separate pressed drawables as the tabs' own
                // icons; other sizes reuse the selector drawables shown in the custom view.
                if (NetworkHelper.getScreenSizeClass(this) == 5
                        || NetworkHelper.getScreenSizeClass(this) == 6) {

                    addTab(tabTexts, tabs, drawables, resdrawables);

                } else {
                    addTab(tabTexts, tabs, drawables);
                }
                mActionBar.setDisplayShowTitleEnabled(false);
                mActionBar.setDisplayShowHomeEnabled(false);
                mActionBar.setDisplayHomeAsUpEnabled(false);
            } else {
                // Main keeps whatever bar it already has.
                if (activity instanceof Main) {
                    return;
                }
                mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                mActionBar.setDisplayHomeAsUpEnabled(true);
                mActionBar.setDisplayShowTitleEnabled(true);
                mActionBar.setDisplayShowHomeEnabled(true);
            }
        }
    }

    /**
     * Builds one tab per text. Each tab gets an inflated custom_tabview (icon from drawables,
     * label from tabTexts) and also its own icon (from resdrawables) and text. In landscape no
     * custom view is set, so the tab's own icon and text are what the bar shows.
     */
    private void addTab(String[] tabTexts, TabListener[] tabListeners, Drawable[] drawables,
            Drawable[] resdrawables) {
        Tab tab;
        // Replaced on each build, discarding views from earlier tabs. Sized 4, so more than four
        // texts would overflow them.
        tabText = new TextView[4];
        tabView = new LinearLayout[4];
        for (int i = 0; i < tabTexts.length; i++) {
            tab = mActionBar.newTab();
            tab.setTabListener(tabListeners[i]);

            tabView[i] = (LinearLayout)getLayoutInflater().inflate(R.layout.custom_tabview, null);
            ImageView imageView = (ImageView)tabView[i].findViewById(R.id.imageview1);
            TextView textView = (TextView)tabView[i].findViewById(R.id.textview1);
            imageView.setImageDrawable(drawables[i]);
            textView.setText(tabTexts[i]);
            tabText[i] = textView;
            tab.setIcon(resdrawables[i]);
            tab.setText(tabTexts[i]);
            mActionBar.addTab(tab);

            // Custom views are used in portrait only.
            if (!MediaHubUtils.isLandscape(this)) {
                tab.setCustomView(tabView[i]);
            }
        }
    }

    /**
     * Same as the overload above, except the tab's own icon is the same drawable shown in the
     * custom view.
     */
    private void addTab(String[] tabTexts, TabListener[] tabListeners, Drawable[] drawables) {
        Tab tab;
        tabText = new TextView[4];
        tabView = new LinearLayout[4];
        for (int i = 0; i < tabTexts.length; i++) {
            tab = mActionBar.newTab();
            tab.setTabListener(tabListeners[i]);

            tabView[i] = (LinearLayout)getLayoutInflater().inflate(R.layout.custom_tabview, null);
            ImageView imageView = (ImageView)tabView[i].findViewById(R.id.imageview1);
            TextView textView = (TextView)tabView[i].findViewById(R.id.textview1);
            imageView.setImageDrawable(drawables[i]);
            textView.setText(tabTexts[i]);
            tabText[i] = textView;
            tab.setIcon(drawables[i]);
            tab.setText(tabTexts[i]);
            mActionBar.addTab(tab);

            if (!MediaHubUtils.isLandscape(this)) {
                tab.setCustomView(tabView[i]);
            }
        }
    }

    /**
     * Finishes the singleton activities of every section except the one named by finishView, or of
     * all sections when isAll is true. For example, R.id.tab_tv_store with isAll false finishes
     * MovieStore and MyMedia but keeps TvStore and its season list and detail. Account screens are
     * finished only when isAll is true or currentScreen is one of them. At least two section
     * groups always run, so an existing StoreSearch is finished on every call.
     */
    private void finishiActivities(int finishView, Screen currentScreen, boolean isAll) {
        if (isAll || finishView != R.id.tab_movie_store) {
            if (MovieStore.getInstance() != null) {
                MovieStore.getInstance().finish();
            }
            if (StoreSearch.getInstance() != null) {
                StoreSearch.getInstance().finish();
            }

        }
        if (isAll || finishView != R.id.tab_tv_store) {
            if (TvStoreSeasonDetail.getInstance() != null) {
                TvStoreSeasonDetail.getInstance().finish();
            }
            if (TvStoreSeasonList.getInstance() != null) {
                TvStoreSeasonList.getInstance().finish();
            }
            if (TvStore.getInstance() != null) {
                TvStore.getInstance().finish();
            }
            if (StoreSearch.getInstance() != null) {
                StoreSearch.getInstance().finish();
            }
        }
        if (isAll || finishView != R.id.tab_my_media) {
            if (MyMedia.getInstance() != null) {
                MyMedia.getInstance().finish();
            }
            if (StoreSearch.getInstance() != null) {
                StoreSearch.getInstance().finish();
            }
        }
        // Account activities are closed only when the tap came from an account screen; from a
        // store screen they are left alone.
        if (isAll || currentScreen == Screen.MY_PAGE || currentScreen == Screen.MY_PAYMENT_METHODS
                || currentScreen == Screen.MY_DEVICES_MANAGING
                || currentScreen == Screen.MY_PURCHASE_LIST
                || currentScreen == Screen.PARENTAL_CONTROL) {
            if (MyInformation.getInstance() != null) {
                MyInformation.getInstance().finish();
            }
            if (MyPaymentMethods.getInstance() != null) {
                MyPaymentMethods.getInstance().finish();
            }
            if (MyDevicesManaging.getInstance() != null) {
                MyDevicesManaging.getInstance().finish();
            }
            if (MyPurchaseList.getInstance() != null) {
                MyPurchaseList.getInstance().finish();
            }
            if (ParentalControl.getInstance() != null) {
                ParentalControl.getInstance().finish();
            }
            if (MyPage.getInstance() != null) {
                MyPage.setPendingFinish(false);
                MyPage.getInstance().finish();
            }
            if (StoreSearch.getInstance() != null) {
                StoreSearch.getInstance().finish();
            }
        }
    }

    protected void setActionbarHomeAsUpEnabled(boolean b) {
        mActionBar.setDisplayHomeAsUpEnabled(b);
    }

    protected void setActionBarBackground(Drawable dr) {
        mActionBar.setBackgroundDrawable(dr);
    }

    /**
     * Reads the bar directly, so it works before mActionBar is set. The small layout also gets the
     * tablet_tab_bg background.
     */
    protected void setActionBarTitle(CharSequence str) {
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(str);
        if (NetworkHelper.getScreenLayoutClass(this) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            actionBar.setBackgroundDrawable(getResources().getDrawable(R.color.tablet_tab_bg));
        }
    }

    protected void setActionBarSubTitle(CharSequence str) {
        getActionBar().setSubtitle(str);
    }

    /**
     * A null drawable hides the home area; otherwise the drawable becomes the bar icon.
     */
    public void setActionBarTitle(CharSequence str, Drawable dr) {
        ActionBar actionBar = getActionBar();
        actionBar.setTitle(str);

        if (dr == null) {
            actionBar.setDisplayShowHomeEnabled(false);
        } else {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setIcon(dr);
        }
    }

    /**
     * Selects mPrevTabPosition again, or tab 0 when it is negative (Main's onDestroy sets it to
     * -1). For layout class 0, it first tries to move a collapsed tab spinner through
     * selectInSpinnerIfPresent, and then calls setSelectedNavigationItem on both outcomes. It does
     * nothing before mActionBar is set or in standard navigation mode.
     */
    public void setPrevSelectedTab() {
        if (mActionBar != null
                && mActionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD) {
            if (mPrevTabPosition < 0) {
                if (NetworkHelper.getScreenLayoutClass(this) == 0) {
                    if (!selectInSpinnerIfPresent(0, false)) {
                        mActionBar.setSelectedNavigationItem(0);
                    } else {
                        mActionBar.setSelectedNavigationItem(0);
                    }
                } else {
                    mActionBar.setSelectedNavigationItem(0);
                }
            } else {
                if (NetworkHelper.getScreenLayoutClass(this) == 0) {
                    if (!selectInSpinnerIfPresent(mPrevTabPosition, false)) {
                        mActionBar.setSelectedNavigationItem(mPrevTabPosition);
                    } else {
                        mActionBar.setSelectedNavigationItem(mPrevTabPosition);
                    }
                } else {
                    mActionBar.setSelectedNavigationItem(mPrevTabPosition);
                }
            }
        }
    }

    /**
     * Uses reflection on the platform view with id "action_bar" in the android package: reads its
     * mTabScrollView field, then that object's mTabSpinner. Returns true only when both exist and
     * setSelection(pos, animate) runs. Returns false when either is null (tabs not collapsed) or a
     * caught reflection exception occurs, after printing its stack trace.
     */
    private boolean selectInSpinnerIfPresent(int pos, boolean animate) {
        try {
            View mTabScroller = null;
            mTabScroller = findViewById(getResources().getIdentifier("action_bar", "id", "android"));
            Field mTabScrollView = mTabScroller.getClass().getDeclaredField("mTabScrollView");
            mTabScrollView.setAccessible(true);
            Object mScrollTabView = mTabScrollView.get(mTabScroller);
            if (mScrollTabView == null)
                return false;
            Field mTabSpinner = mScrollTabView.getClass().getDeclaredField("mTabSpinner");
            mTabSpinner.setAccessible(true);
            Object mSpinnerObj = mTabSpinner.get(mScrollTabView);
            if (mSpinnerObj == null)
                return false;
            // The method is looked up on the superclass because getDeclaredMethod sees only
            // methods declared by that exact class.
            Class<?> sub = mSpinnerObj.getClass().getSuperclass();
            Method setSelection = sub.getDeclaredMethod("setSelection", int.class, boolean.class);
            setSelection.invoke(mSpinnerObj, pos, animate);
            return true;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Moves the tabs to pos, trying the collapsed spinner first for layout class 0. The
     * setSelectedNavigationItem call below runs on every path; when pos is already selected, the
     * framework reports a reselection rather than a selection.
     */
    public void gotoTab(int pos) {
        if (mActionBar == null
                || mActionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_STANDARD) {
            return;
        }

        if (NetworkHelper.getScreenLayoutClass(this) == 0) {
            if (!selectInSpinnerIfPresent(pos, false)) {
                mActionBar.setSelectedNavigationItem(pos);
            }
        }

        mActionBar.setSelectedNavigationItem(pos);
    }

    public void gotoHomeTab() {
        gotoTab(0);
    }

    public void gotoPreTab() {
        setPrevSelectedTab();
    }

    /**
     * Hook for subclasses, called with the id of the clicked payment methods button.
     */
    protected void clickMyPaymentMethods(int clickId) {

    }

    /**
     * Hides the delete button but still routes both buttons to clickMyPaymentMethods, passing the
     * clicked view's id.
     */
    private void setMyPaymentMethodsView(View view) {
        Button newButton = (Button)view.findViewById(R.id.btn_new);
        Button deleteButton = (Button)view.findViewById(R.id.btn_delete);
        deleteButton.setVisibility(View.GONE);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickMyPaymentMethods(v.getId());
            }
        };
        newButton.setOnClickListener(listener);
        deleteButton.setOnClickListener(listener);
    }

    /**
     * Fragment-swapping listener for the class 0 hub. Each instance owns one fragment, tagged with
     * the fragment class name and created with Fragment.instantiate on first selection. Afterwards
     * it is only attached and detached. The outgoing fragment is not detached in onTabUnselected:
     * it is handed to setTransation there and detached by detachFrag in the next selection's
     * transaction. setCustomAnimations applies to the operations added after it, so the first call
     * animates the detach and the second the attach.
     */
    public class TabListener implements ActionBar.TabListener {

        private final Activity mActivity;
        private final String mTag;

        private Fragment mFragment;

        public TabListener(Activity activity, String tag) {
            mActivity = activity;
            mTag = tag;

            // A fragment with this tag may already be in the manager, for example after
            // recreation. It is detached so that only a selection attaches it.
            mFragment = mActivity.getFragmentManager().findFragmentByTag(mTag);
            if (mFragment != null && !mFragment.isDetached()) {
                FragmentTransaction transaction = mActivity.getFragmentManager().beginTransaction();
                transaction.detach(mFragment);
                transaction.commit();
            }
        }

        @Override
        public void onTabReselected(Tab tab, FragmentTransaction transaction) {
            // Reselection does the attach only right after onActivityResult set reSelected
            // (successful sign-in on layout class 0). The flag is cleared afterward on every path,
            // including the early return.
            if (reSelected) {
                if (ScreenNavigator.getCurrentScreen() == Screen.SIGN_IN_FLOW
                        && bTabGotoMyMedia) {
                    return;
                }

                // With mCurTab 3 and mPrevTabPosition 1, the first branch is taken here and again
                // below: slide_right_enter with slide_left_exit for the detach, then
                // slide_left_enter with slide_right_exit for the attach. Tab 0 gets no custom
                // animation.
                if (mCurTab > 0) {
                    //custom animation
                    if (mCurTab > mPrevTabPosition) {
                        transaction.setCustomAnimations(R.animator.fragment_slide_right_enter,
                                R.animator.fragment_slide_left_exit);
                    } else {
                        transaction.setCustomAnimations(R.animator.fragment_slide_left_enter,
                                R.animator.fragment_slide_right_exit);
                    }
                }
                // Detach the current tab, before attach new tab
                detachFrag(transaction);
                if (mCurTab > 0) {
                    //custom animation
                    if (mCurTab > mPrevTabPosition) {
                        transaction.setCustomAnimations(R.animator.fragment_slide_left_enter,
                                R.animator.fragment_slide_right_exit);
                    } else {
                        transaction.setCustomAnimations(R.animator.fragment_slide_right_enter,
                                R.animator.fragment_slide_left_exit);
                    }
                }

                // Shadow on the selected tab's text
                if (tabText != null) {
                    // Indexed by tab position; non-null only after the icon tabs were built.
                    tabText[tab.getPosition()].setShadowLayer(
                            1.0f, 1.0f, 1.0f, getResources().getColor(R.color.tab_text_selected_shadow));
                }
                // The first selection creates and adds the fragment; later selections reattach the
                // same instance, which detach kept with its state.
                if (mFragment == null) {
                    mFragment = Fragment.instantiate(mActivity, mTag);
                    transaction.add(R.id.tab_content, mFragment, mTag);
                } else {
                    transaction.attach(mFragment);
                }
            }
            reSelected = false;
        }

        @Override
        public void onTabSelected(Tab tab, FragmentTransaction transaction) {
            // Recorded before the early returns, so the slide direction and onStart see the tapped
            // position even when no fragment is attached.
            mCurTab = tab.getPosition();

            // While the sign-in started from this tab is the current screen, tab callbacks are
            // ignored.
            if (ScreenNavigator.getCurrentScreen() == Screen.SIGN_IN_FLOW
                    && bTabGotoMyMedia) {
                return;
            }

            // Mirrors tabSelected's my-media check. If the movie store is unavailable, a toast is
            // shown and gotoPreTab is posted to move off tab 3. Otherwise sign-in is launched with
            // request code 3 and nothing is attached until onActivityResult reselects. If sign-in
            // is already running, the code falls through and attaches the my-media fragment.
            if (tab.getPosition() == 3 && MediaHubUtils.needsDbUpdate(MHActionBarActivity.this)) {
                if (Main.getInstance() != null && !Main.getInstance().isMovieStoreAvailable()) {
                    CommonDialog.showToast(MHActionBarActivity.this, getText(R.string.connecting_server),
                            Toast.LENGTH_SHORT);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            gotoPreTab();
                        }
                    });
                    return;
                }
                if (!SignInFlow.isRunning()) {
                    bTabGotoMyMedia = true;

                    Bundle b = new Bundle();
                    b.putBoolean("action_bar_call", true);
                    ScreenNavigator.navigateForResult(MHActionBarActivity.this,
                            Screen.SIGN_IN_FLOW, b, 3);
                    return;
                }
            }

            // Same direction rule as in onTabReselected; the pair set here covers the detach added
            // by detachFrag.
            if (mCurTab > 0) {
                //custom animation
                if (mCurTab > mPrevTabPosition) {
                    transaction.setCustomAnimations(R.animator.fragment_slide_right_enter,
                            R.animator.fragment_slide_left_exit);
                } else {
                    transaction.setCustomAnimations(R.animator.fragment_slide_left_enter,
                            R.animator.fragment_slide_right_exit);
                }
            }

            // Detach the current tab, before attach new tab
            detachFrag(transaction);

            // The opposite pair is set here, so the attach or add below slides the incoming
            // fragment in.
            if (mCurTab > 0) {
                //custom animation
                if (mCurTab > mPrevTabPosition) {
                    transaction.setCustomAnimations(R.animator.fragment_slide_left_enter,
                            R.animator.fragment_slide_right_exit);
                } else {
                    transaction.setCustomAnimations(R.animator.fragment_slide_right_enter,
                            R.animator.fragment_slide_left_exit);
                }
            }

            // Shadow on the selected tab's text
            if (tabText != null) {
                tabText[tab.getPosition()].setShadowLayer(
                        1.0f, 1.0f, 1.0f, getResources().getColor(R.color.tab_text_selected_shadow));
            }
            if (mFragment == null) {
                mFragment = Fragment.instantiate(mActivity, mTag);
                transaction.add(R.id.tab_content, mFragment, mTag);
            } else {
                transaction.attach(mFragment);
            }
        }

        @Override
        public void onTabUnselected(Tab tab, FragmentTransaction transaction) {
            // A transparent shadow colour removes the highlight from the tab being left.
            if (tabText != null) {
                tabText[tab.getPosition()].setShadowLayer(1.0f, 1.0f, 1.0f,
                        getResources().getColor(R.color.transparent));
            }
            // The position is recorded only when this tab has a fragment; setTransation keeps only
            // the first fragment passed until detachFrag consumes it.
            if (mFragment != null) {
                mPrevTabPosition = tab.getPosition();
                setTransation(mFragment);
            }
        }
    }

    /**
     * One-slot hand-off of the outgoing fragment from onTabUnselected to the next onTabSelected or
     * onTabReselected. detachflag marks the slot as full.
     */
    private Fragment mFrag;
    boolean detachflag = false;

    /**
     * While a fragment is already pending, later calls are ignored, so the first outgoing fragment
     * is the one detached.
     */
    public void setTransation(Fragment frag) {
        if (!detachflag) {
            mFrag = frag;
            detachflag = true;
        }
    }

    // Detaches the fragment saved by setTransation, once
    public void detachFrag(FragmentTransaction transaction) {
        // Adds the detach to the caller's transaction and empties the slot. With nothing pending,
        // the transaction is left unchanged.
        if (detachflag) {
            if (mFrag != null) {
                transaction.detach(mFrag);
            }
            detachflag = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The notification flag stays true only between onCreate and the first onResume, long
        // enough for onStart to skip the transition.
        mFromNotification = false;
        bStartActivity = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Public and static, starting at 0. Tab unselect callbacks write it. Main's onDestroy sets it
     * to -1, which makes setPrevSelectedTab fall back to tab 0.
     */
    public static int mPrevTabPosition = 0;

    /**
     * Static hand-off across activities: onActivityResult sets it on the small layout before
     * navigating to my media, and the next onCreate of any subclass consumes it and records
     * MY_MEDIA as the current screen.
     */
    protected static boolean requestGotoMyMedia = false;

    /**
     * Handles only request code 3, the sign-in launched from the my-media tab. Result 2 moves the
     * selection back; result 3 continues to my media. bTabGotoMyMedia is cleared in both cases.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 3:
                switch (resultCode) {
                case 2:
                    // The small layout uses setSignPreTab, which leaves tab 3 when the previous
                    // screen was my media. Other layouts go back only if this activity's tab
                    // started the sign-in.
                    if (NetworkHelper.getScreenLayoutClass(this) == 1) {
                        setSignPreTab();
                    } else if (bTabGotoMyMedia) {
                        gotoPreTab();
                    }
                    bTabGotoMyMedia = false;
                    break;

                case 3:
                    if (NetworkHelper.getScreenLayoutClass(this) == 1) {
                        // Set before navigating so the new activity's onCreate records MY_MEDIA as
                        // the current screen.
                        requestGotoMyMedia = true;
                        if (bTabGotoMyMedia) {
                            // Only a tab-started sign-in closes every section's activity (isAll
                            // true) before my media opens.
                            finishiActivities(-1, ScreenNavigator.getCurrentScreen(), true);
                        }
                        ScreenNavigator.navigateWithExtras(this, Screen.MY_MEDIA, null);
                    } else {
                        // Lets TabListener.onTabReselected perform the attach if tab 3 is
                        // reselected while it still shows as selected.
                        reSelected = true;
                        MediaHubUtils.openMainTab(this, 3);
                    }
                    bTabGotoMyMedia = false;
                    break;

                default:
                    break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * One-shot flag set by onActivityResult and cleared by the next onTabReselected.
     */
    private boolean reSelected = false;

    /**
     * Launches from a notification skip the transition animation. On the small layout, Main in tab
     * mode returns to the home tab each time it starts, once the auto-select guard has been
     * consumed. A search view left open with the keyboard (bKeyboardState) is expanded again with
     * the keyboard forced visible; otherwise the keyboard is kept hidden.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (mFromNotification) {
            overridePendingTransition(0, 0);
        }

        if (NetworkHelper.getScreenLayoutClass(this) == 1
                && this instanceof Main) {
            if (!mAutoSelectFirstTab && mActionBar != null
                    && mActionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
                mCurTab = 0;
                gotoHomeTab();
            }
        }

        if (mSearchView != null) {
            if (bKeyboardState) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                if (mMenuSearch != null) {
                    mMenuSearch.expandActionView();
                }
                mSearchView.setIconified(false);
            } else {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN
                        | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }
    }

    /**
     * Converts the bar's current title to a String.
     */
    public String getActionBarTitle() {
        return getActionBar().getTitle().toString();
    }

    /**
     * Read from the "fromNotification" extra in onCreate and cleared in onResume.
     */
    private boolean mFromNotification;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // On the small layout, the transition is suppressed when the activity still carries the
        // notification flag or when getIntent() has FLAG_ACTIVITY_REORDER_TO_FRONT set.
        if (NetworkHelper.getScreenLayoutClass(this) == 1) {
            if (mFromNotification
                    || (getIntent().getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) == Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) {
                overridePendingTransition(0, 0);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Logs network access on this thread from API level 9; the penalty is a log entry only, so
        // the app keeps running.
        if (Build.VERSION.SDK_INT >= 9) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectNetwork()
                    .penaltyLog()
                    .build());

        }
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.app_name));

        // Must run before setSearchView, which reads this width.
        if (NetworkHelper.getScreenLayoutClass(MHActionBarActivity.this) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            SEARCH_VIEW_MAX_WIDTH = 300;
        } else {
            SEARCH_VIEW_MAX_WIDTH = 1280;
        }

        // search_type replaces the "keyword" default only when present, and search_by defaults to
        // 0. Both are later passed on by querySubmit. A notification launch records MY_MEDIA as
        // the current screen.
        Bundle b = ScreenNavigator.getIntentExtras(this);
        if (b != null) {
            String searchtype = b.getString("search_type");
            mSearchBy = b.getInt("search_by", 0);
            if (searchtype != null) {
                mSearchtype = searchtype;
            }
            mFromNotification = b.getBoolean("fromNotification", false);
            if (mFromNotification) {
                ScreenNavigator.navigate(MHActionBarActivity.this, Screen.MY_MEDIA);
            }
        }

        // Consumes the static request set by an earlier onActivityResult, so it takes effect once.
        if (requestGotoMyMedia) {
            requestGotoMyMedia = false;
            ScreenNavigator.navigate(MHActionBarActivity.this, Screen.MY_MEDIA);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only Main resets the shared tab state: mCurTab to 0, and mPrevTabPosition to -1 so the
        // next setPrevSelectedTab goes to tab 0.
        if (this instanceof Main) {
            mCurTab = 0;
            mPrevTabPosition = -1;
        }
    }

    /**
     * After each launch, the search action view is collapsed and the query cleared, and
     * bStartActivity stays set until the next onResume.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        bStartActivity = true;
        if (mMenuSearch != null && mMenuSearch.isActionViewExpanded()) {
            mMenuSearch.collapseActionView();
        }
        searchClose(true);
    }

    /**
     * Configures mMenuSearch only if a subclass assigned it before calling this. Layout class 0
     * uses the selector icon with text, other layouts the plain icon. Both collapse into the
     * action view. Collapsing closes and clears the search; expanding is always allowed.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (mMenuSearch != null) {
            if (NetworkHelper.getScreenLayoutClass(this) == 0) {
                mMenuSearch.setIcon(getResources().getDrawable(R.drawable.ics_selector_search_btn));
                mMenuSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
                        | MenuItem.SHOW_AS_ACTION_WITH_TEXT
                        | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            } else {
                mMenuSearch.setIcon(getResources().getDrawable(R.drawable.icon_btn_search));
                mMenuSearch.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
                        | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
            }

            mMenuSearch.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
                @Override
                public boolean onMenuItemActionExpand(MenuItem item) {
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse(MenuItem item) {
                    searchClose(true);
                    return true;
                }
            });
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Everything below reacts to key-up only; down events go straight to the default handling.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // An expanded menu search is left to the default back handling.
                if (mMenuSearch != null && mMenuSearch.isActionViewExpanded()) {
                    return super.dispatchKeyEvent(event);
                }
                // Despite its name, isSearchClose is true while the search view is open; back then
                // only closes it and consumes the event.
                if (isSearchClose()) {
                    searchClose(true);
                    return true;
                } else {
                    // On the small layout with no StoreSearch open, back from the top movie, TV or
                    // my-media screen either backgrounds the app or records the hub and shuts down
                    // app-wide state.
                    if (NetworkHelper.getScreenLayoutClass(MHActionBarActivity.this) == Configuration.SCREENLAYOUT_SIZE_SMALL
                            && StoreSearch.getInstance() == null) {
                        if (ScreenNavigator.getCurrentScreen() == Screen.MOVIE_STORE
                                || ScreenNavigator.getCurrentScreen() == Screen.TV_STORE
                                || ScreenNavigator.getCurrentScreen() == Screen.MY_MEDIA) {
                            DownloadHelper downloadHelper = DownloadHelper.getInstance();
                            // While a download runs, the task moves to the background and nothing
                            // is torn down.
                            if (downloadHelper != null && downloadHelper.isDownloading()) {
                                moveTaskToBack(true);
                                return true;
                            }
                            ScreenNavigator.navigate(this, Screen.MEDIA_HUB);

                            // If Main is alive it is finished; otherwise this activity tears down
                            // the shared state itself.
                            if (Main.getInstance() != null) {
                                Main.getInstance().finish();
                            } else {
                                MediaHubUtils.markClickTime();
                                MediaHubUtils.updateSetting(this, "movie_category_order", null);
                                MediaHubUtils.updateSetting(this, "tv_category_order", null);

                                DownloadDatabase downloadDatabase = DownloadDatabase.getInstance(this);

                                // Clears the shared category list in place if MyPage holds one.
                                if (MyPage.hasCategoryList()) {
                                    releaseMenu(MyPage.getCategoryList(this));
                                }
                                //Disconnect content provider service
                                ContentProviderHelper cp = ContentProviderHelper.getInstance();
                                if (cp != null) {
                                    cp.disconnect();
                                    stopService(new Intent(this, ContentProviderService.class));
                                }

                                // Fetched again because the earlier lookup may have returned null.
                                if (downloadHelper == null) {
                                    downloadHelper = DownloadHelper.getInstance();
                                }
                                if (downloadHelper != null) {
                                    downloadHelper.unbind();
                                    stopService(new Intent(this, DownloadService.class));
                                }
                                if (downloadDatabase != null) {
                                    downloadDatabase.close();
                                }
                                CategoryCache.clearAll();
                                CommonDialog.clearState();
                                SessionStore.clear();
                                NetworkHelper.clearCachedNetworkType();
                                HubSettings.resetTimer();
                                ResultCache.clear();

                                // DRM is released before it is reset, and the image loader's
                                // looper is released between those two calls.
                                DrmManager.release();
                                PackageHolder.clearPackageManager();
                                Main.ImageLoader.releaseLooper();
                                DrmManager.reset();
                                System.gc();
                            }
                        }
                    }
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || bLongPress) {
                if (NetworkHelper.getScreenLayoutClass(this) == 0) {
                    if (mMenuSearch != null && !mMenuSearch.isActionViewExpanded()) {
                        mMenuSearch.expandActionView();
                    } else if (mSearchView != null && !keyCodeSearch()) {
                        mMenuSearch.expandActionView();
                    }
                } else {
                    if (mSearchView != null && mSearchView.getVisibility() != View.GONE) {
                        if (mSearchView.isIconified()) {
                            mSearchView.setIconified(false);
                        } else {
                            if (!keyCodeSearch()) {
                                mSearchView.setIconified(false);
                            }
                        }
                    }

                }
            } else {
                // A short press of the menu key closes an open search instead of leaving it over
                // the menu.
                if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && !bLongPress) {
                    if (mMenuSearch != null && mMenuSearch.isActionViewExpanded()) {
                        mMenuSearch.collapseActionView();
                    } else if (mSearchView != null && mSearchView.getVisibility() != View.GONE
                            && !mSearchView.isIconified()) {
                        searchClose(true);
                    }

                }
            }
            // Reset after every key-up, so a long press affects only the next one.
            bLongPress = false;
        }
        return super.dispatchKeyEvent(event);
    }

    private void releaseMenu(ArrayList<?> list) {
        if (list != null) {
            list.clear();
        }
    }

    protected boolean bLongPress = false;
    private String mSearchtype = "keyword";
    private int mSearchBy = 0;

    /**
     * True when the search view exists and is expanded, meaning there is a search to close.
     */
    protected boolean isSearchClose() {
        if (mSearchView != null && !mSearchView.isIconified()) {
            return true;
        }
        return false;
    }

    /**
     * Queries under two characters show a toast and return false; longer ones are resubmitted
     * through setQuery(query, true), which fires onQueryTextSubmit and so querySubmit. For
     * example, "a" gives the toast and false; "ab" is submitted and gives true.
     */
    protected boolean keyCodeSearch() {
        if (mSearchView != null && mSearchView.getQuery() != null) {
            if (mSearchView.getQuery().length() < 2) {
                CommonDialog.showToast(getBaseContext(),
                        getBaseContext().getText(R.string.invalid_search_keyword),
                        Toast.LENGTH_LONG);
            } else {
                mSearchView.setQuery(mSearchView.getQuery(), true);
                return true;
            }
        }
        return false;
    }

    /*
     * parentView : ex) Movie Store : 1, TV Store : 3, TV Store Season List : 4,
     * TV Store Season Detail : 5
     */
    public void querySubmit(String query) {
        String sort = MediaHubUtils.getStoredValue(this, "key_sort_by");
        if (sort == null)
            sort = "date";

        Bundle b = new Bundle();
        String primary_category = "00";
        int parentView = 0;
        switch (ScreenNavigator.getCurrentScreen()) {
        case MOVIE_STORE: {
            primary_category = "01";
            parentView = 1;
            break;
        }
        case TV_STORE: {
            primary_category = "02";
            parentView = 3;
            break;
        }
        case TV_STORE_SEASON_LIST: {
            primary_category = "02";
            parentView = 4;
            break;
        }
        case TV_STORE_SEASON_DETAIL: {
            primary_category = "02";
            parentView = 5;
            break;
        }
        case STORE_SEARCH: {
            Bundle bundle = ScreenNavigator.getIntentExtras(this);
            if (bundle != null) {
                String type = bundle.getString("product_type_code");
                if (type == null) {
                    type = "00";
                }
                primary_category = type;
                parentView = bundle.getInt("parent_view");
            }
            break;
        }
        }

        b.putString("product_type_code", primary_category);
        b.putString("sort", sort);
        b.putString("keyword", query);
        b.putString("search_type", mSearchtype);
        b.putInt("parent_view", parentView);
        b.putInt("search_by", mSearchBy);
        ScreenNavigator.navigateWithExtras(this, Screen.STORE_SEARCH, b);
    }

    /**
     * Assumes the SearchView's children are in this order: child 0 is a LinearLayout whose child 1
     * is the search icon, and whose child 2, then that layout's child 1, then child 0, is the text
     * field. It swaps the icon by layout class, limits input to 255 characters, and wires
     * keyboard-state and submit handling on the field.
     */
    private void setSearchViewImage(SearchView searchView) {
        // Get the icon(ImageView) of the SearchView
        LinearLayout linearLayout = (LinearLayout)searchView.getChildAt(0);

        ImageView searchIcon = (ImageView)linearLayout.getChildAt(1);
        if (NetworkHelper.getScreenLayoutClass(this) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            searchIcon.setImageResource(R.drawable.icon_btn_search);

        } else {
            searchIcon.setImageResource(R.drawable.ics_selector_search_btn);
        }

        LinearLayout linearLayout1 = (LinearLayout)linearLayout.getChildAt(2);
        LinearLayout linearLayout2 = (LinearLayout)linearLayout1.getChildAt(1);
        AutoCompleteTextView autoComplete = (AutoCompleteTextView)linearLayout2.getChildAt(0);
        autoComplete.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(255) });

        // A touch-up marks the keyboard as wanted unless the tag was set by a context menu on the
        // same gesture. The tag is then cleared for the next touch, and false lets normal touch
        // handling continue.
        autoComplete.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_UP: {
                    if (((Boolean)v.getTag()) == null) {
                        bKeyboardState = true;
                    }
                    v.setTag(null);
                    break;
                }
                default:
                    break;
                }
                return false;
            }
        });

        autoComplete.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                v.setTag(true);
            }
        });

        // Applies the two-character rule to the IME action. It always returns true, so valid words
        // reach onQueryTextSubmit only through setQuery(searchword, true).
        autoComplete.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String searchword = v.getText().toString();

                if (searchword.length() < 2) {
                    CommonDialog.showToast(getBaseContext(),
                            getBaseContext().getText(R.string.invalid_search_keyword),
                            Toast.LENGTH_LONG);
                } else {
                    mSearchView.setQuery(searchword, true);
                }
                return true;
            }
        });
        searchView.setQueryHint(getResources().getString(R.string.search));
    }

    /**
     * Iconifies the view and drops the keyboard flag, clearing the text only when clear is true;
     * this is a no-op before setSearchView.
     */
    protected void searchClose(boolean clear) {
        if (mSearchView != null) {
            if (clear)
                mSearchView.setQuery("", false);
            bKeyboardState = false;
            mSearchView.setIconified(true);
        }
    }

    /**
     * With autobutton true, the search view is looked up as R.id.action_search inside v; otherwise
     * v itself must be a CustomSearchView. Call it after setActionBar, since mNotUseActionBar
     * decides between hiding the view and wiring it.
     */
    public void setSearchView(View v, Boolean autobutton) {
        if (autobutton)
            mSearchView = (CustomSearchView)v.findViewById(R.id.action_search);
        else {
            mSearchView = (CustomSearchView)v;
        }

        if (mNotUseActionBar) {
            mSearchView.setVisibility(View.GONE);
        } else {
            setSearchViewImage(mSearchView);
            mSearchView.setMaxWidth(SEARCH_VIEW_MAX_WIDTH);
            UiCompat.enableSearchAnimation(mSearchView, true);

            mSearchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bKeyboardState = true;
                }
            });

            mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    bKeyboardState = false;
                    return false;
                }
            });

            mSearchView.setOnKeyPreIme(new CustomSearchView.onKeyPreIme() {
                @Override
                public void onKey(int keyCode) {
                    bKeyboardState = false;
                }
            });

            mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // An expanded menu item is collapsed, and its collapse listener runs
                    // searchClose; otherwise the view is closed directly. Either way querySubmit
                    // runs, and false leaves the SearchView's default submit handling in place.
                    if (mMenuSearch != null && mMenuSearch.isActionViewExpanded()) {
                        mMenuSearch.collapseActionView();
                    } else {
                        searchClose(true);
                    }
                    querySubmit(query);

                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    return false;
                }
            });
        }
    }

    /**
     * Moves back to the previous tab only in tab mode, with tab 3 or later selected, and when the
     * previous screen was not my media.
     */
    public void setSignPreTab() {
        if (mActionBar != null
                && mActionBar.getNavigationMode() != ActionBar.NAVIGATION_MODE_STANDARD
                && mActionBar.getSelectedNavigationIndex() >= 3) {
            if (!isPreMyMedia()) {
                setPrevSelectedTab();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
        super.onConfigurationChanged(config);
        // On the small layout, an expanded menu search is collapsed and expanded again to rebuild
        // it for the new configuration. The query is saved first because the collapse listener
        // clears it through searchClose(true), then restored without submitting.
        if (NetworkHelper.getScreenLayoutClass(this) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            if (mSearchView != null) {
                if (mMenuSearch != null && mMenuSearch.isActionViewExpanded()) {
                    String oldSearchWord = mSearchView.getQuery().toString();
                    mMenuSearch.collapseActionView();
                    mMenuSearch.expandActionView();
                    mSearchView.setQuery(oldSearchWord, false);
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // On the small layout, opening the options menu closes any open search first.
        if (NetworkHelper.getScreenLayoutClass(this) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
            if (mMenuSearch != null && mMenuSearch.isActionViewExpanded()) {
                mMenuSearch.collapseActionView();
            } else if (mSearchView != null && mSearchView.getVisibility() != View.GONE
                    && !mSearchView.isIconified()) {
                searchClose(true);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Standard bar with Up and title. Unlike setActionBar, it records no screen in ScreenNavigator
     * and builds no tabs.
     */
    protected void setActionbar() {
        mActionBar = getActionBar();
        mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setDisplayShowHomeEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case android.R.id.home: {
            // Up on any screen but the hub clears the search and finishes this activity. The small
            // layout also records the hub and opens Main. The transition animation is suppressed,
            // and the item still reaches super.
            if (ScreenNavigator.getCurrentScreen() != Screen.MEDIA_HUB) {
                searchClose(true);
                finish();
                if (NetworkHelper.getScreenLayoutClass(this) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
                    ScreenNavigator.navigate(this, Screen.MEDIA_HUB);
                    MediaHubUtils.openMain(this);
                }
                overridePendingTransition(0, 0);
            }
        }
        }
        return super.onOptionsItemSelected(item);
    }
}
