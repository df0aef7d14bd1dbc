/*
 * Records in a private preferences file whether the privacy clause was agreed, reading a missing
 * record as not agreed.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 隐私条款合约
 */
public class PrivacyPrefs {

    private static final String PREFS_NAME = "privacy_enter";

    /**
     * Callers must pass a non-null context, because putBoolean and getBoolean call methods on this
     * result directly.
     */
    private static SharedPreferences getPrefs(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    private static String KEY_CLAUSE_AGREED = "PRIVACY_CLAUSE_IS_AGREE";

    public static void setClauseAgreed(Context context,boolean isAgree) {
        PrivacyPrefs.putBoolean(context, KEY_CLAUSE_AGREED, isAgree);
    }

    public static boolean isClauseAgreed(Context context) {
        return getBoolean(context, KEY_CLAUSE_AGREED, false);
    }
}
