/*
 * Sends requests through the shared ConfigStore or a cookie-carrying HttpExecutor and passes each
 * raw response through checkResult. That method reads error_code. When content is empty and the
 * code is nonzero, it builds an errno and errmsg object and writes it into the response's content
 * field; code 5 also schedules a toast on an Activity's UI thread. The flag argument picks the
 * return value: true gives only the content text, false the whole, possibly rewritten, response.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.account.PassportUrlBuilder;
import com.qihoo.gamecenter.sdk.common.user.PluginUserProxy;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import java.util.HashMap;

import org.json.JSONObject;

import qihoohttp.okhttp3.Response;

public class OkHttpServerAgentWrap {
	private static final String LOG_TAG = "Login.OkHttpServerAgentImplWrap.java";

	public static String request(Context context, String url) {
		return request(context, url, null);
	}

	public static String request(Context context, String url, String params) {
		String res = ConfigStoreFactory.getInstance(context).fetch(
				url, params);

		// 检查结果
		return checkResult(context, url, res, true);
	}

	public static void requestWithStatus(Context context, String url,
			String params, String[] ret) {
		// A new executor is built per call, carrying the cookies currently held by
		// PluginUserProxy.
		HttpExecutor okHttpExecutor = new HttpExecutor(context);
		okHttpExecutor.setCookies(PluginUserProxy.getCookieArray());
		ResponseHandler responseHandler = new ResponseHandler();
		String res = okHttpExecutor.getParsed(url, responseHandler, params);
		// The status is read after getParsed, because the handler records it during parsing; it
		// stays 200 if parse is never called.
		String status = String.valueOf(responseHandler.statusCode);
		res = checkResult(context, url, res, true);
		// ret needs at least two slots, getting the checked result and then the status as a
		// string; a shorter or null array receives nothing.
		if (ret != null && ret.length >= 2) {
			ret[0] = res;
			ret[1] = status;
		}

	}

	public static String request(Context context,
			HashMap<String, String> paramMap, String resourceName, String params) {

		String res = ConfigStoreFactory.getInstance(context).post(
				paramMap, resourceName, params);
		return checkResult(context, resourceName, res, true);
	}

	public static String request(Context context,
			HashMap<String, String> paramMap, String resourceName) {
		return request(context, paramMap, resourceName, null);
	}

	public static String request(Context context, String resourceName,
			int relativePathMode, boolean useResourceName) {
		// Passing false makes checkResult return the full response rather than only its content.
		return checkResult(
				context,
				resourceName,
				ConfigStoreFactory.getInstance(context).fetchLogin(
						resourceName, relativePathMode, useResourceName), false);
	}

	public static String request(Context context, String resourceName,
			String to, String secondParam, String contentType) {
		String requestParams = ConfigStoreFactory.getInstance(context)
				.fetchWithCookieString(resourceName, to, secondParam);
		// Passport encryption is applied only to a non-empty response.
		if (!TextUtils.isEmpty(requestParams)) {
			requestParams = PassportUrlBuilder.encryptIfPassportUrl(resourceName, requestParams);
		}
		return checkResult(context, resourceName, requestParams, false);
	}

	public static String request(Context context, String resourceName,
			String to, String secondParam) {
		return request(context, resourceName, to, secondParam, null);
	}

	public static String request(Context context, String url,
			boolean useStandardUrl) {
		return checkResult(
				context,
				url,
				ConfigStoreFactory.getInstance(context).fetchBitmap(url,
						useStandardUrl), false);
	}

	private static String checkResult(Context context, String url, String res,
			boolean flag) {
		String finalRes = res;
		SdkLog.logDebug(LOG_TAG, "checkRes Entry! url = ", url, " res = ", res);
		String content;
		try {
			// A null, non-JSON or error_code-less response throws here and the input is returned
			// unchanged by the catch below.
			JSONObject resObj = new JSONObject(res);
			int errCode = resObj.getInt("error_code");
			String errMsg = resObj.optString("error_msg", "");

			content = resObj.optString("content", "");
			// A non-empty content is returned as is, whatever error_code says.
			if (TextUtils.isEmpty(content)) {
				// The toast appears only when the context is an Activity; other contexts still get
				// the mapped error.
				if (5 == errCode) {
					if (context instanceof Activity) {
						((Activity) context).runOnUiThread(new ToastRunnable(
								context, errMsg));
					}
				}
				if (errCode != 0) {

					try {
						JSONObject result = new JSONObject();
						// Codes 2 to 6 map to their negatives and any other nonzero code maps to
						// -1. For example, error_code 4 with empty content yields content
						// {"errno":-4,"errmsg":...}, while error_code 7 gives errno -1.
						int errornumber = -1;
						if (2 == errCode) {
							errornumber = -2;
						} else if (3 == errCode) {
							errornumber = -3;
						} else if (4 == errCode) {
							errornumber = -4;
						} else if (6 == errCode) {
							errornumber = -6;
						} else if (5 == errCode) {
							errornumber = -5;
						}
						result.put("errno", errornumber);
						result.put("errmsg", errMsg);
						content = result.toString();
						resObj.put("content", result);
						finalRes = resObj.toString();
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			}

			// flag 为 true 时只返回 content 字段，否则返回完整响应
			if (!flag)
				content = finalRes;
		} catch (Throwable th) {
			// Any failure while reading the JSON returns the original or already rewritten
			// response.
			content = finalRes;
		}

		SdkLog.logDebug(LOG_TAG, "final res = ", content);
		return content;
	}

	/**
	 * Delegates parsing to the default parser while recording the status code of the last parsed
	 * response.
	 */
	public static class ResponseHandler implements
			HttpExecutor.ResponseParser {

		private HttpExecutor.DefaultResponseParser responseParser = new HttpExecutor.DefaultResponseParser();
		private int statusCode = 200;

		@Override
		public String parse(Response r, int statusCode) {
			this.statusCode = statusCode;
			return responseParser.parse(r, statusCode);
		}
	}
}
