/*
 * Reports for the manual type: the caller sets the public context field, and each onPaused call
 * queues an upload with no throttle or foreground check.
 */
package com.qihoo.sdk.report.active;

import android.content.Context;

import com.qihoo.sdk.report.upload.ReportType;

/**
 * 手动调用接口
 */
public final class ManualReporter extends ActiveReporter
{
    public Context context;

    @Override
    public final void onPaused()
    {
        uploadActive();
    }

    @Override
    final ReportType getReportType()
    {
        return ReportType.Manual;
    }

    @Override
    final Context getContext()
    {
        return context;
    }
}
