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

/**
 * Fetches the pay config JSON with a signed GET and returns the raw text.
 */
public class GetPayTypeTask extends BaseTask
{
    private static final String TAG = "GetPayTypeTask";
    private HttpExecutor requester;
    private boolean useMpayHost;

    public GetPayTypeTask(Context paramContext, Intent paramIntent) {
        super(paramContext, paramIntent);
        // Uses the mpay host unless setUseMpayHost(false) is called before the task runs.
        this.useMpayHost = true;
        this.requester = new HttpExecutor(this.context);
    }

    public void setUseMpayHost(boolean paramBoolean) {
        this.useMpayHost = paramBoolean;
    }

    @Override
    public String doInBackground(String... arrayOfString) {
        TreeMap localTreeMap = new TreeMap();
        localTreeMap.put("app_key", FileUtils.getAppKey(this.context));
        // t is in milliseconds.
        localTreeMap.put("t", String.valueOf(System.currentTimeMillis()));
        localTreeMap.put("user_id", this.intent.getStringExtra("qihoo_user_id"));
      
        if(QhSdkToggle.getInstance().isSandBox()){
            // In sandbox mode the first argument must be passed, or indexing it throws
            // ArrayIndexOutOfBoundsException.
            localTreeMap.put("st", arrayOfString[0]);
        }
       
        // last_modified is sent only when a stored value exists. A stored 0 means none is saved.
        if (PayPreferenceUtils.getLastModified(this.context) != 0L) {
            localTreeMap.put("last_modified", String.valueOf(PayPreferenceUtils.getLastModified(this.context)));
        }
        String baseUrl = this.useMpayHost?"https://mpay.mgame.360.cn/page/mobile_config_v3.json?":"https://mgame.360.cn/page/mobile_config_v3.json?";
        String url = baseUrl + FileUtils.signParams(localTreeMap, FileUtils.getSignKey(this.context));
        SdkLog.logDebug("GetPayTypeTask", new Object[] { "url = " + url });
        Object localObject = this.requester.getText(url);
        return (String)localObject;
    }
}
