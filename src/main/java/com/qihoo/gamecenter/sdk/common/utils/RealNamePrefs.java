/*
 * Stores real-name and anti-addiction (fcm) flags for a user in the private SharedPreferences file
 * realname_rz. Each flag is a single string of the form status + "qid" + qid. One user's state is
 * kept per key, and a value saved for a different qid reads as not set. Setters write that string
 * with commit(), and the is... readers split it on "qid" and compare both halves. Reads go through
 * getString, which falls back to the default on any exception; writes have no such guard.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * @Description : 实名认证本地配置信息
 **/
public class RealNamePrefs {

    private static final String realNameFile = "realname_rz";
    private static final String realNameShowKey = "realname_rz_show";//控制普通实名认证是否显示
    private static final String payRealNameShowKey = "pay_realname_rz_show";//控制支付实名认证是否显示

    private static final int STATUS_NO = 0;
    private static final int STATUS_YES = 1;

    private static final String fcmKey = "fcm_key";//防沉迷总状态 status+qid


    private static final String fcmForbidKey = "fcm_forbid";//防沉迷禁止状态 status+qid
    private static final String fcmPayChildKey = "fcm_pay_child";//游戏内支付防沉迷状态 status+qid


    /**
     * isForbid is stored exactly as given, and only the string "1" reads back as forbidden. For
     * example, ("1", "123") stores "1qid123".
     */
    public static void saveFcmForbid(Context context, String isForbid, String qid) {
        putString(context, fcmForbidKey, isForbid + "qid" + qid);
    }


    /**
     * Splitting "1qid123" gives ["1", "123"]: the result is true for qid "123" and false for any
     * other qid. An empty value, a value without "qid", or a value like "1qid" whose split drops
     * the empty tail to one element is false. qid must be non-null.
     */
    public static boolean isFcmForbidden(Context context, String qid) {
        String fcmForbidKey = getFcmForbid(context);
        if (fcmForbidKey.contains("qid")) {
            String[] split = fcmForbidKey.split("qid");
            if (split.length > 1) {
                if (qid.equals(split[1])) {
                    return "1".equals(split[0]);
                } else {
                    return false;
                }
            }
        }
        return false;
    }


    /**
     * 保存游戏内支付防沉迷状态，格式 status+"qid"+qid
     */
    public static void setFcmPayChild(Context context, int status, String qid) {
        putString(context, fcmPayChildKey, status + "qid" + qid);
    }


    /**
     * Same parse as isFcmForbidden, applied to the pay key: "1qid123" with qid "123" is true, and
     * "0qid123" is false.
     */
    public static boolean isFcmPayChildMatch(Context context, String qid) {
        String fcmPayChild = getFcmPayChild(context);
        if (fcmPayChild.contains("qid")) {
            String[] split = fcmPayChild.split("qid");
            if (split.length > 1) {
                if (qid.equals(split[1])) {
                    return "1".equals(split[0]);
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 同一 qid 且状态为 0，或保存的是其他 qid 时返回 true
     */
    public static boolean isFcmPending(Context context, String qid) {
        String fcmKeyValue = getFcmKey(context);
        if (fcmKeyValue.contains("qid")) {
            String[] split = fcmKeyValue.split("qid");
            if (split.length > 1) {
                // Example with qid "123": "0qid123" gives true, "1qid123" gives false, "1qid456"
                // gives true, and an empty value gives false.
                if (qid.equals(split[1])) {
                    if ("0".equals(split[0])) {
                        return true;
                    }
                } else {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * 保存防沉迷总状态，格式 status+"qid"+qid
     */
    public static void setFcmKey(Context context, int status, String qid) {
        putString(context, fcmKey, status + "qid" + qid);
    }

    /**
     * Leaves an empty string instead of removing the key, so isFcmPending then returns false.
     */
    public static void clearFcmKey(Context context) {
        putString(context, fcmKey, "");
    }

    /**
     * Clears every key in realname_rz and writes the change synchronously with commit().
     */
    public static void clearAll(Context context, String qid) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Returns "outside" unless the non-null intent has is_in_sdk_call set to true. In that case it
     * returns the real_name_from extra, which is null when that extra is absent.
     */
    public static String getRealNameFrom(Intent intent) {
        String from = "outside";
        if (intent.getBooleanExtra("is_in_sdk_call", false)) {
            from = intent.getStringExtra("real_name_from");
        }
        return from;
    }


    /**
     * Only a value saved for this same qid with status "1" reads as shown. For example,
     * setRealNameShow(ctx, true, "42") stores "1qid42".
     */
    public static boolean isRealNameShown(Context context, String qid) {
        String realNameShow = getRealNameShow(context);
        if (realNameShow.contains("qid")) {
            String[] split = realNameShow.split("qid");
            if (split.length > 1) {
                String status = "" + split[0];
                String id = split[1];
                if (qid.equals(id)) {
                    return "1".equals(status);
                }
            }
        }
        return false;
    }


    /**
     * Same check, against the pay key.
     */
    public static boolean isPayRealNameShown(Context context, String qid) {
        String realNameShow = getPayRealNameShow(context);
        if (realNameShow.contains("qid")) {
            String[] split = realNameShow.split("qid");
            if (split.length > 1) {
                String status = "" + split[0];
                String id = split[1];
                if (qid.equals(id)) {
                    return "1".equals(status);
                }
            }
        }
        return false;
    }


    public static void setRealNameShow(Context context, boolean isShown, String qid) {
        // The boolean becomes "1" or "0" in front of the "qid" separator.
        putString(context, realNameShowKey, (isShown ? 1 : 0) + "qid" + qid);
    }

    public static void setPayRealNameShow(Context context, boolean isShown, String qid) {
        putString(context, payRealNameShowKey, (isShown ? 1 : 0) + "qid" + qid);
    }


    private static String getRealNameShow(Context context) {
        try {
            return getString(context, realNameShowKey, "");
        } catch (Exception ex) {

        }
        return "";
    }

    public static String getPayRealNameShow(Context context) {
        return getString(context, payRealNameShowKey, "");
    }


    private static String getFcmKey(Context context) {
        return getString(context, fcmKey, "");
    }

    private static String getFcmPayChild(Context context) {
        return getString(context, fcmPayChildKey, "");
    }


    private static String getFcmForbid(Context context) {
        return getString(context, fcmForbidKey, "");
    }


    /**
     * 向 SharedPreferences 中写入一条String数据
     */
    public static void putString(Context context, String key, String value) {
        // getPrefs returns null for a null context, so writes need a non-null context. commit()
        // blocks until the value is on disk.
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * 向 SharedPreferences 中写入一条Boolean的数据
     */
    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }


    /**
     * 从 SharedPreferences 中读取一条String数据
     */
    public static String getString(Context context, String key, String defaultValue) {
        // The try turns a null context, or a stored value of another type, into defaultValue
        // instead of an exception.
        try {
            SharedPreferences prefs = getPrefs(context);
            return prefs.getString(key, defaultValue);
        } catch (Exception ex) {
        }
        return defaultValue;

    }

    /**
     * Falls back to defaultValue the same way, including when the key holds a value that is not an
     * int.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        try {
            SharedPreferences prefs = getPrefs(context);
            return prefs.getInt(key, defaultValue);
        } catch (Exception ex) {
        }
        return defaultValue;
    }

    /**
     * 从 SharedPreferences 中读取一条Boolean数据
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        try {
            SharedPreferences prefs = getPrefs(context);
            return prefs.getBoolean(key, defaultValue);
        } catch (Exception ex) {
        }
        return defaultValue;
    }

    private static SharedPreferences getPrefs(Context context) {
        if (context == null) {
            return null;
        } else {
            return context.getSharedPreferences(realNameFile, Context.MODE_PRIVATE);
        }
    }

    /**
     * 删除
     */
    public static void removeKey(Context context, String key) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        // A null context throws here too; commit() applies the removal synchronously.
        editor.remove(key);
        editor.commit();
    }
}
