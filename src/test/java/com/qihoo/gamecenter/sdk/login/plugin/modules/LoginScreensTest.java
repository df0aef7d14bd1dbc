package com.qihoo.gamecenter.sdk.login.plugin.modules;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.app;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.content;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.find;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.first;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.game;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.intent;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.nextContainer;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.open;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.visibleTexts;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.waitUntil;
import static com.qihoo.gamecenter.sdk.login.LoginTestSupport.signInThroughScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.utils.RealNamePrefs;
import com.qihoo.gamecenter.sdk.login.LoginTestSupport;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;
import com.qihoo.gamecenter.sdk.login.realname.RealNameRegisterUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import stubserver.CoreRoutes;
import stubserver.LoginRoutes;
import stubserver.PassportRoutes;
import stubserver.StubServer;

/**
 * The other screens the login dispatcher opens: 260 real-name verification, 263 web page,
 * 269 welcome for a target account, 271 phone registration.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginScreensTest {

    private final List<String> results = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.reset();
    }

    @Test
    public void realNameVerificationSendsNameAndIdNumber() throws Exception {
        PassportRoutes.Account account = PassportRoutes.addAccount("real_one", "pw", null, null, "13600000001");
        signInThroughScreen("real_one", "pw");
        ContainerActivity activity = open(intent(260), data -> results.add(data));
        assertTrue(visibleTexts(content(activity)).contains("完成认证"));

        find(content(activity), EditText.class, "请输入真实姓名").setText("张三");
        find(content(activity), EditText.class, "请输入身份证号").setText("12345");
        find(content(activity), Button.class, "完成认证").performClick();
        assertTrue(visibleTexts(content(activity)).contains("请输入正确身份证号"));

        find(content(activity), EditText.class, "请输入身份证号").setText("110101199001011234");
        find(content(activity), Button.class, "完成认证").performClick();
        waitUntil(() -> !results.isEmpty());

        JSONObject result = new JSONObject(results.get(0));
        assertEquals(0, result.getInt("errno"));
        assertEquals("1", result.getJSONObject("data").getString("status"));
        StubServer.Request sent = StubServer.last("/internal/authentication_v2.json");
        assertEquals("张三", sent.param("realname"));
        assertEquals("110101199001011234", sent.param("idcard"));
        assertEquals(CoreRoutes.accessToken(account), sent.param("access_token"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void payBeforeRealNameOpensTheVerificationWithItsCallback() throws Exception {
        PassportRoutes.addAccount("real_pay", "pw", null, null, "13600000002");
        signInThroughScreen("real_pay", "pw");
        LoginTestSupport.askRealNameOnceBeforePay();

        Activity game = game();
        assertTrue(RealNameRegisterUtils.checkRealNameForPayment(game, data -> results.add(data)));
        Intent started = shadowOf(game).peekNextStartedActivity();
        assertEquals(260, started.getIntExtra("function_code", 0));
        assertEquals("pay_before", started.getStringExtra("real_name_from"));
        assertEquals(1, started.getIntExtra("smrzCode_style", 0));

        // The container that the check started runs the verification screen with that intent.
        ContainerActivity activity = nextContainer();
        find(content(activity), EditText.class, "请输入真实姓名").setText("李四");
        find(content(activity), EditText.class, "请输入身份证号").setText("11010120150101123X");
        find(content(activity), Button.class, "完成认证").performClick();
        waitUntil(() -> !results.isEmpty());

        assertEquals("2", new JSONObject(results.get(0)).getJSONObject("data").getString("status"));
        assertTrue(RealNamePrefs.isPayRealNameShown(app(), LoginSession.getUserId()));
        assertFalse(RealNameRegisterUtils.checkRealNameForPayment(game, null));
    }

    @Test
    public void webPageCodeOpensTheUrlWithItsTitle() throws Exception {
        Intent intent = intent(263);
        intent.putExtra("WEBVIEW_LAYER_EXTRA_TITLE", "微信支付");
        intent.putExtra("WEBVIEW_LAYER_EXTRA_URL", "http://gamesdk.example/wap/pay.html");
        intent.putExtra("WEBVIEW_LAYER_EXTRA_LOAD_URLDATA", false);
        ContainerActivity activity = open(intent, data -> results.add(data));

        assertTrue(visibleTexts(content(activity)).contains("微信支付"));
        WebView webView = first(content(activity), WebView.class);
        assertNotNull(webView);
        assertEquals("http://gamesdk.example/wap/pay.html", shadowOf(webView).getLastLoadedUrl());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void targetAccountWelcomeGreetsAndReturns() throws Exception {
        Intent intent = intent(269);
        intent.putExtra("login_name", "target_user");
        intent.putExtra("is_in_sdk_call", true);
        ContainerActivity activity = open(intent, data -> results.add(data));

        assertTrue(visibleTexts(content(activity)).contains("target_user，欢迎回来！"));
        find(content(activity), Button.class, "进入游戏").performClick();
        assertEquals(0, new JSONObject(results.get(0)).getInt("errno"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void phoneRegistrationSignsInWithTheSmsCode() throws Exception {
        ContainerActivity activity = open(intent(271), data -> results.add(data));
        find(content(activity), EditText.class, "用于接收验证短信").setText("13612345678");
        find(content(activity), Button.class, "验证身份").performClick();
        waitUntil(() -> LoginRoutes.lastSmsCode("13612345678") != null);
        waitUntil(() -> visibleTexts(content(activity)).contains("已向您的手机发送短信验证码"));

        find(content(activity), EditText.class, "输入验证码").setText("000000");
        find(content(activity), Button.class, "立即注册").performClick();
        waitUntil(() -> visibleTexts(content(activity)).contains("短信验证码错误"));
        assertTrue(results.isEmpty());

        find(content(activity), EditText.class, "输入验证码").setText(LoginRoutes.lastSmsCode("13612345678"));
        find(content(activity), Button.class, "立即注册").performClick();
        waitUntil(() -> !results.isEmpty());

        PassportRoutes.Account account = PassportRoutes.findByUsername("13612345678");
        assertNotNull(account);
        assertEquals(CoreRoutes.accessToken(account), new JSONObject(results.get(0)).getJSONObject("data").getString("access_token"));
        assertEquals(account.qid, LoginSession.getQid());
    }
}
