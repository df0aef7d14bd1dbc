package com.zentero.framework.location;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    public static String PREFS_NAME = "com.qihoo360pp.walletqcoin.new";
    public static final String PRE_CELL_RSSI_KEY = "pre_cell_rssi";

    public static int readInt(final Context ctx, final String key, final int valueIfNothing) {
        SharedPreferences pref = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return pref.getInt(key, valueIfNothing);
    }

    public static boolean writeInt(final Context ctx, final String key, final int number) {
        SharedPreferences pref = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putInt(key, number);
        return ed.commit();

    }
}
