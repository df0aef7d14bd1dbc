package com.qihoo.gamecenter.sdk.login.task;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.app;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.game;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.intent;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.waitUntil;
import static com.qihoo.gamecenter.sdk.login.LoginTestSupport.signInThroughScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.qihoo.gamecenter.sdk.common.CallbackChecker;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.login.LoginTestSupport;
import com.qihoo.gamecenter.sdk.login.api.LoginApi;
import com.qihoo.gamecenter.sdk.login.api.LoginConfig;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;
import com.qihoo.gamecenter.sdk.login.realname.PluginPrefs;
import com.qihoo.gamecenter.sdk.matrix.Matrix;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import stubserver.CoreRoutes;
import stubserver.PassportRoutes;
import stubserver.StubServer;

/**
 * The login function codes on the execute path (257 LoginTask, 267 silent auto-login, 265 logout),
 * entered through Matrix.execute as the game calls them, and the public LoginApi.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginTasksTest {

    private final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.reset();
    }

    @Test
    public void rememberedAccountSignsInSilentlyWithoutAScreen() throws Exception {
        PassportRoutes.Account account = PassportRoutes.addAccount("silent_one", "pw1", null, null, "13900000001");
        assertNotNull(signInThroughScreen("silent_one", "pw1"));
        LoginSession.clear();

        Intent intent = intent(257);
        intent.putExtra("autologin_noui", true);
        Matrix.execute(game(), intent, data -> results.add(data));
        waitUntil(() -> !results.isEmpty());

        JSONObject result = new JSONObject(results.get(0));
        assertEquals(0, result.getInt("errno"));
        assertEquals(CoreRoutes.accessToken(account), result.getJSONObject("data").getString("access_token"));
        assertEquals(account.qid, LoginSession.getQid());
        // the QT login: getUserInfo with the stored cookies, no password
        assertEquals(account.t, LoginSession.getT());
        assertNull(shadowOf((Application) app()).getNextStartedActivity());
    }

    @Test
    public void withoutARememberedAccountTheCallOpensTheLoginScreen() throws Exception {
        Matrix.execute(game(), intent(257), data -> results.add(data));

        Intent started = shadowOf((Application) app()).getNextStartedActivity();
        assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", started.getComponent().getClassName());
        assertEquals(257, started.getIntExtra("function_code", 0));
        assertTrue(CallbackChecker.isValidCallback(started.getLongExtra("callback_id", 0L)));
        assertTrue(results.isEmpty());
    }

    @Test
    public void silentAutoLoginUsesTheStoredQt() throws Exception {
        PassportRoutes.Account account = PassportRoutes.addAccount("silent_two", "pw2", null, null, "13900000002");
        signInThroughScreen("silent_two", "pw2");
        LoginSession.clear();
        StubServer.clearRequests();

        Intent intent = intent(267);
        intent.putExtra("support_offline", true);
        Matrix.execute(game(), intent, data -> results.add(data));
        waitUntil(() -> !results.isEmpty());

        assertEquals(CoreRoutes.accessToken(account), new JSONObject(results.get(0)).getJSONObject("data").getString("access_token"));
        StubServer.Request qtLogin = StubServer.last("/api.php");
        assertTrue(qtLogin.header("Cookie").contains("T=" + account.t));
    }

    @Test
    public void silentAutoLoginOfflineReturnsTheOfflineResult() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent intent = intent(267);
        intent.putExtra("support_offline", true);
        Matrix.execute(game(), intent, data -> results.add(data));
        waitUntil(() -> !results.isEmpty());

        JSONObject result = new JSONObject(results.get(0));
        assertEquals(1, result.getInt("errno"));
        assertEquals("offline", result.getJSONObject("data").getString("mode"));
    }

    @Test
    public void logoutClearsTheSessionAndTheCurrentUser() throws Exception {
        PassportRoutes.addAccount("logout_one", "pw3", null, null, "13900000003");
        signInThroughScreen("logout_one", "pw3");
        assertNotNull(LoginSession.getAccessToken());

        Matrix.execute(game(), intent(265), data -> results.add(data));
        waitUntil(() -> !results.isEmpty());

        JSONObject result = new JSONObject(results.get(0));
        assertEquals(0, result.getInt("errno"));
        assertEquals("logout ok", result.getString("errmsg"));
        assertNull(LoginSession.getQid());
        assertNull(LoginSession.getAccessToken());
        assertNull(LoginSession.getQt());
        assertNull(PluginPrefs.getCurrentUser(app()));
        assertFalse(CurrentUser.isLoginFlag());
    }

    @Test
    public void loginApiDeliversItsStringResults() throws Exception {
        PassportRoutes.Account account = PassportRoutes.addAccount("api_one", "pw4", null, null, "13900000004");
        signInThroughScreen("api_one", "pw4");
        LoginSession.clear();

        LoginConfig config = new LoginConfig();
        config.autologinNoui = true;
        LoginApi.login(app(), config, data -> results.add(data));
        waitUntil(() -> !results.isEmpty());
        assertEquals(CoreRoutes.accessToken(account), new JSONObject(results.get(0)).getJSONObject("data").getString("access_token"));

        LoginApi.logout(app(), data -> results.add(data));
        waitUntil(() -> results.size() == 2);
        assertEquals("logout ok", new JSONObject(results.get(1)).getString("errmsg"));
    }

    @Test
    public void theBindPhoneGuideWithoutSessionCookiesStillReportsBack() throws Exception {
        PassportRoutes.Account account = PassportRoutes.addAccount("guide_one", "pw5", null, null, null);
        LoginSession.clear();
        final List<JSONObject> infos = new ArrayList<JSONObject>();
        new ModifyInfoGuidTask(game(), false, false, 2).checkAccountInfo(account.username, new ModifyInfoGuidTask.GuidCallback() {
            public boolean isCanceled() {
                return false;
            }

            public void cancel() {
            }

            public void onAccountInfo(JSONObject accountInfo) {
                infos.add(accountInfo);
            }

            public boolean shouldContinue() {
                return true;
            }
        });
        waitUntil(() -> !infos.isEmpty());
        assertEquals(1, infos.size());
        assertNull(shadowOf(game()).getNextStartedActivity());
    }
}
