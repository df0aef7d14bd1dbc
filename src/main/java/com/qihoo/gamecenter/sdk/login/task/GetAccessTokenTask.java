/*
 * Requests an access token from a URL built once in the constructor from the login params and the
 * intent. Before the listener sees the response, the task tags its content object with server_code
 * b.
 */
package com.qihoo.gamecenter.sdk.login.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.OkHttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.agent.LoginUtils;
import com.qihoo.gamecenter.sdk.login.logic.LoginParams;

import org.json.JSONObject;

/**
 * 请求换取access token
 * 
 */
public class GetAccessTokenTask extends NetworkTask {

    private String requestUrl;
    private boolean forceNetwork;

    public GetAccessTokenTask(Context context, Intent intent, LoginParams loginParams, boolean forceNetwork) {
        super(context, intent);

        this.requestUrl = LoginUtils.getAuthUrl(context, loginParams, intent);
        this.forceNetwork = forceNetwork;
    }

    @Override
    protected String doInBackground(String... strings) {

        String svrRet = OkHttpServerAgentWrap.request(this.context, this.requestUrl, 3, this.forceNetwork);

        return markServerCode(svrRet);
    }

    /**
     * Any failure is caught and logged, and the response is returned unchanged. This covers null
     * or invalid JSON and a missing content object, so the listener can receive text without
     * server_code.
     */
    private String markServerCode(String retVal) {
        String ret = retVal;
        try {
            JSONObject svrRetJson = new JSONObject(ret);
            JSONObject content = svrRetJson.getJSONObject("content");
            content.put("server_code", "b");
            ret = svrRetJson.toString();
        } catch (Throwable e) {
            SdkLog.logError("GetAccessTokenTask", "check server ret error! ", e);
        }
        return ret;
    }
}
