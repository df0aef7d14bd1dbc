/*
 * Queries the user's balance with a signed GET request and parses the JSON reply into a
 * BalanceResult. getUrl checks the user id and token, puts them with the app key and a sign flag
 * into a sorted map, and appends the signed string to the base address as its query. The POST
 * hooks return null.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.http.BaseTask;
import com.qihoo.gamecenter.sdk.common.http.BaseTask.ResponseCallback;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class QihooBiBalanceTask extends BaseTask<QihooBiBalanceTask.BalanceResult> {
	
	private static final String TAG = "GetQihooBiBalanceTask";

    /**
     * The address ends with '?', so getUrl can append the signed parameter string directly as the
     * query.
     */
    private static final String BALANCE_URL = "https://gamepay.example/internal/pay_user_balance_v2.json?";
  
    public QihooBiBalanceTask(Context ctx, ResponseCallback<BalanceResult> callback) {
		super(ctx, callback, false);
	}

	@Override
	protected String getUrl(Context ctx, String... params) {
		// Arg 0 is the user id and arg 1 the access token; if either is empty, the URL is null.
		String qid = getArg(0, params);
		if (TextUtils.isEmpty(qid)) {
			SdkLog.logWarn(TAG, "GetBalanceTask: Qid is null!");
			return null;
		}
		String token = getArg(1, params);
		if (TextUtils.isEmpty(token)) {
			SdkLog.logWarn(TAG, "GetBalanceTask: Access Token is null!");
			return null;
		}
		TreeMap<String, String> nvps = new TreeMap<String, String>();

        nvps.put("app_key", FileUtils.getAppKey(ctx));
        nvps.put("user_id", qid);
        nvps.put("sign_attr", "1");
        nvps.put("access_token", token);
        
        return BALANCE_URL + FileUtils.signParams(nvps, FileUtils.getSignKey(ctx));
	}
	
	@Override
	protected String getPostUrl(){
		return null;
	}

	@Override
	protected Map<String, String> getParams(Context ctx, String... params) {
		return null;
	}

	@Override
	protected BalanceResult parseContent(JSONObject json) {
		
		if (json == null) 
			return null;
		
		BalanceResult result = new BalanceResult();

		// The fields are written directly because the enclosing class may reach the nested class's
		// private members. Missing keys give error -1, balance 0 and a timestamp taken from the
		// local clock at parse time.
		result.errorCode = json.optInt("error_code", -1);
		result.errorMsg = json.optString("error");
		result.timestamp = json.optLong("timestamp", System.currentTimeMillis());
		result.balance = json.optLong("balance", 0);

		return result;
		
	}
	
	public static class BalanceResult {
		public static final int CODE_SUCCESS = 0;
		public static final long INVALID_BALANCE = -999999999;
		
		public static final String AMOUNT_KEY = "qihoo_amount";
		
        private int errorCode = -1;
        
        private String errorMsg;
        
        private long timestamp;
        
        private long balance;
        
		public String getErrorMsg() {
			return errorMsg;
		}
		public long getTimestamp() {
			return timestamp;
		}
		public boolean isSuccess() {
			return errorCode == CODE_SUCCESS;
		}
		public int getErrorCode() {
			return errorCode;
		}
		public long getBalance() {
			return balance;
		}

	}
	
}
