/*
 * Sends a login page statistic, and stops sending once one send is acknowledged. sendStat drops an
 * empty page type and returns early when the "login_stat_sended" preference already reads "true".
 * Otherwise it starts a new thread that builds a GET query from the signed context string, page
 * type, hashed device id, app id and SDK version. The thread sends the query and writes the flag
 * only when the reply's status is 1.
 */
package com.qihoo.gamecenter.sdk.login.logic;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.PassportUrlBuilder;
import com.qihoo.gamecenter.sdk.common.http.OkHttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.StringUtils;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.realname.PluginPrefs;

import org.json.JSONObject;

public class LoginStatSender {
	private static final String LOG_TAG = "LoginStatSender";
	private static final String STAT_URL = "http://stat.example/system/login?";

	private static final int STATUS_SUCCESS = 1;

	private Context context;
	private Intent intent;
	
	/**
	 * These values are passed to sendStat as fromType and sent as the pagetype parameter.
	 */
	public static class StatPageType {
		public static final String PAGE_TYPE_1 = "1";
		public static final String PAGE_TYPE_2 = "2";
		public static final String PAGE_TYPE_3 = "3";
	}
	
	public LoginStatSender(Context c, Intent i) {
		context = c;
		intent = i;
	}
	
	public void sendStat(final String fromType) {
		SdkLog.logDebug(LOG_TAG, "sendStat Entry! from type :  " + fromType);
		
		if (TextUtils.isEmpty(fromType)) {
			return;
		}
		
		if (isStatNeeded() == false) {
			SdkLog.logDebug(LOG_TAG, "need not send stat!");
			return;
		}
		
		Thread thread = new Thread() {
			@Override
			public void run() {			
				String from = "from="+ PassportUrlBuilder.buildSignedUrlForContext(context);
				String type = "pagetype=" + fromType;
				// The device id is sent only as its MD5 hex digest.
				String mid = "mid=" + StringUtils.md5Hex(FileUtils.getDeviceId(context));
				String appid = "appid=" + FileUtils.getAppId(context);
				String sdkver = "sdkver=" + CryptoUtils.getSdkVersion();
				
				// Parameters are joined with "&" in a fixed order after the "?" that already ends
				// STAT_URL.
				String url = STAT_URL + from + "&" + type + "&" + mid + "&" + appid + "&" + sdkver;
				SdkLog.logDebug(LOG_TAG, "stat url: " + url);
				String res = OkHttpServerAgentWrap.request(context, url, null);
				SdkLog.logDebug(LOG_TAG, "stat res: " + res);
				
				// A null or non-JSON reply, or any status other than 1, leaves the flag unset, so
				// the next sendStat call sends again.
				try {
				    JSONObject j = new JSONObject(res);
				    int s = j.optInt("status", -1);
				    if (STATUS_SUCCESS == s) {
				    	PluginPrefs.saveDefaultString(context, "login_stat_sended", "true");
				    	SdkLog.logDebug(LOG_TAG, "send stat ok save flag!");
				    }
				} catch (Exception e) {
					SdkLog.logError(LOG_TAG, "send stat error!", e);
				}				
			}
		};
		
		thread.start();
	}
	
	private boolean isStatNeeded() {
		boolean needed = true;
		
		String s = PluginPrefs.getDefaultString(context, "login_stat_sended");
		// Only the exact string "true" stops the send; a missing value counts as not yet sent.
		if ("true".equals(s)) {
			needed = false;
		}
		
		return needed;
	}
}
