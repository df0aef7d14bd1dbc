package com.qihoo.sdk.ureport.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.util.Base64;

import com.qihoo.gamecenter.sdk.common.analytics.EventReporter;
import com.qihoo.sdk.ureport.utils.SPHelper;
import com.qihoo.sdk.ureport.utils.UReportUtils;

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
public class ReportLogicTest {

    private static final String ROLE_PATH = "/7/role/rolerecord";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.clearRequests();
    }

    private int uploads() {
        int n = 0;
        for (StubServer.Request request : StubServer.requests()) {
            if (request.path.equals(ROLE_PATH)) {
                n++;
            }
        }
        return n;
    }

    /** Runs the main looper (where the client answers) until the count of role uploads reaches n. */
    private void awaitUploads(int n) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (uploads() < n && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // let the answer of the last upload be handled
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Map<String, String> role(String name) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("appid", "202001");
        map.put("appkey", "k202001");
        map.put("rolename", name);
        map.put("roleid", "r-1");
        return map;
    }

    @Test
    public void roleIsStoredAndUploadedOnlyWhenItChanged() throws Exception {
        EventReporter.reportEvent(context, "createRole", role("勇者"));
        awaitUploads(1);

        // the address check came first, then the role upload with the packed role
        assertEquals("/7/message/netcfg", StubServer.requests().get(0).path);
        StubServer.Request upload = StubServer.last(ROLE_PATH);
        byte[] packed = Base64.decode(upload.param("role"), Base64.DEFAULT);
        JSONObject sent = new JSONObject(new String(UReportUtils.getGZipUncompress(packed), "UTF-8"));
        assertEquals("createRole", sent.getString("eventname"));
        assertEquals("勇者", sent.getString("rolename"));
        assertEquals(context.getPackageName(), sent.getJSONObject("device").getString("package"));
        assertEquals("202001", sent.getJSONObject("device").getString("appid"));
        assertNotNull(upload.param("signid"));
        // the hosts of the check are kept for the next hour
        assertEquals("1", SPHelper.getValue(context, "ur_ips_max"));
        assertEquals("http://stats.example/7/role/rolerecord", SPHelper.getValue(context, "ur_url_cur"));

        // the same role again: nothing is sent
        EventReporter.reportEvent(context, "createRole", role("勇者"));
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, uploads());

        // a changed role is sent, without a new address check
        EventReporter.reportEvent(context, "createRole", role("法师"));
        awaitUploads(2);
        assertEquals(2, uploads());
        int checks = 0;
        for (StubServer.Request request : StubServer.requests()) {
            if (request.path.equals("/7/message/netcfg")) {
                checks++;
            }
        }
        assertEquals(1, checks);
    }
}
