package com.qihoo.gamecenter.sdk.support.handlers;

import static com.qihoo.gamecenter.sdk.login.LoginTestSupport.content;
import static com.qihoo.gamecenter.sdk.login.LoginTestSupport.find;
import static com.qihoo.gamecenter.sdk.login.LoginTestSupport.visibleTexts;
import static com.qihoo.gamecenter.sdk.login.LoginTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.login.LoginTestSupport;
import com.qihoo.gamecenter.sdk.support.SupportHostActivity;
import com.qihoo.gamecenter.sdk.support.SupportTestSupport;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.SupportRoutes;

/**
 * The quit dialog (2059): what the quit config and the exit ad fetched after login give, and the
 * answer for quitting or staying.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuitLauncherTest {

    @Before
    public void setUp() throws Exception {
        SupportTestSupport.reset();
        SupportTestSupport.signIn();
    }

    @Test
    public void quitConfigIsShownAndQuitAnswersWhich2() throws Exception {
        SupportConfig.fetchQuitConfig(SupportTestSupport.app());
        waitUntil(SupportConfig::isAdsLoaded);

        List<String> results = new ArrayList<String>();
        SupportHostActivity host = SupportTestSupport.open(new QuitLauncher(),
                SupportTestSupport.hostIntent(2059, results::add)).get();
        List<String> texts = visibleTexts(content(host));
        assertTrue(texts.toString(), texts.contains("每日登录领取好礼，明天见！"));
        assertTrue(texts.contains("进入论坛"));
        assertTrue(texts.contains("客服：在线客服 9:00-21:00"));

        find(content(host), Button.class, "退出游戏").performClick();
        assertEquals("[{\"which\":2}]", results.toString());
        assertTrue(host.isFinishing());
    }

    @Test
    public void pictureAdIsShownAndStayingAnswersWhich0() throws Exception {
        SupportRoutes.setExitAd("pic");
        SupportConfig.fetchAds(SupportTestSupport.app(), CurrentUser.getQid(), false);
        waitUntil(() -> SupportConfig.isAdsLoaded() && new File(SupportConfig.getCacheDir()).isFile());
        assertEquals("pic", SupportConfig.getAdType());

        List<String> results = new ArrayList<String>();
        SupportHostActivity host = SupportTestSupport.open(new QuitLauncher(),
                SupportTestSupport.hostIntent(2059, results::add)).get();
        ImageView picture = null;
        for (View view : LoginTestSupport.all(content(host))) {
            if (view instanceof ImageView && "退出广告".contentEquals(String.valueOf(view.getContentDescription()))) {
                picture = (ImageView) view;
            }
        }
        assertNotNull(picture);
        assertNotNull(picture.getDrawable());

        find(content(host), Button.class, "继续游戏").performClick();
        assertEquals("[{\"which\":0}]", results.toString());
    }

    @Test
    public void backKeyClosesWithWhich0() throws Exception {
        List<String> results = new ArrayList<String>();
        SupportHostActivity host = SupportTestSupport.open(new QuitLauncher(),
                SupportTestSupport.hostIntent(2059, results::add)).get();
        assertTrue(visibleTexts(content(host)).contains("确定要退出游戏吗？"));
        host.onBackPressed();
        assertEquals("[{\"which\":0}]", results.toString());
        assertTrue(host.isFinishing());
    }
}
