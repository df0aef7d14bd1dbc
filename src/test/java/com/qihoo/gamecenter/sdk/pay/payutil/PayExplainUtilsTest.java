package com.qihoo.gamecenter.sdk.pay.payutil;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.app;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.await;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.pay.PayTestSupport;
import com.qihoo.gamecenter.sdk.pay.PayType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.PayRoutes;
import stubserver.StubServer;

/**
 * The pay-type explanation: the built-in text first, then the server's guide (PayGuideTask) once
 * it has been fetched.
 */
@RunWith(RobolectricTestRunner.class)
public class PayExplainUtilsTest {

    @Before
    public void setUp() throws Exception {
        PayTestSupport.signIn();
    }

    @Test
    public void theExplanationComesFromTheDefaultsThenFromTheGuide() throws Exception {
        PayRoutes.setGuide("zfb", "使用支付宝客户端完成付款");
        PayType zfb = new PayType("zfb", "支付宝", null);
        assertEquals("如检测您本地未安装支付宝，则自动为您安装", PayExplainUtils.getPayExplain(app(), new Intent(), zfb));
        await(() -> "使用支付宝客户端完成付款".equals(
                PreferenceUtils.getString2(app(), "com.qihoo.gamecenter.sdk.pay.explain.zfb")));
        assertEquals("zfb", StubServer.last("/page/mobile_pay_guide.json").param("bank_code"));
        assertEquals("使用支付宝客户端完成付款", PayExplainUtils.getPayExplain(app(), new Intent(), zfb));
    }
}
