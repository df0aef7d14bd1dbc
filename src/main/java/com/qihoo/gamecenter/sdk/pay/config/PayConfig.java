package com.qihoo.gamecenter.sdk.pay.config;

import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.pay.card.BoundCardInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Config of pay module. It contains parameters sent by server side.
 */
public class PayConfig {
	/**
	 * Log tag.
	 */
	private static final String TAG = "PayConfig";
	/**
	 * Whether sms payment is enabled or not.
	 */
	private static boolean sSmsPayEnable;
	/**
	 * Whether we run SDK in sandbox mode or not.
	 */
	private static boolean sSandBox = QhSdkToggle.getInstance().isSandBox();
	/**
	 * Credit verify amount.
	 */
	private static int sCreditVerifyAmount = 20000;
	/**
	 * Whether we should refresh all bound cards or not.
	 */
	private static boolean sShouldRefreshMultiBind = true;
	/**
	 * The mobile paypwd is ON/OFF.
	 */
	private static boolean sMobilePwdSwitchOn = false;
	
	/**
	 * The mobile paypwd limit is ON/OFF.
	 */
	private static boolean sMobilePwdLimit = false;
	/**
	 * 手机支付密码状态
	 */
	private static int sHasMobilePwd = 0;
	
	/**
	 * Qcoin password state.
	 */
	private static int sHasQcoinPwd = 0;
	
	public static int getCreditVerifyAmount() {
		return sCreditVerifyAmount;
	}
	
	public static int getHasQcoinPwd() {
		return sHasQcoinPwd;
	}
	
	public static boolean getMobilePwdLimit() {
		return sMobilePwdLimit;
	}
	
	public static int getHasMobilePwd() {
		return sHasMobilePwd;
	}
	
	public static boolean getShouldRefreshMultiBind() {
		return sShouldRefreshMultiBind;
	}

	/**
	 * Get the status of mobile pwd switch.
	 * @return {@link #sMobilePwdSwitchOn}
	 */
	public static boolean getMobilePwdSwitchOn() {
		return sMobilePwdSwitchOn;
	}

	/**
	 * Check if we are in sandbox.
	 * @return
	 */
	public static boolean getSandBox() {
		return sSandBox;
	}

	/**
	 * Check if sms payment is enabled or not.
	 * @return
	 */
	public static boolean getSmsPayEnable() {
		return sSmsPayEnable;
	}

	
	/**
	 * Set the status of mobile pwd limt.
	 * @param on sMobilePwdLimit.
	 */
	public static void setMobilePwdLimit(boolean on) {
		sMobilePwdLimit = on;
	}
	
	/**
	 * Set the status of mobile pwd.
	 * @param hasqcoinpwd sHasQcoinPwd.
	 */
	public static void setHasQcoinPwd(int hasqcoinpwd) {
		sHasQcoinPwd = hasqcoinpwd;
	}
	
	/**
	 * Set the status of mobile pwd.
	 * @param hasmobilePwd sHasMobilePwd.
	 */
	public static void setHasMobilePwd(int hasmobilePwd) {
		sHasMobilePwd = hasmobilePwd;
	}
	/**
	 * Set credit verify amount
	 * @param amount
	 */
	public static void setCreditVerifyAmount(int amount) {
		sCreditVerifyAmount = amount;
	}

	/**
	 * Parse config string. This config string is returned by server side.
	 * 
	 * @param qbbconfig
	 */
	public static void parseConfig(String qbbconfig) {
		// The full server config is logged at debug level, including the card entries.
		SdkLog.logDebug(TAG, "data:" + qbbconfig);

		try {
			if (TextUtils.isEmpty(qbbconfig)) {
				return;
			}

			JSONObject jsonObject = new JSONObject(qbbconfig);
			int errorCode = jsonObject.optInt("error_code", -1);
			// Fields change only when error_code is exactly 0; a missing code counts as -1 and
			// leaves every value as it was.
			if (errorCode == 0) {
				
				// sms pay is available in server response means user can use sms pay.
				sSmsPayEnable = jsonObject.optInt("can_use_sms", 0) == 1;
				SdkLog.logDebug(TAG, "sSmsPayEnable=", sSmsPayEnable);
				// Missing keys fall back to the initial defaults: 20000 for the amount and on for
				// multi-bind refresh.
				sCreditVerifyAmount = jsonObject.optInt("credit_verify_amount", 20000);
				SdkLog.logDebug(TAG, "sCreditVerifyAmount=", sCreditVerifyAmount);
				sShouldRefreshMultiBind = jsonObject.optInt("credit_reload_multi", 1) == 1;
				SdkLog.logDebug(TAG, "sShouldRefreshMultiBind=", sShouldRefreshMultiBind);
				JSONObject switchConfig = null;
				JSONObject moduleConfig = jsonObject.optJSONObject("module_config");
				if (moduleConfig != null) {
					switchConfig = moduleConfig.optJSONObject("switch");
					if (switchConfig != null) {
						JSONObject mobilepwdConfig = switchConfig.optJSONObject("mobilepwd");
						if (mobilepwdConfig != null) {
							// These four values change only when module_config.switch.mobilepwd is
							// present; a missing key inside it reads as 0 or off.
							sMobilePwdSwitchOn = mobilepwdConfig.optInt("is_on") == 1;
							sMobilePwdLimit = mobilepwdConfig.optInt("limit_switch") == 1;
							sHasMobilePwd = mobilepwdConfig.optInt("hasmobilepwd");
							sHasQcoinPwd = mobilepwdConfig.optInt("hasqcoinpwd");
						}
					}
				}
				
				boolean bindQuerySucc = false;
				ArrayList<BoundCardInfo> cards = null;
				JSONObject cardsConfig = jsonObject.optJSONObject("bind_cards");
				if (cardsConfig != null) {
					int succFlag = cardsConfig.optInt("succ", 0);
					bindQuerySucc = (succFlag == 1);
					JSONArray cardsArray = cardsConfig.optJSONArray("cards");
					if (cardsArray != null) {
						int len = cardsArray.length();
						// Entries that are not objects or that fromJson rejects are skipped, so
						// the list may be shorter than the array.
						cards = new ArrayList<BoundCardInfo>(len);
						BoundCardInfo bcInfo = null;
						for (int i = 0; i < len; ++i) {
							bcInfo = BoundCardInfo.fromJson(cardsArray.optJSONObject(i));
							if (bcInfo != null) {
								cards.add(bcInfo);
								SdkLog.logDebug(TAG, bcInfo.toString());
							}
						}
					}
				}
				SdkLog.logDebug(TAG, "sBindQuerySucc=", bindQuerySucc);
				// Runs on every successful response: without a bind_cards object, the query flag
				// becomes false and the stored cards are cleared.
				CreditConfig.setBindQuerySucc(bindQuerySucc);
				CreditConfig.setCards(cards);
			}
		} catch (JSONException e) {
			SdkLog.logError(TAG, e.toString());
		}
	}
}
