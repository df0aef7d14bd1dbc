package com.qihoo.gamecenter.sdk.common.http;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.user.PluginUser;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP请求异步任务基类
 */
public abstract class BaseTask<HttpResp> extends AsyncTask<String, Void, String> {

	/**
	 * The post flag passed to the constructor picks GET or POST in doInBackground; isPost() below
	 * is not consulted there and always returns false.
	 */
	private boolean post;
	private ResponseCallback<HttpResp> callback;
	/**
	 * The DES key of an encrypted exchange: a subclass that encrypts its parameters (isEncrypted)
	 * keeps the key here, and the reply is decrypted with it.
	 */
	protected String encoding = null;

	private WeakReference<Context> contextRef;
	/**
	 * Kept as a strong reference alongside contextRef; the logout branch and HttpExecutor use this
	 * one, so the context stays reachable until the task is released.
	 */
	private Context context;
	private static final String TAG = "HttpAsyncTask";
	private static final int CODE_LOGOUT_1 = 4010201;
	private static final int CODE_LOGOUT_2 = 4010202;

	private static final int CODE_LOGOUT_3 = 4009911;
	private static final int CODE_LOGOUT_4 = 4009912;
	private static final int CODE_LOGOUT_5 = 4009913;
	private static final int CODE_LOGOUT_6 = 4009914;
	
	public BaseTask(Context context,
			ResponseCallback<HttpResp> callback, boolean post) {
		this.contextRef = new WeakReference<Context>(context);
		this.callback = callback;
		this.post = post;
		this.context = context;
	}	

	private Context getContext() {
		if (contextRef != null) {
			return contextRef.get();
		} else {
			return null;
		}
	}

	protected boolean isPost() {
		return false;
	}

	/**
	 * 获取请求服务端的URL
	 * 
	 * @param ctx
	 *            应用的上下文
	 * @param param
	 *            由{@link BaseTask#execute(String...)}
	 *            传进来的参数
	 * @return 请求的URL
	 */
	protected String getUrl(Context ctx, String... param) {
		return null;
	}

	/**
	 * 获取POST请求的URL
	 */
	protected String getPostUrl() {
		return null;
	}

	/**
	 * POST表单的参数
	 */
	protected Map<String, String> getParams(Context ctx,
			String... param) {
		return null;
	}

	/**
	 * A ready-made form body (name=value&..., URL-encoded); when it is not empty it is posted
	 * instead of {@link #getParams(Context, String...)}.
	 */
	protected String getPostBody(Context ctx, String... param) {
		return null;
	}

	/**
	 * Whether the exchange is encrypted: the subclass encrypts its parameters with a DES key kept
	 * in {@link #encoding}, and the reply is decrypted with that key.
	 */
	protected boolean isEncrypted() {
		return false;
	}

	/**
	 * The body to deliver when no request can be made (no context or URL); null gives the default
	 * error body.
	 */
	protected String getLocalFallback(Context ctx, String... param) {
		return null;
	}

	/**
	 * 根据接口返回的JSON串，构造要返回给UI使用的实体
	 * 
	 * @param content
	 *            接口返回的JSON串
	 * @return 实体
	 */
	protected abstract HttpResp parseContent(JSONObject content);

	/**
	 * Dropping the callback here means a cancelled task never reports, even if onPostExecute would
	 * otherwise run.
	 */
	@Override
	protected void onCancelled() {
		SdkLog.logDebug(TAG, "onCancelled=");
		callback = null;
		super.onCancelled();
	}

	@Override
	protected String doInBackground(String... param) {
		String sl;
		String postUrl;
		HttpExecutor hp = new HttpExecutor(
				context);
		// Without a live context, or with an empty URL or null POST params, the request is skipped
		// and a synthetic body with error_code 0 is returned instead.
		Context ctx = getContext();
		if (ctx != null) {
			if (post) {
				SdkLog.logError(TAG, "doInBackground......");
				postUrl = getPostUrl();
				if (!TextUtils.isEmpty(postUrl) && param != null) {
					String body = getPostBody(ctx, param);
					Map<String, String> params = TextUtils.isEmpty(body) ? getParams(ctx, param) : parseForm(body);
					return hp.postForm(postUrl, params, isEncrypted() ? encoding : null);
				}
			} else {
				String url = getUrl(ctx, param);
				if (!TextUtils.isEmpty(url)) {
					return hp.get2(url, isEncrypted() ? encoding : null);
				}
			}
		}
		String fallback = getLocalFallback(ctx, param);
		if (!TextUtils.isEmpty(fallback)) {
			return fallback;
		}
		// The fallback body has error_code 0, so showError stays silent and the callback receives
		// code 0 with the fallback message and null content.
		try {
			sl = new JSONObject().put("error_code", 0)
					.put("error_msg", "Context or URL or Post Params ERROR")
					.toString();
			return sl;
		} catch (JSONException e1) {
			SdkLog.logError(TAG, e1.toString());
		}
		return null;
	}

	@Override
	protected void onPostExecute(String json) {

		SdkLog.logDebug(TAG, "onPostExecute=", json);
		// Cancellation is checked before parsing so a cancelled task neither shows errors nor
		// triggers logout.
		if (isCancelled()) {
			return;
		}
		try {
			// A null or non-JSON body, or a missing error_code, throws and lands in the catch
			// below, which reports code 0 with a parse-error message.
			JSONObject jsonObj = new JSONObject(json);
			int errorCode = jsonObj.getInt("error_code");
			String errorMsg = jsonObj.optString("error_msg");
			showError(getContext(), errorCode, errorMsg);
            JSONObject contentObj = jsonObj.optJSONObject("content");
            if (contentObj != null) {
                
                // The logout trigger is read from the nested content object, not the top-level
                // error_code; -1 is the default when absent.
                int matchid = contentObj.optInt("error_code", -1);
                if (matchid == CODE_LOGOUT_1 || matchid==CODE_LOGOUT_2 ||
                		matchid == CODE_LOGOUT_3 || matchid==CODE_LOGOUT_4 || 
                		matchid == CODE_LOGOUT_5 || matchid == CODE_LOGOUT_6) {
                	// Folds the six codes into two action codes: 4010202 becomes 4010201, and
                	// 4009912 to 4009914 become 4009911.
                	if(matchid == CODE_LOGOUT_1){
                		matchid = CODE_LOGOUT_1;
                	} else if(matchid == CODE_LOGOUT_2){
                		matchid = CODE_LOGOUT_1;
                	} else if(matchid == CODE_LOGOUT_3){
                		matchid = CODE_LOGOUT_3;
                	} else if(matchid == CODE_LOGOUT_4){
                		matchid = CODE_LOGOUT_3;
                	} else if(matchid == CODE_LOGOUT_5){
                		matchid = CODE_LOGOUT_3;
                	} else if(matchid == CODE_LOGOUT_6){
                		matchid = CODE_LOGOUT_3;
                	}
                	// The container activity is started only from an Activity context;
                	// PluginUser.logout runs regardless, and the callback is never notified on
                	// this path.
                	if (context instanceof Activity) {
    					Intent intent = new Intent();
    					intent.putExtra("action_code", matchid);
    					intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
    					intent.setClassName(context,
    							"com.qihoo.gamecenter.sdk.activity.ContainerActivity");
    					context.startActivity(intent);
    				}
					SdkLog.logDebug("logout_from_apk", "接受到异常退出登录网络返回");
					PluginUser.logout(context);
				} else {
					notifyCallback(errorCode, errorMsg,
							parseContent(contentObj));
				}
            } else {
                notifyCallback(errorCode, errorMsg, null);
            }
		} catch (Throwable e) {
			SdkLog.logError(TAG, e.toString());
			notifyCallback(0, "JSON PARSE ERROR!!!", null);
		}
	}

	/**
	 * Clears the callback after one call so the response is delivered at most once.
	 */
	private void notifyCallback(int errCode, String errMsg, HttpResp content) {
		if (callback != null) {
			callback.onResponse(errCode, errMsg, content);
			callback = null;
		}
	}

	/**
	 * 显示服务端返回的错误
	 * 
	 * @param errCode
	 *            错误码
	 * @param errMsg
	 *            错误信息
	 */
	private void showError(Context ctx, int errCode, String errMsg) {
		// Nothing is shown for error code 0 or an empty message.
		if (ctx != null && errCode != 0 && !TextUtils.isEmpty(errMsg)) {
			FileUtils.showError(ctx, errCode, errMsg, false);
		}
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq <= 0) {
				continue;
			}
			try {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (Exception e) {
				SdkLog.logError(TAG, e.toString());
			}
		}
		return form;
	}

	protected String getArg(int index, String... param) {
		// Returns null for a null array or an index outside 0..length-1.
		if (param != null && param.length > index && index >= 0) {
			return param[index];
		}
		return null;
	}

	/**
	 * a callback from BaseTask, use to invoke from UI
	 * 
	 * @param <T>
	 *            return content in the callback
	 */
	public interface ResponseCallback<T> {

		/**
		 * @param errorCode
		 *            the error code
		 * @param errorMsg
		 *            description infomation of the error code
		 * @param content
		 *            response content
		 */
		void onResponse(int errorCode, String errorMsg, T content);
	}
}
