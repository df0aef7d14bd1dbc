package com.qihoo.sdk.report.common;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.events.EventStore;
import com.qihoo.sdk.report.history.HistoryManager;
import com.qihoo.sdk.report.upload.ReportUploader;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Sends the stored events in batches to the statistics server. A batch the server did not take is
 * handed to the history, which sends it again later.
 */
public final class DataUploader
{
    private static final String TAG = "DataUploader";
    private static final int BATCH = 50;

    private DataUploader()
    {
    }

    /** Sends one batch of the stored events (those in memory are stored first). */
    public static void upload(Context context)
    {
        EventStore.flush(context);
        List<String> batch = EventStore.peek(context, BATCH);
        if (batch.isEmpty())
        {
            return;
        }
        String body;
        try
        {
            JSONArray events = new JSONArray();
            for (String line : batch)
            {
                events.put(new JSONObject(line));
            }
            JSONObject json = new JSONObject();
            json.put("appkey", FileUtils.getAppKey(context));
            json.put("pkg", context.getPackageName());
            json.put("m2", QHStatAgent.getM2(context));
            json.put("events", events);
            body = json.toString();
        }
        catch (Exception e)
        {
            ReportUtils.logError(TAG, "bad stored event, batch dropped", e);
            EventStore.remove(context, batch.size());
            return;
        }
        try
        {
            ReportUploader.post(ReportUploader.buildRequest(context, body), Constants.UPLOAD_URL);
            ReportUtils.logDebug(TAG, "uploaded " + batch.size() + " events");
        }
        catch (Exception e)
        {
            ReportUtils.logError(TAG, "upload failed, kept in history", e);
            if (HistoryManager.instance == null)
            {
                HistoryManager.init(context);
            }
            HistoryManager.instance.save(body);
        }
        EventStore.remove(context, batch.size());
    }

    public static boolean hasMoreData(Context context)
    {
        return EventStore.hasData(context);
    }
}
