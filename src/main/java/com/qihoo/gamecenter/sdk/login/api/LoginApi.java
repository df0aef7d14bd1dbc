/*
 * Static entry point for login and logout. login and loginTrusted differ only in the boolean
 * passed to LoginUtils.buildLoginIntent, and both hand the intent to a new LoginTask. logout runs
 * a LogOutTask. Each one passes the task's result string to LoginCallback.onResult when a callback
 * is given. setSdkConfig writes SSL and version settings into shared static fields that are read
 * elsewhere.
 */
package com.qihoo.gamecenter.sdk.login.api;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.dispatch.SdkVersionInfo;
import com.qihoo.gamecenter.sdk.login.agent.LoginUtils;
import com.qihoo.gamecenter.sdk.login.realname.SdkUrls;
import com.qihoo.gamecenter.sdk.login.task.LogOutTask;
import com.qihoo.gamecenter.sdk.login.task.LoginTask;

/**
 * 登录sdk入口：
 * 登陆、登出
 */
public class LoginApi {

    /** log tag */
    private static final String TAG = "LoginAPI";
    /**
     * Set on the first public call; it only gates a one-time debug log.
     */
    private static boolean initialized = false;

    /**
	 * 登录
	 */
	public static void login(Context activity, LoginConfig config, final LoginCallback callback) {
		ensureInitialized();

		// A null config is replaced by a default LoginConfig, so buildLoginIntent never receives
		// null.
		Intent intent = LoginUtils.buildLoginIntent(config != null ? config : new LoginConfig(), false);
		dispatchIntent(activity, intent, callback);
	}

	public static void loginTrusted(Context activity, LoginConfig config, final LoginCallback callback) {
		ensureInitialized();

		Intent intent = LoginUtils.buildLoginIntent(config != null ? config : new LoginConfig(), true);
		dispatchIntent(activity, intent, callback);
	}

    /**
     * 登出
     */
    public static void logout(Context activity, final LoginCallback callback) {

    	ensureInitialized();

		// LogOutTask receives the context twice, in its constructor and in run, and receives a
		// null intent.
		new LogOutTask(activity).run(activity, null, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                if (callback != null) {
                    callback.onResult(data);
                }
            }
        });
    }

	private static void dispatchIntent(Context activity, Intent intent, final LoginCallback callback) {
		ensureInitialized();

		new LoginTask().run(activity, intent, new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                if (callback != null) {
                    callback.onResult(data);
                }
            }
        });
	}

	/**
	 * 设置SDK基本信息
	 * @param sdkVersionName SDK版本名称
	 * @param sdkVersionCode SDK版本号
	 */
	public static void setSdkConfig(boolean trustEachOtherSSL, String sdkVersionName, int sdkVersionCode) {
		SdkUrls.trustEachOtherSsl = trustEachOtherSSL;
		SdkVersionInfo.SDK_VERSION_CODE = sdkVersionCode;
		SdkVersionInfo.SDK_VERSION_NAME = sdkVersionName;
	}

	public static String encodeParam(String value) {
		// Returns whatever LoginUtils.getNickErrMsg produces for the value; no other encoding
		// happens here.
		return LoginUtils.getNickErrMsg(value);
	}

	private static void ensureInitialized() {

		if (initialized) {
			return;
		}

		initialized = true;

        SdkLog.logDebug(TAG, "init fine! trustall = ", SdkUrls.trustAll);
	}

}
