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

/**
 * Exchanges a coupon code for the user and maps the JSON reply into a CouponResult.
 */
public class CouponExchangeTask extends BaseTask<CouponExchangeTask.CouponResult>
{
    private static final String TAG = "CouponExchangeTask";
    /**
     * Sandbox mode is fixed when the class loads. The trailing '?' lets the signed query be
     * appended as is.
     */
    private static final String exchangeUrl = "http://api"+	(QhSdkToggle.getInstance().isSandBox()?".test":"")+".gamebox.360.cn/9/coupon/exchange?";
    
    public CouponExchangeTask(Context paramContext, BaseTask.ResponseCallback<CouponExchangeTask.CouponResult> paramResponseCallback, boolean paramBoolean) {
        super(paramContext, paramResponseCallback, false);
    }
    
    @Override
    protected String getPostUrl() {
        return exchangeUrl;
    }

    /**
     * The arguments are, in order, user id, access token and coupon code. If any is empty, the
     * method returns null.
     */
    @Override
    protected String getUrl(Context paramContext, String... argo) {
        String qihooId = getArg(0, argo);
        if (TextUtils.isEmpty(qihooId)) {
            SdkLog.logWarn("CouponExchangeTask", "CouponExchangeTask: qihooId is null!");
            return null;
        }
        String access_token = getArg(1, argo);
        if (TextUtils.isEmpty(access_token)) {
            SdkLog.logWarn("CouponExchangeTask", "CouponExchangeTask: access token is null!");
            return null;
        }
        String type = getArg(2,argo);
        if(TextUtils.isEmpty(type)){
        	SdkLog.logWarn("CouponExchangeTask", "CouponExchangeTask: type is null!");
        	return null;
        }
        
        TreeMap localTreeMap = new TreeMap();
        localTreeMap.put("user_id", qihooId);
        localTreeMap.put("app_key", FileUtils.getAppKey(paramContext));
        localTreeMap.put("access_token", access_token);
        localTreeMap.put("code", type);
        // ts is in seconds, for example 1700000000123 ms becomes "1700000000".
        localTreeMap.put("ts", String.valueOf(System.currentTimeMillis() / 1000L));
        String urlString = exchangeUrl;
        
        urlString += FileUtils.signParams(localTreeMap, FileUtils.getSignKey(paramContext));
        SdkLog.logDebug("CouponExchangeTask", new Object[] { "req url = " + urlString });
        return urlString;
    }

    @Override
    protected CouponExchangeTask.CouponResult parseContent(JSONObject paramJSONObject) {
        if (paramJSONObject != null) {
            SdkLog.logDebug("CouponExchangeTask", new Object[] { "getHttpResp remoteContent=" + paramJSONObject.toString() });
            CouponExchangeTask.CouponResult localCouponResult = new CouponExchangeTask.CouponResult();
            localCouponResult.errorNo = paramJSONObject.optInt("errno", -1);
            localCouponResult.errorMessage = paramJSONObject.optString("errmsg");
            localCouponResult.time = paramJSONObject.optString("time");
            if (localCouponResult.isSuccess()) {
                // data is parsed only on success. A JSONException here leaves data null while
                // isSuccess() still returns true.
                try {
                    JSONObject localJSONObject = paramJSONObject.getJSONObject("data");
                    SdkLog.logDebug("CouponExchangeTask", new Object[] { "getHttpResp data=" + localJSONObject.toString() });
                    CouponInfo localCouponInfo = new CouponInfo();
                    localCouponInfo.setBalance(localJSONObject.optString("balance"));
                    localCouponInfo.setCouponLimit(localJSONObject.optString("coupon_limit"));
                    localCouponInfo.setValidBegin(localJSONObject.optString("valid_begin"));
                    localCouponInfo.setValidEnd(localJSONObject.optString("valid_end"));
                    String state = localJSONObject.optString("coupon_status");
                    SdkLog.logDebug(TAG, new Object[] { "state=" + state });
                    // Codes 1, 2 and 3 become words. Any other value, including "" when the field
                    // is absent, is stored unchanged.
                    if (state.equals("1"))
                    	state = "using";
                    else if (state.equals("2"))
                    	state = "future";
                    else if (state.equals("3"))
                    	state = "soon";
                    	
                    localCouponInfo.setStatus(state);
                    // getJSONArray throws when valid_apps is missing, which drops data entirely.
                    // Elements are kept as their toString() text.
                    JSONArray localJSONArray = localJSONObject.getJSONArray("valid_apps");
                    if ((localJSONArray != null) && (localJSONArray.length() > 0)) {
                        String[] validApps = new String[localJSONArray.length()];
                        for (int i = 0; i < localJSONArray.length(); i++) {
                            Object localObject = localJSONArray.get(i);
                            validApps[i] = localObject.toString();
                        }
                        localCouponInfo.setValidApps(validApps);
                    }
                    localCouponResult.data = localCouponInfo;
                } catch (JSONException localJSONException) {
                    localJSONException.printStackTrace();
                }
            }
            return localCouponResult;
        }
        return null;
    }

    @Override
    protected Map<String, String> getParams(Context paramContext,
            String... paramArrayOfString) {
        // All request data travels in the query string built by getUrl.
        return null;
    }

    @Override
    protected boolean isEncrypted() {
        return true;
    }

    /**
     * isSuccess() is true only when errno was 0.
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
