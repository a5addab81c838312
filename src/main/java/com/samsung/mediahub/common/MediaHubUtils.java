/*
 * Static helpers shared across the app: they locate downloaded videos on primary storage and on
 * the removable card, interpret pricing and format lists, format prices, sizes and times, gate
 * purchase requests, and log with masking. Settings persist as key/value strings in
 * DownloadDatabase through getStoredValue and updateSetting, which many methods share, for example
 * the server/device clock pair and the DB-update flag. The removable card's state lives in
 * sdCardStatus, and every getSdCardMountStatus call rereads /proc/mounts before returning it.
 * User, device and time fields are padded, XORed with 0xFF and Base64-encoded so they can be
 * compared with, or written into, fixed slots in the 2048-byte headers of content files.
 */
package com.samsung.mediahub.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDiskIOException;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.net.ConnectivityManager;
import android.net.INetworkPolicyManager;
import android.net.NetworkInfo;
import android.net.NetworkTemplate;
import android.os.Build;
import android.os.Bundle;
import android.os.Debug;
import android.os.Environment;
import android.os.Handler;
import android.os.ServiceManager;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.samsung.mediahub.AppState;
import com.samsung.mediahub.Main;
import com.samsung.mediahub.R;
import com.samsung.mediahub.ScreenNavigator;
import com.samsung.mediahub.common.CommonStructure.FormatList;
import com.samsung.mediahub.common.CommonStructure.KeyValue;
import com.samsung.mediahub.common.CommonStructure.TextHolder;
import com.samsung.mediahub.common.CommonStructure.PricingTypeList;
import com.samsung.mediahub.common.CommonStructure.Product;
import com.samsung.mediahub.common.CommonStructure.ProductDetail;
import com.samsung.mediahub.common.CommonStructure.ProductInfo;
import com.samsung.mediahub.common.CommonStructure.RegisterFirstPlayExpirationInfo;
import com.samsung.mediahub.contentProvider.ContentFormatter;
import com.samsung.mediahub.contentProvider.ContentProviderHelper;
import com.samsung.mediahub.contentProvider.HubSettings;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.download.DownloadHelper;
import com.samsung.mediahub.download.DownloadInfo;
import com.samsung.mediahub.drm.DrmManager;
import com.samsung.mediahub.helper.NetworkHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

public class MediaHubUtils {
	/**
	 * Time of the last accepted click, shared by markClickTime and isRapidClick; the 700 ms
	 * rapid-click window is measured from it.
	 */
	private static long lastClickTime;
	/**
	 * Mount state from the last checkSdCardMountStatus scan: 0 when the primary storage root is
	 * not found in /proc/mounts, 1 when only it is, and 2 when the card path is also mounted as
	 * vfat.
	 */
	private static int sdCardStatus = 0;
	/**
	 * Parallel to the values array in getValueForProductCode: the code at index i maps to
	 * values[i], so both must keep the same length and order.
	 */
	private static String[] productCodes = { "001001", "001002", "001003", "001004",
			"001005", "001006", "001007", "014", "021", "024", "031", "032",
			"033", "034", "035", "036", "037", "039", "040", "042", "043" };
	/**
	 * Parallel to the ratingDrawables array in getRatingDrawable; both hold 16 entries, and a
	 * label's index selects its drawable.
	 */
	private static String[] ratingLabels = { "C7", "T13+", "YA17+", "M18+", "G",
			"NC-17", "NR", "PG", "PG-13", "R", "TV-14", "TV-G", "TV-MA",
			"TV-PG", "TV-Y", "TV-Y7" };

	/**
	 * Because && binds tighter than ||, this is true for xlarge screens, or for large screens
	 * whose density is the default 160 dpi; the display metrics are only needed for that second
	 * case.
	 */
	public static boolean isTablet(Context context) {

		Configuration configuration = context.getResources().getConfiguration();
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager mWm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		mWm.getDefaultDisplay().getMetrics(metrics);
		return (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE
				|| (configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE
				&& metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT;

	}

	/**
	 * Milliseconds by which the server clock led the device clock when saveServerTime last ran;
	 * e.g. stored server 1,000,500 and device 1,000,000 give 500. Both settings must already
	 * exist, because Long.parseLong throws NumberFormatException on null.
	 */
	public static long getServerTimeOffset(Context context) {
		return Long.parseLong(getStoredValue(context, "server_time")) - Long.parseLong(getStoredValue(context, "device_time"));
	}

	/**
	 * Checked only while a supported network is up; offline it always answers false so no update
	 * is attempted.
	 */
	public static boolean needsDbUpdate(Context context) {
		if (MediaHubUtils.isNetworkConnected(context)) {
			String strPassedLogin = getStoredValue(context, "key_update_db_yn");
			// A missing flag, or the "update_db_n" value written by deleteAllContents,
			// clearAllData and setContentsChanged, forces an update only if sign-in is currently
			// possible.
			if ((strPassedLogin == null || strPassedLogin.equals("update_db_n")) && Main.getContentApi(context).canSignIn()) {
				return true;
			}
			// Any null among the device account, the stored account, the user token or the user id
			// counts as a mismatch and also forces an update.
			String signedInAccountName = Main.getContentApi(context).getSamsungAccount();
			String accountName = getAccountName(context);
			if (accountName == null || signedInAccountName == null || !accountName.equals(signedInAccountName)
					|| Main.getContentApi(context).getUserToken() == null || Main.getContentApi(context).getUserId() == null) {
				return true;
			}
		}
		return false;
	}

	/**
	 * CLEAR_TOP with SINGLE_TOP finishes the activities above an existing Main and hands it this
	 * intent instead of creating a new one; the extra's key must match, spelling included, what
	 * Main reads.
	 */
	public static void restartAppDestroy(Context context) {
		Intent intent = new Intent(context, Main.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("app_destory",1);
		context.startActivity(intent);
	}

	/** Registers a receiver of the app's own broadcasts, which other applications can't send to it. */
	public static void registerAppReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
		// RECEIVER_NOT_EXPORTED and the three-argument overload exist only from API 33, so older
		// releases take the two-argument call.
		if (Build.VERSION.SDK_INT >= 33)
			context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			context.registerReceiver(receiver, filter);
	}

	/**
	 * Same flags as restartAppDestroy, but without the extra, so Main only comes back to the top.
	 */
	public static void openMain(Context context) {
		Intent intent = new Intent(context, Main.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
	}

	/**
	 * Uses the app's general tag, one of the tags logInfo writes even at log level 0.
	 */
	public static void logNetworkStatus(Context context) {
		printLogNetworkStatus(context, "MediaHubAPP");
	}

    /**
     * Reads the hidden system property ro.serialno by reflection, with "unknown" as its default. A
     * real serial is prefixed with the last dash-separated part of Build.MODEL, cut so the whole
     * stays at most 20 characters: for the suffix "C1234" and an 18-character serial, only "C1" is
     * kept. Null comes back if reflection fails; a serial over 20 characters makes substring
     * throw, the catch swallows it, and the raw serial is returned.
     */
    public static String getDeviceSerial(Context context){
        String serial = null;
        try {
            Class<?> systemPropertyClass = Class.forName("android.os.SystemProperties");
            Method get = systemPropertyClass.getMethod("get", String.class, String.class);
            serial = (String) get.invoke(systemPropertyClass, "ro.serialno", "unknown");
            if(!serial.equals("unknown")){
                String[] model = Build.MODEL.split("-");
                String identifier = model[model.length - 1];
                if(identifier.length()+serial.length() > 20){
                    serial = identifier.substring(0, 20-serial.length())+serial;
                } else {
                    serial = identifier+serial;
                }
            }
        } catch (Exception e) {}
        return serial;
    }

	/**
	 * The default level depends on simCheckEnabled and the build kind; a logLevel.ini at the
	 * primary storage root then overrides it.
	 */
	public static void loadLogLevel(Context context){
        String filePath = MediaHubUtils.getStorageRoot(0) + "/logLevel.ini";
        File logLevel = new File(filePath);
        
        // With SIM checks on, product builds get level 0 (only the four fixed tags log) and others
        // get 2; with them off, the level is always 2.
        if(AppState.simCheckEnabled){
            if(MediaHubUtils.isProductBuild()){
                AppState.logLevel = 0;
            } else {
                AppState.logLevel = 2;
            }
        }else{
            AppState.logLevel = 2;
        }
        
        if(logLevel.exists()){
            try {
                FileInputStream fIn = new FileInputStream(logLevel);
                if (fIn != null) {
                    FileChannel fChannel = fIn.getChannel();
                    // Only the first 64 bytes are read, so a longer file is cut off; parseLogLevel
                    // falls back to 2 when the text is not a JSON object with an integer
                    // "logLevel".
                    ByteBuffer buffer = ByteBuffer.allocate(64);
                    fChannel.read(buffer);

                    AppState.logLevel = parseLogLevel(new String(buffer.array()));
                    
                    fChannel.close();
                    buffer.clear();
                }
                fIn.close();
            } catch (FileNotFoundException e) {
            } catch (IOException e) {
            }
        }
	}

	/**
	 * Logs the runtime class's simple name together with the package's version name and code. The
	 * "".equals("") test is always true, so the package lookup always runs, and a lookup failure
	 * leaves the three fields empty.
	 */
	public static void printAppInfo(Context context) {
		if (context != null) {
			String[] classNames = context.getClass().getName().split("[.]");
			String className = classNames[classNames.length - 1];
			String packageName = "";
			String versionName = "";
			String versionCode = "";
			if ("".equals("")) {
				PackageManager packageManager = context.getPackageManager();
				try {
					PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
					packageName = packageInfo.packageName;
					versionName = packageInfo.versionName;
					versionCode = Integer.toString(packageInfo.versionCode);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			Date now = new Date();
			logInfo("MediaHubAPP",
					"====================================================================================================================");
			logInfo("MediaHubAPP", "PackageName : " + packageName + "." + className + " [Version : " + versionName + " ] [ " + versionCode + " ] ");
			logInfo("MediaHubAPP", "Current Time : " + now);
			logInfo("MediaHubAPP",
					"====================================================================================================================");
		}
	}

	/**
	 * ViewConfiguration answers for the device, so the result does not change between calls.
	 */
	public static boolean hasPermanentMenuKey(Context context) {
		return ViewConfiguration.get(context).hasPermanentMenuKey();
	}

    /**
     * Exact, case-sensitive comparison of Build.MODEL against six model strings; the context is
     * not read.
     */
    public static boolean isGalaxyTabModel(Context context){
    	String model = Build.MODEL;
    	if(model.equals("GT-P3100") || model.equals("GT-P3110")
    			|| model.equals("GT-P3113") || model.equals("GT-P5100")
    			|| model.equals("GT-P5110") || model.equals("GT-P5113")
    	)
    		return true;
    	else
    		return false;
    }

	/**
	 * Triggers a fresh /proc/mounts scan, so the result reflects the card's current state.
	 */
	public static boolean isExternalSdMounted(Context context) {
		return getSdCardMountStatus() == 2;
	}

    /**
     * Returns the "my_storage" choice, "0" for primary storage and "1" for the card, as
     * getStorageRoot indexes them; a missing value means "0".
     */
    public static String getStorageSetting(Context context){
        String preference = getStoredValue(context, "my_storage");
        if (preference == null) {
            preference = "0";
        }

        if(!isSupportedDevice()){
            preference = "1";
            updateSetting(context, "my_storage", "1");
        } else if(getSdCardMountStatus() != 2){
            preference = "0";
            updateSetting(context, "my_storage", "0");
        }
        return preference;
    }

	/**
	 * Any non-zero value means on; an absent setting reads as 0.
	 */
	public static boolean isAirplaneModeOn(Context context) {
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * Clears the setting, then broadcasts the change with state 0 so listeners see the new value.
	 */
	public static void turnOffAirplaneMode(Context context) {
		Settings.System.putInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0);
		Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
		intent.putExtra("state", 0);
		context.sendBroadcast(intent);
	}

	/**
	 * Account's constructor rejects an empty name, so a device without a signed-in account throws
	 * here instead of opening settings.
	 */
	public static void openAccountSyncSettings(Context context) {
		String accountName = getAccountName(context);
		Intent intent = new Intent("android.settings.ACCOUNT_SYNC_SETTINGS");
		intent.putExtra("account", new Account(accountName, "com.osp.app.signin"));
		context.startActivity(intent);
	}

	/**
	 * Picks the min height by screen size class: 15, 13 and 10 each have their own dimension, 5
	 * and 6 share one, and every other class gets the default.
	 */
	public static int getDetailInfoMinHeight(Context context) {
		int iMinHeight;
		if (NetworkHelper.getScreenSizeClass(context) == 15) {
			iMinHeight = context.getResources().getDimensionPixelSize(
					R.dimen.detail_info_min_height_xlarge);
		} else if (NetworkHelper.getScreenSizeClass(context) == 13) {
			iMinHeight = context.getResources().getDimensionPixelSize(
					R.dimen.detail_info_min_height_tvdpi_wxga);
		} else if (NetworkHelper.getScreenSizeClass(context) == 10) {
			iMinHeight = context.getResources().getDimensionPixelSize(
					R.dimen.detail_info_min_height_large_wsvga);
		} else if (NetworkHelper.getScreenSizeClass(context) == 5
				|| NetworkHelper.getScreenSizeClass(context) == 6) {
			iMinHeight = context.getResources().getDimensionPixelSize(
					R.dimen.detail_info_min_height_wvga);
		} else {
			iMinHeight = context.getResources().getDimensionPixelSize(
					R.dimen.detail_info_min_height);
		}
		return iMinHeight;
	}

	/**
	 * Same size-class mapping as getDetailInfoMinHeight, applied to the synopsis dimensions.
	 */
	public static int getSynopsisMinHeight(Context context) {
		int iMinHeight;
		if (NetworkHelper.getScreenSizeClass(context) == 15) {
			iMinHeight = context.getResources().getDimensionPixelSize(
					R.dimen.synopsis_min_height_xlarge);
		} else if (NetworkHelper.getScreenSizeClass(context) == 13) {
			iMinHeight = context.getResources().getDimensionPixelSize(
					R.dimen.synopsis_min_height_tvdpi_wxga);
		} else if (NetworkHelper.getScreenSizeClass(context) == 10) {
			iMinHeight = context.getResources().getDimensionPixelSize(
					R.dimen.synopsis_min_height_large_wsvga);
		} else if (NetworkHelper.getScreenSizeClass(context) == 5
				|| NetworkHelper.getScreenSizeClass(context) == 6) {
			iMinHeight = context.getResources().getDimensionPixelSize(
					R.dimen.synopsis_min_height_wvga);
		} else {
			iMinHeight = context.getResources().getDimensionPixelSize(
					R.dimen.synopsis_min_height);
		}
		return iMinHeight;
	}

	/**
	 * Left-pads the device id with '-' to at least 30 characters, e.g. "A1B2" becomes 26 dashes
	 * plus "A1B2"; longer ids stay unchanged. The id must not be null.
	 */
	private static String getDeviceKey(Context context) {
		String sDeviceKey = Main.getContentApi(context).getDeviceId();
		char cDummy = '-';
		while (sDeviceKey.length() < 30) {
			sDeviceKey = cDummy + sDeviceKey;
		}
		return sDeviceKey;
	}

	/**
	 * XORs each character's low byte with 0xFF and Base64-encodes without line breaks. A
	 * 30-character key gives 30 bytes and exactly 40 Base64 bytes, the slot size deliverDeviceInfo
	 * overwrites.
	 */
	private static byte[] encodeDeviceKey(Context context) {
		String sDeviceKey = getDeviceKey(context);
		byte[] bSrc = new byte[sDeviceKey.length()];
		for (int i = 0; i < sDeviceKey.length(); i++) {
			bSrc[i] = (byte) (sDeviceKey.charAt(i) ^ 0xFF);
		}
		return Base64.encode(bSrc, Base64.NO_WRAP);

	}

	/**
	 * When HubSettings holds no user id, it is reloaded from the stored "user_id" setting and read
	 * back; null means neither source has one. The result is padded like getDeviceKey, so it can
	 * be compared with the padded user field checkMuidOnContent decodes.
	 */
	private static String getUserKey(Context context) {
		HubSettings contentAPI = Main.getContentApi(context);
		String sUserKey = contentAPI.getUserId();
		if(sUserKey == null){
	        contentAPI.setUserId(getStoredValue(context, "user_id"), true);
	        sUserKey = contentAPI.getUserId();
	        if(sUserKey == null){
            	return null;
	        }
		}
		char cDummy = '-';
		while (sUserKey.length() < 30) {
			sUserKey = cDummy + sUserKey;
		}
		return sUserKey;
	}

	/**
	 * The last "01" and the last "03" entries supply the two discount prices, and absent codes
	 * count as 0. The result is -1 when neither price is positive, 1 when only "03" is, and 0
	 * whenever "01" is positive; e.g. "01" at 0.0 with "03" at 4.99 gives 1.
	 */
	public static int getPricingState(Context context,
			ArrayList<PricingTypeList> priceList) {
		int bHasPriceInfo = 0;
		double nSdFreePrice = 0;
		double nHdPackagePrice = 0;
		for (int i = 0; i < priceList.size(); i++) {
			if (priceList.get(i).pricingTypeCode.equals("01")) {
				nSdFreePrice = priceList.get(i).discountPrice;
			}
			if (priceList.get(i).pricingTypeCode.equals("03")) {
				nHdPackagePrice = priceList.get(i).discountPrice;
			}
		}
		if(nSdFreePrice <= 0 && nHdPackagePrice <=0){
		    bHasPriceInfo = -1;
		}else if (nSdFreePrice <= 0 && nHdPackagePrice > 0) {
			bHasPriceInfo = 1;
		}
		
		return bHasPriceInfo;
	}

	/**
	 * Codes "01"/"02" set the free flag and "03"/"04" set the paid flag. The result is 1 for both,
	 * 2 for free only, 3 for paid only, and -1 for an empty list or other codes only.
	 */
	public static int getPurchaseType(ArrayList<PricingTypeList> priceList) {
        int bFreePrice = 0;
        int bPaidPrice = 0;
        int iPurchaseType = -1;
        for (int i = 0; i < priceList.size(); i++) {
            if (priceList.get(i).pricingTypeCode.equals("01") ||
                    priceList.get(i).pricingTypeCode.equals("02") ) {
                bFreePrice = 1;
            }
            if (priceList.get(i).pricingTypeCode.equals("03") ||
                    priceList.get(i).pricingTypeCode.equals("04") ) {
                bPaidPrice = 1;
            }   
        }
        
        if(bFreePrice != 0 && bPaidPrice != 0){
            iPurchaseType = 1;
        }else if(bFreePrice!= 0 && bPaidPrice == 0){
            iPurchaseType = 2;
        }else if(bFreePrice == 0 && bPaidPrice != 0){
            iPurchaseType = 3;
        }
        return iPurchaseType;
    }
	
	/**
	 * Same 1/2/3/-1 scheme as getPurchaseType, but mode 0 considers only "01"/"03" and mode 1 only
	 * "02"/"04"; any other mode returns -1.
	 */
	public static int getPricingTypeOfMode(ArrayList<PricingTypeList> priceList,
			int mode) {
		int bFreePrice = 0;
		int bPaidPrice = 0;
		int iPurchaseType = -1;
		if (mode == 0) {
			for (int i = 0; i < priceList.size(); i++) {
				if (priceList.get(i).pricingTypeCode.equals("01")) {
					bFreePrice = 1;
				}
				if (priceList.get(i).pricingTypeCode.equals("03")) {
					bPaidPrice = 1;
				}
			}
		} else if (mode == 1) {
			for (int i = 0; i < priceList.size(); i++) {
				if (priceList.get(i).pricingTypeCode.equals("02")) {
					bFreePrice = 1;
				}
				if (priceList.get(i).pricingTypeCode.equals("04")) {
					bPaidPrice = 1;
				}
			}
		}
		if (bFreePrice != 0 && bPaidPrice != 0) {
			iPurchaseType = 1;
		} else if (bFreePrice != 0 && bPaidPrice == 0) {
			iPurchaseType = 2;
		} else if (bFreePrice == 0 && bPaidPrice != 0) {
			iPurchaseType = 3;
		}
		return iPurchaseType;
	}

	/**
	 * The contentGuid argument is passed on in the position getContentFolderPath uses as the
	 * quality code, and guid goes where it takes the content guid. Without a quality,
	 * getQualityCode infers one from the folders on disk, and 0 is returned when none is found.
	 */
	public static long getVideoFileSize(Context context, int mediaId, String guid, String contentGuid) {
		long length = 0;

		if (contentGuid == null) {
			contentGuid = getQualityCode(context, mediaId);
			if (contentGuid == null)
				return length;
		}

		String strFolderPath = getContentFolderPath(context, contentGuid, mediaId, guid);
		if(strFolderPath != null){
			File file = new File(strFolderPath);
			if (file.exists() && file.isDirectory()) {
				// listFiles has no defined order, so with several video files the first one met
				// decides the size.
				for (File subFile : file.listFiles()) {

					if (subFile.getName().endsWith(".pyv")
							|| subFile.getName().endsWith(".pya")
							|| subFile.getName().endsWith(".wmv")
							|| subFile.getName().endsWith(".mp4")) {
						return subFile.length();
					}
				}
			}
		}

		return length;
	}

	/**
	 * A complete copy in the files/ tree, judged against the "02" format size, wins. Otherwise the
	 * live byte count is used when the download helper is busy with this product and quality, and
	 * when that is not positive, the size on disk under contents/. isContentComplete deletes a
	 * partial files/ copy as a side effect.
	 */
	public static long getDownloadedSize(Context context, DownloadHelper helper, int mediaId, String guid, String contentGuid, ArrayList<FormatList> formatList, int formatId, int fileMediaId) {
		long nDownloadedSize = -1;
		if (isContentComplete(context, fileMediaId, formatId,
				getFormatSize(formatList, "02"))) {
			nDownloadedSize = getVideoFileLength(context, fileMediaId, formatId);
		} else {
			if (helper != null) {
				DownloadInfo currentInfo = helper.getCurrentInfo();
				if (currentInfo != null && mediaId == currentInfo.productId
						&& currentInfo.videoAttrTypeCode.equals(contentGuid)) {
					nDownloadedSize = helper.getDownloadedSize();
				}
			}
			if (nDownloadedSize <= 0) {
				nDownloadedSize = getVideoFileSize(context, mediaId, guid, contentGuid);
			}
		}

		return nDownloadedSize;
	}

	/**
	 * Returns the size of the first entry with the requested type code, or 0 when there is none.
	 */
	public static long getFormatSize(ArrayList<FormatList> formatList,
			String quality) {
		long sizeInformation = 0;
		for (int i = 0; i < formatList.size(); i++) {
			if (formatList.get(i).typeCode.equals(quality)) {
				sizeInformation = formatList.get(i).fileSize;
				return sizeInformation;
			}
		}
		return sizeInformation;
	}

	/**
	 * A drawable passed in is reused as is; otherwise the image loader's drawable for the URL is
	 * tried, and the default for iType is the fallback. The return value lets the caller keep the
	 * loaded drawable for later binds, and stays null when only the default was shown.
	 */
	public static Drawable loadThumbnail(ImageView imageview, String url, Drawable drawable, int iType) {
	    if (url != null) {
	        if (drawable != null){
	            imageview.setImageDrawable(drawable);
	        } else {
	            Drawable loaded = com.app.lib.core.net.image.ImageLoader.getInstance().getDrawable(url);
	            if(loaded != null){
	                imageview.setImageDrawable(loaded);
	                drawable = loaded;
	            } else {
	                setDefaultThumbnail(imageview, iType);
	            }
	        }
	    } else {
	        setDefaultThumbnail(imageview, iType);
	    }
	    return drawable;
	}

    /**
     * Turns a list such as "Cast : A; B" into the plain prefix "Cast : " followed by linked "A, "
     * and "B". Each link is a URLSpan whose URL is the name itself; tapping it opens the store
     * search with that name as the keyword. Null or empty input yields an empty builder.
     */
    public static SpannableStringBuilder buildLinkedText(final Context context, String detailString, final String productTypeCode, final String searchType, final int parentView) {
        SpannableStringBuilder spanBuilder = new SpannableStringBuilder();
        int linkStartIdx = 0;

        if((detailString != null) && (detailString.length() >= 1)){
            // Only the first " : " splits off a plain label; without one, the whole text is
            // treated as names.
            int findIdx = detailString.indexOf(" : ", 0);
            if(findIdx != -1){
                String splitValue = detailString.substring(0, findIdx + " : ".toString().length());
                detailString = detailString.substring(findIdx + " : ".toString().length());
                spanBuilder.append(splitValue);
            }
            String[] splited = detailString.split("; ");
            // Separators are tried from the most to the least specific, and the first one that
            // yields more than one piece wins; pieces are always rejoined with ", ".
            if(splited.length == 1) splited = detailString.split(", ");
            if(splited.length == 1) splited = detailString.split(";");
            if(splited.length == 1) splited = detailString.split(",");

            String separator = ", ";
            for(int i = 0 ; i < splited.length ; i++){
                linkStartIdx += splited[i].length();
                
                if(i >= splited.length - 1){
                    separator = "";
                }
                // The span covers only the name, not the separator appended after it; flag 33 is
                // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
                SpannableString spanString = new SpannableString(splited[i] + separator);
                spanString.setSpan(new URLSpan(splited[i])
                {
                    @Override
                    public void onClick(View widget)
                    {
                        Bundle bundle = new Bundle();
                        bundle.putString("product_type_code", productTypeCode);
                        bundle.putString("sort", "date");
                        // getURL returns the text given to the URLSpan constructor, i.e. the piece
                        // itself, so that piece becomes the search keyword.
                        bundle.putString("keyword", getURL());
                        bundle.putString("search_type", searchType);
                        bundle.putInt("parent_view", parentView);
                        bundle.putInt("search_by", 1);
                        // Passes search_by 1, whereas openStoreSearch's plain keyword search
                        // passes 0.
                        ScreenNavigator.navigateWithExtras(context, ScreenNavigator.Screen.STORE_SEARCH, bundle);
                    }
                }, 0, splited[i].length(), 33);
                
                linkStartIdx += "; ".length();
                spanBuilder.append(spanString);
            }
            return spanBuilder;
        }
        spanBuilder = spanBuilder.append("");
        return spanBuilder;
    }

	/**
	 * Path is <primary root><files folder>[account prefix/]files/<mediaId>/<formatId>, and the
	 * prefix is the part of the account before "@" on layout class 1 only. An account name must
	 * then contain "@", or substring receives -1 and throws.
	 */
	public static File getContentDir(Context context, int mediaId, int formatId) {
		String accountName;
		String accountPrefix;
		if (NetworkHelper.getScreenLayoutClass(context) == 1
				&& (accountName = Main.getContentApi(context).getSamsungAccount()) != null) {
			accountPrefix = accountName.substring(0, accountName.indexOf("@"));
		} else {
			accountPrefix = null;
		}
		
		String path;
		if(accountPrefix != null){
		    path = getExternalStorageDir() + getFilesFolderPath(context) + accountPrefix + "/files/" + mediaId + "/" + formatId;
		}else{
		    path = getExternalStorageDir() + getFilesFolderPath(context) + "files/" + mediaId + "/" + formatId;
		}
		File file = new File(path);

		// When the primary directory is missing, the card's path is returned whenever the card is
		// mounted, whether or not that directory exists; with no card mounted the result is null.
		if (!file.exists() || !file.isDirectory()) {
			if (getSdCardMountStatus() == 2) {
			    if(accountPrefix != null){
	                path = getSdCardPath() + getFilesFolderPath(context) + accountPrefix + "/files/" + mediaId + "/" + formatId;
	            }else{
	                path = getSdCardPath() + getFilesFolderPath(context) + "files/" + mediaId + "/" + formatId;
	            }
				file = new File(path);
			} else {
				file = null;
			}
		}

		return file;
	}

	/**
	 * Storage 0 is primary external storage, which is null when not mounted, and 1 is the card
	 * path; any other index gives null.
	 */
	public static String getStorageRoot(int whichStorage) {
		String path = null;

		switch (whichStorage) {
		case 0:
			path = getExternalStorageDir();
			break;
		case 1:
		    path = getSdCardPath();
			break;
		default:
			break;
		}

		return path;
	}

	/**
	 * Uses the user's locale-specific short date and time formats, joined by a space.
	 */
	public static String formatDateTime(long time, Context context) {
		Date date = new Date(time);
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
		DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		return dateFormat.format(date) + " " + timeFormat.format(date);
	}

	/**
	 * When the dedicated sign-in package is installed, its account as stored in HubSettings is
	 * used; otherwise the first account of the sign-in type from AccountManager is used. Null
	 * means no account.
	 */
	public static String getAccountName(Context context){
        String email=null;
        
        if(getMediaHubSignInPackageInfo(context) != null){
            email = Main.getContentApi(context).getSamsungAccount();
        } else{
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.osp.app.signin");
            if(accounts != null){
                try{
                    if(accounts.length != 0){
                        email = accounts[0].name;
                    }
                } catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        return email;
    }

	/**
	 * Currency symbol and position both come from DownloadDatabase: position 0 puts the symbol
	 * first, 1 puts it last, anything else returns null. The number uses the default locale, e.g.
	 * 4.99 with "$" at position 0 gives "$4.99".
	 */
	public static String formatPrice(Context context, double price) {
		DownloadDatabase db = DownloadDatabase.getInstance(context);
		String currency = db.getCurrencySymbol();
		if (currency == null) {
			currency = "";
		}

		String priceFormat;
		switch (db.getCurrencyPosition()) {
		case 0:
			priceFormat = String.format("%s%.2f", currency, price);
			break;
		case 1:
			priceFormat = String.format("%.2f%s", price, currency);
			break;
		default:
			priceFormat = null;
			break;
		}
		return priceFormat;
	}

	/**
	 * The text argument matters only when price is 0: it is returned as is when non-null, and
	 * otherwise the localized "free" string in lowercase is returned. Any non-zero price is
	 * formatted by formatPrice and ignores the text.
	 */
	public static String formatPriceOrFree(Context context, double price,
			String currency) {
		return (currency != null && price == 0) ? String.format("%s", currency)
				: (price == 0) ? String.format("%s", context.getText(R.string.free).toString().toLowerCase())
				: formatPrice(context, price);
	}

	/**
	 * Follows Calendar.DAY_OF_WEEK numbering, 1 for Sunday through 7 for Saturday; any other
	 * number gives "".
	 */
	public static String getDayOfWeekName(Context context, int dayOfWeek) {
		String name = "";
		switch (dayOfWeek) {
		case 1:
			name = context.getString(R.string.sunday);
			break;
		case 2:
			name = context.getString(R.string.monday);
			break;
		case 3:
			name = context.getString(R.string.tuesday);
			break;
		case 4:
			name = context.getString(R.string.wednesday);
			break;
		case 5:
			name = context.getString(R.string.thursday);
			break;
		case 6:
			name = context.getString(R.string.friday);
			break;
		case 7:
			name = context.getString(R.string.saturday);
			break;
		default:
			break;
		}
		return name;
	}

	/**
	 * Quality "02" maps to the SD subfolder and every other code to HD; e.g. storage 0 and id 42
	 * give <root><hidden folder>contents/42/SD. A null quality throws.
	 */
	public static String getContentPath(Context context, int storage, String quality, int contentId) {
		String path = getStorageRoot(storage) + getHiddenFolderPath(context) + "contents/" + contentId;
		return quality.equals("02") ? path + "/SD" : path + "/HD";
	}

	/**
	 * Picks the unit from the length of the formatted text, so the switch happens at about 1000 of
	 * the smaller unit. E.g. 1,572,864 bytes gives "1536.0" KB (6 characters), then "1.5" MB;
	 * 2,000,000,000 bytes gives "1907.3" MB (6 characters), so "1.86" GB is used.
	 */
	public static String formatFileSize(Context context, long size) {
		String kiloBytes = String.format("%.1f", size / 1024.0);
		String result;
		if (kiloBytes.length() > 5) {
			String megaBytes = String.format("%.1f", size / 1048576.0);
			result = megaBytes.length() > 5
					? String.format("%.2f%s", size / 1073741824.0, context.getText(R.string.gigabyte))
					: String.format("%s%s", megaBytes, context.getText(R.string.mb));
		} else {
			result = String.format("%s%s", kiloBytes, context.getText(R.string.kilobyte));
		}
		return result;
	}

	/**
	 * Tested in order: a complete files/ copy means downloaded, an archived product shows archive,
	 * and codes other than "02", "04" and "06" are then judged by bytes on disk against size.
	 * Codes "02", "04" and "06" first check expiry. With no bytes yet, checkDownloaded separates a
	 * queued or running download from one not started.
	 */
	public static String getDownloadStatusText(Context context, DownloadHelper helper, ProductDetail product, long size) {
		long downloadedSize = getVideoFileSize(context, product.productId, product.productTitle, product.videoAttrTypeCode);
		String status;
		if (isContentComplete(context, product.productId, product.formatIndex, size)) {
			status = context.getResources().getString(R.string.downloaded);
		} else if (product.archiveYn.equals("Y")) {
			status = context.getResources().getString(R.string.archive);
		} else if (!product.pricingTypeCode.equals("02") && !product.pricingTypeCode.equals("04")
				&& !product.pricingTypeCode.equals("06")) {
			status = downloadedSize <= 0
					? helper.checkDownloaded(product.productId, product.videoAttrTypeCode)
							? context.getResources().getString(R.string.category_downloading)
							: context.getResources().getString(R.string.downloadable)
					: downloadedSize < size ? context.getResources().getString(R.string.category_downloading)
							: context.getResources().getString(R.string.downloaded);
		} else {
			HubSettings contentAPI = Main.getContentApi(context);
			if (contentAPI != null) {
				contentAPI.getDomainSupportYn();
			}
			status = isExpired(context, product.dueDate)
					? context.getResources().getString(R.string.my_media_expired)
					: downloadedSize <= 0
							? helper.checkDownloaded(product.productId, product.videoAttrTypeCode)
									? context.getResources().getString(R.string.category_downloading)
									: context.getResources().getString(R.string.downloadable)
							: downloadedSize < size ? context.getResources().getString(R.string.category_downloading)
									: context.getResources().getString(R.string.downloaded);
		}
		return status;
	}

	/**
	 * Null stands for absent, empty and unreadable alike: an empty stored string and any exception
	 * from the database both come back as null.
	 */
	public static String getStoredValue(Context context, String key) {
		String value = null;
		try {
			String stored = DownloadDatabase.getInstance(context).getSetting(key);
			if(stored != null && stored.equals(""))
				return value;
			value = stored;
		} catch (Exception e) {
		}
		return value;
	}

	/**
	 * The error text is looked up before the test, so it is resolved even when the value is kept.
	 */
	public static String getValueOrError(Context context, String value,
			int errorCode) {
		String sError = getServerErrorMessage(context, errorCode);
		if (value == null || value.equals("")) {
			value = sError;
		}
		return value;
	}

	/**
	 * The storage is the one getVideoFileState reports, which prefers the card when both hold a
	 * video file; null means neither holds one.
	 */
	public static String getContentFolderPath(Context context, String strQuality, int contentId, String contentGuid) {

		String sFolderPath = null;

		int storage = getVideoFileState(context, contentId, contentGuid, strQuality);
		if (storage != -1) {

		    sFolderPath = getStorageRoot(storage) + getHiddenFolderPath(context) + "contents/" + contentId;

			if (strQuality.equals("02")) {
				sFolderPath += "/SD";
			} else {
				sFolderPath += "/HD";
			}
		}
		return sFolderPath;
	}

	/**
	 * Tries a full "yyyy-MM-dd HH:mm:ss" parse first, then the same text with " 00:00:00" appended
	 * for date-only values; if both fail, the input comes back unchanged.
	 */
	public static String formatServerDate(Context context, String dateString, boolean withTime) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date;
		try {
			date = format.parse(dateString);
		} catch (ParseException e) {
			String withZeroTime = String.format("%s 00:00:00", dateString);
			try {
				date = format.parse(withZeroTime);
			} catch (ParseException e2) {
				return dateString;
			}
		}
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
		DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);
		if (withTime) {
			dateString = dateFormat.format(date) + " " + timeFormat.format(date);
		} else {
			dateString = dateFormat.format(date);
		}
		return dateString;
	}

	/**
	 * 10000 stands for "price not seen". After the last entry, the lower of the single and package
	 * prices is kept (a tie goes to single) along with its text, and freePrice is 0 when neither
	 * appeared. An empty list or a single price of 0 therefore ends in formatPriceOrFree's "free"
	 * wording, while a positive lower price is formatted as a number.
	 */
	public static String getPriceText(Context context,
			ArrayList<PricingTypeList> priceList, int mode) {
		double freePrice = 0;
		double singlePrice = 10000;
		double packagePrice = 10000;
		String priceTypeString;
		switch (mode) {
		case 0: {
			priceTypeString = null;
			String priceText = null;
			String paidpriceText = null;
			for (int i = 0; i < priceList.size(); i++) {
				if (priceList.get(i).pricingTypeCode.equals("01")) {
					singlePrice = priceList.get(i).discountPrice;
					if (priceList.get(i).discountPrice > 0) {
						priceText = priceList.get(i).priceText;
					}
				}
				if (priceList.get(i).pricingTypeCode.equals("03")) {
					packagePrice = priceList.get(i).discountPrice;
					if (priceList.get(i).discountPrice > 0) {
						paidpriceText = priceList.get(i).priceText;
					}
				}
				// Both values are recomputed on every pass, so only the state after the last entry
				// counts.
				priceTypeString = (singlePrice > packagePrice ? paidpriceText : priceText);
				freePrice = (singlePrice == 10000 && packagePrice == 10000) ? 0
						: (singlePrice > packagePrice ? packagePrice : singlePrice);
			}
			break;
		}
		case 1: {
			priceTypeString = null;
			String priceText = null;
			String paidpriceText = null;
			for (int i = 0; i < priceList.size(); i++) {
				if (priceList.get(i).pricingTypeCode.equals("02")) {
					singlePrice = priceList.get(i).discountPrice;
					if (priceList.get(i).discountPrice > 0) {
						priceText = priceList.get(i).priceText;
					}
				}
				if (priceList.get(i).pricingTypeCode.equals("04")) {
					packagePrice = priceList.get(i).discountPrice;
					if (priceList.get(i).discountPrice > 0) {
						paidpriceText = priceList.get(i).priceText;
					}
				}
				priceTypeString = (singlePrice > packagePrice ? paidpriceText : priceText);
				freePrice = (singlePrice == 10000 && packagePrice == 10000) ? 0
						: (singlePrice > packagePrice ? packagePrice : singlePrice);
			}
			break;
		}
		default:
			priceTypeString = null;
			break;
		}

		return formatPriceOrFree(context, freePrice, priceTypeString);

	}

	/**
	 * Uses rentDays from the last entry with the given code, or 0 when there is none; getHoursText
	 * turns 2 into 48 hours and everything else into 24.
	 */
	public static String getPriceTextForType(Context context,
			ArrayList<PricingTypeList> priceList, String string) {
		int hours = 0;
		for (int i = 0; i < priceList.size(); i++) {
			if (priceList.get(i).pricingTypeCode.equals(string)) {
				hours = priceList.get(i).rentDays;
			}
		}
		return getHoursText(context, hours);
	}

	/**
	 * Decodes with the platform's default charset in chunks of 2000 characters until read reports
	 * no more data. An IOException gives "" rather than partial text. The stream is not closed
	 * here; that stays with the caller.
	 */
	public static String readStream(InputStream stream) {
		StringBuffer buffer = new StringBuffer();
		InputStreamReader reader = new InputStreamReader(stream);
		char[] chars = new char[2000];
		try {
			while (true) {
				int read = reader.read(chars);
				if (read <= 0) {
					break;
				}
				buffer.append(String.copyValueOf(chars, 0, read));
				chars = new char[2000];
			}
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
		return buffer.toString();
	}

	/**
	 * Takes the first four characters, assuming the date starts with the year; null input, or
	 * input shorter than four characters (which is logged), gives null.
	 */
	public static String getYear(String releaseDate) {
		String year = null;
		if (releaseDate != null) {
			if (releaseDate.length() >= 4) {
				year = releaseDate.substring(0, 4);
			} else {
				logInfo("MediaHubAPP","getYearFromReleaseDate Error");
			}
		}
		return year;
	}

	// Returns the content folder when the other quality's folder holds no data and is not downloading.
	public static String getRemovableContentFolder(String path, int productId) {
		String result = null;
		DownloadHelper downloadHelper = DownloadHelper.getInstance();
		String baseFolder;
		String otherFolder;
		// getContentPath stores quality "02" under SD, so for an SD path the other folder, HD,
		// belongs to "01", and the reverse holds for HD. If that other quality is still
		// downloading, the method answers null and nothing is removable.
		if (path.endsWith("/SD")) {
			baseFolder = path.substring(0, path.lastIndexOf("/SD"));
			if (downloadHelper.checkDownloaded(productId, "01")) {
				otherFolder = null;
			} else {
				otherFolder = baseFolder + "/HD";
			}
		} else if (path.endsWith("/HD")) {
			baseFolder = path.substring(0, path.lastIndexOf("/HD"));
			if (downloadHelper.checkDownloaded(productId, "02")) {
				otherFolder = null;
			} else {
				otherFolder = baseFolder + "/SD";
			}
		} else {
			baseFolder = null;
			otherFolder = null;
		}
		// A missing other folder counts as empty, so the shared parent, e.g. .../contents/42 for
		// .../contents/42/SD, is returned. A single non-empty file in the other folder keeps the
		// result null.
		if (otherFolder != null) {
			File file = new File(otherFolder);
			if (file.exists()) {
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].length() > 0) {
						return result;
					}
				}
			}
			result = baseFolder;
		}
		return result;
	}

    /**
     * Undoes the XOR-0xFF plus Base64 encoding used by encodeDeviceKey. Bytes become chars by sign
     * extension, so only ASCII comes back faithfully; higher bytes land in the U+FF80 range.
     */
    public static String decodeBase64String(byte[] encoded){
        byte[] bytes = Base64.decode(encoded, Base64.NO_WRAP);
        for(int i=0;i<bytes.length;i++){
            bytes[i] = (byte) (bytes[i]^0xFF);
        }
        String value = "";
        for(int i=0;i<bytes.length;i++){
            value += (char) bytes[i];
        }
        return value;
    }

	/**
	 * 6 is ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE; it applies only to layout class 1
	 * combined with size class 10.
	 */
	public static void lockOrientation(Activity act) {
        if( NetworkHelper.getScreenLayoutClass(act.getApplicationContext()) == 1
                && NetworkHelper.getScreenSizeClass(act.getApplicationContext()) == 10){
            act.setRequestedOrientation(6);    
        }
	}

	/**
	 * Checks run in a fixed order: a blacklist value of 1 shows the blocked dialog, then purchase
	 * lock state 1 (wrong password) or 2 (wrong CVN) shows its own message. Without pricing for
	 * the mode, a null or empty earlier pricing code means no pricing information and any other
	 * code means already purchased. Otherwise the price selection dialog reports back through the
	 * handler.
	 */
	public static void requestPurchase(Context context, int mode, ProductInfo info, Handler handler) {
		int lockState = Main.getContentApi(context).getPurchaseLockState();
		if (Main.getContentApi(context).getBlackListCheck() == 1) {
			CommonDialog.showMessageOk(context, context.getResources().getText(R.string.blocked),
					context.getResources().getText(R.string.blocked_comment), null);
		} else if (lockState == 1) {
			CommonDialog.showMessageOk(context, context.getResources().getText(R.string.purchasing_locked_title),
					context.getResources().getText(R.string.wrong_password_purchase_locked), null);
		} else if (lockState == 2) {
			CommonDialog.showMessageOk(context, context.getResources().getText(R.string.purchasing_locked_title),
					context.getResources().getText(R.string.wrong_cvn_purchase_locked), null);
		} else {
			ArrayList<PricingTypeList> priceList = info.product.pricingTypeList;
			boolean hasPricing = hasPricingForMode(mode, priceList);
			// The null test has to come first, because the next branch calls equals on the same
			// code.
			if (!hasPricing && info.purchaseData.pricingTypeCode == null) {
				Toast.makeText(context, context.getResources().getText(R.string.no_pricing_information), Toast.LENGTH_SHORT).show();
			} else if (!hasPricing && info.purchaseData.pricingTypeCode.equals("")) {
				Toast.makeText(context, context.getResources().getText(R.string.no_pricing_information), Toast.LENGTH_SHORT).show();
			} else if (!hasPricing && info.purchaseData.pricingTypeCode != null) {
				Toast.makeText(context, context.getResources().getText(R.string.you_already_purchased), Toast.LENGTH_SHORT).show();
			} else {
				CommonDialog.showPriceSelect(context, mode, priceList, handler);
			}
		}
	}

	/**
	 * Same gating as requestPurchase, but the earlier pricing code is read from the ProductDetail
	 * itself.
	 */
	public static void requestPurchaseForDetail(Context context, int mode, ProductDetail product, Handler handler) {
		int lockState = Main.getContentApi(context).getPurchaseLockState();
		if (Main.getContentApi(context).getBlackListCheck() == 1) {
			CommonDialog.showMessageOk(context, context.getResources().getText(R.string.blocked),
					context.getResources().getText(R.string.blocked_comment), null);
		} else if (lockState == 1) {
			CommonDialog.showMessageOk(context, context.getResources().getText(R.string.purchasing_locked_title),
					context.getResources().getText(R.string.wrong_password_purchase_locked), null);
		} else if (lockState == 2) {
			CommonDialog.showMessageOk(context, context.getResources().getText(R.string.purchasing_locked_title),
					context.getResources().getText(R.string.wrong_cvn_purchase_locked), null);
		} else {
			ArrayList<PricingTypeList> priceList = product.pricingTypeList;
			boolean hasPricing = hasPricingForMode(mode, priceList);
			if (!hasPricing && product.pricingTypeCode == null) {
				Toast.makeText(context, context.getResources().getText(R.string.no_pricing_information), Toast.LENGTH_SHORT).show();
			} else if (!hasPricing && product.pricingTypeCode.equals("")) {
				Toast.makeText(context, context.getResources().getText(R.string.no_pricing_information), Toast.LENGTH_SHORT).show();
			} else if (!hasPricing && product.pricingTypeCode != null) {
				Toast.makeText(context, context.getResources().getText(R.string.you_already_purchased), Toast.LENGTH_SHORT).show();
			} else {
				CommonDialog.showPriceSelect(context, mode, priceList, handler);
			}
		}
	}

	/**
	 * Does nothing offline. The stored first-play time loses its '-', whitespace and ':'
	 * characters, so a "yyyy-MM-dd HH:mm:ss" value becomes 14 digits. Request 39 goes through the
	 * provider helper and the first play is then saved locally. The product and its first-play
	 * time must both be stored, or this throws.
	 */
	public static void registerFirstPlayExpiration(Context context, int productId, String qualityCode) {
		if (isNetworkConnected(context)) {
			ContentProviderHelper providerHelper = ContentProviderHelper.connect(context);
			DownloadDatabase db = DownloadDatabase.getInstance(context);
			RegisterFirstPlayExpirationInfo info = new RegisterFirstPlayExpirationInfo();
			ProductDetail product = db.getProduct(context, productId);
			info.firstPlayTime = db.getFirstPlayTime(productId).replaceAll("-", "").replaceAll("\\p{space}", "").replaceAll(":", "");
			info.orderId = product.orderId;
			info.orderId = product.orderId;
			info.productId = productId;
			info.qualityCode = qualityCode;
			Bundle bundle = new Bundle();
			bundle.putParcelable("register_first_play_expiration_info", info);
			providerHelper.sendRequest(39, bundle);
			db.saveFirstPlay(productId, qualityCode);
		}
	}

	/**
	 * Stores the index of the first visible row and the pixel top of its view, the pair
	 * restoreListPosition reads; an empty list stores nothing.
	 */
	public static void saveListPosition(Context context, ListView list) {
		if (list != null && list.getCount() > 0) {
			updateSetting(context, "firstVisiblePosition", Integer.toString(list.getFirstVisiblePosition()));
			View firstChild = list.getChildAt(0);
			if (firstChild != null) {
				updateSetting(context, "positionY", Integer.toString(firstChild.getTop()));
			}
		}
	}

	/**
	 * Tablets get their own divider drawable with height 0; other devices get a 1-pixel divider.
	 * Either drawable is inset horizontally by the given amounts.
	 */
	public static void setListDivider(Context context, ListView list, int inset_left,int inset_right, boolean isTablet) {
		int dividerId = isTablet ? R.drawable.tab_compromise_category_list_item_dividerline : R.drawable.list_divider_holo_dark;
		int divideHeight = isTablet ? 0 : 1;
		Drawable divide = context.getResources().getDrawable(dividerId);
		list.setDivider(new InsetDrawable(divide, inset_left, 0, inset_right,
				0));
		list.setDividerHeight(divideHeight);
	}

    /**
     * LinkMovementMethod makes the name spans clickable. Turning focus off leaves the surrounding
     * row focusable, the consuming long-click listener suppresses the default long-press handling,
     * and the empty click listener takes plain clicks outside the links.
     */
    public static void setLinkText(Context context, TextView tv, String detailString, String productTypeCode, String searchType, int parentView){
        tv.setText(buildLinkedText(context, detailString, productTypeCode, searchType, parentView));
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        tv.setFocusable(false);
        tv.setFocusableInTouchMode(false);
        tv.setOnLongClickListener(new View.OnLongClickListener() {  
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

	/**
	 * Runs only when the sign-in domain flag is not "Y". The work happens on a new thread that
	 * nobody waits for, so callers get no completion signal.
	 */
	public static void deliverDeviceInfoAsync(final Context context, final DownloadDatabase db) {
		if (!isSignInFlagOn(context)) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					MediaHubUtils.deliverDeviceInfo(context, db);
				}
			}).start();
		}
	}

	/**
	 * Covers only content types "02", "04" and "06" of the item PlaybackLauncher is playing.
	 * Online, request 39 is sent; offline, the first play is saved once, guarded by hasFirstPlay,
	 * for later registration. The first-play time is stripped of separators the same way as in
	 * registerFirstPlayExpiration.
	 */
	public static void registerPlaybackExpiration(Context context, DownloadDatabase db, ContentProviderHelper providerHelper) {
		if (PlaybackLauncher.getContentType().equals("02") || PlaybackLauncher.getContentType().equals("04")
				|| PlaybackLauncher.getContentType().equals("06")) {
			RegisterFirstPlayExpirationInfo info = new RegisterFirstPlayExpirationInfo();
			info.firstPlayTime = db.getFirstPlayTime(PlaybackLauncher.getContentId()).replaceAll("-", "")
					.replaceAll("\\p{space}", "").replaceAll(":", "");
			info.orderId = PlaybackLauncher.getOrderId();
			info.orderId = PlaybackLauncher.getOrderId();
			info.productId = PlaybackLauncher.getContentId();
			info.qualityCode = PlaybackLauncher.getContentGuid();
			if (isNetworkConnected(context)) {
				Bundle bundle = new Bundle();
				bundle.putParcelable("register_first_play_expiration_info", info);
				providerHelper.sendRequest(39, bundle);
			} else if (!db.hasFirstPlay(info.productId, info.qualityCode)) {
				db.saveFirstPlay(info.productId, info.qualityCode);
			}
		}
	}

	/**
	 * Gating matches requestPurchase. Codes other than "01" and "02" go straight to the purchase
	 * screen with request code 4.
	 */
	public static void startPurchaseFlow(Context context, ProductInfo info, String pricingTypeCode, int productId,
			String productType, Handler handler) {
		int lockState = Main.getContentApi(context).getPurchaseLockState();
		if (Main.getContentApi(context).getBlackListCheck() == 1) {
			CommonDialog.showMessageOk(context, context.getResources().getText(R.string.blocked),
					context.getResources().getText(R.string.blocked_comment), null);
		} else if (lockState == 1) {
			CommonDialog.showMessageOk(context, context.getResources().getText(R.string.purchasing_locked_title),
					context.getResources().getText(R.string.wrong_password_purchase_locked), null);
		} else if (lockState == 2) {
			CommonDialog.showMessageOk(context, context.getResources().getText(R.string.purchasing_locked_title),
					context.getResources().getText(R.string.wrong_cvn_purchase_locked), null);
		} else {
			String messageAgain = getStoredValue(context, "meassage_again");
			if (!pricingTypeCode.equals("01") && !pricingTypeCode.equals("02")) {
				Bundle bundle = new Bundle();
				bundle.putInt("product_id", productId);
				bundle.putString("pricing_type_code", pricingTypeCode);
				bundle.putString("product_type", productType);
				bundle.putParcelable("product_info", info);
				ScreenNavigator.navigateForResult(context, ScreenNavigator.Screen.PURCHASE_FLOW, bundle, 4);
			} else {
				String devices = getAvailableDevicesText(context);
				// For "01"/"02" on a device that cannot play HD, the HD support dialog appears
				// unless the stored "meassage_again" value is "yes"; its text lists the device
				// nicknames, or says no devices are active when the list is null.
				if (!NetworkHelper.isHdAvailable(context) && (messageAgain == null || !messageAgain.equals("yes"))) {
					if (devices != null) {
						CommonDialog.showHdSupport(context,
								String.format((String) context.getResources()
										.getText(R.string.hd_support_purchase_message_not_support), devices), true, handler);
					} else {
						CommonDialog.showHdSupport(context,
								(String) context.getResources()
										.getText(R.string.hd_support_purchase_message_no_devices_active), true, handler);
					}
				} else {
					Bundle bundle = new Bundle();
					bundle.putInt("product_id", productId);
					bundle.putString("pricing_type_code", pricingTypeCode);
					bundle.putString("product_type", productType);
					bundle.putParcelable("product_info", info);
					ScreenNavigator.navigateForResult(context, ScreenNavigator.Screen.PURCHASE_FLOW, bundle, 4);
				}
			}
		}
	}

    /**
     * A complete copy in the files/ tree, judged against the "02" format size, is played from its
     * .pyv path. Otherwise the first video file in the contents/ folder is played, with isComplete
     * passed along; when none is found, nothing starts.
     */
    public static void playContent(Context ctx, String quality, int mediaId, String contentGuid, long cid, long addedTime, 
            String deadline, int fileMediaId, int formatId, boolean inNewTask){
        ProductDetail product = DownloadDatabase.getInstance(ctx).getProduct(ctx, mediaId);
        boolean isComplete = MediaHubUtils.isContentComplete(ctx, fileMediaId, formatId,
                product != null ? MediaHubUtils.getFormatSize(product.formatList, "02") : 0L);
        
        if(product != null && isComplete){
            String sFilePath = MediaHubUtils.getVideoFile(ctx, product.productId, product.formatIndex).getPath();
            if(inNewTask)
                PlaybackLauncher.playContentInNewTask(ctx, mediaId, quality, contentGuid, cid, addedTime, deadline, sFilePath, isComplete);
            else 
                PlaybackLauncher.playContent(ctx, mediaId, quality, contentGuid, cid, addedTime, deadline, sFilePath, isComplete);
        }else{
            String sFolderPath = MediaHubUtils.getContentFolderPath(ctx, quality, mediaId, contentGuid);
            if(sFolderPath != null){
                File file = new File(sFolderPath); 
                if (file.exists() && file.isDirectory()) {
                    String sFileName = null;
                    for (File subFile : file.listFiles()) {
                        if(subFile.getName().endsWith(".pyv")
                                || subFile.getName().endsWith(".pya")
                                || subFile.getName().endsWith(".wmv")
                                || subFile.getName().endsWith(".mp4")){
                            sFileName = subFile.getName();
                            break;
                        }
                    }
                    if(sFileName != null){
                        if(inNewTask)
                            PlaybackLauncher.playContentInNewTask(ctx, mediaId, quality, contentGuid, cid, addedTime, deadline, sFolderPath+"/" + sFileName, isComplete);
                        else 
                            PlaybackLauncher.playContent(ctx, mediaId, quality, contentGuid, cid, addedTime, deadline, sFolderPath+"/" + sFileName, isComplete);
                    }
                }
            }
        }
    }

	/**
	 * Deleting before inserting keeps a single row per key. A SQLiteDiskIOException shows the
	 * not-enough-memory dialog, and if it comes from the insert, the old value is already gone.
	 */
	public static void updateSetting(Context context, String key, String value) {
		DownloadDatabase db = DownloadDatabase.getInstance(context);
		if(db != null){
		    try{
			    db.deleteSetting(key);
			    db.insertSetting(key, value);
		    }catch(SQLiteDiskIOException e){
		    	CommonDialog.showNotEnoughMemory(context);
		    }
		}
		
	}

	/**
	 * Both are stored as epoch milliseconds taken at the same moment, so getServerTimeOffset can
	 * subtract one from the other.
	 */
	public static void saveServerTime(Context context, Date serverTime) {
		Date deviceTime = new Date();
		updateSetting(context, "server_time", String.format("%s", serverTime.getTime()));
		updateSetting(context, "device_time", String.format("%s", deviceTime.getTime()));
	}

	/**
	 * getDeclaredMethod searches only the runtime class's own declarations, and setAccessible
	 * reaches the hidden setter. Every failure is logged and swallowed, so callers cannot tell
	 * whether roaming changed.
	 */
	public static void setDataRoaming(Context context, boolean enabled) {
		TelephonyManager mTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			Class c = Class.forName(mTelephonyManager.getClass().getName());
			Method m = c.getDeclaredMethod("setDataRoamingEnabled",
					boolean.class);
			m.setAccessible(true);
			logInfo("MediaHubAPP","BasicInterAction - setDataRoamingEnabled");
			m.invoke(mTelephonyManager, enabled);

		} catch (Exception e) {
			logInfo("MediaHubAPP","BasicInterAction - setDataRoamingEnabled Exception");
			e.printStackTrace();
		}
	}

	/**
	 * Types 2 and 5 clear the image and set a background instead. Types 6 and 7 show the same icon
	 * at alpha 1.0 and 0.4; the alpha persists on the view, and only type 6 restores it. Any other
	 * type leaves the view untouched.
	 */
	public static void setDefaultThumbnail(ImageView imageview, int iType) {
		
		switch(iType){
			case 0:				
				imageview.setImageResource(R.drawable.default_thumail_list);
			break;
			case 1:
				imageview.setImageResource(R.drawable.default_thumnail_grid_view);
			break;
			case 2:
				imageview.setImageDrawable(null);
				imageview.setBackgroundResource(R.drawable.default_thumnail_detail_view);
			break;
			case 3:
				imageview.setImageResource(R.drawable.empty_image_category);
			break;
			case 4:
				imageview.setImageResource(R.drawable.payment_icon_carrier);
			break;
			case 5:
				imageview.setImageDrawable(null);
				imageview.setBackgroundResource(R.drawable.payment_icon_carrier);
			break;
			case 6:
				imageview.setAlpha(1.0f);
				imageview.setImageResource(R.drawable.payment_icon_vaucher);
			break;
			case 7:
				imageview.setAlpha(0.4f);				
				imageview.setImageResource(R.drawable.payment_icon_vaucher);			
			break;			
		}
		
	}

	/**
	 * The destination is created first when missing. renameTo's result is not checked, so a failed
	 * move leaves the source in place without notice.
	 */
	public static void moveDirectory(File oldLocation, File newLocation) {
		if (oldLocation.exists()) {
			if (!newLocation.exists())
				newLocation.mkdir();

			oldLocation.renameTo(newLocation);
		}
	}

	/**
	 * The header's first 2048 bytes are read, patched in memory and written back whole. The field
	 * after the "<muid>" tag stores one data byte in every second position, the first one a byte
	 * past the index where the scan stops, hence the i*2+startIdx_save+1 indexing.
	 */
	public static void updateMuidInFile(String path, long muid) {
		try {
			byte bArrFileContent[] = new byte[2048];

			RandomAccessFile rFile = new RandomAccessFile(path, "rw");
			rFile.read(bArrFileContent, 0, 2048);
			rFile.close();

			// The marker is searched in the second kilobyte of the header.
			String param = "";
			// A byte is appended only after the tag test, so the loop stops at the position right
			// after the tag's last non-zero byte.
			int startIdx_save = 0;
			for (int i = 1024; i < 2048; i++) {
				if (param.endsWith("<muid>")) {
					startIdx_save = i;
					break;
				}
				if (bArrFileContent[i] != 0) {
					param = param + (char) bArrFileContent[i];
				}
			}

			if (startIdx_save > 0) {
				// encodeMuid keeps the decoded length, replacing the last 20 characters with 20,
				// so the new Base64 text is exactly as long as the 140 bytes it overwrites.
				byte[] bArrForMuid = new byte[140];
				for (int i = 0; i < 140; i++) {
					bArrForMuid[i] = bArrFileContent[i * 2 + startIdx_save + 1];
				}

				byte bArrEncoded[] = encodeMuid(decodeBytes(bArrForMuid), muid);
				if (bArrEncoded != null) {
					for (int i = 0; i < bArrEncoded.length; i++) {
						bArrFileContent[i * 2 + startIdx_save + 1] = bArrEncoded[i];
					}
					logInfo("MediaHubAPP", "updateProductOrderId : encoded muid updated");
				}
			}

			RandomAccessFile rFile2 = new RandomAccessFile(path, "rw");
			rFile2.write(bArrFileContent, 0, 2048);
			rFile2.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * At log level 0, only the four fixed tags are written. The replacements are regular
	 * expressions applied everywhere, so "second" becomes "s**ond". The session's user name, when
	 * set, prefixes the message. A null message writes nothing.
	 */
	public static void logError(String strTag, String msg) {
		if ((AppState.logLevel != 0 || strTag.equals("MediaHubSignIn") || strTag.equals("MediaHubDRM")
				|| strTag.equals("MediaHubDownload") || strTag.equals("MediaHubAPP")) && strTag != null && msg != null) {
            String log_message = msg.replaceAll("acmecorp", "a******p");
            log_message = log_message.replaceAll("sec", "s**");
            log_message = log_message.replaceAll("http://", "h***://");
            log_message = log_message.replaceAll("https://", "h***s://");
            
			Log.e(strTag, SessionStore.getUserName() != null ? SessionStore.getUserName() + " : " + log_message : log_message);
		}
	}

	/**
	 * Query separators ?, & and ; each start a new line. At level 1, the server address, the
	 * parameter names and the values of the phone number and device id are also masked or replaced
	 * with encrypted forms.
	 */
	public static void logRequest(String requestName, String url, HubSettings contentAPI, String keyword) {
		ContentFormatter formatter = new ContentFormatter();
		if (AppState.logLevel == 1) {
			String serverUrl = null;
			if (contentAPI != null) {
				serverUrl = contentAPI.getStoreUrl(false);
			}
			if (serverUrl == null && contentAPI != null) {
				serverUrl = contentAPI.getStoreBaseUrl();
			}
			if (serverUrl != null) {
				url = url.replace(serverUrl.replace("http://", ""), "*******************************");
			}
		}
		String maskedUrl = url.replace("http://", "h***://").replace("https://", "h***s://");
		logInfo("MediaHubReq", "***********************" + requestName + "[START]***********************");
		String formatted = maskedUrl.replace("?", "\n?").replace("&", "\n&").replace(";", "\n");
		if (AppState.logLevel == 1) {
			formatted = formatted.replace("deviceUid", "d*****Uid").replace("msisdn", "m****n").replace("deviceId", "d*****Id");
			if (contentAPI != null) {
				if (contentAPI.getPhoneNumber() != null && !contentAPI.getPhoneNumber().equals("")) {
					formatted = formatted.replace(contentAPI.getPhoneNumber(), formatter.encrypt("MSISDN:" + contentAPI.getPhoneNumber()));
				}
				if (contentAPI.getDeviceId() != null && !contentAPI.getDeviceId().equals("")) {
					formatted = formatted.replace(contentAPI.getDeviceId(), formatter.encrypt("DEVICEUID:" + contentAPI.getDeviceId()));
				}
				if (contentAPI.getDeviceId() != null && !contentAPI.getDeviceId().equals("")) {
					formatted = formatted.replace(contentAPI.getDeviceId(), formatter.encrypt("DEVICEID:" + contentAPI.getDeviceId()));
				}
			}
		}
		// With a keyword, both the parameter name and its value are masked, the value by its
		// encrypted form.
		logInfo("MediaHubReq", keyword != null
				? formatted.replace("keyword", "k**w***").replace(keyword, formatter.encrypt("SEARCHKEYWORD:" + keyword))
				: formatted);
		logInfo("MediaHubReq", "***********************" + requestName + "[END]************************");
	}

	/**
	 * Same filter and masking as logError, and the throwable's stack is attached; a null throwable
	 * writes nothing.
	 */
	public static void logErrorWithThrowable(String strTag, String msg, Throwable throwable) {
		if ((AppState.logLevel != 0 || strTag.equals("MediaHubSignIn") || strTag.equals("MediaHubDRM")
				|| strTag.equals("MediaHubDownload") || strTag.equals("MediaHubAPP")) && strTag != null && msg != null
				&& throwable != null) {
            String log_message = msg.replaceAll("acmecorp", "a******p");
            log_message = log_message.replaceAll("sec", "s**");
            log_message = log_message.replaceAll("http://", "h***://");
            log_message = log_message.replaceAll("https://", "h***s://");
            
            Log.e(strTag, SessionStore.getUserName() != null ? SessionStore.getUserName() + " : " + log_message : log_message, throwable);
        }
    }

	/**
	 * MEDIA_SHARED means the storage is exported over USB and not usable by the app at the moment.
	 */
	public static boolean isStorageShared() {
       return Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED);
    }

	/**
	 * Equality counts as enough. An unknown storage index reports 0 free bytes, so only a size of
	 * 0 or less passes.
	 */
	public static boolean hasEnoughSpace(int whichStorage, long checkingSize) {
		return getFreeSpace(whichStorage) >= checkingSize;
	}

	/**
	 * An empty list, or any mode other than 0 and 1, gives false; mode 0 looks for "01"/"03" and
	 * mode 1 for "02"/"04".
	 */
	public static boolean hasPricingForMode(int mode, ArrayList<PricingTypeList> priceList) {
		if (priceList.size() != 0) {
			if (mode == 0) {
				for (int i = 0; i < priceList.size(); i++) {
					if (priceList.get(i).pricingTypeCode.equals("01")
							|| priceList.get(i).pricingTypeCode.equals("03")) {
						return true;
					}
				}
				return false;
			}
			if (mode == 1) {
				for (int i = 0; i < priceList.size(); i++) {
					if (priceList.get(i).pricingTypeCode.equals("02")
							|| priceList.get(i).pricingTypeCode.equals("04")) {
						return true;
					}
				}
			}
		}
		return false;
	}

    /**
     * Complete means at least 95% of the expected size; e.g. with 1,000,000 expected, 950,000
     * bytes pass, and 949,999 fail and delete the whole content directory. An expected size of 0
     * lets any non-empty file pass. A missing file deletes nothing.
     */
    public static boolean isContentComplete(Context context, int mediaId, int formatId, long formatsize) {
        long readsize = getVideoFileLength(context, mediaId, formatId);
        if (readsize > 0) {
            if (readsize >= formatsize || readsize >= (formatsize * 0.95)) {
                return true;
            }
            deleteRecursive(getContentDir(context, mediaId, formatId).getPath());
        }
        return false;
    }

	/**
	 * Storage "0" means primary and any other non-null value means the card; hdsd is the quality
	 * code that picks the SD or HD folder.
	 */
	public static boolean hasVideoFile(Context context, int mediaId,
			String guid, String hdsd, String storage) {
		if (storage != null) {
			String sFolderPath = storage.equals("0")
					? MediaHubUtils.getContentPath(context, 0, hdsd, mediaId)
					: MediaHubUtils.getContentPath(context, 1, hdsd, mediaId);
			File file = new File(sFolderPath);
			if (file.exists() && file.isDirectory()) {
				for (File subFile : file.listFiles()) {
					if (subFile.getName().endsWith(".pyv")
							|| subFile.getName().endsWith(".pya")
							|| subFile.getName().endsWith(".wmv")
							|| subFile.getName().endsWith(".mp4")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * True when any rental, purchase or package text is non-empty, or when a format has a positive
	 * file size.
	 */
	public static boolean hasPurchaseInfo(Context context, Product product) {
		return (product.rentalInfo != null && product.rentalInfo.length() > 0)
				|| (product.purchaseInfo != null && product.purchaseInfo.length() > 0)
				|| (product.formatList != null && hasDownloadableFormat(context, product.formatList))
				|| (product.packageInfo != null && product.packageInfo.length() > 0);
	}

	/**
	 * Same test as hasPurchaseInfo, applied to a ProductDetail.
	 */
	public static boolean hasContentPurchaseInfo(Context context,
			ProductDetail product) {
		return (product.rentalInfo != null && product.rentalInfo.length() > 0)
				|| (product.purchaseInfo != null && product.purchaseInfo.length() > 0)
				|| (product.formatList != null && hasDownloadableFormat(context, product.formatList))
				|| (product.packageInfo != null && product.packageInfo.length() > 0);
	}

	/**
	 * True only when both qualities, "01" and "02", are fully on disk.
	 */
	public static boolean hasPricing(Context context,
			ArrayList<FormatList> formatList, int contentId,
			String contentGuid) {
		return hasEnoughDownloaded(context, formatList, contentId, contentGuid, "01")
				&& hasEnoughDownloaded(context, formatList, contentId, contentGuid, "02");
	}

	/**
	 * strQuality reaches getVideoFileSize in the position that method uses as its quality code. A
	 * missing or zero format size counts as not enough.
	 */
	public static boolean hasEnoughDownloaded(Context context,
			ArrayList<FormatList> formatList, int contentId,
			String contentGuid, String strQuality) {
		long formatSize = 0;
		long actualFileSize = getVideoFileSize(context, contentId, contentGuid, strQuality);
		for (int i = 0; i < formatList.size(); i++) {
			if (formatList.get(i).typeCode.equals(strQuality)) {
				formatSize = formatList.get(i).fileSize;
				break;
			}
		}
		return formatSize != 0 && actualFileSize >= formatSize;
	}

    /**
     * The return value tells whether the loader supplied an image (true) or the default was used
     * (false).
     */
    public static boolean loadImageOrDefault(ImageView imageview, String url, int type){
        if(url != null){
            Drawable drawable = com.app.lib.core.net.image.ImageLoader.getInstance().getDrawable(url);
            if(drawable != null){
                imageview.setImageDrawable(drawable);
                return true;
            }
        }
        setDefaultThumbnail(imageview, type);
        return false;
    }

	/**
	 * Whole minutes by integer division, so 130 minutes and 59 seconds still count as 130 and
	 * pass; the order of the two dates does not matter.
	 */
	public static boolean isWithinMinutes(Date isoDateFrom, Date isoDateTo) {
		boolean result = false;
		int minutes = 130;
		long diff = Math.abs(isoDateFrom.getTime() - isoDateTo.getTime())
				/ (60 * 1000);
		if (diff <= minutes) {
			result = true;
		}

		return result;
	}

	/**
	 * Keeps all but the last 20 characters of the decoded content value and appends the user id
	 * left-padded with '-' to 20; e.g. 12345 becomes 15 dashes plus "12345". Since a long has at
	 * most 20 characters, the total length never changes.
	 */
	private static byte[] encodeMuid(byte[] bContentMuid, long userId) {
		String sMuid = Long.toString(userId);
		String sContentMuidPart = "";
		for (int i = 0; i < bContentMuid.length - 20; i++) {
			sContentMuidPart += (char) bContentMuid[i];
		}
		char cDummy = '-';
		while (sMuid.length() < 20) {
			sMuid = cDummy + sMuid;
		}
		sMuid = sContentMuidPart + sMuid;
		byte[] bSrc = new byte[sMuid.length()];
		for (int i = 0; i < sMuid.length(); i++) {
			bSrc[i] = (byte) (sMuid.charAt(i) ^ 0xFF);
		}
		return Base64.encode(bSrc, Base64.NO_WRAP);

	}

	/**
	 * Returns 0 when the primary folder holds a video file and 1 when the mounted card does, with
	 * the card taking precedence; -1 means neither.
	 */
	public static int getVideoFileState(Context context, int mediaId, String contentGuid, String hdsd) {

		int formatstorage = -1;
		String sFolderPath = getContentPath(context, 0, hdsd, mediaId);

		File file = new File(sFolderPath);
		if (file.exists() && file.isDirectory()) {
			for (File subFile : file.listFiles()) {

				if (subFile.getName().endsWith(".pyv")
						|| subFile.getName().endsWith(".pya")
						|| subFile.getName().endsWith(".wmv")
						|| subFile.getName().endsWith(".mp4")) {
					formatstorage = 0;
					break;
				}
			}
		}
        if (getSdCardMountStatus() == 2) {
			sFolderPath = getContentPath(context, 1, hdsd, mediaId);
			file = new File(sFolderPath);
			if (file.exists() && file.isDirectory()) {

				for (File subFile : file.listFiles()) {
					if (subFile.getName().endsWith(".pyv")
							|| subFile.getName().endsWith(".pya")
							|| subFile.getName().endsWith(".wmv")
							|| subFile.getName().endsWith(".mp4")) {
						return 1;
					}
				}
				return formatstorage;
			}
		}
		return formatstorage;

	}

	/**
	 * Reads the last "02" and "04" discount prices: 3 when only "04" is positive, 2 whenever "02"
	 * is positive, and -1 otherwise.
	 */
	public static int getPricingMode(Context context,
			ArrayList<PricingTypeList> priceList) {
		int pricingMode = -1;
		double nHdFreePrice = 0;
		double nSdSportPrice = 0;
		for (int i = 0; i < priceList.size(); i++) {
			if (priceList.get(i).pricingTypeCode.equals("02")) {
				nHdFreePrice = priceList.get(i).discountPrice;
			}
			if (priceList.get(i).pricingTypeCode.equals("04")) {
				nSdSportPrice = priceList.get(i).discountPrice;
			}
		}
		if(nHdFreePrice <= 0 && nSdSportPrice > 0){
		    pricingMode = 3;
		}else if(nHdFreePrice > 0){
		    pricingMode = 2;
		}
		return pricingMode;
	}

	/**
	 * Returns 1 when both "01" and "02" formats appear, 2 for "01" only, 3 for "02" only, and -1
	 * for neither.
	 */
	public static int getFormatMode(ArrayList<FormatList> formatList) {
		int formatMode = -1;
		int nSd = 0;
		int nHd = 0;
		for (int i = 0; i < formatList.size(); i++) {
			if (formatList.get(i).typeCode.equals("01")) {
				nSd = 1;
			}
			if (formatList.get(i).typeCode.equals("02")) {
				nHd = 1;
			}
		}
		if (nSd != 0 && nHd != 0) {
			formatMode = 1;
		} else if (nSd != 0 && nHd == 0) {
			formatMode = 2;
		} else if (nSd == 0 && nHd != 0) {
			formatMode = 3;
		}

		return formatMode;
	}

	/**
	 * Block size times available blocks; availableBlocks is a long, so the product is computed in
	 * long arithmetic. A path StatFs rejects, and any storage index other than 0 or 1, yields 0.
	 */
	public static long getFreeSpace(int whichStorage) {
		long freeSpace = 0;

		switch (whichStorage) {
		case 0:
		case 1:
			try {
				StatFs fs = new StatFs(MediaHubUtils.getStorageRoot(whichStorage));

				long availableBlocks = fs.getAvailableBlocks();
				freeSpace = fs.getBlockSize() * availableBlocks;
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}

		return freeSpace;
	}

	/**
	 * Returns the first entry with the code, or null.
	 */
	public static PricingTypeList findPricingType(
			ArrayList<PricingTypeList> priceList, String string) {
		for (int i = 0; i < priceList.size(); i++) {
			if (priceList.get(i).pricingTypeCode.equals(string)) {
				return priceList.get(i);
			}
		}
		return null;
	}

	/**
	 * Only a regular file ending in .pyv counts here, unlike the contents/ lookups that also
	 * accept .pya, .wmv and .mp4.
	 */
	public static File getVideoFile(Context context, int mediaId, int formatId) {

		File dir = getContentDir(context, mediaId, formatId);

		if (dir != null && dir.isDirectory()) {
			for (File file : dir.listFiles()) {
				if (file.isFile() && file.getName().endsWith(".pyv")) {
					return file;
				}
			}
		}

		return null;
	}

	/**
	 * A complete files/ copy answers "02" at once. Otherwise the SD and HD folders of both
	 * storages are probed for existence only, not contents.
	 */
	public static String getQualityCode(Context context, int contentId) {
		String quality = null;
		int state = 0;
		ProductDetail product = DownloadDatabase.getInstance(context).getProduct(
				context, contentId);
		long requiredSize = 0;
		if (product != null) {
			requiredSize = getFormatSize(product.formatList, "02");
		}
		if (product != null
				&& MediaHubUtils.isContentComplete(context, product.productId,
						product.formatIndex, requiredSize)) {
			quality = "02";
		} else {
			String storageRoot = getStorageRoot(0);
			String path = getHiddenFolderPath(context) + "contents/" + contentId;
			File file = new File(storageRoot, path);
			if(file.exists() && file.isDirectory()){
		        File hdFile = new File(file, "/HD");
		        if(hdFile.exists() && hdFile.isDirectory()){
		            // Bit 1 marks an HD folder and bit 2 an SD folder, OR-ed across both storages.
		            state |= 1;
		            File sdFile = new File(file, "/SD");
		            if(sdFile.exists() && sdFile.isDirectory()){
		                state |= 2;
		            }
		        } else {
		            File sdFile = new File(file, "/SD");
		            if(sdFile.exists() && sdFile.isDirectory()){
		                state |= 2;
		            }		            
		        }
			} 
	        if(getSdCardMountStatus() == 2){
                storageRoot = getStorageRoot(1);
                file = new File(storageRoot, path);
                if(file.exists() && file.isDirectory()){
                    File hdFile = new File(file, "/HD");
                    if(hdFile.exists() && hdFile.isDirectory()){
                        state |= 1;
                        File sdFile = new File(file, "/SD");
                        if(sdFile.exists() && sdFile.isDirectory()){
                            state |= 2;
                        }
                    } else {
                        File sdFile = new File(file, "/SD");
                        if(sdFile.exists() && sdFile.isDirectory()){
                            state |= 2;
                        }                       
                    }
                }
	        }
	        
	        // 1 (HD only) maps to "01", 2 (SD only) to "02", and 3 to "09"; e.g. HD on primary
	        // plus SD on the card gives 3 and "09". No folder at all gives null.
	        switch(state){
	        case 1:
	            quality = "01";
	            break;
	        case 2:
	            quality = "02";
	            break;
	        case 3:
	            quality = "09";
	            break;
	        default:
	            quality = null;
	            break;
	        }
		}

		return quality;
	}

	/**
	 * The remaining time in seconds is the expiry minus getLocalTimeMillis and the server offset.
	 * In the 24- or 48-hour rental modes, once that many hours remain, only hours plus "0" minutes
	 * are shown. Otherwise hours appear when above 0 and minutes are at least 1: 5400 s gives
	 * "1hour 30min", 45 s "1min" and 7200 s "2hours 1min". A negative or unparseable time gives
	 * "".
	 */
	public static String getRemainingTime(Context context, String timeStamp, String selected) {

		SimpleDateFormat serverDateformat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		new Date();
		String remainTime = "";
		if (timeStamp != null) {
			Date setTime;
			try {
				setTime = serverDateformat.parse(timeStamp);
			} catch (ParseException e) {
				return remainTime;
			}
			long diff = (setTime.getTime() - getLocalTimeMillis() - MediaHubUtils.getServerTimeOffset(context)) / 1000;
			if (diff < 0) {
				remainTime = "";
			}
			else {				
				 if ((selected.equals("24hours") && (diff / 3600) >= 24)
						|| ((selected.equals("48hours")) && (diff / 3600) >= 48)) {

					remainTime += Long.toString((diff / 3600)) + context.getText(R.string.hours).toString()
							+ " ";

					remainTime += 0 + context.getText(R.string.min).toString();
				} else {
					
					if ((diff / 3600) > 0) {
						remainTime += Long.toString((diff / 3600)) + (((diff / 3600)>1) ? context.getText(R.string.hours).toString() : context.getText(R.string.hour).toString())
								+ " ";
					}

					diff = diff % 3600;
					if ((diff / 60) <= 1) {
						remainTime += 1
								+ context.getText(R.string.min).toString();

					} else {
						remainTime += (diff / 60)
								+ context.getText(R.string.min).toString();

					}
				}
			}
		} else {
			remainTime = "";
		}
		return remainTime;
	}

	/**
	 * Returns the price text of the cheaper of the mode's two codes, with ties going to "01"/"02".
	 * That text is set only when the price is positive, so a cheaper free entry yields null.
	 */
	public static String getSelectedPricingCode(Context context,
			ArrayList<PricingTypeList> priceList, int mode) {
		String priceCode = null;
		if (mode == 0) {

			double freePrice = 10000;
			double paidPrice = 10000;
			String priceText = null;
			String paidpriceText = null;
			for (int i = 0; i < priceList.size(); i++) {
				if (priceList.get(i).pricingTypeCode.equals("01")) {
					freePrice = priceList.get(i).discountPrice;
					if (priceList.get(i).discountPrice > 0) {
						priceText = priceList.get(i).priceText;
					}
				}
				if (priceList.get(i).pricingTypeCode.equals("03")) {
					paidPrice = priceList.get(i).discountPrice;
					if (priceList.get(i).discountPrice > 0) {
						paidpriceText = priceList.get(i).priceText;
					}
				}
				priceCode = (freePrice > paidPrice ? paidpriceText : priceText);
			}

		} else if (mode == 1) {
			double freePrice = 10000;
			double paidPrice = 10000;
			String priceText = null;
			String paidpriceText = null;
			for (int i = 0; i < priceList.size(); i++) {
				if (priceList.get(i).pricingTypeCode.equals("02")) {
					freePrice = priceList.get(i).discountPrice;
					if (priceList.get(i).discountPrice > 0) {
						priceText = priceList.get(i).priceText;
					}
				}
				if (priceList.get(i).pricingTypeCode.equals("04")) {
					paidPrice = priceList.get(i).discountPrice;
					if (priceList.get(i).discountPrice > 0) {
						paidpriceText = priceList.get(i).priceText;
					}
				}
				priceCode = (freePrice > paidPrice ? paidpriceText : priceText);
			}

		}
		return priceCode;
	}

	/**
	 * Only the first entry with the code is used; an absent code or a zero price goes through
	 * formatPriceOrFree's "free" handling.
	 */
	public static String getPriceTextByCode(Context context,
			ArrayList<PricingTypeList> priceList, String string) {
		double freePrice = 0;
		String priceTypeString = null;

		for (int i = 0; i < priceList.size(); i++) {
			if (priceList.get(i).pricingTypeCode.equals(string)) {
				freePrice = priceList.get(i).discountPrice;
				if (priceList.get(i).discountPrice > 0) {
					priceTypeString = priceList.get(i).priceText;
				}
				break;
			}
		}
		return formatPriceOrFree(context, freePrice, priceTypeString);

	}

	/**
	 * Returns the dot and the next three characters, e.g. ".pyv" from "/a/b.pyv". A path without a
	 * dot, or with fewer than three characters after it, makes substring throw.
	 */
	public static String getFileExtension(String contentPath) {
		return contentPath.substring(contentPath.lastIndexOf("."),
				contentPath.lastIndexOf(".") + 4);
	}

	/**
	 * Mode 0 gives "01" if any entry has it and "03" otherwise; mode 1 gives "02" or "04"; other
	 * modes give null. The fallback code is returned without checking that it appears in the list.
	 */
	public static String getPricingTypeCode(
			ArrayList<PricingTypeList> priceList, int mode) {
		String pricingTypecode = null;
		if (mode == 0) {
			for (int i = 0; i < priceList.size(); i++) {

				pricingTypecode = priceList.get(i).pricingTypeCode.equals("01") ? "01"
						: pricingTypecode;
			}
			if (pricingTypecode == null) {
				pricingTypecode = "03";
			}
		} else if (mode == 1) {
			for (int i = 0; i < priceList.size(); i++) {

				pricingTypecode = priceList.get(i).pricingTypeCode.equals("02") ? "02"
						: pricingTypecode;
			}
			if (pricingTypecode == null) {
				pricingTypecode = "04";
			}

		}
		return pricingTypecode;
	}

	/**
	 * Without a stored pixel offset nothing is restored, even if an index was stored. Both values
	 * must parse as integers, as saveListPosition writes them.
	 */
	public static void restoreListPosition(Context context, ListView list) {
		if (list != null && list.getCount() > 0) {
			String position = getStoredValue(context, "firstVisiblePosition");
			int firstVisiblePosition = position == null ? 0 : Integer.parseInt(position);
			String positionY = getStoredValue(context, "positionY");
			if (positionY != null) {
				list.setSelectionFromTop(firstVisiblePosition, Integer.parseInt(positionY));
			}
		}
	}

	// Writes the encoded device key into the bundled sample file once and registers it.
	public static void deliverDeviceInfo(Context context, DownloadDatabase db) {
		if (db == null) {
			db = DownloadDatabase.getInstance(context);
		}
		boolean delivered = db.isDeviceInfoDelivered();
		String folderPath = getExternalStorageDir() + getHiddenFolderPath(context);
		File folder = new File(folderPath);
		File sampleFile = new File(folderPath, "fakesample.pyv");
		if (!folder.exists()) {
			folder.mkdir();
		}
		try {
			// The header is rebuilt whenever the sample file is missing or delivery has not been
			// recorded yet.
			if (!sampleFile.exists() || !delivered) {
				InputStream stream = context.getResources().openRawResource(R.raw.fakesample);
				byte[] bArrFileContent = new byte[stream.available()];
				stream.read(bArrFileContent);
				stream.close();
				String param = "";
				int startIdx_save = 0;
				// Same scan as updateMuidInFile, this time for the "<did>" tag.
				for (int i = 1024; i < 2048; i++) {
					if (param.endsWith("<did>")) {
						startIdx_save = i;
						break;
					}
					if (bArrFileContent[i] != 0) {
						param = param + (char) bArrFileContent[i];
					}
				}
				if (startIdx_save > 0) {
					// 40 Base64 bytes decode to 30 bytes, the length of a padded device key.
					byte[] bArrForDid = new byte[40];
					for (int i = 0; i < 40; i++) {
						bArrForDid[i] = bArrFileContent[i * 2 + startIdx_save + 1];
					}
					String decoded = decodeBase64String(bArrForDid);
					// The slot is taken from the raw resource, not from the file on disk, so every
					// rewrite starts from the resource's bytes. The key is written only when the
					// slot decodes to that fixed 30-digit value and a device id exists.
					if (decoded != null && decoded.equals("123456789012345678901234567890")
							&& Main.getContentApi(context).getDeviceId() != null) {
						byte[] bArrEncoded = encodeDeviceKey(context);
						if (bArrEncoded != null) {
							for (int i = 0; i < bArrEncoded.length; i++) {
								bArrFileContent[i * 2 + startIdx_save + 1] = bArrEncoded[i];
							}
							logInfo("MediaHubAPP", "deliverIMEIInfo : encoded did updated");
							// getHiddenFolderPath ends with "/", so appending the file name
							// directly gives a valid path.
							FileOutputStream out = new FileOutputStream(folderPath + "fakesample.pyv", false);
							out.write(bArrFileContent);
							out.close();
							if (Main.getContentApi(context).getDeviceId() != null) {
								db.setDeviceInfoDelivered(true);
							}
						}
					}
				}
			}
			// Runs on every call without an I/O error, even when the header was not rewritten.
			DrmManager.saveValue(folderPath + "fakesample.pyv", 0L);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void deleteSettingKey(Context context, String key) {
		DownloadDatabase db = DownloadDatabase.getInstance(context);
		db.deleteSetting(key);
	}

	/**
	 * Deletes each subfolder of contents/ on primary storage and, when mounted, on the card; loose
	 * files directly inside contents/ stay. The DB-update flag is then reset, so needsDbUpdate
	 * asks for an update when online and sign-in is possible.
	 */
	public static void deleteAllContents(Context context, boolean bShowToast) {
	    String contentPath = getStorageRoot(0) + getHiddenFolderPath(context) + "contents/";
	    
	    File contentFile = new File(contentPath);
	    if (contentFile.exists() && contentFile.isDirectory()) {
	        for (File deleteFile : contentFile.listFiles()) {
                if(deleteFile.isDirectory()){
                    deleteRecursive(deleteFile.getPath());
                }
            }
	    } 

	    if (getSdCardMountStatus() == 2) {
	        contentPath = getStorageRoot(1) + getHiddenFolderPath(context) + "contents/";
            
            contentFile = new File(contentPath);
            if (contentFile.exists() && contentFile.isDirectory()) {
                for (File deleteFile : contentFile.listFiles()) {
                    if(deleteFile.isDirectory()){
                        deleteRecursive(deleteFile.getPath());
                    }
                }
            } 
	    }
        updateSetting(context, "key_update_db_yn", "update_db_n");
        if(bShowToast)
            CommonDialog.showToast(context, context.getText(R.string.toast_deleting_done), Toast.LENGTH_SHORT);
	}

	/**
	 * Deletes the quality folder's parent only when getRemovableContentFolder allows it; a null
	 * path does nothing.
	 */
	public static void deleteContentFile(String contentPath, int productId) {
		if(contentPath != null) {
		    String removableFolder = getRemovableContentFolder(contentPath, productId);
		    if(removableFolder != null)
			    deleteRecursive(removableFolder);
		}
	}

	/**
	 * Same filter and masking as logError, written at info level.
	 */
	public static void logInfo(String strTag, String msg) {
		if ((AppState.logLevel != 0 || strTag.equals("MediaHubSignIn") || strTag.equals("MediaHubDRM")
				|| strTag.equals("MediaHubDownload") || strTag.equals("MediaHubAPP")) && strTag != null && msg != null) {
            String log_message = msg.replaceAll("acmecorp", "a******p");
            log_message = log_message.replaceAll("sec", "s**");
            log_message = log_message.replaceAll("http://", "h***://");
            log_message = log_message.replaceAll("https://", "h***s://");

            Log.i(strTag, SessionStore.getUserName() != null ? SessionStore.getUserName() + " : " + log_message : log_message);
        }
    }

	public static boolean isStorageMounted() {
	   return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

	/**
	 * True when the main sign-in package is missing, or when its version code is 1 and neither
	 * other package is installed. Any account mismatch, a missing token or user id, or a possible
	 * sign-in also gives true.
	 */
	public static boolean needsSignInUpdate(Context context) {
		PackageInfo info = getSignInPackageInfo(context);
		PackageInfo infoAlternative = getAlternativeSignInPackageInfo(context);
        PackageInfo infoMediaHub = getMediaHubSignInPackageInfo(context);
		String sLastSignedInUser = Main.getContentApi(context).getSamsungAccount();
        String signedUser = getAccountName(context);

        return info == null ||
                (infoMediaHub == null && infoAlternative == null && info.versionCode == 1) ||
                signedUser == null ||
                sLastSignedInUser == null ||
                !signedUser.equals(sLastSignedInUser) ||
                Main.getContentApi(context).getUserToken() == null ||
                Main.getContentApi(context).getUserId() == null ||
                Main.getContentApi(context).canSignIn();
	}

	/**
	 * Encodes buildKeyString's result like encodeDeviceKey does; a key of the default 103
	 * characters becomes exactly 140 Base64 bytes. Null means the user or device id is
	 * unavailable.
	 */
	public static byte[] encodeContentKey(Context context, long startTime) {
		String strSrc = buildKeyString(context, startTime);
		if (strSrc != null) {
			byte[] bSrc = new byte[strSrc.length()];
			for (int i = 0; i < strSrc.length(); i++) {
				bSrc[i] = (byte) (strSrc.charAt(i) ^ 0xFF);
			}
			return Base64.encode(bSrc, Base64.NO_WRAP);
		}
		return null;
	}

	/**
	 * Base64-decodes, then XORs every byte with 0xFF, undoing the encoders here.
	 */
	private static byte[] decodeBytes(byte[] encoded) {
		byte[] bytes = Base64.decode(encoded, Base64.NO_WRAP);
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (bytes[i] ^ 0xFF);
		}
		return bytes;
	}

	/**
	 * Shifting by 20 divides by 1,048,576 and truncates, e.g. 1,572,864 bytes gives 1.
	 */
	public static long getFreeSpaceMb(int whichStorage) {
		return getFreeSpace(whichStorage) >> 20;
	}

	/**
	 * 0 means no .pyv file was found in the files/ tree.
	 */
	public static long getVideoFileLength(Context context, int mediaId, int formatId) {
		File file = getVideoFile(context, mediaId, formatId);
		return file != null ? file.length() : 0;
	}

	/**
	 * Null whenever primary storage is not mounted, so path builders that concatenate with it
	 * produce strings starting with "null".
	 */
	public static String getExternalStorageDir() {
		return (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) ? Environment
				.getExternalStorageDirectory().getAbsolutePath() : null;
	}

	/**
	 * 2 means 48 hours; 1 and every other value mean 24.
	 */
	public static String getHoursText(Context context, int rentalPeriod) {
		String text;
		switch (rentalPeriod) {
		case 1:
			text = String.format("%d%s", 24, context.getText(R.string.hours));
			break;
		case 2:
			text = String.format("%d%s", 48, context.getText(R.string.hours));
			break;
		default:
			text = String.format("%d%s", 24, context.getText(R.string.hours));
			break;
		}
		return text;
	}

    /**
     * Returns the extension with its dot, e.g. ".mp4", from the first video file found; null when
     * the quality is null or no file matches.
     */
    public static String getVideoExtension(Context context, int mediaId, String contentGuid, String sdHdCode){
        String contentExtension = null;
        if (sdHdCode != null) {
           String contentPath = getContentFolderPath(context, sdHdCode, mediaId, contentGuid);
           if(contentPath != null){
                File file = new File(contentPath);
                if(file.exists() && file.isDirectory()){
                    for (File subFile : file.listFiles()) {
                        if(subFile.getName().endsWith(".pyv")
                                || subFile.getName().endsWith(".pya")
                                || subFile.getName().endsWith(".wmv")
                                || subFile.getName().endsWith(".mp4")){
                            String name = subFile.getName();
                            return name.substring(name.lastIndexOf('.'));
                        }
                    }
                }
            }
        }
        return contentExtension;
    }

	/**
	 * Builds seed:user:device:time, padding each field on the left with '-' to 20, 30, 30 and 20
	 * characters, e.g. time 1234 becomes 16 dashes plus "1234". At those widths the string is 103
	 * characters, with user and device at split positions 1 and 2. The user id is reloaded from
	 * the stored setting when missing, and null means no user or device id.
	 */
	private static String buildKeyString(Context context, long startTime) {
		HubSettings contentAPI = Main.getContentApi(context);
		String sSeed = "CONTENT_KEY_SEED";
		String sUserKey = contentAPI.getUserId();
		String sDeviceKey = contentAPI.getDeviceId();

		String sKey = Long.toString(startTime);
		if(sUserKey == null){
            contentAPI.setUserId(getStoredValue(context, "user_id"), true);
            sUserKey = contentAPI.getUserId();
            if(sUserKey == null){
                return null;
            }
		}
		if (sDeviceKey == null) {
			return null;
		} else if (sKey == null) {
			return null;
		}
		char cDummy = '-';

		while (sSeed.length() < 20) {
			sSeed = cDummy + sSeed;
		}
		while (sUserKey.length() < 30) {
			sUserKey = cDummy + sUserKey;
		}
		while (sDeviceKey.length() < 30) {
			sDeviceKey = cDummy + sDeviceKey;
		}
		while (sKey.length() < 20) {
			sKey = cDummy + sKey;
		}
		String sKeyString = sSeed + ":" + sUserKey + ":" + sDeviceKey + ":"
				+ sKey;
		return sKeyString;
	}

	/**
	 * Expects at least yyyyMMdd once the dashes are removed, and returns the localized weekday
	 * plus "MM.dd". Calendar.set changes only the date fields; the time fields keep the current
	 * time.
	 */
	public static String formatDayAndDate(Context context, String dateString) {
		String digits = dateString.replaceAll("-", "");
		int year = Integer.parseInt(digits.substring(0, 4));
		int month = Integer.parseInt(digits.substring(4, 6)) - 1;
		int day = Integer.parseInt(digits.substring(6, 8));
		Calendar calendar = new GregorianCalendar();
		calendar.set(year, month, day);
		return getDayOfWeekName(context, calendar.get(Calendar.DAY_OF_WEEK)) + " "
				+ String.format("%02d", calendar.get(Calendar.MONTH) + 1) + "."
				+ String.format("%02d", calendar.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * Compares case-insensitively with the device language and falls back to the first entry; an
	 * empty list throws.
	 */
	public static String getLanguageCode(Context context, ArrayList<TextHolder> languageList) {
		Locale locale = context.getResources().getConfiguration().locale;
		for (int i = 0; i < languageList.size(); i++) {
			if (languageList.get(i).languageCode.equalsIgnoreCase(locale.getLanguage())) {
				return languageList.get(i).languageCode;
			}
		}
		return languageList.get(0).languageCode;
	}

	/**
	 * Returns a code only when exactly one entry belongs to the mode's pair; two entries, even
	 * with the same code, give null.
	 */
	public static String getSinglePricingTypeCode(ArrayList<PricingTypeList> priceList, int mode) {
		String pricingTypeCode = null;
		switch (mode) {
		case 0: {
			String lastCode = null;
			int count = 0;
			for (int i = 0; i < priceList.size(); i++) {
				if (priceList.get(i).pricingTypeCode.equals("01") || priceList.get(i).pricingTypeCode.equals("03")) {
					count++;
					lastCode = priceList.get(i).pricingTypeCode;
				}
			}
			if (count == 1) {
				pricingTypeCode = lastCode;
			}
			break;
		}
		case 1: {
			String lastCode = null;
			int count = 0;
			for (int i = 0; i < priceList.size(); i++) {
				if (priceList.get(i).pricingTypeCode.equals("02") || priceList.get(i).pricingTypeCode.equals("04")) {
					count++;
					lastCode = priceList.get(i).pricingTypeCode;
				}
			}
			if (count == 1) {
				pricingTypeCode = lastCode;
			}
			break;
		}
		default:
			break;
		}
		return pricingTypeCode;
	}

	/**
	 * Same decoding as decodeBase64String, kept private for checkMuidOnContent.
	 */
	private static String decodeBase64Text(byte[] encoded) {
		byte[] bytes = Base64.decode(encoded, Base64.NO_WRAP);
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) (bytes[i] ^ 0xFF);
		}
		String value = "";
		for (int i = 0; i < bytes.length; i++) {
			value += (char) bytes[i];
		}
		return value;
	}

	// Marks the stored titles as changed on this device, as a purchase does, so that My Media is
	// refreshed from the server.
	public static void setContentsChanged(Context context, boolean changed) {
		updateSetting(context, "key_re_fresh_db_yn", changed ? "re_fresh_db_y" : "re_fresh_db_n");
		// Passing false only clears the refresh flag; the DB-update flag is left as it is.
		if (changed)
			updateSetting(context, "key_update_db_yn", "update_db_n");
	}

	/**
	 * Records which product and quality are downloading so they can be looked up later.
	 */
	public static void saveDownloadingInfo(Context context, String productId, String videoAttrTypeCode) {
		updateSetting(context, "downloading_product_id", productId);
		updateSetting(context, "downloading_video_attr_type_code", videoAttrTypeCode);
	}

	/**
	 * Walking backward means a removal never shifts entries still to be visited. "04" removes
	 * "04"; "03" removes "03" and "04"; "02" removes "02" and "04"; any other code removes all
	 * four codes.
	 */
	public static void removePricingTypes(Context context, ArrayList<PricingTypeList> priceList, String code) {
		for (int i = priceList.size() - 1; i >= 0; i--) {
			if (code.equals("04")) {
				if (priceList.get(i).pricingTypeCode.equals("04")) {
					priceList.remove(i);
				}
			} else if (code.equals("03")) {
				if (priceList.get(i).pricingTypeCode.equals("03") || priceList.get(i).pricingTypeCode.equals("04")) {
					priceList.remove(i);
				}
			} else if (code.equals("02")) {
				if (priceList.get(i).pricingTypeCode.equals("02") || priceList.get(i).pricingTypeCode.equals("04")) {
					priceList.remove(i);
				}
			} else if (priceList.get(i).pricingTypeCode.equals("01") || priceList.get(i).pricingTypeCode.equals("02")
					|| priceList.get(i).pricingTypeCode.equals("04") || priceList.get(i).pricingTypeCode.equals("03")) {
				priceList.remove(i);
			}
		}
	}

    /**
     * Clears the contents/ and files/ subfolders on primary storage and the mounted card, then
     * empties the download database if it returned a product list. Finally the DB-update flag is
     * reset.
     */
    public static void clearAllData(Context context, boolean bShowToast){
        String contentPath = getStorageRoot(0) + getHiddenFolderPath(context) + "contents/";
        File contentFile = new File(contentPath);
        if (contentFile.exists() && contentFile.isDirectory()) {
            for (File deleteFile : contentFile.listFiles()) {
                if(deleteFile.isDirectory()){
                    deleteRecursive(deleteFile.getPath());
                }
            }
        } 
        
        String filesPath = getStorageRoot(0) + getFilesFolderPath(context) + "files/";
        File filesFile = new File(filesPath);
        if (filesFile.exists() && filesFile.isDirectory()) {
            for (File deleteFile : filesFile.listFiles()) {
                if(deleteFile.isDirectory()){
                    deleteRecursive(deleteFile.getPath());
                }
            }
        } 
        if (getSdCardMountStatus() == 2) {
            contentPath = getStorageRoot(1) + getHiddenFolderPath(context) + "contents/";
            contentFile = new File(contentPath);
            if (contentFile.exists() && contentFile.isDirectory()) {
                for (File deleteFile : contentFile.listFiles()) {
                    if(deleteFile.isDirectory()){
                        deleteRecursive(deleteFile.getPath());
                    }
                }
            } 
            
            filesPath = getStorageRoot(1) + getFilesFolderPath(context) + "files/";
            filesFile = new File(filesPath);
            if (filesFile.exists() && filesFile.isDirectory()) {
                for (File deleteFile : filesFile.listFiles()) {
                    if(deleteFile.isDirectory()){
                        deleteRecursive(deleteFile.getPath());
                    }
                }
            } 
        }
        
        DownloadDatabase db = DownloadDatabase.getInstance(context);
        ArrayList<ProductDetail> list = db.getProducts(context, null, 0);
        if(list != null){
            db.deleteAll(context);
            for(int i = 0; i < list.size(); i++){
                if(list.get(i).downloaded){
                    db.deleteAll(context);
                }
            }
        }
        updateSetting(context, "key_update_db_yn", "update_db_n");
        if(bShowToast)
            CommonDialog.showToast(context, context.getText(R.string.toast_deleting_done), Toast.LENGTH_SHORT);
    }

	/**
	 * Depth-first: children go before their directory, since File.delete removes only empty
	 * directories. Results are ignored, so an entry that cannot be deleted also keeps its parents.
	 */
	public static void deleteRecursive(String fileOrDirectory) {
		if (fileOrDirectory == null) {
			return;
		}
		File rootFile = new File(fileOrDirectory);
		if (!rootFile.exists()) {
			return;
		}
		File[] files = rootFile.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteRecursive(file.getAbsolutePath());
				} else {
					file.delete();
				}
			}
		}

		rootFile.delete();
	}

	/**
	 * Only ORIENTATION_LANDSCAPE counts; portrait, square and undefined all give false.
	 */
	public static boolean isLandscape(Context context) {
		Configuration config = context.getResources().getConfiguration();
		boolean landscape = false;

		switch (config.orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			landscape = true;
			break;
		default:
			landscape = false;
		}
		return landscape;
	}

	/**
	 * Now is formatted from local calendar fields and parsed back with the same pattern, keeping
	 * both dates in one zone. The result is true when the target plus daysToAdd days lies before
	 * now, e.g. a target three days old with daysToAdd 2. Unparseable input gives false.
	 */
	public static boolean isDateWithinDays(String targetDate, int daysToAdd) {
		boolean result = false;

		try {
			Calendar cal = Calendar.getInstance();

			DecimalFormat sd = new DecimalFormat("00");
			String todaysTime = sd.format(cal.get(Calendar.YEAR)) + "-"
					+ sd.format(cal.get(Calendar.MONTH) + 1) + "-"
					+ sd.format(cal.get(Calendar.DAY_OF_MONTH)) + " "
					+ sd.format(cal.get(Calendar.HOUR_OF_DAY)) + ":"
					+ sd.format(cal.get(Calendar.MINUTE)) + ":"
					+ sd.format(cal.get(Calendar.SECOND));
			SimpleDateFormat serverDateformat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			Date nowDate = serverDateformat.parse(todaysTime);
			Date isoDate = serverDateformat.parse(targetDate);
			isoDate.setDate(isoDate.getDate() + daysToAdd);
			result = isoDate.before(nowDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns a ConnectivityManager TYPE_ constant, or -1 without an active network.
	 */
	public static int getNetworkType(Context context) {
		int networkType = -1;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		if (activeNetInfo != null) {
			networkType = activeNetInfo.getType();
		}
		return networkType;
	}

	/**
	 * Looks the code up in productCodes and returns the value at the same index, e.g. "001003"
	 * gives 15; unknown and null codes give 16.
	 */
	public static int getValueForProductCode(String productCode) {
		if (productCode != null) {
			int[] values = { 16, 16, 15, 16, 14, 14, 16, 14, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 15, 16, 16 };
			for (int i = 0; i < productCodes.length; i++) {
				if (productCode.equals(productCodes[i])) {
					return values[i];
				}
			}
			return 16;
		}
		return 16;
	}

	/**
	 * API levels 5 to 7 use <root>/sd. Later levels use <root>/external_sd when it exists,
	 * otherwise an extSdCard folder beside the root, e.g. /storage/extSdCard for a root of
	 * /storage/sdcard0.
	 */
	public static String getSdCardPath() {

		String Root_SD_CARD_PATH = getExternalStorageDir();
		String folder;

		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR) {
			folder = Root_SD_CARD_PATH + "/sd";
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_0_1) {
			folder = Root_SD_CARD_PATH + "/sd";
		} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.ECLAIR_MR1) {
			folder = Root_SD_CARD_PATH + "/sd";
		} else {
			folder = Root_SD_CARD_PATH + "/external_sd";
			if (!new File(folder).exists()) {
				String externalPath = getExternalStorageDir();
				CharSequence subStr = externalPath.subSequence(0,
						externalPath.lastIndexOf("/"));
				folder = subStr.toString() + "/extSdCard";
				new File(folder);
			}

		}
		return folder;
	}

	/**
	 * The storage comes from getVideoFileState. With an existing folder, the first video file in
	 * it is returned, or the folder path plus "/" when none matches; otherwise the path of a .pyv
	 * named after the sanitized guid.
	 */
	public static String getContentFilePath(Context context, int contentId, String contentGuid, String strQuality) {
		String sFilePath = null;

		if (strQuality != null) {
			int storage = getVideoFileState(context, contentId, contentGuid, strQuality);
			if (storage != -1) {
				String sFolderPath = getStorageRoot(storage) + getHiddenFolderPath(context) + "contents/" + contentId;
				if (strQuality.equals("02")) {
					sFolderPath += "/SD";
				} else {
					sFolderPath += "/HD";
				}

				String sFileName = "";
				File file = new File(sFolderPath);

				if (file != null && file.exists() && file.isDirectory()) {

					for (File subFile : file.listFiles()) {
						if (subFile.getName().endsWith(".pyv")
								|| subFile.getName().endsWith(".pya")
								|| subFile.getName().endsWith(".wmv")
								|| subFile.getName().endsWith(".mp4")) {
							sFileName = subFile.getName();
							break;
						}
					}
					return sFolderPath + "/" + sFileName;
				}
				sFileName = sanitizeFileName(contentGuid) + ".pyv";
				sFilePath = sFolderPath + "/" + sFileName;
			}
		}
		return sFilePath;
	}

	/**
	 * Maps the three-digit codes "100", "110", "111" and "001" to localized device-class labels;
	 * anything else gives null.
	 */
	public static String getRatingLabel(Context context, String rating) {
		String label = null;
		if (rating != null) {
			if (rating.equals("100")) {
				label = (String) context.getText(R.string.phone);
			} else if (rating.equals("110")) {
				label = (String) context.getText(R.string.phone_tablet);
			} else if (rating.equals("111")) {
				label = (String) context.getText(R.string.phone_tablet_tv);
			} else if (rating.equals("001")) {
				label = (String) context.getText(R.string.tv);
			}
		}
		return label;
	}

	/**
	 * Main reads "goto_tab" to pick a tab; the flags reuse an existing Main as in openMain.
	 */
	public static void openMainTab(Context context, int tabNumber) {
		Intent intent = new Intent(context, Main.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("goto_tab", tabNumber);
		context.startActivity(intent);
	}

	/**
	 * True when any format reports a positive file size.
	 */
	private static boolean hasDownloadableFormat(Context context,
			ArrayList<FormatList> formatList) {
		if (formatList.size() > 0) {
			for (int i = 0; i < formatList.size(); i++) {
				if (formatList.get(i).fileSize > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Shifts the epoch time by the zone and DST offsets, e.g. minus 32,400,000 ms at UTC+9 without
	 * DST; the expiry helpers compare against this value.
	 */
	public static long getLocalTimeMillis() {
		Calendar cal = Calendar.getInstance();
		long localTime = System.currentTimeMillis() - cal.get(Calendar.ZONE_OFFSET) - cal.get(Calendar.DST_OFFSET);
		
	    return localTime;
	}

	/**
	 * The shape of the input decides the pattern: dashes and colons mean "yyyy-MM-dd HH:mm:ss"
	 * (type 3), dashes only "yyyy-MM-dd" (2), no dashes and at most 8 characters "yyyyMMdd" (0),
	 * anything else "yyyyMMddHHmmss" (1). The parse runs on the text with spaces, dashes and
	 * colons removed. The raw zone offset, plus DST savings if DST applies at this moment, is
	 * added, and the result is formatted in the same pattern. Null or empty input gives "".
	 */
	public static String convertToLocalTime(String dateString) {
		int noDstOffset = 0;
		if (dateString != null && dateString != "") {
			String trimmed = dateString.replaceAll(" ", "");
			if (dateString.length() >= 8) {
				SimpleDateFormat format;
				int formatType;
				if (trimmed.indexOf("-") != -1) {
					trimmed = trimmed.replaceAll("-", "");
					if (trimmed.indexOf(":") != -1) {
						trimmed = trimmed.replaceAll(":", "");
						format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						formatType = 3;
					} else {
						formatType = 2;
						format = new SimpleDateFormat("yyyy-MM-dd");
					}
				} else if (trimmed.length() <= 8) {
					format = new SimpleDateFormat("yyyyMMdd");
					formatType = 0;
				} else {
					format = new SimpleDateFormat("yyyyMMddHHmmss");
					formatType = 1;
				}
				Date date = new Date(0, 0, 1);
				try {
					date = format.parse(trimmed);
				} catch (ParseException e) {
					int year = Integer.parseInt(trimmed.substring(0, 4));
					int month = Integer.parseInt(trimmed.substring(4, 6)) - 1;
					int day = Integer.parseInt(trimmed.substring(6, 8));
					date.setYear(year - 1900);
					date.setMonth(month);
					date.setDate(day);
				}
				// Types 1 and 3 also carry a time, always read from digits 8 to 14 of the stripped
				// text.
				if (formatType == 1 || formatType == 3) {
					int hours = Integer.parseInt(trimmed.substring(8, 10));
					int minutes = Integer.parseInt(trimmed.substring(10, 12));
					int seconds = Integer.parseInt(trimmed.substring(12, 14));
					date.setHours(hours);
					date.setMinutes(minutes);
					date.setSeconds(seconds);
				}
				TimeZone zone = TimeZone.getDefault();
				Date localDate = new Date();
				int dstOffset = zone.inDaylightTime(localDate) ? zone.getDSTSavings() : noDstOffset;
				localDate.setTime(date.getTime() + zone.getRawOffset() + dstOffset);
				dateString = format.format(localDate);
			}
		} else {
			dateString = "";
		}
		return dateString;
	}

	// Removes folders whose video file is missing or empty, unless that quality is still downloading.
	public static void deleteIncompleteFiles(Context context, int contentId) {
		DownloadHelper downloadHelper = DownloadHelper.create(context);

		if (!downloadHelper.checkDownloaded(contentId, "01")) {
			String strFolderPath = getContentPath(context, 0, "01", contentId);
			File file = new File(strFolderPath);
			boolean bIncomplete = true;
			if (file.exists() && file.isDirectory()) {
				for (File subFile : file.listFiles()) {
					if (subFile.getName().endsWith(".pyv")
							|| subFile.getName().endsWith(".pya")
							|| subFile.getName().endsWith(".wmv")
							|| subFile.getName().endsWith(".mp4")) {
						bIncomplete = subFile.length() <= 0;
						break;
					}
				}
				if (bIncomplete) {
					deleteRecursive(strFolderPath);
				}
			}

			// The card's folder is checked even when no card is mounted, and bIncomplete keeps its
			// value from the primary check. So a non-empty primary copy also keeps the card
			// folder, and the card folder is deleted only when neither holds a non-empty video
			// file.
			strFolderPath = getContentPath(context, 1, "01", contentId);
			file = new File(strFolderPath);
			if (file.exists() && file.isDirectory()) {
				for (File subFile : file.listFiles()) {
					if (subFile.getName().endsWith(".pyv")
							|| subFile.getName().endsWith(".pya")
							|| subFile.getName().endsWith(".wmv")
							|| subFile.getName().endsWith(".mp4")) {
						if (subFile.length() > 0) {
							bIncomplete = false;
						}
						break;
					}
				}
				if (bIncomplete) {
					deleteRecursive(strFolderPath);
				}
			}
		}

		// Same two-storage check for the "02" quality, again skipped while that quality is
		// downloading.
		if (!downloadHelper.checkDownloaded(contentId, "02")) {
			String strFolderPath = getContentPath(context, 0, "02", contentId);
			File file = new File(strFolderPath);
			boolean bIncomplete = true;
			if (file.exists() && file.isDirectory()) {
				for (File subFile : file.listFiles()) {
					if (subFile.getName().endsWith(".pyv")
							|| subFile.getName().endsWith(".pya")
							|| subFile.getName().endsWith(".wmv")
							|| subFile.getName().endsWith(".mp4")) {
						bIncomplete = subFile.length() <= 0;
						break;
					}
				}
				if (bIncomplete) {
					deleteRecursive(strFolderPath);
				}
			}

			strFolderPath = getContentPath(context, 1, "02", contentId);
			file = new File(strFolderPath);
			if (file.exists() && file.isDirectory()) {
				for (File subFile : file.listFiles()) {
					if (subFile.getName().endsWith(".pyv")
							|| subFile.getName().endsWith(".pya")
							|| subFile.getName().endsWith(".wmv")
							|| subFile.getName().endsWith(".mp4")) {
						if (subFile.length() > 0) {
							bIncomplete = false;
						}
						break;
					}
				}
				if (bIncomplete) {
					deleteRecursive(strFolderPath);
				}
			}
		}
	}

	/**
	 * Judged by the active network's type alone: mobile, Wi-Fi, WiMAX and Bluetooth count, every
	 * other type and no network do not.
	 */
	public static boolean isNetworkConnected(Context context) {
		boolean connected = false;
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
		if (activeNetInfo != null) {
			switch (activeNetInfo.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
			case ConnectivityManager.TYPE_WIFI:
			case ConnectivityManager.TYPE_WIMAX:
			case ConnectivityManager.TYPE_BLUETOOTH:
				connected = true;
				break;
			default:
				connected = false;
				break;
			}
		}
		return connected;
	}

	/**
	 * Null, empty and unparseable timestamps count as expired. The difference is truncated to
	 * whole seconds, so an expiry less than one second past (-999 ms, i.e. 0 s) still counts as
	 * not expired.
	 */
	public static boolean isExpired(Context context, String timeStamp) {
		boolean bResult = true;
		SimpleDateFormat serverDateformat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		new Date();
		if (timeStamp != null && !timeStamp.equals("")) {
			Date setTime;
			try {
				setTime = serverDateformat.parse(timeStamp);
			} catch (ParseException e) {
				return bResult;
			}

			long diff = (setTime.getTime() - getLocalTimeMillis() - MediaHubUtils.getServerTimeOffset(context)) / 1000;
			if (diff >= 0)
				bResult = false;
		}

		return bResult;
	}

	/**
	 * Calls the hidden getter twice, once for the log line and once for the result; any reflection
	 * failure is logged and answered as false.
	 */
	public static Boolean isMobileDataEnabled(Context context) {
		Boolean bRet;
		ConnectivityManager cmMan = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			Class c = Class.forName(cmMan.getClass().getName());
			Method m = c.getDeclaredMethod("getMobileDataEnabled");
			m.setAccessible(true);
			logInfo("MediaHubAPP","BasicInterAction - isMobileDataEnabled = "
					+ (Boolean) m.invoke(cmMan));
			bRet = (Boolean) m.invoke(cmMan);

		} catch (Exception e) {
			logInfo("MediaHubAPP","BasicInterAction - isMobileDataEnabled Exception");
			e.printStackTrace();
			bRet = false;
		}

		return bRet;
	}

    /**
     * The two arrays are parallel, so a code's index picks its message; an unknown code gets the
     * generic first message.
     */
    private static String getServerErrorMessage(Context context, int errorCode){
        int[] dwarrErrorCode = {
                    1, 1001, 1002, 1003, 1004, 1005, 1006, 1007, 1008, 1009, 1010, 1011, 1012, 1013, 1014, 1015,
                    1016, 1017, 1018, 1021, 1022, 1023, 1024, 1025, 1026, 1031, 1032, 1033, 1034, 1035, 1036, 1037, 
                    1038, 1039, 1040, 1041, 1042, 1043, 1044, 1045, 1051, 1052, 1053, 1054, 1055, 1061, 1062, 1063,
                    1084, 1065, 1066, 1067, 1068, 1069, 1070, 1071, 1072, 1073, 1074, 1075, 1076, 2001, 2002, 2003, 
                    4000, 4001, 4002, 4003, 4004, 4005, 4006, 4007, 4008, 4009, 4010, 4011, 4012, 4013, 4014, 4015,
                    4016, 4017, 4018, 4019, 4020, 4021, 4022, 4023, 4024, 4025, 4026, 4027, 4029, 4030, 5001, 5002, 
                    5003, 5004, 5005, 5006, 5007, 5008, 5009, 5010, 5011, 5012, 5013, 5014, 5015, 5016, 5017, 5018, 
                    5019, 5020, 5021, 5022, 5023, 5024, 5025, 5026, 5027, 5028, 5029, 9000, 9001, 9002, 9003,
                    9004, 9005
                    };
        int[] errorMessage = { 
                    R.string.server_error_0001, R.string.server_error_1001, R.string.server_error_1002, R.string.server_error_1003, R.string.server_error_1004, R.string.server_error_1005, R.string.server_error_1006,
                    R.string.server_error_1007, R.string.server_error_1008, R.string.server_error_1009, R.string.server_error_1010, R.string.server_error_1011, R.string.server_error_1012, R.string.server_error_1013,
                    R.string.server_error_1014, R.string.server_error_1015, R.string.server_error_1016, R.string.server_error_1017, R.string.server_error_1018, R.string.server_error_1021, R.string.server_error_1022, 
                    R.string.server_error_1023, R.string.server_error_1024, R.string.server_error_1025, R.string.server_error_1026, R.string.server_error_1031, R.string.server_error_1032, R.string.server_error_1033,
                    R.string.server_error_1034, R.string.server_error_1035, R.string.server_error_1036, R.string.server_error_1037, R.string.server_error_1038, R.string.server_error_1039, R.string.server_error_1040,
                    R.string.server_error_1041, R.string.server_error_1042, R.string.server_error_1043, R.string.server_error_1044, R.string.server_error_1045, R.string.server_error_1051, R.string.server_error_1052, 
                    R.string.server_error_1053, R.string.server_error_1054, R.string.server_error_1055, R.string.server_error_1061, R.string.server_error_1062, R.string.server_error_1063, R.string.server_error_1084,
                    R.string.server_error_1065, R.string.server_error_1066, R.string.server_error_1067, R.string.server_error_1068, R.string.server_error_1069, R.string.server_error_1070, R.string.server_error_1071,
                    R.string.server_error_1072, R.string.server_error_1073, R.string.server_error_1074, R.string.server_error_1075, R.string.server_error_1076, R.string.server_error_2001, R.string.server_error_2002, 
                    R.string.server_error_2003, R.string.server_error_4000, R.string.server_error_4001, R.string.server_error_4002, R.string.server_error_4003, R.string.server_error_4004, R.string.server_error_4005,
                    R.string.server_error_4006, R.string.server_error_4007, R.string.server_error_4008, R.string.server_error_4009, R.string.server_error_4010, R.string.server_error_4011, R.string.server_error_4012, 
                    R.string.server_error_4013, R.string.server_error_4014, R.string.server_error_4015, R.string.server_error_4016, R.string.server_error_4017, R.string.server_error_4018, R.string.server_error_4019,
                    R.string.server_error_4020, R.string.server_error_4021, R.string.server_error_4022, R.string.server_error_4023, R.string.server_error_4024, R.string.server_error_4025, R.string.server_error_4026, 
                    R.string.server_error_4027, R.string.server_error_4029, R.string.server_error_4030, R.string.server_error_5001, R.string.server_error_5002, R.string.server_error_5003, R.string.server_error_5004, 
                    R.string.server_error_5005, R.string.server_error_5006, R.string.server_error_5007, R.string.server_error_5008, R.string.server_error_5009, R.string.server_error_5010, R.string.server_error_5011, 
                    R.string.server_error_5012, R.string.server_error_5013, R.string.server_error_5014, R.string.server_error_5015, R.string.server_error_5016, R.string.server_error_5017, R.string.server_error_5018, 
                    R.string.server_error_5019, R.string.server_error_5020, R.string.server_error_5021, R.string.server_error_5022, R.string.server_error_5023, R.string.server_error_5024, R.string.server_error_5025, 
                    R.string.server_error_5026, R.string.server_error_5027, R.string.server_error_5028, R.string.server_error_5029, R.string.server_error_9000, R.string.server_error_9001, 
                    R.string.server_error_9002, R.string.server_error_9003, R.string.server_error_9004, R.string.server_error_9005 };

        String errorDetail = context.getText(R.string.server_error_0001).toString();
        for(int i = 0; i < errorMessage.length; i++){
            if(dwarrErrorCode[i] == errorCode){
                errorDetail = context.getText(errorMessage[i]).toString();
                break;
            }
        }
        return errorDetail;
    }

	/**
	 * With a day or more left, only whole days are shown, e.g. 90,000 s gives "1day ". Under a
	 * day, hours then minutes follow, minutes at least 1, e.g. 3,700 s gives "1hour 1min". A past
	 * or unparseable time gives "".
	 */
	public static String getRemainingDaysText(Context context, String timeStamp) {
		SimpleDateFormat serverDateformat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		new Date();
		Date setTime;
		String remainTime = "";
		if (timeStamp != null) {
			try {
				setTime = serverDateformat.parse(timeStamp);
			} catch (ParseException e) {
				return remainTime;
			}
			long diff = (setTime.getTime() - MediaHubUtils.getLocalTimeMillis() - MediaHubUtils.getServerTimeOffset(context)) / 1000;
			if (diff < 0) {
				remainTime = "";
			}
			else {				
				if (diff / 86400 > 0) {
					remainTime += Long.toString((diff / 86400)) + ((diff / 86400 > 1) ? context.getText(R.string.days).toString() : context.getText(R.string.day).toString()) + " ";
				}else{
					diff = diff % 86400;
					if (diff / 3600 > 0) {
						remainTime += Long.toString((diff / 3600)) + ((diff / 3600 > 1) ? context.getText(R.string.hours).toString() : context.getText(R.string.hour).toString()) + " ";
					}
					diff = diff % 3600;
					if ((diff / 60) <= 1) {
						remainTime += 1 + context.getText(R.string.min).toString();
					} else {
						remainTime += (diff / 60) + context.getText(R.string.min).toString();
					}
				}
			}

		} else {
			remainTime = "";
		}
		return remainTime;
	}

	/**
	 * Subtracts the zone and DST offsets in effect now, e.g. at UTC+9 "... 09:00:00" becomes "...
	 * 00:00:00". DateFormat.format accepts the millisecond Long. Null stays null, and unparseable
	 * text comes back unchanged.
	 */
	public static String toUtcTime(String timeStamp) {
		if (timeStamp == null) {
			timeStamp = null;
		} else {
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			new Date();
			Date date;
			try {
				date = format.parse(timeStamp);
			} catch (ParseException e) {
				e.printStackTrace();
				return timeStamp;
			}
			Calendar cal = Calendar.getInstance();
			timeStamp = format.format(date.getTime() - cal.get(Calendar.ZONE_OFFSET) - cal.get(Calendar.DST_OFFSET));
		}
		return timeStamp;
	}

	public static void markClickTime() {
		lastClickTime = System.currentTimeMillis();
	}

	/**
	 * Labels are matched case-sensitively, and an unknown label gives -1; a null label throws.
	 */
	public static int getRatingDrawable(String ratingpara) {
		int[] ratingDrawables = { R.drawable.mh_rating_movie_c7_w, R.drawable.mh_rating_movie_t13_w,
				R.drawable.mh_rating_movie_ya17_w, R.drawable.mh_rating_movie_m18_w, R.drawable.mh_rating_movie_g_w,
				R.drawable.mh_rating_movie_nc17_w, R.drawable.mh_rating_movie_nr_w, R.drawable.mh_rating_movie_pg_w,
				R.drawable.mh_rating_movie_pg13_w, R.drawable.mh_rating_movie_r_w, R.drawable.mh_rating_tv14_w,
				R.drawable.mh_rating_tvg_w, R.drawable.mh_rating_tvma_w, R.drawable.mh_rating_tvpg_w,
				R.drawable.mh_rating_tvy_w, R.drawable.mh_rating_tvy7_w };
		int ratingdrawable = -1;
		for (int i = 0; i < ratingLabels.length; i++) {
			if (ratingpara.equals(ratingLabels[i])) {
				ratingdrawable = ratingDrawables[i];
				break;
			}
		}
		return ratingdrawable;
	}

	/**
	 * Queries the roaming state twice, once for the log line and once for the result.
	 */
	public static Boolean isNetworkRoaming(Context context) {
		TelephonyManager mTelephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		logInfo("MediaHubAPP","BasicInterAction - isRoamingEnabled = "
				+ mTelephonyManager.isNetworkRoaming());
		return mTelephonyManager.isNetworkRoaming();
	}

	/**
	 * A click within 700 ms of the last accepted one is rapid and does not move the reference;
	 * e.g. clicks at 0, 500 and 900 ms are accepted, rapid and accepted. The absolute value keeps
	 * a backward clock jump from blocking clicks forever.
	 */
	public static boolean isRapidClick() {
		
		boolean result = false;
		
		if(Math.abs(System.currentTimeMillis() - lastClickTime) < 700L){
			result = true;
		}else{
			lastClickTime = System.currentTimeMillis();
		}
		
		return result;
	}

	/**
	 * True unless the time lies more than 60 seconds ahead of getLocalTimeMillis; unlike
	 * isExpired, no server offset is applied. Null, empty and unparseable input give true.
	 */
	public static boolean isNotInFuture(Context context, String timeStamp) {
		boolean bResult = true;
		SimpleDateFormat serverDateformat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		new Date();
		Calendar calendar = Calendar.getInstance();
		if (timeStamp != null && !timeStamp.equals("")) {
			Date setTime;
			try {
				calendar.setTime(serverDateformat.parse(timeStamp));
				setTime = serverDateformat.parse(timeStamp);
			} catch (ParseException e) {
				e.printStackTrace();
				return bResult;
			}
			if (getLocalTimeMillis() + 60000L < setTime
					.getTime())
				bResult = false;
		}
		return bResult;
	}

	/**
	 * Returns 1 when data roaming is on, 0 when off, and 2 when the hidden getter could not be
	 * called.
	 */
	public static int getDataRoamingState(Context context) {
		int roamingState;
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			Class c = Class.forName(manager.getClass().getName());
			Method m = c.getDeclaredMethod("getDataRoamingEnabled");
			m.setAccessible(true);
			logInfo("MediaHubAPP", "BasicInterAction - isDataRoamingEnabled = " + (Boolean) m.invoke(manager));
			roamingState = ((Boolean) m.invoke(manager)) ? 1 : 0;
		} catch (Exception e) {
			logInfo("MediaHubAPP", "BasicInterAction - isDataRoamingEnabled Exception");
			e.printStackTrace();
			roamingState = 2;
		}
		return roamingState;
	}

	// Returns 0 when user and device match the content, 1 on device mismatch, 2 on user mismatch, else 3.
	public static int checkMuidOnContent(Context context, String path) {
		try {
			byte bArrFileContent[] = new byte[2048];

			// Reads the same 2048-byte header and "<muid>" slot layout as updateMuidInFile, but
			// read-only.
			FileInputStream rFileInputStream = new FileInputStream(path);
			rFileInputStream.read(bArrFileContent, 0, 2048);
			rFileInputStream.close();

			String param = "";
			int startIdx_save = 0;
			for (int i = 1024; i < 2048; i++) {
				if (param.endsWith("<muid>")) {
					startIdx_save = i;
					break;
				}
				if (bArrFileContent[i] != 0) {
					param = param + (char) bArrFileContent[i];
				}
			}

			if (startIdx_save > 0) {
				byte[] bArrForEncryption = new byte[140];
				for (int i = 0; i < 140; i++) {
					bArrForEncryption[i] = bArrFileContent[i * 2 + startIdx_save + 1];
				}
				logInfo("MediaHubAPP", "checkIdOnContent() : encoded MUID on content found");

				String decodedString = decodeBase64Text(bArrForEncryption);
				if (decodedString != null) {
					// Split on ':', fields 1 and 2 are the padded user and device ids in
					// buildKeyString's layout, compared with getUserKey and getDeviceKey, which
					// pad the same way to 30.
					String params[] = decodedString.split(":"); 
					String contentUserId = params[1];
					String userId = getUserKey(context);
					String contentDeviceId = params[2];
					String deviceId = getDeviceKey(context);
					
					if (contentUserId != null && userId != null) {
						// E.g. a matching user on another device gives 1. Without a local user id
						// the method falls through to 3.
						return contentUserId.equals(userId)
								? contentDeviceId.equals(deviceId) ? 0 : 1
								: contentDeviceId.equals(deviceId) ? 2 : 3;
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 3;
	}

	/**
	 * Encrypts a fixed prefix and "|" followed by the current UTC time as yyyyMMddHHmmss, so the
	 * token changes every second.
	 */
	public static String buildAuthToken() {
		Date now = new Date();
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
		format.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		return new ContentFormatter().encrypt("YOUR_AUTH_KEY|" + format.format(now));
	}

	/**
	 * Removes ASCII punctuation and turns spaces and tabs into underscores, e.g. "A.B: C D"
	 * becomes "AB_C_D".
	 */
	public static String sanitizeFileName(String fileName) {
		return fileName.replaceAll("\\p{Punct}", "").replaceAll("\\p{Blank}", "_");
	}

	/**
	 * Returns whatever the hidden getServiceState returns, or -1 when reflection fails; the value
	 * is fetched twice, once for the log line.
	 */
	public static int getMobileServiceState(Context context) {
		int nMobileServiceLimit;
		TelephonyManager manager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		try {
			Class c = Class.forName(manager.getClass().getName());
			Method m = c.getDeclaredMethod("getServiceState");
			m.setAccessible(true);
			logInfo("MediaHubAPP","BasicInterAction - getMobileServiceLimit = "+ (Integer) m.invoke(manager));
			nMobileServiceLimit = (Integer) m.invoke(manager);

		} catch (Exception e) {
			logInfo("MediaHubAPP","BasicInterAction - getMobileServiceLimit Exception");
			e.printStackTrace();
			nMobileServiceLimit = -1;
		}
		return nMobileServiceLimit;

	}

	/**
	 * Creates each prefix in turn: "/a/b" gives "/", "/a/" and "/a/b/" because the leading empty
	 * segment becomes "/". mkdir failures are ignored, and the returned File is the last prefix.
	 */
	public static File createDirectories(String path) {
		String[] directories = path.split("/");
		StringBuffer s = new StringBuffer("");
		File dir = null;
		try {
			for (int i = 0; i < directories.length; i++) {
				s.append(directories[i]);
				s.append("/");
				
				dir = new File(s.toString());
				if(!dir.exists() || !dir.isDirectory()) 
					dir.mkdir();
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return (dir);
	}

	/**
	 * Only one read of at most 3072 bytes is made, so mounts listed further on are not seen.
	 * Finding the primary root followed by a space gives 1, and the card path followed by " vfat"
	 * as well gives 2; the field is overwritten even when the scan fails.
	 */
	public static void checkSdCardMountStatus() {
		int mounted = 0;
		File f = new File("/proc/mounts");
		if (f.exists()) {

			BufferedInputStream bis = null;
			byte[] buff = new byte[1024 * 3];
			try {
				bis = new BufferedInputStream(new FileInputStream(f));
				bis.read(buff);

				String buffString = new String(buff);
				if (buffString.contains(getExternalStorageDir() + ' ')) {
					if (buffString.contains(getSdCardPath() + ' ' + "vfat")) {
						mounted = 2;
					} else {
						mounted = 1;
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (bis != null) {
					try {
						bis.close();
					} catch (IOException e) {
					}
				}
			}

		} else {
			logInfo("MediaHubAPP","checkSDCardMountStatus : mounts file not found!");
		}

		sdCardStatus = mounted;

	}

	/**
	 * Mobile networks get detail lines, including the hidden data-enabled state; Wi-Fi and WiMAX
	 * get only their connected state. The final line reports NetworkHelper's view of whether the
	 * network is supported.
	 */
	public static void printLogNetworkStatus(Context context, String tag) {
		NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		logInfo(tag, "printLogNetworkStatus - availableNetwork = " + getStoredValue(context, "download_network"));
		if (activeNetworkInfo != null) {
			switch (activeNetworkInfo.getType()) {
			case ConnectivityManager.TYPE_MOBILE:
				logInfo(tag, "printLogNetworkStatus - ConnectivityManager.TYPE_MOBILE isConnected = "
						+ activeNetworkInfo.isConnected());
				logInfo(tag, "printLogNetworkStatus - ConfigManager Mobile Network type = " + NetworkHelper.getTelephonyNetworkType());
				logInfo(tag, "printLogNetworkStatus - Mobile Network type = " + activeNetworkInfo.getType());
				logInfo(tag, "printLogNetworkStatus - Mobile Network type name = " + activeNetworkInfo.getTypeName());
				logInfo(tag, "printLogNetworkStatus - Mobile Network Subtype = " + activeNetworkInfo.getSubtype());
				logInfo(tag, "printLogNetworkStatus - Mobile Network Subtype name = " + activeNetworkInfo.getSubtypeName());
				logInfo(tag, "printLogNetworkStatus - Mobile Network Enable = " + isMobileDataEnabled(context));
				break;
			case ConnectivityManager.TYPE_WIFI:
				logInfo(tag, "printLogNetworkStatus - ConnectivityManager.TYPE_WIFI isConnected = "
						+ activeNetworkInfo.isConnected());
				break;
			case ConnectivityManager.TYPE_WIMAX:
				logInfo(tag, "printLogNetworkStatus - ConnectivityManager.TYPE_WIMAX isConnected = "
						+ activeNetworkInfo.isConnected());
				break;
			default:
				break;
			}
		}
		logInfo(tag, "printLogNetworkStatus - isNetworkAvailable = " + NetworkHelper.isSupportedNetwork(context));
	}

	/**
	 * Returns 1 when enabled, 0 when disabled, and 2 when the hidden getter could not be called.
	 */
	public static int getMobilePolicyDataState(Context context) {

		int isEnableMobilePolicyDataEnable;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		try {
			Class c = Class.forName(connectivityManager.getClass().getName());
			Method m = c.getDeclaredMethod("isMobilePolicyDataEnable");
			m.setAccessible(true);
			logInfo("MediaHubAPP","BasicInterAction - isMobilePolicyDataEnable = "
					+ (Boolean) m.invoke(connectivityManager));
			isEnableMobilePolicyDataEnable = ((Boolean) m
					.invoke(connectivityManager)) ? 1 : 0;

		} catch (Exception e) {
			logInfo("MediaHubAPP","BasicInterAction - isMobilePolicyDataEnable Exception");
			e.printStackTrace();
			isEnableMobilePolicyDataEnable = 2;
		}
		return isEnableMobilePolicyDataEnable;
	}

	/**
	 * Waits one second on a new thread, then rescans and updates sdCardStatus; callers are not
	 * told when it finishes.
	 */
	public static void checkSdCardLater() {
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					MediaHubUtils.checkSdCardMountStatus();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		thread.start();
	}

	/**
	 * True only when the TV-out flag is set and the value is exactly "Y".
	 */
	public static boolean isSharedAndYes(String isBuy) {
		return NetworkHelper.isTvOutFlag()&& isBuy != null && isBuy.equals("Y");
	}

	/**
	 * Rescans /proc/mounts on every call, so each read costs file I/O but never returns a stale
	 * state.
	 */
	public static int getSdCardMountStatus() {
		checkSdCardMountStatus();
		return sdCardStatus;
	}

	/**
	 * Counts direct children only, files and folders alike; a missing path counts 0.
	 */
	public static int countFiles(String path) {
		File file = new File(path);
		int count = 0;
		if(file.exists())
			count = file.listFiles().length;
		return count;
	}

	/**
	 * Looks up the hidden policy service by name and snoozes the data limit for the mobile
	 * template of the current subscriber id; every failure is logged and swallowed.
	 */
	public static void snoozeMobilePolicy(Context context) {
		try {
			INetworkPolicyManager mPolicyService = INetworkPolicyManager.Stub
					.asInterface(ServiceManager
							.getService(Context.NETWORK_POLICY_SERVICE));
			TelephonyManager tmTelephonyManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			mPolicyService.snoozeLimit(NetworkTemplate
					.buildTemplateMobileAll(tmTelephonyManager
							.getSubscriberId()));
			logInfo("MediaHubAPP","BasicInterAction - setMobilePolicyDataEnable");

		} catch (Exception e) {
			logInfo("MediaHubAPP","BasicInterAction - setMobilePolicyDataEnable Exception");
			e.printStackTrace();
		}
	}

	/**
	 * Runs cat on /proc/cpuinfo and takes the 17 characters after the ": " following "Serial",
	 * with line breaks removed. An IOException gives "".
	 */
	public static String getCpuSerial() {
		String cpuInfo = "";
		String serial = "";
		try {
			String[] command = { "/system/bin/cat", "/proc/cpuinfo" };
			InputStream inputStream = new ProcessBuilder(command).start().getInputStream();
			byte[] buffer = new byte[1024];
			while (inputStream.read(buffer) != -1) {
				cpuInfo = cpuInfo + new String(buffer);
			}
			int start = cpuInfo.indexOf(": ", cpuInfo.indexOf("Serial")) + 2;
			serial = cpuInfo.substring(start, start + 17);
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return serial.replace("\n", "").replace("\r", "");
	}

	/**
	 * Parses yyyyMMddHHmmss. If parsing fails, the fields are set one by one from fixed digit
	 * positions on the current date, whose milliseconds remain; the input needs at least 14
	 * digits.
	 */
	public static Date parseDate(String string) {

		SimpleDateFormat serverDateformat = new SimpleDateFormat(
				"yyyyMMddHHmmss");
		Date setTime = new Date();
		try {
			setTime = serverDateformat.parse(string);
		} catch (ParseException e) {
			setTime.setYear(Integer.parseInt(string.substring(0, 4)) - 1900);
			setTime.setMonth(Integer.parseInt(string.substring(4, 6)) - 1);
			setTime.setDate(Integer.parseInt(string.substring(6, 8)));
			setTime.setHours(Integer.parseInt(string.substring(8, 10)));
			setTime.setMinutes(Integer.parseInt(string.substring(10, 12)));
			setTime.setSeconds(Integer.parseInt(string.substring(12, 14)));
		}

		return setTime;

	}

	/**
	 * Targets the phone app's settings activity by explicit component, so the intent goes to that
	 * activity alone.
	 */
	public static void openRoamingSettings(Context ctx){
		Intent intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS); 
		intent.setComponent(new ComponentName("com.android.phone", "com.android.phone.Settings"));
	    ctx.startActivity(intent);
	}

	/**
	 * "01" gives 1, "02" gives 2, anything else -1; a null quality throws.
	 */
	public static int getQualityIndex(String quality) {
		return quality.equals("01") ? 1 : quality.equals("02") ? 2 : -1;
	}

    /**
     * On layout class 1, the root-level hidden folder on each storage is moved into Download,
     * where getHiddenFolderPath points for that class; the card is handled only when mounted.
     */
    public static void moveHiddenFolders(Context context){
        if(NetworkHelper.getScreenLayoutClass(context) == 1){
            File fileList2 = new File(getExternalStorageDir()+"/.SamsungMediaHub/");
            if (fileList2 != null && fileList2.isDirectory()) {
                moveDirectory(fileList2, new File(getExternalStorageDir()+"/Download/.SamsungMediaHub/"));
            }
            
            if (getSdCardMountStatus() == 2) {
                fileList2 = new File(getSdCardPath()+"/.SamsungMediaHub/");
                if (fileList2 != null && fileList2.isDirectory()) {
                    moveDirectory(fileList2, new File(getSdCardPath()+"/Download/.SamsungMediaHub/"));
                }
            }
        }
    }

    /**
     * Defaults to true; only a successful call returning something other than 1 makes it false,
     * and any lookup or call failure keeps true.
     */
    public static boolean isProductBuild(){
        boolean ret = true;
        
        try {
            // A method of the maker's framework only, so it is looked up and called by reflection.
            if ((Integer) Class.forName("android.os.Debug").getMethod("isProductShip").invoke(null) != 1) {
                ret = false;
            }
        } catch (ClassNotFoundException | NoSuchMethodException e) {
        } catch (Exception e) {
        }
        
        return ret;
    }

    /**
     * Expects a JSON object with an integer "logLevel"; anything else gives 2.
     */
    private static int parseLogLevel(String s) {
        int logLevel = 2;
        try {
            logLevel = new JSONObject(s).getInt("logLevel");
        } catch (Exception e) {
        }
        return logLevel;
    }

    /**
     * Joins the device nicknames, each followed by a space, e.g. "Tab TV "; a null or empty list
     * gives null, which startPurchaseFlow uses to pick its message.
     */
    public static String getAvailableDevicesText(Context context) {
        ArrayList<KeyValue> showTos = NetworkHelper.getNetworkItems(context);
        String message = null;
        if (showTos != null && showTos.size() > 0) {
            message = "";
            for (int i = 0; i < showTos.size(); i++) {
                message += showTos.get(i).deviceNickname + " ";
            }
        }

        return message;
    }

	/**
	 * Returns true for every device.
	 */
	public static boolean isSupportedDevice() {
		String model = Build.MODEL;
		return true;
	}

    /**
     * Null when the main sign-in package is not installed; needsSignInUpdate also reads its
     * version code.
     */
    public static PackageInfo getSignInPackageInfo(Context context) {
        PackageInfo packageInfo;
        try {
            packageInfo = context.getPackageManager().getPackageInfo("com.osp.app.signin", 0);
            logInfo("MediaHubAPP", "getS******A******PackageInfo packageInfo.versionName == "+packageInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
        }
        
        return packageInfo;
    }

    /**
     * Null when the alternative sign-in package is not installed.
     */
    public static PackageInfo getAlternativeSignInPackageInfo(Context context) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo("com.osp.app.signin.alternative", 0);
            logInfo("MediaHubAPP", "getAlternativeS******A******PackageInfo packageInfo.versionName == "+info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            info = null;
        }
        
        return info;
    }

    /**
     * Null when the dedicated sign-in package is not installed; getAccountName uses its presence
     * to pick the account source.
     */
    public static PackageInfo getMediaHubSignInPackageInfo(Context context) {
        PackageInfo info;
        try {
            info = context.getPackageManager().getPackageInfo("com.osp.app.signin.mediahub", 0);
            logInfo("MediaHubAPP", "getMediaHubS******A******PackageInfo packageInfo.versionName == "+info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            info = null;
        }
        
        return info;
    }

    /**
     * Layout class 1 or size class 11 keeps contents under Download; other devices use a lowercase
     * hidden folder at the root. The leading and trailing slashes let callers write root + this +
     * "contents/".
     */
    public static String getHiddenFolderPath(Context context){
        return NetworkHelper.getScreenLayoutClass(context) != 1 && NetworkHelper.getScreenSizeClass(context) != 11
                ? "/.samsungmediahub/" : "/Download/.SamsungMediaHub/";
    }

    /**
     * Recurses into children first, then drops image and background drawables so the views no
     * longer reference them. AdapterView is skipped for removeAllViews because it throws
     * UnsupportedOperationException there.
     */
    public static void recursiveRecycle(View root)
    {
        if (root == null)
            return;

        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            int count = group.getChildCount();
            for (int i = 0; i < count; i++) {
                recursiveRecycle(group.getChildAt(i));
            }
            if (!(root instanceof AdapterView)) {
                group.removeAllViews();
            }
        }

        if (root instanceof ImageView) {
            ((ImageView) root).setImageDrawable(null);
        }

        root.setBackgroundDrawable(null);
    }

    /**
     * Layout class 1 keeps the files/ tree under a lowercase download folder, separate from the
     * contents/ path; other devices share the root hidden folder.
     */
    public static String getFilesFolderPath(Context context){
        return NetworkHelper.getScreenLayoutClass(context) == 1 ? "/download/.SamsungMediaHub/" : "/.samsungmediahub/";
    }

	/**
	 * Reads the storages' mount state once at start; the storage paths depend on it.
	 */
	public static void initialize() {
		checkSdCardMountStatus();
	}

	/**
	 * Fixes the screen's layout and size classes from the activity that starts the app; both are
	 * cached on their first read.
	 */
	public static void initScreenInfo(Context context) {
		NetworkHelper.getScreenLayoutClass(context);
		NetworkHelper.getScreenSizeClass(context);
	}

	/**
	 * Until the store's start reply picks a language (getLanguageCode), requests carry the
	 * device's.
	 */
	public static void initLocaleInfo(Context context) {
		// Writes the language only when none is stored; an empty stored value also reads as null
		// here.
		if (getStoredValue(context, "language_code") == null) {
			updateSetting(context, "language_code", context.getResources().getConfiguration().locale.getLanguage());
		}
	}

	public static void initDeviceInfo(Context context) {
		// Makes the model name available through SessionStore.
		SessionStore.setModelName(Build.MODEL);
	}

	/**
	 * Drops the categories and their products kept for the store screens.
	 */
	public static void clearCache() {
		CategoryCache.clearAll();
	}

	/**
	 * Brings the running task back in front with the activity on top, as a widget tap does while
	 * the app is in the background.
	 */
	public static void bringAppToFront(Activity activity) {
		Intent intent = new Intent(activity, activity.getClass());
		// REORDER_TO_FRONT moves an existing instance of this activity class to the top instead of
		// creating a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT | Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}

	/**
	 * Opens a blank keyword search with product type "00" and search_by 0, unlike the name
	 * searches that buildLinkedText's links start.
	 */
	public static void openStoreSearch(Context ctx) {
	    Bundle bundle = new Bundle();
        bundle.putString("product_type_code", "00");
        bundle.putString("sort", "");
        bundle.putString("keyword", "");
        bundle.putString("search_type", "keyword");
        bundle.putInt("parent_view", 0);
        bundle.putInt("search_by", 0);
        ScreenNavigator.navigateWithExtras(ctx, ScreenNavigator.Screen.STORE_SEARCH, bundle);
	}

	/**
	 * Only the values 99 and -1 count as invalid; a blacklist value of 1 still passes this check.
	 */
	public static boolean isUserStateValid(Context context) {
		int userState = Main.getContentApi(context).getBlackListCheck();
		return userState != 99 && userState != -1;
	}

	/**
	 * Installed-package check only; it says nothing about whether anyone is signed in.
	 */
	public static boolean hasMediaHubSignIn(Context context) {
        return MediaHubUtils.getMediaHubSignInPackageInfo(context) != null;
    }

	/**
	 * True when any installed authenticator declares the sign-in account type.
	 */
	public static boolean hasSignInAccountType(Context context) {
        AuthenticatorDescription[] descriptions = AccountManager.get(context).getAuthenticatorTypes();
        if (descriptions != null) {
        	for (int i = 0; i < descriptions.length; i++) {
                if (descriptions[i].type != null && "com.osp.app.signin".equals(descriptions[i].type)) {
                    return true;
                }
        	}
        }
        
        return false;

	}

	/**
	 * Only an exact "Y" counts, so null, empty and lowercase values are off.
	 */
	public static boolean isSignInFlagOn(Context context) {
		String signInDomainSupportYn = Main.getContentApi(context).getDomainSupportYn();
		return signInDomainSupportYn != null && !signInDomainSupportYn.equals("") && signInDomainSupportYn.equals("Y");
	}

	/**
	 * Counts direct children of contents/ and files/ on primary storage, plus those on the card
	 * when it is mounted. Status 0 counts nothing, even if files exist.
	 */
	public static int countContentFiles(Context context) {
	    int count = 0;
	    String contentFolderPath = getHiddenFolderPath(context) + "contents/";
	    String filesFolderPath = getFilesFolderPath(context) + "files/";
	    int storage = getSdCardMountStatus();
	    logInfo("MediaHubAPP", "sdCardMountStatus == " + storage);
	    // At log level 1 the path is logged only in encrypted form.
	    if (AppState.logLevel == 1) {
            logInfo("MediaHubAPP", "c******P*** == " + new ContentFormatter().encrypt("CONTENTPATH:" + contentFolderPath));
        } else {
            logInfo("MediaHubAPP", "contentPath == " + contentFolderPath);
        }
	    switch (storage) {
            case 1:
                count = countFiles(getExternalStorageDir() + contentFolderPath) + countFiles(getExternalStorageDir() + filesFolderPath);
                break;
            case 2:
                count = countFiles(getExternalStorageDir() + contentFolderPath) + 
                    countFiles(getSdCardPath() + contentFolderPath) + 
                    (countFiles(getExternalStorageDir() + filesFolderPath) +
                    countFiles(getSdCardPath() + filesFolderPath));
                break;
            default:
                break;
        }
	    return count;
	}
	
    /**
     * Triggers the same /proc/mounts scan and directory listings as countContentFiles.
     */
    public static boolean hasContentFiles(Context context) {
        return countContentFiles(context) > 0;
    }
    
}
