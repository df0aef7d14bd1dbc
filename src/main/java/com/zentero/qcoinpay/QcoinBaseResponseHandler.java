package com.zentero.qcoinpay;

import com.zentero.framework.Logger;
import com.zentero.framework.http.response.TextResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 青币服务器应答的处理: 应答形如 {"result_code":"0000","result_msg":"","record":{...}},
 * result_code 为 0000 时回调 onSuccessed(record), 否则 onFailed; 请求本身失败时回调 onNetWorkError
 */
public abstract class QcoinBaseResponseHandler extends TextResponseHandler {
	private static final String TAG = "QcoinResponseHandler";
	public static final String SUCCESS_CODE = "0000";
	/** 应答不是约定的JSON */
	public static final int ERROR_BAD_REPLY = 8;

	/**
	 * @param record 应答中的 record, 没有时为空对象
	 */
	public abstract void onSuccessed(JSONObject record);

	/**
	 * @param resultCode 服务器的错误码, 如 1008 登录失效
	 * @param payToken   应答 record 中的 token(多数为空)
	 * @param resultMsg  服务器给出的错误提示
	 */
	public abstract void onFailed(String resultCode, String payToken, String resultMsg);

	public abstract void onNetWorkError(int errorCode, String errorMsg);

	@Override
	public final void onSuccess(Header[] headers, String content) {
		JSONObject json;
		try {
			json = new JSONObject(content);
		} catch (Exception e) {
			Logger.log(TAG, "bad reply: " + content);
			onNetWorkError(ERROR_BAD_REPLY, null);
			return;
		}
		JSONObject record = json.optJSONObject("record");
		if (record == null) {
			record = new JSONObject();
		}
		String resultCode = json.optString("result_code");
		if (SUCCESS_CODE.equals(resultCode)) {
			onSuccessed(record);
		} else {
			onFailed(resultCode, record.optString("token"), json.optString("result_msg"));
		}
	}

	@Override
	public final void onFailed(int errorCode) {
		Logger.log(TAG, "request failed " + errorCode);
		onNetWorkError(errorCode, null);
	}
}
