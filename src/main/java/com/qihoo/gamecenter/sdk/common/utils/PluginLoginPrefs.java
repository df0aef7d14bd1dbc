/*
 * Reads and writes one private SharedPreferences file for plugin login data. It offers typed get,
 * put, remove and clear helpers, plus a getter and setter pair for the KEY_M2 string. Every write
 * opens a fresh Editor and commits it before returning.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class PluginLoginPrefs {

    private static final String PREFS_NAME = "plugin_login_dev";


    public static final String KEY_M2 = "plugin_m2";
    
    public static void clear(Context cxt, String prefName) {
        Editor ed = getPrefs(cxt).edit();

        ed.clear();
        // commit writes synchronously, so later reads see the cleared file at once.
        ed.commit();
    }

    /**
     * Returns null for a null Context, and the public helpers call methods on the result directly,
     * so they need a non-null Context.
     */
    private static SharedPreferences getPrefs(Context cxt) {
        return cxt == null ? null : cxt.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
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
	
	public static String getM2(Context context){
		// An absent M2 value reads as the empty string.
		return getString(context,KEY_M2,"");
    }
	
	public static void setM2(Context context,String value){
		putString(context,KEY_M2,value);
    }
    
}
