package com.qihoo.gamecenter.sdk.common.http;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.setStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.qihoo.gamecenter.sdk.common.account.PassportUrlBuilder;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.user.PluginUser;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

import stubserver.CoreRoutes;
import stubserver.PassportRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OkHttpServerAgentWrapTest {

    private static final String AUTHORIZE = "https://openapi.account.example/oauth2/authorize.json?client_id=key"
            + "&response_type=%s&redirect_uri=oob&state=test_state111&scope=basic";

    private Context context;
    private PassportRoutes.Account account;

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        context = RuntimeEnvironment.getApplication();
        setStatic(ConfigStoreFactory.class, "instance", null);
        account = PassportRoutes.addAccount("agent" + System.nanoTime(), "pw", "小明", "m@example.com", "13800000000");
        PluginUser.saveCookies(new String[] { "Q=" + account.q, "T=" + account.t });
    }

    @After
    public void tearDown() {
        CurrentUser.clearCookie();
    }

    @Test
    public void aPassportCallReturnsTheDecryptedContent() throws Exception {
        Map<String, String> call = new HashMap<String, String>();
        call.put("method", "CommonAccount.getUserInfo");
        String url = PassportUrlBuilder.buildSignedUrl(call, FileUtils.getFrom(context));

        JSONObject content = new JSONObject(OkHttpServerAgentWrap.request(context, url));
        assertEquals(0, content.getInt("errno"));
        assertEquals(account.username, content.getJSONObject("data").getString("username"));
        assertEquals("小明", content.getJSONObject("data").getString("nickname"));
    }

    @Test
    public void theAuthorizeRedirectTurnsIntoTokenOrCode() throws Exception {
        JSONObject token = new JSONObject(OkHttpServerAgentWrap.request(context, String.format(AUTHORIZE, "token"),
                ConfigStoreFactory.MODE_TOKEN, false)).getJSONObject("content");
        assertEquals(CoreRoutes.accessToken(account), token.getString("access_token"));
        assertEquals("test_state111", token.getString("state"));
        assertEquals("36000", token.getString("expires_in"));
        assertEquals("", token.getString("scope"));
        assertFalse(token.getString("refresh_token").isEmpty());

        JSONObject code = new JSONObject(OkHttpServerAgentWrap.request(context, String.format(AUTHORIZE, "code"),
                ConfigStoreFactory.MODE_CODE, false)).getJSONObject("content");
        assertFalse(code.getString("code").isEmpty());
        assertEquals("test_state111", code.getString("state"));
    }

    @Test
    public void aFailedRequestIsNormalisedToErrnoAndErrmsg() throws Exception {
        StubServer.route("gamesdk.example/core/agent/404", request -> StubServer.Response.status(404));
        JSONObject content = new JSONObject(OkHttpServerAgentWrap.request(context, "http://gamesdk.example/core/agent/404"));
        assertEquals(-2, content.getInt("errno"));
        assertFalse(content.getString("errmsg").isEmpty());

        JSONObject whole = new JSONObject(OkHttpServerAgentWrap.request(context, "http://no-such-host.example/x", false));
        assertEquals("8", whole.getString("error_code"));
        assertEquals(-1, whole.getJSONObject("content").getInt("errno"));
    }
}
