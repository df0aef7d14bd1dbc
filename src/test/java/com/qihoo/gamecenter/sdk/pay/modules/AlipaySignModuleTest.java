package com.qihoo.gamecenter.sdk.pay.modules;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.await;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.invoke;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.open;
import static com.qihoo.gamecenter.sdk.pay.PayTestSupport.payIntent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;
import com.qihoo.gamecenter.sdk.pay.PayTestSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.PassportRoutes;
import stubserver.PayRoutes;
import stubserver.StubServer;

/**
 * The withholding signing page (2091 through Matrix; the dispatcher runs AlipaySignModule): it queries the
 * sign status for the user, opens the sign URL in Alipay and reads the status back on return.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlipaySignModuleTest {

    private final List<String> results = new ArrayList<String>();
    private PassportRoutes.Account payer;

    @Before
    public void setUp() throws Exception {
        payer = PayTestSupport.signIn();
    }

    private static Map<String, String> decrypted(StubServer.Request request) {
        Map<String, String> params = new HashMap<String, String>();
        StubServer.parseForm(DesCrypto.decryptBase64(request.param("d"), PayRoutes.requestKey(request)), params);
        return params;
    }

    @Test
    public void withoutAlipayTheSigningEndsAtOnce() throws Exception {
        ContainerActivity host = open(payIntent(2091, null), data -> results.add(data));
        assertTrue(host.isFinishing());
        JSONObject result = new JSONObject(results.get(0));
        assertEquals(-1, result.getInt("err_code"));
        assertEquals("您需要安装支付宝才能开通", result.getString("err_msg"));
    }

    @Test
    public void theSignUrlOpensInAlipayAndTheStatusIsReadBackOnReturn() throws Exception {
        PayTestSupport.install("com.eg.android.AlipayGphone");
        ActivityController<ContainerActivity> controller = invoke(payIntent(2091, null), data -> results.add(data));
        ContainerActivity host = controller.get();
        await(() -> shadowOf(host).peekNextStartedActivity() != null);
        // the status is asked for the user's qid (not the access token)
        assertEquals(payer.qid, decrypted(StubServer.last("/zfbpay/query_sign_status.json")).get("user_id"));
        Intent alipay = shadowOf(host).getNextStartedActivity();
        String uri = alipay.getData().toString();
        assertTrue(uri, uri.startsWith("alipays://platformapi/startapp?appId=20000067&url="));
        String signUrl = URLDecoder.decode(uri.substring(uri.indexOf("&url=") + 5), "GBK");
        assertTrue(signUrl, signUrl.startsWith("https://gamepay.example/zfbpay/sign?user_id=" + payer.qid));

        // the user signs in Alipay and comes back
        PayRoutes.signWithholding(payer.qid, "alipay-user@example");
        controller.pause().resume();
        await(() -> !results.isEmpty());
        JSONObject result = new JSONObject(results.get(0));
        assertEquals(0, result.getInt("err_code"));
        assertEquals("签约成功", result.getString("err_msg"));
        assertTrue(host.isFinishing());
    }

    @Test
    public void anAlreadySignedUserOrAFailedStatusQueryEndsTheSigningAtOnce() throws Exception {
        PayTestSupport.install("com.eg.android.AlipayGphone");
        PayRoutes.signWithholding(payer.qid, "alipay-user@example");
        ContainerActivity signed = open(payIntent(2091, null), data -> results.add(data));
        await(() -> !results.isEmpty());
        assertEquals("签约成功", new JSONObject(results.get(0)).getString("err_msg"));
        assertTrue(signed.isFinishing());

        // with no user id the server cannot read the status query
        CurrentUser.setQid(null);
        ContainerActivity failed = open(payIntent(2091, null), data -> results.add(data));
        await(() -> results.size() == 2);
        assertEquals("签约失败", new JSONObject(results.get(1)).getString("err_msg"));
        assertTrue(failed.isFinishing());
    }
}
