/*
 * Fetches the login URL on a background thread, passes the response through
 * CryptoUtils.parseResponse, and tags its content object with server_code a. When there is no
 * parsed JSON or no content object, it returns the error JSON from buildErrorJson instead, so the
 * listener still receives JSON text.
 */
package com.qihoo.gamecenter.sdk.login.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.OkHttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.utils.SafeJsonUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.agent.LoginUtils;
import com.qihoo.gamecenter.sdk.login.logic.LoginParams;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.realname.ResultPayload;

import org.json.JSONException;
import org.json.JSONObject;

public class GetLoginCookieTask extends NetworkTask {

    private static final String TAG = "Plugin.GetLoginCookieTask";

    private LoginParams loginParams = null;
    private boolean forceNetwork = false;

    public GetLoginCookieTask(Context context, Intent intent, LoginParams loginParams, boolean forceNetwork) {
        super(context, intent);
        this.loginParams = loginParams;
        this.forceNetwork = forceNetwork;
    }

    @Override
    protected String doInBackground(String... strings) {
        String url = LoginUtils.getLoginUrl(this.context, this.loginParams, this.intent);
        SdkLog.logDebug(TAG, "url = " + url);

        String res = OkHttpServerAgentWrap.request(this.context, url, 1, this.forceNetwork);
        SdkLog.logDebug(TAG, "res = " + res);

        // put changes the content object inside resultPayload.jsonResult in place. Any Throwable
        // in this block, including one from a null jsonResult, leads to buildErrorJson.
        ResultPayload resultPayload = CryptoUtils.parseResponse(TAG, context, res, url);
        try {
            JSONObject content = resultPayload.jsonResult.getJSONObject("content");
            content.put("server_code", "a");
        } catch (Throwable e) {
            return buildErrorJson(resultPayload.jsonResult);
        }
        return resultPayload.getResultText();
    }

    /**
     * Example: a parsed result with inner_errmsg x and no errno gains errmsg x and errno as the
     * string -1. For a null input, a new object gets the fixed message and errno as the number -1,
     * so the type of errno differs between the two branches.
     */
    private String buildErrorJson(JSONObject finalResult) {
        JSONObject jo = finalResult;
        if (jo != null) {
            try {
                // prefer the inner error message
                String innerErrMsg = SafeJsonUtils.optString(jo, "inner_errmsg");
                String baseErrMsg = "地址解析失败，请关闭对话框或退出重试";
                jo.put("errmsg", !TextUtils.isEmpty(innerErrMsg) ? innerErrMsg : baseErrMsg);
                //保证有一个errno
                String errno = SafeJsonUtils.optString(jo, "errno");
                jo.put("errno", !TextUtils.isEmpty(errno) ? errno : "-1"); // if no errno in server return, we set it as default value -1
            } catch (JSONException e) {
                SdkLog.logError(TAG, "notifyLoginFail error!", e);
            }
        } else {
            jo = new JSONObject();
            try {
                jo.put("errmsg", "地址解析失败，请关闭对话框或退出重试");
                jo.put("errno", -1);
            } catch (JSONException e) {
                SdkLog.logError(TAG, "notifyLoginFail error!", e);
            }
        }
        return jo.toString();
    }

}
