/*
 * Callback that stores the raw response string, parses it as JSON and shows any nonzero error_code
 * with its error_msg. Subclasses read the content through getContent and getContentString.
 * onResult runs onBeforeResult, stores the text, parses it and then checks for errors, so the
 * getters always read the latest stored response.
 */
package com.qihoo.gamecenter.sdk.common.request;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class DeprecatedResultCallback extends ResultCallback {
	private static final String TAG = "BaseTaskTermination";
	private String networkResult;
	
	/**
	 * Returns null for an empty or unparseable response, and the text is parsed again on every
	 * call rather than cached.
	 */
	private JSONObject parseResult() {
		JSONObject jsonObject = null;
		if (!TextUtils.isEmpty(this.networkResult)) {
			try {
				jsonObject = new JSONObject(this.networkResult);
			} catch (JSONException e) {
				SdkLog.logError(TAG, e.toString());
				return null;
			}
		}
		return jsonObject;
	}

	@Override
	public void onResult(String networkResult, Context context) {
		onBeforeResult();
		setNetworkResult(networkResult);
		JSONObject jsonObject = parseResult();
		handleError(jsonObject, context);
	}

	/**
	 * Hook called before the result is stored and checked
	 */
	public void onBeforeResult() {
	}

	protected JSONObject getContent() {
		JSONObject o = parseResult();
		return o != null ? o.optJSONObject("content") : null;
	}

	protected void setNetworkResult(String networkResult) {
		this.networkResult = networkResult;
		SdkLog.logDebug(TAG, "setNetworkResult = ", networkResult);
	}
	
	protected String getContentString() {
		JSONObject o = getContent();
		return o != null ? o.toString() : null;
	}

	protected void handleError(JSONObject jsonObject, Context context) {
		// Without a Context nothing is checked or shown.
		if(jsonObject == null || context == null) {
			return;
		}
		int errorCode = jsonObject.optInt("error_code", 0);
		if (errorCode != 0) {
			String content = jsonObject.optString("error_msg");
			if(!TextUtils.isEmpty(content)) {
				showError(context, errorCode, content, false);
			}
		}
	}

	protected void showError(Context context, int errorCode, String content, boolean customWindow) {
		FileUtils.showError(context, errorCode, content, customWindow);
	}
}
