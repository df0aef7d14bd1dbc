package com.qihoo.gamecenter.sdk.login.realname;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.user.PluginUser;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

/**
 * 当前登录会话：qid、access token、用户名/昵称/手机、Q/T cookie，以及静默自动登录和离线模式的标记。
 * <p>
 * 会话值同时写入公共层的 PluginUser/CurrentUser（网络层从那里取 cookie 和 token），这里保留一份副本；
 * {@link #refresh()} 从公共层重新读取。Q/T cookie 只存在公共层，读取时总是从那里取。
 */
public class LoginSession {

    private static final String TAG = "LoginSession";

    /** 最近一次登录的 qid 存在插件配置里的键 */
    private static final String LAST_QID_KEY = PluginPrefs.QID_KEY;

    private static final LoginSession INSTANCE = new LoginSession();

    private static volatile String qid = null;
    private static volatile String accessToken = null;
    private static volatile String username = null;
    private static volatile String nickname = null;
    private static volatile String phone = null;
    private static volatile int accountType = 0;

    private static volatile boolean loggedIn = false;
    private static volatile boolean loginRunning = false;
    private static volatile boolean supportOffline = false;
    private static volatile boolean autoLoginActive = false;
    private static volatile boolean socialShareDebug = false;

    private LoginSession() {
    }

    public static LoginSession getInstance() {
        return INSTANCE;
    }

    // ======================= 写入 =======================

    /**
     * 保存 qid，并记为最近一次登录的 qid（统计里的 lastqid）。
     */
    public static void saveQid(Context context, String id) {
        qid = id;
        PluginUser.saveQid(id);
        if (context != null && !TextUtils.isEmpty(id)) {
            PluginPrefs.savePluginString(context, LAST_QID_KEY, id);
        }
    }

    public static void saveAccessToken(String token) {
        accessToken = token;
        PluginUser.saveAccessToken(token);
    }

    public static void saveUsername(String name) {
        username = name;
        PluginUser.saveUsername(name);
    }

    public static void setUserName(String name) {
        saveUsername(name);
    }

    public static void setNick(String nick) {
        nickname = nick;
        PluginUser.saveNickname(nick);
    }

    public static void setPhone(String phoneNumber) {
        phone = phoneNumber;
        CurrentUser.setUserPhone(phoneNumber);
    }

    /**
     * 账号类型（取值见 AccountValidator.getAccountType：1 邮箱，2 手机号，其它为用户名）。
     */
    public static void saveAccountType(int type) {
        accountType = type;
    }

    /**
     * 把 QT（"Q=…;T=…;" 形式的 cookie 串）放回会话，之后的请求带着它。空串不覆盖已有的 cookie。
     */
    public static void restoreQt(String qt) {
        if (!TextUtils.isEmpty(qt)) {
            PluginUser.setCookie(qt);
        }
    }

    /**
     * QT 登录前把数据库里保存的 QT 设为请求 cookie。
     */
    public static void setQtCookie(String qt) {
        restoreQt(qt);
    }

    public static void setLoggedIn(boolean b) {
        loggedIn = b;
        CurrentUser.setLoginFlag(b);
    }

    public static void setLoginRunning(boolean b) {
        loginRunning = b;
    }

    public static void setSupportOffline(boolean b) {
        supportOffline = b;
    }

    public static void setAutoLoginActive(boolean b) {
        autoLoginActive = b;
    }

    public static void setSocialShareDebug(boolean b) {
        socialShareDebug = b;
    }

    /**
     * 退出登录：清空会话值、cookie 和公共层的当前用户。
     */
    public static void clear() {
        SdkLog.logDebug(TAG, "clear session");
        clearLoginSession();
        setLoggedIn(false);
        loginRunning = false;
        autoLoginActive = false;
    }

    /**
     * 开始一次新的登录前清掉上一次的会话值和 cookie。
     */
    public static void clearLoginSession() {
        qid = null;
        accessToken = null;
        username = null;
        nickname = null;
        phone = null;
        accountType = 0;
        PluginUser.clearAll();
        PluginUser.setCookie("");
    }

    public static void resetSession() {
        clearLoginSession();
    }

    /**
     * 从公共层（PluginUser/CurrentUser）重新读取会话值；公共层没有的值保留当前的。
     */
    public static void refresh() {
        String v = PluginUser.getQid();
        if (!TextUtils.isEmpty(v)) {
            qid = v;
        }
        v = PluginUser.getAccessToken();
        if (!TextUtils.isEmpty(v)) {
            accessToken = v;
        }
        v = PluginUser.getUsername();
        if (!TextUtils.isEmpty(v)) {
            username = v;
        }
        v = PluginUser.getNickname();
        if (!TextUtils.isEmpty(v)) {
            nickname = v;
        }
        v = CurrentUser.getUserPhone();
        if (!TextUtils.isEmpty(v)) {
            phone = v;
        }
    }

    public static void refreshSession() {
        refresh();
    }

    // ======================= 读取 =======================

    public static String getQid() {
        return qid;
    }

    public static String getUserId() {
        return qid;
    }

    public static String getLoginUserId() {
        return qid;
    }

    /**
     * 按用户保存的绑定手机标记使用的键，和 getQid 相同，使写入和读取用同一个键。
     */
    public static String getBindFlagKey() {
        return qid;
    }

    public static String getAccessToken() {
        return accessToken;
    }

    public static String getToken() {
        return accessToken;
    }

    public static String getLoginToken() {
        return accessToken;
    }

    /**
     * 登录会话的标识，即当前的 access token；登录完成前为空。
     */
    public static String getSessionId() {
        return accessToken;
    }

    public static String getUsername() {
        return username;
    }

    public static String getUserName() {
        return username;
    }

    public static String getNickname() {
        return nickname;
    }

    public static String getUserMail() {
        return CurrentUser.getUserMail();
    }

    public static String getLastQid(Context context) {
        if (context == null) {
            return "";
        }
        String last = PluginPrefs.getPluginString(context, LAST_QID_KEY);
        return last == null ? "" : last;
    }

    /**
     * QT 即当前的登录 cookie 串（"Q=…;T=…;"），没有时为 null。
     */
    public static String getQt() {
        String cookie = PluginUser.getCookie();
        return TextUtils.isEmpty(cookie) ? null : cookie;
    }

    public static String getCookie() {
        return getQt();
    }

    /**
     * cookie 数组，如 ["Q=…", "T=…"]，没有时为 null。
     */
    public static String[] getCookies() {
        return PluginUser.getCookieArray();
    }

    public static String getQ() {
        return getCookieValue("Q=");
    }

    public static String getT() {
        return getCookieValue("T=");
    }

    private static String getCookieValue(String prefix) {
        String[] cookies = getCookies();
        if (cookies == null) {
            return null;
        }
        for (String c : cookies) {
            if (c != null) {
                String item = c.trim();
                if (item.startsWith(prefix)) {
                    return item.substring(prefix.length());
                }
            }
        }
        return null;
    }

    public static boolean isSupportOffline() {
        return supportOffline;
    }

    /**
     * 支持离线、且静默自动登录还没成功时，处于离线模式。
     */
    public static boolean isOfflineMode() {
        return supportOffline && autoLoginActive;
    }

    /**
     * 离线模式下游戏单机运行，接口调用不要求先登录。
     */
    public static boolean isStandalone() {
        return isOfflineMode();
    }

    /**
     * 本会话带有本地的昵称资料时，个人中心优先显示本地头像和昵称。
     */
    public boolean useLocalProfile() {
        return !TextUtils.isEmpty(qid) && !TextUtils.isEmpty(nickname);
    }
}
