/*
 * Posts a bulletin query for the logged-in user and returns the raw reply text. The form carries
 * the app key and access token directly. A separate sorted map of app_key, access_token and
 * user_id is signed, and only the sign taken from it is sent, as health_sign, so user_id is used
 * only in the signing step.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.request.BaseTask;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;

import java.util.HashMap;
import java.util.TreeMap;

public class CheckoutCounterReportTask extends BaseTask
{
    private static final String TAG = "CheckoutCounterReportTask";
    /**
     * The host is chosen once, when the class is initialised, from the sandbox toggle; later
     * changes to the toggle do not affect it.
     */
    private static final String bulletinUrl = QhSdkToggle.getInstance().isSandBox()?"http://relation.test.gamebox.360.cn/9/ucenter/bulletin":
        "http://relation.gamebox.360.cn/9/ucenter/bulletin";

    private Context context3;
    private HttpExecutor requester;

    public CheckoutCounterReportTask(Context context) {
        super(context, null);
        this.context3 = context;
        this.requester = new HttpExecutor(context);
    }

    @Override
    protected String doInBackground(String... arg) {
        HashMap form = new HashMap();
        String appKey = FileUtils.getAppKey(this.context3);
        String accessToken = LoginSession.getAccessToken();
        String user_id = LoginSession.getLoginUserId();
        SdkLog.logDebug("", new Object[] { "CheckoutCounterReportTask", "URL = " + bulletinUrl });
        SdkLog.logDebug("", new Object[] { "CheckoutCounterReportTask", "appKey = " + appKey });
        SdkLog.logDebug("", new Object[] { "CheckoutCounterReportTask", "accessToken = " + (TextUtils.isEmpty(accessToken) ? "" : "***") });
        SdkLog.logDebug("", new Object[] { "CheckoutCounterReportTask", "user_id = " + user_id });
        
        form.put("appkey", appKey);
        form.put("access_token", accessToken);
        // The signed map uses the key app_key while the form uses appkey; only the sign from this
        // map is forwarded.
        TreeMap signedParams = new TreeMap();
        signedParams.put("app_key", appKey);
        signedParams.put("access_token", accessToken);
        signedParams.put("user_id", user_id);
        FileUtils.signParams(signedParams, FileUtils.getSignKey(this.context3));
        // signParams has put the signature into the map under sign, and it is read back here.
        String sign = (String)signedParams.get("sign");
        SdkLog.logDebug("", new Object[] { "CheckoutCounterReportTask", "health_sign = " + sign });
        form.put("health_sign", sign);
        Object response = this.requester.postForm(bulletinUrl, form);
        return (String)response;
    }
}
