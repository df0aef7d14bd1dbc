package com.qihoo.gamecenter.sdk.common.netprobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.qihoo.sdk.report.StatsTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class NetConnTestTaskTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        StatsTestSupport.reset();
    }

    private void runProbe(HashMap<String, String> params, String url, String tag) throws Exception {
        new NetConnTestTask(params, url, tag, context).execute();
        long deadline = System.currentTimeMillis() + 10000;
        while (!params.containsKey("err_retry_status") && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void probeAfterAFailedRequestIsReported() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("err_url", "https://openapi.sdkhost.example/user/me");
        runProbe(params, null, "360sdk_net_retry_probe");

        assertEquals("http://u.sdkhost.example/", params.get("err_retry_url"));
        assertEquals("网络请求成功", params.get("err_retry_status"));
        boolean probed = false;
        for (StubServer.Request request : StubServer.requests()) {
            probed |= request.host.equals("u.sdkhost.example");
        }
        assertTrue(probed);
        JSONObject attrs = StatsTestSupport.uploadedEvent(context, "360sdk_net_retry_probe").getJSONObject("attrs");
        assertEquals("网络请求成功", attrs.getString("err_retry_status"));
        assertEquals("https://openapi.sdkhost.example/user/me", attrs.getString("err_url"));
    }

    @Test
    public void probeThatGetsNoOkIsAFailure() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        runProbe(params, "http://openapi.sdkhost.example/no-such-page", "360sdk_net_retry_probe_fail");

        assertEquals("网络请求失败", params.get("err_retry_status"));
        assertEquals("网络请求失败", StatsTestSupport.uploadedEvent(context, "360sdk_net_retry_probe_fail")
                .getJSONObject("attrs").getString("err_retry_status"));
    }
}
