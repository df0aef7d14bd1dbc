package com.qihoo.sdk.report.events;

import android.content.Context;

import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.ConfigUtils;
import com.qihoo.sdk.report.common.FileHelper;
import com.qihoo.sdk.report.common.ReportUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Recorded events: kept in memory as they come, written by flush to files/qhstat/events (one JSON
 * object per line) once the agent has a context, and taken from there in upload order.
 */
public final class EventStore
{
    private static final String FILE = "events";
    private static final List<JSONObject> MEMORY = new ArrayList<JSONObject>();

    private EventStore()
    {
    }

    public static void add(JSONObject event)
    {
        synchronized (EventStore.class)
        {
            MEMORY.add(event);
        }
    }

    /** Appends the events held in memory to the file of the agent's application. */
    public static void flush()
    {
        flush(QHStatAgent.getContext());
    }

    /** Appends the events held in memory to the application's file. */
    public static void flush(Context context)
    {
        if (context == null)
        {
            return;
        }
        synchronized (EventStore.class)
        {
            if (MEMORY.isEmpty())
            {
                return;
            }
            List<String> lines = readLines(context);
            for (JSONObject event : MEMORY)
            {
                lines.add(event.toString());
            }
            if (writeLines(context, lines))
            {
                MEMORY.clear();
            }
        }
    }

    /** Up to max stored events, oldest first. */
    public static List<String> peek(Context context, int max)
    {
        synchronized (EventStore.class)
        {
            List<String> lines = readLines(context);
            return new ArrayList<String>(lines.subList(0, Math.min(max, lines.size())));
        }
    }

    /** Drops the count oldest stored events. */
    public static void remove(Context context, int count)
    {
        synchronized (EventStore.class)
        {
            List<String> lines = readLines(context);
            writeLines(context, new ArrayList<String>(lines.subList(Math.min(count, lines.size()), lines.size())));
        }
    }

    public static boolean hasData(Context context)
    {
        synchronized (EventStore.class)
        {
            return !MEMORY.isEmpty() || !readLines(context).isEmpty();
        }
    }

    private static List<String> readLines(Context context)
    {
        List<String> lines = new ArrayList<String>();
        try
        {
            String text = FileHelper.readFile(ConfigUtils.getFile(context, FILE));
            if (text != null)
            {
                for (String line : text.split("\n"))
                {
                    if (line.trim().length() > 0)
                    {
                        lines.add(line);
                    }
                }
            }
        }
        catch (Exception e)
        {
            ReportUtils.logError("EventStore", "read", e);
        }
        return lines;
    }

    private static boolean writeLines(Context context, List<String> lines)
    {
        try
        {
            File file = ConfigUtils.getFile(context, FILE);
            StringBuilder sb = new StringBuilder();
            for (String line : lines)
            {
                sb.append(line).append('\n');
            }
            FileHelper.writeFile(file, sb.toString());
            return true;
        }
        catch (Exception e)
        {
            ReportUtils.logError("EventStore", "write", e);
            return false;
        }
    }
}
