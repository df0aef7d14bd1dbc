/*
 * Fetches the payment configuration JSON with a signed query string and returns the body text. The
 * query carries the app key, a millisecond timestamp and the user id from the intent. It also
 * carries an st value from the first argument in sandbox mode, and last_modified when a stored
 * value is non-zero. setUseMpayHost must be called before execution to pick the other host; the
 * mpay host is the default.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.request.BaseTask;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.pay.payutil.PayPreferenceUtils;

import java.util.TreeMap;

public class GetPayTypeTask extends BaseTask
{
    private static final String TAG = "GetPayTypeTask";
    private HttpExecutor requester;
    /**
     * True by default; it decides which of the two config hosts is queried.
     */
    private boolean useMpayHost;

    public GetPayTypeTask(Context context, Intent intent) {
        super(context, intent);
        this.useMpayHost = true;
        this.requester = new HttpExecutor(this.context);
    }

    public void setUseMpayHost(boolean useMpayHost) {
        this.useMpayHost = useMpayHost;
    }

    @Override
    public String doInBackground(String... args) {
        TreeMap params = new TreeMap();
        params.put("app_key", FileUtils.getAppKey(this.context));
        params.put("t", String.valueOf(System.currentTimeMillis()));
        params.put("user_id", this.intent.getStringExtra("qihoo_user_id"));
      
        // In sandbox mode the caller must pass at least one argument, because args[0] is read
        // without a length check.
        if(QhSdkToggle.getInstance().isSandBox()){
            params.put("st", args[0]);
        }
       
        // A stored value of 0 is treated as none recorded, so last_modified is left out.
        if (PayPreferenceUtils.getLastModified(this.context) != 0L) {
            params.put("last_modified", String.valueOf(PayPreferenceUtils.getLastModified(this.context)));
        }
        String baseUrl = this.useMpayHost?"https://mpay.mgame.360.cn/page/mobile_config_v3.json?":"https://mgame.360.cn/page/mobile_config_v3.json?";
        // The signed query from signParams is appended straight after the ? in baseUrl.
        String url = baseUrl + FileUtils.signParams(params, FileUtils.getSignKey(this.context));
        SdkLog.logDebug("GetPayTypeTask", new Object[] { "url = " + url });
        Object response = this.requester.getText(url);
        return (String)response;
    }
}
