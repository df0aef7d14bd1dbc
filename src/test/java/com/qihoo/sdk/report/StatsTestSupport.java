package com.qihoo.sdk.report;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.setStatic;

import android.content.Context;

import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.sdk.report.timer.UploadTimer;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer;

/**
 * Waits for what reaches the stats paths of the server stand-in, and gives each test its own upload
 * timer (the timer is a process singleton bound to the first application).
 */
public final class StatsTestSupport {

    private StatsTestSupport() {
    }

    /** The server stand-in started with no request recorded, and a fresh upload timer. */
    public static void reset() throws Exception {
        StubServer.start();
        StubServer.clearRequests();
        freshTimer();
    }

    public static void freshTimer() throws Exception {
        setStatic(UploadTimer.class, "instance", null);
    }

    /**
     * The first uploaded event with this id, asking the upload timer to upload every half second and
     * waiting as long as ContainerTestSupport.waitUntil waits; null if none came.
     */
    public static JSONObject uploadedEvent(Context context, String id) {
        final long[] nextUpload = { 0 };
        final JSONObject[] found = new JSONObject[1];
        ContainerTestSupport.waitUntil(() -> {
            if (System.currentTimeMillis() >= nextUpload[0]) {
                UploadTimer.getInstance(context).upload();
                nextUpload[0] = System.currentTimeMillis() + 500;
            }
            found[0] = firstUploadedEvent(id);
            return found[0] != null;
        });
        return found[0];
    }

    private static JSONObject firstUploadedEvent(String id) {
        try {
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
            return null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The first activation-path report with this activeType, once it came; null if none came. */
    public static JSONObject activeReport(int activeType) {
        final JSONObject[] found = new JSONObject[1];
        ContainerTestSupport.waitUntil(() -> (found[0] = lastActiveReport(activeType)) != null);
        return found[0];
    }

    public static JSONObject lastActiveReport(int activeType) {
        JSONObject found = null;
        try {
            for (StubServer.Request request : StubServer.requests()) {
                if (request.path.equals("/qdas/active")) {
                    JSONObject json = new JSONObject(request.bodyText());
                    if (json.optInt("activeType") == activeType) {
                        found = json;
                    }
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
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
