package com.qihoo.gamecenter.sdk.login.plugin.modules;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.app;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.content;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.find;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.first;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.intent;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.open;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.visibleTexts;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.waitUntil;
import static com.qihoo.gamecenter.sdk.login.LoginTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.login.LoginTestSupport;
import com.qihoo.gamecenter.sdk.login.db.UserTokenDbHelper;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;
import com.qihoo.gamecenter.sdk.login.realname.PluginPrefs;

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

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginModuleTest {

    private final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.reset();
    }

    /** The game opens the login screen (257, or 258 to switch) through Matrix. */
    private ContainerActivity openLogin(int functionCode) {
        return open(intent(functionCode), data -> results.add(data));
    }

    @Test
    public void registeredAccountSignsInAndIsRemembered() throws Exception {
        PassportRoutes.Account account = PassportRoutes.addAccount("player_one", "secret1", "小一", null, "13800000001");
        ContainerActivity activity = openLogin(257);
        assertTrue(visibleTexts(content(activity)).contains("360账号登录"));

        signIn(activity, "player_one", "secret1");
        waitUntil(() -> !results.isEmpty());

        JSONObject result = new JSONObject(results.get(0));
        assertEquals(0, result.getInt("errno"));
        assertEquals(CoreRoutes.accessToken(account), result.getJSONObject("data").getString("access_token"));
        assertTrue(activity.isFinishing());

        assertEquals(account.qid, LoginSession.getQid());
        assertEquals(CoreRoutes.accessToken(account), LoginSession.getAccessToken());
        assertEquals(account.t, LoginSession.getT());
        assertEquals(account.qid, CurrentUser.getQid());
        assertEquals(LoginSession.getQt(), UserTokenDbHelper.getInstance(app()).getQtByAccount("player_one"));
        assertEquals("player_one", PluginPrefs.getMemoryUsername(app()));
        assertEquals("player_one", PluginPrefs.getCurrentUser(app()));
    }

    @Test
    public void switchAccountListsTheRememberedAccountsAndSignsInAnother() throws Exception {
        PassportRoutes.addAccount("switch_a", "pass_a", null, null, "13800000011");
        PassportRoutes.Account other = PassportRoutes.addAccount("switch_b", "pass_b", null, null, "13800000012");
        signIn(openLogin(257), "switch_a", "pass_a");
        waitUntil(() -> results.size() == 1);

        ContainerActivity activity = openLogin(258);
        assertTrue(visibleTexts(content(activity)).contains("切换账号"));
        assertEquals("switch_a", find(content(activity), EditText.class, "用户名/手机号/邮箱").getText().toString());
        android.widget.ListView list = first(content(activity), android.widget.ListView.class);
        assertNotNull(list);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("switch_a", list.getAdapter().getItem(0));

        signIn(activity, "switch_b", "pass_b");
        waitUntil(() -> results.size() == 2);
        JSONObject result = new JSONObject(results.get(1));
        assertEquals(CoreRoutes.accessToken(other), result.getJSONObject("data").getString("access_token"));
        assertEquals(other.qid, LoginSession.getQid());
        assertEquals("switch_a|switch_b", PluginPrefs.getMemoryUsername(app()));
    }

    @Test
    public void accountWithoutSecureMobileGetsTheBindPhoneFlowAfterSignIn() throws Exception {
        PassportRoutes.Account account = PassportRoutes.addAccount("no_phone", "secret3", null, null, null);
        ContainerActivity activity = openLogin(257);
        signIn(activity, "no_phone", "secret3");
        waitUntil(() -> org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity() != null);

        android.content.Intent bind = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zentero.qcoinpay.QcoinActivity", bind.getComponent().getClassName());
        assertTrue(results.isEmpty());

        // qcoinpay reports the bind: 1700 已绑定
        android.content.Intent state = new android.content.Intent(app().getPackageName() + "mg_is_caller");
        state.setPackage(app().getPackageName());
        state.putExtra("bind_state", 1700);
        app().sendBroadcast(state);
        waitUntil(() -> !results.isEmpty());

        assertEquals(0, new JSONObject(results.get(0)).getInt("errno"));
        assertTrue(com.qihoo.gamecenter.sdk.login.bindphone.util.BindUtils.isFlagSet(app(), account.qid));
        assertFalse(com.qihoo.gamecenter.sdk.login.bindphone.util.BindUtils.isRefuseBind(app()));
    }

    @Test
    public void wrongPasswordShowsThePassportErrorAndStays() throws Exception {
        PassportRoutes.addAccount("player_two", "secret2", null, null, "13800000002");
        ContainerActivity activity = openLogin(257);

        signIn(activity, "player_two", "wrong");
        waitUntil(() -> visibleTexts(content(activity)).contains("密码错误"));

        assertTrue(visibleTexts(content(activity)).contains("密码错误"));
        assertTrue(results.isEmpty());
        assertFalse(activity.isFinishing());
        assertNull(LoginSession.getAccessToken());
    }

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() throws Exception {
        ContainerActivity activity = openLogin(257);
        StubServer.clearRequests();

        signIn(activity, "", "");
        assertTrue(visibleTexts(content(activity)).contains("账号不能为空"));
        signIn(activity, "someone", "");
        assertTrue(visibleTexts(content(activity)).contains("账号或密码不能为空"));
        assertNull(StubServer.last("/api.php"));
    }

    @Test
    public void backCancelsTheLogin() throws Exception {
        ContainerActivity activity = openLogin(257);
        activity.onBackPressed();
        assertEquals(1, results.size());
        assertEquals(-1, new JSONObject(results.get(0)).getInt("errno"));
        assertTrue(activity.isFinishing());
    }
}
