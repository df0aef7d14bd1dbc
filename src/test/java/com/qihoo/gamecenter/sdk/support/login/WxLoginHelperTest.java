package com.qihoo.gamecenter.sdk.support.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.gamecenter.sdk.in.wxapi.WXEntryActivity;
import com.qihoo.gamecenter.sdk.login.realname.PluginPrefs;
import com.qihoo.gamecenter.sdk.support.SupportTestSupport;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * WeChat sign-in: the auth request goes through the open SDK, which finds no WeChat app on this
 * phone; WeChat's answers reach the helper through the app's WXEntryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class WxLoginHelperTest {

    private final List<LoginResult> results = new ArrayList<LoginResult>();

    @Before
    public void setUp() throws Exception {
        SupportTestSupport.reset();
        PluginPrefs.savePluginString(ContainerTestSupport.app(), "share_weixin_appid", "wx0123456789");
    }

    @Test
    public void authWithoutWeixinReportsIt() throws Exception {
        WxLoginHelper helper = new WxLoginHelper();
        assertFalse(helper.checkAccess(ContainerTestSupport.app()).hasError);
        helper.startLogin(ContainerTestSupport.app());
        helper.doWxAuth2(ContainerTestSupport.app(), results::add);
        ContainerTestSupport.idle();

        assertEquals(1, results.size());
        assertEquals(LoginResult.CODE_FAILURE, results.get(0).code);
        assertEquals("未检测到微信客户端，请安装后重试~", results.get(0).toastText);
    }

    /** What WeChat sends back to the app's entry activity for an auth response. */
    private static Intent fromWeixin(SendAuth.Resp resp) {
        Application app = (Application) ContainerTestSupport.app();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi.WXEntryActivity";
        args.bundle = bundle;
        args.content = "weixin://sendresp?appid=wx0123456789";
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // WeChat marks its messages with its token
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return intent;
    }

    @Test
    public void weixinAnswersReachTheLoginThroughTheEntryActivity() throws Exception {
        final List<BaseResp> answers = new ArrayList<BaseResp>();
        WxLoginer.getLoginAutoCreate2(ContainerTestSupport.app(), "wx0123456789", new WxLoginer.WxEventListener() {
            @Override
            public void onResp2(BaseResp baseResponse) {
                answers.add(baseResponse);
            }

            @Override
            public void onReq2(BaseReq baseRequest) {
            }
        });

        // an error answer (-4, refused) reaches the login
        SendAuth.Resp refused = new SendAuth.Resp();
        refused.errCode = -4;
        Robolectric.buildActivity(WXEntryActivity.class, fromWeixin(refused)).setup();
        assertEquals(1, answers.size());
        assertEquals(-4, answers.get(0).errCode);
        assertTrue(answers.get(0) instanceof SendAuth.Resp);

        // a success that answers no request of this app (another state) is dropped
        SendAuth.Resp stray = new SendAuth.Resp();
        stray.errCode = 0;
        stray.code = "code-1";
        stray.state = "not-ours";
        Robolectric.buildActivity(WXEntryActivity.class, fromWeixin(stray)).setup();
        assertEquals(1, answers.size());
    }
}
