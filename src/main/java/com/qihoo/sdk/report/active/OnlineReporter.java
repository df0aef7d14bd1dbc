/*
 * Reports for the online type regardless of foreground state. init stores the context, queues one
 * upload at once, then registers callbacks. After that, every activity resume and every change to
 * an available network queues another upload, while activity pauses are ignored. Only the public
 * onPaused is throttled to one upload per 30 seconds, and the lock in uploadActive keeps uploads
 * of this type from overlapping.
 */
package com.qihoo.sdk.report.active;

import android.app.Activity;
import android.content.Context;

import com.qihoo.sdk.report.common.Utils;
import com.qihoo.sdk.report.upload.ReportType;

/**
 * 在线激活上报
 */
public final class OnlineReporter extends ActiveReporter
{
    private Context context;

    @Override
    public final void onPaused()
    {
        if (isThrottled()) return;
        uploadActive();
    }

    @Override
    final ReportType getReportType()
    {
        return ReportType.Online;
    }

    @Override
    final Context getContext()
    {
        return context;
    }

    public final void init(Context context)
    {
        this.context = context;
        // The upload is queued before the callbacks are registered, so it doesn't wait for the
        // first activity resume.
        uploadActive();
        registerCallbacks(context, new ReporterListener()
        {
            @Override
            public final void onResumed(Activity activity)
            {
                Utils.log(logTag, "onActivityResumed: " + activity.getClass().getSimpleName());
                uploadActive();
            }

            @Override
            public final void onPaused()
            {
            }

            @Override
            public final void onNetworkChanged(boolean available)
            {
                if (available) uploadActive();
            }

            @Override
            public final void onAvailableChanged(boolean available)
            {
                if (available) uploadActive();
            }
        });
    }
}
