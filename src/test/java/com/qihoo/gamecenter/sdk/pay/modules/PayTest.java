package com.qihoo.gamecenter.sdk.pay.modules;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.app;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.await;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.click;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.idle;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.invoke;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.lastToastText;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.open;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.root;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.text;
import static com.qihoo.gamecenter.sdk.pay.PayTestSupport.dialogRoot;
import static com.qihoo.gamecenter.sdk.pay.PayTestSupport.payIntent;
import static com.qihoo.gamecenter.sdk.pay.PayTestSupport.requests;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;
import com.qihoo.gamecenter.sdk.pay.PayTestSupport;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.payutil.PayPreferenceUtils;
import com.qihoo.gamecenter.sdk.pay.payutil.PayTypeUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import stubserver.PassportRoutes;
import stubserver.PayRoutes;
import stubserver.QcoinRoutes;
import stubserver.StubServer;

/**
 * The cash desk (1025/1035/1036) as the game opens it through Matrix with the bridge's extras: the
 * chain of requests, the screen, cancel, an expired login and the missing-parameter errors.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PayTest {

    private final List<String> results = new ArrayList<String>();
    private PassportRoutes.Account payer;

    @Before
    public void setUp() throws Exception {
        payer = PayTestSupport.signIn();
    }

    private ContainerActivity openCashDesk(int functionCode, String amount) throws Exception {
        ContainerActivity host = open(payIntent(functionCode, amount), data -> results.add(data));
        await(() -> text(root(host), "收银台") != null);
        return host;
    }

    @Test
    public void theChainRunsThenTheCashDeskShowsTheProductAndCancelReturnsMinusOne() throws Exception {
        QcoinRoutes.setBalance(payer.qid, "12");
        PayRoutes.addCoupon(payer.qid, "C1", 500, 2000);
        PayRoutes.setNotice("充值满20元送礼包", "https://gamepay.example/notice");
        ContainerActivity host = openCashDesk(1025, "3000");

        for (String path : new String[]{"/coupon/query.json", "/internal/pay_user_balance_v2.json",
                "/zfbpay/query_sign_status.json", "/9/ucenter/bulletin", "/page/mobile_config_v3.json", "/act/get_config.json"}) {
            assertNotNull(path, StubServer.last(path));
        }
        assertEquals(2, requests("/page/mobile_config_v3.json").size());
        assertEquals("1200", host.getIntent().getStringExtra("qihoo_amount"));
        assertEquals("充值满20元送礼包", host.getIntent().getStringExtra("marquee_text"));
        assertEquals("勇者01", host.getIntent().getStringExtra("app_user_name"));
        assertNotNull(text(root(host), "商品：钻石礼包"));
        assertNotNull(text(root(host), "金额：30.00元"));
        assertNotNull(text(root(host), "360币余额：12.00元"));
        assertNotNull(text(root(host), "支付宝"));
        assertNotNull(text(root(host), "微信"));
        assertNotNull(text(root(host), "银行卡"));
        CheckBox coupon = (CheckBox) text(root(host), "使用代金券，抵扣5.00元");
        assertTrue(coupon.isChecked());
        assertNotNull(text(root(host), "实付：25.00元"));

        host.onBackPressed();
        idle();
        assertNotNull(text(dialogRoot(), "您确定退出支付吗？"));
        click(dialogRoot(), "退出");
        assertEquals("-1", new JSONObject(results.get(0)).getString("error_code"));
        assertTrue(host.isFinishing());
    }

    /** The contrast of white text on the view's background beside its label (WCAG). */
    private static double contrastWithWhite(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int color = bitmap.getPixel(view.getWidth() / 8, view.getHeight() / 2);
        double luminance = 0;
        double[] weights = {0.2126, 0.7152, 0.0722};
        int[] channels = {Color.red(color), Color.green(color), Color.blue(color)};
        for (int i = 0; i < 3; i++) {
            double c = channels[i] / 255.0;
            luminance += weights[i] * (c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4));
        }
        return 1.05 / (luminance + 0.05);
    }

    @Test
    public void goingOnFromTheExitDialogPicksANewAmountAndEntersAgain() throws Exception {
        ContainerActivity host = openCashDesk(1025, "1000");
        host.onBackPressed();
        idle();
        assertTrue("退出 is readable", contrastWithWhite(text(dialogRoot(), "退出")) >= 4.5);
        click(dialogRoot(), "继续支付");
        assertNotNull(text(dialogRoot(), "请选择支付金额"));
        assertEquals("an amount fits its cell", 1, text(dialogRoot(), "100元").getLineCount());
        click(dialogRoot(), "立即支付");
        assertEquals("请选择支付金额", lastToastText());
        click(dialogRoot(), "50元");
        StubServer.clearRequests();
        click(dialogRoot(), "立即支付");
        await(() -> text(root(host), "金额：50.00元") != null);
        assertEquals("5000", host.getIntent().getStringExtra("amount"));
        assertNotNull(StubServer.last("/act/get_config.json"));
        assertTrue(results.isEmpty());
    }

    @Test
    public void anExpiredLoginActionCodeReturns4010201() throws Exception {
        ActivityController<ContainerActivity> controller = invoke(payIntent(1025, "1000"), data -> results.add(data));
        ContainerActivity host = controller.get();
        await(() -> text(root(host), "收银台") != null);
        Intent expired = new Intent();
        expired.putExtra("action_code", 4010201);
        controller.newIntent(expired);
        idle();
        assertNotNull(text(dialogRoot(), "登录已失效，请重新登录"));
        click(dialogRoot(), "确定");
        assertEquals("4010201", new JSONObject(results.get(0)).getString("error_code"));
        assertTrue(host.isFinishing());
    }

    @Test
    public void anOrderAnsweringAnInvalidTokenBringsTheExpiredLoginNotice() throws Exception {
        // the session's token went stale: the dispatcher hands it to the cash desk
        LoginSession.saveAccessToken("stale-token");
        ContainerActivity host = open(payIntent(1025, "1000"), data -> results.add(data));
        // the coupon query answers 4010201: BaseTask logs out and reopens the container with the code
        await(() -> org.robolectric.Shadows.shadowOf(host).peekNextStartedActivity() != null);
        Intent reopen = org.robolectric.Shadows.shadowOf(host).getNextStartedActivity();
        assertEquals(4010201, reopen.getIntExtra("action_code", 0));
        assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", reopen.getComponent().getClassName());
    }

    @Test
    public void missingParametersOrLoginGiveTheirErrorsAndClose() throws Exception {
        // The dispatcher hands the session's access token to every pay code, and its login gate
        // lets a game's call through only with one: a pay call without a token is one from inside
        // the SDK while the session has none.
        String token = LoginSession.getAccessToken();
        LoginSession.saveAccessToken(null);
        Intent noToken = payIntent(1025, "1000");
        noToken.putExtra("is_in_sdk_call", true);
        ContainerActivity host = open(noToken, data -> results.add(data));
        assertTrue(host.isFinishing());
        assertEquals("支付参数ACCESS_TOKEN为空，无法调用支付", lastToastText());
        LoginSession.saveAccessToken(token);

        Intent noUser = payIntent(1025, "1000");
        noUser.removeExtra("qihoo_user_id");
        host = open(noUser, data -> results.add(data));
        assertTrue(host.isFinishing());
        assertEquals("支付参数QIHOO_USER_ID为空，无法调用支付", lastToastText());

        CurrentUser.setLoginFlag(false);
        host = open(payIntent(1025, "1000"), data -> results.add(data));
        assertTrue(host.isFinishing());
        assertEquals("请登录后，再支付", lastToastText());

        CurrentUser.setLoginFlag(true);
        host = open(payIntent(1036, "0"), data -> results.add(data));
        assertTrue(host.isFinishing());
        assertEquals("消费金额数值不合法", lastToastText());
        assertTrue(results.isEmpty());
        assertNull(StubServer.last("/coupon/query.json"));
    }

    @Test
    public void code1036OffersWeChatOnlyAndTheMobilePasswordSwitchesAreRead() throws Exception {
        QcoinRoutes.setBalance(payer.qid, "1");
        PreferenceUtils.putInt(app(), "pay_pwd_switch", 2);
        ContainerActivity host = openCashDesk(1036, "1000");
        assertNotNull(StubServer.last("/mobile/query_mobilepwd.json"));
        assertEquals(0, PreferenceUtils.getInt2(host, "pay_pwd_switch"));
        assertEquals(0, PreferenceUtils.getInt2(host, "qcoin_pwd_switch"));
        assertNotNull(text(root(host), "微信"));
        assertNull(text(root(host), "支付宝"));
    }

    @Test
    public void anUnchangedPayTypeListKeepsTheCachedOne() throws Exception {
        JSONArray records = new JSONArray().put(new JSONObject().put("bank_code", "zfb").put("name", "支付宝")
                .put("rate", "1.0").put("max_money", 500000)).put(new JSONObject().put("bank_code", "MOBILE_WEIXIN")
                .put("name", "微信").put("rate", "1.0").put("max_money", 300000));
        PayRoutes.setPayTypes(records);
        ContainerActivity first = openCashDesk(1025, "1000");
        first.finish();
        assertEquals(2, PayTypeUtils.getPayTypes(first, first.getIntent()).size());
        long modified = PayPreferenceUtils.getLastModified(first);
        assertTrue(modified > 0);

        // the second entry sends last_modified and gets no records: the cache stays
        ContainerActivity second = openCashDesk(1025, "1000");
        assertEquals(String.valueOf(modified), StubServer.last("/page/mobile_config_v3.json").param("last_modified"));
        List<PayType> cached = PayTypeUtils.getPayTypes(second, second.getIntent());
        assertEquals(2, cached.size());
        assertNotNull(text(root(second), "微信"));
        assertNull(text(root(second), "银行卡"));
        assertFalse(second.isFinishing());
    }
}
