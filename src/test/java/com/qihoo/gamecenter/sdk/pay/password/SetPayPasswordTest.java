package com.qihoo.gamecenter.sdk.pay.password;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.await;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.root;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.shown;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.text;
import static com.zentero.qcoinpay.QcoinTestSupport.host;
import static com.zentero.qcoinpay.QcoinTestSupport.nextActivity;
import static com.zentero.qcoinpay.QcoinTestSupport.request;
import static com.zentero.qcoinpay.QcoinTestSupport.results;
import static com.zentero.qcoinpay.QcoinTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.zentero.qcoinpay.QcoinTestSupport;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;
import com.zentero.qcoinpay.utils.DisplayUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetPayPasswordTest {
    private final List<Object> actions = new ArrayList<Object>();
    private Activity host;

    @Before
    public void setUp() {
        QcoinTestSupport.startServer();
        host = host();
        CurrentUser.setQid("3001");
        CurrentUser.storeCookie("Q=q3001;T=t3001");
    }

    private SetPayPassword setPayPassword() {
        SetPayPassword setter = new SetPayPassword(host);
        setter.setActionListener((code, view, args) -> actions.add(code + ":" + args[0]));
        return setter;
    }

    @Test
    public void enterAndConfirmSetThePasswordAndStoreTheSwitch() {
        QcoinTestSupport.bindPhone(host, "3001", "13600136000");
        setPayPassword().setMobilePwd(false);
        Activity blank = nextActivity();
        Activity set = nextActivity();
        assertEquals("N", request("/qcoin/check_set_mobilepwd").param("reset_flag"));
        assertNotNull(text(root(set), "请设置6位数字的手机支付密码"));

        shown(root(set), MobileKeyBoardEditView.class).performClick();
        type(set, "123456");
        assertEquals("密码不能为连续递增的数字", ShadowToast.getTextOfLatestToast());
        type(set, "147036");
        Activity confirm = nextActivity();
        assertNotNull(text(root(confirm), "请再次输入手机支付密码"));

        shown(root(confirm), MobileKeyBoardEditView.class).performClick();
        type(confirm, "147035");
        text(root(confirm), "确认").performClick();
        assertEquals("两次输入的密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        assertFalse(text(root(confirm), "确认").isEnabled());
        type(confirm, "147036");
        QcoinTestSupport.tapAgain(text(root(confirm), "确认"));

        Activity result = nextActivity();
        assertNotNull(text(root(result), "手机支付密码设置成功"));
        await(() -> actions.contains("65312:1"));
        assertEquals(1, PreferenceUtils.getInt2(host, "pay_pwd_switch"));
        assertEquals(300, results("mg_is_caller").get(results("mg_is_caller").size() - 1).getIntExtra("set_state", 0));
        text(root(result), "返回").performClick();
        assertTrue(blank.isFinishing() && set.isFinishing() && confirm.isFinishing() && result.isFinishing());
    }

    @Test
    public void resultsOfOtherFlowsOnTheSharedActionAreIgnored() {
        setPayPassword().setMobilePwd(false);
        nextActivity();

        Intent bind = new Intent();
        bind.putExtra("bind_state", 1700);
        DisplayUtils.sendResult(host, bind, "mg_is_caller");
        Intent order = new Intent();
        order.putExtra("create_order_state", 1100);
        DisplayUtils.sendResult(host, order, "mg_is_caller");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(actions.isEmpty());

        Intent failed = new Intent();
        failed.putExtra("set_state", 500);
        DisplayUtils.sendResult(host, failed, "mg_is_caller");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[65312:1]", actions.toString());
        assertEquals("设置密码失败", ContainerTestSupport.lastToastText());
    }
}
