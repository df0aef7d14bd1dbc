/*
 * Static helpers for the bind flow. It holds error and timing constants shared by the SMS task and
 * the UI, URL builders that pass parameter maps to PassportUrlBuilder for signing, and a signature
 * helper. It also holds boolean flags stored through PluginPrefs under caller-given or fixed keys.
 * The class keeps no state of its own.
 */
package com.qihoo.gamecenter.sdk.login.bindphone.util;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.PassportUrlBuilder;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.realname.PluginPrefs;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class BindUtils {
    private static final String TAG = "BindUtils";
    /** 结果信息　提示成功*/
    public static final int RESULT_SUCCESS = 0;
    public static final int ERRNO_CODE_1029 = 1029;
    public static final int ERRNO_CODE_1033 = 1033;
    public static final int ERRNO_CODE_1030 = 1030;
    public static final int ERRNO_CODE_1100 = 1100;
    public static final int ERRNO_CODE_1034 = 1034;
    public static final int ERRNO_CODE_1040 = 1040;
    public static final int ERRNO_CODE_1108 = 1108;
    public static final int ERRNO_CODE_1350 = 1350;
    public static final int ERRNO_CODE_1351 = 1351;
    public static final int ERRNO_CODE_1353 = 1353;
    public static final int ERRNO_CODE_1041 = 1041;
    public static final int ERRNO_CODE_1042 = 1042;

    /** 是否从登录页面进入 */
    public static final String KEY_IS_FROM_LOGIN = "is_from_login";
    /**
     * 轮询接口超时
     */
    public static final int ERRNO_SERVER_TIMEOUT = 9999;
    /**
     * Codes 9999 and 9997 are set locally by UpLineSmsBindTask, not read from a server response.
     * 9999 marks a polling timeout or an empty response, and 9997 marks a failed SMS send.
     */
    public static final int ERRNO_RESERVED_9998 = 9998;
    /**
     * 发送短信失败
     */
    public static final int ERRNO_SMS_SEND_FAILED = 9997;

    /**
     * 开始轮询到停止轮询的时间间隔，单位毫秒
     */
    public static final long QUERY_TIMEOUT_MS = 30 * 1000l;
    /**
     * 轮询间隔时间，单位毫秒
     */
    public static final long QUERY_INTERVAL_MS = 5 * 1000l;

    public static final long DELAY_MS = 2 * 1000l;

    /**
     * 生成签名
     */
    public static String buildSign(String params, String signKey) {
        // Null or empty params yield "". Otherwise signKey is appended, the text is encrypted,
        // then it is UTF-8 URL-encoded and lowercased. For example, an encoded "a%2Bb%2F" becomes
        // "a%2bb%2f".
        String sign = "";
        if (!TextUtils.isEmpty(params)) {
            try {
                String p = params + signKey;
                sign = CryptoUtils.encrypt(p);
                sign = URLEncoder.encode(sign, "UTF-8").toLowerCase();
            } catch (UnsupportedEncodingException e) {
                SdkLog.logError(TAG, "get sign error!", e);
            }
        }
        return sign;
    }

    /**
     * 判断是否拒绝绑定手机
     */
    public static boolean isRefuseBind(Context context) {
        // Reads the same fixed key that setRefuseBind writes.
        Boolean b = PluginPrefs.getPluginBoolean(context,
                "gamecenter_sdk_plugin_key_refuse_bind");

        return b;
    }

    /**
     * Asks the server for the outcome of the "BDSJ" operation tied to randCode. The from channel
     * comes from FileUtils.getFrom, and PassportUrlBuilder signs the URL.
     */
    public static String buildCheckSmsUrl(Context context, String randCode) {
        Map<String, String> commonParmas = new HashMap<String, String>();
        commonParmas.put("method", "CommonAccount.checkSmsOpRes");
        commonParmas.put("op", "BDSJ");
        commonParmas.put("randCode", randCode);
        String serverUrl = PassportUrlBuilder.buildSignedUrl(commonParmas, FileUtils.getFrom(context));
        SdkLog.logDebug(TAG, "Gen Check sms bind Url: " + serverUrl);
        return serverUrl;
    }


    /**
     * @param str 要转码的字符串
     * @return 转码后的字符串
     */
    public static String urlEncode(String str) {
        // If encoding throws, the input is returned unchanged.
        String result = str;
        try {
            result = URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            SdkLog.logError(TAG, "encode error!", e);
        }
        return result;
    }

    public static String buildAccountBindUrl(Context context, String account, String smscode, String token) {
        SdkLog.logInfo(TAG, "account = " + account);
        // The SMS code is masked in the log, while account and token are logged as given.
        SdkLog.logInfo(TAG, "smscode = ***");
        SdkLog.logInfo(TAG, "qid = " + token);
        String serviceUrl;
        HashMap<String, String> extra = new HashMap<String, String>();
        extra.put("account", account);
        // The request carries a fixed type "2", and the token is sent as the "qid" parameter.
        extra.put("type", "2");
        extra.put("smscode", smscode);
        extra.put("qid", token);
        extra.put("method", "CommonAccount.accountBind");

        serviceUrl = PassportUrlBuilder.buildSignedUrl(extra, FileUtils.getFrom(context));

        return serviceUrl;
    }

    public static void setRefuseBind(Context context, boolean b) {
        PluginPrefs.savePluginBoolean(context,
                "gamecenter_sdk_plugin_key_refuse_bind", b);
    }

    public static boolean isFlagSet(Context context, String key) {
        return PluginPrefs.getPluginBoolean(context, key);
    }

    /**
     * BindPhoneManager clears its bind flag through this when the flow ends in error.
     */
    public static void setFlag(Context context, String key, boolean value) {
        PluginPrefs.savePluginBoolean(context, key, value);
    }

    /**
     * Returns CryptoUtils.getKey(). UpLineSmsBindTask uses the result as the random code that it
     * both sends by SMS and polls for.
     */
    public static String getSecretKey(Context context) {
        return CryptoUtils.getKey();
    }
}
