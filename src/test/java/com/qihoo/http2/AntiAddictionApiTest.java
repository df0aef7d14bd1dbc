package com.qihoo.http2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.user.PluginUser;
import com.qihoo.http.download.model.HttpResult;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;

import stubserver.CoreRoutes;
import stubserver.PassportRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionApiTest {

    private PassportRoutes.Account account;
    private final String[] answer = new String[1];

    @Before
    public void setUp() {
        StubServer.start();
        account = PassportRoutes.addAccount("fcm" + System.nanoTime(), "pw", null, null, null);
        PluginUser.saveCookies(new String[] { "Q=" + account.q, "T=" + account.t });
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        LoginStat.setActivity(game);
    }

    @After
    public void tearDown() {
        CurrentUser.clearCookie();
    }

    private JSONObject check(String token, String qid) throws Exception {
        answer[0] = null;
        Intent intent = new Intent();
        intent.putExtra("function_code", 2052);
        intent.putExtra("access_token", token);
        intent.putExtra("qihoo_user_id", qid);
        AntiAddictionApi.checkAuthenticationFromIntent(intent, data -> answer[0] = data);
        long end = System.currentTimeMillis() + 30000;
        while (answer[0] == null) {
            ShadowLooper.idleMainLooper();
            assertTrue("answered", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        return new JSONObject(answer[0]);
    }

    @Test
    public void theGameGetsTheRealNameStatusOfTheUser() throws Exception {
        CoreRoutes.setRealNameStatus(account.qid, "2");
        JSONObject result = check(CoreRoutes.accessToken(account), account.qid);
        assertEquals("0", result.getString("error_code"));
        JSONObject ret = result.getJSONObject("content").getJSONArray("ret").getJSONObject(0);
        assertEquals(account.qid, ret.getString("qid"));
        assertEquals("2", ret.getString("status"));
        StubServer.Request sent = StubServer.last("/user/check_authentication.json");
        assertEquals(account.qid, sent.param("qids"));
        assertTrue(sent.header("Cookie").contains("Q=" + account.q));
    }

    @Test
    public void missingOrRejectedCredentialsGiveAnErrorJson() throws Exception {
        JSONObject noQid = check(CoreRoutes.accessToken(account), null);
        assertEquals("-1", noQid.getString("error_code"));
        assertTrue(noQid.getString("error_msg").contains("QIHOO_USER_ID"));

        JSONObject noToken = check("", account.qid);
        assertEquals("-1", noToken.getString("error_code"));
        assertTrue(noToken.getString("content").contains("ACCESS_TOKEN"));

        JSONObject rejected = check("not-a-token", account.qid);
        assertEquals(4010201, rejected.getInt("errno"));
    }

    private HttpResult postEncrypted(String token) throws Exception {
        final HttpResult[] result = new HttpResult[1];
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("qids", account.qid);
        args.put("access_token", token);
        AntiAddictionApi.postSignedRequest(AntiAddictionApi.AUTH_CHECK_URL, args, null, r -> result[0] = r);
        long end = System.currentTimeMillis() + 30000;
        while (result[0] == null) {
            ShadowLooper.idleMainLooper();
            assertTrue("answered", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        return result[0];
    }

    @Test
    public void theEncryptedCheckIsAnsweredFromItsRequest() throws Exception {
        CoreRoutes.setRealNameStatus(account.qid, "1");
        HttpResult ok = postEncrypted(CoreRoutes.accessToken(account));
        assertEquals(0, ok.errno);
        JSONObject ret = new JSONObject(ok.body).getJSONArray("ret").getJSONObject(0);
        assertEquals(account.qid, ret.getString("qid"));
        assertEquals("1", ret.getString("status"));
        assertNull("the form went encrypted", StubServer.last("/user/check_authentication.json").param("qids"));

        assertEquals(4010201, postEncrypted("not-a-token").errno);
    }
}
