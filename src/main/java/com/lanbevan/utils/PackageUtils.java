package com.lanbevan.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.qihoo.download.common.ApkUtils;

/**
 * The installed package's info, null when it is not installed.
 */
public class PackageUtils {
	public static PackageInfo getPackageInfo(Context context, String packageName) {
		if (context == null || packageName == null) {
			return null;
		}
		return ApkUtils.getPackageInfo2(context, packageName, 0);
	}
}
