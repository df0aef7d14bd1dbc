package com.qihoo.gamecenter.sdk.pay.view;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.await;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.click;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.first;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.idle;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.input;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.invoke;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.lastToastText;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.root;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.text;
import static com.qihoo.gamecenter.sdk.pay.PayTestSupport.payIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.heepay.plugin.api.HPlugin;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.pay.PayTestSupport;
import com.qihoo.gamecenter.sdk.pay.palmpay.PalmPayLauncher;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import cn.paypalm.pppayment.InitialAct;
import stubserver.PassportRoutes;
import stubserver.PayRoutes;
import stubserver.QcoinRoutes;
import stubserver.StubServer;

/**
 * Each channel of the cash desk: its executor fetches the order from the stand-in, hands it to
 * its payer, and the (unpaid, or "not installed") result reaches the game's callback.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayChannelsTest {

    private final List<String> results = new ArrayList<String>();
    private PassportRoutes.Account payer;
    private ActivityController<ContainerActivity> controller;
    private ContainerActivity host;

    @Before
    public void setUp() throws Exception {
        payer = PayTestSupport.signIn();
    }

    private void openCashDesk(String amount) throws Exception {
        controller = invoke(payIntent(1025, amount), data -> results.add(data));
        host = controller.get();
        await(() -> text(root(host), "收银台") != null);
    }

    private void choose(String typeName) {
        click(root(host), typeName);
    }

    private JSONObject awaitResult() throws Exception {
        await(() -> !results.isEmpty());
        return new JSONObject(results.get(0));
    }

    @Test
    public void alipayOrdersThenTheAlipaySdkLeavesTheOrderUnpaid() throws Exception {
        openCashDesk("1000");
        choose("支付宝");
        click(root(host), "去支付宝付款");
        JSONObject result = awaitResult();
        StubServer.Request order = StubServer.last("/recharge/create_order.json");
        assertEquals("zfb", order.param("bank_code"));
        assertEquals("1000", order.param("amount"));
        assertEquals(payer.qid, order.param("user_id"));
        assertEquals("1", result.getString("error_code"));
        String orderId = PayRoutes.orderIds("zfb").get(0);
        assertEquals("UNPAID", PayRoutes.orderStatus(orderId));
        assertTrue(host.isFinishing());
    }

    @Test
    public void weChatWithoutTheAppAnswersNotInstalledBeforeAnyOrder() throws Exception {
        openCashDesk("1000");
        choose("微信");
        click(root(host), "去微信付款");
        JSONObject result = awaitResult();
        assertEquals("1", result.getString("error_code"));
        assertEquals("未安装微信客户端", result.getString("error_msg"));
        assertTrue(PayRoutes.orderIds("MOBILE_WEIXIN").isEmpty());
    }

    @Test
    public void heepayTakesTheWeChatOrderAndItsStatusIsReadOnReturn() throws Exception {
        PayTestSupport.install("com.tencent.mm");
        PayRoutes.setWeixinChannel("HEEPAY_WEIXIN");
        openCashDesk("2000");
        choose("微信");
        click(root(host), "去微信付款");
        await(() -> HPlugin.getLastOrder() != null && !PayRoutes.orderIds("MOBILE_WEIXIN").isEmpty());
        String orderId = PayRoutes.orderIds("MOBILE_WEIXIN").get(0);
        assertEquals("H" + orderId + ",1981634," + orderId + ",30", HPlugin.getLastOrder());
        assertEquals("MOBILE_WEIXIN", StubServer.last("/recharge/create_order.json").param("bank_code"));

        controller.pause().resume();
        JSONObject result = awaitResult();
        assertEquals(orderId, StubServer.last("/internal/mobile_pay_status.json").param("order_id"));
        assertEquals("1", result.getString("error_code"));
        assertEquals("订单尚未支付成功", result.getString("error_msg"));
    }

    @Test
    public void aWeChatWebPageOpensThroughTheContainerAndAPaidOrderReportsSuccess() throws Exception {
        PayTestSupport.install("com.tencent.mm");
        PayRoutes.setWeixinChannel("IPAY_WEIXIN_WAP");
        openCashDesk("1000");
        choose("微信");
        click(root(host), "去微信付款");
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(263, page.getIntExtra("function_code", 0));
        assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", page.getComponent().getClassName());
        String orderId = PayRoutes.orderIds("MOBILE_WEIXIN").get(0);
        assertEquals("https://gamepay.example/weixin/wap_pay?order_id=" + orderId,
                page.getStringExtra("WEBVIEW_LAYER_EXTRA_URL"));
        assertTrue(page.getBooleanExtra("screen_orientation", false) == (host.getResources().getConfiguration().orientation
                == android.content.res.Configuration.ORIENTATION_LANDSCAPE));
        assertTrue(PreferenceUtils.getBoolean(host, "weixin_wap_pay"));

        PayRoutes.markPaid(orderId);
        controller.pause().resume();
        JSONObject result = awaitResult();
        assertEquals("0", result.getString("error_code"));
        assertEquals(orderId, result.getJSONObject("content").getString("order_id"));
    }

    @Test
    public void theWithholdingOrderAsksToSignThenFailsWhenTheSigningDidNotHappen() throws Exception {
        openCashDesk("1000");
        choose("支付宝免密");
        click(root(host), "确认开通并付款");
        await(() -> !PayRoutes.orderIds("ZFB_DAIKOU").isEmpty() && lastToastText() != null);
        StubServer.Request order = StubServer.last("/recharge/create_order.json");
        assertEquals("ZFB_DAIKOU", order.param("bank_code"));
        assertEquals("qihooonlinepay://" + host.getPackageName(), order.param("return_uri"));
        assertEquals("您需要先安装支付宝钱包才能授权", lastToastText());
        APayContainer container = (APayContainer) findContainer();
        assertTrue(container.getSigning());

        // back from Alipay: the agreement is still unsigned
        controller.pause().resume();
        JSONObject result = awaitResult();
        assertEquals("1", result.getString("error_code"));
        assertEquals("支付宝免密支付签约未完成", result.getString("error_msg"));
        assertFalse(container.getSigning());
    }

    @Test
    public void aSignedWithholdingOrderStaysUnpaid() throws Exception {
        PayRoutes.signWithholding(payer.qid, "alipay-user@example");
        openCashDesk("1000");
        assertEquals("alipay-user@example", host.getIntent().getStringExtra("daikou_acount_id"));
        choose("支付宝免密");
        click(root(host), "确认开通并付款");
        JSONObject result = awaitResult();
        assertEquals("1", result.getString("error_code"));
        assertEquals("代扣扣款未完成，订单未支付", result.getString("error_msg"));
        assertNotNull(StubServer.last("/recharge/create_order.json").param("daikou_token"));
    }

    @Test
    public void qcoinWithEnoughBalanceIsChargedButBillingLeavesItUnpaid() throws Exception {
        QcoinRoutes.setBalance(payer.qid, "50");
        openCashDesk("1800");
        choose("360币");
        click(root(host), "用360币支付");
        JSONObject result = awaitResult();
        assertEquals("MOBILE_QCOIN", StubServer.last("/internal/mobile_pay.json").param("bank_code"));
        // the order failed: 2, with the server's message
        assertEquals("2", result.getString("error_code"));
        assertEquals("青币扣款未完成，订单未支付", result.getString("error_msg"));
        assertEquals(5000, QcoinRoutes.balanceFen(payer.qid));
    }

    @Test
    public void aPrepaidCardWithAWrongPasswordFailsAndAKnownOneStaysUnpaid() throws Exception {
        PayRoutes.addPrepaidCard("1234567890123", "9876543210");
        openCashDesk("1000");
        choose("充值卡");
        input(root(host), "请输入卡号").setText("1234567890123");
        input(root(host), "请输入卡密码").setText("0000");
        click(root(host), "立即付款");
        JSONObject result = awaitResult();
        assertEquals("1", result.getString("error_code"));
        assertEquals("充值卡(卡号1234567890123)：卡号或密码错误，请核对后重试", result.getString("error_msg"));

        results.clear();
        PayTestSupport.signIn();
        PayRoutes.addPrepaidCard("1234567890123", "9876543210");
        openCashDesk("1000");
        choose("充值卡");
        input(root(host), "请输入卡号").setText("1234567890123");
        input(root(host), "请输入卡密码").setText("9876543210");
        click(root(host), "立即付款");
        result = awaitResult();
        assertEquals("1", result.getString("error_code"));
        assertEquals("订单尚未支付成功", result.getString("error_msg"));
        assertEquals("MOBILE_CARD", StubServer.last("/internal/mobile_pay.json").param("bank_code"));
    }

    @Test
    public void bankQuickPayChecksTheCardOrdersConfirmsWithTheSmsCodeAndPollsTheStatus() throws Exception {
        openCashDesk("1000");
        choose("银行卡");
        input(root(host), "请输入银行卡号").setText("6225880012345678");
        input(root(host), "持卡人姓名").setText("张三");
        input(root(host), "身份证号").setText("110101199001011234");
        input(root(host), "银行预留手机号").setText("13800138000");
        click(root(host), "立即支付");
        await(() -> text(root(host), "确认支付") != null);
        assertNotNull(StubServer.last("/bankpay/query_card_no.json"));
        StubServer.Request order = StubServer.last("/internal/mobile_pay.json");
        assertEquals("BANK_QUICKPAY", order.param("bank_code"));
        // the card fields land in their own places of quick_info
        JSONObject quick = new JSONObject(PayRoutes.rsaDecrypt(order.param("quick_info")));
        assertEquals("6225880012345678", quick.getString("card_no"));
        assertEquals("张三", quick.getString("accname"));
        assertEquals("110101199001011234", quick.getString("idno"));
        assertEquals("13800138000", quick.getString("card_phone"));
        assertFalse(quick.has("bind_id"));
        String orderId = PayRoutes.orderIds("BANK_QUICKPAY").get(0);
        assertNotNull(StubServer.last("/bankpay/getverify.json"));

        input(root(host), "请输入短信验证码").setText(PayRoutes.smsCode(orderId));
        click(root(host), "确认支付");
        JSONObject result = awaitResult();
        assertNotNull(StubServer.last("/bankpay/confirmpay.json"));
        assertEquals(orderId, StubServer.last("/internal/mobile_pay_status.json").param("order_id"));
        assertEquals("1", result.getString("error_code"));
        assertEquals(orderId, result.getJSONObject("content").getString("order_id"));
    }

    @Test
    public void aCardWhoseLimitIsBelowTheAmountIsRefusedBeforeAnyOrder() throws Exception {
        openCashDesk("600000");
        choose("银行卡");
        input(root(host), "请输入银行卡号").setText("6225880012345678");
        input(root(host), "银行预留手机号").setText("13800138000");
        click(root(host), "立即支付");
        await(() -> "超出该卡单笔支付限额".equals(lastToastText()));
        assertTrue(PayRoutes.orderIds("BANK_QUICKPAY").isEmpty());
        assertTrue(results.isEmpty());
    }

    @Test
    public void aPalmPayCardLaunchesThePluginAndItsUnpaidAnswerReachesTheGame() throws Exception {
        openCashDesk("1000");
        choose("银行卡");
        input(root(host), "请输入银行卡号").setText("6228480012345678");
        input(root(host), "银行预留手机号").setText("13800138000");
        click(root(host), "立即支付");
        await(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult plugin = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(PalmPayLauncher.REQUEST_PAY, plugin.requestCode);
        String orderId = PayRoutes.orderIds("MOBILE_PAYPALM").get(0);
        assertEquals(orderId, plugin.intent.getStringExtra(PalmPayLauncher.BUNDLE_ORDERS_KEY));
        // no failure is reported right after the launch
        idle();
        assertTrue(results.isEmpty());

        InitialAct act = Robolectric.buildActivity(InitialAct.class, plugin.intent).setup().get();
        assertTrue(act.isFinishing());
        shadowOf(host).receiveResult(plugin.intent, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
        JSONObject result = awaitResult();
        assertEquals("1", result.getString("error_code"));
        assertEquals("UNPAID", PayRoutes.orderStatus(orderId));
    }

    private APayContainer findContainer() {
        APayContainer container = first(root(host), APayContainer.class);
        if (container == null) {
            throw new AssertionError("no pay container");
        }
        return container;
    }
}
