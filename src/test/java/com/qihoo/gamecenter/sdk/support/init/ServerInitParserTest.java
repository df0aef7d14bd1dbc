package com.qihoo.gamecenter.sdk.support.init;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SwitchUtils;
import com.qihoo.gamecenter.sdk.login.logic.LoginLogicConfigHelper;
import com.qihoo.gamecenter.sdk.support.SupportTestSupport;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The server init config: the register switches, the login settings, the WeChat app id, the
 * service and forum links (read back under the keys they are stored with) and the deep links.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerInitParserTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        SupportTestSupport.reset();
        activity = ContainerTestSupport.game();
    }

    @Test
    public void switchesSettingsAndLinksAreStored() throws Exception {
        JSONObject init = new JSONObject().put("register_sim_up", false).put("register_wechat", true)
                .put("register_user_pwd", false).put("wechat_appid", "wx0123456789")
                .put("welcome_copy", "欢迎回来，勇士").put("sms_number", "10690000123")
                .put("kefu", "https://h5.kefu.example/?src=sdk&app=7").put("bbs", "http://bbs.forum.example/forum-7.html")
                .put("deep_link", new JSONArray().put(new JSONObject().put("scheme", "gameunion").put("package", "com.example.union")))
                .put("packages", new JSONArray().put(activity.getPackageName()).put("com.example.absent"));

        ServerInitParser.parseInitResponse(activity, init.toString());

        assertEquals(0, SwitchUtils.getOnekeyOpen(activity, -1));
        assertEquals(1, SwitchUtils.getWechatOpen(activity, -1));
        assertEquals(0, SwitchUtils.getPhonePwdOpen(activity, -1));
        assertEquals("wx0123456789", AppUtils.getWxAppKey(activity));
        assertEquals("欢迎回来，勇士", LoginLogicConfigHelper.getLoginSuccessTips(activity));
        assertEquals("10690000123", LoginLogicConfigHelper.getUplineNumber(activity, "0"));
        assertEquals("https://h5.kefu.example/?src=sdk&app=7", SupportConfig.getKefuUrl(activity));
        assertEquals("http://bbs.forum.example/forum-7.html", SupportConfig.getBbsUrl(activity));
        assertEquals("com.example.union", SupportConfig.getDeeplinkWhitelist(activity).get("gameunion"));
        assertEquals(activity.getPackageName() + ",", PreferenceUtils.getString2(activity, "installed_support_packages"));
        assertTrue(PreferenceUtils.getString2(activity, "support_packages").contains("com.example.absent"));
    }
}
