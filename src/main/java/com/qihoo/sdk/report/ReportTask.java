package com.qihoo.sdk.report;

import com.qihoo.sdk.report.common.Utils;

/**
 * A unit of reporting work for an executor: execute() runs on the worker thread. A failure is
 * logged; with rethrow it also ends the task with a RuntimeException.
 */
public abstract class ReportTask implements Runnable
{
    private final boolean rethrow;

    public ReportTask(boolean rethrow)
    {
        this.rethrow = rethrow;
    }

    public abstract void execute() throws Throwable;

    @Override
    public final void run()
    {
        try
        {
            execute();
        }
        catch (Throwable t)
        {
            Utils.logError(getClass().getName(), "report task failed", t);
            if (rethrow)
            {
                throw new RuntimeException(t);
            }
        }
    }
}
