package com.qihoo.gamecenter.sdk.login.realname;

import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.app;
import static com.qihoo.gamecenter.sdk.activity.ContainerTestSupport.waitUntil;
import static com.qihoo.gamecenter.sdk.login.LoginTestSupport.signInThroughScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.webkit.CookieManager;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.login.LoginTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import stubserver.PassportRoutes;

/**
 * Where the login keeps its state outside the session: the WebView cookies of the SDK's pages and
 * the QT account on external storage.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoginStorageTest {

    private final List<Boolean> results = new ArrayList<Boolean>();

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.reset();
    }

    @Test
    public void loginCookiesAreSyncedIntoTheWebView() throws Exception {
        PassportRoutes.Account account = PassportRoutes.addAccount("web_one", "pw", null, null, "13300000001");
        signInThroughScreen("web_one", "pw");
        WebView webView = new WebView(Robolectric.buildActivity(android.app.Activity.class).setup().get());

        WebViewCookieHelper.syncAndVerify(webView, "http://gamesdk.example/user/center", ok -> results.add(ok));
        waitUntil(() -> !results.isEmpty());

        assertTrue(results.get(0));
        String cookie = CookieManager.getInstance().getCookie("http://gamesdk.example/user/center");
        assertTrue(cookie.contains("T=" + account.t));
        assertTrue(cookie.contains("Q=" + account.q));
    }

    @Test
    public void otherHostsAndMissingLoginAreRefused() throws Exception {
        WebView webView = new WebView(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        WebViewCookieHelper.syncAndVerify(webView, "http://gamesdk.example/user/center", ok -> results.add(ok));
        WebViewCookieHelper.syncAndVerify(webView, "http://other.example/", ok -> results.add(ok));
        waitUntil(() -> results.size() == 2);
        assertFalse(results.get(0));
        assertFalse(results.get(1));
    }

    @Test
    public void qtAccountIsSavedReadMatchedAndCleared() {
        SDCardConfigManager.saveQtLoginAccount(app(), "first_account");
        assertTrue(SDCardConfigManager.isQtLoginAccountMatch(app(), "first_account"));

        SDCardConfigManager.saveQtLoginAccount(app(), "second_account");
        assertTrue(SDCardConfigManager.isQtLoginAccountMatch(app(), "second_account"));
        assertFalse(SDCardConfigManager.isQtLoginAccountMatch(app(), "first_account"));

        SDCardConfigManager.clearQtEntry(app());
        assertEquals("", SDCardConfigManager.readQtLoginAccount(app()));
        assertFalse(SDCardConfigManager.isQtLoginAccountMatch(app(), "second_account"));
    }
}
