package com.qihoo.sdk.report.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.sdk.report.QHStatAgent;

/**
 * Device ids, logging and the network check of the statistics agent. The no-argument id getters
 * read the device through the agent's application context and give "" before there is one.
 */
public final class Utils
{
    private Utils()
    {
    }

    public static void log(String tag, String msg)
    {
        SdkLog.logDebug(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable t)
    {
        SdkLog.logError(tag, msg, t);
    }

    public static String getImei()
    {
        return getImei(QHStatAgent.getContext());
    }

    /**
     * The IMEI, or "" where the app may not read it (no permission, or Android 10 and above).
     */
    public static String getImei(Context context)
    {
        if (context == null)
        {
            return "";
        }
        String imei = FileUtils.getImei(context);
        return imei == null ? "" : imei;
    }

    public static String getAndroidId()
    {
        return getAndroidId(QHStatAgent.getContext());
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context)
    {
        if (context == null)
        {
            return "";
        }
        try
        {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        }
        catch (Throwable e)
        {
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context)
    {
        return ReportUtils.isNetworkConnected(context);
    }
}
