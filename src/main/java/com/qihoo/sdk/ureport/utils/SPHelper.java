package com.qihoo.sdk.ureport.utils;

import android.content.Context;

/**
 * String preferences of the role reporter (last data, upload addresses, delay time).
 */
public class SPHelper {

    private static final String FILE = "qihoo_ureport";

    /**
     * Returns "" when the key is unset.
     */
    public static String getValue(Context context, String key) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putValue(Context context, String key, String value) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
