/*
 * Reports login-related API failures and request durations to stats endpoints, and keeps the last
 * login and registration timings in plugin preferences as read-once values. Both send methods
 * build a query from the SDK version, app id, MD5 of the device id and a millisecond timestamp,
 * then send it on a new thread. The error report also posts the response body as a "content"
 * entity. extractApi shortens a request URL to an API label: passport URLs are resolved by
 * decrypting their parad parameter, and other URLs lose their query. Each getter resets its stored
 * value after reading, so a saved value is returned only once.
 */
package com.qihoo.gamecenter.sdk.login.realname;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.PassportUrlBuilder;
import com.qihoo.gamecenter.sdk.common.http.OkHttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.StringUtils;

import java.net.URLEncoder;
import java.util.HashMap;

/**
 * 登录统计的工具类.
 */
public class LoginStatUtils {

	private static final String TAG = "Plugin.LoginStatUtils";
	
	private static final String FAILED_REPORT_URL = "http://stats.example/gamecenter/failedreport?";

	/**
	 * 统计请求接口耗时时使用的URL.
	 */
	private static final String TIMESTAT_URL = "http://stats.example/gamecenter/timestat?";
	
	private static final String PASSPORT_API_URL = "https://passport.example/api.php?";
	
	private static final String LOGIN_INTF_URL = "http://login.example/intf.php?";
	
	/**
	 * 接口错误信息上报.
	 * 
	 * @param context 应用上下文.
	 * @param errorCode 接口返回的错误码.
	 * @param url 接口使用的URL.
	 * @param responseBody 响应body.
	 * @param withTypeInfo 是否在API信息中附加类型信息.
	 */
	public static void sendApiErrorStat(final Context context,
			final String errorCode, final String url, final String responseBody, final boolean withTypeInfo) {
		SdkLog.logDebug(TAG, "sendApiErrorStat entry! errcode = ",
				errorCode, " url = ", url, " content = ", responseBody);

		// An empty url returns before any thread starts, so nothing is reported.
		if (TextUtils.isEmpty(url)) {
			return;
		}

		// Hashing, preference reads and the request run on a new thread so the caller is not
		// blocked; the response is only logged.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String sdkVer = CryptoUtils.getSdkVersion(); // 取得SDK版本信息
				String appId = FileUtils.getAppId(context); // 取得应用信息
				String mid = FileUtils.getDeviceId(context);
				mid = StringUtils.md5Hex(mid); // 取得MID信息
				long now = System.currentTimeMillis();

				// extractApi returns an already URL-encoded label, so it goes into the query as
				// is, while the other values are appended unencoded.
				String api = extractApi(url, withTypeInfo);

				String sdkVerParam = "sdkver=" + sdkVer;
				String appIdParam = "appid=" + appId;
				String errorParam = "errcode=" + errorCode;
				String apiParam = "api=" + api;
				String midParam = "mid=" + mid;
				String timestampParam = "t=" + String.valueOf(now);
				String stat_url = FAILED_REPORT_URL + sdkVerParam + "&" + appIdParam
						+ "&" + errorParam + "&" + apiParam + "&" + midParam + "&"
						+ timestampParam;

				SdkLog.logDebug(TAG, "url = ", stat_url);
				
				String responseBodyValue = responseBody;
				// A null body becomes an empty string, so the content entity is always present.
				if (responseBodyValue == null) {
					responseBodyValue = "";
				}

				HashMap<String, String> entities = new HashMap<String, String>();
				entities.put("content", responseBodyValue);
				String res = OkHttpServerAgentWrap.request(context, entities, stat_url);
				SdkLog.logDebug(TAG, "res = ", res);
			}
		}).start();
	}
	
	public static void sendTimeCostStat(final Context context,
			final String api, final long timecost) {
		SdkLog.logDebug(TAG, "sendTimeCostStat Entry! api = ", api, " timecost = ", timecost);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String sdkVer = CryptoUtils.getSdkVersion();
				String appId = FileUtils.getAppId(context);
				String mid = FileUtils.getDeviceId(context);
				mid = StringUtils.md5Hex(mid);
				long now = System.currentTimeMillis();

				String sdkVerParam = "sdkver=" + sdkVer;
				String appIdParam = "appid=" + appId;
				String timecostParam = "timecost=" + timecost;
				String apiParam = "api=" + api;
				String midParam = "mid=" + mid;
				String timestampParam = "t=" + now;
				String stat_url = TIMESTAT_URL + sdkVerParam + "&" + appIdParam + "&" + timecostParam
						+ "&" + apiParam + "&" + midParam + "&" + timestampParam;

				SdkLog.logDebug(TAG, "url = ", stat_url);
				// Unlike the error report, this request carries no body entity.
				String res = OkHttpServerAgentWrap.request(context, stat_url);
				SdkLog.logDebug(TAG, "res = ", res);
			}
		}).start();
	}
	
	/**
	 * 从URL里提取API的信息.
	 * 
	 * @param url 后台API地址. 
	 * 
	 * @return API信息.
	 */
	public static String extractApi(String url, boolean withTypeInfo) {
		SdkLog.logDebug(TAG, "extractApiFromUrl Entry! url = ", url);
		
		String res = url;
		if (TextUtils.isEmpty(url)) {
			if (withTypeInfo) {
				res = "zhushouservicelogin";
			} else {
				res = "";
			}
		} else if (url.startsWith(PASSPORT_API_URL)) {
			String method = extractApiFromPassportUrl(url);
			// If no method is found, res stays the full passport URL, query included.
			if (!TextUtils.isEmpty(method)) {
				res = LOGIN_INTF_URL + "method=" + method;
				if (withTypeInfo) {
					res = res + "&type=zhushouservicelogin";
				}
			}
		} else {
			int index = url.indexOf("?");
			// Only index > 0 cuts the query, so a url that starts with "?" is kept whole.
			if (index > 0) {
				res = url.substring(0, index);
			} else {
				res = url;
			}
		}
		
		SdkLog.logDebug(TAG, "extract res = ", res);
		// If encoding throws, the unencoded label is returned.
		try {
			res = URLEncoder.encode(res, "UTF-8");
		} catch (Exception e) {
		}
		return res;
	}
	
	private static String extractApiFromPassportUrl(String url) {
		String res = "";
		// Everything after the passport prefix is treated as the query string.
		String query = url.substring(PASSPORT_API_URL.length());
		if (!TextUtils.isEmpty(query)) {
			String parad = getQueryParam(query, "parad");
			if (!TextUtils.isEmpty(parad)) {
				// parad is URL-decoded, then decrypted with the passport sign key, and the
				// plaintext is parsed as another query string.
				parad = DesCrypto.urlDecode(parad);
				parad = DesCrypto.decryptBase64(parad, PassportUrlBuilder.getSignKey());
				res = getQueryParam(parad, "method");
			}
		}
		return res;
	}
	
	private static String getQueryParam(String query, String key) {
		// The first pair whose key matches wins, and a missing key gives "". Pairs without "=" or
		// without a value are skipped. Splitting on every "=" means "k=a=b" yields "a".
		String[] params = query.split("&");
		for (String s : params) {
			if (TextUtils.isEmpty(s)) {
				continue;
			}
			String[] kv = s.split("=");
			if (kv == null || kv.length < 2) {
				continue;
			}
			if (kv[0].equals(key)) {
				return kv[1];
			}
		}
		return "";
	}
	
	public static void saveLoginTimeCost(final Context cx, final long cost) {
		SdkLog.logDebug(TAG, "saveLoginTimeCost4Stat cost = ", cost);
		PluginPrefs.savePluginLong(cx, PluginPrefs.LAST_LOGIN_TIME_COST_KEY, cost);
	}
	
	public static long getLoginTimeCost(final Context cx) {
		// After the read, the stored cost is reset to 0, so a second call returns 0 until
		// saveLoginTimeCost runs again.
		long cost = PluginPrefs.getPluginLong(cx, PluginPrefs.LAST_LOGIN_TIME_COST_KEY);
		PluginPrefs.savePluginLong(cx, PluginPrefs.LAST_LOGIN_TIME_COST_KEY, 0);
		return cost;
	}

	public static void saveRegisterTimeCost(final Context cx, final long cost, final String type) {
		SdkLog.logDebug(TAG, "saveRegisterTimeCost4Stat cost = ", cost, " type = ", type);
		// The cost and type are stored under separate keys, and getRegTimeCost and getRegType each
		// clear only their own key.
		PluginPrefs.savePluginLong(cx, PluginPrefs.LAST_REG_TIME_COST_KEY, cost);
		PluginPrefs.savePluginString(cx, PluginPrefs.LAST_REG_TYPE_KEY, type);
	}
	
	public static long getRegTimeCost(final Context cx) {
		long cost = PluginPrefs.getPluginLong(cx, PluginPrefs.LAST_REG_TIME_COST_KEY);
		PluginPrefs.savePluginLong(cx, PluginPrefs.LAST_REG_TIME_COST_KEY, 0);
		return cost;
	}
	
	public static String getRegType(final Context cx) {
		String type = PluginPrefs.getPluginString(cx, PluginPrefs.LAST_REG_TYPE_KEY);
		PluginPrefs.savePluginString(cx, PluginPrefs.LAST_REG_TYPE_KEY, "");
		return type;
	}
}
