package com.qihoo.sdk.report.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Preferences of the statistics agent (upload success times, first call time).
 */
public final class SpHelper
{
    static final String DEFAULT_FILE = "qhstat_sp";

    private SpHelper()
    {
    }

    public static long getLong(Context context, String key, long defValue)
    {
        if (context == null)
        {
            return defValue;
        }
        return prefs(context, null).getLong(key, defValue);
    }

    /**
     * @param file the preferences file, or null for the agent's own
     */
    public static void putLong(String file, Context context, String key, long value)
    {
        if (context == null)
        {
            return;
        }
        prefs(context, file).edit().putLong(key, value).commit();
    }

    private static SharedPreferences prefs(Context context, String file)
    {
        return context.getSharedPreferences(file == null ? DEFAULT_FILE : file, Context.MODE_PRIVATE);
    }
}
