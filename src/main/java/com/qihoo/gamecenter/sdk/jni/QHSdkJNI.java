package com.qihoo.gamecenter.sdk.jni;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.gamecenter.sdk.common.LoginStat;

/**
 * The SDK's persistent data slot: one string (the user's cookies, already encrypted by the caller)
 * kept in the app's private preferences, so it survives a restart of the game. Until the SDK has
 * its application context the value is only kept in memory.
 */
public class QHSdkJNI {

	private static final String PREFS_NAME = "qihoo_sdk_data";
	private static final String KEY_DATA = "data_so";

	private static String memoryData;

	public static synchronized String getData_So() {
		SharedPreferences prefs = prefs();
		if (prefs != null) {
			return prefs.getString(KEY_DATA, memoryData);
		}
		return memoryData;
	}

	public static synchronized void setData_So(String data) {
		memoryData = data;
		SharedPreferences prefs = prefs();
		if (prefs != null) {
			prefs.edit().putString(KEY_DATA, data).commit();
		}
	}

	private static SharedPreferences prefs() {
		Context context = LoginStat.getAppContext();
		return context == null ? null : context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
