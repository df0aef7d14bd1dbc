/*
 * Builds a signed coupon-exchange URL from the caller's arguments and turns the JSON reply into a
 * CouponResult. The result holds the error number, message and time, plus a CouponInfo when the
 * reply reports success. getUrl appends the signed query to the fixed endpoint, and getParams
 * supplies no form fields. parseContent maps the reply fields and converts the numeric coupon
 * status into a word.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.http.BaseTask;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.pay.CouponInfo;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponExchangeTask extends BaseTask<CouponExchangeTask.CouponResult>
{
    private static final String TAG = "CouponExchangeTask";
    /**
     * The host gets .test in sandbox mode, decided once at class load. The trailing ? lets the
     * signed query be appended directly.
     */
    private static final String exchangeUrl = "http://api"+	(QhSdkToggle.getInstance().isSandBox()?".test":"")+".gamebox.360.cn/9/coupon/exchange?";
    
    /**
     * The post argument is not used; BaseTask always receives false from here.
     */
    public CouponExchangeTask(Context context, BaseTask.ResponseCallback<CouponExchangeTask.CouponResult> callback, boolean post) {
        super(context, callback, false);
    }
    
    @Override
    protected String getPostUrl() {
        return exchangeUrl;
    }

    @Override
    protected String getUrl(Context context, String... args) {
        // Arguments are positional: 0 is qihooId, 1 the access token and 2 the coupon code. Any
        // empty one is logged and makes getUrl return null.
        String qihooId = getArg(0, args);
        if (TextUtils.isEmpty(qihooId)) {
            SdkLog.logWarn("CouponExchangeTask", "CouponExchangeTask: qihooId is null!");
            return null;
        }
        String accessToken = getArg(1, args);
        if (TextUtils.isEmpty(accessToken)) {
            SdkLog.logWarn("CouponExchangeTask", "CouponExchangeTask: access token is null!");
            return null;
        }
        String type = getArg(2,args);
        if(TextUtils.isEmpty(type)){
        	SdkLog.logWarn("CouponExchangeTask", "CouponExchangeTask: type is null!");
        	return null;
        }
        
        TreeMap params = new TreeMap();
        params.put("user_id", qihooId);
        params.put("app_key", FileUtils.getAppKey(context));
        params.put("access_token", accessToken);
        params.put("code", type);
        // ts is the current time in whole seconds, for example 1700000000123 ms becomes
        // 1700000000.
        params.put("ts", String.valueOf(System.currentTimeMillis() / 1000L));
        String urlString = exchangeUrl;
        
        // signParams returns the signed query string, which is appended after the ? already in
        // exchangeUrl.
        urlString += FileUtils.signParams(params, FileUtils.getSignKey(context));
        SdkLog.logDebug("CouponExchangeTask", new Object[] { "req url = " + urlString });
        return urlString;
    }

    @Override
    protected CouponExchangeTask.CouponResult parseContent(JSONObject response) {
        if (response != null) {
            SdkLog.logDebug("CouponExchangeTask", new Object[] { "getHttpResp remoteContent=" + response.toString() });
            CouponExchangeTask.CouponResult result = new CouponExchangeTask.CouponResult();
            // errno defaults to -1 when absent, so a reply without it never counts as success.
            result.errorNo = response.optInt("errno", -1);
            result.errorMessage = response.optString("errmsg");
            result.time = response.optString("time");
            if (result.isSuccess()) {
                try {
                    // getJSONObject throws if data is missing, and the catch below absorbs it.
                    // result.data then stays null even though isSuccess is true.
                    JSONObject data = response.getJSONObject("data");
                    SdkLog.logDebug("CouponExchangeTask", new Object[] { "getHttpResp data=" + data.toString() });
                    CouponInfo couponInfo = new CouponInfo();
                    couponInfo.setBalance(data.optString("balance"));
                    couponInfo.setCouponLimit(data.optString("coupon_limit"));
                    couponInfo.setValidBegin(data.optString("valid_begin"));
                    couponInfo.setValidEnd(data.optString("valid_end"));
                    String state = data.optString("coupon_status");
                    SdkLog.logDebug(TAG, new Object[] { "state=" + state });
                    // Status values 1, 2 and 3 become using, future and soon; any other value is
                    // passed through unchanged.
                    if (state.equals("1"))
                    	state = "using";
                    else if (state.equals("2"))
                    	state = "future";
                    else if (state.equals("3"))
                    	state = "soon";
                    	
                    couponInfo.setStatus(state);
                    // A missing valid_apps throws and leaves result.data null; an empty array just
                    // leaves validApps unset.
                    JSONArray validAppsArray = data.getJSONArray("valid_apps");
                    if ((validAppsArray != null) && (validAppsArray.length() > 0)) {
                        String[] validApps = new String[validAppsArray.length()];
                        for (int i = 0; i < validAppsArray.length(); i++) {
                            Object app = validAppsArray.get(i);
                            // Each element is stored through toString, so a number becomes its
                            // decimal text.
                            validApps[i] = app.toString();
                        }
                        couponInfo.setValidApps(validApps);
                    }
                    result.data = couponInfo;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
        // A null response gives a null result rather than a failed CouponResult.
        return null;
    }

    @Override
    protected Map<String, String> getParams(Context context,
            String... args) {
        return null;
    }

    @Override
    protected boolean isEncrypted() {
        return true;
    }

    /**
     * Holds the parsed reply; only parseContent sets its fields, and isSuccess is true exactly
     * when errno was 0.
     */
    public static class CouponResult
    {
        private int errorNo;
        private String errorMessage;
        private CouponInfo data;
        private String time;

        public String getErrorMessage()
        {
            return this.errorMessage;
        }

        public String getTime() {
            return this.time;
        }

        public boolean isSuccess() {
            return this.errorNo == 0;
        }

        public int getErrorNo() {
            return this.errorNo;
        }

        public CouponInfo getData() {
            return this.data;
        }
    }
}
