package com.qihoo.gamecenter.sdk.login.agent;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.app;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.waitUntil;
import static com.qihoo.gamecenter.sdk.login.LoginTestSupport.signInThroughScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.login.LoginTestSupport;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;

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
 * The two-step login of LoginLogic: loginForResult checks the remembered account, then doLogin for
 * the same account replays it as an OAuth authorization with the session cookies.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginLogicAuthTest {

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.reset();
    }

    @Test
    public void checkedAccountIsAuthorizedWithItsCookies() throws Exception {
        PassportRoutes.Account account = PassportRoutes.addAccount("auth_one", "pw", null, null, "13200000001");
        signInThroughScreen("auth_one", "pw");
        LoginSession.clear();

        Intent intent = new Intent();
        intent.putExtra("hide_guide", true);
        LoginLogic logic = LoginLogic.create(app(), intent);
        assertTrue(logic.canAutoLoginBySdkSelf(true));
        List<AuthResult> checked = new ArrayList<AuthResult>();
        logic.loginForResult(result -> checked.add(result));
        waitUntil(() -> !checked.isEmpty());
        assertTrue(checked.get(0).getValid());

        StubServer.clearRequests();
        List<JSONObject> results = new ArrayList<JSONObject>();
        logic.doLogin(new LoginCallback() {
            @Override
            public void onResult(JSONObject result) {
                results.add(result);
            }
        }, logic.buildLoginInfo(true, false, null, null));
        waitUntil(() -> !results.isEmpty());

        assertEquals(0, results.get(0).getInt("errno"));
        assertEquals(CoreRoutes.accessToken(account), results.get(0).getJSONObject("data").getString("access_token"));
        StubServer.Request auth = StubServer.last("/oauth2/authorize.json");
        assertNotNull(auth);
        assertEquals("token", auth.param("response_type"));
        assertTrue(auth.header("Cookie").contains("T=" + account.t));
    }
}
