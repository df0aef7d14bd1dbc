/*
 * Reads and writes login switches and strings in a single preferences file, qh_login_cfg, through
 * PreferenceUtils. Boolean switches are stored as longs, 1 for true and 0 for false. They read
 * back as true only when the stored value is 1, and 1 is the default, so an unset switch counts as
 * on. The string getters substitute built-in text when the stored value is empty.
 */
package com.qihoo.gamecenter.sdk.login.logic;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

public class LoginLogicConfigHelper {
	private static final String LOG_TAG = "LoginLogicConfigHelper";
	
	private static final String CONFIG_FILE ="qh_login_cfg";
	private static final String KEY_QUICK_REGISTER_SIM = "quick_register_random_account_sim";
	private static final String KEY_QUICK_REGISTER_NOSIM = "quick_register_random_account_nosim";
	private static final String KEY_ONEKEYLOGIN_OPEN = "onekeylogin_open";
	private static final String KEY_QIKU_LOGIN_URL = "qiku_login_url";
	private static final String KEY_LOGIN_SUCCESS_TIPS = "login_success_tips";	
	
	public static boolean isQuickRegisterRandomAccount(Context c, boolean hasSim) {
		SdkLog.logDebug(LOG_TAG, "isQuickRegisterRandomAccount entry! simcard: ", hasSim);
		
		String key;
		// SIM and no-SIM use separate keys, so the two setters below switch each case
		// independently.
		if (hasSim) {
			key = KEY_QUICK_REGISTER_SIM;
		} else {
			key = KEY_QUICK_REGISTER_NOSIM;
		}

		// 1 is the default when the key is missing, so the answer is true until a setter stores 0;
		// any stored value other than 1 reads as false.
		long val = 1l;
		val = PreferenceUtils.getLongInFile(c, key, val, CONFIG_FILE);
		SdkLog.logDebug(LOG_TAG, "key: ", key, " val: ", val);
		return val == 1l;
	}
	
	public static void setQuickRegisterRandomAccountSim(Context c, boolean value) {
		SdkLog.logDebug(LOG_TAG, "setIsQuickRegisterRandomAccountSim: ", value);
		PreferenceUtils.putLongInFile(c, KEY_QUICK_REGISTER_SIM, value ? 1l : 0l, CONFIG_FILE);
	}
	
	public static void setQuickRegisterRandomAccountNoSim(Context c, boolean value) {
		SdkLog.logDebug(LOG_TAG, "setIsQuickRegisterRandomAccountNoSim: ", value);
		PreferenceUtils.putLongInFile(c, KEY_QUICK_REGISTER_NOSIM, value ? 1l : 0l, CONFIG_FILE);
	}

	/**
	 * 取上级手机号
	 *
	 * @return 上级手机号
	 */
	public static String getUplineNumber(final Context context, final String deftValue) {
		// A null context skips the file read and returns the caller's default unchanged.
		if (context == null) {
			return deftValue;
		}
		return PreferenceUtils.getStringInFile(context, "upline_number", deftValue, CONFIG_FILE);
	}

	/**
	 * 一键登录是否开启
	 *
	 * @param c
	 */
	public static boolean isOneKeyLoginEnabled(Context c) {
		long val = 1l;
		val = PreferenceUtils.getLongInFile(c, KEY_ONEKEYLOGIN_OPEN, val, CONFIG_FILE);
		return val == 1l;
	}

	/**
	 * 设置一键登录开关
	 *
	 * @param c
	 * @param value
	 */
	public static void setOneKeyLoginOff(Context c, boolean value) {
		SdkLog.logDebug(LOG_TAG, "setIsOneKeyLoginOff: ", value);
		// true writes 1, which isOneKeyLoginEnabled reads as enabled; false writes 0.
		PreferenceUtils.putLongInFile(c, KEY_ONEKEYLOGIN_OPEN, value ? 1l : 0l, CONFIG_FILE);
	}

	/**
	 * 设置上级手机号
	 *
	 * @param v
	 */
	public static void setUplineNumber(final Context context, final String v) {
		// A null context makes this a no-op, matching getUplineNumber.
		if (context == null) {
			return;
		}
		PreferenceUtils.putStringInFile(context, "upline_number", v, CONFIG_FILE);
	}
	
	public static void setQiKuLoginUrl(Context c, String value) {
		SdkLog.logDebug(LOG_TAG, "setQiKuLoginUrl: ", value);
		PreferenceUtils.putStringInFile(c, KEY_QIKU_LOGIN_URL, value, CONFIG_FILE);
	}
	
	public static String getQiKuLoginUrl(Context c) {
		String val = PreferenceUtils.getStringInFile(c, KEY_QIKU_LOGIN_URL, "", CONFIG_FILE);
		
		// A stored URL that is unset or empty falls back to the built-in login page address.
		if (TextUtils.isEmpty(val)) {
			val = "http://login.example/update/game.html";
		}
		
		SdkLog.logDebug(LOG_TAG, "getQiKuLoginUrl: " + val);
		return val;
	}

	public static void setLoginSuccessTips(Context c, String value) {
		SdkLog.logDebug(LOG_TAG, "setLoginSuccessTips: ", value);
		PreferenceUtils.putStringInFile(c, KEY_LOGIN_SUCCESS_TIPS, value, CONFIG_FILE);
	}
	
	public static String getLoginSuccessTips(Context c) {
		String val = PreferenceUtils.getStringInFile(c, KEY_LOGIN_SUCCESS_TIPS, "", CONFIG_FILE);
		
		if (TextUtils.isEmpty(val)) {
			val = "/*user*/，欢迎回来！";
		}
		
		SdkLog.logDebug(LOG_TAG, "getLoginSuccessTips: " + val);
		return val;
	}
	
	public static String getLoginSuccessTipsForUser(Context c, String user) {
		String val = getLoginSuccessTips(c).replace("/*user*/", TextUtils.isEmpty(user) ? "" : user);
		return val;
	}
}
