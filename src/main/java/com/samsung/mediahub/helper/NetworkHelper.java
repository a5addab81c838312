/*
 * Static helpers that classify the active network, the screen and the SIM, keeping results in
 * static fields shared across calls. isSupportedNetwork resets and records activeNetworkType and
 * telephonyNetworkType, and getNetworkCode, getActiveNetworkType and getTelephonyNetworkType read
 * those values, so the order of calls matters. Network decisions combine the connection type, the
 * ro.csc.sales_code system property and the stored "available_network" code, where "01" and "02"
 * are the values that enable mobile and WiMax use. Screen size and layout classes are computed
 * lazily and cached for the process, and the SIM-checked flag and network items live in
 * DownloadDatabase.
 */
package com.samsung.mediahub.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.samsung.mediahub.AppState;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;

import java.util.ArrayList;

public class NetworkHelper
{
    private static String cachedNetworkType = null;
    private static boolean tvOutFlag = false;
    /**
     * Stays -1 until isSupportedNetwork records a type, and is also left at -1 when there is no
     * active network.
     */
    private static int activeNetworkType = -1;
    /**
     * Stays -1 unless the active network is mobile; it is 0 when the telephony read was refused.
     */
    private static int telephonyNetworkType = -1;
    /**
     * A value of -1 marks the cached screen classes as not yet computed.
     */
    private static int screenSizeClass = -1;
    private static int screenLayoutClass = -1;

    /**
     * Stores the code that getAvailableNetwork later returns.
     */
    public static void saveAvailableNetwork(Context context, String networkType)
    {
        MediaHubUtils.updateSetting(context, "available_network", networkType);
    }

    /**
     * The TV-out flag comes from whether a TvOutService class can be loaded, not from isTvOn; the
     * network type is simply cached.
     */
    public static void updateTvOutState(Context context, String isTvOn, String networkType)
    {
        NetworkHelper.setTvOutFlag(hasTvOutService());
        NetworkHelper.setCachedNetworkType(networkType);
    }

    /**
     * Replaces the stored list: the table is cleared first, so a null list leaves it empty.
     * Elements must be CommonStructure.KeyValue or the cast fails.
     */
    public static void storeNetworkItems(Context context, ArrayList networkItems) {

        DownloadDatabase db = DownloadDatabase.getInstance(context);
        db.clearNetworkItems();

        if(networkItems != null) {
            for(int i=0;i<networkItems.size();  i++) {
                CommonStructure.KeyValue keyValue = (CommonStructure.KeyValue) networkItems.get(i);
                db.addNetworkItem(keyValue);
            }
        }

    }

    public static void setCachedNetworkType(String setting)
    {
        NetworkHelper.cachedNetworkType = setting;
    }

    public static void setTvOutFlag(boolean tvOutTest)
    {
        NetworkHelper.tvOutFlag = tvOutTest;
    }

    public static boolean isTvOutFlag()
    {
        return tvOutFlag;
    }

    /**
     * Rechecks from scratch on each call and records activeNetworkType and telephonyNetworkType as
     * side effects for getNetworkCode. Wi-Fi and type 7 are always supported; mobile and WiMax
     * depend on the stored available network code.
     */
    public static boolean isSupportedNetwork(Context context) {
        // assume not supported
        boolean supported = false;

        // reset active network
        activeNetworkType = -1;

        // reset telephony network type
        telephonyNetworkType = -1;

        // get saved available network
        String availableNetwork = NetworkHelper.getAvailableNetwork(context);

        ConnectivityManager connectivityManager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // check active network type
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null)
        {
            activeNetworkType = networkInfo.getType();

            switch (activeNetworkType)
            {
                case ConnectivityManager.TYPE_MOBILE:
                    // Active Network is Mobile

                    try {
                      TelephonyManager tm = (TelephonyManager) context.getSystemService (Context.TELEPHONY_SERVICE);
                      telephonyNetworkType = tm.getNetworkType();
                    }
                    catch (SecurityException e) {
                      // A refused read stores 0, which equals NETWORK_TYPE_UNKNOWN, so it takes
                      // the default branch below.
                      telephonyNetworkType = 0; 
                    }

                    switch (telephonyNetworkType)
                    {
                        // LTE is allowed when the available network is "01" or "02"
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            if (availableNetwork.equals("02")
                                    || availableNetwork.equals("01"))
                                supported = true;
                        break;

                        // For non-LTE mobile, sales code TMK or TMB accepts "01" or "02" unless
                        // the type is GPRS or EDGE, and any other sales code needs "01". For
                        // example, sales code SPR on HSPA with "02" stored is not supported.
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:

                        default:
                            String csc = SystemProperties.get("ro.csc.sales_code");

                            if ( csc.equals("TMK") ||
                                  csc.equals("TMB"))
                            {
                                // GPRS and EDGE are not supported
                                if ((availableNetwork.equals("01")
                                    || availableNetwork.equals("02"))
                                        && (telephonyNetworkType != TelephonyManager.NETWORK_TYPE_GPRS)
                                        && (telephonyNetworkType != TelephonyManager.NETWORK_TYPE_EDGE))
                                {
                                    supported = true;
                                }
                            }
                            else if (availableNetwork.equals("01"))
                            {
                                supported = true;
                            }
                        break;
                    }
                break;

                case ConnectivityManager.TYPE_WIFI:
                    // Active Network is Wifi
                case 7:
                    // Active Network is Bluetooth
                    supported = true;
                break;

                // WiMax follows the same rule as LTE: "01" or "02".
                case ConnectivityManager.TYPE_WIMAX:
                    // Active Network is WiMax
                    if (availableNetwork.equals("02") || availableNetwork.equals("01"))
                        supported = true;
                break;
            }
        }

        // No active network, or a type not listed above, leaves false.
        return supported;

    }

    public static int getActiveNetworkType() {
        return activeNetworkType;
    }

    /**
     * Returns 0 for Wi-Fi or type 7, 1 or 2 for an accepted mobile or WiMax connection, and -1
     * otherwise. It reads activeNetworkType and telephonyNetworkType as left by the last
     * isSupportedNetwork call, so that call must come first; before it, both are -1 and the result
     * is -1.
     */
    public static int getNetworkCode(Context context) {
        // assume not supported
        int network = -1;

        String csc = SystemProperties.get("ro.csc.sales_code");

        // get saved available network
        String availableNetwork = NetworkHelper.getAvailableNetwork(context);

        switch (activeNetworkType)
        {
            case ConnectivityManager.TYPE_MOBILE:
                // Active Network is Mobile

                if (csc.equals("TMK")||
                    csc.equals("TMB"))
                {
                    // For TMK or TMB with "01" or "02" stored, the four listed models get 1 and
                    // every other model, or a null model, gets 2.
                    if ((availableNetwork.equals("01"))
                            || availableNetwork.equals("02"))
                    {
                         String model = Build.MODEL; 
                         if (model != null) {
                             if (model.equals("SAMSUNG-SGH-T849")||
                                 model.equals("SGH-T849")||
                                 model.equals("SAMSUNG-SGH-T959")||
                                 model.equals("SGH-T959"))
                                 network = 1;
                             else 
                                 network = 2;
                         } else {
                             network = 2;
                         }
                    }
                }
                else
                {
                    // For other sales codes, LTE gives 2 only with "02" stored; any other type,
                    // HSPA for example, gives 1 only with "01".
                    switch (telephonyNetworkType)
                    {
                        // if connection is 4g and 4g support option
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            if (availableNetwork.equals("02"))
                                network = 2;
                        break;
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                        default:
                            if (availableNetwork.equals("01"))
                                network = 1;
                        break;
                    }
                }
            break;

            case ConnectivityManager.TYPE_WIFI:
                // Active Network is Wifi
            case 7:
                // Active Network is Bluetooth
                network = 0;
            break;

            case ConnectivityManager.TYPE_WIMAX:
                // Active Network is WiMax
                if (availableNetwork.equals("02"))
                    network = 2;
            break;

        }

        return network;
    }

    public static int getTelephonyNetworkType() {
        return telephonyNetworkType;
    }

    /**
     * Returns false only when a SIM check is due and fails. A passing outcome is saved in
     * DownloadDatabase, so later calls return true without asking the device again.
     */
    public static boolean checkSimState(Context context)
    {
        boolean result = true;
        boolean isSimChecked = false;

        DownloadDatabase db = DownloadDatabase.getInstance( context );

        // The stored flag is consulted only when SIM checking is enabled and
        // MediaHubUtils.isProductBuild() is true; otherwise the check counts as done and the
        // result is true.
        if (AppState.simCheckEnabled && MediaHubUtils.isProductBuild())
            isSimChecked = db.isSimChecked();
        else
           isSimChecked = true;


        MediaHubUtils.logInfo( "MediaHubAPP","isSimChecked == "+isSimChecked);
        if (!isSimChecked)
        {
            PackageManager packageManager = context.getPackageManager();

            // Devices without telephony are marked checked and pass.
            if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {

                MediaHubUtils.logInfo( "MediaHubAPP","PackageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)" +
                   "  == "+packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY));
                if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM)) {

                     MediaHubUtils.logInfo( "MediaHubAPP","PackageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM) " +
                         " == "+packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM));
                     // handle GSM SIM Card update
                     TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

                     try {
                        // An absent or unknown SIM stores false and fails; any other state, or a
                        // refused read, stores true and passes.
                        int state = telephonyManager.getSimState();
                     if (state == TelephonyManager.SIM_STATE_ABSENT || state == TelephonyManager.SIM_STATE_UNKNOWN)

                            {
                                db.setSimChecked( false );
                                result = false;
                            }

                       else

                         db.setSimChecked( true );

                     }catch( SecurityException e) {
                      db.setSimChecked( true );
                     }

                }

                 else   if (packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA)) {
                   // CDMA devices are marked checked without querying the SIM.
                   MediaHubUtils.logInfo( "MediaHubAPP","PackageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM) " +
                   " == "+packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM));
                 // handle CDMA sim state
                 db.setSimChecked( true );

                 }
                else {
                    MediaHubUtils.logInfo( "MediaHubAPP","PackageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA)  " +
                        "== "+packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_CDMA));
                    MediaHubUtils.logInfo( "MediaHubAPP","PackageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM)  " +
                    "== "+packageManager.hasSystemFeature(PackageManager.FEATURE_TELEPHONY_GSM));

                     // Telephony with neither GSM nor CDMA fails without storing anything, so it
                     // is re-evaluated on the next call.
                     result = false;
                }
            } else
                db.setSimChecked( true );
		}

      return result;
    }

    // classifies the screen by size and density
    public static int getScreenSizeClass(Context context)
    {
        // Computed once and cached, but a result of -1 (an unlisted density or size bucket) is
        // recomputed on every call, and a null context returns the cached value. Codes rise with
        // size bucket, then density: small 0 to 2, normal 3 to 8, large 9 to 13, extra-large 14 to
        // 17.
        if (screenSizeClass == -1 && context != null)
        {
            Configuration config = context.getResources().getConfiguration();
            DisplayMetrics metrics = new DisplayMetrics();

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);

            int width = config.screenWidthDp;

            final boolean isLandscape = MediaHubUtils.isLandscape(context);

            switch (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
            {
                case Configuration.SCREENLAYOUT_SIZE_SMALL:
                    if (metrics.densityDpi == 120)
                    {
                        screenSizeClass = 0;
                    }
                    else if (metrics.densityDpi == 160)
                    {
                        screenSizeClass = 1;
                    }
                    else if (metrics.densityDpi == 240)
                    {
                        screenSizeClass = 2;
                    }
                    else
                    {
                       screenSizeClass = -1;
                    }
                break;

                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    if (metrics.densityDpi == 120)
                    {
                        screenSizeClass = 3;
                    }
                    else if (metrics.densityDpi == 160)
                    {
                        screenSizeClass = 4;
                    }
                    else if (metrics.densityDpi == 240)
                    {
                        // Normal 240 dpi splits by width in dp: 360, or 640 in landscape, gives 6,
                        // while 640 in portrait or 600 gives 5.
                        if (width == 360 || (width == 640 && isLandscape))
                        {
                            screenSizeClass = 6;
                        }
                        else
                        {
                            screenSizeClass = 5;
                        }
                    }
                    else if (metrics.densityDpi == 320)
                    {
                        // At normal 320 dpi, a width of 360 dp gives 7 and anything else gives 8.
                        if (width == 360)
                        {
                            screenSizeClass = 7;
                        }
                        else
                        {
                            screenSizeClass = 8;
                        }
                    }
                    else
                    {
                       screenSizeClass = -1;
                    }
                break;

                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    if (metrics.densityDpi == 120)
                    {
                        screenSizeClass = 9;
                    }
                    else if (metrics.densityDpi == 160)
                    {
                        screenSizeClass = 10;
                    }
                    else if (metrics.densityDpi == 240)
                    {
                        screenSizeClass = 11;
                    }
                    else if (metrics.densityDpi == 320)
                    {
                        screenSizeClass = 12;
                    }
                    else if (metrics.densityDpi == 213)
                    {
                        screenSizeClass = 13;
                    }
                    else
                    {
                       screenSizeClass = -1;
                    }
                break;

                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    if (metrics.densityDpi == 120)
                    {
                        screenSizeClass = 14;
                    }
                    else if (metrics.densityDpi == 160)
                    {
                        screenSizeClass = 15;
                    }
                    else if (metrics.densityDpi == 240)
                    {
                        screenSizeClass = 16;
                    }
                    else if (metrics.densityDpi == 320)
                    {
                        screenSizeClass = 17;
                    }
                    else
                    {
                       screenSizeClass = -1;
                    }
                break;
            }
        }

        return screenSizeClass;
    }

    public static void clearCachedNetworkType()
    {
        NetworkHelper.cachedNetworkType = null;
    }

    public static int getScreenLayoutClass(Context context)
    {
        // Returns 1 for extra-large screens, or large screens at 160 or 213 dpi, and 0 otherwise;
        // the value is cached after the first call with a non-null context.
        if (screenLayoutClass == -1 && context != null)
        {
            Configuration config = context.getResources().getConfiguration();
            DisplayMetrics metrics = new DisplayMetrics();

            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(metrics);

            if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_XLARGE
                || (((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                    == Configuration.SCREENLAYOUT_SIZE_LARGE)
                    && (metrics.densityDpi == 160 || metrics.densityDpi == 213)))
            {
                screenLayoutClass = 1;
            }
            else
            {
               screenLayoutClass = 0;
            }
        }

        return screenLayoutClass;
    }

    /**
     * True when the class can be loaded; any Throwable, including ClassNotFoundException, is
     * logged and gives false.
     */
    private static boolean hasTvOutService()
    {
        boolean hasTvOutService = false;
        try
        {
            Class<?> cls = Class.forName("com.android.server.TvOutService");
            if (cls != null)
                hasTvOutService = true;
        }
        catch (Throwable e)
        {
            MediaHubUtils.logInfo("MediaHubAPP","com.android.server.TvOutService Class Not Found ");
        }

        return hasTvOutService;
    }

    /**
     * Same SIM test as checkSimState but nothing is stored: an absent, unknown or unreadable state
     * gives false.
     */
    public static boolean isSimReady(Context context)
    {
        TelephonyManager telephonyManager =
            (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        try {
        int state = telephonyManager.getSimState();
        return !(state == TelephonyManager.SIM_STATE_ABSENT
                || state == TelephonyManager.SIM_STATE_UNKNOWN);
        }catch( SecurityException e) {
        return false; 
        }
    }

    public static boolean isHdAvailable(Context context)
    {
        String isHdAvailable = MediaHubUtils.getStoredValue(context, "hd_available_device");
        // Only the exact stored value "Y" counts; a missing setting gives false.
        return (isHdAvailable != null && isHdAvailable.equals("Y"));
    }

    public static ArrayList getNetworkItems(Context context) {

        DownloadDatabase db = DownloadDatabase.getInstance(context);
        // Returns the list last written by storeNetworkItems.
        return db.getNetworkItems();
    }

    /**
     * A missing setting yields "NotAvailableNetwork", which matches neither "01" nor "02", so
     * mobile and WiMax connections are then unsupported.
     */
    public static String getAvailableNetwork(Context context) {
        String network = MediaHubUtils.getStoredValue(context, "available_network");
        if (network == null) {
            network = "NotAvailableNetwork";
        }
        return network;
    }

}
