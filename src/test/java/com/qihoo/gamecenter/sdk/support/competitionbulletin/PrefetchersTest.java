package com.qihoo.gamecenter.sdk.support.competitionbulletin;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.content;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.visibleTexts;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.gamecenter.sdk.common.ConfigWatcher;
import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.gamecenter.sdk.support.SupportTestSupport;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;
import com.qihoo.gamecenter.sdk.support.notice.view.NoticeView;
import com.qihoo.gamecenter.sdk.support.planning.view.PlanningView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import stubserver.PassportRoutes;
import stubserver.StubServer;
import stubserver.SupportRoutes;

/**
 * What the prefetchers fetch after login, keep and clear: the bulletin and competition pages
 * (2073, 2072 and the float menu's bulletin), the server config with the activity popup, the
 * first message page, the notice and the tasks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrefetchersTest {

    private PassportRoutes.Account account;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        SupportTestSupport.reset();
        game = ContainerTestSupport.game();
        LoginStat.setActivity(game);
    }

    /** Signs a user in through the login screen: the login starts the prefetchers. */
    private void signIn() throws Exception {
        account = SupportTestSupport.signIn();
    }

    @After
    public void tearDown() {
        ConfigWatcher.getInstance().notifyChanged();
    }

    private static String loadedPage(ContainerActivity host) {
        WebView view = ContainerTestSupport.first(content(host), WebView.class);
        return view == null ? null : shadowOf(view).getLastLoadedUrl();
    }

    private static <T extends View> T shown(Class<T> type) {
        for (View view : SupportTestSupport.windowViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    @Test
    public void bulletinPagesAreKeptUntilReset() throws Exception {
        signIn();
        SupportRoutes.setBulletin(SupportRoutes.bulletinPage("s1"), SupportRoutes.competitionPage("cup"));
        BulletinPrefetcher.getInstance().prefetch(true, "登陆后");
        waitUntil(() -> BulletinUtils.isBulletinUrl(SupportRoutes.competitionPage("cup")));

        ContainerActivity bulletin = ContainerTestSupport.open(SupportTestSupport.intent(2073), null);
        assertEquals(SupportRoutes.bulletinPage("s1"), loadedPage(bulletin));
        ContainerActivity competition = ContainerTestSupport.open(SupportTestSupport.intent(2072), null);
        assertEquals(SupportRoutes.competitionPage("cup"), loadedPage(competition));

        // the float menu's bulletin item opens the kept page in the container
        BulletinPrefetcher.getInstance().showBulletin(game, "fuchuang");
        Intent started = shadowOf(game).getNextStartedActivity();
        assertEquals(2073, started.getIntExtra("function_code", 0));
        assertEquals(SupportRoutes.bulletinPage("s1"), started.getStringExtra("page_url"));

        BulletinPrefetcher.getInstance().reset(false, "未登录");
        ContainerActivity none = ContainerTestSupport.open(SupportTestSupport.intent(2073), null);
        assertEquals("暂无公告", ContainerTestSupport.lastToastText());
        assertTrue(none.isFinishing());
    }

    @Test
    public void serverConfigIsStoredAndTheActivityPopupAskedFor() throws Exception {
        signIn();
        SupportRoutes.setActivityPopup("新服开启", "新服今日开启，快来抢注", "", 3, 11);
        ConfigPrefetcher.getInstance().prefetch();
        // the login's own prefetch may show a popup too; the filled one is waited for among them
        ContainerTestSupport.await(() -> SupportTestSupport.windowViews().stream()
                .anyMatch(view -> view instanceof PlanningView && visibleTexts(view).contains("新服开启")));

        assertEquals("https://h5.kefu.example/?src=sdk&app=YOUR_APP_KEY", SupportConfig.getKefuUrl(game));
        assertEquals("http://bbs.forum.example/forum-YOUR_APP_KEY.html", SupportConfig.getBbsUrl(game));
    }

    @Test
    public void firstMessagePageIsKeptAndMarksTheFloatMenu() throws Exception {
        signIn();
        SupportRoutes.addMessage(account.qid, "欢迎", "欢迎来到游戏", "");
        MessagePrefetcher.getInstance().prefetch(true);
        waitUntil(() -> MessagePrefetcher.getInstance().getFirstPage() != null);

        assertEquals(1, MessagePrefetcher.getInstance().getFirstPage().getUnreadCount());
        boolean marked = false;
        for (Intent sent : shadowOf((Application) ContainerTestSupport.app()).getBroadcastIntents()) {
            marked |= "action_receive_new_system_message".equals(sent.getAction());
        }
        assertTrue(marked);

        MessagePrefetcher.getInstance().onLoginResult(false);
        assertNull(MessagePrefetcher.getInstance().getFirstPage());
    }

    @Test
    public void noticeIsAskedForOncePerSessionAndTasksAreFetched() throws Exception {
        SupportRoutes.setNotice("活动公告", "本周末全服双倍掉落");
        StubServer.clearRequests();
        // the login's prefetch asks for the notice; asking again in the same session asks nothing
        signIn();
        NoticePrefetcher.getInstance().prefetch(true);
        NoticePrefetcher.getInstance().prefetch(true);
        waitUntil(() -> shown(NoticeView.class) != null);
        assertTrue(visibleTexts(shown(NoticeView.class)).contains("本周末全服双倍掉落"));
        int asked = 0;
        for (StubServer.Request request : StubServer.requests()) {
            asked += request.path.equals("/mobile/get_app_notice.json") ? 1 : 0;
        }
        assertEquals(1, asked);

        TaskPrefetcher.getInstance().prefetch();
        waitUntil(() -> StubServer.last("/msdk/gettask/") != null);
        assertTrue(StubServer.last("/msdk/gettask/").path.contains("/qid/" + account.qid));
        assertNotNull(StubServer.last("/msdk/gettask/"));
    }
}
