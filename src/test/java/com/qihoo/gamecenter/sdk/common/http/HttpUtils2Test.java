package com.qihoo.gamecenter.sdk.common.http;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.net.domain.HttpResult;
import com.qihoo.gamecenter.sdk.common.net.domain.HttpTask;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.user.PluginUser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubserver.PassportRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HttpUtils2Test {

    private static final String PROFILE_URL = "http://api.box.example/10/user/profileex?";

    private Context context;
    private final HttpResult[] finished = new HttpResult[1];
    private final HttpTask task = new HttpTask() {
        @Override
        public void onFinish(HttpResult result) {
            finished[0] = result;
        }
    };

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
        setStatic(ConfigStoreFactory.class, "instance", null);
        setStatic(HttpUtils2.class, "httpHelper", null);
    }

    @After
    public void tearDown() {
        CurrentUser.clearCookie();
    }

    @Test
    public void aSignedRequestDeliversTheDecryptedProfile() throws Exception {
        PassportRoutes.Account account = PassportRoutes.addAccount("profile" + System.nanoTime(), "pw", "阿强", null, "13900000000");
        PluginUser.saveCookies(new String[] { "Q=" + account.q, "T=" + account.t });
        Map<String, String> params = new HashMap<String, String>();
        params.put("vf", "210");
        params.put("pname", context.getPackageName());

        RequestTask running = HttpUtils2.startTask(context, PROFILE_URL, params, task, "", true);
        assertNotNull(running);
        HttpExecutorTest.waitFor(() -> finished[0] != null);

        assertEquals(0, finished[0].code);
        assertEquals(0, finished[0].status);
        JSONObject user = new JSONObject(finished[0].data).getJSONObject("user");
        assertEquals(account.qid, user.getString("qid"));
        assertEquals("阿强", user.getString("nick"));
        StubServer.Request sent = StubServer.last("/10/user/profileex");
        assertEquals("SDK", sent.param("clienttype"));
        assertEquals(16, sent.param("nonce").length());
        assertEquals("210", sent.param("vf"));
    }

    @Test
    public void aUserWithoutSessionGetsTheServersStatusAndMessage() throws Exception {
        HttpUtils2.startTask(context, PROFILE_URL, new HashMap<String, String>(), task, "", true);
        HttpExecutorTest.waitFor(() -> finished[0] != null);
        assertEquals(0, finished[0].code);
        assertEquals(4010201, finished[0].status);
        assertEquals("请重新登录", finished[0].message);
    }
}
