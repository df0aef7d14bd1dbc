package com.lanbevan.utils.log;

import android.util.Log;

/**
 * Log of the update steps; a number is a result code (e.g. 10013: the APK failed its check).
 */
public class Logger {
	private static final String TAG = "DiffUpdate";

	public static void log(String msg) {
		Log.i(TAG, msg);
	}

	public static void log(int code) {
		Log.i(TAG, "code " + code);
	}
}
