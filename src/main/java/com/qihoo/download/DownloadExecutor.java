/*
 * Provides a fixed pool of two download threads, named downloadthread#1, downloadthread#2 and so
 * on. An unbounded queue feeds the pool, so extra tasks wait instead of being rejected.
 */
package com.qihoo.download;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadExecutor {
    ThreadFactory threadFactory =null;
    private ThreadPoolExecutor executor;
    public DownloadExecutor(){
        threadFactory= new ThreadFactory() {
            private final AtomicInteger threadNumber = new AtomicInteger(1);
            public Thread newThread(Runnable r) {
                return new Thread(r, "downloadthread#" + threadNumber.getAndIncrement());
            }
        };
        executor=new ThreadPoolExecutor(2,2,10,TimeUnit.SECONDS,new LinkedBlockingQueue<Runnable>(),threadFactory);
        // Even the two core threads exit after 10 idle seconds; the next submit starts new
        // threads, which get the next higher numbers.
        executor.allowCoreThreadTimeOut(true);
    }
    public  ExecutorService getExecutorService(){
        return executor;
    }
}
