package com.qihoo.gamecenter.sdk.pay.r;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.await;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.hint;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.lastToastText;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.root;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.text;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.textStarting;
import static com.zentero.qcoinpay.QcoinTestSupport.request;
import static com.zentero.qcoinpay.QcoinTestSupport.tapAgain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.pay.PayState;
import com.qihoo.gamecenter.sdk.pay.paystate.PayErrorCode;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import stubserver.QcoinRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QcoinPayTest {
    private final List<String> results = new ArrayList<String>();
    private Activity host;

    @Before
    public void setUp() {
        QcoinTestSupport.startServer();
        host = QcoinTestSupport.host();
        CurrentUser.setQid("6001");
        CurrentUser.storeCookie("Q=q6001;T=t6001");
        PreferenceUtils.putInt(host, "pay_pwd_switch", 0);
        PreferenceUtils.putInt(host, "qcoin_pwd_switch", 1);
    }

    /** Places the order through QcoinPay and opens the Q-coin screen it starts. */
    private Activity openPayScreen(String amountFen) {
        Intent pay = new Intent();
        pay.putExtra("qihoo_user_id", "6001");
        pay.putExtra("pay_amount", amountFen);
        pay.putExtra("product_name", "宝石");
        new QcoinPay(host, pay, new PayState.PayCallback() {
            @Override
            protected void onResult(int errorCode, String orderId, String msg) {
                results.add(errorCode + ":" + orderId);
            }

            @Override
            protected void onSigned(String orderId, boolean signed, String msg) {
                results.add("signed");
            }
        }).startCoinPay();
        await(() -> !results.isEmpty());
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        Activity screen = Robolectric.buildActivity(QcoinActivity.class, started).setup().get();
        await(() -> textStarting(root(screen), "支付金额：") != null);
        return screen;
    }

    /** The index-th shown input with this hint (null: without a hint). */
    private static EditText edit(Activity screen, String hint, int index) {
        for (View view : ContainerTestSupport.all(root(screen))) {
            if (view instanceof EditText && view.isShown()
                    && (hint == null ? ((EditText) view).getHint() == null : hint.equals(String.valueOf(((EditText) view).getHint())))
                    && index-- == 0) {
                return (EditText) view;
            }
        }
        throw new AssertionError("no input " + hint);
    }

    private static TextView button(Activity screen, String label, int index) {
        for (View view : ContainerTestSupport.all(root(screen))) {
            if (view instanceof TextView && view.isShown() && label.equals(((TextView) view).getText().toString())
                    && index-- == 0) {
                return (TextView) view;
            }
        }
        throw new AssertionError("no button " + label);
    }

    @Test
    public void theScreenShowsTheStateAndPayingWithTheMobilePasswordStaysUnpaid() {
        QcoinTestSupport.bindPhone(host, "6001", "13200132000");
        QcoinTestSupport.setMobilePwd(host, "6001", "907154");
        QcoinRoutes.setBalance("6001", "50");
        Activity screen = openPayScreen("1000");
        String orderId = results.get(0).substring(3);
        assertEquals(PayErrorCode.ONGOING + ":" + orderId, results.get(0));
        assertEquals("MOBILE_QCOIN", request("/internal/mobile_pay.json").param("bank_code"));
        assertNotNull(text(root(screen), "支付金额：10.00"));
        assertNotNull(text(root(screen), "青币余额：50.00"));
        assertNotNull(text(root(screen), "请输入手机支付密码完成支付"));

        text(root(screen), "确认支付").performClick();
        QcoinTestSupport.type(screen, "907154");
        StubServer.Request payment = request("/qcoin/pay");
        assertEquals("MOBILE_QCOIN", payment.param("bank_code"));
        assertTrue(payment.param("sign").matches("[0-9a-f]{32}"));
        await(() -> "青币扣款未完成，订单未支付".equals(lastToastText()));
        assertEquals("UNPAID", QcoinRoutes.orderStatus(orderId));

        QcoinRoutes.markPaid(orderId);
        tapAgain(text(root(screen), "确认支付"));
        QcoinTestSupport.type(screen, "907154");
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
    }

    @Test
    public void thePayPasswordWithAQuestionIsCheckedThenSet() {
        QcoinRoutes.setBalance("6001", "5");
        Activity screen = openPayScreen("100");
        assertNotNull(text(root(screen), "为了您的资金安全，请先设置青币支付密码"));
        text(root(screen), "设置支付密码").performClick();

        text(root(screen), "确认提交").performClick();
        assertEquals("请填写完整的信息", lastToastText());
        hint(root(screen), "请输入登录密码").setText("login-pass");
        hint(root(screen), "请设置支付密码").setText("pay-pass-1");
        hint(root(screen), "请再次输入支付密码").setText("pay-pass-2");
        edit(screen, null, 0).setText("上海");
        tapAgain(text(root(screen), "确认提交"));
        assertEquals("两次输入的支付密码不一致", lastToastText());
        hint(root(screen), "请再次输入支付密码").setText("pay-pass-1");
        tapAgain(text(root(screen), "确认提交"));

        StubServer.Request set = request("/qcoin/set_paypwd");
        assertEquals("7", set.param("question"));
        assertTrue(set.param("paypwd").length() > 0 && set.param("loginpwd").length() > 0);
        await(() -> text(root(screen), "请输入青币支付密码") != null);
        assertNotNull(text(root(screen), "青币余额：5.00"));
        assertNotNull(text(root(screen), "支付金额：1.00"));
    }

    @Test
    public void theResetPageResetsByQuestionAndBySms() throws Exception {
        QcoinRoutes.setQcoinPwd("6001", "pay-pass-1", "7", "上海");
        QcoinRoutes.setBalance("6001", "5");
        Activity screen = openPayScreen("100");

        text(root(screen), "忘记支付密码？").performClick();
        hint(root(screen), "密保答案").setText("北京");
        edit(screen, "请输入新的支付密码", 0).setText("new-pass-1");
        text(root(screen), "确认提交").performClick();
        StubServer.Request byQuestion = request("/qcoin/reset_paypwd");
        assertEquals("question", byQuestion.param("by"));
        assertEquals("7", byQuestion.param("reset_question"));
        await(() -> "密保答案错误".equals(lastToastText()));
        hint(root(screen), "密保答案").setText("上海");
        tapAgain(button(screen, "确认提交", 0));
        await(() -> text(root(screen), "请输入青币支付密码") != null);
        // the new password pays (and billing leaves the order unpaid)
        edit(screen, null, 0).setText("new-pass-1");
        text(root(screen), "确认支付").performClick();
        await(() -> "青币扣款未完成，订单未支付".equals(lastToastText()));

        tapAgain(text(root(screen), "忘记支付密码？"));
        hint(root(screen), "请输入手机号").setText("13200132001");
        text(root(screen), "获取验证码").performClick();
        assertEquals("reset_qcoin_paypwd", request("/qcoin/send_smscode").param("service"));
        await(() -> QcoinRoutes.smsCode("13200132001") != null);
        hint(root(screen), "请输入验证码").setText(QcoinRoutes.smsCode("13200132001"));
        edit(screen, "请输入新的支付密码", 1).setText("new-pass-2");
        StubServer.clearRequests();
        tapAgain(button(screen, "确认提交", 1));
        StubServer.Request bySms = request("/qcoin/reset_paypwd");
        assertEquals("sms_code", bySms.param("by"));
        await(() -> text(root(screen), "请输入青币支付密码") != null);
    }
}
