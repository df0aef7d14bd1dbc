package com.qihoo.sdk.report.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;

/**
 * Files and limits of the upload timer.
 */
public final class ConfigUtils
{
    /** Longest first delay (seconds) the timer accepts before it would rather not start. */
    private static final long DEFAULT_MAX_FIRST_DELAY = 30L;

    private ConfigUtils()
    {
    }

    /**
     * Seconds, from the manifest meta-data QHSTAT_MAX_FIRST_DELAY, else 30.
     */
    public static long getMaxFirstDelay(Context context)
    {
        try
        {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.containsKey("QHSTAT_MAX_FIRST_DELAY"))
            {
                return info.metaData.getInt("QHSTAT_MAX_FIRST_DELAY");
            }
        }
        catch (Exception e)
        {
            // defaults
        }
        return DEFAULT_MAX_FIRST_DELAY;
    }

    /** A file of the agent under files/qhstat, its folder created. */
    public static File getFile(Context context, String name)
    {
        File dir = new File(context.getFilesDir(), "qhstat");
        if (!dir.exists())
        {
            dir.mkdirs();
        }
        return new File(dir, name);
    }
}
