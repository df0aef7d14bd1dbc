/*
 * Fetches a captcha by calling the UserIntf.getCaptcha method through a signed passport URL. The
 * URL is built once in the constructor from the params map and FileUtils.getFrom.
 */
package com.qihoo.gamecenter.sdk.login.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.OkHttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.account.PassportUrlBuilder;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求验证码
 * 
 */
public class GetVerifyTask extends NetworkTask {

    private static final String TAG = "Plugin.GetVerifyTask";

    private String requestUrl = null;

    public GetVerifyTask(Context context, Intent intent) {
        super(context, intent);

        Map<String, String> params = new HashMap<String, String>();
        params.put("method", "UserIntf.getCaptcha");

        this.requestUrl = PassportUrlBuilder.buildSignedUrl(params, FileUtils.getFrom(context));

        SdkLog.logDebug(TAG, "url = " + this.requestUrl);
    }

    @Override
    public String doInBackground(String... strings) {
        // An empty URL ends the task with a null result and no request, so the listener receives
        // null.
        if (TextUtils.isEmpty(this.requestUrl)) {
            return null;
        }

        // 获取验证码强制联网
        String response = OkHttpServerAgentWrap.request(this.context, this.requestUrl, true);
        return response;
    }

}
