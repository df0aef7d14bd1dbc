package com.qihoo.gamecenter.sdk.common.net.domain;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A JSON request's result, read from the HTTP envelope {error_code, error_msg, content}:
 * {@link #code} is the envelope's state (0 when the server answered), {@link #data} the server's
 * reply as text, {@link #status} the server's own errno (its absence counts as the envelope's
 * state) and {@link #message} the server's errmsg or the envelope's error_msg.
 */
public class HttpResult {

	private static final String DEFAULT_ERROR = "网络请求失败";

	public String url;
	public int code = -1;
	public int status = -1;
	public String message;
	public String data;
	/** The text the result was read from. */
	public String content;

	public HttpResult(String json) {
		content = json;
		message = DEFAULT_ERROR;
		if (TextUtils.isEmpty(json)) {
			return;
		}
		try {
			JSONObject envelope = new JSONObject(json);
			Object reply = envelope;
			if (envelope.has("error_code")) {
				code = envelope.optInt("error_code", -1);
				message = envelope.optString("error_msg", message);
				reply = envelope.opt("content");
			} else {
				code = 0;
			}
			data = reply == null ? "" : reply.toString();
			status = code;
			if (reply instanceof JSONObject) {
				JSONObject server = (JSONObject) reply;
				if (server.has("errno")) {
					status = server.optInt("errno", -1);
					String errmsg = server.optString("errmsg");
					if (!TextUtils.isEmpty(errmsg)) {
						message = errmsg;
					}
				}
			}
		} catch (Exception e) {
			data = json;
		}
	}

	public boolean isSuccess() {
		return code == 0 && status == 0;
	}
}
