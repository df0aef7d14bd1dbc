package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;

/**
 * 登录方式开关: 1 shows a login type, any other value hides it. WeChat, QQ and SIM one-key login
 * are the switches that SwitchUtils keeps (written from the server's init config); the cloud, Haima
 * and carrier switches live in the same prefs file under their own keys, and stay at the caller's
 * default until something stores them.
 */
public class LoginSwitchConfig {

	private static final String KEY_CLOUD_LOGIN = "plugin_login_cloud_open";
	private static final String KEY_HAIMAYUN_LOGIN = "plugin_login_haimayun_open";
	private static final String KEY_CHINA_MOBILE = "plugin_login_cmcc_open";
	private static final String KEY_CHINA_TELECOM = "plugin_login_ctcc_open";
	private static final String KEY_CHINA_UNICOM = "plugin_login_cucc_open";

	public static int getWxLoginSwitch(Context context, int defValue) {
		return SwitchUtils.getWechatOpen(context, defValue);
	}

	public static int getQqLoginSwitch(Context context, int defValue) {
		return SwitchUtils.getQqOpen(context, defValue);
	}

	public static int getSimLoginSwitch(Context context, int defValue) {
		return SwitchUtils.getOnekeyOpen(context, defValue);
	}

	public static int getCloudLoginSwitch(Context context, int defValue) {
		return getSwitch(context, KEY_CLOUD_LOGIN, defValue);
	}

	public static int getHaimayunLoginSwitch(Context context, int defValue) {
		return getSwitch(context, KEY_HAIMAYUN_LOGIN, defValue);
	}

	public static int getChinaMobileSwitch(Context context, int defValue) {
		return getSwitch(context, KEY_CHINA_MOBILE, defValue);
	}

	public static int getChinaTelecomSwitch(Context context, int defValue) {
		return getSwitch(context, KEY_CHINA_TELECOM, defValue);
	}

	public static int getChinaUnicomSwitch(Context context, int defValue) {
		return getSwitch(context, KEY_CHINA_UNICOM, defValue);
	}

	private static int getSwitch(Context context, String key, int defValue) {
		if (context == null) {
			return defValue;
		}
		try {
			return SwitchUtils.getInt(context, key, defValue);
		} catch (Exception e) {
			return defValue;
		}
	}
}
