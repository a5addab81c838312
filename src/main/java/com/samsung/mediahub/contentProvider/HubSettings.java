/*
 * Collects the device, network, account and store values the app sends to its server, keeping each
 * in a field and writing most setters through to persistent storage with
 * MediaHubUtils.updateSetting. The constructor reads telephony identifiers, system properties and
 * stored values; with AppState.simCheckEnabled off it takes identifiers from the given product
 * labels, otherwise it falls back through CPU serial, device serial, Wi-Fi MAC and the Android id
 * to find a device id. Rating level, language code and app version are loaded lazily on first get.
 * The purchase lock is reloaded from its stored JSON on every getPurchaseLockState call and reset
 * once its period has passed. setUserId wipes the download database's user data when the signed-in
 * user changes.
 */
package com.samsung.mediahub.contentProvider;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemProperties;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.samsung.mediahub.AppState;
import com.samsung.mediahub.database.DownloadDatabase;
import com.samsung.mediahub.common.CommonStructure;
import com.samsung.mediahub.common.MediaHubUtils;
import com.samsung.mediahub.common.SessionStore;
import com.samsung.mediahub.parser2.MediaHubParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Timer;

import org.json.JSONException;

public class HubSettings {
	private Context context;
	private String remoteAddress;
	private String domainSupportYn;
	private String forceUpgradeYn;
	private String storeBaseUrl;
	private String storeUrl;
	private String appKey;
	private String serviceId;
	private String deviceModel;
	private String deviceId;
	private String mobileCountryCode;
	private String mobileNetworkCode;
	private String phoneNumber;
	private String subscriberId;
	private String salesCode;
	private String shopId;
	private String channelId;
	private String countryCode;
	private String currencyUnit;
	private String osVersion;
	private String appVersion;
	private String userAgent;
	private int ratingLevel;
	private String migrationYn;
	private String ratingRequest;
	private String ratingMark;
	private String shopTimeZone;
	private String languageCode;
	private String downloadNetwork;
	private String userToken;
	private String refreshToken;
	private String samsungAccount;
	private String userId;
	private String blackListReason;
	private int blackListCheck;
	private long noSignInTime;
	private long myMediaLastUpdated;
	private CommonStructure.CounterState purchaseLock;
	
	/**
	 * Static, so shared by every instance; resetTimer is the only code here that touches it.
	 */
	static Timer timer = null;
	
	
	public static void resetTimer(){
		timer=null;
	}
	
	/**
	 * With nothing stored, writes an unlocked default (state 0, period 0) and returns a fresh
	 * CounterState; a JSON parse failure also yields a fresh CounterState but leaves the stored
	 * text unchanged.
	 */
	private CommonStructure.CounterState loadPurchaseLock(){
		String v = MediaHubUtils.getStoredValue(context, "purchase_lock_state");
		CommonStructure.CounterState cs;
		if(v == null){
			MediaHubUtils.updateSetting(context, "purchase_lock_state", "{\"state\":0,\"period\":0}");
			cs = new CommonStructure.CounterState();
		}else{
			try {
				cs = MediaHubParser.parseApplicationInfo(v);
			} catch (JSONException e) {
				cs = new CommonStructure.CounterState();
				e.printStackTrace();
			}
		}
		return cs;
	}
	
	/**
	 * Returns null unless both the hidden folder and X-Remote-Address.txt inside it exist on
	 * external storage.
	 */
	private static String loadRemoteAddress(Context context){
		String res = null;
		if(  
			(new File(MediaHubUtils.getExternalStorageDir() + MediaHubUtils.getHiddenFolderPath(context))).exists() &&
			(new File(MediaHubUtils.getExternalStorageDir() + MediaHubUtils.getHiddenFolderPath(context) + "X-Remote-Address.txt")).exists()
		){
			res = readRemoteAddressFile(context);
		}
		return res;
	}
	
	@SuppressWarnings("resource")
	private static String readRemoteAddressFile(Context context){
		String res;
		File file = new File(MediaHubUtils.getExternalStorageDir() + MediaHubUtils.getHiddenFolderPath(context) + "X-Remote-Address.txt");
		try {
			FileInputStream fis = null;
			fis = new FileInputStream(file);
			byte[] buffer = new byte[fis.available()];
			while(buffer.length > 0 && fis.read(buffer) != -1);
			res = new String(buffer);
			fis.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		res = res.replace("\n", "").replace("\r", ""); 
		return res;
	}
	
	public HubSettings(final Context context, CommonStructure.ProductLabels productLabels) {
		TelephonyManager telephony = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		// The bootstrap address of the store; the setting store_base_url points the app at another
		// server.
		String storeBaseSetting = MediaHubUtils.getStoredValue(context, "store_base_url");
		// The built-in address is used only when no store_base_url value is stored.
		this.storeBaseUrl = storeBaseSetting != null ? storeBaseSetting : "http://content.example/store/common/store";
		this.storeUrl = null;
		this.appKey = null;
		// The sales code is appended to the model, so model "X" with code "ABC" gives "X_ABC"; a
		// null or empty code leaves the bare model.
		this.salesCode = SystemProperties.get("ro.csc.sales_code");
		if(this.salesCode == null || this.salesCode.equals(""))
			this.deviceModel = Build.MODEL;
		else
			this.deviceModel = Build.MODEL + "_" + this.salesCode;
		
		String networkOperator = null;
		try {
			// The operator string is the country code followed by the network code, e.g. "310260"
			// is split below into "310" and "260".
			networkOperator = telephony.getNetworkOperator();
			this.deviceId = telephony.getDeviceId();
			this.subscriberId = telephony.getSubscriberId();
			String tmp = telephony.getLine1Number();
			// With the SIM check on, the line number is kept as is even when null; with it off, a
			// null number is replaced by a fixed value.
			if(AppState.simCheckEnabled || tmp != null){
				this.phoneNumber = tmp;
			}else{
				this.phoneNumber = "5555550002";
			}
        } catch (SecurityException e) {
        	this.deviceId = null;
        	this.subscriberId = null;
        	this.phoneNumber = null;
        	networkOperator = null;
        }
        
        if(networkOperator == null || networkOperator.length() == 0){
        	this.mobileCountryCode = null;
        	this.mobileNetworkCode = null;
        }else{
        	this.mobileCountryCode = networkOperator.substring(0, 3);
        	this.mobileNetworkCode = networkOperator.substring(3);
        	// "FFF" or "FF" is treated as no operator, and both codes are cleared.
        	if ( this.mobileCountryCode.equals ("FFF") || this.mobileNetworkCode.equals ("FF"))
        	{
        				this.mobileCountryCode = null;
	        		this.mobileNetworkCode = null;
        	}
        }
        
        this.shopId = null;
        this.channelId = null;
        // -1 marks the rating level as not yet loaded; getRatingLevel then reads it from storage.
        this.ratingLevel = -1;
        this.ratingMark = null;
        this.ratingRequest = null;
        this.countryCode = null;
        this.shopTimeZone = null;
        this.languageCode = null;
        this.osVersion = Build.VERSION.RELEASE;
        // getAppVersion refills this from the package's versionName when it is null or empty.
        this.appVersion = SessionStore.getUserName();
        this.userAgent = System.getProperty("HTTPCLIENTPOOL_UA");
        
        this.userToken = MediaHubUtils.getStoredValue(context, "user_token");
        this.refreshToken = MediaHubUtils.getStoredValue(context, "refresh_token");
        this.samsungAccount = MediaHubUtils.getStoredValue(context, "samsung_account");
        this.userId = MediaHubUtils.getStoredValue(context, "user_id");
        // -1 until setBlackListCheck is called.
        this.blackListCheck = -1;
        this.serviceId = null;
        this.noSignInTime = 0;
        this.domainSupportYn = "N";
        // Null unless the override file exists.
        this.remoteAddress = loadRemoteAddress(context);
        
        String s = MediaHubUtils.getStoredValue(context, "mymedia_last_updated");
		// A missing or empty stored value means 0; any other text goes through Long.valueOf, which
		// throws NumberFormatException on non-numeric text.
		if(s == null)
			this.myMediaLastUpdated = 0;
		else if(s.equals(""))
			this.myMediaLastUpdated = 0;
		else
			this.myMediaLastUpdated = Long.valueOf(s);
		
        String t = MediaHubUtils.getStoredValue(context, "no_sign_in_time");
        if(t == null)
        	this.noSignInTime = 0;
        else if(t.equals(""))
        	this.noSignInTime = 0;
        else
        	this.noSignInTime = Long.valueOf(t);

		// With the SIM check off, non-null product labels override country code, network code,
		// model and device id; null labels keep the telephony values.
		if(!AppState.simCheckEnabled){
			if(productLabels != null) {
				this.mobileCountryCode = productLabels.mobileCountryCode;
				this.mobileNetworkCode = productLabels.mobileNetworkCode;
				this.deviceModel = productLabels.deviceModel;
				this.deviceId = productLabels.deviceId;
			}
		}else{ 
		    WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
		    // The MAC is read up front so the device-id fallback chain below can use it.
		    String mac = wifiManager.getConnectionInfo().getMacAddress();

			// A null id or any of these listed fixed ids sends the device id through the fallback
			// chain.
			if(this.deviceId == null || 
				(this.deviceId != null && this.deviceId.equals("0")) || 
				(this.deviceId != null && this.deviceId.equals("12345678")) ||
				(this.deviceId != null && this.deviceId.equals("004999010640000")) ||
				(this.deviceId != null && this.deviceId.equals("B0000000")) ||
				(this.deviceId != null && this.deviceId.equals("00000000000000")) ||
				(this.deviceId != null && this.deviceId.equals("000000000000000")) ||
				(this.deviceId != null && this.deviceId.equals("0000000000000000"))
			){
				// Each result here is used with equals directly, so the chain requires non-null
				// values from getCpuSerial and getDeviceSerial.
				this.deviceId = MediaHubUtils.getCpuSerial();
				// An all-zero CPU serial falls back to the device serial; "unknown" there falls
				// back to the MAC without colons, e.g. "01:23:45:67:89:ab" becomes "0123456789ab",
				// or to "1002" when there is no MAC.
				if(this.deviceId.equals("0000000000000000")){
					this.deviceId = MediaHubUtils.getDeviceSerial(context);
					if(this.deviceId.equals("unknown")){
						if(mac == null)
							this.deviceId = "1002";
						else
							this.deviceId = mac.replaceAll(":", "");
					}
				}
			}
			
			if(this.deviceId == null){
				this.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			
		}
		// Assigned last: the constructor works from the parameter, while setters and lazy getters
		// depend on this field.
		this.context = context;
	}
	public String getRemoteAddress(){
		return this.remoteAddress;
	}
	public String getDomainSupportYn(){
		return this.domainSupportYn;
	}
	public String getForceUpgradeYn(){
		return this.forceUpgradeYn;
	}
	public String getStoreBaseUrl(){
		return this.storeBaseUrl;
	}
	public String getStoreUrl(boolean ssl){
		String s = null;
		if(this.storeUrl != null && ssl && !AppState.stagingServer)
			s = this.storeUrl.replace("http:", "https:");
		else
			s = this.storeUrl;
		return s;
	}
	public void setRatingLevel(int value){
		this.ratingLevel = value;
		MediaHubUtils.updateSetting(this.context, "rating_level", Integer.toString(this.ratingLevel));
	}
	/**
	 * Changes memory only; getPurchaseLockState reloads from storage and replaces these values.
	 */
	public void setPurchaseLock(int state, long period){
		if(this.purchaseLock == null){
			this.purchaseLock = new CommonStructure.CounterState();
		}
		this.purchaseLock.state = state;
		this.purchaseLock.period = period;
	}
	public void setStoreUrl(String value){
		this.storeUrl = value;
		MediaHubUtils.updateSetting(this.context, "store_url", this.storeUrl);
	}
	/**
	 * When not called from token handling, a null value or an id that differs from the current one
	 * wipes the download database's user data; setting the first id while the current one is null
	 * keeps it.
	 */
	public void setUserId(String value, boolean fromToken){
		if(!fromToken) {
			DownloadDatabase dd = DownloadDatabase.getInstance(context);
			if(value == null)
				dd.clearUserData();
			else if(this.userId != null && !this.userId.equals(value))
				dd.clearUserData();
		}
		this.userId = value;
		MediaHubUtils.updateSetting(this.context, "user_id", this.userId);
	}
	public String getAppKey(){
		return this.appKey;
	}

	public void setBlackListCheck(int value){
		this.blackListCheck = value;
		MediaHubUtils.updateSetting(this.context, "black_list_check", Integer.toString(this.blackListCheck));
	}
	public void setAppKey(String appKey){
		this.appKey = appKey;
	}
	public String getDeviceModel(){
		return this.deviceModel;
	}
	/**
	 * value is in minutes, e.g. 5 sets a deadline 300000 ms from now, which canSignIn compares
	 * against.
	 */
	public void setNoSignInTime(int value){
		this.noSignInTime = System.currentTimeMillis() + (value * 60 * 1000);
		MediaHubUtils.updateSetting(this.context, "no_sign_in_time", Long.toString(this.noSignInTime));
	}
	public void setShopId(String value){
		this.shopId = value;
		MediaHubUtils.updateSetting(this.context, "shop_id", this.shopId);
	}
	public String getDeviceId(){
		return this.deviceId;
	}
	/**
	 * State 0 clears the period; any other state sets a deadline 30 minutes (1800000 ms) from now.
	 * The JSON and the separate state and period keys are all written; if building the JSON fails,
	 * the JSON key gets the unlocked default while the separate keys keep the real values.
	 */
	public void setPurchaseLockState(int value){
		if(this.purchaseLock == null)
			this.purchaseLock = new CommonStructure.CounterState();
		this.purchaseLock.state = value;
		
		if(this.purchaseLock.state == 0){
			this.purchaseLock.period = 0;
		}else{
			this.purchaseLock.period = System.currentTimeMillis() + (30 * 60 * 1000);
		}

		String structData;
		try {
			structData = MediaHubParser.buildPurchaseLockStateJson(this.purchaseLock);
		} catch (JSONException e) {
			structData = "{\"state\":0,\"period\":0}";
			e.printStackTrace();
		}
		MediaHubUtils.updateSetting(this.context, "purchase_lock_state", structData);
		MediaHubUtils.updateSetting(this.context, "purchase_lock_state_state", Integer.toString(this.purchaseLock.state));
		MediaHubUtils.updateSetting(this.context, "purchase_lock_state_period", Long.toString(this.purchaseLock.period));
	}
	public void setChannelId(String value){
		this.channelId = value;
		MediaHubUtils.updateSetting(this.context, "channel_id", this.channelId);
	}
	public String getMobileCountryCode(){
		return this.mobileCountryCode;
	}
	public void setRatingMark(String value){
		this.ratingMark = value;
		MediaHubUtils.updateSetting(this.context, "rating_mark", this.ratingMark);
	}
	public String getMobileNetworkCode(){
		return this.mobileNetworkCode;
	}
	public void setRatingRequest(String value){
		this.ratingRequest = value;
		MediaHubUtils.updateSetting(this.context, "rating_request", this.ratingRequest);
	}
	public String getPhoneNumber(){
		return this.phoneNumber;
	}
	public void setCountryCode(String value){
		this.countryCode = value;
		MediaHubUtils.updateSetting(this.context, "country_code", this.countryCode);
	}
	public String getSalesCode(){
		return this.salesCode;
	}
	public void setShopTimeZone(String value){
		this.shopTimeZone = value;
		MediaHubUtils.updateSetting(this.context, "shop_time_zone", this.shopTimeZone);
	}
	public String getShopId(){
		return this.shopId;
	}
	public void setLanguageCode(String value){
		this.languageCode = value;
		MediaHubUtils.updateSetting(this.context, "language_code", this.languageCode);
	}
	public String getChannelId(){
		return this.channelId;
	}
	public void setUserToken(String value){
		this.userToken = value;
		MediaHubUtils.updateSetting(this.context, "user_token", this.userToken);
	}
	public int getRatingLevel(){
		// While still -1, the value is read from storage; Integer.parseInt throws
		// NumberFormatException if the stored value is missing or not numeric.
		if(this.ratingLevel == -1){
			this.ratingLevel = Integer.parseInt(MediaHubUtils.getStoredValue(this.context, "rating_level"));
		}
		return this.ratingLevel;
	}
	public void setRefreshToken(String value){
		this.refreshToken = value;
		MediaHubUtils.updateSetting(this.context, "refresh_token", this.refreshToken);
	}
	public String getRatingMark(){
		return this.ratingMark;
	}
	public void setSamsungAccount(String value){
		this.samsungAccount = value;
		MediaHubUtils.updateSetting(this.context, "samsung_account", this.samsungAccount);
	}
	public String getCountryCode(){
		return this.countryCode;
	}
	public void setUserIdAndCheck(String value){
		setUserId(value, false);
	}
	public String getLanguageCode(){
		// A null result is looked up in storage again on each call until a value is found.
		if(this.languageCode == null){
			this.languageCode = MediaHubUtils.getStoredValue(this.context, "language_code");
		}
		return this.languageCode;
	}
	public void setServiceId(String value){
		this.serviceId = value;
		MediaHubUtils.updateSetting(this.context, "service_id", this.serviceId);
	}
	public String getOsVersion(){
		return this.osVersion;
	}
	public void setBlackListReason(String value){
		this.blackListReason = value;
		MediaHubUtils.updateSetting(this.context, "black_list_reason", this.blackListReason);
	}
	public String getAppVersion(){
		// A null or empty version is read from the package manager, and the result is also stored
		// back into SessionStore.
		if(this.appVersion == null || (this.appVersion != null && this.appVersion.equals(""))){
			final PackageManager pm = this.context.getPackageManager();
			PackageInfo pi = null;
			try {
				pi = pm.getPackageInfo(this.context.getPackageName(), PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				MediaHubUtils.logErrorWithThrowable("MediaHubAPP", e.getMessage(), e);
			}
			SessionStore.setUserName(pi.versionName);
			this.appVersion = pi.versionName;
		}
		return this.appVersion;
	}
	public void setMigrationYn(String value){
		this.migrationYn = value;
		MediaHubUtils.updateSetting(this.context, "migration_yn", this.migrationYn);
	}
	public String getUserAgent(){
		return this.userAgent;
	}
	public void setCurrencyUnit(String value){
		this.currencyUnit = value;
		MediaHubUtils.updateSetting(this.context, "currency_unit", this.currencyUnit);
	}
	public String getUserToken(){
		return this.userToken;
	}
	public void setDomainSupportYn(String value){
		this.domainSupportYn = value;
		MediaHubUtils.updateSetting(this.context, "domain_support_yn", this.domainSupportYn);
	}
	public String getRefreshToken(){
		return this.refreshToken;
	}
	public void setForceUpgradeYn(String value){
		this.forceUpgradeYn = value;
		MediaHubUtils.updateSetting(this.context, "force_upgrade_yn", this.forceUpgradeYn);
	}
	public String getSamsungAccount(){
		return this.samsungAccount;
	}
	public void setDownloadNetwork(String value){
		this.downloadNetwork = value;
		MediaHubUtils.updateSetting(this.context, "download_network", this.downloadNetwork);
	}
	public String getUserId(){
		return this.userId;
	}
	public int getBlackListCheck(){
		return this.blackListCheck;
	}
	public void clearNoSignInTime(){
		this.noSignInTime = 0;
		MediaHubUtils.updateSetting(this.context, "no_sign_in_time", Long.toString(this.noSignInTime));
	}
	/**
	 * True when no deadline is set or it has passed; after setNoSignInTime(10) it stays false for
	 * ten minutes.
	 */
	public boolean canSignIn(){
		boolean res = false;
		if(this.noSignInTime == 0 || this.noSignInTime < System.currentTimeMillis()){
			res = true;
		}
		return res;
	}
	public void touchMyMediaLastUpdated(){
		this.myMediaLastUpdated = System.currentTimeMillis();
		MediaHubUtils.updateSetting(this.context, "mymedia_last_updated", Long.toString(this.myMediaLastUpdated));
	}
	/**
	 * Reloads from storage on each call, discarding values set only by setPurchaseLock; an expired
	 * lock is reset and persisted through setPurchaseLockState, so 0 is returned.
	 */
	public int getPurchaseLockState(){
		this.purchaseLock = loadPurchaseLock();
		if(this.purchaseLock.state != 0){
			if(System.currentTimeMillis() > this.purchaseLock.period)
				setPurchaseLockState(0);
		}
		return this.purchaseLock.state;
	}
}
