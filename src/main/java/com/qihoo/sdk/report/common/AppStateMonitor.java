package com.qihoo.sdk.report.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

/**
 * Counts the app's started activities and tells the listener when one starts or stops and when the
 * last one stopped (the app went to the background).
 */
public final class AppStateMonitor
{
    public interface Listener
    {
        void onActivityStart(boolean background, int startedCount);

        void onActivityStop(boolean background, int startedCount);

        void onAppBackground();
    }

    private AppStateMonitor()
    {
    }

    public static void register(Context context, final Listener listener)
    {
        Context app = context.getApplicationContext();
        if (!(app instanceof Application))
        {
            return;
        }
        ((Application) app).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
        {
            private int started;

            @Override
            public void onActivityStarted(Activity activity)
            {
                started++;
                listener.onActivityStart(false, started);
            }

            @Override
            public void onActivityStopped(Activity activity)
            {
                if (started > 0)
                {
                    started--;
                }
                listener.onActivityStop(started == 0, started);
                if (started == 0)
                {
                    listener.onAppBackground();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState)
            {
            }

            @Override
            public void onActivityResumed(Activity activity)
            {
            }

            @Override
            public void onActivityPaused(Activity activity)
            {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState)
            {
            }

            @Override
            public void onActivityDestroyed(Activity activity)
            {
            }
        });
    }
}
