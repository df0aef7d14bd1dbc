/*
 * Marks a user's messages as read through a signed GET request and reads the error code and text
 * from the reply. buildUrl puts the app key, user id and message ids into a sorted map, signs it
 * with the app secret and appends the result to the fixed endpoint. No POST body or POST
 * parameters are supplied.
 */
package com.qihoo.gamecenter.sdk.support.task;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

public class ReadMarkTask extends HttpAsyncTask<ReadMarkTask.ReadMarkResult> {

    private final static String TAG4 = "SetSysMsgReaded2SvrTask";
    private final static String URL = "http://msg.mgame.360.cn/msg/mark.json?";

	public ReadMarkTask(Context context, ResultListener2<ReadMarkResult> listener) {
		super(context, listener, false);
	}

	@Override
	protected ReadMarkResult parseJson(JSONObject content) {
		if (content != null) {
			ReadMarkResult res = new ReadMarkResult();
			// A reply without error_code gets -1, so it never equals ReadMarkResult.SUCCESS.
			res.errorCode = content.optInt("error_code", -1);
			res.errorMsg = content.optString("error");
			return res;
		}
		return null;
	}

	// param[0]: userId, 必须
	// param[1]: msgIds, 必须
	@Override
	protected String buildUrl(Context ctx, String... params) {
		final String userId = super.getParam(0, params);
		String msgIds = super.getParam(1, params);

		// Both values are required; if either is empty or missing, the URL is null.
		if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(msgIds)) {
			return null;
		}

		// TreeMap orders the keys alphabetically, so they reach signParams as app_key, msg_ids,
		// user_id.
		TreeMap<String, String> param = new TreeMap<String, String>();
		param.put("app_key", FileUtils.getAppKey(ctx));
		param.put("user_id", userId);
		param.put("msg_ids", msgIds);

		String url = URL +
				FileUtils.signParams(param, FileUtils.getAppSecret(ctx));

		SdkLog.logDebug(TAG4, "req url = " + url);

		return url;
	}

	@Override
	protected String getPostBody() {
		return null;
	}

	@Override
	protected Map<String, String> getPostParams(Context ctx,String... params) {
		return null;
	}

	public class ReadMarkResult {

		public static final int SUCCESS = 0;

		/**
		 * Starts at -1 so that an unfilled result does not look like success.
		 */
		private int errorCode = -1;
		private String errorMsg;

		public ReadMarkResult() {
		}

		public String getErrorMsg() {
			return errorMsg;
		}

		public int getErrorCode() {
			return errorCode;
		}
	}

}
