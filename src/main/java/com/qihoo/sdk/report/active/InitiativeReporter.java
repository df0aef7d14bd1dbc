/*
 * Reports for the app's own activation type, uploading while one of its activities is in the
 * foreground. init stores the context and registers callbacks. An activity resume sets the resumed
 * flag and uploads without throttling, and an activity pause clears the flag. A network change
 * uploads only while resumed and with the network available. The public onPaused uploads only when
 * resumed, at most once per 30-second window.
 */
package com.qihoo.sdk.report.active;

import android.app.Activity;
import android.content.Context;

import com.qihoo.sdk.report.common.Utils;
import com.qihoo.sdk.report.upload.ReportType;

/**
 * 应用自身激活
 */
public final class InitiativeReporter extends ActiveReporter
{
    private Context context;
    /**
     * Set on resume and cleared on pause. It is volatile so the latest value is seen wherever
     * onPaused or the network callbacks read it.
     */
    private volatile boolean resumed = false;

    @Override
    final ReportType getReportType()
    {
        return ReportType.Initiative;
    }

    @Override
    final Context getContext()
    {
        return context;
    }

    public final void init(final Context context)
    {
        this.context = context;
        registerCallbacks(context, new ReporterListener()
        {
            @Override
            public final void onResumed(Activity activity)
            {
                resumed = true;
                Utils.log(logTag, "onActivityResumed: " + activity.getClass().getSimpleName());
                uploadActive();
            }

            @Override
            public final void onPaused()
            {
                resumed = false;
            }

            @Override
            public final void onNetworkChanged(boolean available)
            {
                if (resumed && available)
                {
                    uploadActive();
                }
            }

            @Override
            public final void onAvailableChanged(boolean available)
            {
                if (resumed && available)
                {
                    uploadActive();
                }
            }
        });
    }

    @Override
    public final void onPaused()
    {
        // This public onPaused is separate from the listener's onPaused, and it does nothing
        // unless an activity is currently resumed.
        if (!resumed)
        {
            Utils.log(logTag, "current statue is not resume");
            return;
        }
        if (isThrottled()) return;
        uploadActive();
    }
}
