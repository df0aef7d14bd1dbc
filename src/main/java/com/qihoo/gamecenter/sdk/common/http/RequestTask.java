package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.os.AsyncTask;

import com.qihoo.gamecenter.sdk.common.net.domain.HttpResult;
import com.qihoo.gamecenter.sdk.common.net.domain.HttpTask;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs one signed request of HttpUtils2 in the background and hands the result to the HttpTask.
 * Executed with one map it sends a GET with those parameters; with two maps a POST, the first map
 * signed and the second sent as it is.
 */
public class RequestTask extends AsyncTask<Map, Void, HttpResult> {

	private final Context context;
	private final String path;
	private final HttpTask task;
	private final String tag;
	private final boolean exit;

	/**
	 * @param tag  the cookie string sent with the request; empty for the user's own cookies
	 * @param exit whether the exchange is encrypted with the signing key (a GET's reply is then
	 *             decrypted)
	 */
	public RequestTask(Context context, String path, HttpTask task, String tag, boolean exit) {
		this.context = context;
		this.path = path;
		this.task = task;
		this.tag = tag;
		this.exit = exit;
	}

	/**
	 * Starts a POST of the parameters.
	 */
	public void postParams(Map<String, String> params) {
		execute(new Map[] { params, new HashMap<String, String>() });
	}

	@Override
	protected HttpResult doInBackground(Map... maps) {
		Map<String, String> params = maps != null && maps.length > 0 ? maps[0] : null;
		Map<String, String> postParams = maps != null && maps.length > 1 ? maps[1] : null;
		if (postParams != null) {
			return HttpUtils2.httpPost(context, path, params, postParams, tag);
		}
		return HttpUtils2.httpGet(context, path, params, tag, exit);
	}

	@Override
	protected void onPostExecute(HttpResult result) {
		if (task == null) {
			return;
		}
		if (result == null) {
			result = new HttpResult(null);
			result.url = path;
		}
		task.onFinish(result);
	}
}
