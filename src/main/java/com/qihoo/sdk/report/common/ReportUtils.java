package com.qihoo.sdk.report.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.sdk.report.QHStatAgent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Logging, upload interval, executors and the network check of the upload timer.
 */
public final class ReportUtils
{
    private ReportUtils()
    {
    }

    public static void logDebug(String tag, String msg)
    {
        SdkLog.logDebug(tag, msg);
    }

    public static void logError(String tag, String msg, Throwable t)
    {
        SdkLog.logError(tag, msg, t);
    }

    /**
     * Seconds between uploads for the level: its own interval on Wi-Fi or without a network (data
     * then waits for the next tick anyway), twice that on a mobile network.
     */
    public static long getUploadInterval(Context context, QHStatAgent.DataUploadLevel level)
    {
        long interval = level.getIntervalSeconds();
        NetworkInfo info = activeNetwork(context);
        if (info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE)
        {
            return interval * 2;
        }
        return interval;
    }

    /** One worker: uploads never overlap. */
    public static ExecutorService newUploadExecutor()
    {
        return Executors.newSingleThreadExecutor();
    }

    public static boolean isNetworkConnected(Context context)
    {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    private static NetworkInfo activeNetwork(Context context)
    {
        if (context == null)
        {
            return null;
        }
        try
        {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm == null ? null : cm.getActiveNetworkInfo();
        }
        catch (Throwable e)
        {
            return null;
        }
    }
}
