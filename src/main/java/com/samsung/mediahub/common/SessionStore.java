/*
 * Holds user and device session values in static fields, so each value is shared by the whole
 * process until set again or cleared; each getter returns the last value set, or the starting one
 * (null, -1 for status, 0 for the version code).
 */
package com.samsung.mediahub.common;

import java.util.ArrayList;

/**
 * Keeps session values in static fields.
 */

public class SessionStore {
	
	private static String userName = null;
	private static int status = -1;	
	private static java.lang.String deviceId = null;
	private static java.lang.String authToken = null;
	private static String modelName = null;
	private static String versionName = null;
	private static int versionCode = 0;
	private static String packageName = null;

	/**
	 * Public and untyped; callers read and change it directly.
	 */
	public static ArrayList entries = new ArrayList();
	
	public static String getUserName() {
		return userName;
	}
	
	public static void setStatus(int status) {
		SessionStore.status = status;		
	}
	
	public static void setUserName(String userName) {
		SessionStore.userName = userName;
	}

	public static int getStatus() {
		return status;
	}
	
	
	public static void setDeviceId(java.lang.String deviceId) {
		SessionStore.deviceId = deviceId;
	}

	public static java.lang.String getDeviceId() {
		return deviceId;
	}
	
	public static void setAuthToken(java.lang.String authToken) {
		SessionStore.authToken = authToken;
	}

	public static java.lang.String getAuthToken() {
		return authToken;
	}
	
	public static String getModelName() {
		return modelName;
	}

	public static void setModelName(String modelName) {
		SessionStore.modelName = modelName;
	}

	public static void setVersionName(String versionName) {
		SessionStore.versionName = versionName;
	}

	public static int getVersionCode() {
		return versionCode;
	}

	public static void setVersionCode(int versionCode) {
		SessionStore.versionCode = versionCode;
	}

	public static String getPackageName() {
		return packageName;
	}

	public static void setPackageName(String packageName) {
		SessionStore.packageName = packageName;
	}

	/**
	 * Resets only the user name, device id and auth token; status, model, version and package
	 * values are kept.
	 */
	public static void clear() {
		userName = null;
		deviceId = null;
		authToken = null;		
	}
	
	
}
