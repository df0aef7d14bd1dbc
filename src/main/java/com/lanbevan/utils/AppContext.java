package com.lanbevan.utils;

import android.content.Context;

import com.qihoo.download.common.AppContextHolder;

/**
 * The application context of the diff update: the one the SDK's download code holds.
 */
public class AppContext {
	public static Context getContext() {
		return AppContextHolder.getAppContext();
	}
}
