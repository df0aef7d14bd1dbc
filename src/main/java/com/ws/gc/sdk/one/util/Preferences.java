package com.ws.gc.sdk.one.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

/**
 * 
 * SharePreference工具类,统一项目share preference进行统一管理
 *
 */
public class Preferences {
    // 默认share preference文件名
    private static final String PREFERENCE_FILE = "one_sdk_preference_file";

    /**
     * 获得sharePreference 访问接口
     *
     * @param context
     *            上下文对象，不能为null，否则返回null
     * @return share preference访问接口
     */
    private static SharedPreferences getPreferences(Context context) {
        // Returning null here pushes the failure to every caller below, which dereference the
        // result and so throw NullPointerException for a null context.
        if (context == null) {
            return null;
        } else {
            // Every helper in this class reads and writes this single private file, so keys share
            // one namespace across the SDK.
            return context.getSharedPreferences(PREFERENCE_FILE, Context.MODE_PRIVATE);
        }
    }

    /**
     * 
     * @Description:读取share preference字符串上下文
     * @param context
     *            上下文对象
     * @param key
     *            要查询key
     * @param def
     *            查询不到的默认值
     */
    public static String getString(Context context, String key, String def) {
        return getPreferences(context).getString(key, def);
    }

    /**
     * 
     * @Description:保存string到本地
     * @param context
     *            上下文对象
     * @param key
     *            key
     * @param value
     *            value
     */
    public static void putString(Context context, String key, String value) {
        Editor editor = getPreferences(context).edit();
        editor.putString(key, value);
        // commit() writes synchronously and blocks the calling thread until the file is written;
        // its boolean result is ignored here.
        editor.commit();
    }

    /**
     * 
     * @Description:获取int型本地值
     * @param context
     *            上下文对象
     * @param key
     *            要查询的键对象
     * @param def
     *            查询不到的默认值
     */
    public static int getInt(Context context, String key, int def) {
        return getPreferences(context).getInt(key, def);
    }

    /**
     * 
     * @Description:保存int到本地
     * @param context
     *            上下文对象
     * @param key
     *            key
     * @param value
     *            value
     */
    public static void putInt(Context context, String key, int value) {
        Editor editor = getPreferences(context).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 
     * @Description:获取boolean
     * @param context
     *            上下文对象
     * @param key
     *            查询的键
     * @param def
     *            默认的bool值
     */
    public static boolean getBoolean(Context context, String key, boolean def) {
        return getPreferences(context).getBoolean(key, def);
    }

    /**
     * 
     * @Description:保存bool型数据到本地
     * @param context
     *            上下文对象
     * @param key
     *            key
     * @param value
     *            value
     */
    public static void putBoolean(Context context, String key, boolean value) {
        Editor editor = getPreferences(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    /**
     * Deletes a single key; a later getter then returns the caller's default.
     */
    public static void remove(Context context, String key) {
        Editor editor = getPreferences(context).edit();
        editor.remove(key);
        editor.commit();
    }

    /**
     * 
     * @Description:清空所有本地保存的数据
     * @param context
     *            上下文对象
     * @param key
     *            未使用
     */
    public static void clear(Context context, String key) {
        // Wipes every key in the shared file, including the stored user token. The key argument is
        // ignored.
        Editor editor = getPreferences(context).edit();
        editor.clear();
        editor.commit();
    }

    public static String getUserToken(Context context) {
        // An absent token reads as the empty string, not null, so callers test for emptiness to
        // mean "no token".
        return getString(context, "user_token", "");
    }

    public static void setUserToken(Context context, String token) {
        putString(context, "user_token", token);
    }
}
