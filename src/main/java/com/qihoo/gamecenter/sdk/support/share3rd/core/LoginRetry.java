/*
 * Wraps a server request so that an expired-login reply triggers a relogin followed by at most one
 * retry. Both entry points call their source once and check the JSON for errno 4001. If
 * CryptoUtils.relogin returns true, they call the source a second time and return that second
 * reply. Otherwise the first reply is returned unchanged. requestWithLogin parses a raw string
 * itself, while requestParsedWithLogin works on an already parsed ResultPayload. A second 4001
 * reply is returned as it is and never retried again.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.core;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.realname.ResultPayload;

import org.json.JSONObject;

/**
 * 登录重试逻辑
 * 
 */
public class LoginRetry {
    private static final String TAG = "RequestWithLoginLogic";

    /**
     * The errno that marks an expired login. Any other value, or a reply with no errno (read as
     * -1), is not treated as a login error.
     */
    private static final int ERROR_LOGIN_EXPIRED = 4001;

    /**
     * A source may be called twice, so each request() call must be able to run independently.
     */
    public static interface ResponseSource {
        public String request();
    }

    public static interface ParsedResponseSource {
        public ResultPayload requestParsed();
    }

    /**
     * 带登陆的请求逻辑, 需要请求源对象实现{@link ResponseSource}接口
     */
    public static String requestWithLogin(Context context, ResponseSource src) {
        SdkLog.logDebug(TAG, "request Entry!");
        if (src == null) {
            return null;
        }

        String response = src.request();
        // A null or empty reply skips the check and is returned as it is. A reply that is not
        // valid JSON throws inside the try, is swallowed, and is returned unchanged.
        if (!TextUtils.isEmpty(response)) {
            try {
                JSONObject resp = new JSONObject(response);
                if (isLoginError(resp)) {
                    SdkLog.logDebug(TAG, "login error");
                    if (CryptoUtils.relogin(context)) {
                        SdkLog.logDebug(TAG, "relogin success");
                        // re-request after relogin
                        response = src.request();
                    }
                }
            } catch (Exception e) {
            }
        }
        return response;
    }

    public static ResultPayload requestParsedWithLogin(Context context, ParsedResponseSource src) {
        SdkLog.logDebug(TAG, "requestParsedResult entry!");
        if (src == null) {
            return null;
        }

        ResultPayload response = src.requestParsed();
        // With no payload or no parsed JSON there is nothing to check, and the payload is returned
        // as it is.
        if (response != null && response.jsonResult != null) {
            JSONObject json = response.jsonResult;
            if (isLoginError(json)) {
                SdkLog.logDebug(TAG, "login error");
                if (CryptoUtils.relogin(context)) {
                    SdkLog.logDebug(TAG, "relogin success");
                    response = src.requestParsed();
                }
            }
        }
        return response;
    }

    /**
     * 判断请求结果是否由于登陆导致的错误,比如token过期
     */
    private static boolean isLoginError(JSONObject respJson) {
        try {
            // For example, {"errno":4001} gives true, while {"errno":0} or {} gives false.
            int errno = respJson.optInt("errno", -1);
            if (ERROR_LOGIN_EXPIRED == errno) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }
}
