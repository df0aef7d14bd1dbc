package com.zentero.qcoinpay;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.await;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.hint;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.root;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.text;
import static com.zentero.qcoinpay.QcoinTestSupport.host;
import static com.zentero.qcoinpay.QcoinTestSupport.nextActivity;
import static com.zentero.qcoinpay.QcoinTestSupport.request;
import static com.zentero.qcoinpay.QcoinTestSupport.results;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.zentero.qcoinpay.main.WapAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

import stubserver.QcoinRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BindPhoneTest {

    @Before
    public void setUp() {
        QcoinTestSupport.startServer();
    }

    @Test
    public void nativePagesBindThePhoneWithTheSmsCode() {
        Activity host = host();
        QcoinUtil.bindPhoneNunmber(host, "1001", "q1001", "t1001", "mg_is_caller",
                "绑定手机号可以找到更多好友，还能用于找回密码哦~", "绑定手机号需要短信确认，验证码已下发至", null);
        Activity blank = nextActivity();
        Activity bind = nextActivity();
        assertEquals("N", request("/qcoin/check_bind_mobile").param("reset_flag"));
        assertNotNull(text(root(bind), "绑定手机号可以找到更多好友，还能用于找回密码哦~"));

        TextView next = text(root(bind), "下一步");
        TextView mobile = hint(root(bind), "请输入手机号");
        mobile.setText("1380013800");
        assertFalse(next.isEnabled());
        mobile.setText("13800138000");
        assertTrue(next.isEnabled());
        next.performClick();

        Activity sms = nextActivity();
        assertNotNull(text(root(sms), "绑定手机号需要短信确认，验证码已下发至13800138000"));
        text(root(sms), "获取验证码").performClick();
        StubServer.Request send = request("/qcoin/send_smscode");
        assertEquals("user_bindphone", send.param("service"));
        assertEquals("13800138000", send.param("phone"));
        TextView countdown = text(root(sms), "重新获取(60)");
        assertFalse(countdown.isEnabled());

        TextView code = hint(root(sms), "请输入验证码");
        code.setText("00000");
        TextView verify = text(root(sms), "下一步");
        assertFalse(verify.isEnabled());
        code.setText(QcoinRoutes.smsCode("13800138000"));
        verify.performClick();

        await(() -> results("mg_is_caller").size() == 1);
        assertEquals(1700, results("mg_is_caller").get(0).getIntExtra("bind_state", 0));
        assertEquals("13800138000", QcoinRoutes.boundMobile("1001"));
        assertTrue(blank.isFinishing() && bind.isFinishing() && sms.isFinishing());
    }

    @Test
    public void aWrongSmsCodeKeepsThePageAndAnAlreadyBoundUserIsTold() {
        Activity host = host();
        QcoinTestSupport.bindPhone(host, "1003", "13900139000");

        QcoinUtil.bindPhoneNunmber(host, "1004", "q1004", "t1004", "mg_is_caller", null, null, null);
        nextActivity();
        Activity bind = nextActivity();
        hint(root(bind), "请输入手机号").setText("13900139000");
        text(root(bind), "下一步").performClick();
        await(() -> "该手机号已绑定其他账号".equals(ShadowToast.getTextOfLatestToast()));

        hint(root(bind), "请输入手机号").setText("13700137000");
        QcoinTestSupport.tapAgain(text(root(bind), "下一步"));
        Activity sms = nextActivity();
        text(root(sms), "获取验证码").performClick();
        await(() -> QcoinRoutes.smsCode("13700137000") != null);
        String wrong = QcoinRoutes.smsCode("13700137000").equals("123456") ? "654321" : "123456";
        hint(root(sms), "请输入验证码").setText(wrong);
        text(root(sms), "下一步").performClick();
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sms.isFinishing());

        StubServer.clearRequests();
        int before = results("mg_is_caller").size();
        QcoinUtil.bindPhoneNunmber(host, "1003", "q1003", "t1003", "mg_is_caller", null, null, null);
        Activity blank = nextActivity();
        await(() -> results("mg_is_caller").size() == before + 1);
        assertEquals(1700, results("mg_is_caller").get(before).getIntExtra("bind_state", 0));
        assertEquals("您已绑定手机", ShadowToast.getTextOfLatestToast());
        assertTrue(blank.isFinishing());
    }

    @Test
    public void userCentrePageBindsThroughItsScriptCallback() throws Exception {
        QcoinRoutes.setAccountMail("1002", "player@mail.example");
        Activity host = host();
        QcoinUtil.bindPhoneNunmber(host, "1002", "q1002", "t1002", "mg_is_caller", null, null, null);
        Activity blank = nextActivity();
        Activity wap = nextActivity();
        assertEquals("Q=q1002; T=t1002", request("/wap/getRd").header("Cookie"));

        WebView web = ContainerTestSupport.shown(root(wap), WebView.class);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://i.account.example/wap/rdLogin?rd="));
        assertTrue(url, url.contains("destUrl=https%3A%2F%2Fi.account.example%2Fwap%2Fbindmobile"));
        assertNotNull(text(root(wap), "绑定手机"));

        Object bridge = shadowOf(web).getJavascriptInterface(WapAct.JS_NAME);
        Method done = bridge.getClass().getMethod("bindMobileSuccess");
        done.invoke(bridge);
        await(() -> results("mg_is_caller").size() == 1);
        Intent result = results("mg_is_caller").get(0);
        assertEquals(1700, result.getIntExtra("bind_state", 0));
        assertTrue(blank.isFinishing() && wap.isFinishing());
    }
}
