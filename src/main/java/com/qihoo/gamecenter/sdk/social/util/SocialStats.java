/*
 * Records login and registration timings and reports API failures and API timings to two stat
 * endpoints. saveLoginTimeCost and saveRegisterTimeCost store values in SocialPrefs' plugin store,
 * and the getAndClear methods read them and reset them. sendApiErrorStat and sendTimeCostStat each
 * start a new thread that builds a query string from the SDK version, the app id, an MD5 of the
 * device id, a timestamp and the event's own fields, then sends it and only logs the reply.
 * extractApiName reduces a request URL to a short URL-encoded label for these reports.
 */
package com.qihoo.gamecenter.sdk.social.util;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.PassportUrlBuilder;
import com.qihoo.gamecenter.sdk.common.http.OkHttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.StringUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

public class SocialStats {
	private static final String TAG = "Plugin.SocialStatUtils";
	
	private static final String FAILED_REPORT_URL = "http://gc.stat.example/gamecenter/failedreport?";
	private static final String TIME_STAT_URL = "http://gc.stat.example/gamecenter/timestat?";
	
	/**
	 * URLs with this prefix carry their API name inside the parad parameter, and the name found
	 * there is rebuilt onto LOGIN_API_URL.
	 */
	private static final String PASSPORT_API_URL = "https://account.example/api.php?";
	private static final String LOGIN_API_URL = "http://login.example/intf.php?";
	
	/**
	 * Requires url to start with PASSPORT_API_URL, as extractApiName checks first. It finds parad
	 * in the rest of the URL, runs it through DesCrypto.urlDecode and then DesCrypto.decryptBase64
	 * with PassportUrlBuilder.getSignKey(), and reads method from the result as another query
	 * string; returns "" if either parameter is missing.
	 */
	private static String extractApiFromPassportUrl(String url){
		String subs = url.substring(PASSPORT_API_URL.length());
		String method = "";
		if(!TextUtils.isEmpty(subs)){
			String paraString = getQueryParam(subs, "parad");
			if (!TextUtils.isEmpty(paraString)) {
				paraString = DesCrypto.decryptBase64(DesCrypto.urlDecode(paraString), PassportUrlBuilder.getSignKey());
				method = getQueryParam(paraString, "method");	
			}
		}
		return method;
	}
	
	/**
	 * Scans the &-separated pairs and returns the first one whose key matches; returns "" rather
	 * than null when nothing matches. Because split drops trailing empty strings, "a=" yields only
	 * "a" and is treated as absent.
	 */
	private static String getQueryParam(String query, String name){
		String[] parts = query.split("&");
		for(String part : parts){
			if(!TextUtils.isEmpty(part)){
				String[] kv = part.split("=");
				if(kv != null && kv.length >= 2){
					if(kv[0].equals(name)){
						return kv[1];
					}
				}
			}
		}
		return "";
	}
	
	public static String extractApiName(String url, boolean withType){
		SdkLog.logDebug(TAG, "extractApiFromUrl Entry! url = ", url);
		if(TextUtils.isEmpty(url) && withType){
			url = "zhushouservicelogin"; 
		}else if(TextUtils.isEmpty(url)){
			url = "";
		}else if(url.startsWith(PASSPORT_API_URL)){
			String method = extractApiFromPassportUrl(url);
			if(!TextUtils.isEmpty(method)){
				url = LOGIN_API_URL + "method=" + method;
				if(withType){
					url += "&type=zhushouservicelogin";
				}
			}
		}else{
			int endIdx = url.indexOf("?");
			// Uses > 0 rather than >= 0, so a URL that starts with '?' is kept whole.
			if(endIdx > 0){
				url = url.substring(0, endIdx);
			}
		}
		SdkLog.logDebug(TAG, "extract res = ", url);
		try{
			// The label is encoded because it goes into the report's query string as api=; UTF-8
			// is always supported, so the empty catch only satisfies the checked exception.
			url = URLEncoder.encode(url, "UTF-8");
		}catch (Exception e) {
		}
		return url;
	}
	
	/**
	 * 获取用户上次注册耗时
	 */
	public static long getAndClearRegTimeCost(Context context){
		// Reads the value and then resets it to 0, so a second call before the next
		// saveRegisterTimeCost returns 0.
		long t = SocialPrefs.getPluginLong(context, SocialPrefs.LAST_REG_TIME_COST_KEY);
		SocialPrefs.savePluginLong(context, SocialPrefs.LAST_REG_TIME_COST_KEY, 0);
		return t;
	}
	
	/**
	 * 获取用户上次注册方式
	 */
	public static String getAndClearRegType(Context context){
		// Returns null if the key was never saved; after the first call the stored value is "", so
		// later calls return an empty string.
		String type = SocialPrefs.getPluginString(context, SocialPrefs.LAST_REG_TYPE_KEY);
		SocialPrefs.savePluginString(context, SocialPrefs.LAST_REG_TYPE_KEY, "");
		return type;
	}
	
	/**
	 * 提交接口错误上报到服务器
	 */
	public static void sendApiErrorStat(final Context context, final String errcode, final String url, final String content, final boolean useApiIsServiceLogin){
		SdkLog.logDebug(TAG, "sendApiErrorStat entry! errcode = ", errcode, " url = ", url, " content = ", content);
		// The network work runs on a new unpooled thread, so the method returns at once and no
		// result or failure reaches the caller.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String sdkver = FileUtils.getSdkVersion();
				String appid = FileUtils.getAppId(context);
				// The device id is sent only as its MD5.
				String mid = StringUtils.md5(FileUtils.getDeviceId(context));
				long time = System.currentTimeMillis();
				// useApiIsServiceLogin is passed as withType, so when it is true an empty url is
				// reported as zhushouservicelogin.
				String api = extractApiName(url, useApiIsServiceLogin);
				
				ArrayList<String> pars = new ArrayList<String>();
				String downUrl = "";
				pars.add("sdkver=" + sdkver);
				pars.add("appid=" + appid);
				pars.add("errcode=" + errcode);
				pars.add("api=" + api);
				pars.add("mid=" + mid);
				pars.add("t=" + String.valueOf(time));
				
				String param = "";
				// Joins the pairs with & and no leading separator, giving
				// sdkver=...&appid=...&errcode=...&api=...&mid=...&t=....
				for (int i = 0; i < pars.size(); i++) {
					if (i != 0)
						param += "&";
					param += pars.get(i);
				}
				downUrl = FAILED_REPORT_URL + param;
				SdkLog.logDebug(TAG, "url = ", downUrl);
				// The error body travels in a request header named content, not in the URL, and a
				// null body is sent as an empty string.
				String c = content == null ? "" : content;
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("content", c);
				String res = OkHttpServerAgentWrap.request(context, headers, downUrl);
				SdkLog.logDebug(TAG, "res = ", res);
			}
		}).start();
	}
	
	/**
	 * 提交api耗时到服务器
	 */
	public static void sendTimeCostStat(final Context context, final String api, final long timecost){
		SdkLog.logDebug(TAG, "sendTimeCostStat Entry! api = ", api, " timecost = ", timecost);
		// Same one-thread-per-report pattern as sendApiErrorStat but with no headers, and api is
		// sent exactly as given instead of going through extractApiName.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String sdk = FileUtils.getSdkVersion();
				String appId = FileUtils.getAppId(context);
				String mid = StringUtils.md5(FileUtils.getDeviceId(context));
				long t = System.currentTimeMillis();
				ArrayList<String> pars = new ArrayList<String>();
		        pars.add("sdkver=" + sdk);
		        pars.add("appid=" + appId);
		        pars.add("timecost=" + timecost);
		        pars.add("api=" + api);
		        pars.add("mid=" + mid);
		        pars.add("t=" + t);
		        String param = "";
		        for (int i = 0; i < pars.size(); i++) {
		            if (i != 0)
		                param += "&";
		            param += pars.get(i);
		        }
		        String url = TIME_STAT_URL + param;
				SdkLog.logDebug(TAG, "url = ", url);
				String res = OkHttpServerAgentWrap.request(context, url);
				SdkLog.logDebug(TAG, "res = ", res);
			}
		}).start();
	}
	
	public static void saveLoginTimeCost(Context context, long timeCost){
		SdkLog.logDebug(TAG, "saveLoginTimeCost4Stat cost = ", timeCost);
		// Overwrites any value not yet read; getAndClearLoginTimeCost later returns it and resets
		// it to 0.
		SocialPrefs.savePluginLong(context, SocialPrefs.LAST_LOGIN_TIME_COST_KEY, timeCost);
	}
	
	/**
	 * 获取用户上次登录耗时
	 */
	public static long getAndClearLoginTimeCost(Context context){
		long t = SocialPrefs.getPluginLong(context, SocialPrefs.LAST_LOGIN_TIME_COST_KEY);
		SocialPrefs.savePluginLong(context, SocialPrefs.LAST_LOGIN_TIME_COST_KEY, 0);
		return t;
	}
	
	public static void saveRegisterTimeCost(Context context, long timeCost, String type){
		SdkLog.logDebug(TAG, "saveRegisterTimeCost4Stat cost = ", timeCost, " type = ", type);
		// Cost and type are committed under separate keys, and each is read and reset by its own
		// getAndClear method.
		SocialPrefs.savePluginLong(context, SocialPrefs.LAST_REG_TIME_COST_KEY, timeCost);
		SocialPrefs.savePluginString(context, SocialPrefs.LAST_REG_TYPE_KEY, type);
	}
	
}
