package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;

/**
 * The game's identity as the pay and support requests send it: its channel (渠道号) and app id, as
 * FileUtils reads them from the APK and its meta-data.
 */
public class DeviceIdProvider {

	public static String getChannel(Context context) {
		return FileUtils.getChannel(context);
	}

	public static String getAppId(Context context) {
		return FileUtils.getAppId(context);
	}
}
