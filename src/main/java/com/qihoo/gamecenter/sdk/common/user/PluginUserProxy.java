/*
 * Thin static facade over PluginUser: each method forwards directly. isLoggedIn combines three of
 * them, so a login counts only when cookie, access token and qid are all non-empty, whichever
 * store currently backs them.
 */
package com.qihoo.gamecenter.sdk.common.user;

import android.text.TextUtils;

public final class PluginUserProxy {
    public PluginUserProxy() {
    }

    public static void saveCookies(String[] cookies) {
        PluginUser.saveCookies(cookies);
    }

    public static String[] getCookieArray() {
        return PluginUser.getCookieArray();
    }

    public static String getQid() {
        return PluginUser.getQid();
    }

    public static boolean isLoggedIn() {
        // An empty string counts as missing, just like null.
        boolean result = true;
        String cookies = PluginUserProxy.getCookie();
        String accesstoken = PluginUserProxy.getAccessToken();
        String qid = PluginUserProxy.getQid();
        if (TextUtils.isEmpty(cookies) || TextUtils.isEmpty(accesstoken) || TextUtils.isEmpty(qid)) {
            result = false;
        }
        return result;
    }

    public static String getAccessToken() {
        return PluginUser.getAccessToken();
    }

    public static void saveQid(String qid) {
        PluginUser.saveQid(qid);
    }

    public static String getCookie() {
        return PluginUser.getCookie();
    }
}
