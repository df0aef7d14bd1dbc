/*
 * Runs activation and retention reporting for one report type, with subclasses supplying the
 * context and the type. Lifecycle and network callbacks, wired by registerCallbacks, lead
 * subclasses to call uploadActive. uploadActive queues a task on a single-worker executor; the
 * task takes a cross-process lock named after the type, then runs checkActiveReport and then
 * checkRetainReport. Progress is kept in SpHelper under keys suffixed with the type, so the
 * first-call time, success times and per-day retention times persist between runs.
 * checkActiveReport must run first, since it writes the first-call time that the retention day
 * count is measured from.
 */
package com.qihoo.sdk.report.active;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.sdk.report.QHConfig;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.NetworkMonitor;
import com.qihoo.sdk.report.common.OaidHelper;
import com.qihoo.sdk.report.common.SpHelper;
import com.qihoo.sdk.report.common.ProcessLock;
import com.qihoo.sdk.report.common.Utils;
import com.qihoo.sdk.report.common.Constants;
import com.qihoo.sdk.report.ReportTask;
import com.qihoo.sdk.report.upload.ReportType;
import com.qihoo.sdk.report.upload.ReportUploader;
import com.qihoo.sdk.report.thread.ThreadPools;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * 激活上报逻辑
 */
public abstract class ActiveReporter
{
    /**
     * Day offsets since the first call on which a retention report is sent: 1 to 7, 13 and 14. Any
     * other offset sends nothing.
     */
    private static final List<Long> RETAIN_DAYS;

    static
    {
        RETAIN_DAYS = new ArrayList<>();
        RETAIN_DAYS.add(1L);
        RETAIN_DAYS.add(2L);
        RETAIN_DAYS.add(3L);
        RETAIN_DAYS.add(4L);
        RETAIN_DAYS.add(5L);
        RETAIN_DAYS.add(6L);
        RETAIN_DAYS.add(7L);
        RETAIN_DAYS.add(13L);
        RETAIN_DAYS.add(14L);
    }

    /**
     * Resolves to the concrete subclass's simple name, so logs show which reporter wrote them.
     */
    protected String logTag = getClass().getSimpleName();
    /**
     * Zero until the first allowed call, so that first call passes isThrottled.
     */
    protected long lastReportTime = 0L;
    /**
     * Created lazily by getExecutor and reused for every later upload.
     */
    private ExecutorService executor;

    private static boolean hasOaid()
    {
        // True only when a non-empty OAID is available at this moment; it is called repeatedly
        // while polling in checkActiveReport and uploadRetain.
        return !TextUtils.isEmpty(OaidHelper.getOaid());
    }

    private static boolean hasImei()
    {
        return !TextUtils.isEmpty(Utils.getImei());
    }

    /**
     * 注册生命周期回调
     */
    protected final void registerCallbacks(Context context, final ReporterListener listener)
    {
        // 注册网络变化回调
        NetworkMonitor.register(context, new NetworkMonitor.Callback()
        {
            @Override
            public final void onNetworkChanged(boolean available, int source)
            {
                // Network callbacks are forwarded with the source argument dropped, and a network
                // pause is ignored.
                listener.onNetworkChanged(available);
            }

            @Override
            public final void onAvailableChanged(boolean available, int source)
            {
                listener.onAvailableChanged(available);
            }

            @Override
            public final void onPaused()
            {
            }
        });

        // 注册 activity 生命周期回调
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks()
        {
            @Override
            public final void onActivityCreated(Activity activity, Bundle savedInstanceState)
            {
            }

            @Override
            public final void onActivityStarted(Activity activity)
            {
            }

            @Override
            public final void onActivityResumed(Activity activity)
            {
                // Only activity resume and pause reach the listener; the other lifecycle events
                // are ignored. The application context must be an Application for the registration
                // cast.
                listener.onResumed(activity);
            }

            @Override
            public final void onActivityPaused(Activity activity)
            {
                listener.onPaused();
            }

            @Override
            public final void onActivityStopped(Activity activity)
            {
            }

            @Override
            public final void onActivitySaveInstanceState(Activity activity, Bundle outState)
            {
            }

            @Override
            public final void onActivityDestroyed(Activity activity)
            {
            }
        });
    }

    /** 调用太频繁时避免多次调用 */
    protected final boolean isThrottled()
    {
        long currentTime = System.currentTimeMillis();
        long elapsedTime = currentTime - lastReportTime;
        // Example: with lastReportTime 100000 and a call at 120000, elapsed is 20000, below 30000,
        // so the call is throttled and lastReportTime stays 100000. A call at 130000 passes and
        // resets it.
        if (elapsedTime < 30000)
        {
            Utils.log(logTag, "调用间隔小时30秒");
            return true;
        }
        // Only an allowed call moves the window, so repeated throttled calls don't push it
        // forward.
        lastReportTime = currentTime;
        return false;
    }

    protected final void uploadActive()
    {
        Utils.log(logTag, "app active upload ");
        // The executor has one worker, so tasks submitted by repeated triggers run one after
        // another.
        getExecutor(getContext()).submit(new ReportTask(false)
        {
            @Override
            public final void execute()
                    throws Throwable
            {
                ProcessLock lock = null;
                try
                {
                    // The lock name includes the report type, so holding it blocks only uploads of
                    // the same type elsewhere. A failed tryLock skips this round instead of
                    // waiting.
                    lock = ProcessLock.obtain(getContext(), "appMonitor" + getReportType());
                    if (!lock.tryLock())
                    {
                        Utils.log(logTag, "app active is uploading");
                        return;
                    }
                    // Order matters: checkActiveReport writes the first-call time that
                    // checkRetainReport measures days from.
                    checkActiveReport();
                    checkRetainReport();
                }
                finally
                {
                    if (lock != null)
                    {
                        // Runs on every exit, including when a check throws, so the lock and its
                        // handle are released.
                        lock.unlock();
                        lock.close();
                    }
                }
            }
        });
    }

    // 检查激活上报
    public final void checkActiveReport()
            throws Exception
    {
        // The first-call time is written once and kept; later calls only read it.
        long firstCallTime = SpHelper.getLong(getContext(), buildKey("KEY_FIRST_CALL_TIME_v1", getReportType()), 0L);
        if (firstCallTime > 0L)
        {
            Utils.log(logTag, "has write first call time ");
        }
        else
        {
            SpHelper.putLong(null, getContext(), buildKey("KEY_FIRST_CALL_TIME_v1", getReportType()), System.currentTimeMillis());
        }
        // 检测是否需要上报，检测激活上报
        boolean isOaidNeedCheckAppActive = false;
        // Manual and safe mode suppress all three activation checks below, and each check re-reads
        // them.
        if (QHConfig.isManualMode(getContext()))
        {
            Utils.log(logTag, "now is manual mode");
        }
        else if (QHConfig.isSafeModel(getContext()))
        {
            Utils.log(logTag, "now is safe mode ");
        }
        else
        {
            // 查询是否上报成功
            long uploadTime = SpHelper.getLong(getContext(), buildKey("KEY_UPLOAD_SUCCESS_TIME_v1", getReportType()), 0L);
            Utils.log(logTag, "uploadTime： " + uploadTime);
            // A stored success time marks the main activation as done. After that, only the
            // Android ID and IMEI checks can upload.
            if (uploadTime > 0L)
            {
                Utils.log(logTag, "has upload success");
            }
            else if (Utils.isNetworkAvailable(getContext()))
            {
                isOaidNeedCheckAppActive = true;
            }
            else
            {
                Utils.log(logTag, "network is not available");
            }
        }
        if (isOaidNeedCheckAppActive)
        {
            // Example: a maximum wait of 5000 ms gives 5, so counts 0 to 5 are tried with a 1 s
            // sleep between them. The upload happens as soon as an OAID (API 29 and up) or an IMEI
            // appears, or unconditionally at count 5 after about 5 s. A value under 1000 gives 0
            // and uploads at once.
            int reporterCheckCount = QHConfig.getAdverActiveMaxWaitTimes() / 1000;
            for (int count = 0; count <= reporterCheckCount; ++count)
            {
                if (((Build.VERSION.SDK_INT >= 29) && hasOaid()) || hasImei() || count == reporterCheckCount)
                {
                    ReportUploader.getInstance();
                    // The number of one-second waits already done is passed as the first argument.
                    ReportUploader.uploadActive(count, Constants.ACTIVE_URL, getContext(), getReportType(), false);
                    break;
                }
                // An interrupt or other failure during the sleep is swallowed, and the loop moves
                // on to the next count.
                try
                {
                    Utils.log(logTag, "not get deviceId sleep 1000ms");
                    Thread.sleep(1000);// delay 1000ms
                }
                catch (Throwable e)
                {
                }
            }
            // When the main activation path ran, the Android ID and IMEI checks are skipped in
            // this call.
            return;
        }
        // 检测根据 androidid 是否需要上报
        boolean isAndroidIdNeedCheckAppActive = false;
        if (QHConfig.isManualMode(getContext()))
        {
            Utils.log(logTag, "checkPeriodWithAndroidId now is manual mode");
        }
        else if (QHConfig.isSafeModel(getContext()))
        {
            Utils.log(logTag, "checkPeriodWithAndroidId now is safe mode");
        }
        else if (!Utils.isNetworkAvailable(getContext()))
        {
            Utils.log(logTag, "checkPeriodWithAndroidId network is not available");
        }
        else if (SpHelper.getLong(getContext(), buildKey("KEY_UPLOAD_HAS_ANDROID_ID_SUCCESS_TIME_v1", getReportType()), 0L) <= 0L)
        {
            // Runs only while no Android ID success time is stored. Here the network is checked
            // before that flag, whereas the IMEI check below reads its flag first.
            isAndroidIdNeedCheckAppActive = true;
        }
        else
        {
            Utils.log(logTag, "checkPeriodWithAndroidId has uploaded success with androidId");
        }
        if (isAndroidIdNeedCheckAppActive)
        {
            // Skips the upload when the Android ID equals this constant string.
            if (!TextUtils.equals(Utils.getAndroidId(),"0000000000000000"))
            {
                ReportUploader.getInstance();
                // Same uploader call as the IMEI branch below.
                ReportUploader.uploadPeriodActive(Constants.ACTIVE_URL, getContext(), getReportType());
            }
            else
            {
                Utils.log(logTag, "app active is can not get androidId");
            }
        }
        // 检测根据 imei 是否需要上报
        boolean isImeiNeedCheckAppActive = false;
        if (QHConfig.isManualMode(getContext()))
        {
            Utils.log(logTag, "checkPeriodWithImei now is manual mode");
        }
        else if (QHConfig.isSafeModel(getContext()))
        {
            Utils.log(logTag, "checkPeriodWithImei now is safe mode");
        }
        else if (SpHelper.getLong(getContext(), buildKey("KEY_UPLOAD_HAS_IMEI_SUCCESS_TIME_v1", getReportType()), 0L) > 0L)
        {
            Utils.log(logTag, "checkPeriodWithImei has upload success with imei ");
        }
        else if (!Utils.isNetworkAvailable(getContext()))
        {
            Utils.log(logTag, "checkPeriodWithImei network is not available ");
        }
        else
        {
            isImeiNeedCheckAppActive = true;
        }
        if (isImeiNeedCheckAppActive)
        {
            // Without an IMEI nothing is sent and no success time is stored here, so the check
            // repeats on the next uploadActive.
            if (hasImei())
            {
                ReportUploader.getInstance();
                ReportUploader.uploadPeriodActive(Constants.ACTIVE_URL, getContext(), getReportType());
            }
            else
            {
                Utils.log(logTag, "app active is not get imei");
            }
        }
    }

    // 检测留存上报
    public final void checkRetainReport()
    {
        try
        {
            // Stays 0 in every blocked case, which means no retention upload.
            long diffDay = 0;
            // 检测是否需要上报，检测留存上报
            if (QHConfig.isManualMode(getContext()))
            {
                Utils.log(logTag, "checkRetainPeriod now is manual mode");
            }
            else if (QHConfig.isSafeModel(getContext()))
            {
                Utils.log(logTag, "checkRetainPeriod now is safe mode");
            }
            else if (!Utils.isNetworkAvailable(getContext()))
            {
                Utils.log(logTag, "checkRetainPeriod network is not available ");
            }
            else
            {
                // 读取第一次调用 api 时间
                long firstCallTime = SpHelper.getLong(getContext(), buildKey("KEY_FIRST_CALL_TIME_v1", getReportType()), 0L);
                // Both times are shifted by the zone's raw offset and divided by milliseconds per
                // day, giving local day numbers whose difference is the day count. Daylight saving
                // is not included. Example: a first call at 23:00 on one day and now at 01:00 two
                // days later gives 2, though only 26 hours passed.
                diffDay = (System.currentTimeMillis() + TimeZone.getDefault().getRawOffset()) / ((24 * 60 * 60 * 1000)) - (firstCallTime + TimeZone.getDefault().getRawOffset()) / (24 * 60 * 60 * 1000);
                Utils.log(logTag, "diffDay: " + diffDay);
                // Offsets outside RETAIN_DAYS, and days already sent, reset to 0. A missing
                // first-call time gives a huge offset that is also not listed.
                if (!RETAIN_DAYS.contains(diffDay))
                {
                    diffDay = 0L;
                }
                else if (SpHelper.getLong(getContext(), buildKey("KEY_UPLOAD_RETAIN_TIME_v1_" + (int) diffDay, getReportType()), 0L) > 0L)
                {
                    Utils.log(logTag, "checkRetainPeriod has upload Retain log ");
                    diffDay = 0L;
                }
            }
            Utils.log(logTag, "checkRetain diffDay is " + diffDay);
            if (diffDay > 0L)
            {
                uploadRetain(diffDay);
            }
        }
        catch (Throwable throwable)
        {
            // Any failure is logged and swallowed, so it never reaches the upload task.
            Utils.logError(logTag, "uploadRetain", throwable);
        }
    }

    private void uploadRetain(long diffDay)
    {
        // Waits up to five times, 1 s each, for either an IMEI with a stored IMEI success time or
        // an OAID. After the loop the retention post is sent whether or not one appeared.
        for (int i = 0; i < 5; ++i)
        {
            try
            {
                Utils.log(logTag, "currentTime: " + String.valueOf(i));
                // True when an IMEI is present and an IMEI success time is stored, which ends the
                // wait.
                boolean isImeiNeedCheckAppActive = !TextUtils.isEmpty(Utils.getImei()) && SpHelper.getLong(getContext(), buildKey("KEY_UPLOAD_HAS_IMEI_SUCCESS_TIME_v1", getReportType()), 0L) > 0L;
                if (isImeiNeedCheckAppActive)
                {
                    Utils.log(logTag, "uploadActiveWithImei has upload success with imei ");
                    Utils.log(logTag, "imei is not null " + " break");
                    break;
                }
                else if (hasOaid())
                {
                    Utils.log(logTag, "oaid " + " is not null " + " break");
                    break;
                }
                else
                {
                    Utils.log(logTag, "oaid is null " + "sleep 1000 毫秒");
                    Thread.sleep(1000L);
                }
            }
            catch (Throwable throwable)
            {
                // A failed poll or interrupted sleep is logged and counts as one of the five
                // tries.
                Utils.logError(logTag, "uploadRetain.getOAID()", throwable);
            }
        }
        try
        {
            ReportUploader.getInstance();
            Context context = getContext();
            int retainDay = (int) diffDay;
            String url = Constants.ACTIVE_URL;
            ReportType reportType = getReportType();
            // activeType 2, the type and the retain day are added to the common activation JSON
            // built with count 0.
            JSONObject json = ReportUploader.buildActiveJson(0, context, reportType);
            json.put("activeType", 2);
            json.put("type", reportType.type);
            json.put("retain", retainDay);
            Utils.log(ReportUploader.TAG, "uploadRetain json: " + json);
            ReportUploader.post(ReportUploader.buildRequest(context, json.toString()), url);
            // The day's key is written only after post returns without throwing, so a failed post
            // leaves that day open for another run on the same day.
            SpHelper.putLong(null, context, ReportUploader.buildKey("KEY_UPLOAD_RETAIN_TIME_v1_" + retainDay, reportType), System.currentTimeMillis());
            Utils.log(ReportUploader.TAG, "upload Retain log success");
            // Day 1 maps to $retain1, and every other day d maps to $retain(d+1): day 2 gives
            // $retain3 and day 14 gives $retain15.
            String eventId = retainDay == 1 ? "$retain" + 1 : "$retain" + (retainDay + 1);
            QHStatAgent.onEvent(getContext(), eventId, "", 1, QHStatAgent.DataUploadLevel.L9, QHStatAgent.SamplingPlan.NONE);
        }
        catch (Throwable throwable)
        {
            Utils.logError(logTag, "uploadReatin", throwable);
        }
    }

    /**
     * 获取线程异步上报
     */
    private ExecutorService getExecutor(Context context)
    {
        // Synchronised lazy creation keeps two concurrent callers from building two executors.
        synchronized (this)
        {
            if (executor == null)
            {
                // Core size 0, one maximum thread and an unbounded queue mean at most one worker
                // exists and tasks run in submission order. With zero keep-alive, that worker ends
                // once the queue is empty.
                ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
                ThreadPools.init(context);
                executor = ThreadPools.wrap(threadPoolExecutor);
            }
            return executor;
        }
    }

    private static String buildKey(String prefix, ReportType reportType)
    {
        // Keys end with the type's keySuffix, so each report type keeps its own first-call,
        // success and retention records.
        return prefix + "_" + reportType.keySuffix;
    }

    abstract ReportType getReportType();
    abstract Context getContext();

    /**
     * Each subclass decides whether this call is throttled or gated before uploading.
     */
    public abstract void onPaused();

    /**
     * Bridges the lifecycle and network callbacks to each subclass's own reaction.
     */
    interface ReporterListener
    {
        void onResumed(Activity activity);
        void onPaused();
        void onNetworkChanged(boolean available);
        void onAvailableChanged(boolean available);
    }
}
