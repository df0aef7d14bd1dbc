package com.qihoo.gamecenter.sdk.common.http;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.setStatic;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.domain.DomainHostManager;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.user.PluginUserProxy;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.CoreRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpExecutorTest {

    private Context context;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        StubServer.clearRequests();
        context = RuntimeEnvironment.getApplication();
        setStatic(DomainHostManager.class, "instance", null);
        StubServer.route("gamesdk.example/core/echo", request -> StubServer.Response.json(new JSONObject()
                .put("method", request.method).put("form", new JSONObject(request.params))
                .put("cookie", String.valueOf(request.header("Cookie"))).toString())
                .header("Set-Cookie", "Q=u%3Dtester; path=/"));
        StubServer.route("gamesdk.example/core/status/", request -> {
            int code = Integer.parseInt(request.path.substring(request.path.lastIndexOf('/') + 1));
            return new StubServer.Response(code, "application/json",
                    ("{\"error\":\"server says " + code + "\"}").getBytes(StandardCharsets.UTF_8));
        });
    }

    @After
    public void tearDown() {
        CurrentUser.clearCookie();
    }

    @Test
    public void getAndFormPostGiveTheEnvelopeAndKeepTheCookies() throws Exception {
        HttpExecutor executor = new HttpExecutor(context);

        JSONObject get = new JSONObject(executor.getText("http://gamesdk.example/core/echo?x=1"));
        assertEquals("0", get.getString("error_code"));
        assertEquals("GET", get.getJSONObject("content").getString("method"));
        assertEquals("1", get.getJSONObject("content").getJSONObject("form").getString("x"));
        // The response's Q cookie goes to the user's store too.
        assertTrue(PluginUserProxy.getCookie().contains("Q=u%3Dtester"));

        Map<String, String> form = new HashMap<String, String>();
        form.put("a", "中文 1");
        form.put("empty", "");
        JSONObject post = new JSONObject(executor.postForm("http://gamesdk.example/core/echo", form));
        JSONObject content = post.getJSONObject("content");
        assertEquals("0", post.getString("error_code"));
        assertEquals("POST", content.getString("method"));
        assertEquals("中文 1", content.getJSONObject("form").getString("a"));
        assertFalse(content.getJSONObject("form").has("empty"));
        assertTrue(content.getString("cookie").startsWith("Q=u%3Dtester"));
    }

    @Test
    public void failuresGiveTheirStateCodeAndTheServersMessage() throws Exception {
        HttpExecutor executor = new HttpExecutor(context);

        JSONObject notFound = new JSONObject(executor.getText("http://gamesdk.example/core/status/404"));
        assertEquals("2", notFound.getString("error_code"));
        assertEquals("server says 404", notFound.getString("error_msg"));
        // A non-2xx reply is sent again twice before it counts.
        int sent = 0;
        for (StubServer.Request request : StubServer.requests()) {
            sent += request.path.equals("/core/status/404") ? 1 : 0;
        }
        assertEquals(3, sent);

        assertEquals("7", new JSONObject(executor.postForm("http://gamesdk.example/core/status/503",
                new HashMap<String, String>())).getString("error_code"));
        assertEquals("4", new JSONObject(executor.getText("http://gamesdk.example/core/status/408"))
                .getString("error_code"));
        assertEquals("8", new JSONObject(executor.getText("http://no-such-host.example/x")).getString("error_code"));
        assertEquals("1", new JSONObject(executor.getText("")).getString("error_code"));
    }

    @Test
    public void aServerThatDoesNotAnswerGivesTheTimeoutState() throws Exception {
        StubServer.route("gamesdk.example/core/slow", request -> {
            Thread.sleep(17000);
            return StubServer.Response.json("{}");
        });
        JSONObject result = new JSONObject(new HttpExecutor(context).getText("http://gamesdk.example/core/slow"));
        assertEquals("4", result.getString("error_code"));
    }

    @Test
    public void aHijackedHostIsAskedOnceMoreThroughItsTableAddress() throws Exception {
        // The server's table gives games.example under the loopback's name, so the DNS answer
        // (127.0.0.1) is not among its addresses: the host counts as hijacked.
        CoreRoutes.setHostAddress("games.example", "localhost");
        final AtomicInteger calls = new AtomicInteger();
        StubServer.route("games.example/core/flaky", request -> calls.incrementAndGet() <= 3
                ? StubServer.Response.status(503)
                : StubServer.Response.json("{\"ok\":1}"));
        try {
            PreferenceUtils.putLongInFile(context, "host_cfg_update_ts", System.currentTimeMillis() - 2 * 86400000L,
                    "qihoo_hosts_cfg");
            DomainHostManager.getInstance(context).updateHosts();
            waitFor(() -> !context.getSharedPreferences("qihoo_hosts_cfg", 0).getString("host_cfg", "").isEmpty());
            assertTrue(DomainHostManager.getInstance(context).isHijacked("http://games.example/core/flaky"));

            JSONObject result = new JSONObject(new HttpExecutor(context).getText("http://games.example/core/flaky"));
            assertEquals("0", result.getString("error_code"));
            assertEquals(1, result.getJSONObject("content").getInt("ok"));
            assertEquals(4, calls.get());
        } finally {
            CoreRoutes.setHostAddress("games.example", null);
        }
    }

    @Test
    public void downloadToFileWritesTheServedFileThroughATempFile() throws Exception {
        final byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i % 251);
        }
        StubServer.route("cdn.gamesdk.example/core/files/game.bin",
                request -> new StubServer.Response(200, "application/octet-stream", data));
        File target = new File(context.getFilesDir(), "dl/sub/game.bin");

        String path = HttpExecutor.downloadToFile("http://cdn.gamesdk.example/core/files/game.bin", target.getPath());
        assertEquals(target.getPath(), path);
        assertArrayEquals(data, Files.readAllBytes(target.toPath()));
        assertFalse(new File(target.getPath() + ".temp").exists());

        File missing = new File(context.getFilesDir(), "dl/missing.bin");
        assertNull(HttpExecutor.downloadToFile("http://cdn.gamesdk.example/core/files/missing.bin", missing.getPath()));
        assertFalse(missing.exists());
        assertFalse(new File(missing.getPath() + ".temp").exists());

        StubServer.route("cdn.gamesdk.example/core/files/broken.bin", request -> new StubServer.Response(500,
                "text/html", "<h1>Internal Server Error</h1>".getBytes(StandardCharsets.UTF_8)));
        File broken = new File(context.getFilesDir(), "dl/broken.bin");
        assertNull(HttpExecutor.downloadToFile("http://cdn.gamesdk.example/core/files/broken.bin", broken.getPath()));
        assertFalse(broken.exists());
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            ShadowLooper.idleMainLooper();
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }
}
