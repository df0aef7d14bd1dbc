package com.qihoo.gamecenter.sdk.support.handlers;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.content;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.activity.ContainerTestSupport;
import com.qihoo.gamecenter.sdk.support.SupportTestSupport;
import com.qihoo.gamecenter.sdk.support.bbs.view.BBSView;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinPrefetcher;
import com.qihoo.gamecenter.sdk.support.competitionbulletin.BulletinUtils;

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
 * Forum and web pages (2049, and 2057/2090 with the service page) through Matrix and the container:
 * the page opens in the SDK's web view; a bulletin link goes to the bulletin page; offline the user
 * is told so.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BbsLauncherTest {

    @Before
    public void setUp() throws Exception {
        SupportTestSupport.reset();
        // the pages need a signed-in user: the dispatcher's login gate
        SupportTestSupport.signIn();
    }

    private static WebView webView(ContainerActivity host) {
        return ContainerTestSupport.first(content(host), WebView.class);
    }

    @Test
    public void forumPageLoadsAndClosingTellsTheCaller() throws Exception {
        List<String> results = new ArrayList<String>();
        Intent intent = SupportTestSupport.intent(2049);
        intent.putExtra("page_url", "http://bbs.forum.example/forum-100000.html");
        ActivityController<ContainerActivity> controller = ContainerTestSupport.invoke(intent, results::add);
        ContainerActivity host = controller.get();
        controller.windowFocusChanged(true);

        assertTrue(ContainerTestSupport.all(content(host)).get(1) instanceof BBSView);
        assertEquals("http://bbs.forum.example/forum-100000.html", shadowOf(webView(host)).getLastLoadedUrl());

        host.onBackPressed();
        assertTrue(host.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(1, results.size());
    }

    @Test
    public void serviceCodeOpensTheServicePage() throws Exception {
        // the dispatcher gives 2090 the service page's address
        ActivityController<ContainerActivity> controller = ContainerTestSupport.invoke(SupportTestSupport.intent(2090), null);
        controller.windowFocusChanged(true);
        assertEquals("https://h5.kefu.example/?src=sdk", shadowOf(webView(controller.get())).getLastLoadedUrl());
    }

    @Test
    public void bulletinLinkOpensTheBulletinPage() throws Exception {
        SupportRoutes.setBulletin(SupportRoutes.bulletinPage("spring"), null);
        BulletinPrefetcher.getInstance().prefetch(true, "登陆后");
        waitUntil(() -> BulletinUtils.isBulletinUrl(SupportRoutes.bulletinPage("spring")));

        Intent intent = SupportTestSupport.intent(2049);
        intent.putExtra("page_url", SupportRoutes.bulletinPage("spring"));
        ContainerActivity host = ContainerTestSupport.open(intent, null);
        // the bulletin page loads at once, without waiting for the window's focus
        assertEquals(SupportRoutes.bulletinPage("spring"), shadowOf(webView(host)).getLastLoadedUrl());
    }

    @Test
    public void offlineTellsTheUserAndCloses() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) ContainerTestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        Intent intent = SupportTestSupport.intent(2049);
        intent.putExtra("page_url", "http://bbs.forum.example/forum-100000.html");
        ContainerActivity host = ContainerTestSupport.open(intent, null);

        assertEquals("无法连接到网络，请检查您的手机网络设置！", ContainerTestSupport.lastToastText());
        assertTrue(host.isFinishing());
    }
}
