/*
 * Runs report uploads on a repeating timer as a per-process singleton. start() prepares a
 * single-thread scheduler, and reschedule() sets the first delay from the last upload time. Each
 * tick re-reads the upload interval, reschedules when it has changed, and then calls upload().
 * upload() keeps at most one upload task in flight on a separate executor. That task takes the
 * cross-process "report" lock, records the tick time, and then repeats the DataUploader,
 * HistoryManager and EventStore calls. stop() cancels the tick and shuts down both executors; it
 * also runs after the app goes to the background when background upload is disabled.
 */
package com.qihoo.sdk.report.timer;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.AppStateMonitor;
import com.qihoo.sdk.report.common.ConfigUtils;
import com.qihoo.sdk.report.common.DataUploader;
import com.qihoo.sdk.report.common.FileHelper;
import com.qihoo.sdk.report.common.ProcessLock;
import com.qihoo.sdk.report.common.ReportUtils;
import com.qihoo.sdk.report.events.EventStore;
import com.qihoo.sdk.report.history.HistoryManager;
import com.qihoo.sdk.report.thread.ThreadPools;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class UploadTimer {

    /**
     * Period in seconds last passed to reschedule; each tick compares it with a freshly computed
     * interval to decide whether to reschedule.
     */
    long interval;
    /**
     * Set by start to 1 in multi-process mode and to the caller's times value otherwise.
     */
    private long timerPeriod = 0L;
    private static UploadTimer instance;
    final Context context;
    private ScheduledExecutorService timerExecutor;
    private ScheduledFuture timerFuture;
    private ExecutorService uploadExecutor;
    private Future<?> uploadFuture;
    private long uploadCount = 0;
    /**
     * Starts true so the first start() runs; start() returns at once while this is false.
     */
    private boolean stopped = true;
    /**
     * Upper bound in seconds on the first delay; reschedule stops the timer rather than wait
     * longer. Starts at 30 and is replaced from ConfigUtils in the constructor.
     */
    private long maxFirstDelay = 30L;
    /**
     * Wall-clock milliseconds of the last upload that got the lock. While it is still 0 the gap is
     * huge, so the first tick fires at once.
     */
    long lastTickTime;
    /**
     * Lets the first locked upload run even when no network is reported; it is cleared in a
     * finally block after that attempt.
     */
    boolean pendingUpload = true;
    private final int maxRetryCount = 3;
    /**
     * Counts extra rounds of the upload loop; the loop ends once this reaches 3.
     */
    int retryCount = 0;

    /**
     * Synchronized so concurrent first calls create only one instance; the context passed to later
     * calls is ignored.
     */
    public static synchronized UploadTimer getInstance(Context context) {
        if (instance == null) {
            instance = new UploadTimer(context);
        }

        return instance;
    }

    private UploadTimer(Context context) {

        // The application context is kept because the singleton lives as long as the process.
        this.context = context.getApplicationContext();

        AppStateMonitor.register(this.context, new AppStateMonitor.Listener() {
            public final void onActivityStart(boolean background, int proc) {
            }
            public final void onActivityStop(boolean background, int proc) {

            }
            public final void onAppBackground() {
                // The stop runs on a new thread one second after the background callback, so the
                // callback itself never blocks.
                if (!QHConfig.isEnabledBackgroundUpload()) {
                    (new Thread(new Runnable() {
                        public final void run() {
                            try {
                                Thread.sleep(1000L);
                                stop();
                            } catch (Exception ignored) {
                                ;
                            }

                        }
                    })).start();
                }

            }
        });

        this.maxFirstDelay = ConfigUtils.getMaxFirstDelay(context);


    }

    /**
     * Single-process mode returns the in-memory time. Otherwise it reads the shared "tick" file
     * when the remaining wait is within maxFirstDelay, so the timing follows whichever process
     * uploaded last. Example: interval 600 with the last tick 580 s ago leaves 20 s, which is at
     * most 30, so the file is read.
     */
    private long loadLastTickTime(long exceptedDelay) {
        if (!QHConfig.isMultiProcessMode()) {
            return lastTickTime;
        }
        long now = System.currentTimeMillis();
        long span = Math.abs(now - lastTickTime) / 1000L;
        // Clamped at 0 so a gap longer than the interval never gives a negative delay.
        exceptedDelay = exceptedDelay > span ? exceptedDelay - span : 0;
        if (exceptedDelay <= maxFirstDelay) {
            try {
                String tick = FileHelper.readFile(ConfigUtils.getFile(context, "tick"));
                ReportUtils.logDebug("Timer", "get lastTickTime:" + tick);
                if (!TextUtils.isEmpty(tick)) {
                    lastTickTime = Long.parseLong(tick);
                }
            } catch (Exception ex) {
                ReportUtils.logError("Timer", "", ex);
            }
        }

        return lastTickTime;
    }

    /**
     * Does nothing while the timer is running. An interval of zero or less makes reschedule shut
     * everything down and mark the timer stopped again.
     */
    public final synchronized void start(long times) {
        ReportUtils.logDebug("Timer", "start 定时器 times: " + times);
        if (!stopped) {
            return;
        }
        stopped = false;

        uploadCount = 0;

        timerPeriod = QHConfig.isMultiProcessMode() ? 1L : times;

        // stop() shuts this executor down, and a shut-down executor rejects new tasks, so a fresh
        // one is built here.
        if (timerExecutor == null || timerExecutor.isShutdown()) {
            ThreadPools.init(context);
            timerExecutor = ThreadPools.wrap(Executors.newSingleThreadScheduledExecutor());
        }
        long interval = ReportUtils.getUploadInterval(context, QHStatAgent.DataUploadLevel.L5);
        reschedule(interval);
    }

    /**
     * cancel(false) lets a running tick finish, which matters when a tick calls this method
     * itself. The first delay is the interval minus the seconds since the last tick, clamped at 0.
     * Example: interval 60 with the last tick 45 s ago gives 15; a tick 100 s ago gives 0.
     */
    final void reschedule(final long resetInterval) {
        ReportUtils.logDebug("Timer", "上报间隔已由" + this.interval + "变更为：" + resetInterval + "秒");
        this.interval = resetInterval;
        if (this.timerFuture != null && !this.timerFuture.isCancelled()) {
            this.timerFuture.cancel(false);
        }
        if (resetInterval > 0) {
            long startTime = System.currentTimeMillis();
            long delay2 = 0;
            long last = loadLastTickTime(resetInterval);
            long gap = Math.abs(startTime - last) / 1000L;
            delay2 = resetInterval > gap ? resetInterval - gap : 0;
            ReportUtils.logDebug("Timer", "ConnectionTimer interval:" + resetInterval + ",FirstTime:" + delay2 + ",span:" + gap + ",last:" + last);
            // Example: interval 300 with the last tick 10 s ago gives a delay of 290, which is
            // over 30, so the timer stops instead of being scheduled.
            if (delay2 > maxFirstDelay) {
                stop();
                return;
            }
            this.timerFuture = this.timerExecutor.scheduleAtFixedRate(new Runnable() {
                public final void run() {
                    try {
                        // A failure here is logged and the tick still goes on to call upload().
                        long newInterval = ReportUtils.getUploadInterval(context, QHStatAgent.DataUploadLevel.L5);
                        ReportUtils.logDebug("Timer", "当前网络上报间隔为:" + interval + ",应为:" + newInterval);
                        if (newInterval != interval) {
                            reschedule(newInterval);
                        }
                    } catch (Exception ex) {
                        ReportUtils.logError("Timer", "", ex);
                    }

                    ReportUtils.logDebug("Timer", "tick 触发上报");
                    upload();
                }
            }, delay2, resetInterval, TimeUnit.SECONDS);
        } else {
            if (this.timerExecutor != null) {
                this.timerExecutor.shutdown();
            }

            if (this.uploadExecutor != null) {
                this.uploadExecutor.shutdown();
            }
            stopped = true;
        }

    }

    /**
     * Counts every call, including skipped ones. A new task is submitted only when no earlier
     * upload task is still running.
     */
    public final synchronized void upload() {
        ReportUtils.logDebug("Timer", "call method upload()");
        ++this.uploadCount;
        if (this.uploadFuture != null && !this.uploadFuture.isDone()) {
            ReportUtils.logDebug("Timer", "now is uploading data");
        } else {
            if (this.uploadExecutor == null || this.uploadExecutor.isShutdown()) {
                ThreadPools.init(context);
                this.uploadExecutor = ThreadPools.wrap(ReportUtils.newUploadExecutor());
            }

            this.uploadFuture = this.uploadExecutor.submit(new Runnable() {
                public final void run() {
                    // When HistoryManager reports it should stop, the timer is shut down and
                    // nothing is uploaded.
                    if (HistoryManager.shouldStop(context)) {
                        stop();
                    } else {
                        ProcessLock fLock = null;

                        try {
                            ReportUtils.logDebug("Timer", "try upload data");
                            // tryLock does not wait; if another process holds the lock, this round
                            // only logs "locked".
                            fLock = ProcessLock.obtain(context, "report");
                            if (fLock.tryLock()) {
                                ReportUtils.logDebug("Timer", "upload");
                                // The tick time is written before uploading, so other processes'
                                // loadLastTickTime already sees it while this upload runs.
                                lastTickTime = System.currentTimeMillis();
                                ReportUtils.logDebug("Timer", "update lastTickTime:" + lastTickTime);
                                FileHelper.writeFile(ConfigUtils.getFile(context, "tick"), String.valueOf(lastTickTime));

                                try {
                                    if (ReportUtils.isNetworkConnected(context) || pendingUpload) {
                                        do {
                                            DataUploader.upload(context);

                                            if (HistoryManager.instance == null) {
                                                HistoryManager.init(context);
                                            }

                                            HistoryManager.instance.upload();
                                            EventStore.flush();
                                            // The loop ends after 3 extra rounds, when
                                            // DataUploader has no more data, or when the network
                                            // drops.
                                            if (retryCount >= 3 || !DataUploader.hasMoreData(context) || !ReportUtils.isNetworkConnected(context)) {
                                                break;
                                            }

                                            ++retryCount;
                                        } while(true);
                                    }
                                } catch (Throwable t) {
                                    ReportUtils.logError("Timer", "", t);
                                } finally {
                                    pendingUpload = false;
                                }
                            } else {
                                ReportUtils.logDebug("Timer", "locked");
                            }
                        } catch (Throwable t) {
                            ReportUtils.logError("Timer", "", t);
                        } finally {
                            // The lock is always released, and errors while releasing it are
                            // ignored.
                            if (fLock != null) {
                                try {
                                    fLock.unlock();
                                    fLock.close();
                                } catch (Exception ignored) {
                                    ;
                                }
                            }

                        }
                    }
                }
            });
        }
    }

    /**
     * Not synchronized. cancel(true) may interrupt a running tick, and both executors are shut
     * down so the next start or upload builds new ones.
     */
    public final void stop() {
        if (this.timerFuture != null && !this.timerFuture.isCancelled()) {
            this.timerFuture.cancel(true);
        }
        if (this.timerExecutor != null && !this.timerExecutor.isShutdown()) {
            this.timerExecutor.shutdown();
        }
        if (this.uploadExecutor != null && !this.uploadExecutor.isShutdown()) {
            this.uploadExecutor.shutdown();
        }
        stopped = true;
        ReportUtils.logDebug("Timer", "stoped 定时器");
    }
}
