/*
 * Builds signed GET and POST requests, decodes their responses, and starts RequestTask instances
 * for asynchronous calls. Both synchronous paths copy the caller's params, add a nonce and client
 * type, and sign with the key from FileUtils.getSignKey. They then send through a ConfigStore held
 * in a static field and wrap the text in an HttpResult that records the final URL. That
 * ConfigStore is created lazily from the first non-null context and is then shared by every later
 * call and by the getInstance singleton.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.domain.request.UrlSigner;
import com.qihoo.gamecenter.sdk.common.net.domain.HttpResult;
import com.qihoo.gamecenter.sdk.common.net.domain.HttpTask;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class HttpUtils2 {

	private static ConfigStore httpHelper;
	private static HttpUtils2 instance;
	private static final String LOG_TAG = "HttpUtils";

	private HttpUtils2(Context context) {
		if (context != null)
			httpHelper = ConfigStoreFactory.getInstance(context);
	}

	public static RequestTask startTask(Context context, String path,
			Map<String, String> params, HttpTask task, String tag, boolean exit) {
		RequestTask rt = new RequestTask(context, path, task, tag, exit);
		// The task receives a one-element map array here; the overload below passes two maps, GET
		// params first and POST params second.
		rt.execute(new Map[] { params });
		return rt;
	}

	public static RequestTask startTaskPost(Context context, String path,
			Map<String, String> params, HttpTask task, String tag, boolean exit) {
		RequestTask rt = new RequestTask(context, path, task, tag, exit);
		// Parameters are handed over through postParams instead of execute, so this task is sent
		// as a POST.
		rt.postParams(params);
		return rt;
	}

	public static RequestTask startTask(Context context, String path,
			Map<String, String> paramsMap, Map<String, String> paramsPost,
			HttpTask task, String tag, boolean exit) {
		RequestTask rt = new RequestTask(context, path, task, tag, exit);
		rt.execute(new Map[] { paramsMap, paramsPost });
		return rt;
	}

	/**
	 * Returns null while no instance exists and the context is null.
	 */
	public static HttpUtils2 getInstance(Context context) {
		if ((instance == null) && (context != null)) {
			instance = new HttpUtils2(context);
		}
		return instance;
	}

	public static HttpResult httpGet(Context context, String path,
			Map<String, String> params, String tag, boolean isEn) {
		if (path == null)
			return null;
		// The caller's map is copied, so the nonce and clienttype entries never leak into it.
		HashMap<String, String> param = new HashMap<String, String>();
		if (params != null)
			param.putAll(params);
		// Common params are added after the caller's, so the generated nonce and SDK client type
		// overwrite any caller values for those keys.
		addCommonParams(param);

		String key = FileUtils.getSignKey(context);
		path = UrlSigner.buildGetUrl(path, param, null, null, key);
		// The URL is always signed with the real key. When isEn is false, the empty key is sent to
		// the fetch and decryption below is skipped.
		if (!isEn) {
			key = "";
		}
		if (httpHelper == null) {
			httpHelper = ConfigStoreFactory.getInstance(context);
		}
		String result = httpHelper.fetchWithCookieString(path, key, tag);

		if (isEn && !TextUtils.isEmpty(key))
			result = UrlSigner.decrypt(result, key);
		SdkLog.logDebug(LOG_TAG, "Http get result = " + result);

		// Null comes back when the fetch or decryption produced no text.
		if (result == null)
			return null;
		HttpResult httpResult = new HttpResult(result);
		httpResult.url = path;
		return httpResult;
	}

	public static HttpResult httpPost(Context context, String path,
			Map<String, String> params, Map<String, String> extraParams,
			String tag) {
		if (path == null)
			return null;
		HashMap<String, String> param = new HashMap<String, String>();
		// Unlike GET, the common params go in first, so caller entries named nonce or clienttype
		// replace the generated ones.
		addCommonParams(param);
		if (params != null)
			param.putAll(params);

		HashMap<String, String> extras = new HashMap<String, String>();
		if (extraParams != null)
			extras.putAll(extraParams);

		String key = FileUtils.getSignKey(context);
		HashMap<String, String> postParams = UrlSigner.buildPostParams(path,
				param, extras, null, key);
		String signid = null;
		// Only a two-entry signing result is unpacked: the entry reached first supplies the new
		// request path and the last supplies signid. For any other size, the path is unchanged and
		// signid stays null.
		if ((postParams != null) && (2 == postParams.size()))
			for (Iterator<Map.Entry<String, String>> it = postParams.entrySet()
					.iterator(); it.hasNext();) {
				Map.Entry<String, String> entity = it
						.next();
				String objKey = entity.getKey();
				String objValue = entity.getValue();
				if (it.hasNext())
					path = objValue;
				else {
					signid = objValue;
				}
			}
		HashMap<String, String> paramPost = new HashMap<String, String>();
		// signid is stored even when it is null; extra params are then merged over it.
		paramPost.put("signid", signid);
		if (extraParams != null) {
			paramPost.putAll(extraParams);
		}
		if (httpHelper == null) {
			httpHelper = ConfigStoreFactory.getInstance(context);
		}
		String result = httpHelper.post(paramPost, path, key, tag);
		// Decryption always runs for POST, whatever key was returned.
		result = UrlSigner.decrypt(result, key);
		SdkLog.logDebug(LOG_TAG, "Http post result = " + result);
		if (result == null)
			return null;
		HttpResult httpResult = new HttpResult(result);
		httpResult.url = path;
		return httpResult;
	}

	/**
	 * Adds a freshly generated nonce and the fixed client type SDK, replacing existing values for
	 * those keys.
	 */
	public static void addCommonParams(HashMap<String, String> params) {
		if (params == null)
			params = new HashMap<String, String>();
		params.put("nonce", UrlSigner.generateNonce());
		params.put("clienttype", "SDK");
	}
}
