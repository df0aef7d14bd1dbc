package com.qihoo.sdk.report;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.sdk.report.active.InitiativeReporter;
import com.qihoo.sdk.report.active.OnlineReporter;
import com.qihoo.sdk.report.common.ReportUtils;
import com.qihoo.sdk.report.common.Utils;
import com.qihoo.sdk.report.events.EventStore;
import com.qihoo.sdk.report.timer.UploadTimer;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * 统计入口：记录事件，首次带 Context 的调用启动激活/留存上报和定时上传
 */
public final class QHStatAgent
{
    private static final String TAG = "QHStatAgent";

    /** How soon recorded data goes up: the upload timer ticks at the interval of its level. */
    public enum DataUploadLevel
    {
        L5(60), L9(600);

        private final long intervalSeconds;

        DataUploadLevel(long intervalSeconds)
        {
            this.intervalSeconds = intervalSeconds;
        }

        public long getIntervalSeconds()
        {
            return intervalSeconds;
        }
    }

    /** Which events are kept: NONE samples nothing out, every event is kept. */
    public enum SamplingPlan
    {
        NONE
    }

    private static volatile Context sContext;
    private static Context sStartedFor;

    private QHStatAgent()
    {
    }

    /** The application context of the latest call that passed one, or null before that. */
    public static Context getContext()
    {
        return sContext;
    }

    public static void onEvent(Context context, String eventId, String label, int count, DataUploadLevel level,
                               SamplingPlan plan)
    {
        JSONObject event = newEvent(eventId);
        if (event == null)
        {
            return;
        }
        try
        {
            event.put("label", label == null ? "" : label);
            event.put("count", count);
            event.put("level", (level == null ? DataUploadLevel.L5 : level).name());
        }
        catch (JSONException e)
        {
            // String keys never fail
        }
        record(context, event);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes)
    {
        JSONObject event = newEvent(eventId);
        if (event == null)
        {
            return;
        }
        try
        {
            event.put("count", 1);
            event.put("level", DataUploadLevel.L5.name());
            JSONObject attrs = new JSONObject();
            if (attributes != null)
            {
                for (Map.Entry<String, String> entry : attributes.entrySet())
                {
                    if (entry.getKey() != null)
                    {
                        attrs.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
                    }
                }
            }
            event.put("attrs", attrs);
        }
        catch (JSONException e)
        {
            // String keys never fail
        }
        record(context, event);
    }

    /**
     * The device's M2 id (the SDK's device fingerprint, kept by the SDK once computed).
     */
    public static String getM2(Context context)
    {
        attach(context);
        Context ctx = context != null ? context : sContext;
        return ctx == null ? "" : FileUtils.getM2(ctx);
    }

    private static JSONObject newEvent(String eventId)
    {
        if (TextUtils.isEmpty(eventId))
        {
            return null;
        }
        JSONObject event = new JSONObject();
        try
        {
            event.put("id", eventId);
            event.put("time", System.currentTimeMillis());
        }
        catch (JSONException e)
        {
            // String keys never fail
        }
        return event;
    }

    private static void record(Context context, JSONObject event)
    {
        attach(context);
        Context app = sContext;
        if (app != null && QHConfig.isSafeModel(app))
        {
            Utils.log(TAG, "safe mode, event dropped: " + event.optString("id"));
            return;
        }
        EventStore.add(event);
        Utils.log(TAG, "event " + event);
        start(app);
    }

    private static void attach(Context context)
    {
        if (context != null)
        {
            Context app = context.getApplicationContext();
            sContext = app != null ? app : context;
        }
    }

    /**
     * Starts the activation/retention reporters and the upload timer once for an application.
     */
    private static synchronized void start(Context app)
    {
        if (app == null || sStartedFor == app)
        {
            return;
        }
        sStartedFor = app;
        new OnlineReporter().init(app);
        new InitiativeReporter().init(app);
        UploadTimer.getInstance(app).start(ReportUtils.getUploadInterval(app, DataUploadLevel.L5));
    }
}
