package com.zentero.qcoinpay;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.await;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.root;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.text;
import static com.zentero.qcoinpay.QcoinTestSupport.host;
import static com.zentero.qcoinpay.QcoinTestSupport.nextActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.zentero.qcoinpay.main.BindMobileSmsAct;
import com.zentero.qcoinpay.main.MimaSetAct;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MobilePwdSettingsTest {

    @Before
    public void setUp() {
        QcoinTestSupport.startServer();
    }

    private static Activity openSettings(Activity host) {
        QcoinUtil.openMobilePwdSetting(host, "2001", "q2001", "t2001", "mg_is_caller");
        Activity settings = nextActivity();
        await(() -> text(root(settings), "手机支付密码") != null);
        return settings;
    }

    private static void tapRow(Activity activity, String label) {
        ((View) text(root(activity), label).getParent()).performClick();
    }

    @Test
    public void rowsFollowThePasswordStateAndEachOpensItsFlow() {
        Activity host = host();
        QcoinTestSupport.bindPhone(host, "2001", "13800000001");

        Activity settings = openSettings(host);
        assertNotNull(text(root(settings), "设置手机支付密码后，支付时输入6位数字密码即可完成支付"));
        assertNotNull("row arrow from the packed images", ContainerTestSupport.shown(root(settings), ImageView.class).getBackground());
        assertNull(text(root(settings), "忘记手机支付密码"));
        tapRow(settings, "设置手机支付密码");
        nextActivity();
        Activity set = nextActivity();
        assertEquals(MimaSetAct.class.getSimpleName(), set.getIntent().getStringExtra(QcoinActivity.EXTRA_ACT));
        ContainerTestSupport.shown(root(set), MobileKeyBoardEditView.class).performClick();
        QcoinTestSupport.type(set, "258014");
        Activity confirm = nextActivity();
        ContainerTestSupport.shown(root(confirm), MobileKeyBoardEditView.class).performClick();
        QcoinTestSupport.type(confirm, "258014");
        text(root(confirm), "确认").performClick();
        Activity result = nextActivity();
        assertNotNull(text(root(result), "手机支付密码设置成功"));
        assertNotNull("success icon", ContainerTestSupport.shown(root(result), ImageView.class).getBackground());
        text(root(result), "返回").performClick();
        assertTrue(settings.isFinishing() && result.isFinishing());

        settings = openSettings(host);
        assertNotNull(text(root(settings), "修改手机支付密码"));
        assertNull(text(root(settings), "设置手机支付密码后，支付时输入6位数字密码即可完成支付"));

        // modify: the old password is checked first, then the new one is entered
        tapRow(settings, "修改手机支付密码");
        Activity verify = nextActivity();
        assertNotNull(text(root(verify), "请输入手机支付密码，以验证身份"));
        ContainerTestSupport.shown(root(verify), MobileKeyBoardEditView.class).performClick();
        QcoinTestSupport.type(verify, "258014");
        Activity newPwd = nextActivity();
        assertEquals(MimaSetAct.class.getSimpleName(), newPwd.getIntent().getStringExtra(QcoinActivity.EXTRA_ACT));

        // forget: an SMS to the bound phone proves the identity first
        tapRow(settings, "忘记手机支付密码");
        nextActivity();
        Activity sms = nextActivity();
        assertEquals(BindMobileSmsAct.class.getSimpleName(), sms.getIntent().getStringExtra(QcoinActivity.EXTRA_ACT));
        await(() -> text(root(sms), "为验证身份，验证码已发送至手机：13800000001") != null);
    }
}
