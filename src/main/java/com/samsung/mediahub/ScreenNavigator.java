/*
 * Keeps the app's screen navigation state and launches the activity for each screen. Callers pass
 * a base Screen. resolveLandscapeVariant swaps it for a land or dialog variant when
 * NetworkHelper.getScreenLayoutClass returns 1, and stores the result in the shared static
 * currentScreen and previousScreen. startScreen then picks the activity class by that screen's
 * ordinal, finishes some running single instances, attaches extras, starts the activity and sets
 * the transition. getCurrentScreen and getPreviousScreen fold land variants back to their base
 * screen, so callers can compare against the portrait names.
 */
package com.samsung.mediahub;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.samsung.mediahub.helper.NetworkHelper;
import com.samsung.mediahub.common.Eula;
import com.samsung.mediahub.common.LaunchFlow;
import com.samsung.mediahub.common.LaunchFlowDialog;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.common.ServiceReadyCheck;
import com.samsung.mediahub.common.ShowChargeDialog;
import com.samsung.mediahub.common.ShowCurrentTime;
import com.samsung.mediahub.common.SignInFlow;
import com.samsung.mediahub.common.SignInFlowDialog;
import com.samsung.mediahub.fragment.MovieStoreCategoryFragment;
import com.samsung.mediahub.fragment.MyMediaCategoryFragment;
import com.samsung.mediahub.fragment.TvStoreCategoryFragment;
import com.samsung.mediahub.screen.CvvCodeDialog;
import com.samsung.mediahub.screen.DeleteAllContent;
import com.samsung.mediahub.screen.Help;
import com.samsung.mediahub.screen.HelpDialog;
import com.samsung.mediahub.screen.MovieStore;
import com.samsung.mediahub.screen.MovieStoreDetail;
import com.samsung.mediahub.screen.MovieStoreDetailDialog;
import com.samsung.mediahub.screen.MyDevicesManaging;
import com.samsung.mediahub.screen.MyInformation;
import com.samsung.mediahub.screen.MyMedia;
import com.samsung.mediahub.screen.MyMediaDetail;
import com.samsung.mediahub.screen.MyMediaDetailDialog;
import com.samsung.mediahub.screen.MyMediaNesting;
import com.samsung.mediahub.screen.MyPage;
import com.samsung.mediahub.screen.MyPaymentMethods;
import com.samsung.mediahub.screen.MyPaymentMethodsAddNewCard;
import com.samsung.mediahub.screen.MyPaymentMethodsAddNewCardDialog;
import com.samsung.mediahub.screen.MyPaymentMethodsAddNewVoucher;
import com.samsung.mediahub.screen.MyPaymentMethodsAddNewVoucherDialog;
import com.samsung.mediahub.screen.MyPurchaseList;
import com.samsung.mediahub.screen.MyPurchaseListDetail;
import com.samsung.mediahub.screen.MyPurchaseListDetailDialog;
import com.samsung.mediahub.screen.MyStorage;
import com.samsung.mediahub.screen.ParentalControl;
import com.samsung.mediahub.screen.PurchaseFlow;
import com.samsung.mediahub.screen.PurchaseFlowDialog;
import com.samsung.mediahub.screen.RenameDialog;
import com.samsung.mediahub.screen.SamsungAccount;
import com.samsung.mediahub.screen.StoreSearch;
import com.samsung.mediahub.screen.TvStore;
import com.samsung.mediahub.screen.TvStoreEpisode;
import com.samsung.mediahub.screen.TvStoreEpisodeDialog;
import com.samsung.mediahub.screen.TvStoreSeasonDetail;
import com.samsung.mediahub.screen.TvStoreSeasonList;
import com.samsung.mediahub.screen.land.MovieStoreLand;
import com.samsung.mediahub.screen.land.MyDevicesManagingLand;
import com.samsung.mediahub.screen.land.MyInformationLand;
import com.samsung.mediahub.screen.land.MyMediaLand;
import com.samsung.mediahub.screen.land.MyMediaNestingLand;
import com.samsung.mediahub.screen.land.MyPageLand;
import com.samsung.mediahub.screen.land.MyPaymentMethodsLand;
import com.samsung.mediahub.screen.land.MyPurchaseListLand;
import com.samsung.mediahub.screen.land.ParentalControlLand;
import com.samsung.mediahub.screen.land.StoreSearchLand;
import com.samsung.mediahub.screen.land.TestConfigSettingLand;
import com.samsung.mediahub.screen.land.TvStoreLand;
import com.samsung.mediahub.screen.land.TvStoreSeasonDetailLand;
import com.samsung.mediahub.screen.land.TvStoreSeasonListLand;

public class ScreenNavigator {
	
	/**
	 * Indexed by Screen.ordinal() in startScreen, so each class must sit at the same position as
	 * its enum constant. A shifted entry launches the wrong activity, and a short array throws
	 * ArrayIndexOutOfBoundsException, which startScreen catches and only logs.
	 */
	public static final Class[] screenActivities = {
		Main.class,					// MEDIA_HUB
		MovieStore.class,			// MOVIE_STORE
        MovieStoreDetail.class,		// MOVIE_STORE_DETAIL
        MovieStoreDetailDialog.class, // MOVIE_STORE_DETAIL_DIALOG
        TvStore.class,				// TV_STORE
        TvStoreSeasonList.class,	// TV_STORE_SEASON_LIST
        TvStoreSeasonDetail.class,	// TV_STORE_SEASON_DETAIL
        TvStoreEpisode.class,		// TV_STORE_EPISODE
        TvStoreEpisodeDialog.class,	// TV_STORE_EPISODE_DIALOG
        MyMedia.class,				// MY_MEDIA
        MyMediaDetail.class,		// MY_MEDIA_DETAIL
        MyMediaDetailDialog.class,	// MY_MEDIA_DETAIL_DIALOG
        MyMediaNesting.class, 		// MY_MEDIA_NESTING
        Help.class,					// HELP
        HelpDialog.class,			// HELP_DIALOG
        MyPage.class,				// MY_PAGE
        MyInformation.class, 		// MY_INFORMATION
        MyPaymentMethods.class,		// MY_PAYMENT_METHODS
        MyPaymentMethodsAddNewCard.class, // MY_PAYMENT_METHODS_ADD_NEW_CARD
        MyPaymentMethodsAddNewCardDialog.class, // MY_PAYMENT_METHODS_ADD_NEW_CARD_DIALOG
        MyPaymentMethodsAddNewVoucher.class, // MY_PAYMENT_METHODS_ADD_NEW_VOUCHER
        MyPaymentMethodsAddNewVoucherDialog.class, // MY_PAYMENT_METHODS_ADD_NEW_VOUCHER_DIALOG
        MyPurchaseList.class, 		// MY_PURCHASE_LIST
        MyPurchaseListDetail.class, // MY_PURCHASE_LIST_DETAIL
        MyPurchaseListDetailDialog.class, // MY_PURCHASE_LIST_DETAIL_DIALOG
        MyDevicesManaging.class,	// MY_DEVICES_MANAGING
        MyStorage.class,			// MY_STORAGE
        SamsungAccount.class, 		// SAMSUNG_ACCOUNT
        DeleteAllContent.class, 	// DELETE_ALL_CONTENT      
        ParentalControl.class,		// PARENTAL_CONTROL
        PurchaseFlow.class,			// PURCHASE_FLOW
        PurchaseFlowDialog.class,	// PURCHASE_FLOW_DIALOG
        StoreSearch.class,			// STORE_SEARCH
        LaunchFlow.class, 			// LAUNCH_FLOW
        LaunchFlowDialog.class, 	// LAUNCH_FLOW_DIALOG
        SignInFlow.class, 			// SIGN_IN_FLOW
        SignInFlowDialog.class,		// SIGN_IN_FLOW_DIALOG
        ServiceReadyCheck.class,	// SERVICE_READY_CHECK
        ShowCurrentTime.class,		// SHOW_CURRENT_TIME
        TestConfigSetting.class,	// TEST_CONFIG
        Eula.class,					// EULA
        MovieStoreLand.class, 		// MOVIE_STORE_LAND
        TvStoreLand.class,			// TV_STORE_LAND
        TvStoreSeasonListLand.class,// TV_STORE_SEASON_LIST_LAND
        TvStoreSeasonDetailLand.class, // TV_STORE_SEASON_DETAIL_LAND
        MyMediaLand.class,			// MY_MEDIA_LAND
        MyMediaNestingLand.class,	// MY_MEDIA_NESTING_LAND
        MyPageLand.class,			// MY_PAGE_LAND
        MyInformationLand.class,	// MY_INFORMATION_LAND
        MyPaymentMethodsLand.class,	// MY_PAYMENT_METHODS_LAND
        MyPurchaseListLand.class,	// MY_PURCHASE_LIST_LAND
        MyDevicesManagingLand.class, // MY_DEVICES_MANAGING_LAND
        ParentalControlLand.class,	// PARENTAL_CONTROL_LAND
        StoreSearchLand.class,		// STORE_SEARCH_LAND
        TestConfigSettingLand.class, // TEST_CONFIG_LAND
        MovieStoreCategoryFragment.class, // MOVIE_STORE_CATEGORY
        TvStoreCategoryFragment.class, // TV_STORE_CATEGORY
        MyMediaCategoryFragment.class, // MY_MEDIA_CATEGORY
        CvvCodeDialog.class, 		// CVV_CODE_DIALOG
        RenameDialog.class, 		// RENAME_DIALOG
        ShowChargeDialog.class 		// SHOW_CHARGE_DIALOG
    };
	
	/**
	 * Holds the resolved screen, which may be a land or dialog variant, written by every call that
	 * goes through resolveLandscapeVariant; startScreen reads its ordinal to choose the activity
	 * class.
	 */
	public static Screen currentScreen = Screen.MEDIA_HUB;
	
	/**
	 * Gets the old currentScreen each time a new screen is recorded; both fields start at
	 * MEDIA_HUB before any navigation.
	 */
	public static Screen previousScreen = Screen.MEDIA_HUB;
	
	// All screens, in the same order as screenActivities
	public static enum Screen { 
		/**
		 * Appending a constant needs a matching class at the same index in screenActivities;
		 * inserting one in the middle shifts every later mapping.
		 */
		MEDIA_HUB, MOVIE_STORE,	MOVIE_STORE_DETAIL,	MOVIE_STORE_DETAIL_DIALOG, TV_STORE, 
		TV_STORE_SEASON_LIST, TV_STORE_SEASON_DETAIL, TV_STORE_EPISODE, TV_STORE_EPISODE_DIALOG, 
		MY_MEDIA, MY_MEDIA_DETAIL, MY_MEDIA_DETAIL_DIALOG, MY_MEDIA_NESTING, HELP,
		HELP_DIALOG, MY_PAGE, MY_INFORMATION, MY_PAYMENT_METHODS, MY_PAYMENT_METHODS_ADD_NEW_CARD, 
		MY_PAYMENT_METHODS_ADD_NEW_CARD_DIALOG, MY_PAYMENT_METHODS_ADD_NEW_VOUCHER, 
		MY_PAYMENT_METHODS_ADD_NEW_VOUCHER_DIALOG, MY_PURCHASE_LIST,
		MY_PURCHASE_LIST_DETAIL, MY_PURCHASE_LIST_DETAIL_DIALOG, MY_DEVICES_MANAGING, MY_STORAGE, 
		SAMSUNG_ACCOUNT, DELETE_ALL_CONTENT, PARENTAL_CONTROL, PURCHASE_FLOW, PURCHASE_FLOW_DIALOG, 
		STORE_SEARCH, LAUNCH_FLOW, LAUNCH_FLOW_DIALOG, SIGN_IN_FLOW, SIGN_IN_FLOW_DIALOG, 
		SERVICE_READY_CHECK, SHOW_CURRENT_TIME, TEST_CONFIG, EULA, MOVIE_STORE_LAND, 
		TV_STORE_LAND, TV_STORE_SEASON_LIST_LAND, TV_STORE_SEASON_DETAIL_LAND,
		MY_MEDIA_LAND, MY_MEDIA_NESTING_LAND, MY_PAGE_LAND, MY_INFORMATION_LAND, 
		MY_PAYMENT_METHODS_LAND, MY_PURCHASE_LIST_LAND, MY_DEVICES_MANAGING_LAND,
		PARENTAL_CONTROL_LAND, STORE_SEARCH_LAND, TEST_CONFIG_LAND, MOVIE_STORE_CATEGORY, 
		TV_STORE_CATEGORY, MY_MEDIA_CATEGORY, CVV_CODE_DIALOG, RENAME_DIALOG, SHOW_CHARGE_DIALOG
	}
	
	/**
	 * Casts the context to Activity, so any other context type throws ClassCastException; returns
	 * null when the starting intent carried no extras.
	 */
	public static Bundle getIntentExtras(Context context) {
		return ((Activity) context).getIntent().getExtras();
	}

    /**
     * Folds land variants back to their base screen, for example MOVIE_STORE_LAND gives
     * MOVIE_STORE. Dialog variants such as MOVIE_STORE_DETAIL_DIALOG fall through to the default
     * and come back as they are. MY_STORAGE, CVV_CODE_DIALOG and RENAME_DIALOG map to themselves,
     * as the default would.
     */
    public static Screen getCurrentScreen() { 
    	Screen result = null;
    	switch(currentScreen) {
		case MY_STORAGE:
			result = Screen.MY_STORAGE;
			break;
		case MOVIE_STORE_LAND:
			result = Screen.MOVIE_STORE;
			break;
		case TV_STORE_LAND:
			result = Screen.TV_STORE;
			break;
		case TV_STORE_SEASON_LIST_LAND:
			result = Screen.TV_STORE_SEASON_LIST;
			break;
		case TV_STORE_SEASON_DETAIL_LAND:
			result = Screen.TV_STORE_SEASON_DETAIL;
			break;
		case MY_MEDIA_LAND:
			result = Screen.MY_MEDIA;
			break;
		case MY_MEDIA_NESTING_LAND:
			result = Screen.MY_MEDIA_NESTING;
			break;
		case MY_PAGE_LAND:
			result = Screen.MY_PAGE;
			break;
		case MY_INFORMATION_LAND:
			result = Screen.MY_INFORMATION;
			break;
		case MY_PAYMENT_METHODS_LAND:
			result = Screen.MY_PAYMENT_METHODS;
			break;
		case MY_PURCHASE_LIST_LAND:
			result = Screen.MY_PURCHASE_LIST;
			break;
		case MY_DEVICES_MANAGING_LAND:
			result = Screen.MY_DEVICES_MANAGING;
			break;
		case PARENTAL_CONTROL_LAND:
			result = Screen.PARENTAL_CONTROL;
			break;
		case STORE_SEARCH_LAND:
			result = Screen.STORE_SEARCH;
			break;
		case TEST_CONFIG_LAND:
			result = Screen.TEST_CONFIG;
			break;
		case CVV_CODE_DIALOG:
			result = Screen.CVV_CODE_DIALOG;
			break;
		case RENAME_DIALOG:
			result = Screen.RENAME_DIALOG;
			break;
		default:
			result = currentScreen;
			break;
		}
        return result;
    }
    
    // Only updates the current/previous screen state; no activity is started here
    public static void navigate(Context context, Screen screen) {
    	// The null intent means no flags are added, and -1 stands for no caller flags.
    	resolveLandscapeVariant(context, screen, null, -1);
    }
	
	public static void navigateWithExtras(Context context, Screen screen, Bundle extras) {
		// A request code of -1 makes startScreen use plain startActivity instead of
		// startActivityForResult.
		navigateForResult(context, screen, extras, -1);
	}
    
	public static void navigateForResult(Context context, Screen screen, Bundle extras, int requestCode) {
		// Flags of -1 let a TV_STORE launch on layout class 1 fall back to
		// FLAG_ACTIVITY_REORDER_TO_FRONT.
		startScreen(context, screen, extras, requestCode, -1);
	}
	
    /**
     * Starts the activity of the given screen.
     * @param context the calling activity
     * @param screen the screen to open
     * @param extras extras for the intent, may be null
     * @param requestCode request code, or -1 to start without waiting for a result
     * @param flags intent flags for the TV store screen, or -1
     */
	public static void startScreen(Context context, Screen screen, Bundle extras, int requestCode, int flags) {
		// Every exception is caught and logged, and nothing is reported to the caller. That covers
		// a non-Activity context with a request code, a bad index or a failed start. The
		// navigation state may already have been updated when the failure happens.
		try {
			Intent intent = new Intent();
			boolean isLandToPor = false;
			// Must run before setClass: it records the resolved screen in currentScreen, which the
			// next line reads. It may also add flags to this intent.
			isLandToPor = resolveLandscapeVariant(context, screen, intent, flags);
						
			// Example: MOVIE_STORE on layout class 1 is recorded as MOVIE_STORE_LAND, so
			// MovieStoreLand.class is launched.
			intent.setClass(context, screenActivities[currentScreen.ordinal()]);
			// Both getters fold land variants, so a move from STORE_SEARCH_LAND to
			// STORE_SEARCH_LAND also matches. Search to search with a live instance uses
			// SINGLE_TOP, so a search already on top gets the new intent instead of a fresh copy;
			// setFlags replaces any flags added earlier. Arriving at search from another screen
			// finishes the old search instance first.
			if(getPreviousScreen() == Screen.STORE_SEARCH
					&& getCurrentScreen() == Screen.STORE_SEARCH
					&& StoreSearch.getInstance() != null) {
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			} else if(getCurrentScreen() == Screen.STORE_SEARCH
					&& StoreSearch.getInstance() != null) {
				StoreSearch.getInstance().finish();
			}			
			// These checks finish the running instance of a detail or list screen before its
			// replacement starts. They run only when getCurrentScreen returns the base name. Land
			// variants such as TV_STORE_SEASON_DETAIL_LAND fold back and match, but dialog
			// variants such as MOVIE_STORE_DETAIL_DIALOG do not.
			if (getCurrentScreen() == Screen.MOVIE_STORE_DETAIL && 
					MovieStoreDetail.getInstance() != null) {
    			MovieStoreDetail.getInstance().finish();
    		}
			if( getCurrentScreen() == Screen.TV_STORE_EPISODE &&
					TvStoreEpisode.getInstance() != null) {
				TvStoreEpisode.getInstance().finish();
			}
			if( getCurrentScreen() == Screen.TV_STORE_SEASON_DETAIL &&
					TvStoreSeasonDetail.getInstance() != null) {
				TvStoreSeasonDetail.getInstance().finish();
			}
			if(getCurrentScreen() == Screen.TV_STORE_SEASON_LIST &&
					TvStoreSeasonList.getInstance() != null) {
				TvStoreSeasonList.getInstance().finish();
			}
			if(getCurrentScreen() == Screen.MY_MEDIA_DETAIL &&
					MyMediaDetail.getInstance() != null) {
				MyMediaDetail.getInstance().finish();
			}
			// The SHOW_CHARGE_DIALOG instance is finished the same way before a new one is
			// launched.
			if(getCurrentScreen() == Screen.SHOW_CHARGE_DIALOG &&
					ShowChargeDialog.getInstance() != null) {
				ShowChargeDialog.getInstance().finish();
			}
			// A null bundle is skipped, so the intent then carries no extras.
			if (extras != null) {
				intent.putExtras(extras);	
			}
			// Any request code other than -1 needs the context to be an Activity for
			// startActivityForResult.
			if(requestCode == -1) {
				context.startActivity(intent);	
			} else {
				((Activity) context).startActivityForResult(intent, requestCode);
			}			

			// SHOW_CHARGE_DIALOG keeps the default transition because no override is applied for
			// it.
			if(screen != Screen.SHOW_CHARGE_DIALOG) {
				switch(NetworkHelper.getScreenLayoutClass(context)) {
				case 1:
				
					// The popup animation is used only when resolveLandscapeVariant reported a
					// dialog-style screen; every other launch gets 0, 0, which turns the animation
					// off.
					if(isLandToPor) {
						// dialog screens pop up
						((Activity) context).overridePendingTransition(R.anim.popup_in, R.anim.popup_out);
					} else {
						((Activity) context).overridePendingTransition(0, 0);
					}
					break;
				default:
					((Activity) context).overridePendingTransition(0, 0);			
				}
			}
		} catch (Exception e) {
			// Logs the exception message and stack under the MediaHubAPP tag.
			MediaHubUtils.logErrorWithThrowable("MediaHubAPP", e.getMessage(), e);
		}
	}
	
	/**
	 * Replaces the screen by its landscape or dialog variant and records it as the current screen.
	 * @param context
	 * @param screen
	 * @param intent
	 * @param flags intent flags for the TV store screen, or -1
	 * @return true if the screen opens as a popup dialog
	 */
	public static boolean resolveLandscapeVariant(Context context, Screen screen, Intent intent, int flags) {
		// True only for the cases below that set it; LAUNCH_FLOW and SIGN_IN_FLOW switch to dialog
		// screens but still return false.
		boolean isLandToPor = false;

		// For any layout class other than 1, the screen is recorded unchanged, so the portrait
		// activity is used.
		switch(NetworkHelper.getScreenLayoutClass(context)) {
			case 1:
				switch (screen) {
				case MEDIA_HUB:
					break;
				case MOVIE_STORE:
					screen = Screen.MOVIE_STORE_LAND;
					if (intent != null) {
						// FLAG_ACTIVITY_REORDER_TO_FRONT brings an existing instance of this
						// top-level screen forward instead of stacking another copy. The intent is
						// null when called from navigate, so flags are only added on real
						// launches.
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					}
					break;
				case MOVIE_STORE_DETAIL:
					isLandToPor = true;
					screen = Screen.MOVIE_STORE_DETAIL_DIALOG;
					break;
				case TV_STORE:
					screen = Screen.TV_STORE_LAND;
					if (intent != null) {
						// -1 means the default reorder flag; any other value from the caller is
						// added instead of it.
						if(flags == -1) {
							intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);	
						} else {
							intent.addFlags(flags);
						}
					}
					break;
				case TV_STORE_SEASON_LIST:
					screen = Screen.TV_STORE_SEASON_LIST_LAND;
					break;
				case TV_STORE_SEASON_DETAIL:
					screen = Screen.TV_STORE_SEASON_DETAIL_LAND;
					break;
				case TV_STORE_EPISODE:
					isLandToPor = true;
					screen = Screen.TV_STORE_EPISODE_DIALOG;
					break;
				case MY_MEDIA:
					screen = Screen.MY_MEDIA_LAND;
					if (intent != null) {
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					}
					break;
				case MY_MEDIA_DETAIL:
					isLandToPor = true;
					screen = Screen.MY_MEDIA_DETAIL_DIALOG;
					break;
				case MY_MEDIA_NESTING:
					screen = Screen.MY_MEDIA_NESTING_LAND;
					break;
				case HELP:
					isLandToPor = true;
					screen = Screen.HELP_DIALOG;
					break;
				case MY_PAGE:
					screen = Screen.MY_PAGE_LAND;
					if (intent != null) {
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					}
					break;
				case MY_INFORMATION:
					screen = Screen.MY_INFORMATION_LAND;
					break;
				case MY_PAYMENT_METHODS:
					screen = Screen.MY_PAYMENT_METHODS_LAND;
					break;
				case MY_PAYMENT_METHODS_ADD_NEW_CARD:
					isLandToPor = true;
					screen = Screen.MY_PAYMENT_METHODS_ADD_NEW_CARD_DIALOG;
					break;
				case MY_PAYMENT_METHODS_ADD_NEW_VOUCHER:
					isLandToPor = true;
					screen = Screen.MY_PAYMENT_METHODS_ADD_NEW_VOUCHER_DIALOG;
					break;
				case MY_PURCHASE_LIST:
					screen = Screen.MY_PURCHASE_LIST_LAND;
					break;
				case MY_PURCHASE_LIST_DETAIL:
					isLandToPor = true;
					screen = Screen.MY_PURCHASE_LIST_DETAIL_DIALOG;
					break;
				case MY_DEVICES_MANAGING:
					screen = Screen.MY_DEVICES_MANAGING_LAND;
					break;
				// MY_STORAGE has no land variant and keeps its own value.
				case MY_STORAGE:
					screen = Screen.MY_STORAGE;
					break;
				case SAMSUNG_ACCOUNT:
					break;
				case DELETE_ALL_CONTENT:
					break;
				case PARENTAL_CONTROL:
					screen = Screen.PARENTAL_CONTROL_LAND;
					break;
				case PURCHASE_FLOW:
					isLandToPor = true;
					screen = Screen.PURCHASE_FLOW_DIALOG;
					break;
				case STORE_SEARCH:
					screen = Screen.STORE_SEARCH_LAND;
					break;
				case LAUNCH_FLOW:
					screen = Screen.LAUNCH_FLOW_DIALOG;
					break;
				case SIGN_IN_FLOW:
					screen = Screen.SIGN_IN_FLOW_DIALOG;
					break;
				case SERVICE_READY_CHECK:
					break;
				case SHOW_CURRENT_TIME:
					break;
				case TEST_CONFIG:
					screen = Screen.TEST_CONFIG_LAND;
					break;
				case EULA:
					break;
				case MOVIE_STORE_CATEGORY:
					break;
				case TV_STORE_CATEGORY:
					break;
				case MY_MEDIA_CATEGORY:
					break;
				// CVV_CODE_DIALOG and RENAME_DIALOG keep the same screen but set the flag, so
				// startScreen plays the popup animation for them.
				case CVV_CODE_DIALOG:
					isLandToPor = true;
					screen = Screen.CVV_CODE_DIALOG;
					break;
				case RENAME_DIALOG:
					isLandToPor = true;
					screen = Screen.RENAME_DIALOG;
					break;
				default:
					break;
				}
				break;

			default:
				break;
			}
			// Runs for every layout class. setFlags replaces any flags already set, leaving only
			// FLAG_ACTIVITY_NEW_TASK for the charge dialog.
			if(screen == Screen.SHOW_CHARGE_DIALOG && intent != null) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			
			// The old current value must move to previousScreen before current is overwritten.
			// Example: on MY_PAGE_LAND, opening MY_INFORMATION on layout class 1 gives previous
			// MY_PAGE_LAND and current MY_INFORMATION_LAND.
			previousScreen = currentScreen;
			currentScreen = screen;
			return isLandToPor;
	}

	/**
	 * Folds land variants back to their base screen like getCurrentScreen(); others come back
	 * unchanged.
	 */
	public static Screen getPreviousScreen() {
		Screen result = null;
		
		// Same table as getCurrentScreen; a new land variant needs a case in both so the two stay
		// comparable in startScreen.
		switch(previousScreen) {
		case MY_STORAGE:
			result = Screen.MY_STORAGE;
			break;
		case MOVIE_STORE_LAND:
			result = Screen.MOVIE_STORE;
			break;
		case TV_STORE_LAND:
			result = Screen.TV_STORE;
			break;
		case TV_STORE_SEASON_LIST_LAND:
			result = Screen.TV_STORE_SEASON_LIST;
			break;
		case TV_STORE_SEASON_DETAIL_LAND:
			result = Screen.TV_STORE_SEASON_DETAIL;
			break;
		case MY_MEDIA_LAND:
			result = Screen.MY_MEDIA;
			break;
		case MY_MEDIA_NESTING_LAND:
			result = Screen.MY_MEDIA_NESTING;
			break;
		case MY_PAGE_LAND:
			result = Screen.MY_PAGE;
			break;
		case MY_INFORMATION_LAND:
			result = Screen.MY_INFORMATION;
			break;
		case MY_PAYMENT_METHODS_LAND:
			result = Screen.MY_PAYMENT_METHODS;
			break;
		case MY_PURCHASE_LIST_LAND:
			result = Screen.MY_PURCHASE_LIST;
			break;
		case MY_DEVICES_MANAGING_LAND:
			result = Screen.MY_DEVICES_MANAGING;
			break;
		case PARENTAL_CONTROL_LAND:
			result = Screen.PARENTAL_CONTROL;
			break;
		case STORE_SEARCH_LAND:
			result = Screen.STORE_SEARCH;
			break;
		case TEST_CONFIG_LAND:
			result = Screen.TEST_CONFIG;
			break;
		case CVV_CODE_DIALOG:
			result = Screen.CVV_CODE_DIALOG;
			break;
		case RENAME_DIALOG:
			result = Screen.RENAME_DIALOG;
			break;
		default:
			result = previousScreen;
			break;
		}
		
		return result;
	}
	
	/**
	 * Replacing the extras with null drops them all from the Activity's intent, so a later
	 * getIntentExtras on the same Activity returns null. The context must be an Activity, or the
	 * cast throws.
	 */
	public static void clearIntentExtras(Context context) {
		((Activity) context).getIntent().replaceExtras((Bundle) null);
	}
		
}
