package com.qihoo.gamecenter.sdk.login.agent;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.app;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.waitUntil;
import static com.qihoo.gamecenter.sdk.login.LoginTestSupport.signInThroughScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.OkHttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.login.LoginTestSupport;
import com.qihoo.gamecenter.sdk.login.task.GetVerifyTask;
import com.qihoo.gamecenter.sdk.login.task.ModifyUserNameTask;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import stubserver.LoginRoutes;
import stubserver.PassportRoutes;
import stubserver.StubServer;

/**
 * The passport requests outside the sign-in itself: SMS code, captcha, user name, new password.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PassportRequestsTest {

    private final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.reset();
    }

    private void fetchSmsCode(String account) throws Exception {
        new SmsCodeFetcher(app(), "").fetchSmsCode(1, account, SmsCodeFetcher.SmsSendType.AlwaysSend, msg -> results.add(msg));
        waitUntil(() -> !results.isEmpty());
    }

    @Test
    public void smsCodeIsRequestedAndItsResultPosted() throws Exception {
        fetchSmsCode("13412340000");
        assertEquals(0, new JSONObject(results.get(0)).getInt("errno"));
        assertNotNull(LoginRoutes.lastSmsCode("13412340000"));

        results.clear();
        new SmsCodeFetcher(app(), "").fetchSmsCode(1, "13412340001", SmsCodeFetcher.SmsSendType.AccountExist, msg -> results.add(msg));
        waitUntil(() -> !results.isEmpty());
        assertEquals(LoginRoutes.ERRNO_ACCOUNT_NOT_EXIST, new JSONObject(results.get(0)).getInt("errno"));
    }

    @Test
    public void captchaComesBackWithItsSession() throws Exception {
        new GetVerifyTask(app(), new Intent()).execute2((result, context) -> results.add(result));
        waitUntil(() -> !results.isEmpty());
        JSONObject content = new JSONObject(results.get(0)).getJSONObject("content");
        assertTrue(content.getString("sc").length() > 0);
        assertTrue(content.getString("bitmap").length() > 0);
    }

    @Test
    public void userNameChangeIsSentWithTheSessionCookies() throws Exception {
        PassportRoutes.Account account = PassportRoutes.addAccount("rename_me", "pw", null, null, "13412340002");
        signInThroughScreen("rename_me", "pw");
        ModifyUserNameTask task = new ModifyUserNameTask(app(), new Intent());
        task.setUserName("new_name");
        task.execute2((result, context) -> results.add(result));
        waitUntil(() -> !results.isEmpty());

        JSONObject content = new JSONObject(results.get(0)).getJSONObject("content");
        assertEquals(0, content.getInt("errno"));
        assertEquals("new_name", content.getString("username"));
        assertTrue(StubServer.last("/api.php").header("Cookie").contains("T=" + account.t));
    }

    @Test
    public void newPasswordBySmsCodeAndByTokenSignIn() throws Exception {
        PassportRoutes.addAccount("13412340003", "old", null, null, "13412340003");
        fetchSmsCode("13412340003");
        String url = LoginUtils.getSetNewPwdUrl(app(), "13412340003", LoginRoutes.lastSmsCode("13412340003"), "newpw1", "");
        assertEquals(0, new JSONObject(OkHttpServerAgentWrap.request(app(), url, (String) null)).getInt("errno"));
        assertEquals(0, new JSONObject(signInThroughScreen("13412340003", "newpw1")).getInt("errno"));

        results.clear();
        fetchSmsCode("13412340003");
        url = LoginUtils.getResetPwdByTokenUrl(app(), "13412340003", "wrong", "newpw2", "");
        assertEquals(4010207, new JSONObject(OkHttpServerAgentWrap.request(app(), url, (String) null)).getInt("errno"));
        url = LoginUtils.getResetPwdByTokenUrl(app(), "13412340003", LoginRoutes.lastSmsCode("13412340003"), "newpw2", "");
        assertEquals(0, new JSONObject(OkHttpServerAgentWrap.request(app(), url, (String) null)).getInt("errno"));
        LoginTestSupport.reset();
        assertEquals(0, new JSONObject(signInThroughScreen("13412340003", "newpw2")).getInt("errno"));
    }
}
