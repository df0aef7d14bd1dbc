/*
 * Stores login and registration switches as ints, plus three strings, in a private
 * SharedPreferences file whose name differs from the one PluginLoginPrefs uses. Each switch has a
 * getter and setter pair built on the generic typed helpers. The setters skip the write, and the
 * getters return defValue, when the Context is null. Writes go through Editor.commit, so they are
 * on disk when the setter returns.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 登录/注册开关SharedPreferences帮助工具类
 */
public class SwitchUtils {

	private static final String PREFS_NAME = "plugin_login_rz";

	/**
	 * These string keys are public, so callers can also pass them to the generic getString and
	 * putString helpers.
	 */
	public static final String KEY_SFWXCODE = "plugin_sfwxcode";
	public static final String KEY_SFQQOPENID = "plugin_sfqqopenid";
	public static final String KEY_SFQQACCESS = "plugin_sfqqaccess";

	/**
	 * The switch keys are private, so outside this class the switches are read and written through
	 * the named getter and setter pairs.
	 */
	private static final String KEY_AGREEMENT_OPEN = "plugin_login_agreenment_open";
	private static final String KEY_WEIBO_OPEN = "plugin_login_weibo_open";
	private static final String KEY_QQ_OPEN = "plugin_login_qq_open";
	private static final String KEY_WECHAT_OPEN = "plugin_login_wechat_open";
	private static final String KEY_ONEKEY_OPEN = "plugin_login_onekey_open";
	private static final String KEY_DOWNLOGIN_OPEN = "plugin_login_downlogin_open";

	private static final String KEY_RANDOM_OPEN = "plugin_reg_randrom_open";
	private static final String KEY_ENTER_OPEN = "plugin_reg_enter_open";
	private static final String KEY_PHONEPWD_OPEN = "plugin_reg_phonepwd_open";

	private static final String KEY_FORGET_PWD_OPEN = "plugin_forget_pwd_open";

	/**
	 * Removes every key in this file, including all switches and stored strings.
	 */
	public static void clear(Context cxt, String prefName) {
		Editor ed = getPrefs(cxt).edit();

		ed.clear();
		ed.commit();
	}

	/**
	 * A null Context gives null here. The switch accessors test for null first, while the generic
	 * helpers call straight through.
	 */
	private static SharedPreferences getPrefs(Context cxt) {
		return cxt == null ? null : cxt.getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	public static int getInt(Context cxt, String key, int defValue) {
		return getPrefs(cxt).getInt(key, defValue);
	}

	public static boolean getBoolean(Context cxt, String key, boolean defValue) {
		return getPrefs(cxt).getBoolean(key, defValue);
	}

	public static String getString(Context cxt, String key, String defValue) {
		return getPrefs(cxt).getString(key, defValue);
	}

	public static void putString(Context cxt, String key, String value) {
		Editor ed = getPrefs(cxt).edit();
		ed.putString(key, value);
		ed.commit();
	}

	public static void putInt(Context cxt, String key, int value) {
		Editor ed = getPrefs(cxt).edit();
		ed.putInt(key, value);
		ed.commit();
	}

	public static void putBoolean(Context cxt, String key, boolean value) {
		Editor ed = getPrefs(cxt).edit();
		ed.putBoolean(key, value);
		ed.commit();
	}

	public static void remove(Context cxt, String key) {
		Editor ed = getPrefs(cxt).edit();
		ed.remove(key);
		ed.commit();
	}

	/**
	 * getInt returns defValue for an absent key. If the key holds a value of another type, getInt
	 * throws ClassCastException and the result becomes 0, not defValue. So getRandomOpen(ctx, 1)
	 * returns 0 when a string is stored under the key.
	 */
	public static int getRandomOpen(Context context, int defValue) {
		if (context == null) {
			return defValue;
		}
		int result = 0;
		try {
			result = getInt(context, KEY_RANDOM_OPEN, defValue);
		} catch (Exception e) {
			result = 0;
		}
		;
		return result;
	}

	/**
	 * selectIndex is stored as given, with no range check.
	 */
	public static void setRandomOpen(Context context, int selectIndex) {
		if (context == null) {
			return;
		}
		putInt(context, KEY_RANDOM_OPEN, selectIndex);
	}

	/**
	 * Unlike the random switch, a failed read here falls back to 1, not 0, while an absent key
	 * still gives defValue.
	 */
	public static int getEnterOpen(Context context, int defValue) {
		if (context == null) {
			return defValue;
		}
		int result = 1;
		try {
			result = getInt(context, KEY_ENTER_OPEN, defValue);
		} catch (Exception e) {
			result = 1;
		}
		;
		return result;
	}

	public static void setEnterOpen(Context context, int selectIndex) {
		if (context == null) {
			return;
		}
		putInt(context, KEY_ENTER_OPEN, selectIndex);
	}

	/**
	 * A failed read falls back to 1, as with the enter switch.
	 */
	public static int getPhonePwdOpen(Context context, int defValue) {
		if (context == null) {
			return defValue;
		}
		int result = 1;
		try {
			result = getInt(context, KEY_PHONEPWD_OPEN, defValue);
		} catch (Exception e) {
			result = 1;
		}
		;
		return result;
	}

	public static void setPhonePwdOpen(Context context, int selectIndex) {
		if (context == null) {
			return;
		}
		putInt(context, KEY_PHONEPWD_OPEN, selectIndex);
	}

	/**
	 * A failed read falls back to 1, and a null Context returns defValue.
	 */
	public static int getForgetPwdOpen(Context context, int defValue) {
		if (context == null) {
			return defValue;
		}
		int result = 1;
		try {
			result = getInt(context, KEY_FORGET_PWD_OPEN, defValue);
		} catch (Exception e) {
			result = 1;
		}
		;
		return result;
	}

	public static void setForgetPwdOpen(Context context, int selectIndex) {
		if (context == null) {
			return;
		}
		putInt(context, KEY_FORGET_PWD_OPEN, selectIndex);
	}

	/**
	 * A failed read falls back to 0, the same fallback used by the weibo, qq, wechat, onekey and
	 * downlogin switches below.
	 */
	public static int getAgreementOpen(Context context, int defValue) {
		if (context == null) {
			return defValue;
		}
		int result = 0;
		try {
			result = getInt(context, KEY_AGREEMENT_OPEN, defValue);
		} catch (Exception e) {
			result = 0;
		}
		;
		return result;
	}

	public static void setAgreementOpen(Context context, int selectIndex) {
		if (context == null) {
			return;
		}
		putInt(context, KEY_AGREEMENT_OPEN, selectIndex);
	}

	public static int getWeiboOpen(Context context, int defValue) {
		if (context == null) {
			return defValue;
		}
		int result = 0;
		try {
			result = getInt(context, KEY_WEIBO_OPEN, defValue);
		} catch (Exception e) {
			result = 0;
		}
		;
		return result;
	}

	public static void setWeiboOpen(Context context, int selectIndex) {
		if (context == null) {
			return;
		}
		putInt(context, KEY_WEIBO_OPEN, selectIndex);
	}

	public static int getQqOpen(Context context, int defValue) {
		if (context == null) {
			return defValue;
		}
		int result = 0;
		try {
			result = getInt(context, KEY_QQ_OPEN, defValue);
		} catch (Exception e) {
			result = 0;
		}
		;
		return result;
	}

	public static void setQqOpen(Context context, int selectIndex) {
		if (context == null) {
			return;
		}
		putInt(context, KEY_QQ_OPEN, selectIndex);
	}

	public static int getWechatOpen(Context context, int defValue) {
		if (context == null) {
			return defValue;
		}
		int result = 0;
		try {
			result = getInt(context, KEY_WECHAT_OPEN, defValue);
		} catch (Exception e) {
			result = 0;
		}
		;
		return result;
	}

	public static void setWechatOpen(Context context, int selectIndex) {
		if (context == null) {
			return;
		}
		putInt(context, KEY_WECHAT_OPEN, selectIndex);
	}

	public static int getOnekeyOpen(Context context, int defValue) {
		if (context == null) {
			return defValue;
		}
		int result = 0;
		try {
			result = getInt(context, KEY_ONEKEY_OPEN, defValue);
		} catch (Exception e) {
			result = 0;
		}
		;
		return result;
	}

	public static void setOnekeyOpen(Context context, int selectIndex) {
		if (context == null) {
			return;
		}
		putInt(context, KEY_ONEKEY_OPEN, selectIndex);
	}

	/**
	 * As with the other login switches, a null Context gives defValue and a failed read gives 0.
	 */
	public static int getDownloginOpen(Context context, int defValue) {
		if (context == null) {
			return defValue;
		}
		int result = 0;
		try {
			result = getInt(context, KEY_DOWNLOGIN_OPEN, defValue);
		} catch (Exception e) {
			result = 0;
		}
		;
		return result;
	}

	public static void setDownloginOpen(Context context, int selectIndex) {
		if (context == null) {
			return;
		}
		putInt(context, KEY_DOWNLOGIN_OPEN, selectIndex);
	}

	/**
	 * An absent value reads as the empty string; the two QQ getters below behave the same way.
	 */
	public static String getWxCode(Context context) {
		return getString(context, KEY_SFWXCODE, "");
	}

	public static void setWxCode(Context context, String str) {
		putString(context, KEY_SFWXCODE, str);
	}
	
	
	public static String getQqOpenId(Context context) {
		return getString(context, KEY_SFQQOPENID, "");
	}

	public static void setQqOpenId(Context context, String str) {
		putString(context, KEY_SFQQOPENID, str);
	}
	
	public static String getQqAccess(Context context){
		return getString(context,KEY_SFQQACCESS,"");
    }
	
	public static void setQqAccess(Context context,String value){
		putString(context,KEY_SFQQACCESS,value);
    }
	

}
