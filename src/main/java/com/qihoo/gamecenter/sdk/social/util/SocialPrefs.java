package com.qihoo.gamecenter.sdk.social.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public class SocialPrefs {
	/**
	 * Filled on the first plugin read or write by getPluginPrefs and never reset afterwards.
	 */
	private static SharedPreferences pluginPrefsCache;
	/**
	 * Filled on first use by getDefaultPrefs, independently of the plugin cache.
	 */
	private static SharedPreferences defaultPrefsCache;

	private static final String PLUGIN_PREFS_NAME = "gamecenter_sdk_plugin_pre";
	
	//联系人上次同步的时间
	public static final String LAST_SYNC_CONTACTS_TIME_KEY = "last_sync_contacts_time";
	public static final String LOAD_CONTACT_CACHE_KEY = "load_contact_cache";
	//qt登录信息
	public static final String QT_LOGIN_KEY = "qt_login_qt";
	//短信发送保护开关
	public static final String SMS_SEND_CHECK_KEY = "sms_send_check";
	//名字拼音数据版本
	public static final String NAME_PINYIN_DB_VERSION_KEY = "name_and_pinyin_db_data_ver";
	
	public static final String PRIVACY_SYNC_KEY = "user_privacy_setting_need_sync";

	//拉取好友列表的时间
	public static final String FRIEND_LIST_FETCH_TIME_KEY = "friend_list_fetch_lasttime";
	// 上一次拉取好友列表时排除其他好友的参数
		public static final String LAST_EXCLUDE_OTHER_FRIEND_KEY = "last_exclude_other_friend_param";
		// 上一次拉取好友列表中平台内好友的参数
		public static final String LAST_FETCH_PLATFORM_FRIEND_KEY = "last_fetch_platform_friend_param";
		// 标志 邀请编辑标题设置引导是否显示过的key
		public static final String INVITE_TITLE_SETTING_CLICKED_KEY = "invite_title_setting_clicked";
		
		/**
		 * SocialStats writes these after a login or registration, then reads them back and resets
		 * them to 0 or an empty string once consumed.
		 */
		public static final String LAST_LOGIN_TIME_COST_KEY = "last_login_time_cost";
		public static final String LAST_REG_TIME_COST_KEY = "last_reg_time_cost";
		public static final String LAST_REG_TYPE_KEY = "last_reg_type";
		
		//邀请常用联系人的分享引导页是否已显示过了
		public static final String INVITE_RCMD_SHARE_GUIDE_SHOWN_KEY = "invite_rcmd_share_guide_showed";



	/**
	 * Each savePlugin* call opens its own editor and commits one key, so saving several values
	 * means one synchronous write each; removeKeys shows the batched form.
	 */
	public static void savePluginInt(Context context, String key, int value) {
		Editor editor = getPluginPrefs(context).edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static void savePluginLong(Context context, String key, long value) {
		Editor editor = getPluginPrefs(context).edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void savePluginFloat(Context context, String key, float value) {
		Editor editor = getPluginPrefs(context).edit();
		editor.putFloat(key, value);
		editor.commit();
	}
	
	public static void savePluginString(Context context, String key, String value) {
		Editor editor = getPluginPrefs(context).edit();
		editor.putString(key, value);
		editor.commit();
	}
	
	public static void savePluginBoolean(Context context, String key, boolean value) {
		Editor editor = getPluginPrefs(context).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * 获得短信发送保护开关，缺省为开
	 */
	public static boolean isSmsSendCheckEnabled (Context context) {
		// A key that was never written reads as true, so the check stays on until
		// setSmsSendCheck(context, false) is stored.
		return getPluginPrefs(context).getBoolean(SMS_SEND_CHECK_KEY, true);
	}

	public static void setSmsSendCheck(Context context, boolean isEnable) {
		savePluginBoolean(context, SMS_SEND_CHECK_KEY, isEnable);
	}

	public static long getPluginLong(Context context, String key) {
		// An absent key reads as 0, the same as a stored 0, which the getAndClear methods in
		// SocialStats write back after reading.
		return getPluginPrefs(context).getLong(key, 0);
	}
	
	public static String getPluginString(Context context, String key) {
		// Returns null for an absent key, unlike getString8, which returns an empty string from
		// the default store.
		return getPluginPrefs(context).getString(key, null);
	}
	
	public static boolean getPluginBoolean(Context context, String key) {
		return getPluginPrefs(context).getBoolean(key, false);
	}
	
	public static int getPluginIntOrDefault(Context context, String key, int defaultVal) {
		return getPluginPrefs(context).getInt(key, defaultVal);
	}

	public static float getPluginFloatOrDefault(Context context, String key, float defaultVal) {
		return getPluginPrefs(context).getFloat(key, defaultVal);
	}
	
	public static boolean getPluginBooleanOrDefault(Context context, String key, boolean defaultVal) {
		return getPluginPrefs(context).getBoolean(key, defaultVal);
	}

	/**
	 * Same single-key commit as the plugin savers but against the default preferences, so a key
	 * saved here is not visible to the getPlugin* readers, and the reverse.
	 */
	public static void saveInt(Context context, String key, int value) {
		Editor editor = getDefaultPrefs(context).edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	public static void saveLong(Context context, String key, long value) {
		Editor editor = getDefaultPrefs(context).edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public static void saveFloat(Context context, String key, float value) {
		Editor editor = getDefaultPrefs(context).edit();
		editor.putFloat(key, value);
		editor.commit();
	}
	
	public static void saveBoolean(Context context, String key, boolean value) {
		Editor editor = getDefaultPrefs(context).edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public static void saveString(Context context, String key, String value) {
		Editor editor = getDefaultPrefs(context).edit();
		editor.putString(key, value);
		editor.commit();
	}

	/**
	 * The default-store getters fall back to 0, 0, 0.0f, false and "" respectively when the key is
	 * absent.
	 */
	public static int getInt6(Context context, String key) {
		return getDefaultPrefs(context).getInt(key, 0);
	}
	
	public static long getLong5(Context context, String key) {
		return getDefaultPrefs(context).getLong(key, 0);
	}
	
	public static float getFloat3(Context context, String key) {
		return getDefaultPrefs(context).getFloat(key, 0.0f);
	}
	
	public static boolean getBoolean6(Context context, String key) {
		return getDefaultPrefs(context).getBoolean(key, false);
	}
	
	public static String getString8(Context context, String key) {
		return getDefaultPrefs(context).getString(key, "");
	}
	
	/**
	 * Builds a context for the named package with CONTEXT_IGNORE_SECURITY and opens its file with
	 * MODE_MULTI_PROCESS; returns null when the package is not installed, so callers must check
	 * the result.
	 */
	public static SharedPreferences createRemotePrefs(Context context, String packageName, String fileName) {
		Context remoteContext;
		try {
			remoteContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
		
		// Nothing is cached here, so each call creates a fresh package context and preferences
		// object.
		SharedPreferences remotePrefs = remoteContext.getSharedPreferences(fileName, 
				Context.MODE_MULTI_PROCESS);
		
		return remotePrefs;
	}
	
	/**
	 * All removals share one editor and one commit, so the keys go together; keys that are absent
	 * are ignored, and an empty array still commits once.
	 */
	public static void removeKeys(Context context, String[] keys) {
		Editor editor = getPluginPrefs(context).edit();
		for(String key : keys) {
			editor.remove(key);
		}
		
		editor.commit();
	}
	
	private static SharedPreferences getPluginPrefs(Context context) {
		// The first caller's Context decides how the store is opened; contexts passed on later
		// calls are ignored.
		if(null == pluginPrefsCache) {
			pluginPrefsCache = context.getSharedPreferences(PLUGIN_PREFS_NAME, Context.MODE_PRIVATE);
		}
		
		return pluginPrefsCache;
	}
	
	private static SharedPreferences getDefaultPrefs(Context context) {
		// As with the plugin store, only the first Context passed in is used to open the default
		// preferences.
		if(null == defaultPrefsCache) {
			defaultPrefsCache = PreferenceManager.getDefaultSharedPreferences(context);
		}
		
		return defaultPrefsCache;
	}
	
}
