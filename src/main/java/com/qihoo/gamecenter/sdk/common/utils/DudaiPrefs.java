/*
 * Keeps a single tip string in the private SharedPreferences file dudai_ff_tag, using thin put/get
 * wrappers that setTip and getTip go through.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @Description : Tip information storage
 **/
public class DudaiPrefs {
    private static final String prefsFile = "dudai_ff_tag";
    private static String tipKey = "SP_MD5_AND_TIP";

    /**
     * Returns null for a null context, so every caller here needs a non-null context or it throws
     * NullPointerException on the next call.
     */
    private static SharedPreferences getPrefs(Context context) {
        SharedPreferences prefs;
        if (context == null) {
            return null;
        } else {
            prefs = context.getSharedPreferences(prefsFile, Context.MODE_PRIVATE);

            return prefs;
        }
    }

    /**
     * 向 SharedPreferences 中写入一条String数据
     */
    public static void putString(Context context, String key, String value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        // apply() writes to disk asynchronously, but a read right after it already sees the new
        // value in memory.
        editor.apply();
    }

    /**
     * 从 SharedPreferences 中读取一条String数据
     */
    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.getString(key, defaultValue);
    }

    /**
     * 存储提示信息
     */
    public static void setTip(Context context, String content) {
        putString(context, tipKey, content);
    }

    /**
     * 获取提示信息
     */
    public static String getTip(Context context) {
        return getString(context, tipKey, "");
    }

    /**
     * Removes every key in dudai_ff_tag, not only the tip.
     */
    public static void clearAll(Context context) {
        getPrefs(context).edit().clear().apply();
    }
}
