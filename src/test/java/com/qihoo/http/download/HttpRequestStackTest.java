package com.qihoo.http.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;
import com.qihoo.gamecenter.sdk.common.utils.StringUtils;
import com.qihoo.http.download.model.HttpResult;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestStackTest {

    private final HttpResult[] delivered = new HttpResult[1];
    private final AtomicReference<String> replyKey = new AtomicReference<String>();

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.route("gamesdk.example/core/stack", request -> {
            String errno = request.param("errno") == null ? "0" : request.param("errno");
            String json = new JSONObject().put("errno", Integer.parseInt(errno)).put("errmsg", "bad " + errno)
                    .put("appkey", String.valueOf(request.param("appkey"))).toString();
            String key = replyKey.get();
            return StubServer.Response.text(key == null ? json : DesCrypto.encryptToBase64(json, key));
        });
    }

    private void waitDelivered() throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (delivered[0] == null) {
            ShadowLooper.idleMainLooper();
            assertTrue("delivered", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    @Test
    public void aDefaultRequestCarriesTheCommonParamsAndReadsErrno() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("q", "1");
        assertTrue(new DefaultHttpRequest().requestSync("http://gamesdk.example/core/stack?", params, null,
                result -> delivered[0] = result));
        assertNull(delivered[0].error);
        assertEquals(0, delivered[0].errno);
        assertEquals("YOUR_APP_KEY", new JSONObject(delivered[0].body).getString("appkey"));
        StubServer.Request sent = StubServer.last("/core/stack");
        assertEquals("1", sent.param("q"));
        assertEquals("100000", sent.param("appid"));
        assertNotNull(sent.param("sdkver"));
        assertTrue(sent.header("User-Agent").contains("gamesdk/"));

        params.put("errno", "5");
        delivered[0] = null;
        new DefaultHttpRequest().requestSync("http://gamesdk.example/core/stack?", params, null,
                result -> delivered[0] = result);
        assertEquals(5, delivered[0].errno);
        assertEquals("bad 5", delivered[0].errmsg);
    }

    @Test
    public void aSignedRequestSendsTheKeyAndASignatureOfItsParams() throws Exception {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("b", "2");
        params.put("a", "1");
        SignedHttpRequest request = new SignedHttpRequest();
        request.requestSync("http://gamesdk.example/core/stack?", params, null, result -> delivered[0] = result);
        String key = delivered[0].key;
        assertEquals(8, key.length());

        StubServer.Request sent = StubServer.last("/core/stack");
        assertNotNull(sent.param("rkey"));
        List<String> pairs = new ArrayList<String>();
        for (Map.Entry<String, String> entry : sent.params.entrySet()) {
            if (!entry.getKey().equals("signid") && !entry.getValue().isEmpty()) {
                pairs.add(entry.getKey() + entry.getValue());
            }
        }
        Collections.sort(pairs);
        assertEquals("sign=" + StringUtils.md5Hex(String.join("", pairs)),
                DesCrypto.decryptBase64(sent.param("signid"), key));
    }

    @Test
    public void anEncryptedRequestPostsKAndDAndDecryptsTheReply() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        EncryptedHttpRequest request = new EncryptedHttpRequest();
        replyKey.set(request.getSignKey());
        request.requestEncryptedText(activity, "http://gamesdk.example/core/stack?", null, "qid=42&amount=100",
                result -> delivered[0] = result);
        waitDelivered();
        assertEquals(0, delivered[0].errno);
        assertEquals("YOUR_APP_KEY", new JSONObject(delivered[0].body).getString("appkey"));

        StubServer.Request sent = StubServer.last("/core/stack");
        String multipart = sent.bodyText();
        assertTrue(multipart.contains("name=\"k\""));
        String part = multipart.split("name=\"d\"")[1];
        String d = part.substring(part.indexOf("\r\n\r\n") + 4);
        d = d.substring(0, d.indexOf("\r\n"));
        assertEquals("qid=42&amount=100", DesCrypto.decryptBase64(d, request.getSignKey()));
    }

    @Test
    public void fileDownloaderWritesTheServedFileAndReportsProgress() throws Exception {
        final byte[] data = "plugin bytes ".repeat(500).getBytes(StandardCharsets.UTF_8);
        StubServer.route("cdn.gamesdk.example/core/plugin.apk",
                request -> new StubServer.Response(200, "application/vnd.android.package-archive", data));
        Context context = RuntimeEnvironment.getApplication();
        File target = new File(context.getFilesDir(), "plugin.apk");
        final List<String> events = new ArrayList<String>();

        assertEquals(data.length, FileDownloader.getContentLength("http://cdn.gamesdk.example/core/plugin.apk"));
        assertTrue(FileDownloader.downloadFile("http://cdn.gamesdk.example/core/plugin.apk", target.getPath(),
                new DownloadListener() {
                    @Override
                    public void onDownloadBegin() {
                        events.add("begin");
                    }

                    @Override
                    public void onDownloadProgress(int progress) {
                        events.add(String.valueOf(progress));
                    }

                    @Override
                    public void onDownloadSuccess() {
                        events.add("success");
                    }

                    @Override
                    public void onDownloadError(int code, String msg) {
                        events.add("error");
                    }
                }));
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        assertEquals("begin", events.get(0));
        assertEquals("success", events.get(events.size() - 1));
        assertTrue(events.contains("100"));
        assertTrue(FileDownloader.getContentLength("http://cdn.gamesdk.example/core/none.apk") < 0);
    }
}
