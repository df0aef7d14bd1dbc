package com.ws.gc.sdk.one;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.nextContainer;
import static com.qihoo.gamecenter.sdk.login.LoginTestSupport.signIn;
import static com.ws.gc.sdk.one.SpineTestSupport.action;
import static com.ws.gc.sdk.one.SpineTestSupport.count;
import static com.ws.gc.sdk.one.SpineTestSupport.initedBridge;
import static com.ws.gc.sdk.one.SpineTestSupport.login;
import static com.ws.gc.sdk.one.SpineTestSupport.received;
import static com.ws.gc.sdk.one.SpineTestSupport.waitFor;
import static com.ws.gc.sdk.one.SpineTestSupport.waitForCount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pellalix.unity.NirvanaPlayerActivity;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.login.dispatch.SdkVersionInfo;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;
import com.qihoo.gamecenter.sdk.suspend.SuspendTestSupport;
import com.qihoo.sdk.report.StatsTestSupport;
import com.ws.gc.sdk.one.util.Preferences;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import stubserver.CoreRoutes;
import stubserver.PassportRoutes;
import stubserver.PayRoutes;
import stubserver.QcoinRoutes;
import stubserver.StubServer;

/**
 * The game's jobs, called on the bridge as the Unity scripts call it, with the game activity as
 * UnityPlayer.currentActivity, against the server stand-in; each checks what UnitySendMessage got.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OneSdkAndroidUnityManagerTest {

    private NirvanaPlayerActivity game;

    @Before
    public void setUp() throws Exception {
        SpineTestSupport.reset();
        game = ContainerTestSupport.game();
    }

    @After
    public void tearDown() {
        SpineTestSupport.tearDown();
    }

    @Test
    public void initStartsTheSdkOnTheGameActivityAndRefusesAgain() throws Exception {
        OneSdkAndroidUnityManager bridge = initedBridge();
        assertEquals(game, LoginStat.getActivity());
        ContainerTestSupport.waitUntil(() -> SuspendTestSupport.icon(game) != null);
        View icon = SuspendTestSupport.icon(game);
        assertNotNull("the float icon shows over the game", icon);
        // ball_position 2: the top right corner
        assertEquals(Gravity.TOP | Gravity.RIGHT, ((FrameLayout.LayoutParams) ((View) icon.getParent().getParent()).getLayoutParams()).gravity);

        bridge.anUnityInitOneSDK(SpineTestSupport.INIT_JSON);
        ContainerTestSupport.idle();
        JSONObject again = received("BIZ-1100");
        assertEquals("error", again.getString("status"));
        assertEquals("REINITSDK", again.getJSONObject("error").getString("type"));

        // Another bridge without the callback object: its error goes to the object named before.
        new OneSdkAndroidUnityManager().anUnityInitOneSDK(
                "{\"biz\":\"BIZ-1100\",\"data\":{\"callback_method_name\":\"OnSdkResult\"}}");
        ContainerTestSupport.idle();
        JSONObject noObject = received("BIZ-1100");
        assertEquals("192002", noObject.getJSONObject("error").getString("code"));
    }

    @Test
    public void versionInfoAndLogSwitch() throws Exception {
        OneSdkAndroidUnityManager bridge = initedBridge();
        bridge.anUnityOneSDKAction(action("BIZ-1409", "{\"version_name\":\"2.1.0\",\"version_code\":\"210\"}"));
        bridge.anUnityOneSDKAction(action("BIZ-1403", "{}"));
        JSONObject version = waitFor("BIZ-1403").getJSONObject("data");
        assertEquals("2.1.0", version.getString("version_name"));
        assertEquals("210", version.getString("version_code"));
        assertEquals(SdkVersionInfo.SDK_VERSION_NAME, version.getJSONObject("sub_sdk").getString("version_name"));
        assertEquals(String.valueOf(SdkVersionInfo.SDK_VERSION_CODE), version.getJSONObject("sub_sdk").getString("version_code"));

        bridge.anUnityOneSDKAction(action("BIZ-1404", "{\"open_log\":\"0\"}"));
        assertEquals("success", waitFor("BIZ-1404").getString("status"));
        ShadowLog.clear();
        bridge.anUnityOneSDKAction(action("BIZ-1409", "{\"version_name\":\"2.1.1\"}"));
        ContainerTestSupport.idle();
        assertTrue(ShadowLog.getLogsForTag(OneSdkAndroidUnityManager.TAG).isEmpty());
        bridge.anUnityOneSDKAction(action("BIZ-1404", "{\"open_log\":\"1\"}"));
        bridge.anUnityOneSDKAction(action("BIZ-1409", "{\"version_name\":\"2.1.2\"}"));
        ContainerTestSupport.idle();
        assertFalse(ShadowLog.getLogsForTag(OneSdkAndroidUnityManager.TAG).isEmpty());
    }

    @Test
    public void loginReturnsTheTokenAndCancelReturnsTheBridgeError() throws Exception {
        PassportRoutes.Account account = PassportRoutes.addAccount("unity_login", "pw1", null, null, "13900000001");
        OneSdkAndroidUnityManager bridge = initedBridge();

        bridge.anUnityOneSDKAction(action("BIZ-13200", "{}"));
        ContainerTestSupport.idle();
        ContainerActivity screen = nextContainer();
        assertTrue(ContainerTestSupport.visibleTexts(ContainerTestSupport.content(screen)).contains("360账号登录"));
        screen.onBackPressed();
        ContainerTestSupport.idle();
        JSONObject cancel = received("BIZ-13200");
        assertEquals("error", cancel.getString("status"));
        assertEquals("CANCEL", cancel.getJSONObject("error").getString("type"));
        assertTrue(screen.isFinishing());

        String token = login(bridge, "unity_login", "pw1");
        assertEquals(CoreRoutes.accessToken(account), token);
        assertEquals(token, Preferences.getUserToken(game));
    }

    @Test
    public void switchAccountFromTheGameAndFromInsideTheSdk() throws Exception {
        PassportRoutes.addAccount("unity_sw_a", "pwa", null, null, "13900000002");
        PassportRoutes.Account b = PassportRoutes.addAccount("unity_sw_b", "pwb", null, null, "13900000003");
        PassportRoutes.Account c = PassportRoutes.addAccount("unity_sw_c", "pwc", null, null, "13900000004");
        OneSdkAndroidUnityManager bridge = initedBridge();
        login(bridge, "unity_sw_a", "pwa");

        bridge.anUnityOneSDKAction(action("BIZ-13202", "{}"));
        ContainerTestSupport.idle();
        ContainerActivity screen = nextContainer();
        assertTrue(ContainerTestSupport.visibleTexts(ContainerTestSupport.content(screen)).contains("切换账号"));
        signIn(screen, "unity_sw_b", "pwb");
        JSONObject switched = waitFor("BIZ-13202");
        assertEquals(CoreRoutes.accessToken(b), switched.getJSONObject("data").getString("access_token"));

        // Float menu → 福利 → 切换账号 asks for 258 without a caller: the game gets event 258 and runs
        // its own switch, whose result is the new account's token.
        ContainerTestSupport.waitUntil(() -> SuspendTestSupport.icon(game) != null);
        SuspendTestSupport.tapIcon(game);
        SuspendTestSupport.menuCell(game, "福利").performClick();
        ContainerActivity personal = nextContainer();
        ((View) ContainerTestSupport.find(ContainerTestSupport.content(personal), TextView.class, "切换账号").getParent()).performClick();
        ContainerActivity asked = nextContainer();
        assertTrue(asked.isFinishing());
        ContainerActivity screen2 = nextContainer();
        signIn(screen2, "unity_sw_c", "pwc");
        waitForCount("BIZ-13202", 2);
        assertEquals(CoreRoutes.accessToken(c), received("BIZ-13202").getJSONObject("data").getString("access_token"));
        assertEquals(c.qid, LoginSession.getQid());
    }

    @Test
    public void logoutClearsTheSessionAndTheStoredToken() throws Exception {
        PassportRoutes.addAccount("unity_out", "pwo", null, null, "13900000005");
        OneSdkAndroidUnityManager bridge = initedBridge();
        login(bridge, "unity_out", "pwo");

        bridge.anUnityOneSDKAction(action("BIZ-1201", "{}"));
        assertEquals("success", waitFor("BIZ-1201").getString("status"));
        assertNull(LoginSession.getAccessToken());
        assertEquals("", Preferences.getUserToken(game));

        // The bridge no longer counts the user as signed in.
        bridge.anUnityOneSDKAction(action("BIZ-1300", payData("1")));
        assertEquals("NOLOGIN", waitFor("BIZ-1301").getJSONObject("error").getString("type"));
        bridge.anUnityOneSDKAction(action("BIZ-1204", "{}"));
        assertEquals("NOLOGIN", waitFor("BIZ-1204").getJSONObject("error").getString("type"));
    }

    private static String payData(String uid) {
        return "{\"money_amount\":\"600\",\"product_name\":\"60钻石\",\"product_id\":\"d60\",\"app_name\":\"示例游戏\","
                + "\"app_user_name\":\"勇者\",\"app_user_id\":\"r42\",\"app_order_id\":\"o-1\""
                + (uid == null ? "" : ",\"uid\":\"" + uid + "\"") + "}";
    }

    @Test
    public void payOpensTheCashDeskAndTheUnpaidResultComesBackAsBiz1301() throws Exception {
        PassportRoutes.Account account = PassportRoutes.addAccount("unity_pay", "pwp", null, null, "13900000009");
        OneSdkAndroidUnityManager bridge = initedBridge();
        bridge.anUnityOneSDKAction(action("BIZ-1300", payData(account.qid)));
        assertEquals("NOLOGIN", waitFor("BIZ-1301").getJSONObject("error").getString("type"));

        login(bridge, "unity_pay", "pwp");
        bridge.anUnityOneSDKAction(action("BIZ-1300", payData(null)));
        ContainerTestSupport.idle();
        assertEquals("201001", received("BIZ-1301").getJSONObject("error").getString("code"));

        bridge.anUnityOneSDKAction(action("BIZ-1300", payData(account.qid)));
        ContainerTestSupport.idle();
        ContainerActivity desk = nextContainer();
        ContainerTestSupport.await(() -> ContainerTestSupport.text(ContainerTestSupport.root(desk), "收银台") != null);
        assertNotNull(ContainerTestSupport.text(ContainerTestSupport.root(desk), "商品：60钻石"));
        assertNotNull(ContainerTestSupport.text(ContainerTestSupport.root(desk), "金额：6.00元"));
        int before = count("BIZ-1301");
        ContainerTestSupport.click(ContainerTestSupport.root(desk), "支付宝");
        ContainerTestSupport.click(ContainerTestSupport.root(desk), "去支付宝付款");
        waitForCount("BIZ-1301", before + 1);
        JSONObject unpaid = received("BIZ-1301");
        assertEquals("error", unpaid.getString("status"));
        assertEquals("AL-PAY-ERROR", unpaid.getJSONObject("error").getString("code"));
        java.util.List<String> orders = PayRoutes.orderIds("zfb");
        assertEquals("UNPAID", PayRoutes.orderStatus(orders.get(orders.size() - 1)));
        assertEquals(account.qid, StubServer.last("/recharge/create_order.json").param("user_id"));
    }

    @Test
    public void qcoinPayWithThePayPasswordStaysUnpaidAndTheGameGetsTheError() throws Exception {
        PassportRoutes.Account account = PassportRoutes.addAccount("unity_qcoin", "pwq", null, null, "13900000010");
        QcoinRoutes.setQcoinPwd(account.qid, "pay-pass-1", "7", "上海");
        QcoinRoutes.setBalance(account.qid, "50");
        OneSdkAndroidUnityManager bridge = initedBridge();
        login(bridge, "unity_qcoin", "pwq");
        // the login's user config tells the SDK that the user has a Q-coin pay password
        ContainerTestSupport.await(() -> PreferenceUtils.getInt2(game, "qcoin_pwd_switch") == 1);

        bridge.anUnityOneSDKAction(action("BIZ-1300", payData(account.qid)));
        ContainerTestSupport.idle();
        ContainerActivity desk = nextContainer();
        ContainerTestSupport.await(() -> ContainerTestSupport.text(ContainerTestSupport.root(desk), "收银台") != null);
        ContainerTestSupport.click(ContainerTestSupport.root(desk), "360币");
        ContainerTestSupport.click(ContainerTestSupport.root(desk), "用360币支付");
        ContainerTestSupport.await(() -> shadowOf(desk).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(desk).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(QcoinActivity.class, started.intent).setup().get();
        ContainerTestSupport.await(() -> ContainerTestSupport.text(ContainerTestSupport.root(screen), "请输入青币支付密码") != null);
        assertNotNull(ContainerTestSupport.text(ContainerTestSupport.root(screen), "支付金额：6.00"));
        assertNotNull(ContainerTestSupport.text(ContainerTestSupport.root(screen), "青币余额：50.00"));

        EditText password = ContainerTestSupport.shown(ContainerTestSupport.root(screen), EditText.class);
        password.setText("wrong-pass");
        ContainerTestSupport.click(ContainerTestSupport.root(screen), "确认支付");
        ContainerTestSupport.await(() -> "支付密码错误".equals(ContainerTestSupport.lastToastText()));
        password.setText("pay-pass-1");
        QcoinTestSupport.tapAgain(ContainerTestSupport.text(ContainerTestSupport.root(screen), "确认支付"));
        ContainerTestSupport.await(() -> "青币扣款未完成，订单未支付".equals(ContainerTestSupport.lastToastText()));
        assertEquals(5000, QcoinRoutes.balanceFen(account.qid));

        // the user leaves the unpaid screen: the game receives the not-paid error
        shadowOf(desk).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        JSONObject unpaid = waitFor("BIZ-1301");
        assertEquals("error", unpaid.getString("status"));
    }

    @Test
    public void realNameQueryReturnsTheSignedInUsersStatus() throws Exception {
        PassportRoutes.Account account = PassportRoutes.addAccount("unity_rn", "pwr", null, null, "13900000006");
        OneSdkAndroidUnityManager bridge = initedBridge();
        login(bridge, "unity_rn", "pwr");
        CoreRoutes.setRealNameStatus(account.qid, "1");

        bridge.anUnityOneSDKAction(action("BIZ-1204", "{}"));
        JSONObject real = waitFor("BIZ-1204").getJSONObject("data");
        assertEquals(account.qid, real.getString("uid"));
        assertEquals("1", real.getString("real"));
        assertEquals(account.qid, StubServer.last("/user/check_authentication.json").param("qids"));
    }

    @Test
    public void realNameRegistrationOpens260AndReturnsItsResult() throws Exception {
        PassportRoutes.Account account = PassportRoutes.addAccount("unity_reg", "pwg", null, null, "13900000007");
        OneSdkAndroidUnityManager bridge = initedBridge();
        login(bridge, "unity_reg", "pwg");

        bridge.anUnityOneSDKAction(action("BIZ-1205", "{\"uid\":\"" + account.qid + "\"}"));
        ContainerTestSupport.idle();
        ContainerActivity page = nextContainer();
        assertEquals(260, page.getIntent().getIntExtra("function_code", 0));
        ContainerTestSupport.find(ContainerTestSupport.content(page), EditText.class, "请输入真实姓名").setText("王五");
        ContainerTestSupport.find(ContainerTestSupport.content(page), EditText.class, "请输入身份证号").setText("110101199001011234");
        ContainerTestSupport.find(ContainerTestSupport.content(page), Button.class, "完成认证").performClick();

        JSONObject real = waitFor("BIZ-1205").getJSONObject("data");
        assertEquals(account.qid, real.getString("uid"));
        assertEquals("1", real.getString("real"));
    }

    @Test
    public void roleReportSendsTheCreateRoleEvent() throws Exception {
        StatsTestSupport.freshTimer();
        PassportRoutes.addAccount("unity_role", "pwl", null, null, "13900000008");
        OneSdkAndroidUnityManager bridge = initedBridge();
        login(bridge, "unity_role", "pwl");

        bridge.anUnityOneSDKAction(action("BIZ-1402", "{\"create_role\":{\"sid\":\"7\",\"sname\":\"七区\",\"roleid\":\"r42\","
                + "\"rolename\":\"勇者\",\"rolelevel\":\"3\",\"vip\":\"1\"}}"));
        assertEquals("success", waitFor("BIZ-1402").getString("status"));
        JSONObject event = StatsTestSupport.uploadedEvent(game, "createRole");
        assertNotNull(event);
        String text = event.toString();
        assertTrue(text, text.contains("七区") && text.contains("r42") && text.contains("勇者"));
    }

    private static boolean polling() {
        for (org.robolectric.shadows.ShadowApplication.Wrapper wrapper
                : org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (wrapper.getIntentFilter().hasAction("action_app_on_top")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void quitDestroysTheSdkAndStayingAnswersTheError() throws Exception {
        OneSdkAndroidUnityManager bridge = initedBridge();
        ContainerTestSupport.waitUntil(() -> SuspendTestSupport.icon(game) != null);
        assertTrue("the message polling watches the game", polling());

        bridge.anUnityUninitOneSDK("{}");
        ContainerTestSupport.idle();
        ContainerActivity dialog = nextContainer();
        assertEquals(2059, dialog.getIntent().getIntExtra("function_code", 0));
        ContainerTestSupport.find(ContainerTestSupport.content(dialog), Button.class, "继续游戏").performClick();
        JSONObject stay = waitFor("BIZ-1101");
        assertEquals("UBTG", stay.getJSONObject("error").getString("type"));

        bridge.anUnityUninitOneSDK("{}");
        ContainerTestSupport.idle();
        dialog = nextContainer();
        ContainerTestSupport.find(ContainerTestSupport.content(dialog), Button.class, "退出游戏").performClick();
        ContainerTestSupport.idle();
        assertEquals("success", received("BIZ-1101").getString("status"));
        assertNull("the float is removed", SuspendTestSupport.icon(game));
        assertFalse("the message polling stopped", polling());
    }
}
