package com.qihoo.sdk.report.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Tells a callback about connectivity changes: onAvailableChanged when the device goes on or off
 * line, onNetworkChanged when it stays on line but the network type changes.
 */
public final class NetworkMonitor
{
    public interface Callback
    {
        void onNetworkChanged(boolean available, int source);

        void onAvailableChanged(boolean available, int source);

        void onPaused();
    }

    private NetworkMonitor()
    {
    }

    @SuppressWarnings("deprecation")
    public static void register(Context context, final Callback callback)
    {
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        BroadcastReceiver receiver = new BroadcastReceiver()
        {
            private boolean available = ReportUtils.isNetworkConnected(app);
            private int type = currentType(app);

            @Override
            public void onReceive(Context ctx, Intent intent)
            {
                boolean nowAvailable = ReportUtils.isNetworkConnected(app);
                int nowType = currentType(app);
                if (nowAvailable != available)
                {
                    available = nowAvailable;
                    type = nowType;
                    callback.onAvailableChanged(nowAvailable, nowType);
                }
                else if (nowAvailable && nowType != type)
                {
                    type = nowType;
                    callback.onNetworkChanged(true, nowType);
                }
            }
        };
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        if (Build.VERSION.SDK_INT >= 33)
        {
            app.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        else
        {
            app.registerReceiver(receiver, filter);
        }
    }

    private static int currentType(Context context)
    {
        try
        {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info == null ? -1 : info.getType();
        }
        catch (Throwable e)
        {
            return -1;
        }
    }
}
