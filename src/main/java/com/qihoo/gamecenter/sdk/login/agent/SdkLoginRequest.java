/*
 * Performs the SDK login through LoginDispatcher.dispatchLogin and turns its reply into a callback
 * result. execute logs a start step for the login method, and the termination object then parses
 * the reply. With errno 0, it saves the qid, username and nickname; if the user's qoauth_token
 * parses to JSON containing access_token, that token JSON is sent as a success, and otherwise the
 * whole reply is passed on. A nonzero errno goes through notifyFail with a logged failure step,
 * and an empty or unparseable reply ends with the 4005 error. startTime is -1, so dispatchDelayed
 * never waits.
 */
package com.qihoo.gamecenter.sdk.login.agent;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.LoginStepLogger;
import com.qihoo.gamecenter.sdk.common.user.PluginUser;
import com.qihoo.gamecenter.sdk.common.utils.SafeJsonUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.logic.LoginDispatcher;
import com.qihoo.gamecenter.sdk.login.logic.LoginParams;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;
import com.qihoo.gamecenter.sdk.login.task.BaseTaskTermination;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkLoginRequest extends LoginRequest {
	private static final String TAG = "LoginReqToSdk";

	public SdkLoginRequest(LoginParams mLoginParams,LoginCallback cb) {
		super(-1,mLoginParams, cb);
	}

	// login methods: 2 username/password, 3 token, 4 QT, 5 SMS code; others are not logged
	private void showLoginError(LoginParams loginParams,String e) {
		// Logs the failure step with the third flag true, unlike hideLoginError, which passes
		// false for the same steps.
		int method = loginParams.getLoginMethod();
		switch (method) {
			case 2:
				LoginStepLogger.logStep(listener.getContext(), "执行用户名密码登录请求失败", true, e,
						false, false, true);
				break;
			case 3:
				LoginStepLogger.logStep(listener.getContext(), "执行使用Token登录请求失败", true, e, false,
						false, true);
				break;
			case 4:
				LoginStepLogger.logStep(listener.getContext(), "执行使用QT登录请求失败", true, e, false,
						false, true);
				break;
			case 5:
				LoginStepLogger.logStep(listener.getContext(), "执行使用短信校验码登录请求失败", true, e,
						false, false, true);
				break;
		}
	}
	
	private void hideLoginError(LoginParams loginParams,String e) {
		// Same steps as showLoginError but with the third flag false. It is used only for errno
		// 5010 and 5011.
		int method = loginParams.getLoginMethod();
		switch (method) {
			case 2:
				LoginStepLogger.logStep(listener.getContext(), "执行用户名密码登录请求失败", false, e,
						false, false, true);
				break;
			case 3:
				LoginStepLogger.logStep(listener.getContext(), "执行使用Token登录请求失败", false, e,
						false, false, true);
				break;
			case 4:
				LoginStepLogger.logStep(listener.getContext(), "执行使用QT登录请求失败", false, e,
						false, false, true);
				break;
			case 5:
				LoginStepLogger.logStep(listener.getContext(), "执行使用短信校验码登录请求失败", false, e,
						false, false, true);
				break;
		}
	}
	
	

	private void reportLoginResult(LoginParams loginParams,boolean success) {
		// The success flag is passed straight through. The only caller passes true as soon as a
		// non-empty qoauth_token is found, even if that token later fails to parse.
		int method = loginParams.getLoginMethod();
		switch (method) {
			case 2:
				LoginStepLogger.logStep(listener.getContext(), "执行用户名密码登录请求成功", success, "",
						false, false, true);
				break;
			case 3:
				LoginStepLogger.logStep(listener.getContext(), "执行使用Token登录请求成功", success, "", false,
						false, true);
				break;
			case 4:
				LoginStepLogger.logStep(listener.getContext(), "执行使用QT登录请求成功", success, "", false,
						false, true);
				break;
			case 5:
				LoginStepLogger.logStep(listener.getContext(), "执行使用短信校验码登录请求成功", success, "",
						false, false, true);
				break;
		}
	}

	private void reportLoginStart(LoginParams loginParams) {
		int method = loginParams.getLoginMethod();
		switch (method) {
			case 2:
				LoginStepLogger.logStep(listener.getContext(), "执行用户名密码登录请求开始", false, "",
						false, false, true);
				break;
			case 3:
				LoginStepLogger.logStep(listener.getContext(), "执行使用Token登录请求开始", false, "", false,
						false, true);
				break;
			case 4:
				LoginStepLogger.logStep(listener.getContext(), "执行使用QT登录请求开始", false, "", false,
						false, true);
				break;
			case 5:
				LoginStepLogger.logStep(listener.getContext(), "执行使用短信校验码登录请求开始", false, "",
						false, false, true);
				break;
		}
	}
	
	@Override
	public void execute(boolean isDirect, boolean isOpenQtGuest) {

		// listener must be bound before execute, because each step log and the dispatch read its
		// context.
		reportLoginStart(loginParams);
		
		LoginDispatcher.dispatchLogin(listener.getContext(),
				listener.getIntent(), loginParams, new BaseTaskTermination() {

					@Override
					public void checkErrorCode(JSONObject json, Context ctx) {
						if (json == null) {
							return;
						}
						try {
							int errorCode = json.getInt("error_code");
							if (errorCode != 0) {
								if (TextUtils.isEmpty(LoginSession.getSessionId())) {
									showError(ctx, errorCode,
											json.getString("error_msg"), true);
								}
							}
						} catch (JSONException e) {
							SdkLog.logError(TAG, "show toast error!", e);
						}
					}

					@Override
					public void onResult(String result, Context ctx) {
						super.onResult(result, ctx);
						handleLoginResult(ctx,getContentString());
					}

					private void handleLoginResult(Context ctx, String result) {
						// Stays true only for an empty reply or a JSONException, and both cases
						// end in the 4005 error.
						boolean errorHappen = true;
						if (!TextUtils.isEmpty(result)) {
							SdkLog.logDebug(TAG,"LoginReqToSdk login result length=" + result.length());
						
							try {
								JSONObject json = new JSONObject(result);
								// A missing or non-numeric errno reads as -1 and is handled as a
								// failure.
								int errno = json.optInt("errno", -1);
								if (errno == 0) {
									JSONObject userJson = json.optJSONObject("user");
									if (userJson != null) {
										if (userJson.has("qid")) {
											LoginSession.saveQid(ctx, userJson.getString("qid"));
										}
									}
									String nicknameStr = SafeJsonUtils.optString(userJson,"nickname");
									// The nickname falls back to the username when it is empty.
									if (TextUtils.isEmpty(nicknameStr)) {
										nicknameStr = SafeJsonUtils.optString(userJson,"username");
									}
									String usernameStr = SafeJsonUtils.optString(userJson,"username");
									if (!TextUtils.isEmpty(usernameStr))
										PluginUser.saveUsername(usernameStr);
									if (!TextUtils.isEmpty(nicknameStr))
										PluginUser.saveNickname(nicknameStr);
									String tempAccessToken = SafeJsonUtils.optString(userJson,"qoauth_token");
									String accessTokenStr =tempAccessToken;
									SdkLog.logDebug(TAG, "accessToken length="+(accessTokenStr != null ? accessTokenStr.length() : 0));
									// Example: a qoauth_token of
									// {"access_token":"x","server_code":"7"} yields {errno:0,
									// data:{...}, server_code:"7"} and returns early. A token that
									// is not JSON, or that lacks access_token, falls through to
									// notifyResult with the whole login reply.
									if (!TextUtils.isEmpty(accessTokenStr)) {
										reportLoginResult(loginParams,true);
										SdkLog.logDebug(TAG, "accessTokenObj不是空，length="+accessTokenStr.length());
										try {
											JSONObject accessTokenObj = new JSONObject(
													accessTokenStr);
											String server_code = accessTokenObj.optString("server_code","");
											if (accessTokenObj.has("access_token")) {
												JSONObject rightJson = new JSONObject();
												rightJson.put("errno", 0);
												rightJson.put("data", accessTokenObj);
												rightJson.put("server_code", server_code);
												SdkLog.logDebug(TAG, "accessTokenObj不是空,通知结果");
												dispatchDelayed(rightJson);
												// Returning here skips the fallback notifyResult, so
												// the callback gets a single result.
												return;
											}
										} catch (Exception e) {
											SdkLog.logError(TAG, "handle s Token Result error!", e);
										}
									}
									notifyResult(json);
									errorHappen = false;
								} else {
									// For login method 4, a positive errno marks the login
									// finished on the host. A negative errno such as the -1
									// default does not.
									if (loginParams.getLoginMethod() == 4 && errno > 0) {
										listener.setLoginFinished(true);
									}
									// notifyFail keeps the reply's own errno, or adds -1 when the
									// reply had none.
									notifyFail(json);
									// 5010 and 5011 are recorded without being shown
									if(errno == 5010 || errno == 5011){
										hideLoginError(loginParams,""+errno);
									}else{
										showLoginError(loginParams,""+errno);
									}
									errorHappen = false;
								}
							} catch (JSONException e) {
								SdkLog.logError(TAG, "handle login res error!",	e);
								// A parse failure is logged as a shown failure step and then falls
								// through to the 4005 error below.
								showLoginError(loginParams,"handle login res error!");
							}
						} else {
							listener.setTokenRequested(true);
							showLoginError(loginParams,"network login res error!");
						}
						if (errorHappen) {
							SdkLog.logDebug(TAG, "get qt failed in sdk req");
						    JSONObject json = buildErrorJson(true);
						    notifyFail(json);
						}
					}

				}, isOpenQtGuest);
	}

	@Override
	protected void onCompleted() {
		// Tells the host the request is done. The host that LoginAgent creates ignores this call.
		listener.onFinish();
	}

}
