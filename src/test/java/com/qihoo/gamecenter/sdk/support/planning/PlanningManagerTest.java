package com.qihoo.gamecenter.sdk.support.planning;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.find;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.visibleTexts;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.support.SupportTestSupport;
import com.qihoo.gamecenter.sdk.support.planning.view.PlanningView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;
import stubserver.SupportRoutes;

/**
 * The activity popup: gethd's activity of the day shows over the game, at most as often a day as
 * the server allows; its details open as a web page in the container.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlanningManagerTest {

    private Activity game;

    @Before
    public void setUp() throws Exception {
        SupportTestSupport.reset();
        SupportTestSupport.signIn();
        game = ContainerTestSupport.game();
        LoginStat.setActivity(game);
    }

    private PlanningView shownPopup() {
        for (View view : SupportTestSupport.windowViews()) {
            if (view instanceof PlanningView) {
                return (PlanningView) view;
            }
        }
        return null;
    }

    @Test
    public void activityShowsOncePerDayAndItsDetailsOpenInTheContainer() throws Exception {
        SupportRoutes.setActivityPopup("周末双倍经验", "周六周日登录即享双倍经验", "http://bbs.forum.example/event-7.html", 1, 7);
        PlanningManager manager = PlanningManager.getInstance(game);
        manager.requestPlanning(CurrentUser.getQid());
        waitUntil(() -> shownPopup() != null);

        PlanningView popup = shownPopup();
        assertNotNull(popup);
        assertTrue(visibleTexts(popup).contains("周末双倍经验"));
        assertTrue(visibleTexts(popup).contains("周六周日登录即享双倍经验"));

        find(popup, Button.class, "查看详情").performClick();
        ContainerTestSupport.idle();
        assertNull(shownPopup());
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals("com.qihoo.gamecenter.sdk.activity.ContainerActivity", started.getComponent().getClassName());
        assertEquals(2049, started.getIntExtra("function_code", 0));
        assertEquals("http://bbs.forum.example/event-7.html", started.getStringExtra("page_url"));
        assertEquals("huodong", started.getStringExtra("page_from"));

        // the day's one showing is used up
        StubServer.clearRequests();
        manager.requestPlanning(CurrentUser.getQid());
        waitUntil(() -> StubServer.last("/msdk/gethd/") != null);
        ContainerTestSupport.idle();
        assertNull(shownPopup());
    }
}
