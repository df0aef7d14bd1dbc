package com.qihoo.gamecenter.sdk.support.handlers;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.content;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.find;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.visibleTexts;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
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

import org.json.JSONArray;
import org.json.JSONObject;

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
    }

    @Test
    public void quitConfigIsShownAndQuitAnswersWhich2() throws Exception {
        SupportTestSupport.signIn();
        SupportConfig.fetchQuitConfig(ContainerTestSupport.app());
        waitUntil(SupportConfig::isAdsLoaded);

        List<String> results = new ArrayList<String>();
        ContainerActivity host = ContainerTestSupport.open(SupportTestSupport.intent(2059), results::add);
        List<String> texts = visibleTexts(content(host));
        assertTrue(texts.toString(), texts.contains("每日登录领取好礼，明天见！"));
        assertTrue(texts.contains("进入论坛"));
        assertTrue(texts.contains("客服：在线客服 9:00-21:00"));

        find(content(host), Button.class, "退出游戏").performClick();
        assertEquals("[{\"which\":2}]", results.toString());
        assertTrue(host.isFinishing());
    }

    @Test
    public void anEntryWithoutNoticesIsShown() throws Exception {
        SupportRoutes.setQuitEntries(new JSONArray().put(new JSONObject().put("type", "activity").put("id", "a1")
                .put("url", "http://bbs.forum.example/event-a1.html").put("weight", 1).put("btn_txt", "参加活动")));
        SupportTestSupport.signIn();
        SupportConfig.fetchQuitConfig(ContainerTestSupport.app());
        waitUntil(SupportConfig::isAdsLoaded);

        ContainerActivity host = ContainerTestSupport.open(SupportTestSupport.intent(2059), result -> { });
        List<String> texts = visibleTexts(content(host));
        assertTrue(texts.toString(), texts.contains("参加活动"));
    }

    @Test
    public void pictureAdIsShownAndStayingAnswersWhich0() throws Exception {
        SupportRoutes.setExitAd("pic");
        SupportTestSupport.signIn();
        SupportConfig.fetchAds(ContainerTestSupport.app(), CurrentUser.getQid(), false);
        waitUntil(() -> SupportConfig.isAdsLoaded() && new File(SupportConfig.getCacheDir()).isFile());
        assertEquals("pic", SupportConfig.getAdType());

        List<String> results = new ArrayList<String>();
        ContainerActivity host = ContainerTestSupport.open(SupportTestSupport.intent(2059), results::add);
        ImageView picture = null;
        for (View view : ContainerTestSupport.all(content(host))) {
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
        // the game may quit before any login (2059 needs none): the plain dialog
        List<String> results = new ArrayList<String>();
        ContainerActivity host = ContainerTestSupport.open(SupportTestSupport.intent(2059), results::add);
        assertTrue(visibleTexts(content(host)).contains("确定要退出游戏吗？"));
        host.onBackPressed();
        assertEquals("[{\"which\":0}]", results.toString());
        assertTrue(host.isFinishing());
    }
}
