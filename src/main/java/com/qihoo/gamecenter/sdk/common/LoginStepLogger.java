package com.qihoo.gamecenter.sdk.common;

import android.content.Context;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;

import java.util.HashMap;

/**
 * Records the steps of a login request (e.g. 授权登录开始, 授权登录成功): the log, a toast in the sandbox,
 * and a statistics event.
 */
public class LoginStepLogger {

	private static final String TAG = "LoginStep";
	private static final String EVENT_LOGIN_STEP = "360sdk_login_step";

	/**
	 * @param show    write the step to the SDK log
	 * @param detail  what the server answered, or ""
	 * @param success whether the step succeeded
	 * @param toast   also show the step as a toast when the SDK runs in the sandbox
	 * @param report  send the step as a statistics event
	 */
	public static void logStep(Context context, String step, boolean show, String detail, boolean success,
			boolean toast, boolean report) {
		if (show) {
			SdkLog.logDebug(TAG, step, " success=", success, " ", detail);
		}
		if (toast && context != null && QhSdkToggle.getInstance().isSandBox()) {
			ToastUtil.showToastDefault(context, step);
		}
		if (report) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("step", step);
			params.put("success", success ? "1" : "0");
			params.put("detail", detail == null ? "" : detail);
			LoginStat.onEvent(context, EVENT_LOGIN_STEP, params);
		}
	}
}
