/*
 * Starts login requests and can rerun authorization on the last non-direct one, while tracking
 * progress flags that requests update through a host object. startLogin builds an SdkLoginRequest,
 * attaches a host from createHost, remembers the request unless the login is direct, and runs it.
 * doAuth then reuses that remembered request with a new callback. The host writes the
 * tokenRequested, loginFinished and userCancelled fields, which resetState clears, and it gives
 * requests this agent's context and intent.
 */
package com.qihoo.gamecenter.sdk.login.agent;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.db.UserTokenDbHelper;
import com.qihoo.gamecenter.sdk.login.logic.LoginParams;

public class LoginAgent {
	
	private static final String TAG = "AccountAgent";

	public static final String USER_LIST_KEY = "USER_LIST";
	
	private static final int MAX_COUNT = 10;

	private boolean tokenRequested = false;
	private boolean loginFinished = false;
	private boolean userCancelled = false;

	private Context context;
	private Intent intent;
	
	private LoginRequest lastRequest = null;
	
	public void resetState() {
		tokenRequested = false;
		loginFinished = false;
		userCancelled = false;
	}
	
	public boolean getLoginFinished() {
		return loginFinished;
	}
	
	public boolean getUserCancelled() {
		return userCancelled;
	}
	
	public boolean getTokenRequested() {
		return tokenRequested;
	}

	/**
	 * Each request gets its own host. Its onFinish does nothing, and retryLogin goes back through
	 * startLogin, so a non-direct retry becomes the new lastRequest.
	 */
	private LoginRequest.RequestHost createHost() {
		return new LoginRequest.RequestHost() {

			@Override
			public void onFinish() {
			}

			@Override
			public void setUserCancelled(boolean cancelled) {
				userCancelled = cancelled;
			}

			@Override
			public Context getContext() {
				return context;
			}

			@Override
			public Intent getIntent() {
				return intent;
			}

			@Override
			public void setTokenRequested(boolean req) {
				tokenRequested = req;
			}

			@Override
			public void setLoginFinished(boolean finished) {
				loginFinished = finished;
			}

			@Override
			public void retryLogin(LoginCallback cb, LoginParams param,
					boolean isDirect, boolean isOpenQtGuest) {
				startLogin(cb, param, isDirect, isOpenQtGuest);
			}
		};
	}
	
	public LoginAgent(Context context2, Intent intent) {
		this.context = context2;
		this.intent = intent;
	}
	
	/**
	 * With no earlier non-direct login, the callback is answered at once with null. Otherwise the
	 * stored request is rebound to cb and authorization starts with isOpenQtGuest false.
	 */
	public void doAuth(LoginCallback cb) {
		SdkLog.logDebug(TAG, "doAuth Entry! last = ", this.lastRequest);
		LoginRequest last = this.lastRequest;
		if (last != null) {
			last.setLoginCallback(cb);
			this.lastRequest.startAuth(false);
		} else {
			cb.onResult(null);
		}
	}

	public void startLogin(LoginCallback cb, LoginParams params,
			boolean isDirect, boolean isOpenQtGuest) {
		LoginRequest req = createRequest(cb, params);
		// Direct logins are not stored, so a later doAuth keeps using the previous non-direct
		// request.
		if (!isDirect){
			this.lastRequest = req;
		}
		Log.e("mytest", "req.doLogin");
		req.execute(isDirect, isOpenQtGuest);
	}
	
	private LoginRequest createRequest(LoginCallback cb, LoginParams params) {
		SdkLoginRequest req = new SdkLoginRequest(params, cb);
		bindRequestHost(req);
		return req;
	}
	
	private void bindRequestHost(LoginRequest req) {
		req.setCallback(createHost());
	}
	
	public void removeAccount(LoginCallback2 cb, String userid) {
		// Deletion runs on a new thread, so cb also runs on that thread. Any Throwable from the
		// database is caught, so cb always receives false with the userid.
		new Thread() {

			@Override
			public void run() {
				try {
					UserTokenDbHelper.getInstance(context).removeUserInfo(
							userid);
				} catch (Throwable e) {
					e.printStackTrace();
				}
				cb.onResult(false, userid);
			}
			
		}.start();
	}
}
