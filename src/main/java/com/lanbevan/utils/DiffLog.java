package com.lanbevan.utils;

import android.util.Log;

/**
 * Debug log of the diff update.
 */
public class DiffLog {
	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
