package com.qihoo.gamecenter.sdk.common.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.user.PluginUser;
import com.qihoo.gamecenter.sdk.common.user.PluginUserProxy;
import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AsyncJsonTaskTest {

    /** A task of the kind the pay and support areas write: POST user_id, read the server's reply. */
    static class UserTask extends BaseTask<JSONObject> {
        UserTask(Context context, ResponseCallback<JSONObject> callback) {
            super(context, callback, true);
        }

        @Override
        protected String getPostUrl() {
            return "http://gamesdk.example/core/task";
        }

        @Override
        protected Map<String, String> getParams(Context ctx, String... param) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", getArg(0, param));
            return params;
        }

        @Override
        protected JSONObject parseContent(JSONObject content) {
            return content;
        }
    }

    private final String[] delivered = new String[3];
    private final BaseTask.ResponseCallback<JSONObject> callback = (code, msg, content) -> {
        delivered[0] = String.valueOf(code);
        delivered[1] = msg;
        delivered[2] = String.valueOf(content);
    };

    @Before
    public void setUp() {
        StubServer.start();
        StubServer.route("gamesdk.example/core/task", request -> {
            String user = request.param("user_id");
            JSONObject reply = user.startsWith("40")
                    ? new JSONObject().put("error_code", Integer.parseInt(user)).put("error", "登录已失效")
                    : new JSONObject().put("error_code", 0).put("user_id", user);
            String key = request.param("key");
            return key == null ? StubServer.Response.json(reply.toString())
                    : StubServer.Response.text(DesCrypto.encryptToBase64(reply.toString(), key));
        });
    }

    @After
    public void tearDown() {
        CurrentUser.clearCookie();
    }

    @Test
    public void aTaskDeliversTheServersContentOnce() throws Exception {
        new UserTask(RuntimeEnvironment.getApplication(), callback).execute("42");
        HttpExecutorTest.waitFor(() -> delivered[0] != null);
        assertEquals("0", delivered[0]);
        assertEquals("42", new JSONObject(delivered[2]).getString("user_id"));
    }

    @Test
    public void aRejectedSessionOpensTheContainerAndLogsTheUserOut() throws Exception {
        int[][] codes = { { 4010202, 4010201 }, { 4009913, 4009911 } };
        for (int[] code : codes) {
            PluginUser.saveCookies(new String[] { "Q=u%3Dtester", "T=abc" });
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            UserTask task = new UserTask(activity, callback);
            task.execute(String.valueOf(code[0]));
            HttpExecutorTest.waitFor(() -> task.getStatus() == android.os.AsyncTask.Status.FINISHED);

            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", started.getComponent().getClassName());
            assertEquals(code[1], started.getIntExtra("action_code", 0));
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);
            assertTrue(TextUtils.isEmpty(PluginUserProxy.getCookie()));
            assertNull(delivered[0]);
            // with no SDK screen on top, the new container has no page and closes
            assertTrue(Robolectric.buildActivity(ContainerActivity.class, started).setup().get().isFinishing());
        }
    }

    @Test
    public void theFamiliesHooksSendABodyAndDecryptAnEncryptedReply() throws Exception {
        final String key = "k3Y9x2Qa";
        UserTask encrypted = new UserTask(RuntimeEnvironment.getApplication(), callback) {
            @Override
            protected String getPostBody(Context ctx, String... param) {
                encoding = key;
                return "user_id=" + getArg(0, param) + "&key=" + key + "&note=%E4%B8%AD";
            }

            @Override
            protected boolean isEncrypted() {
                return true;
            }
        };
        encrypted.execute("77");
        HttpExecutorTest.waitFor(() -> delivered[0] != null);
        assertEquals("77", new JSONObject(delivered[2]).getString("user_id"));
        assertEquals("中", StubServer.last("/core/task").param("note"));

        delivered[0] = null;
        UserTask noUrl = new UserTask(RuntimeEnvironment.getApplication(), callback) {
            @Override
            protected String getPostUrl() {
                return null;
            }

            @Override
            protected String getLocalFallback(Context ctx, String... param) {
                return "{\"error_code\":0,\"error_msg\":\"local\",\"content\":{\"user_id\":\"cached\"}}";
            }
        };
        noUrl.execute("1");
        HttpExecutorTest.waitFor(() -> delivered[0] != null);
        assertEquals("local", delivered[1]);
        assertEquals("cached", new JSONObject(delivered[2]).getString("user_id"));
    }
}
