package com.qihoo.sdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;

import com.qihoo.sdk.report.active.OnlineReporter;
import com.qihoo.sdk.report.common.ProcessLock;
import com.qihoo.sdk.report.common.SpHelper;
import com.qihoo.sdk.report.history.HistoryManager;
import com.qihoo.sdk.report.timer.UploadTimer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class QHStatAgentTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StatsTestSupport.reset();
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    @Test
    public void onlineReporterSendsTheActivationOnce() throws Exception {
        new OnlineReporter().init(context);

        JSONObject active = StatsTestSupport.activeReport(1);
        assertNotNull(active);
        assertEquals(2, active.getInt("type"));
        assertEquals(context.getPackageName(), active.getString("pkg"));
        assertEquals("a1b2c3d4e5f60718", active.getString("androidId"));
        assertTrue(active.getString("m2").length() > 0);
        long deadline = System.currentTimeMillis() + 5000;
        while (SpHelper.getLong(context, "KEY_UPLOAD_SUCCESS_TIME_v1_online", 0) == 0
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertTrue(SpHelper.getLong(context, "KEY_UPLOAD_SUCCESS_TIME_v1_online", 0) > 0);

        // a later start with the activation delivered and the Android ID known sends nothing again
        int before = StatsTestSupport.count("/qdas/active");
        new OnlineReporter().init(context);
        Thread.sleep(1500);
        assertEquals(before, StatsTestSupport.count("/qdas/active"));
    }

    @Test
    public void aReportRunningInAnotherProcessMakesThisRoundSkip() throws Exception {
        ProcessLock other = ProcessLock.obtain(context, "appMonitorOnline");
        assertTrue(other.tryLock());
        new OnlineReporter().init(context);
        Thread.sleep(1500);
        assertNull(StatsTestSupport.lastActiveReport(1));

        other.close();
        new OnlineReporter().init(context);
        assertNotNull(StatsTestSupport.activeReport(1));
    }

    @Test
    public void retentionIsReportedOnTheThirdDayAndCounted() throws Exception {
        long now = System.currentTimeMillis();
        SpHelper.putLong(null, context, "KEY_FIRST_CALL_TIME_v1_online", now - 2 * DAY);
        SpHelper.putLong(null, context, "KEY_UPLOAD_SUCCESS_TIME_v1_online", now - 2 * DAY);
        SpHelper.putLong(null, context, "KEY_UPLOAD_HAS_ANDROID_ID_SUCCESS_TIME_v1_online", now - 2 * DAY);

        new OnlineReporter().init(context);

        JSONObject retain = StatsTestSupport.activeReport(2);
        assertNotNull(retain);
        assertEquals(2, retain.getInt("retain"));
        JSONObject event = StatsTestSupport.uploadedEvent(context, "$retain3");
        assertNotNull(event);
        assertEquals("L9", event.getString("level"));
        assertTrue(SpHelper.getLong(context, "KEY_UPLOAD_RETAIN_TIME_v1_2_online", 0) > 0);
    }

    @Test
    public void uploadTimerSendsTheRecordedEvents() throws Exception {
        Map<String, String> attrs = new HashMap<String, String>();
        attrs.put("share_type", "share2_wx_friends");
        QHStatAgent.onEvent(context, "360sdk_social_share_called", attrs);

        JSONObject event = StatsTestSupport.uploadedEvent(context, "360sdk_social_share_called");
        assertNotNull(event);
        assertEquals("share2_wx_friends", event.getJSONObject("attrs").getString("share_type"));
        JSONObject batch = new JSONObject(StubServer.last("/qdas/upload").bodyText());
        assertEquals(QHStatAgent.getM2(context), batch.getString("m2"));
    }

    @Test
    public void safeModeRecordsAndUploadsNothing() throws Exception {
        Bundle meta = new Bundle();
        meta.putBoolean("QHSTAT_SAFE_MODE", true);
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .applicationInfo.metaData = meta;

        assertTrue(HistoryManager.shouldStop(context));
        QHStatAgent.onEvent(context, "360sdk_safe_mode_event", new HashMap<String, String>());
        UploadTimer.getInstance(context).upload();
        Thread.sleep(1500);

        for (StubServer.Request request : StubServer.requests()) {
            assertTrue(request.toString(), !request.bodyText().contains("360sdk_safe_mode_event"));
        }
    }
}
