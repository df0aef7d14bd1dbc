/*
 * Logs in with a QT and a cookie. The constructor stores the cookie in LoginSession right away,
 * doInBackground requests the auto-login URL, and convertResult reshapes the response. After the
 * listener has run, onPostExecute resets the session unless the login succeeded.
 */
package com.qihoo.gamecenter.sdk.login.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.OkHttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.agent.LoginUtils;
import com.qihoo.gamecenter.sdk.login.logic.LoginParams;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;
import com.qihoo.gamecenter.sdk.login.realname.SdkVersion;

import org.json.JSONObject;

/**
 * 用qt和cookie进行登录.
 */
public class LoginByQTTask extends NetworkTask {
    private final static String TAG = "LoginByQTTask";

    private boolean loginSucceeded;
    private boolean forceNetwork;

    public LoginByQTTask(Context context, Intent intent, LoginParams loginParams, String cookie, boolean forceNetwork) {
        super(context, intent);
        loginSucceeded = false;

        if (cookie != null) {
            SdkLog.logDebug(TAG, "cookie is set");
        }
        this.forceNetwork = forceNetwork;

        // This writes shared session state during construction, before the task runs, even if the
        // task is never executed.
        LoginSession.setQtCookie(cookie);
    }

    @Override
    protected String doInBackground(String... params) {
        String url = LoginUtils.getAutoLoginByQTUrl(this.context, SdkVersion.getSdkVersion(intent));

        SdkLog.logDebug(TAG, "url: " + url);

        String s = OkHttpServerAgentWrap.request(this.context, url, 1, this.forceNetwork);
        SdkLog.logDebug(TAG, "svr ret :" + s);

        SdkLog.logDebug(TAG, "server ret qt present = ", LoginSession.getQt() != null);
        return convertResult(s);
    }

    /**
     * Example: {content:{errno:0,data:{...}}} becomes
     * {content:{errno:0,server_code:a,user:{...}}}. A missing errno counts as -1, so nothing is
     * renamed and the login counts as failed. With errno 0 but no data, getJSONObject throws after
     * loginSucceeded is already set, and the original text is returned.
     */
    protected String convertResult(String result) {
        String ret = result;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject content = jsonObject.getJSONObject("content");
            content.put("server_code", "a");
            int errno = content.optInt("errno", -1);
            if (errno == 0) {
                loginSucceeded = true;
                JSONObject data = content.getJSONObject("data");
                content.remove("data");
                content.put("user", data);
            }
            ret = jsonObject.toString();
        } catch (Exception e) {
            SdkLog.logError(TAG, "convert ret err!", e);
        }
        SdkLog.logDebug(TAG, "convert ret: " + ret);
        return ret;
    }

    @Override
    protected void onPostExecute(String s) {
        // super.onPostExecute calls the listener first, so the listener sees the session before
        // the reset below.
        super.onPostExecute(s);

        if (!loginSucceeded) {
            LoginSession.resetSession();
        }
    }

}
