package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * First-time flags of the login statistics: 1 for the first successful login since install (kept
 * in the app's preferences) and since the game was opened (this process), 0 afterwards.
 */
public class SdkSwitch {

	private static final String PREFS_NAME = "sdk_switch";
	private static final String KEY_LOGGED_IN_ONCE = "logged_in_once";

	private static boolean loggedInSinceOpen = false;

	public static synchronized int getLoginFirstFlag(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		if (prefs.getBoolean(KEY_LOGGED_IN_ONCE, false)) {
			return 0;
		}
		prefs.edit().putBoolean(KEY_LOGGED_IN_ONCE, true).commit();
		return 1;
	}

	public static synchronized int getOpenFirstFlag(Context context) {
		if (loggedInSinceOpen) {
			return 0;
		}
		loggedInSinceOpen = true;
		return 1;
	}
}
