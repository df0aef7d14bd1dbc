/*
 * Base class for one login attempt. Subclasses implement execute, and results reach the
 * LoginCallback through notifyResult, which skips a callback marked done and then always calls
 * onCompleted. A RequestHost bound through setCallback must be in place before startAuth or
 * execute, because both read its context and intent. startAuth runs the authorization task, logs
 * the outcome as a step, and turns the raw reply into one of two results: a success JSON with
 * errno 0 sent through dispatchDelayed, or a failure JSON sent through notifyFail. When startTime
 * is positive, dispatchDelayed holds a result back until TIMEOUT_MS has passed since startTime.
 */
package com.qihoo.gamecenter.sdk.login.agent;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.LoginStepLogger;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.logic.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.logic.LoginParams;
import com.qihoo.gamecenter.sdk.login.task.BaseTaskTermination;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginRequest {
	
	private static final String TAG = "LoginReq";
	private long startTime;
	protected LoginCallback callback;
	
	public static final long TIMEOUT_MS = 3000;


	protected LoginParams loginParams;

	public interface RequestHost {
		void onFinish();

		void setUserCancelled(boolean userCancelled);

		Context getContext();

		Intent getIntent();
		
		void setTokenRequested(boolean req);
		
		void setLoginFinished(boolean finished);
		
		void retryLogin(LoginCallback cb, LoginParams param, boolean isDirect, boolean isOpenQtGuest);
	}

	protected RequestHost listener = null;

	public void setCallback(RequestHost listener) {
		this.listener = listener;
	}

	public void setLoginCallback(LoginCallback callback) {
		this.callback = callback;
	}

	public LoginRequest(long startTime, LoginParams loginParams,LoginCallback cb) {
		this.startTime = startTime;
		this.loginParams = loginParams;
		this.callback = cb;
	}

	/**
	 * The handler is built with the no-argument constructor, so it binds to the looper of the
	 * thread that creates the request. That thread must have a looper, and delayed results run on
	 * it.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Guarantees that the result has an errno. A null input becomes {errno:-1, errmsg:"no data"},
	 * and a JSON without errno gets errno -1 added in place. An existing errno is left untouched.
	 */
	protected void notifyFail(JSONObject json) {
		if (json == null || !json.has("errno")) {
			try {
				if (json == null) {
					json = new JSONObject();
					json.put("errno", -1);
					json.put("errmsg", "no data");
				} else {
					json.put("errno", -1);
				}
			} catch (JSONException e) {
				SdkLog.logError(TAG, "notifyLoginFail error!", e);
			}
		}
		notifyResult(json);
	}

	/**
	 * Example: startTime 1000 and a current time of 1800 give pastedTime 800 and leftLong 2200, so
	 * the result is posted 2200 ms later. At a current time of 4500, leftLong is negative and the
	 * result goes out at once. A non-positive startTime, such as the -1 that SdkLoginRequest
	 * passes, skips the wait entirely.
	 */
	protected void dispatchDelayed(final JSONObject result) {
		if (startTime > 0) {
			long pastedTime = System.currentTimeMillis() - startTime;
			SdkLog.logDebug(TAG,"pastedTime=" + pastedTime);
			long leftLong = (TIMEOUT_MS - pastedTime);
			if(pastedTime > 0 && leftLong > 0){
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						notifyResult(result);
					}
				}, leftLong);
				SdkLog.logDebug(TAG,"lefttime=" + leftLong);
			}else{
				notifyResult(result);
			}
		} else {
			notifyResult(result);
		}
	}
	
	/**
	 * onCompleted runs even when the callback is null or already done, so the host is told of
	 * completion on every call.
	 */
	protected void notifyResult(JSONObject json) {
		if (this.callback != null && !this.callback.getDone()) {
			SdkLog.logDebug(TAG,"notifyLogin=" + (json != null ? "errno=" + json.optInt("errno", -1) : "null"));
			this.callback.onResult(json);
		}
		onCompleted();
	}

	protected abstract void onCompleted();

	public abstract void execute(boolean isDirect, boolean isOpenQtGuest);

	/**
	 * This method only records a login step for the raw reply and sends nothing to the callback. A
	 * null reply, or one that fails to parse, is logged as a failure. Otherwise access_token
	 * counts as success, while error_code (with the error text), errno, or any other content is
	 * logged as a failure carrying that detail.
	 */
	private void handleAuthResult(String result) {
		JSONObject json = null;
		if (result != null) {
			try {
				json = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (json != null) {
			if (json.has("access_token")) {
				LoginStepLogger.logStep(listener.getContext(), "授权登录成功", true, "", true, false, true);
				
			} else if (json.has("error_code")) {
				String errno = "";
				try {
					errno = json.getString("error_code");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String errmsg = json.optString("error","");
				LoginStepLogger.logStep(listener.getContext(), "授权登录失败", true,"errno:"+errno+",errmsg:"+errmsg, false, false, true);
				
				
			} else if (json.has("errno")) {
				String errno = "";
				try {
					errno = json.getString("errno");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				LoginStepLogger.logStep(listener.getContext(), "授权登录失败", true, ""+errno, false, false, true);
			}else {
				LoginStepLogger.logStep(listener.getContext(), "授权登录失败", true, ""+json, false, false, true);
			}
		}else {
			LoginStepLogger.logStep(listener.getContext(), "授权登录失败", true, "授权结果为null", false, false, true);
		}
	}
	
	/**
	 * Example: a direct request gets inner_errno 4005 and a non-direct one gets 4003. No errno key
	 * is set here, so notifyFail adds errno -1.
	 */
	protected JSONObject buildErrorJson(boolean isDirect) {
		int code = isDirect ? 4005
				: 4003;
		String msg = isDirect ? "login get qt failed!"
				: "login get token failed!";
		JSONObject errJson = null;
		try {
			errJson = new JSONObject();
			errJson.put("inner_errno", code);
			errJson.put("inner_errmsg", msg);
		} catch (Exception e) {
		}
		return errJson;
	}
	
	/**
	 * The task's reply arrives in onResult. handleResult works on getContentString(), not on the
	 * raw result argument, and only after super.onResult has run.
	 */
	public void startAuth(boolean isOpenQtGuest) {
		LoginStepLogger.logStep(listener.getContext(), "授权登录开始", false, "", false, false, true);
		
		LoginDispatcher.runLoginTask(listener.getContext(), listener.getIntent(), loginParams,
				new BaseTaskTermination() {

					@Override
					public void onResult(String result, Context context) {
						super.onResult(result, context);
						this.handleResult(getContentString());
						
					}

					private void handleResult(String result) {
						handleAuthResult(result);
						// Stays true when the reply is unparseable or carries none of the three
						// known keys, so the generic 4003 error is sent.
						boolean errorHappen = true;
						if (!TextUtils.isEmpty(result)) {
							SdkLog.logDebug(TAG,"LoginReqToSdk auth result length=" + result.length());
							String errmsg = "";
							String server_code = "";
							String errno = "";
							try {
								SdkLog.logDebug(TAG,"auth resultJson length=" + result.length());
								JSONObject json = new JSONObject(result);
								server_code = json.optString("server_code","");
								if (json.has("access_token")) {
									JSONObject rightJson = new JSONObject();
									rightJson.put("errno", 0);
									rightJson.put("data", json);
									rightJson.put("server_code", server_code);
									dispatchDelayed(rightJson);
									errorHappen = false;
								} else if (json.has("error_code")) {// 别的error情况
									JSONObject rightJson = new JSONObject();
									errno = json.getString("error_code");
									errmsg =json.optString("error","");
									// Integer.valueOf throws on a non-numeric error_code. The
									// catch then leaves errorHappen true, and the generic error is
									// sent instead.
									rightJson.put("errno", Integer.valueOf(errno));
									rightJson.put("errmsg", errmsg);
									rightJson.put("server_code", server_code);
									notifyFail(rightJson);
									errorHappen = false;
								} else if (json.has("errno")) {
									notifyFail(json);
									errorHappen = false;
								}

							} catch (Exception e) {
								SdkLog.logError(TAG,	"handle Token Result error!", e);
							}
						} else {
							// An empty reply marks the token as requested on the host before the
							// generic failure goes out.
							listener.setTokenRequested(true);
						}
						if (errorHappen) {
							SdkLog.logDebug(TAG, "auth failed!");
						    JSONObject json = buildErrorJson(false);
						    notifyFail(json);
						}
					}

				}, isOpenQtGuest);

	}

}
