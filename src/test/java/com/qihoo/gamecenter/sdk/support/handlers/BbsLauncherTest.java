package com.qihoo.gamecenter.sdk.support.handlers;

import static com.qihoo.gamecenter.sdk.login.LoginTestSupport.content;
import static com.qihoo.gamecenter.sdk.login.LoginTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.login.LoginTestSupport;
import com.qihoo.gamecenter.sdk.support.SupportHostActivity;
import com.qihoo.gamecenter.sdk.support.SupportTestSupport;
import com.qihoo.gamecenter.sdk.support.bbs.view.BBSView;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinPrefetcher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinUtils;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import stubserver.SupportRoutes;

/**
 * Forum and web pages (2049, and 2057/2090 with the service page): the page opens in the SDK's
 * web view; a bulletin link goes to the bulletin page; offline the user is told so.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BbsLauncherTest {

    @Before
    public void setUp() throws Exception {
        SupportTestSupport.reset();
    }

    private static WebView webView(SupportHostActivity host) {
        for (View view : LoginTestSupport.all(content(host))) {
            if (view instanceof WebView) {
                return (WebView) view;
            }
        }
        return null;
    }

    @Test
    public void forumPageLoadsAndClosingTellsTheCaller() throws Exception {
        List<String> results = new ArrayList<String>();
        Intent intent = SupportTestSupport.hostIntent(2049, results::add);
        intent.putExtra("page_url", "http://bbs.forum.example/forum-100000.html");
        ActivityController<SupportHostActivity> controller = SupportTestSupport.open(new BbsLauncher(), intent);
        SupportHostActivity host = controller.get();
        controller.windowFocusChanged(true);

        assertTrue(LoginTestSupport.all(content(host)).get(1) instanceof BBSView);
        assertEquals("http://bbs.forum.example/forum-100000.html", shadowOf(webView(host)).getLastLoadedUrl());

        host.onBackPressed();
        assertTrue(host.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(1, results.size());
    }

    @Test
    public void serviceCodeOpensTheServicePage() throws Exception {
        // as SocialDispatcher does for 2057/2090
        Intent intent = SupportTestSupport.hostIntent(2090, null);
        intent.putExtra("page_url", SupportConfig.getKefuUrl(SupportTestSupport.app()));
        ActivityController<SupportHostActivity> controller = SupportTestSupport.open(new BbsLauncher(), intent);
        controller.windowFocusChanged(true);
        assertEquals("https://h5.kefu.example/?src=sdk", shadowOf(webView(controller.get())).getLastLoadedUrl());
    }

    @Test
    public void bulletinLinkOpensTheBulletinPage() throws Exception {
        SupportTestSupport.signIn();
        SupportRoutes.setBulletin(SupportRoutes.bulletinPage("spring"), null);
        BulletinPrefetcher.getInstance().prefetch(true, "登陆后");
        waitUntil(() -> BulletinUtils.isBulletinUrl(SupportRoutes.bulletinPage("spring")));

        Intent intent = SupportTestSupport.hostIntent(2049, null);
        intent.putExtra("page_url", SupportRoutes.bulletinPage("spring"));
        SupportHostActivity host = SupportTestSupport.open(new BbsLauncher(), intent).get();
        // the bulletin page loads at once, without waiting for the window's focus
        assertEquals(SupportRoutes.bulletinPage("spring"), shadowOf(webView(host)).getLastLoadedUrl());
    }

    @Test
    public void offlineTellsTheUserAndCloses() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) SupportTestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent intent = SupportTestSupport.hostIntent(2049, null);
        intent.putExtra("page_url", "http://bbs.forum.example/forum-100000.html");
        SupportHostActivity host = SupportTestSupport.open(new BbsLauncher(), intent).get();

        assertEquals("无法连接到网络，请检查您的手机网络设置！", LoginTestSupport.lastToastText());
        assertTrue(host.isFinishing());
    }
}
