package com.zentero.framework.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.zentero.framework.http.response.TextResponseHandler;
import com.zentero.qcoinpay.QcoinTestSupport;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpClientTest {
    private static final String ECHO = "https://content.payservice.example/test/echo";

    /** Records what reached the handler and on which thread. */
    private static class Recorder extends TextResponseHandler {
        final List<String> events = new ArrayList<String>();
        String body;
        boolean onMainThread = true;

        @Override
        public void onSuccess(Header[] headers, String content) {
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            body = content;
            events.add("success");
        }

        @Override
        public void onFailed(int errorCode) {
            onMainThread &= Looper.myLooper() == Looper.getMainLooper();
            events.add("failed " + errorCode);
        }

        @Override
        public void onCancel() {
            events.add("cancel");
        }

        @Override
        public void onFinish() {
            events.add("finish");
        }
    }

    private Activity activity;

    @Before
    public void setUp() {
        QcoinTestSupport.startServer();
        StubServer.route("content.payservice.example/test/echo", request -> StubServer.Response.json(new JSONObject()
                .put("method", request.method).put("query", request.query == null ? "" : request.query)
                .put("type", request.header("Content-Type") == null ? "" : request.header("Content-Type"))
                .put("body", request.bodyText()).toString()));
        StubServer.route("content.payservice.example/test/slow", request -> {
            Thread.sleep(1500);
            return StubServer.Response.json("{}");
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void getAndPostDeliverTheReplyOnTheUiThread() throws Exception {
        Recorder get = new Recorder();
        new AsyncHttpClient(activity).get(ECHO, new RequestParams("a", "1", "b", "x y"), get);
        ContainerTestSupport.await(() -> get.events.contains("finish"));
        JSONObject reply = new JSONObject(get.body);
        assertEquals("GET", reply.getString("method"));
        assertEquals("a=1&b=x%20y", reply.getString("query"));
        assertTrue(get.onMainThread);

        Recorder form = new Recorder();
        new AsyncHttpClient(activity).post(ECHO, new RequestParams("name", "青币", "n", "2"), form);
        ContainerTestSupport.await(() -> form.events.contains("finish"));
        reply = new JSONObject(form.body);
        assertEquals("POST", reply.getString("method"));
        assertTrue(reply.getString("type").startsWith("application/x-www-form-urlencoded"));
        assertEquals("青币", StubServer.last("/test/echo").param("name"));

        File file = File.createTempFile("upload", ".txt");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("file content".getBytes(StandardCharsets.UTF_8));
        }
        RequestParams parts = new RequestParams("title", "report");
        parts.putFile("log", file, "log.txt");
        parts.putStream("shot", new ByteArrayInputStream("stream content".getBytes(StandardCharsets.UTF_8)), "shot.bin");
        Recorder multipart = new Recorder();
        new AsyncHttpClient(activity).post(ECHO, parts, multipart);
        ContainerTestSupport.await(() -> multipart.events.contains("finish"));
        reply = new JSONObject(multipart.body);
        assertTrue(reply.getString("type").startsWith("multipart/form-data"));
        String body = reply.getString("body");
        assertTrue(body, body.contains("name=\"title\"") && body.contains("report"));
        assertTrue(body, body.contains("filename=\"log.txt\"") && body.contains("file content"));
        assertTrue(body, body.contains("filename=\"shot.bin\"") && body.contains("stream content"));
        assertEquals("[success, finish]", multipart.events.toString());
    }

    @Test
    public void failuresMapToTheirCodesAndCancelAllStopsTheRequests() throws Exception {
        Recorder missing = new Recorder();
        new AsyncHttpClient(activity).get("https://content.payservice.example/test/none", missing);
        ContainerTestSupport.await(() -> missing.events.contains("finish"));
        assertEquals("[failed 8, finish]", missing.events.toString());

        Recorder refused = new Recorder();
        new AsyncHttpClient(activity).get("http://content.payservice.example:81/test/echo", refused);
        ContainerTestSupport.await(() -> refused.events.contains("finish"));
        assertEquals("[failed 2, finish]", refused.events.toString());

        // a certificate that does not name the host fails; the request is not sent again over http
        Recorder insecure = new Recorder();
        new AsyncHttpClient(activity).get("https://api.gamebox.360.cn/9/coupon/exchange", insecure);
        ContainerTestSupport.await(() -> insecure.events.contains("finish"));
        assertEquals("[failed 6, finish]", insecure.events.toString());

        Recorder late = new Recorder();
        AsyncHttpClient client = new AsyncHttpClient(activity);
        client.setTimeout(300);
        client.get("https://content.payservice.example/test/slow", late);
        ContainerTestSupport.await(() -> !late.events.isEmpty());
        assertEquals("[failed 3]", late.events.toString());

        Recorder canceled = new Recorder();
        new AsyncHttpClient(activity).post("https://content.payservice.example/test/slow", new RequestParams(), canceled);
        RequestRegistry.cancelAll(activity);
        ContainerTestSupport.await(() -> !canceled.events.isEmpty());
        Thread.sleep(1700);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[cancel]", canceled.events.toString());
    }
}
