package com.qihoo.gamecenter.sdk.pay.accountsetting.view;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.await;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.click;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.first;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.lastToastText;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.open;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.root;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.text;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.textStarting;
import static com.qihoo.gamecenter.sdk.pay.PayTestSupport.payIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.gamecenter.sdk.pay.PayTestSupport;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinTestSupport;
import com.zentero.qcoinpay.main.MimaAct;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.PassportRoutes;
import stubserver.PayRoutes;
import stubserver.QcoinRoutes;
import stubserver.StubServer;

/**
 * The wallet (1030) and account settings (1028 with a checked menu): each page runs its task
 * against the stand-in and shows what it answered.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountSettingTest {

    private PassportRoutes.Account payer;
    private ContainerActivity host;

    @Before
    public void setUp() throws Exception {
        payer = PayTestSupport.signIn();
    }

    private void openPage(int functionCode, String menu) {
        Intent intent = payIntent(functionCode, null);
        if (menu != null) {
            intent.putExtra("checked_menu", menu);
        }
        host = open(intent, null);
    }

    private void page(String title) {
        click(root(host), title);
    }

    private EditText input(String hint) {
        return ContainerTestSupport.input(root(host), hint);
    }

    @Test
    public void theWalletShowsTheBalanceAndThePayHistory() throws Exception {
        QcoinRoutes.setBalance(payer.qid, "88");
        openPage(1030, null);
        assertNotNull(text(root(host), "我的钱包"));
        await(() -> text(root(host), "360币余额：88") != null);

        // two orders of this user (as the cash desk's channels placed them), newest first
        String first = PayRoutes.addOrder(payer.qid, "zfb", 1000, "钻石礼包");
        String second = PayRoutes.addOrder(payer.qid, "MOBILE_WEIXIN", 600, "月卡");
        PayRoutes.markPaid(first);
        page("支付记录");
        await(() -> text(root(host), "共2条支付记录") != null);
        ListView list = first(root(host), ListView.class);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        assertNotNull(text(list, "月卡  6.00元"));
        assertNotNull(text(list, "钻石礼包  10.00元"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNotNull(text(list, "订单号：" + second + "\n支付方式：MOBILE_WEIXIN"));
        assertEquals("all", host.getIntent().getStringExtra("Type"));

        // a second tap collapses the row, and it stays collapsed when the list is laid out again
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertNull(text(list, "订单号：" + second + "\n支付方式：MOBILE_WEIXIN"));
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        assertNull(text(list, "订单号：" + second + "\n支付方式：MOBILE_WEIXIN"));
    }

    @Test
    public void theCouponPageCountsListsAndExchanges() throws Exception {
        PayRoutes.addCoupon(payer.qid, "C7", 300, 1000);
        PayRoutes.addExchangeCode("GIFT2024", 1000, 5000);
        openPage(1028, "coupon");
        assertNotNull(text(root(host), "账户设置"));
        await(() -> text(root(host), "未使用1张  已使用0张  已过期0张") != null);
        await(() -> textStarting(root(host), "代金券 3.00元") != null);

        input("请输入兑换码").setText("WRONG");
        click(root(host), "兑换");
        await(() -> "兑换码无效".equals(lastToastText()));
        input("请输入兑换码").setText("GIFT2024");
        click(root(host), "兑换");
        await(() -> "兑换成功，获得代金券10.00元".equals(lastToastText()));
        await(() -> text(root(host), "未使用2张  已使用0张  已过期0张") != null);
        assertEquals(payer.qid, StubServer.last("/9/coupon/exchange").param("user_id"));
    }

    @Test
    public void boundCardsAreListedAndUnbound() throws Exception {
        PayRoutes.bindCard(payer.qid, "6225880011112222", "招商银行", "cmb");
        PayRoutes.bindCard(payer.qid, "6222020011113333", "工商银行", "icbc");
        openPage(1028, "card");
        await(() -> text(root(host), "已绑定2张银行卡") != null);
        assertNotNull(text(root(host), "招商银行 信用卡 尾号2222"));
        assertNotNull(text(root(host), "工商银行 储蓄卡 尾号3333"));
        click(root(host), "解绑");
        await(() -> "解绑成功".equals(lastToastText()));
        assertEquals(1, PayRoutes.boundCardCount(payer.qid));
        await(() -> text(root(host), "已绑定1张银行卡") != null);
    }

    @Test
    public void theLimitsAreReadSetAndTheNoPasswordLimitTakesTheMobilePassword() throws Exception {
        QcoinTestSupport.bindPhone(host(), payer.qid, "13900139000");
        QcoinTestSupport.setMobilePwd(host(), payer.qid, "258036");
        openPage(1028, "limit");
        await(() -> text(root(host), "小额免密额度：200.00元（未开启）") != null);
        click(root(host), "500.00元");
        await(() -> "设置成功".equals(lastToastText()));
        assertEquals(50000, PayRoutes.limitOf(payer.qid)[0]);

        await(() -> text(root(host), "开启小额免密") != null);
        input("请输入手机支付密码").setText("111111");
        click(root(host), "开启小额免密");
        await(() -> "手机支付密码错误".equals(lastToastText()));
        assertEquals(0, PayRoutes.limitOf(payer.qid)[1]);
        input("请输入手机支付密码").setText("258036");
        click(root(host), "开启小额免密");
        await(() -> "已开启小额免密".equals(lastToastText()));
        assertEquals(1, PayRoutes.limitOf(payer.qid)[1]);
    }

    @Test
    public void theWithholdingAgreementIsShownAndUnsigned() throws Exception {
        PayRoutes.signWithholding(payer.qid, "alipay-user@example");
        openPage(1028, "alipay");
        await(() -> text(root(host), "已开通支付宝免密支付：alipay-user@example") != null);
        click(root(host), "解约");
        await(() -> "已解约支付宝免密支付".equals(lastToastText()));
        assertFalse(PayRoutes.isWithholdingSigned(payer.qid));
        await(() -> text(root(host), "未开通支付宝免密支付") != null);
    }

    @Test
    public void theFeedbackListAndThePayPasswordPage() throws Exception {
        PayRoutes.addFeedback(payer.qid, "充值未到账", "已为您补发");
        openPage(1028, "feedback");
        await(() -> text(root(host), "充值未到账  已为您补发") != null);

        // 支付密码 opens the settings page (set, modify, forget); its result comes back to the wallet
        QcoinTestSupport.bindPhone(host(), payer.qid, "13900139001");
        page("支付密码");
        assertNotNull(text(root(host), "未设置手机支付密码"));
        click(root(host), "设置手机支付密码");
        android.app.Activity settings = QcoinTestSupport.nextActivity();
        assertEquals(MimaAct.class.getSimpleName(), settings.getIntent().getStringExtra(QcoinActivity.EXTRA_ACT));
        await(() -> text(root(settings), "设置手机支付密码") != null);
        ((View) text(root(settings), "设置手机支付密码").getParent()).performClick();
        QcoinTestSupport.enterNewMobilePwd("258037");
        await(() -> text(root(host), "已设置手机支付密码") != null);
        assertTrue(QcoinRoutes.hasMobilePwd(payer.qid));
    }

    private android.app.Activity host() {
        return QcoinTestSupport.host();
    }
}
