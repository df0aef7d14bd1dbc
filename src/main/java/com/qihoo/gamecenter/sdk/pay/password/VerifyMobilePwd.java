/*
 * Checks a mobile pay password with QcoinUtil's async verifier and turns its answer into
 * PayCallback results. startVerify reads the password and user id from the Intent and the cookies
 * from CurrentUser, calls onStart, then hands responseHandler to QcoinUtil. The handler maps
 * success, error numbers and network failure to PayErrorCode values.
 */
package com.qihoo.gamecenter.sdk.pay.password;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.paystate.PayCallback;
import com.qihoo.gamecenter.sdk.pay.paystate.PayErrorCode;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.QcoinUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyMobilePwd {

	private static final String TAG = "VerifyMobilePwd";

	public static final String PAY_PWD_KEY = "pay_pwd";

	private Context context;
	private Intent intent;
	private String payPwd;
	private String qtCookie;
	private String pcCookie;
	private PayCallback resultListener;

	/**
	 * 验证支付密码结果返回接口 QcoinBaseResponseHandler
	 */
	private QcoinBaseResponseHandler responseHandler = new QcoinBaseResponseHandler() {

		@Override
		public void onSuccessed(JSONObject json) {
			// Success passes the "token" string as the third onResult argument. If the JSON has no
			// token, the exception is only printed and the callback gets no result.
			try {
				String token = json.getString("token");
				SdkLog.logDebug(TAG, "token:" + token);
				resultListener.onResult(PayErrorCode.VERIFY_MOBILE_PAY_PWD_SUCCESS, null, token);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailed(String errno, String errmsg, String failedUrl) {
			// Each known error number maps to its own code, and 1011 and 2506 end with no callback
			// at all. Any other number becomes LOCERROR with the failed URL.
			if ("1008".equals(errno)) {
				resultListener.onResult(PayErrorCode.QT_INVALID, null, failedUrl);
			} else if ("2537".equals(errno)) {
				resultListener.onResult(PayErrorCode.NO_MOBILE_PAY_PWD, null, failedUrl);
			} else if ("2545".equals(errno)) {
				resultListener.onResult(PayErrorCode.MOBILE_PAY_PWD_ERROR, null, failedUrl);
			} else if ("2544".equals(errno)) {
				resultListener.onResult(PayErrorCode.MOBILE_PAY_PWD_ERROR_LOCK, null, failedUrl);
			} else if ("1011".equals(errno)) {
				// 不回调结果
			} else if ("2506".equals(errno)) {
				// 不回调结果
			} else {
				resultListener.onResult(PayErrorCode.LOCERROR, null, failedUrl);
			}

		}

		@Override
		public void onNetWorkError(int errCode, String errMsg) {
			// A network error shows a toast and also reports LOCERROR carrying the error message.
			ToastUtil.showToastDefault(context, "网络环境不通");
			resultListener.onResult(PayErrorCode.LOCERROR, null, errMsg);
		}
	};

	public VerifyMobilePwd(Context context) {
		this.context = context;
	}


	public void startVerify(Intent intent, PayCallback callback) {
		this.intent = intent;
		// The callback is stored before the checks. A missing intent, password or user id returns
		// with only a log, while the cookie check and QcoinUtil's answers do call it, so it must
		// be non-null for those paths.
		resultListener = callback;
		if (intent == null) {
			SdkLog.logWarn(TAG, "Intent is null!");
			return;
		}

		payPwd = intent.getStringExtra(PAY_PWD_KEY);
		if(TextUtils.isEmpty(payPwd)){
			SdkLog.logWarn(TAG, "payPwd is null!");
			return;
		}

		// The user id comes from the Intent extra "qihoo_user_id", not from CurrentUser.
		String un = this.intent.getStringExtra("qihoo_user_id");

		if (TextUtils.isEmpty(un)) {
			SdkLog.logWarn(TAG, "Qid is null!");
			return;
		}

		String[] qtAndPc = CurrentUser.getCookies();
		if (qtAndPc == null) {
			SdkLog.logWarn(TAG, "Cookies are null!");
			resultListener.onResult(PayErrorCode.LOCERROR, null, null);
			return;
		}
		// Entry 0 becomes qtCookie and entry 1 becomes pcCookie, each without its first two
		// characters. An empty entry leaves the field as an earlier call set it.
		if(!TextUtils.isEmpty(qtAndPc[0])){
			qtCookie = qtAndPc[0].substring(2);
		}
		if(!TextUtils.isEmpty(qtAndPc[1])){
			pcCookie = qtAndPc[1].substring(2);
		}

		// onStart runs only when every input check has passed; the early returns above skip it, and
		// only the one for missing cookies calls onResult.
		resultListener.onStart();
		QcoinUtil.verifyQCoinMobilePwdAsync(context, responseHandler, payPwd, un, qtCookie, pcCookie);
	}
}
