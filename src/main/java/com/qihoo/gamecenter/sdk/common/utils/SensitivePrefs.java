/*
 * Caches device identifiers (IMEI, MAC address, subscriber id, OAID and Android id) as strings in
 * the private SharedPreferences file sensitive_tag. Each identifier has its own key and a
 * setter/getter pair over putString and getString. The getters return an empty string when nothing
 * is stored.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @Description : Sensitive data related storage
 **/
public class SensitivePrefs {
    private static final String prefsFile = "sensitive_tag";

    /**
     * Key names under which each identifier is stored; renaming one makes values saved under the
     * old name unreadable.
     */
    private static String imeiKey = "SENSITIVE_IMEI";
    private static String macAddressKey = "SENSITIVE_MACADDRESS";
    private static String subscriberIdKey = "SENSITIVE_SUBSCRIBERID";
    private static String oaidKey = "SEN_OAID";
    private static String androidIdKey = "KEY_ANDROID_ID";

    /**
     * Returns null for a null context, so every accessor here throws NullPointerException when
     * given one.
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
        // apply() persists asynchronously, but the new value is visible right away to reads in
        // this process.
        editor.apply();
    }

    /**
     * 从 SharedPreferences 中读取一条String数据
     */
    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences prefs = getPrefs(context);
        // Throws ClassCastException if the key holds a value that is not a string; there is no
        // fallback here.
        return prefs.getString(key, defaultValue);
    }

    /**
     * 设置Androd Id
     */
    public static void setAndroidId(Context context, String content) {
        putString(context, androidIdKey, content);
    }

    /**
     * 获取Android Id
     */
    public static String getAndroidId(Context context) {
        return getString(context, androidIdKey, "");
    }

    /**
     * 设置IMEI
     */
    public static void setImei(Context context, String content) {
        putString(context, imeiKey, content);
    }

    /**
     * 获取IMEI
     */
    public static String getImei(Context context) {
        return getString(context, imeiKey, "");
    }

    /**
     * 设置MacAddress
     */
    public static void setMacAddress(Context context, String content) {
        putString(context, macAddressKey, content);
    }

    /**
     * 获取MacAddress
     */
    public static String getMacAddress(Context context) {
        return getString(context, macAddressKey, "");
    }

    /**
     * 设置SubscriberId
     */
    public static void setSubscriberId(Context context, String content) {
        putString(context, subscriberIdKey, content);
    }

    /**
     * 获取SubscriberId
     */
    public static String getSubscriberId(Context context) {
        return getString(context, subscriberIdKey, "");
    }

    /**
     * 设置Oaid
     */
    public static void setOaid(Context context, String content) {
        putString(context, oaidKey, content);
    }

    /**
     * 获取Oaid
     */
    public static String getOaid(Context context) {
        return getString(context, oaidKey, "");
    }

    /**
     * Removes every stored identifier in one edit.
     */
    public static void clearAll(Context context) {
        getPrefs(context).edit().clear().apply();
    }
}
