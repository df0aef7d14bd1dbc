/*
 * Implements ConfigStore as a single shared object: each call builds a fresh HttpExecutor on the
 * stored context, attaches cookies and returns the executor's text. The cookies are the logged-in
 * user's stored cookies from PluginUser, a caller's array, or a semicolon-separated string split
 * by getCookieArray. fetchLogin and fetchBitmap pass their own response parsers, which turn a
 * redirect's Location parameters, or an "sc" header plus the image bytes, into JSON text. Only the
 * context from the first getInstance call is ever used.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.user.PluginUser;
import com.qihoo.gamecenter.sdk.common.user.PluginUserProxy;
import com.qihoo.gamecenter.sdk.common.utils.Base64Utils;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import qihoohttp.okhttp3.Response;

public class ConfigStoreFactory implements ConfigStore {

	/**
	 * Created on the first getInstance call and then shared by every caller, together with the
	 * context it captured.
	 */
	private static ConfigStoreFactory instance = null;
	private Context context;
	private static String TAG = "HttpImageAgentImpl";
	private static final String COOKIE_SEPARATOR = ";";
	/**
	 * Modes for fetchLogin: MODE_CODE and MODE_TOKEN make a 302 reply be read from its Location
	 * header; any other mode reads the body.
	 */
	public static final int MODE_NONE = 0;
	public static final int MODE_PLAIN = 1;
	public static final int MODE_CODE = 2;
	public static final int MODE_TOKEN = 3;

	private ConfigStoreFactory(Context context) {
		this.context = context;
	}

	/**
	 * Splits a cookie header string into single cookies through getCookieArray; an empty string
	 * gives null.
	 */
	public static String[] parseLoginCookie(String cookie) {
		SdkLog.logDebug(TAG, "parseLoginCookie2Array");
		return getCookieArray(cookie);
	}

	@Override
	public String fetchWithCookieString(String url, String encoding,
			String cookieStr) {
		HttpExecutor httpHelper = new HttpExecutor(
				context);
		// Cookies are attached only for a non-empty string, so an empty one sends no cookies from
		// this method.
		if (!TextUtils.isEmpty(cookieStr)) {
			httpHelper.setCookies(parseLoginCookie(cookieStr));
		}
		return httpHelper.get2(url, encoding);
	}

	/**
	 * Synchronized so that concurrent first calls create one instance; the context argument of
	 * later calls is ignored.
	 */
	public static synchronized ConfigStoreFactory getInstance(Context context) {
		if (instance == null) {
			instance = new ConfigStoreFactory(context);
		}
		return instance;
	}

	public static String[] getCookieArray(String remoteCookieStr) {
		if (!TextUtils.isEmpty(remoteCookieStr)) {
			if (remoteCookieStr.endsWith(COOKIE_SEPARATOR))
				remoteCookieStr = remoteCookieStr.substring(0,
						remoteCookieStr.length() - 1);

			// Pieces are not trimmed: "a=1; b=2;" loses its trailing ";" and becomes ["a=1", "
			// b=2"].
			String remoteArray[] = remoteCookieStr.split(COOKIE_SEPARATOR);
			if (remoteArray != null && QhSdkToggle.getInstance().isLog()) {
				SdkLog.logDebug(TAG, "getCookieArray remoteCookie count=",
						remoteArray.length);
			}
			return remoteArray;
		} else {
			return null;
		}
	}

	/**
	 * Sends the stored user cookies and returns what getParsedCached returns for the parser below,
	 * whose output depends on the status code and mode.
	 */
	@Override
	public String fetchLogin(String url, final int mode, boolean trustAllCer) {

		SdkLog.logDebug(TAG, "doGetLoginInfo ", url);
		SdkLog.logDebug(TAG, "trustAllCer ", trustAllCer);
		HttpExecutor httpHelper = new HttpExecutor(
				context);
		httpHelper.setCookies(PluginUser.getCookieArray());
		return httpHelper.getParsedCached(url,
				new HttpExecutor.ResponseParser() {

					@Override
					public String parse(Response response, int statusCode) {

						String jTextResponse = null;

						InputStream is = null;
						SdkLog.logDebug(TAG, "stCode=", statusCode, "&mode=", mode);
						if (response != null) {
							try {
								// For a 302 in code mode the JSON is built from the Location
								// query, e.g. ".../cb?code=ab12&state=x_1" gives
								// {"code":"ab12","state":"x_1"}, and a missing parameter gives "".
								// A missing Location header makes matcher throw, and the catch
								// below leaves the result null.
								if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP && mode == MODE_CODE) {
									//取回跳转的链接
									String location = response.header("Location");
									
									//正则匹配
									Pattern code_pat = Pattern.compile("[?&]code=([0-9a-zA-Z]*)");
									Matcher code_ma = code_pat.matcher(location);
									Pattern state_pat = Pattern.compile("[?&]state=([0-9a-zA-Z_]*)");
									Matcher state_ma = state_pat.matcher(location);

									String code_str = "";
									String state_str = "";
									
									// Each loop keeps the last match, so a repeated parameter
									// yields its last value.
									while (code_ma.find()) {
										code_str = code_ma.group(1);
									}
									
									while (state_ma.find()) {
										state_str = state_ma.group(1);
									}
									
									JSONObject root = new JSONObject();
									root.put("code", code_str);
									root.put("state", state_str);
									jTextResponse = root.toString();
								} else if (statusCode == HttpURLConnection.HTTP_MOVED_TEMP && mode == MODE_TOKEN) {
									// Token mode also accepts access_token after '#', so it can
									// come from the URL fragment. expires_in holds digits only but
									// is stored as a string, and scope is always "".
									JSONObject root = new JSONObject();
									
									//取回跳转的链接
									String location = response.header("Location");
									
									//正则匹配
									Pattern access_token_pat = Pattern.compile("[?#]access_token=([0-9a-zA-Z]*)");
									Matcher access_token_ma = access_token_pat.matcher(location);
									
									Pattern state_pat = Pattern.compile("[?&]state=([0-9a-zA-Z_]*)");
									Matcher state_ma = state_pat.matcher(location);
									
									Pattern expires_in_pat = Pattern.compile("[?&]expires_in=([0-9]*)");
									Matcher expires_in_ma = expires_in_pat.matcher(location);
									
									Pattern refresh_token_pat = Pattern.compile("[?&]refresh_token=([0-9a-zA-Z]*)");
									Matcher refresh_token_ma = refresh_token_pat.matcher(location);
									
									String access_token_str = "";
									String state_str = "";
										
									String expires_in_str = "";
									String refresh_token_str = "";
									
									while (access_token_ma.find()) {
										access_token_str = access_token_ma.group(1);
									}
									
									while (state_ma.find()) {
										state_str = state_ma.group(1);
									}
									
									while (expires_in_ma.find()) {
										expires_in_str = expires_in_ma.group(1);
									}
									
									while (refresh_token_ma.find()) {
										refresh_token_str = refresh_token_ma.group(1);
									}
									
									root.put("access_token", access_token_str);
									root.put("state", state_str);
									root.put("expires_in", expires_in_str);
									root.put("scope", "");
									root.put("refresh_token", refresh_token_str);
									
									jTextResponse = root.toString();
								}
								else {
								is = HttpUtils.getResponseStream(response);
								// Any other status or mode returns the body as UTF-8 text,
								// unzipped when gzip.
								jTextResponse = HttpUtils.readString(is);
								// Set-Cookie headers are saved to the user store only on a 200
								// reply.
								if (statusCode == HttpURLConnection.HTTP_OK) {
									SdkLog.logDebug(TAG, "缓存cookie 判断是插件还是母体来源=");
									PluginUser.saveCookies(HttpUtils.getSetCookies(response));
									}
								}
							} catch (Exception e) {
								SdkLog.logError(TAG, e.toString());
							} finally {
								try {
									if (is != null) {
										is.close();
									}
								} catch (IOException e) {
									SdkLog.logError(TAG, e.toString());
								}
							}
						}
						return jTextResponse;
					}
				}, null, false);
	}

	/**
	 * 解析服务端返回的结果，按需提示错误，返回其中的content
	 */
	private String parseResponse(String responseText, boolean isPost) {
		// Returns the text of the "content" object; empty or non-JSON text, or a reply without an
		// object "content", gives null.
		if (!TextUtils.isEmpty(responseText)) {
			JSONObject jsonObj = null;
			try {
				jsonObj = new JSONObject(responseText);
			} catch (JSONException e) {
				SdkLog.logError(TAG, e.toString());
			}
			if (jsonObj != null) {
				// A missing error_code counts as 0, which showError ignores.
				int errorCode = jsonObj.optInt("error_code", 0);
				// Errors are shown for every POST, but for a GET only when the code is 5.
				if (isPost || errorCode == 5) {
					String errorMsg = jsonObj.optString("error_msg");
					showError(context, errorCode, errorMsg);
				}
				JSONObject contentObj = jsonObj.optJSONObject("content");
				if (contentObj != null) {
					return contentObj.toString();
				}
			}
		}
		return null;
	}

	@Override
	public String fetchHeadShot(String url, String headShot) {
		// Uploads the file at the path given in headShot through uploadFile, passing "head_shot"
		// as the file name.
		return uploadFile(url, headShot, "head_shot");
	}

	@Override
	public String fetchBitmap(String url, boolean trustAllCer) {

		HttpExecutor httpHelper = new HttpExecutor(
				context);
		httpHelper.setCookies(PluginUser.getCookieArray());
		return httpHelper.getParsedCached(url,
				new HttpExecutor.ResponseParser() {

					@Override
					public String parse(Response response, int statusCode) {
						String jTextResponse = null;

						InputStream is = null;
						if (response != null) {
							try {

								if (statusCode == HttpURLConnection.HTTP_OK) {	

									String sc = response.header("sc");
									SdkLog.logDebug("fw_cookie", "" + sc);
									if (sc == null) {
										return jTextResponse;
									}
									// The header is URL-decoded twice, e.g. "a%253Db" becomes
									// "a%3Db" and then "a=b".
									String decodedSc = URLDecoder.decode(
											URLDecoder.decode(sc, "UTF-8"),
											"UTF-8");
									SdkLog.logDebug(TAG, "decodedSc=", decodedSc);
									is = HttpUtils.getResponseStream(response);

									byte[] bitmapBytes = HttpUtils.readBytes(is);
									String encoded = Base64Utils.encodeToString(
											bitmapBytes, 23);
									// Result shape: {"sc": decoded header, "bitmap": Base64 of the
									// body bytes}.
									JSONObject root = new JSONObject();
									root.put("sc", decodedSc);
									root.put("bitmap", encoded);
									jTextResponse = root.toString();
								}
							} catch (Exception e) {
								SdkLog.logError(TAG, e.toString());
							} finally {
								try {
									if (is != null) {
										is.close();
									}
								} catch (IOException e) {
									SdkLog.logError(TAG, e.toString());
								}
							}
						}
						return jTextResponse;
					}
				}, null, false);
	}

	@Override
	public String fetch(String url) {
		// A null encoding is passed on to get2.
		return fetch(url, null);
	}
	
	@Override
	public String fetchWithCookies(String url, String[] cookies) {
		return fetchWithCookies(url, null, cookies);
	}
	
	@Override
	public String fetchWithCookies(String url, String encoding, String[] cookies) {
		HttpExecutor httpHelper = new HttpExecutor(
				context);
		// Only the caller's cookies are sent; the stored user cookies are not added.
		httpHelper.setCookies(cookies);
		String fetch = httpHelper.get2(url, encoding);
		return fetch;
	}

	@Override
	public String postWithCookies(HashMap<String, String> params, String url,
			String[] cookies) {
		return postWithCookies(params, url, null, cookies);
	}

	@Override
	public String postWithCookies(HashMap<String, String> params, String url,
			String encoding, String[] cookies) {
		HttpExecutor httpHelper = new HttpExecutor(
				context);
		httpHelper.setCookies(cookies);
		// A null map is replaced by an empty one, so an empty form is still posted.
		if (params == null) {
			return httpHelper.postForm(url, new HashMap<String, String>(),
					encoding);
		}
		String postForm = httpHelper.postForm(url, params, encoding);
		return postForm;
	}

	@Override
	public String post(HashMap<String, String> params, String url) {
		return post(params, url, null);
	}

	@Override
	public String post(HashMap<String, String> params, String url,
			String encoding) {
		HttpExecutor httpHelper = new HttpExecutor(
				context);
		// Unlike postWithCookies, this sends the stored user cookies.
		httpHelper.setCookies(PluginUser.getCookieArray());
		if (params == null) {
			return httpHelper.postForm(url, new HashMap<String, String>(),
					encoding);
		}
		String postForm = httpHelper.postForm(url, params, encoding);
		return postForm;
	}

	/**
	 * 显示服务端返回的错误
	 * 
	 * @param errCode
	 *            错误码
	 * @param errMsg
	 *            错误信息
	 */
	private void showError(final Context ctx, final int errCode, final String errMsg) {
		// Shown only for a non-zero code with a non-empty message and an Activity context;
		// runOnUiThread lets it be called from any thread.
		if (errCode != 0 && !TextUtils.isEmpty(errMsg) && ctx != null && ctx instanceof Activity) {
			((Activity) ctx).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					FileUtils.showError(ctx, errCode, errMsg, true);
				}
			});
		}
	}

	@Override
	public String fetch(String url, String encoding) {
		HttpExecutor httpHelper = new HttpExecutor(
				context);
		// The stored user cookies go with the request.
		httpHelper.setCookies(PluginUser.getCookieArray());
		String fetch = httpHelper.get2(url, encoding);
		return fetch;
	}
	
	@Override
	public String post(HashMap<String, String> params, String url,
			String encoding, String cookie) {
		HttpExecutor httpHelper = new HttpExecutor(
				context);
		// The cookie string is split by parseLoginCookie; an empty string sends no cookies.
		if (!TextUtils.isEmpty(cookie)) {
			httpHelper.setCookies(parseLoginCookie(cookie));
		}
		if (params == null) {
			return httpHelper.postForm(url, new HashMap<String, String>(),
					encoding);
		}
		String postForm = httpHelper.postForm(url, params, encoding);
		return postForm;
	}

	@Override
	public String uploadFile(String url, String filePath, String fileName) {
		HttpExecutor httpHelper = new HttpExecutor(context);
		// Cookies come from PluginUserProxy rather than PluginUser, and the path is made absolute
		// before the upload.
		httpHelper.setCookies(PluginUserProxy.getCookieArray());
		File file = new File(filePath);
		return httpHelper.uploadFile(url, null, file.getAbsolutePath(), fileName);
	}

}
