package com.qihoo.sdk.report.thread;

import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The agent's executors. init names the agent's threads after the app ("qhstat-&lt;package&gt;-n");
 * wrap gives a pool that thread factory where it can take one, and hands out a view of the pool
 * that cannot be reconfigured, so its thread count and queue stay as the agent set them.
 */
public final class ThreadPools
{
    private static ThreadFactory threadFactory;

    private ThreadPools()
    {
    }

    public static synchronized void init(Context context)
    {
        if (threadFactory != null || context == null)
        {
            return;
        }
        final String prefix = "qhstat-" + context.getPackageName() + "-";
        final AtomicInteger count = new AtomicInteger();
        threadFactory = new ThreadFactory()
        {
            @Override
            public Thread newThread(Runnable r)
            {
                Thread t = new Thread(r, prefix + count.incrementAndGet());
                t.setDaemon(true);
                return t;
            }
        };
    }

    public static ScheduledExecutorService wrap(ScheduledExecutorService executor)
    {
        applyFactory(executor);
        return Executors.unconfigurableScheduledExecutorService(executor);
    }

    public static ExecutorService wrap(ExecutorService executor)
    {
        applyFactory(executor);
        return Executors.unconfigurableExecutorService(executor);
    }

    private static synchronized void applyFactory(ExecutorService executor)
    {
        if (threadFactory != null && executor instanceof ThreadPoolExecutor)
        {
            ((ThreadPoolExecutor) executor).setThreadFactory(threadFactory);
        }
    }
}
