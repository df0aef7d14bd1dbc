package com.qihoo.gamecenter.sdk.support.notice;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.find;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.visibleTexts;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.gamecenter.sdk.support.SupportTestSupport;
import com.qihoo.gamecenter.sdk.support.notice.view.NoticeView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;
import stubserver.SupportRoutes;

/**
 * The game notice: get_app_notice.json's notice shows over the game as a panel of its window,
 * and goes when the user closes it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NoticeManagerTest {

    private Activity game;

    @Before
    public void setUp() throws Exception {
        SupportTestSupport.reset();
        game = ContainerTestSupport.game();
    }

    static NoticeView shownNotice() {
        for (View view : SupportTestSupport.windowViews()) {
            if (view instanceof NoticeView) {
                return (NoticeView) view;
            }
        }
        return null;
    }

    @Test
    public void noticeShowsAsAPanelAndCloses() throws Exception {
        SupportRoutes.setNotice("停服维护公告", "今晚 23:00 至 24:00 停服维护。");
        NoticeManager.getInstance(game).requestNotice("device-1");
        waitUntil(() -> shownNotice() != null);

        NoticeView notice = shownNotice();
        assertTrue(visibleTexts(notice).contains("停服维护公告"));
        assertTrue(visibleTexts(notice).contains("今晚 23:00 至 24:00 停服维护。"));
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                ((WindowManager.LayoutParams) notice.getLayoutParams()).type);
        StubServer.Request request = StubServer.last("/mobile/get_app_notice.json");
        assertEquals("device-1", request.param("user_id"));
        assertEquals("1", request.param("type_id"));

        // asked again while it shows, as after a new login: still one notice
        StubServer.clearRequests();
        NoticeManager.getInstance(game).requestNotice("device-1");
        waitUntil(() -> StubServer.last("/mobile/get_app_notice.json") != null);
        Thread.sleep(300);
        ContainerTestSupport.idle();
        int notices = 0;
        for (View view : SupportTestSupport.windowViews()) {
            notices += view instanceof NoticeView ? 1 : 0;
        }
        assertEquals(1, notices);

        find(notice, Button.class, "我知道了").performClick();
        ContainerTestSupport.idle();
        assertNull(shownNotice());
    }

    @Test
    public void noNoticeShowsNothing() throws Exception {
        NoticeManager.getInstance(game).requestNotice("device-2");
        waitUntil(() -> StubServer.last("/mobile/get_app_notice.json") != null);
        Thread.sleep(300);
        ContainerTestSupport.idle();
        assertNull(shownNotice());
    }
}
