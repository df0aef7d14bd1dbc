package com.qihoo.sdk.report;

import android.content.Context;

import com.qihoo.sdk.report.timer.UploadTimer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;

import stubserver.StubServer;

/**
 * Waits for what reaches the stats paths of the server stand-in, and gives each test its own upload
 * timer (the timer is a process singleton bound to the first application).
 */
public final class StatsTestSupport {

    private StatsTestSupport() {
    }

    public static void freshTimer() throws Exception {
        Field field = UploadTimer.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /**
     * The first uploaded event with this id, asking the upload timer to upload every half second and
     * waiting up to 15 s; null if none came.
     */
    public static JSONObject uploadedEvent(Context context, String id) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        long nextUpload = 0;
        while (System.currentTimeMillis() < deadline) {
            if (System.currentTimeMillis() >= nextUpload) {
                UploadTimer.getInstance(context).upload();
                nextUpload = System.currentTimeMillis() + 500;
            }
            for (StubServer.Request request : StubServer.requests()) {
                if (!request.path.equals("/qdas/upload")) {
                    continue;
                }
                JSONArray events = new JSONObject(request.bodyText()).getJSONArray("events");
                for (int i = 0; i < events.length(); i++) {
                    if (id.equals(events.getJSONObject(i).optString("id"))) {
                        return events.getJSONObject(i);
                    }
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The first activation-path report with this activeType, waiting up to 15 s; null if none came. */
    public static JSONObject activeReport(int activeType) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < deadline) {
            JSONObject found = lastActiveReport(activeType);
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        return null;
    }

    public static JSONObject lastActiveReport(int activeType) throws Exception {
        JSONObject found = null;
        for (StubServer.Request request : StubServer.requests()) {
            if (request.path.equals("/qdas/active")) {
                JSONObject json = new JSONObject(request.bodyText());
                if (json.optInt("activeType") == activeType) {
                    found = json;
                }
            }
        }
        return found;
    }

    public static int count(String path) {
        int n = 0;
        for (StubServer.Request request : StubServer.requests()) {
            if (request.path.equals(path)) {
                n++;
            }
        }
        return n;
    }
}
