package com.qihoo.gamecenter.sdk.common.webview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.webkit.CookieManager;

import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WebViewUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final String[] loginCookies = {"Q=u%3D360U1001%26n%3D; ", "T=s%3Dabc123%26t%3D1700000000;"};

    @Before
    public void setUp() {
        CookieManager.getInstance().removeAllCookie();
    }

    @Test
    public void loginCookiesReachTheWebViewForTheSdkDomains() {
        assertTrue(WebViewUtil.syncCookies(context, "https://i.360.cn/profile", loginCookies, null, "/", ".360.cn"));

        String cookie = WebViewUtil.getCookie("https://i.360.cn/profile");
        assertTrue(cookie, cookie.contains("Q=u%3D360U1001%26n%3D"));
        assertTrue(cookie, cookie.contains("T=s%3Dabc123%26t%3D1700000000"));
        assertTrue(WebViewUtil.hasCookie("https://i.360.cn/profile"));

        WebViewUtil.clearAllCookies(context);
        assertFalse(WebViewUtil.hasCookie("https://i.360.cn/profile"));
    }

    @Test
    public void otherHostsOnlyWhenTheCloudWhiteListNamesThem() {
        assertFalse(WebViewUtil.syncCookies(context, "https://h5.kefu.example/faq", loginCookies, null, "/", null));
        assertNull(WebViewUtil.getCookie("https://h5.kefu.example/faq"));

        // as ServerInitParser stores the white list from the init answer
        PreferenceUtils.putString(context, "qtWhiteList", "[\"kefu.example\"]");
        assertTrue(WebViewUtil.syncCookies(context, "https://h5.kefu.example/faq", loginCookies, null, "/", null));
        assertTrue(WebViewUtil.getCookie("https://h5.kefu.example/faq").contains("Q=u%3D360U1001"));

        // an absent list is stored as the text "null"
        PreferenceUtils.putString(context, "qtWhiteList", "null");
        assertFalse(WebViewUtil.syncCookies(context, "https://bbs.forum.example/", loginCookies, null, "/", null));
    }
}
