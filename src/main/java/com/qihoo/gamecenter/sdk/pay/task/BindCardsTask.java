/*
 * Fetches one page of the user's bound bank cards over POST and parses the reply into a
 * BindCardsResult. getParams checks three positional args, builds a sorted map with the user, app
 * key, time, token, page and optional encrypted device fields, then signs it. The signed string is
 * DES-encrypted under a fresh random key, and that key is RSA-encrypted, so the outgoing map
 * carries only k and d. parseContent reads the error code and message, and it reads the card array
 * only on success.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.crypto.RsaUtils;
import com.qihoo.gamecenter.sdk.common.http.BaseTask;
import com.qihoo.gamecenter.sdk.common.http.BaseTask.ResponseCallback;
import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.pay.card.BoundCardInfo;
import com.qihoo.gamecenter.sdk.pay.card.CreditPayUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BindCardsTask extends BaseTask<BindCardsTask.BindCardsResult> {
	
	@Override
	protected String getUrl(Context ctx, String... params) {
		// The task is marked as POST by isPost and supplies its address through getPostUrl, so it
		// builds no GET URL here.
		return null;
	}

	@Override
	protected String getPostUrl() {
		return BIND_CARDS_URL;
	}

	private static final String TAG = "OAGetBindCardsTask";
	private static final String BIND_CARDS_URL = "https://gamepay.example/bankpay/get_bind_cards.json";
	
	public BindCardsTask(Context ctx, ResponseCallback<BindCardsResult> callback) {
		super(ctx, callback, true);
	}

	@Override
	protected Map<String, String> getParams(Context ctx, String... params) {
		
		// Positional args are 0 the user id, 1 the access token and 2 the page number as a string;
		// if any is empty, null is returned instead of a parameter map.
		String qid = getArg(0, params);
		if (TextUtils.isEmpty(qid)) {
			SdkLog.logDebug(TAG, "GetBindCards: qihooId is null!");
			return null;
		}
		String accessToken = getArg(1, params);
		if (TextUtils.isEmpty(accessToken)) {
			SdkLog.logDebug(TAG, "GetBindCards: access token is null!");
			return null;
		}
		String requirePageStr = getArg(2, params);
		if (TextUtils.isEmpty(requirePageStr)) {
			SdkLog.logDebug(TAG, "GetBindCards: require page is null!");
			return null;
		}
		
		// A TreeMap keeps keys sorted, so signParams sees them in the same order on every call
		// (access_token, app_key, page, quick_info, risk_control, t, user_id).
		TreeMap<String, String> nvps = new TreeMap<String, String>();
        nvps.put("user_id", qid);
        nvps.put("app_key", FileUtils.getAppKey(ctx));
        
        // The millisecond time makes each signed payload differ between calls.
        nvps.put("t", String.valueOf(System.currentTimeMillis()));
        
        nvps.put("access_token", accessToken);
        nvps.put("page", requirePageStr);
        
        String quickInfo = CreditPayUtil.encryptBaseInfo(ctx);
        SdkLog.logDebug(TAG, "quickInfo=", quickInfo);
        // Optional fields join the map only when they are non-empty, so the signature covers just
        // the fields actually present.
        if (!TextUtils.isEmpty(quickInfo)) {
            nvps.put("quick_info", quickInfo);
        }
        
        String riskControl = CreditPayUtil.encryptDeviceInfo(ctx);
        SdkLog.logDebug(TAG, "riskControl=", riskControl);
        if(!TextUtils.isEmpty(riskControl)){
        	nvps.put("risk_control", riskControl);
        }
        
        // sign is the signed parameter string made from the sorted map and the sign key; it is the
        // plaintext encrypted below.
        String sign = FileUtils.signParams(nvps, FileUtils.getSignKey(ctx));
        
      SdkLog.logDebug(TAG, "params=", sign);

        //参数用随机密钥 DES 加密，密钥再用 RSA 加密
        String randomKey = FileUtils.generateKey();
        // Only the RSA-wrapped key (k) and the DES ciphertext (d) go into the returned map, so the
        // receiver needs the key in k to read d.
        String des = DesCrypto.encryptToBase64(sign, randomKey);
        String rsa = RsaUtils.getInstance().encrypt(randomKey);
        
        TreeMap<String, String> nvps2 = new TreeMap<String, String>();
        nvps2.put("k", rsa);
        nvps2.put("d", des);
        
        SdkLog.logDebug(TAG, getPostUrl(), "?k=", rsa, "&d=", des);

        return nvps2;
        
        
	}
	
	@Override
	protected boolean isPost() {
		return true;
	}

	@Override
	protected BindCardsResult parseContent(JSONObject json) {

		if (json != null) {
			// error_code defaults to -1 when absent, so a body without it never counts as success.
			int errno = json.optInt("error_code", -1);
			String errmsg = json.optString("error_msg");
			
			ArrayList<BoundCardInfo> cards = null;
			
			// Cards are read only when the error is 0 and a cards array exists; otherwise cards
			// stays null, which differs from the empty list an empty array gives.
			if (errno == 0) {
				JSONArray bindCardsJson = json.optJSONArray("cards");
				
				if (bindCardsJson != null) {
					int length = bindCardsJson.length();
					cards = new ArrayList<BoundCardInfo>(length);
	
					for (int i = 0; i < length; i++) {
						
						JSONObject bind = bindCardsJson.optJSONObject(i);
						BoundCardInfo entry = BoundCardInfo.fromJson(bind);
						// Elements that fromJson turns into null are dropped, so the list can be
						// shorter than the array; for example, 3 elements with one rejected gives
						// 2 cards.
						if(entry != null) {
							cards.add(entry);
						}
					}
					SdkLog.logDebug(TAG, "bindCards=", cards.toString());
				}
			}
			
			BindCardsResult result = new BindCardsResult();
			
			result.setErrorCode(errno);
			result.setErrorMsg(errmsg);
			result.setCards(cards);
			
			return result;
		}
		
		// A null body yields null, not a result with error -1.
		return null;
	}

	/**
	 * Holds the parsed reply; until its setters run, errorCode is -1 and the message and card list
	 * are null.
	 */
	public static class BindCardsResult {
		
		private int errorCode = -1;
        
        private String errorMsg = null;
        
        private ArrayList<BoundCardInfo> cards = null;

		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}
		
		public int getErrorCode() {
			return errorCode;
		}

		public String getErrorMsg() {
			return errorMsg;
		}

		public void setErrorMsg(String errorMsg) {
			this.errorMsg = errorMsg;
		}

		public ArrayList<BoundCardInfo> getCards() {
			return cards;
		}

		public void setCards(ArrayList<BoundCardInfo> cards) {
			this.cards = cards;
		}
        
	}

}
