package com.qihoo.sdk.report;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Switches of the statistics agent, read from the app's manifest meta-data (QHSTAT_MANUAL_MODE,
 * QHSTAT_SAFE_MODE, QHSTAT_ACTIVE_WAIT_MS, QHSTAT_BACKGROUND_UPLOAD, QHSTAT_MULTI_PROCESS); a switch
 * the manifest does not set keeps its default.
 */
public final class QHConfig
{
    /** Default wait for a device id before the activation report goes out anyway. */
    private static final int DEFAULT_ACTIVE_WAIT_MS = 5000;

    private QHConfig()
    {
    }

    /** Activation is reported only through the manual reporter. */
    public static boolean isManualMode(Context context)
    {
        return metaData(context).getBoolean("QHSTAT_MANUAL_MODE", false);
    }

    /** Safe mode: nothing is reported or uploaded (e.g. before the user agreed to the privacy terms). */
    public static boolean isSafeModel(Context context)
    {
        return metaData(context).getBoolean("QHSTAT_SAFE_MODE", false);
    }

    /** Milliseconds the activation report waits for an OAID or IMEI. */
    public static int getAdverActiveMaxWaitTimes()
    {
        return metaData(QHStatAgent.getContext()).getInt("QHSTAT_ACTIVE_WAIT_MS", DEFAULT_ACTIVE_WAIT_MS);
    }

    /** Whether the upload timer keeps running while the app is in the background. */
    public static boolean isEnabledBackgroundUpload()
    {
        return metaData(QHStatAgent.getContext()).getBoolean("QHSTAT_BACKGROUND_UPLOAD", false);
    }

    /** Whether several processes of the app report, sharing the timer's last tick through a file. */
    public static boolean isMultiProcessMode()
    {
        return metaData(QHStatAgent.getContext()).getBoolean("QHSTAT_MULTI_PROCESS", false);
    }

    static Bundle metaData(Context context)
    {
        if (context != null)
        {
            try
            {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                if (info.metaData != null)
                {
                    return info.metaData;
                }
            }
            catch (Exception e)
            {
                // no meta-data: defaults
            }
        }
        return Bundle.EMPTY;
    }
}
