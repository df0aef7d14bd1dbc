/*
 * Runs one HTTP GET connectivity probe off the main thread and reports its outcome. doInBackground
 * fetches retryUrl and yields the UTF-8 body only on HTTP 200, otherwise null. onPostExecute then
 * adds the probed URL, the network type and a success or failure status to the caller's parameter
 * map, and sends the map to LoginStat.report under callbackTag.
 */
package com.qihoo.gamecenter.sdk.common.netprobe;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class NetConnTestTask extends AsyncTask<String, String, String> {

	private static final String TAG = "TestNetConnAsyncTask";

	private static final String KEY_RETRY_URL = "err_retry_url";
	private static final String KEY_RETRY_STATUS = "err_retry_status";
	private static final String KEY_NET_TYPE = "err_net_type";

	private String retryUrl;
	private HashMap<String, String> retryParams;
	private String callbackTag;
	private Context context;

	public NetConnTestTask(HashMap<String, String> retryParams, String retryUrl, String callbackTag, Context context) {
		this.retryParams = retryParams;
		this.retryUrl = retryUrl;
		this.callbackTag = callbackTag;
		this.context = context;
	}

	protected String doInBackground(String... params) {
		HttpURLConnection conn = null;
		String result = null;
		try {
			// An empty URL falls back to a default host, and the field is overwritten so that
			// onPostExecute reports the URL that was actually probed.
			if (TextUtils.isEmpty(retryUrl))
				retryUrl = "http://u.sdkhost.example/";
			URL url = new URL(retryUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setRequestMethod("GET");
			// Any non-200 response leaves result null, so it is reported as a failure, the same as
			// an IOException.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				ByteArrayOutputStream bao = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int len;
				while ((len = is.read(buffer)) != -1) {
					bao.write(buffer, 0, len);
					bao.flush();
				}
				result = bao.toString("utf-8");
			}
		} catch (IOException e) {
			SdkLog.logDebug(TAG, e.toString());
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// A null map from the constructor is replaced, so the report always carries at least the
		// three keys set below.
		if (retryParams == null)
			retryParams = new HashMap<String, String>();
		retryParams.put(KEY_RETRY_URL, retryUrl);
		retryParams.put(KEY_NET_TYPE, ConnectionTools.getNetworkTypeName(context));
		// An empty 200 body is still non-null and counts as success.
		if (result != null) {
			retryParams.put(KEY_RETRY_STATUS, "网络请求成功");
			SdkLog.logError(TAG, KEY_RETRY_URL + ":" + retryUrl + "," + KEY_RETRY_STATUS + ":" + "网络请求成功");
		} else {
			retryParams.put(KEY_RETRY_STATUS, "网络请求失败");
			SdkLog.logError(TAG, KEY_RETRY_URL + ":" + retryUrl + "," + KEY_RETRY_STATUS + ":" + "网络请求失败");
		}
		com.qihoo.gamecenter.sdk.common.LoginStat.report(null, callbackTag, retryParams);
	}
}
