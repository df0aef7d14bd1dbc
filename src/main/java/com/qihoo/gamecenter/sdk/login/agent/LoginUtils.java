/*
 * Builds the signed request URLs that the login flows send to the account service, plus the OAuth
 * authorize URL, the find-password page URL, the Intent that opens the login screen, and
 * user-facing texts for login and nickname errors. Each service URL builder fills a fresh HashMap
 * with a method name and its arguments, often adds a ckey and merges
 * LoginDispatcher.buildDeviceParams, then passes the map and FileUtils.getFrom to
 * PassportUrlBuilder.buildSignedUrl for signing. getLoginUrl picks the password, token or
 * SMS-register builder from the login method. All members are static and keep no state between
 * calls.
 */
package com.qihoo.gamecenter.sdk.login.agent;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.PassportUrlBuilder;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.StringUtils;
import com.qihoo.gamecenter.sdk.login.api.LoginConfig;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginTexts;
import com.qihoo.gamecenter.sdk.login.logic.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.logic.LoginParams;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.realname.SdkVersion;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LoginUtils {

    private static final String TAG = "LoginUtils";

    /**
     * Base address of the find-password page; getFindPwdUrl appends its query string to it.
     */
    private static final String FIND_PWD_URL  = "http://i.account.example/findpwdwap";

    /**
     * 从母体获取cookie
     */
    public static String getCookieUrl(Context context, LoginParams params, String version) {
        // A missing LoginParams or an empty password gives null instead of a URL, and getLoginUrl
        // then logs it as an empty login URL.
        if (params == null || TextUtils.isEmpty(params.getPassword())) {
            return null;
        }
        Map<String, String> mparams = new HashMap<String, String>();
        mparams.put("method", "UserIntf.login");
        mparams.put("username", params.getAccount());
        mparams.put("password", params.getPassword());
        mparams.put("des", "0");
        mparams.put("ckey", FileUtils.getCkey(context));
        mparams.put("is_keep_alive", "1");
        SdkLog.logDebug("is_keep_alive", "==母体登录参数添加is_keep_alive（账号密码登录、自动登录）==");

        //sc、uc都有值时才添加
        if (!TextUtils.isEmpty(params.getSc()) && !TextUtils.isEmpty(params.getUc())) {
            mparams.put("sc", params.getSc());
            mparams.put("uc", params.getUc());
        }

        mparams.put("mid", FileUtils.getDeviceId(context));
        mparams.put("m2", FileUtils.getM2(context));

        // Device parameters are merged after the fixed ones, so a device key with the same name as
        // one above would replace its value, since HashMap.put keeps the last value.
        Map<String, String> deviceParams = LoginDispatcher.buildDeviceParams(context);
        mparams.putAll(deviceParams);

        SdkLog.logDebug(TAG, "getCookieUrl params = ", mparams.keySet());

        // The whole parameter map is signed together with the from value read by FileUtils, and
        // the result is the complete request URL.
        String cookieUrl = PassportUrlBuilder.buildSignedUrl(mparams, FileUtils.getFrom(context));
        SdkLog.logDebug(TAG, "getCookieUrl url = ", cookieUrl);
        return cookieUrl;
    }

    /**
     * Reads the SDK version from the Intent and delegates to getCookieUrl; this is the builder
     * getLoginUrl uses for login method 2.
     */
    public static String getCookieUrlFromIntent(Context context, LoginParams params, Intent intent) {
        String version = SdkVersion.getSdkVersion(intent);
        return getCookieUrl(context, params, version);
    }

    /**
     * Builds the token login URL used for login method 3; a null LoginParams or an empty token
     * gives null.
     */
    public static String getLoginByTokenUrl(Context context, LoginParams params, Intent intent) {
        String version = SdkVersion.getSdkVersion(intent);
        if (params == null || TextUtils.isEmpty(params.getToken())) {
            return null;
        }
        Map<String, String> mparams = new HashMap<String, String>();
        mparams.put("method", "CommonAccount.mobileLoginByToken");
        mparams.put("account", params.getAccount());
        mparams.put("token", params.getToken());
        mparams.put("des", "0");
        mparams.put("ckey", FileUtils.getCkey(context));

        Map<String, String> deviceParams = LoginDispatcher.buildDeviceParams(context);
        mparams.putAll(deviceParams);

        SdkLog.logDebug(TAG, "getLoginByTockenUrl params = " + mparams.keySet());
        String loginUrl = PassportUrlBuilder.buildSignedUrl(mparams, FileUtils.getFrom(context));
        SdkLog.logDebug(TAG, "getLoginByTockenUrl url = ",  loginUrl);
        return loginUrl;
    }

    /**
     * params must not be null, because getLoginMethod is read before any check. Method 2 uses
     * password login, 3 uses token login and 5 uses SMS-code registration, and any other value
     * leaves url null. For example, method 3 with an empty token makes getLoginByTokenUrl return
     * null, so "login url is empty!" is logged and null is returned.
     */
    public static String getLoginUrl(Context context, LoginParams params, Intent intent) {
        int method = params.getLoginMethod();
        SdkLog.logDebug(TAG, "loigin method" + method);
        String url = null;
        switch (method) {
        case 2:
            url = getCookieUrlFromIntent(context, params, intent);
            break;

        case 3:
            url = getLoginByTokenUrl(context, params, intent);
            break;

        case 5:
            url = getRegisterWithSmsCodeUrl(context, params.getAccount(), params.getSmsCode());
            break;
        default:
            break;
        }
        // The two branches differ only in what they log; url is returned either way and may be
        // null.
        if (TextUtils.isEmpty(url)) {
            SdkLog.logDebug(TAG, "login url is empty!");
        }
        else {
            SdkLog.logDebug(TAG, "login url: ", url);
        }
        return url;
    }

    /** 忘记密码-输完手机号、短信验证码后设置新的密码 */
    public static String getSetNewPwdUrl(Context context, String phoneNum, String imsi, String phoneNewPwd, String version) {
        // The value passed as imsi is sent as the smscode parameter with type 2. No ckey or device
        // parameters are added here.
        Map<String, String> mparams = new HashMap<String, String>();
        mparams.put("method", "CommonAccount.findAccountPwd");
        mparams.put("account", phoneNum);
        mparams.put("type", "2");
        mparams.put("smscode", imsi);
        mparams.put("newpwd", phoneNewPwd);
        mparams.put("des", "0");

        SdkLog.logDebug(TAG, "getSetNewPwdBySmsCode params = " + mparams.keySet());
        String setNewPswUrl = PassportUrlBuilder.buildSignedUrl(mparams, FileUtils.getFrom(context));
        SdkLog.logDebug(TAG, "getSetNewPwdBySmsCode url = " + setNewPswUrl);
        return setNewPswUrl;
    }


    /**
     * The src value is whatever buildSignedUrlForContext returns, appended without further
     * encoding. The account parameter is added only for a non-empty phone, so null or "" yields
     * just the src query.
     */
    public static String getFindPwdUrl(Context context, String phone) {
        StringBuilder sBuilder = new StringBuilder();
        sBuilder.append(FIND_PWD_URL)
                .append("?")
                .append("src=")
                .append(PassportUrlBuilder.buildSignedUrlForContext(context));

        if (!TextUtils.isEmpty(phone)) {
            sBuilder.append("&account=")
                    .append(phone);
        }

        String url = sBuilder.toString();
        SdkLog.logDebug(TAG, "find pwd url: ", url);
        return url;
    }

    public static String getAuthUrl(Context context, LoginParams loginParams, Intent intent) {
        String ckey = FileUtils.getCkey(context);
        String channelId = FileUtils.getChannel(context);
        // The device id is MD5-hashed into mid and hashed again when appended below, so the value
        // sent is the hash of the hash.
        String mid = StringUtils.md5Hex(FileUtils.getDeviceId(context));
        StringBuilder csrb = new StringBuilder();
        // The query is assembled by plain string concatenation with no URL encoding, so ckey,
        // channel and version are sent exactly as they are returned.
        String prefixUrl = "https://openapi.account.example/oauth2/authorize.json";
        csrb.append(prefixUrl).append("?client_id=" + ckey).append("&response_type=")
                .append("token").append("&redirect_uri=oob").append("&state=test_state111")
                .append("&scope=").append("basic");
        csrb.append("&version=" + "Qhopensdk-".concat(CryptoUtils.getVersion())).append("&mid=" + StringUtils.md5Hex(mid));
        csrb.append("&DChannel=" + channelId)
                .append("&display=mobile.cli_v1")
                .append("&oauth2_login_type=" + LoginParams.getOauth2LoginType());
        String authUrl = csrb.toString();
        SdkLog.logDebug(TAG, "auth url: ", authUrl);
        return authUrl;
    }


    /**
     * @param condition "0":总是发; "1":账户存在才发; "2":账户不存在才发
     * @param actionType 验证码短信发送场景
     */
    public static String getSendSmsCodeUrl(Context context, String account, String condition, String version, int actionType) {
        // Only null is rejected, so an empty account still produces a signed URL. SmsCodeFetcher
        // supplies condition from SmsSendType, and actionType is sent as decimal text: for
        // example, 3 becomes "3".
        if (account == null) {
            return null;
        }
        Map<String, String> mparams = new HashMap<String, String>();
        mparams.put("method", "CommonAccount.sendSmsCode");
        mparams.put("account", account);
        mparams.put("condition", condition);
        mparams.put("des", "0");
        mparams.put("sms_scene", "" + actionType);

        // Unlike the login builders, which log only the keys, this logs the whole map including
        // its values.
        SdkLog.logDebug(TAG, "getSendSmsCodeUrl params = " + mparams);
        String sendSmsCodeUrlUrl = PassportUrlBuilder.buildSignedUrl(mparams, FileUtils.getFrom(context));
        SdkLog.logDebug(TAG, "getSendSmsCodeUrl url = ", sendSmsCodeUrlUrl);

        return sendSmsCodeUrlUrl;
    }


    public static String getResetPwdByTokenUrl(Context context, String account, String token, String newPwd, String version) {

        // There are no null checks: account, token and newPwd go into the map as given, and no
        // ckey or device parameters are added.
        Map<String, String> mparams = new HashMap<String, String>();
        mparams.put("method", "CommonAccount.mobileResetPassByToken");
        mparams.put("account", account);
        mparams.put("token", token);
        mparams.put("password", newPwd);
        mparams.put("des", "0");
        SdkLog.logDebug(TAG, "getResetPwdByTokenUrl params = " + mparams.keySet());
        String sendSmsCodeUrl = PassportUrlBuilder.buildSignedUrl(mparams, FileUtils.getFrom(context));
        SdkLog.logDebug(TAG, "getResetPwdByTokenUrl url = ", sendSmsCodeUrl);
        return sendSmsCodeUrl;

    }


    /**
     * 通过CommonAccount.getUserInfo获取用户信息
     */
    public static String getAutoLoginByQTUrl(Context context, String qt) {
        Map<String, String> mparams = new HashMap<String, String>();
        mparams.put("method", "CommonAccount.getUserInfo");
        mparams.put("des", "0");
        mparams.put("ckey", FileUtils.getCkey(context));

        // Device parameters are merged after method, des and ckey, so all of them are signed into
        // one URL.
        Map<String, String> deviceParams = LoginDispatcher.buildDeviceParams(context);
        mparams.putAll(deviceParams);

        SdkLog.logDebug(TAG, "getAutoLoginByQTUrl params = " + mparams);
        String autoLoginByQTUrl = PassportUrlBuilder.buildSignedUrl(mparams, FileUtils.getFrom(context));
        SdkLog.logDebug(TAG, "getAutoLoginByQTUrl url = " + autoLoginByQTUrl);
        return autoLoginByQTUrl;
    }


    public static String getRegisterWithSmsCodeUrl(Context context, String phoneNum, String smsForRegister) {
        // Used by getLoginUrl for login method 5. Like getCookieUrl, it sends is_keep_alive, ckey,
        // mid, m2 and the device parameters, and its fixed flags are sent as literal strings.
        Map<String, String> params = new HashMap<String, String>();
        params.put("account", phoneNum);
        params.put("type", "2");
        params.put("is_rand_pass", "1");
        params.put("pwdmethod", "1");
        params.put("fields", "qid,username,loginemail");
        params.put("head_type", "m");
        params.put("mid", FileUtils.getDeviceId(context));
        params.put("smscode", smsForRegister);
        params.put("login_exist_acc", "1");
        params.put("method", "CommonAccount.register");
        params.put("is_keep_alive", "1");
        SdkLog.logDebug("is_keep_alive", "==母体注册参数添加is_keep_alive（短信验证码登录）==");
        params.put("ckey", FileUtils.getCkey(context));
        params.put("mid", FileUtils.getDeviceId(context));
        params.put("m2", FileUtils.getM2(context));

        Map<String, String> deviceParams = LoginDispatcher.buildDeviceParams(context);
        params.putAll(deviceParams);

        SdkLog.logDebug(TAG, "getRegisterWithSmsCodeUrl params = " + params);
        String registerUrl = PassportUrlBuilder.buildSignedUrl(params, FileUtils.getFrom(context));
        SdkLog.logDebug(TAG, "getRegisterWithSmsCodeUrl url = " + registerUrl);
        return registerUrl;
    }


    /**
     * 组装登录界面Intent
     */
    public static Intent buildLoginIntent(LoginConfig config, boolean isAlt) {

        // config must not be null, because its fields are read directly.
        Intent intent = new Intent();
        // function_code is 258 when isAlt is true and 257 otherwise.
        intent.putExtra("function_code", isAlt ? 258 : 257);
        int orientation = config.screenOrientation;
        // Every reader takes screen_orientation as a boolean (true = landscape).
        intent.putExtra("screen_orientation", orientation == Configuration.ORIENTATION_LANDSCAPE);

        //登录页面透明背景
        intent.putExtra("login_bg_transparent", config.loginBgTransparent);

        //登录页面是否显示close按钮
        intent.putExtra("login_show_close_icon", config.loginShowCloseIcon);

        //是否支持离线登录
        intent.putExtra("support_offline", config.supportOffline);

        //是否显示开启/关闭自动登录的开关
        intent.putExtra("show_autologin_switch", config.showAutologinSwitch);

        intent.putExtra("autologin_noui", config.autologinNoui);

        //自动登录失败时是否显示对话框
        intent.putExtra("show_dlg_on_failed_autologin", config.showDlgOnFailedAutologin);

        // These flags are copied from config unchanged, so the screen reading them must use the
        // same extra key names.
        intent.putExtra("hide_guide", config.hideGuide);
        intent.putExtra("guide_flg", config.guideFlg);
        intent.putExtra("hide_wellcom", config.hideWellcom);

        return intent;
    }

    public static String getLoginErrMsg(int err, String errorMsg) {
        // Checks err against fixed codes in order and returns the first matching localized text,
        // and several codes share pay_login_fail. For these codes errorMsg is ignored: err 4010206
        // gives the name-or-password text even when the server sent a message.
        SdkLog.logDebug(TAG, "getLoginErrMsg Entry err = ", err, " org msg = ", errorMsg);
        if (err == 5006) {
            return LoginTexts.getText(LoginTexts.TextKey.pay_login_name_can_not_be_empty);
        }

        if (err == 5007) {
            return LoginTexts.getText(LoginTexts.TextKey.pay_login_name_isnotexist_error);
        }

        if (err == 5008) {
            return LoginTexts.getText(LoginTexts.TextKey.pay_login_account_invalid);
        }

        if (err == 5009) {
            return LoginTexts.getText(LoginTexts.TextKey.pay_login_pwd_error);
        }

        if (err == 5010) {
            return LoginTexts.getText(LoginTexts.TextKey.pay_security_code_hint_tip);
        }

        if (err == 5011) {
            return LoginTexts.getText(LoginTexts.TextKey.pay_security_code_error);
        }

        if (err == 5012) {
            return LoginTexts.getText(LoginTexts.TextKey.pay_login_fail);
        }

        if (err == 5025) {
            return LoginTexts.getText(LoginTexts.TextKey.pay_login_too_times);
        }
        if (err == 5099) {
            return LoginTexts.getText(LoginTexts.TextKey.pay_login_fail);
        }
        if (err == 99101) {
            return LoginTexts.getText(LoginTexts.TextKey.pay_login_fail);
        }
        if (err == 99102) {
            return LoginTexts.getText(LoginTexts.TextKey.pay_login_fail);
        }
        if (err == 4010206) {
            return LoginTexts.getText(LoginTexts.TextKey.pay_login_name_or_pwd_error);
        }
        if (err == 4010207) {
            return LoginTexts.getText(LoginTexts.TextKey.pay_login_expiry);
        }
        if (err == 1020400) {
            // For this code a non-empty server message takes priority over the local text.
            if (!TextUtils.isEmpty(errorMsg)) {
                return errorMsg;
            }
            return LoginTexts.getText(LoginTexts.TextKey.serverret_autch_wronge_toomuch_times);
        }
        if (err == -1) {
            return LoginTexts.getText(LoginTexts.TextKey.pay_login_fail);
        }
        if (err == 221) {
            return LoginTexts.getText(LoginTexts.TextKey.serverret_account_disabled);
        }
        if (err == 222) {
            return LoginTexts.getText(LoginTexts.TextKey.serverret_account_invalid);
        }
        if (err == 1030) {
            return LoginTexts.getText(LoginTexts.TextKey.serverret_phonenum_empty);
        }

        if (err == 1034) {
            return LoginTexts.getText(LoginTexts.TextKey.serverret_phone_length);
        }

        if (err == 105000 || err == 105001) {
            return LoginTexts.getText(LoginTexts.TextKey.serverret_login_failed);
        }

        // Unmatched codes fall back to the server message, or to the generic name-or-password text
        // when that message is null or empty. For example, err 12345 with "" gives the generic
        // text.
        if (!TextUtils.isEmpty(errorMsg)) {
            return errorMsg;
        }
        return LoginTexts.getText(LoginTexts.TextKey.pay_login_name_or_pwd_error);
    }

    /**
     * Returns null when the nickname is acceptable, otherwise the text for the first check it
     * fails. Because the checks run in order, "12" passes the length check but fails the
     * all-digits check, and a 15-digit name reports all-numbers rather than too long.
     */
    public static String getNickErrMsg(String name) {
        if (TextUtils.isEmpty(name)) {
            return LoginTexts.getText(LoginTexts.TextKey.modify_nick_empty);
        } else if (name.length() < 2) {
            return LoginTexts.getText(LoginTexts.TextKey.modify_nick_too_short);
        } else if (TextUtils.isDigitsOnly(name)) {
            return LoginTexts.getText(LoginTexts.TextKey.modify_nick_allnumber);
        } else if (name.toUpperCase(Locale.getDefault()).startsWith("360U")) {
            return LoginTexts.getText(LoginTexts.TextKey.modify_nick_360U_start);
        } else if(name.length() > 14) {
            return LoginTexts.getText(LoginTexts.TextKey.modify_nick_too_long);
        } else {
            return null;
        }
    }
}
