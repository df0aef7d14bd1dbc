/*
 * Carries one login attempt's inputs and results as plain fields with getters and setters, plus a
 * process-wide SDK version string. The int loginMethod, using the LoginMethod codes, selects the
 * task in LoginDispatcher.dispatchLogin. "none" and "auto" are special login-mode strings that
 * getLoginMode reports as empty. LoginUserManager also uses them as password placeholders.
 */
package com.qihoo.gamecenter.sdk.login.logic;

import android.text.TextUtils;

/**
 * 登录相关参数
 */
public class LoginParams {
    private static final String LOG_TAG = "Login";

    /**
     * In LoginUserManager.UserEntry this marks that no password is saved; as a login mode,
     * getLoginMode reports it as empty.
     */
    public static final String TYPE_NONE = "none";
    /**
     * LoginUserManager gives this placeholder password to users taken from the caller's initial
     * list; getLoginMode also blanks it.
     */
    public static final String TYPE_AUTO = "auto";

    /**
     * Static, so one value is shared by every instance and thread.
     * LoginDispatcher.buildDeviceParams sends it as mgsdk_login_type, and getOauth2LoginType
     * returns the same value.
     */
    private static String sdkVersion = "2";

    private boolean rememberAccount = false;//记住用户名
    /**
     * Defaults to true, while rememberAccount defaults to false.
     */
    private boolean showDialog = true;

    public static void setSdkVersion(String s) {
        sdkVersion = s;
    }

    public static String getSdkVersion() {
        return sdkVersion;
    }

    /**
     * oauth2 授权请求里的登录类型，与 mgsdk_login_type 相同。
     */
    public static String getOauth2LoginType() {
        return sdkVersion;
    }

    /**
     * dispatchLogin starts a task only for ACCOUNT, REGISTER, THIRD_PARTY and OTHER; DEFAULT and
     * QUICK fall into its branch that only logs.
     */
    public static class LoginMethod {
        public static final int METHOD_DEFAULT = 0;
        public static final int METHOD_QUICK = 1;
        public static final int METHOD_ACCOUNT = 2;
        public static final int METHOD_REGISTER = 3;
        public static final int METHOD_THIRD_PARTY = 4;
        public static final int METHOD_OTHER = 5;
    }

    private String openId;
    private String gameKey;

    private String token;
    private String accessToken;//ACCESS TOKEN
    private String refreshToken;//REFRESH TOKEN
    private String loginMode;
    private String gameUserId;
    private String sessionKey;

    private String account;
    /**
     * 登录方式，取值见 LoginMethod
     *
     */
    private int loginMethod = LoginMethod.METHOD_DEFAULT;


    private String userName;
    private String channelCode;
    private String extra;

    private String password;//账号密码登录的密码
    private String smsCode;//短信验证码登录的验证码
    private String sc;//图形验证码的会话（本界面不带图形验证码，为空）
    private String uc;//用户输入的图形验证码

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSmsCode() {
        return smsCode;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    /**
     * No member of this class assigns sc or uc, so getSc and getUc return null on instances built
     * here.
     */
    public String getSc() {
        return sc;
    }

    public String getUc() {
        return uc;
    }


    public void setRememberAccount(boolean rememberAccount) {
        this.rememberAccount = rememberAccount;
    }

    public String getUserName() {
        return userName;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setGameKey(String gameKey) {
        this.gameKey = gameKey;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setLoginMode(String loginMode) {
        this.loginMode = loginMode;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLoginMode() {
        // For example, "none" or "auto" gives "" and "xyz" comes back unchanged. null also comes
        // back as null, because TextUtils.isEmpty is checked before equals.
        if (!TextUtils.isEmpty(loginMode) && (loginMode.equals(TYPE_NONE) || loginMode.equals(TYPE_AUTO))) {
            return "";
        } else {
            return loginMode;
        }
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getAccount() {
        return account;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getExtra() {
        return extra;
    }

    public boolean isLoginModeNone() {
        // This is an exact, case-sensitive match; "auto", an empty string and null all give false.
        return !TextUtils.isEmpty(loginMode) && loginMode.equals(TYPE_NONE);
    }

    public String getToken() {
        return token;
    }

    public boolean isRememberAccount() {
        return rememberAccount;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getOpenId() {
        return openId;
    }

    public boolean isShowDialog() {
        return showDialog;
    }

    public int getLoginMethod() {
        return loginMethod;
    }

    public String getGameKey() {
        return gameKey;
    }

    public void setGameUserId(String gameUserId) {
        this.gameUserId = gameUserId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getGameUserId() {
        return gameUserId;
    }

    public void setChannelCode(String channelCode) {
        this.channelCode = channelCode;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    public void setLoginMethod(int loginMethod) {
        this.loginMethod = loginMethod;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

}
