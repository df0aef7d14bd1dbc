/*
 * Copies the login session's cookie values into the WebView cookie store for a URL, then checks on
 * a handler whether the store reports both a Q and a T cookie for it. syncAndVerify is the entry
 * point. It rejects a null view, an empty URL, missing session values or a URL outside the
 * expected domain, writes the cookies through syncCookies, and starts pollCookie, which re-reads
 * the store every 200 ms until it succeeds or runs out of retries. Results reach ResultCallback
 * only through notifyResult, which posts them to the handler.
 */
package com.qihoo.gamecenter.sdk.login.realname;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import java.lang.ref.WeakReference;

/**
 * 同步cookie
 *
 */
public class WebViewCookieHelper {

    /**
     * 追加到每条Cookie后的路径与域
     */
    private static final String COOKIE_SUFFIX = ";" + " path=/; domain=.gamesdk.example";

    /**
     * 支持的最大重试次数
     */
    private static final int MAX_RETRY_COUNT = 8;

    private static final String TAG = "WebViewHelper";

    /**
     * 判断url的cooke中，是否存在登录成功的标志
     */
    public static boolean hasLoginCookie(String url) {
        SdkLog.logDebug(TAG, "The request url: " + url);
        if (TextUtils.isEmpty(url)) {
            SdkLog.logDebug(TAG, "The url is undefined");
            return false;
        }
        boolean result = false;
        String values = getCookie3(url);
        SdkLog.logDebug(TAG, "The Synced Cookie: " + (TextUtils.isEmpty(values) ? "empty" : "present"));
        if (!TextUtils.isEmpty(values)) {
            // A login is recognised only when the cookie string holds both the "Q=" and the "T="
            // substrings; either one alone gives false.
            if (values.indexOf("Q=") != -1 && values.indexOf("T=") != -1) {
                result = true;
            }
        }
        
        return result;
    }

    /**
     * 把登录态信息同步到cookie
     */
    public static boolean syncCookies(Context context, String url) {
        // The session's cookie array is passed straight through, so a null or empty array makes
        // setCookies return false.
        String[] values = LoginSession.getCookies();
        return setCookies(context, url, values);
    }

    /**
     * 把值数据设置到对应的cookie中
     */
    public static boolean setCookies(Context context, String url, String[] values) {
        SdkLog.logDebug(TAG, "set cookie url: " + url + "   cookie count: " + (values == null ? 0 : values.length));
        if (TextUtils.isEmpty(url) || values == null || values.length < 1) {
            SdkLog.logWarn(TAG, "The url or cookie is undefined");
            return false;
        }
        // createInstance has to run before CookieSyncManager.getInstance() below, which flushes
        // the written cookies to persistent storage.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // update the Cookie
        for (String value : values) {
            // Empty entries are skipped, and the method still returns true even when every entry
            // was empty.
            if (!TextUtils.isEmpty(value)) {
                String cookie = value + COOKIE_SUFFIX;
                cookieManager.setCookie(url, cookie);
            }
        }
        CookieSyncManager.getInstance().sync();
        SdkLog.logDebug(TAG, "Attached Cookie:　" + (TextUtils.isEmpty(cookieManager.getCookie(url)) ? "empty" : "present"));
        return true;
    }

    private static void notifyResult(final Handler handler, final ResultCallback webView, final boolean result) {

        // Without a handler or a callback, the result is dropped without notice.
        if (handler == null || webView == null) {
            return;
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                webView.onResult(result);
            }
        });
    }

    private static void pollCookie(final WeakReference<WebView> webViewRef, final String url, final Handler handler,
                                   final int retryCount, final ResultCallback webView) {

        if (webViewRef == null || handler == null || TextUtils.isEmpty(url)) {
            notifyResult(handler, webView, false);
            return;
        }

        // The WebView is held weakly so polling never keeps it alive. Once it has been collected,
        // the next poll reports false instead of scheduling another check.
        WebView view = webViewRef.get();
        if (view == null) {
            notifyResult(handler, webView, false);
            return;
        }

        // 延时验证cookie
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (hasLoginCookie(url)) {
                    notifyResult(handler, webView, true);

                } else {
                    if (retryCount >= MAX_RETRY_COUNT) {
                        notifyResult(handler, webView, false);
                    } else {
                        pollCookie(webViewRef, url, handler, retryCount + 1, webView);
                    }
                }

            }
        }, 200);

    }

    public static String getCookie3(final String url) {
        CookieManager cookieManager = CookieManager.getInstance();
        String values = cookieManager.getCookie(url);
        return values;
    }

    /**
     * 清除所有的Cookie
     */
    public static void clearCookies(Context context) {
        SdkLog.logError(TAG, "clear all cookies");
        try {
            CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            SdkLog.logError(TAG, "", e);
        }
    }

    public static void syncAndVerify(final WebView webView, final String url, final ResultCallback callback) {

        // The handler is bound to the calling thread's looper, so this must be called on a thread
        // that has one. Every poll and every callback then runs on that thread.
        Handler handler = new Handler();
        if (webView == null || TextUtils.isEmpty(url)) {
            notifyResult(handler, callback, false);
            return;
        }

        // 登录态数据为空，直接返回验证失败
        if (TextUtils.isEmpty(LoginSession.getQ()) || TextUtils.isEmpty(LoginSession.getT())) {
            notifyResult(handler, callback, false);
            return;
        }

        int index = url.indexOf("gamesdk.example");
        if (index < 0) {    // 非指定域名的url
            notifyResult(handler, callback, false);
            return;
        }

        Context context = webView.getContext();
        // Cookies are written before polling starts so that the first check, 200 ms later, can
        // already see them.
        syncCookies(context, url);
        pollCookie(new WeakReference<WebView>(webView), url, handler, 0, callback);
    }

    public interface ResultCallback {

        void onResult(boolean result);
    }

}
