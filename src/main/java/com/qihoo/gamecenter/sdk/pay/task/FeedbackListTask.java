/*
 * Fetches the current user's feedback list with a signed GET request and returns the response
 * text.
 */
package com.qihoo.gamecenter.sdk.pay.task;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.http.HttpExecutor;
import com.qihoo.gamecenter.sdk.common.request.BaseTask;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;

import java.util.TreeMap;

public class FeedbackListTask extends BaseTask{

	private static final String FEEDBACK_LIST_URL = "https://gamepay.example/feedback/my_list.json?";
	private HttpExecutor httpClient;
	
	public FeedbackListTask(Context c, Intent i) {
		super(c, i);
		httpClient = new HttpExecutor(c);
	}

	@Override
	protected String doInBackground(String... args) {		
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("app_key", FileUtils.getAppKey(context));
		// t is the current time in milliseconds; user_id is added only when CurrentUser has a
		// non-empty qid.
		params.put("t", String.valueOf(System.currentTimeMillis()));			
		String userId = CurrentUser.getQid();	
		if(userId != null && userId.length()>0){
			params.put("user_id", userId);
		}
		// FEEDBACK_LIST_URL already ends in ?, so the string signParams returns is appended
		// directly as the query. The user's cookies are set on the executor before the request.
		String url = FEEDBACK_LIST_URL + FileUtils.signParams(params, FileUtils.getSignKey(context));
		httpClient.setCookies(CurrentUser.getCookies());	
		return httpClient.getText(url);
	}
	
}
