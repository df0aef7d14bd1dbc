package com.qihoo.gamecenter.sdk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the payments the game starts: since the app was installed (kept in the app's
 * preferences) and since the game was opened (this process). The first payment counts 1.
 */
public class PayCounter {

	private static final String PREFS_NAME = "sdk_pay_counter";
	private static final String KEY_PAY_COUNT = "pay_count";

	private static int openGamePayCount = 0;

	/**
	 * Counts this payment and returns how many there have been since install.
	 */
	public static synchronized int getPayCount(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		int count = prefs.getInt(KEY_PAY_COUNT, 0) + 1;
		prefs.edit().putInt(KEY_PAY_COUNT, count).commit();
		return count;
	}

	/**
	 * Counts this payment and returns how many there have been since the game was opened.
	 */
	public static synchronized int getOpenGamePayCount(Context context) {
		return ++openGamePayCount;
	}
}
