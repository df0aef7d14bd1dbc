/*
 * Requests a bank-card payment verification code over POST and keeps a process-wide countdown per
 * key for resending. getParams takes the user id and token from the Intent given at construction,
 * and the order id and mobile number from the call args. It signs the sorted map, DES-encrypts the
 * result under a random key and RSA-wraps that key. On a successful reply, parseContent stores a
 * countdown keyed by the returned order id. Callers then read the remaining seconds and stored
 * message through the static helpers of VerifyCodeResult.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.RsaUtils;
import com.qihoo.gamecenter.sdk.common.http.BaseTask;
import com.qihoo.gamecenter.sdk.common.http.BaseTask.ResponseCallback;
import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/** 获取银行卡支付验证码 */
public class VerifyCodeTask extends BaseTask<VerifyCodeTask.VerifyCodeResult> {
	
	private static final String VERIFY_URL = "https://gamepay.example/bankpay/getverify.json";
	private static final String TAG = "OAGetVerifyCodeTask";
	/**
	 * This is the source of the user id and access token, and it must be non-null before getParams
	 * runs because it is dereferenced without a check.
	 */
	private Intent intent;
	
	public VerifyCodeTask(Context ctx, Intent intent, ResponseCallback<VerifyCodeResult> callback){
		super(ctx, callback, true);
		this.intent = intent;
	}

	@Override
	protected Map<String, String> getParams(Context ctx, String... params) {
		
		String qid = intent.getStringExtra("qihoo_user_id");
		if(TextUtils.isEmpty(qid)){
			SdkLog.logWarn(TAG, "@GetBankTask: Qid is NULL!");
			return null;
		}
		String accessToken = intent.getStringExtra("access_token");
		if(TextUtils.isEmpty(accessToken)){
			SdkLog.logWarn(TAG, "@GetBankTask: Access token is NULL!");
			return null;
		}
		// The call args supply only the order id (0) and the card's bound mobile number (1).
		String orderId = getArg(0, params);
		if (TextUtils.isEmpty(orderId)) {
			SdkLog.logWarn(TAG, "@GetBankTask: OrderId is NULL!");
			return null;
		}
		String bindMobile = getArg(1, params);
		if (TextUtils.isEmpty(bindMobile)) {
			SdkLog.logWarn(TAG, "@GetBankTask: Mobile number is NULL!");
			return null;
		}
		
		TreeMap<String, String> nvps = new TreeMap<String, String>();
        nvps.put("app_key", FileUtils.getAppKey(ctx));
        nvps.put("user_id", qid);
        nvps.put("order_id", orderId);
        nvps.put("access_token", accessToken);
        nvps.put("card_phone", bindMobile);
        
        // Sorted keys plus the millisecond t give a fixed signing order and a payload that differs
        // on each call.
        nvps.put("t", String.valueOf(System.currentTimeMillis()));
        
        String sign = FileUtils.signParams(nvps, FileUtils.getSignKey(ctx));
        SdkLog.logDebug(TAG, VERIFY_URL, "?", sign);
        
        //参数用随机密钥 DES 加密，密钥再用 RSA 加密
        String randomKey = FileUtils.generateKey();
        // Only the RSA-wrapped key k and the ciphertext d are returned, as in the other encrypted
        // tasks.
        String des = DesCrypto.encryptToBase64(sign, randomKey);

	        String rsa = RsaUtils.getInstance().encrypt(randomKey);
	        
        TreeMap<String, String> nvps2 = new TreeMap<String, String>();
        nvps2.put("k", rsa);
        nvps2.put("d", des);
        
        SdkLog.logDebug(TAG, getPostUrl(), "?k=", rsa, "&d=", des);
        
        return nvps2;
        
	}

	@Override
	protected String getUrl(Context ctx, String... params) {
		return null;
	}
	
	@Override
	protected String getPostUrl(){
		return VERIFY_URL;
	}

	@Override
	protected VerifyCodeResult parseContent(JSONObject json) {
		
		if (json == null) 
			return null;
		
		int errorCode = json.optInt("error_code", -1);
        
        VerifyCodeResult result = new VerifyCodeResult();
        
        result.setErrorCode(errorCode);
        // A missing error or order_id becomes an empty string, not null.
        result.setError(json.optString("error", ""));
        result.orderId = json.optString("order_id", "");
        
        int interval = json.optInt("interval", 0);
        
        // Only a successful reply starts a countdown, keyed by the returned order id, with the
        // reply's error text as the stored message; a missing interval is stored as 0.
        if (errorCode != -1 && errorCode== 0) {
            result.setNewInterval(result.orderId, interval, result.getError());
        }
        
        return result;
	}
	
	/**
	 * Each entry records a countdown length in seconds, the wall-clock millisecond time it
	 * started, and a message.
	 */
	private static class IntervalEntry {
		private long interval;
		private long timestamp;
		private String message;
		
		public long getInterval() {
			return interval;
		}
		public long getTimestamp() {
			return timestamp;
		}
		public String getMessage() {
			return message;
		}
		public void setInterval(long interval) {
			this.interval = interval;
		}
		public void setTimestamp(long timestamp) {
			this.timestamp = timestamp;
		}
		public void setMessage(String message) {
			this.message = message;
		}
		
	}
	
	public static class VerifyCodeResult {
		
		public static final int CODE_SUCCESS = 0;
		public static final int CODE_ERROR_20 = 20;
		public static final int CODE_ERROR_21 = 21;
		public static final int CODE_ERROR_22 = 22;
		public static final int CODE_ERROR_23 = 23;
		
        private int errorCode;
        private String error;
        private String orderId;
        
        /**
         * The map is static, so every result and caller in the process shares it; entries last
         * until they are replaced or clearIntervals runs.
         */
        private static HashMap<String, IntervalEntry> intervalCache = new HashMap<String, IntervalEntry>();
		
		public String getError() {
			return error;
		}
		public boolean isSuccess() {
			return errorCode == CODE_SUCCESS;
		}
		public void setError(String error) {
			this.error = error;
		}
		public int getErrorCode() {
			return errorCode;
		}
		
		/**
		 * Returns an empty string when the key is empty or not cached; a message set to null
		 * through setResponseMsg comes back as null.
		 */
		public static String getResponseMsg(String bindId) {
			String responseMsg = "";
			if(!TextUtils.isEmpty(bindId)) {
				
				IntervalEntry entry = intervalCache.get(bindId);

				if (entry != null) {
					responseMsg = entry.getMessage();
				}
			}
			
			return responseMsg;
		}

		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}
		
		public static long getRemainingInterval(String bindId) {
			long interval = 0;
			if (!TextUtils.isEmpty(bindId)) {
				
				IntervalEntry entry = intervalCache.get(bindId);

				if (entry != null) {
					interval = entry.getInterval();
					long lastTimestamp = entry.getTimestamp();
					
					if (interval > 0) {
						// The elapsed whole seconds since the entry was stored are subtracted. For
						// example, interval 60 stored 25 s ago gives 35, and after 60 or 70 s it
						// gives 0. A stored interval of 0 or less is returned unchanged.
						long lastInterval = (System.currentTimeMillis() - lastTimestamp) / 1000;
						interval = lastInterval > interval ? 0 : interval - lastInterval;
					}
				}
			}
			SdkLog.logDebug(TAG, "GetInterval BindId: ", bindId, " | Interval: ", interval);
			
			return interval;
		}
		
		/**
		 * Only updates the message of an existing entry; an unknown key is ignored and no
		 * countdown is created.
		 */
		public static void setResponseMsg(String bindId, String message) {
			SdkLog.logDebug(TAG, "SetResponseMsg BindId: ", bindId, " | Msg: ", message);
			if (!TextUtils.isEmpty(bindId)) {
				
				IntervalEntry entry = intervalCache.get(bindId);

				if (entry != null) {
					entry.setMessage(message);
				}
				
			}
		}
		
		/**
		 * Replaces any entry for the key and restarts its countdown from now; the message is the
		 * first extra argument, or an empty string when none is given.
		 */
		public static void setNewInterval(String bindId, long interval, String... messages) {
			SdkLog.logDebug(TAG, "SetNewInterval BindId: ", bindId, " | Interval: ", interval);
			if (TextUtils.isEmpty(bindId)) 
				return;
			
			IntervalEntry entry = new IntervalEntry();
			entry.setInterval(interval);
			entry.setTimestamp(System.currentTimeMillis());
			entry.setMessage(messages != null && messages.length > 0 ? messages[0] : "");
			intervalCache.put(bindId, entry);
		}
		
		/**
		 * Drops every countdown and message at once.
		 */
		public static void clearIntervals() {
			intervalCache.clear();
		}
		
	}

}
