package com.qihoo.gamecenter.sdk.pay.password;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.pay.paystate.PayCallback;
import com.qihoo.gamecenter.sdk.pay.paystate.PayErrorCode;
import com.zentero.qcoinpay.QcoinTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VerifyMobilePwdTest {
    private final List<String> results = new ArrayList<String>();
    private final PayCallback callback = new PayCallback() {
        @Override
        public void onStart() {
            results.add("start");
        }

        @Override
        public void onResult(int errorCode, String orderId, String data) {
            results.add(errorCode + ":" + data);
        }
    };
    private Activity host;

    @Before
    public void setUp() {
        QcoinTestSupport.startServer();
        host = QcoinTestSupport.host();
        QcoinTestSupport.bindPhone(host, "4001", "13500135000");
        QcoinTestSupport.setMobilePwd(host, "4001", "582046");
        CurrentUser.storeCookie("Q=q4001;T=t4001");
    }

    private String verify(String qid, String pwd) {
        Intent intent = new Intent();
        intent.putExtra(VerifyMobilePwd.PAY_PWD_KEY, pwd);
        intent.putExtra("qihoo_user_id", qid);
        int before = results.size();
        new VerifyMobilePwd(host).startVerify(intent, callback);
        await(() -> results.size() == before + 2);
        assertEquals("start", results.get(before));
        return results.get(before + 1);
    }

    @Test
    public void theRightPasswordGivesAToken() {
        String result = verify("4001", "582046");
        assertTrue(result, result.matches("0:[0-9a-z]{24}"));
    }

    @Test
    public void serverRefusalsMapToTheirCodes() {
        for (int i = 0; i < 4; i++) {
            assertEquals(PayErrorCode.MOBILE_PAY_PWD_ERROR + ":手机支付密码错误", verify("4001", "111111"));
        }
        assertEquals(PayErrorCode.MOBILE_PAY_PWD_ERROR_LOCK + ":密码错误次数过多，已被锁定", verify("4001", "111111"));
        assertEquals(PayErrorCode.MOBILE_PAY_PWD_ERROR_LOCK + ":密码错误次数过多，已被锁定", verify("4001", "582046"));
        assertEquals(PayErrorCode.NO_MOBILE_PAY_PWD + ":未设置手机支付密码", verify("4002", "582046"));
        CurrentUser.storeCookie("Q=;T=t4001");
        assertEquals(PayErrorCode.QT_INVALID + ":登录已失效，请重新登录", verify("4001", "582046"));
    }

    @Test
    public void aUserWithoutCookiesGetsAnErrorAndNoStart() {
        CurrentUser.clearCookie();
        Intent intent = new Intent();
        intent.putExtra(VerifyMobilePwd.PAY_PWD_KEY, "582046");
        intent.putExtra("qihoo_user_id", "4001");
        new VerifyMobilePwd(host).startVerify(intent, callback);
        assertEquals("[" + PayErrorCode.LOCERROR + ":null]", results.toString());
    }
}
