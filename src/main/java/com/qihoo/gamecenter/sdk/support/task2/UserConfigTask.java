/*
 * Fetches per-user configuration with a signed, encrypted POST and turns the JSON reply into a
 * UserConfig. getParams delegates to buildParams, which collects cookies, user id, app key, a
 * timestamp and device details into a sorted map. buildQuickInfo and buildRiskControl add
 * RSA-encrypted device details to that map. The map is signed, and because isEncrypted always
 * returns true, only a DES-encrypted copy of the signature and an RSA-wrapped DES key are sent.
 * parseContent reads the reply's module switches, falling back to fixed defaults for anything
 * absent.
 */
package com.qihoo.gamecenter.sdk.support.task2;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.stat.qos.QhOaidUtils;
import com.qihoo.gamecenter.sdk.common.http.BaseTask;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.StringUtils;
import com.qihoo.gamecenter.sdk.common.crypto.RsaUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserConfigTask extends BaseTask<UserConfigTask.UserConfig> {
	private static final String TAG = "MGUserConfigTask";
	private static final String USER_CONFIG_URL = "https://pay.example/mobile/user_config_v3";
	
	/**
	 * Parsed configuration holder. Its field defaults match the defaults parseContent starts from,
	 * so a failed or partial reply still yields usable values.
	 */
	public static class UserConfig {

		/**
		 * Stays -1 when the reply has no error_code; parseContent only reads the switches when
		 * this is 0.
		 */
		private int errorCode = -1;
		private String rawJson = ""; // 返回数据Json原文
		private boolean showMessage = true;
		/**
		 * Intervals are in milliseconds: the defaults are 600000 (10 minutes) and 900000 (15
		 * minutes).
		 */
		private int minInterval = 10 * 60 * 1000;
		private int maxInterval = 15 * 60 * 1000;
		private boolean showMemoryClear = true;
		private boolean showPayService = true;
		
		private boolean showBBS = true; 
		private String bbsUrl = "";
		
		private boolean limitSwitch = false;
		private int creditVerifyAmount = 20000;

		/**
		 * These password flags are raw integers copied from the reply, not booleans.
		 */
		private int hasMobilePwd = 0;
		private int hasQcoinPwd = 0;

		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}

		public int getErrorCode() {
			return this.errorCode;
		}

		public void setShowMemoryClear(boolean showMemoryClear) {
			this.showMemoryClear = showMemoryClear;
		}

		public void setShowMessage(boolean showMessage) {
			this.showMessage = showMessage;
		}

		public String getRawJson() {
			return this.rawJson;
		}

		public int getMaxInterval() {
			return this.maxInterval;
		}

		public int getMinInterval() {
			return this.minInterval;
		}

		public int getCreditVerifyAmount() {
			return creditVerifyAmount;
		}

		public boolean isLimitSwitch() {
			return limitSwitch;
		}

		public boolean isShowBBS() {
			return this.showBBS;
		}
		
		public boolean isShowMemoryClear() {
			return this.showMemoryClear;
		}

		public boolean isShowMessage() {
			return this.showMessage;
		}

		public boolean isShowPayService() {
			return this.showPayService;
		}

		public void setBbsUrl(String bbsUrl) {
			this.bbsUrl = bbsUrl;
		}

		public void setRawJson(String rawJson) {
			this.rawJson = rawJson;
		}

		public int getHasMobilePwd() {
			return hasMobilePwd;
		}

		public void setMaxInterval(int maxInterval) {
			this.maxInterval = maxInterval;
		}

		public void setMinInterval(int minInterval) {
			this.minInterval = minInterval;
		}

		public void setCreditVerifyAmount(int creditVerifyAmount) {
			this.creditVerifyAmount = creditVerifyAmount;
		}

		public String getBbsUrl() {
			return this.bbsUrl;
		}

		public void setShowBBS(boolean showBBS) {
			this.showBBS = showBBS;
		}

		public void setHasMobilePwd(int hasMobilePwd) {
			this.hasMobilePwd = hasMobilePwd;
		}

		public void setHasQcoinPwd(int hasQcoinPwd) {
			this.hasQcoinPwd = hasQcoinPwd;
		}

		public int getHasQcoinPwd() {
			return hasQcoinPwd;
		}

		public void setShowPayService(boolean showPayService) {
			this.showPayService = showPayService;
		}

		public void setLimitSwitch(boolean limitSwitch) {
			this.limitSwitch = limitSwitch;
		}

	}

	public UserConfigTask(Context context,
			BaseTask.ResponseCallback<UserConfig> listener) {
		super(context, listener, true);
	}
	
	/**
	 * Returns null when the user id is empty or no cookies are available. Otherwise it returns the
	 * map actually sent, which holds only k and d once encryption is applied.
	 */
	private Map<String, String> buildParams(Context context, String... params) {
		String userId = getArg(0, params);

		if (TextUtils.isEmpty(userId)) {
			return null;
		}

		// A TreeMap keeps keys in alphabetical order, which is the order signParams receives them
		// in.
		Map<String, String> paramsMap = new TreeMap<String, String>();
		
		String[] cookies = CurrentUser.getCookies();
		if (cookies == null) {
			return null;
		} else {
			// The first two characters of each cookie are dropped. The array must have at least
			// two entries, and a non-empty cookie shorter than two characters throws
			// StringIndexOutOfBoundsException.
			if (!TextUtils.isEmpty(cookies[0])) {
				paramsMap.put("qcookie", cookies[0].substring(2));
			}
			if (!TextUtils.isEmpty(cookies[1])) {
				paramsMap.put("tcookie", cookies[1].substring(2));
			}
		}
		paramsMap.put("user_id", userId);
		paramsMap.put("app_key", FileUtils.getAppKey(context));
		// The millisecond timestamp makes each signed request differ.
		paramsMap.put("t", String.valueOf(System.currentTimeMillis()));

		String quickInfo = buildQuickInfo(context);
		SdkLog.logDebug(TAG, "quickInfo=", quickInfo);
		if (!TextUtils.isEmpty(quickInfo)) {
			paramsMap.put("quick_info", quickInfo);
		}
		String riskControl = buildRiskControl(context);
		SdkLog.logDebug(TAG, "riskControl=", riskControl);
		if (!TextUtils.isEmpty(riskControl)) {
			paramsMap.put("risk_control", riskControl);
		}

		// Any exception here is swallowed. Entries put before the failure stay in the map, and
		// later ones are simply absent from the signature.
		try {
			String qdas_m2 = QhOaidUtils.getQdasM2(context);
			SdkLog.logDebug("qh_oaid", "78qdasM2=", qdas_m2);
			String oaid = QhOaidUtils.getOaidFromSdk();
			SdkLog.logDebug("qh_oaid", "78oadi=", oaid);

			// Null or empty ids become "", so both keys are present whenever the lookups return.
			qdas_m2 = TextUtils.isEmpty(qdas_m2)?"":qdas_m2;
			oaid = TextUtils.isEmpty(oaid)?"":oaid;
			paramsMap.put("qdas_m2", qdas_m2);
			paramsMap.put("oaid", oaid);
            paramsMap.put("brand",android.os.Build.BRAND);
            paramsMap.put("model",android.os.Build.MODEL);
            paramsMap.put("os_version", Build.VERSION.RELEASE);
            paramsMap.put("m2", FileUtils.getM2(context));

            SdkLog.logDebug("qh_oaid", "m2:" + FileUtils.getM2(context));
            SdkLog.logDebug("qh_oaid", "brand:" + android.os.Build.BRAND);
            SdkLog.logDebug("qh_oaid", "model:" + android.os.Build.MODEL);
            SdkLog.logDebug("qh_oaid", "os_version:" + Build.VERSION.RELEASE);

		}catch (Exception e){

		}

		// The signature covers every entry added so far.
		String sign = FileUtils.signParams(paramsMap, FileUtils.getSignKey(context));

		// A fresh DES key encrypts the signature to Base64, and the key itself is RSA-encrypted.
		// The key is also kept in the inherited encoding field.
		if (isEncrypted()) {
			// 获取des key
			encoding = FileUtils.generateKey();
			// 加密
			String encryptedData = DesCrypto.encryptToBase64(sign, encoding);
			// rsa加密desKey
			String encryptedDesKey = RsaUtils.getInstance().encrypt(encoding);

			// A new map replaces all plain parameters, so the server receives only k and d.
			paramsMap = new TreeMap<String, String>();
			paramsMap.put("k", encryptedDesKey);
			paramsMap.put("d", encryptedData);

			SdkLog.logDebug(TAG, getPostUrl(), "?k=", encryptedDesKey, "&d=", encryptedData);
		}

		return paramsMap;
	}

	/**
	 * No GET URL is supplied; this task provides only the POST URL below.
	 */
	@Override
    protected String getUrl(Context context, String... params) {
	    return null;
    }

	@Override
	protected String getPostUrl() {
		return USER_CONFIG_URL;
	}

	@Override
	protected Map<String, String> getParams(Context context, String... params) {
	    return buildParams(context, params);
    }
	
	/**
	 * Builds a JSON object with the MD5 hex of the device id and the m2 value, each added only
	 * when non-empty. The result is then RSA-encrypted. With both values empty, "{}" is still
	 * encrypted and returned.
	 */
	private static String buildQuickInfo(Context context) {
		JSONObject quickInfoJsonObject = new JSONObject();
		String did = StringUtils.md5Hex(FileUtils.getDeviceId(context));
		SdkLog.logDebug(TAG, "did=", did);
		String m2 = FileUtils.getM2(context);
		SdkLog.logDebug(TAG, "m2=", m2);

		try {
			if (!TextUtils.isEmpty(did)) {
				quickInfoJsonObject.put("did", did);
			}
			if (!TextUtils.isEmpty(m2)) {
				quickInfoJsonObject.put("m2", m2);
			}
		} catch (JSONException e) {
			SdkLog.logWarn(TAG, e.toString());
		}

		String quickInfoJson = quickInfoJsonObject.toString();
		
		SdkLog.logDebug(TAG, "quickInfo=", quickInfoJson);

		quickInfoJson = RsaUtils.getInstance().encrypt(quickInfoJson);

		return quickInfoJson;
	}

	/**
	 * Returns null for a null reply. If error_code is anything but 0, the returned config holds
	 * only defaults, plus the error code and raw JSON.
	 */
	@Override
	protected UserConfig parseContent(JSONObject jsonObject) {
		if (jsonObject != null) {
			// A reply without error_code becomes -1 and is treated as a failure.
			int errorCode = jsonObject.optInt("error_code", -1);
			boolean showMessage = true;
			int messageMinInterval = 10 * 60 * 1000;
			int messageMaxInterval = 15 * 60 * 1000;
			boolean showMemoryClear = true;
			boolean showPayService = true;
			boolean showBBS = true;
			String bbsUrl = "";
			int hasMobilePwd = 0;
			boolean limitSwitch = false;
			int creditVerifyAmount = 20000;
            int hasQcoinPwd = 0;
			
			if (errorCode == 0) {
				// A missing credit_verify_amount falls back to 20000, the same as the field
				// default.
				creditVerifyAmount = jsonObject.optInt("credit_verify_amount", 20000);
				SdkLog.logDebug(TAG, "credit_verify_amount:" + creditVerifyAmount);
				JSONObject moduleConfig = jsonObject.optJSONObject("module_config");
				if (moduleConfig != null) {
					JSONObject switchConfig = moduleConfig.optJSONObject("switch");
					if (switchConfig != null) {
						JSONObject message = switchConfig.optJSONObject("message");
						if (message != null) {
							// optInt returns 0 for a missing is_on, so a switch object that is
							// present but lacks is_on turns its feature off. The same holds for
							// each switch below.
							showMessage = message.optInt("is_on") == 1;
							// The server sends seconds: 600 becomes 600000 ms. A missing value
							// becomes 0, and values above 2147483 seconds overflow int.
							messageMinInterval = message.optInt("min_interval") * 1000;
							messageMaxInterval = message.optInt("max_interval") * 1000;
						}
						JSONObject memoryClear = switchConfig.optJSONObject("memory_clear");
						if (memoryClear != null) {
							showMemoryClear = memoryClear.optInt("is_on") == 1;
						}
						JSONObject customerService = switchConfig.optJSONObject("customer_service");
						if (customerService != null) {
							showPayService = customerService.optInt("is_on") == 1;
						}
						JSONObject forum = switchConfig.optJSONObject("forum");
						if (forum != null) {
							showBBS = forum.optInt("is_on") == 1;
							bbsUrl = forum.optString("url");
							// The forum is forced off when it is switched on but has no URL, so
							// showBBS true always comes with a non-empty bbsUrl.
							if (showBBS && TextUtils.isEmpty(bbsUrl)) {
								showBBS = false;
							}
						}
						JSONObject mobilePwd = switchConfig.optJSONObject("mobilepwd");
						if (mobilePwd != null) {
							// limit_switch counts as on only when it is exactly 1.
							limitSwitch = mobilePwd.optInt("limit_switch")==1;
							hasMobilePwd = mobilePwd.optInt("hasmobilepwd");
                            hasQcoinPwd = mobilePwd.optInt("hasqcoinpwd");
						}
					}
				}
			}
			
			SdkLog.logDebug(TAG, "showMessage=", showMessage);
			SdkLog.logDebug(TAG, "showMemoryClear=", showMemoryClear);
			SdkLog.logDebug(TAG, "showPayService=", showPayService);
			SdkLog.logDebug(TAG, "showBBS=", showBBS);
			SdkLog.logDebug(TAG, "bbsUrl=", bbsUrl);
			SdkLog.logDebug(TAG, "messageMinInterval=", messageMinInterval);
			SdkLog.logDebug(TAG, "messageMaxInterval=", messageMaxInterval);

			// Every value is copied into a new UserConfig, and rawJson keeps the whole reply text.
			UserConfig userConfig = new UserConfig();
			userConfig.setErrorCode(errorCode);
			userConfig.setRawJson(jsonObject.toString());
			userConfig.setShowMessage(showMessage);
			userConfig.setMinInterval(messageMinInterval);
			userConfig.setMaxInterval(messageMaxInterval);
			userConfig.setShowMemoryClear(showMemoryClear);
			userConfig.setShowPayService(showPayService);
			userConfig.setShowBBS(showBBS);
			userConfig.setBbsUrl(bbsUrl);
			userConfig.setHasMobilePwd(hasMobilePwd);
			userConfig.setLimitSwitch(limitSwitch);
			userConfig.setCreditVerifyAmount(creditVerifyAmount);
            userConfig.setHasQcoinPwd(hasQcoinPwd);
			return userConfig;
		}
		return null;
	}

	@Override
	protected boolean isEncrypted() {
		return true;
	}

	/**
	 * Collects IMSI, MAC address and mobile number, adding each only when non-empty. The JSON is
	 * then RSA-encrypted, so even an empty "{}" produces an encrypted string.
	 */
	public static String buildRiskControl(Context context) {
        JSONObject riskControlJson = new JSONObject();
        String imsi = FileUtils.getImsi(context);
        String mac = FileUtils.getMacAddress(context);
        String mobileNum = FileUtils.getMobileNumber(context);
        try {
            if (!TextUtils.isEmpty(imsi)) {
                riskControlJson.put("imsi", imsi);
            }

            if (!TextUtils.isEmpty(mac)) {
                riskControlJson.put("mac", mac);
            }
            if (!TextUtils.isEmpty(mobileNum)) {
                riskControlJson.put("mobile_num", mobileNum);
            }
        } catch (JSONException e) {
            // A JSON error only logs; keys added before it remain in the object that gets
            // encrypted.
            SdkLog.logError(TAG, e.toString());
        }
        String enryptJson = RsaUtils.getInstance().encrypt(riskControlJson.toString());
        return enryptJson;
    }
}
