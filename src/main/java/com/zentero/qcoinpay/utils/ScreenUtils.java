package com.zentero.qcoinpay.utils;

import android.app.Activity;

/**
 * 屏幕尺寸(像素)
 */
public class ScreenUtils {

	public static int getScreenWidth(Activity activity) {
		return activity.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Activity activity) {
		return activity.getResources().getDisplayMetrics().heightPixels;
	}
}
