/*
 * Fetches the game notice in the background with a signed GET request. The constructor reads the
 * app key, sign key and channel through FileUtils and creates an HttpExecutor. doInBackground
 * gathers the request parameters from the intent extras and the device, signs them with the sign
 * key, appends the result to the base URL and returns the response text from httpClient.getText.
 */
package com.qihoo.gamecenter.sdk.support.notice.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.request.BaseTask;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import java.util.TreeMap;

/**
 * 游戏公告
 */
public class NoticeTask extends BaseTask {

	private static final String TAG = "NoticeTask";
	private static final String BASE_URL = "https://api.example/mobile/get_app_notice.json?";
	
	public static final String EX_NOTICE_ID = "ex_notice_id";
	public static final String TYPE_ID = "type_id";
	/**
	 * 用户id
	 */
	public static final String USER_ID = "user_id";
	
	private HttpExecutor httpClient;
	
	private String appKey;
	private String signKey;
	private String channel;
	
	public NoticeTask(Context context, Intent intent) {
		super(context, intent);
		appKey = FileUtils.getAppKey(this.context);
		signKey = FileUtils.getSignKey(this.context);
		channel = FileUtils.getChannel(this.context);
		httpClient = new HttpExecutor(context);
	}
	
	@Override
	public String doInBackground(String... encryptedSids) {
		// A TreeMap keeps the parameters sorted by key, so signParams gets them in the same order
		// on every call.
		TreeMap<String, String> plist = new TreeMap<String, String>();
		
		plist.put("app_key", appKey);
		// An extra that was not set yields null here; requestNotice sets only type_id and, when
		// present, user_id.
		plist.put("ex_notice_id", intent.getStringExtra(EX_NOTICE_ID));
		plist.put("type_id", intent.getStringExtra(TYPE_ID));
		plist.put("user_id", intent.getStringExtra(USER_ID));
        plist.put("mid", FileUtils.getDeviceId(context));
        // The current time in milliseconds makes each request URL differ.
        plist.put("t", String.valueOf(System.currentTimeMillis()));
        
        final StringBuilder urlSb = new StringBuilder(BASE_URL).append(FileUtils.signParams(plist, signKey));
        String url = urlSb.toString();
        
        SdkLog.logDebug(TAG, "url = ", url);
        
		return httpClient.getText(url);
	}
}
