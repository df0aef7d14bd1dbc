/*
 * Routes session reads and writes to one of two stores. When UserInfoStore's sessionStore is null,
 * each call falls back to CurrentUser's static fields and native cookie storage; otherwise it goes
 * to the sessionStore. The null check is repeated on every call, so the routing follows the
 * sessionStore as it appears or disappears. Logout combines a broadcast, clearing of whichever
 * store is active, and, in fallback mode, resetting CurrentUser's cookie and login flag.
 */
package com.qihoo.gamecenter.sdk.common.user;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.account.session.UserInfoStore;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

public class PluginUser {
    /**
     * The logout broadcast carries this action together with a LOGIN_OFF_FROM extra of 1.
     */
    private static final String LOGIN_OFF_ACTION = "360sdk_plugin_action_login_off_tag";
    private static final String LOGIN_OFF_FROM = "login_off_from";
    private static final String COOKIE_SEPARATOR = ";";

    public PluginUser() {
    }

    public static void saveQid(String qid) {
        SdkLog.logDebug("alice", "ApkPluginUser saveQid() qid=" + qid);
        if (UserInfoStore.getInstance().sessionStore == null) {
            CurrentUser.setQid(qid);
        } else {
            UserInfoStore.getInstance().sessionStore.saveQid(qid);
        }
    }

    public static void saveAccessToken(String token) {
        SdkLog.logDebug("alice", "ApkPluginUser savetoken()");
        if (UserInfoStore.getInstance().sessionStore == null) {
            CurrentUser.setAccessToken(token);
        } else {
            UserInfoStore.getInstance().sessionStore.setAccessToken(token);
        }
    }

    public static String getAccessToken() {
        return UserInfoStore.getInstance().sessionStore != null ? UserInfoStore.getInstance().sessionStore.getAccessToken() : CurrentUser.getAccessToken();
    }

    public static String getCookie() {
        return UserInfoStore.getInstance().sessionStore != null ? UserInfoStore.getInstance().sessionStore.getCookie() : CurrentUser.getCookie();
    }

    /**
     * In fallback mode, storeCookie writes the cookie as given, with none of the Q=/T= filtering
     * that saveCookies applies.
     */
    public static void setCookie(String cookie) {
        if (UserInfoStore.getInstance().sessionStore == null) {
            CurrentUser.storeCookie(cookie);
        } else {
            UserInfoStore.getInstance().sessionStore.setCookie(cookie);
        }
    }

    /**
     * Splits whatever cookie the active store returns on ';' after dropping one trailing ';'.
     * Returns null when there is no cookie.
     */
    public static String[] getCookieArray() {
        return CurrentUser.splitCookies(PluginUser.getCookie());
    }

    public static String getQid() {
        return UserInfoStore.getInstance().sessionStore != null ? UserInfoStore.getInstance().sessionStore.getQid() : CurrentUser.getQid();
    }

    public static String getUsername() {
        return UserInfoStore.getInstance().sessionStore != null ? UserInfoStore.getInstance().sessionStore.getUsername() : CurrentUser.getUserName();
    }

    public static void saveUsername(String username) {
        SdkLog.logDebug("bob", "ApkPluginUser saveUsername() username=" + username);
        if (UserInfoStore.getInstance().sessionStore == null) {
            CurrentUser.setUserName(username);
        } else {
            UserInfoStore.getInstance().sessionStore.saveUsername(username);
        }
    }

    public static String getNickname() {
        return UserInfoStore.getInstance().sessionStore != null ? UserInfoStore.getInstance().sessionStore.getNickname() : CurrentUser.getNickname();
    }

    public static void saveNickname(String nickName) {
        SdkLog.logDebug("bob", "ApkPluginUser saveNickname() nickName=" + nickName);
        if (UserInfoStore.getInstance().sessionStore == null) {
            CurrentUser.setNickname(nickName);
        } else {
            UserInfoStore.getInstance().sessionStore.saveNickname(nickName);
        }
    }

    /**
     * In fallback mode, only the Q= and T= entries are kept, and they are written only if at least
     * one was found.
     */
    public static void saveCookies(String[] cookie) {
        SdkLog.logDebug("alice", "ApkPluginUser saveCookies() " + UserInfoStore.getInstance().sessionStore);
        if (UserInfoStore.getInstance().sessionStore == null) {
            CurrentUser.saveCookies(cookie);
        } else {
            UserInfoStore.getInstance().sessionStore.saveCookies(cookie);
        }
    }

    public static void saveCookieString(String cookie) {
        // Needs at least one ';', so a single cookie without a separator is ignored. "Q=a;T=b"
        // becomes the parts "Q=a" and "T=b" before saving.
        if (!TextUtils.isEmpty(cookie) && cookie.indexOf(COOKIE_SEPARATOR) != -1) {
            String[] cookiesArr = cookie.split(COOKIE_SEPARATOR);
            saveCookies(cookiesArr);
        }
    }

    public static void sendLogoutBroadcast(Context context) {
        // Sent only when a sessionStore is present and context is non-null. In fallback mode,
        // nothing is broadcast.
        if (context != null && UserInfoStore.getInstance().sessionStore != null) {
            Intent intent = new Intent(LOGIN_OFF_ACTION);
            intent.putExtra(LOGIN_OFF_FROM, 1);
            context.sendBroadcast(intent);
            SdkLog.logDebug("logout_from_apk", "开始发送退出登录广播");
        }
    }

    /**
     * Ends the session after the server rejected it: tells the plugin host, clears the user and,
     * without a sessionStore, the stored cookies and the login flag.
     */
    public static void logout(Context context) {
        SdkLog.logDebug("alice", "ApkPluginUser logout()");
        sendLogoutBroadcast(context);
        clearAll();
        // In fallback mode, CurrentUser.clear leaves the native cookie and loginFlag untouched, so
        // both are reset here too.
        if (UserInfoStore.getInstance().sessionStore == null) {
            CurrentUser.clearCookie();
            CurrentUser.setLoginFlag(false);
        }
    }

    public static void clearAll() {
        SdkLog.logDebug("alice", "ApkPluginUser clearAll() ");
        if (UserInfoStore.getInstance().sessionStore == null) {
            // Any exception from CurrentUser.clear is printed and swallowed, so logout still goes
            // on.
            try {
                CurrentUser.clear();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            UserInfoStore.getInstance().sessionStore.clearAll();
        }
    }
}
