/*
 * Drives a PalmPay payment. startPay keeps the activity and PayCallback in fields, fetches the
 * order through PalmPayOrderTask, and on a usable reply calls launchPalmPay with the server's
 * paydata. launchPalmPay starts either the sandbox app or the plugin activity for a result under
 * REQUEST_PAY. Failures before that point go to the PayCallback as LOCERROR or ORDER_FAILURE.
 * startPay must run first, because launchPalmPay and showToast read the stored activity and
 * listener.
 */
package com.qihoo.gamecenter.sdk.pay.palmpay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.pay.ResourceStrings;
import com.qihoo.gamecenter.sdk.common.request.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.paystate.PayCallback;
import com.qihoo.gamecenter.sdk.pay.paystate.PayErrorCode;

import org.json.JSONObject;

public class PalmPayLauncher {

	private static final String TAG = "b";
	public static final String BUNDLE_ORDERS_KEY = "zsht_bundle_orders";
	public static final String BUNDLE_PHONE_KEY = "zsht_bundle_phone";
	/**
	 * Shared by the sandbox launch and the plugin launch.
	 */
	public static final int REQUEST_PAY = 1048577;
	public static final int RESULT_SUCCESS = 1;
	public static final int RESULT_CANCELLED = -2;
	public static final String SUCCESS_ACTION = "zsht_success";
	public static final String FAILED_ACTION = "zsht_failed";

	private static final String PALMPAY_ACTIVITY = "cn.paypalm.pppayment.InitialAct";

	private static final int CODE_OK = 0;
	private static final String SUCCESS_CODE = "success";
	/**
	 * For these two error codes the server's error text is passed to the caller. Other nonzero
	 * codes get the generic order-failure string.
	 */
	public static final int ERROR_ORDER_LIMIT = 400;
	public static final int ERROR_CODE_ALT = 4009909;
	private Activity activity;
	private PayCallback payListener;

	private void showToast(String text) {
		ToastUtil.showToast(activity, text, Toast.LENGTH_SHORT, Gravity.BOTTOM);
	}

	public void startPay(Activity activity, String orderUrl, PayCallback listener) {
		// Read later by the async callback and by launchPalmPay, so a second startPay on the same
		// instance replaces them.
		this.activity = activity;
		this.payListener = listener;
		new PalmPayOrderTask(activity, new CancelableCallback() {

			@Override
			public void onJsonResult(int resultCode, String msg,
					JSONObject jsonObj) {
				// A nonzero resultCode is reported as LOCERROR together with the callback's own
				// message.
				if(resultCode != CODE_OK){
					payListener
						.onResult(PayErrorCode.LOCERROR, "", msg);
				}else{
					// optInt returns 0 when error_code is absent, so a reply without it takes the
					// success branch.
					int errorCode = jsonObj.optInt("error_code");
					
					if (errorCode == CODE_OK) {
						String code = jsonObj.optString("code");
						String payData = jsonObj.optString("paydata");
						// Both checks must pass. For example, error_code 0 with code "SUCCESS" but
						// empty paydata still fails. The code check ignores letter case.
						if (TextUtils.isEmpty(payData)
								|| !SUCCESS_CODE.equalsIgnoreCase(code)) {
							payListener
									.onResult(
											PayErrorCode.ORDER_FAILURE,
											"",
											ResourceStrings
													.getString(ResourceStrings.StringKey.order_num_achieve_fail));
							return;
						}
						launchPalmPay(payData);
					} else if (errorCode == ERROR_ORDER_LIMIT
							|| errorCode == ERROR_CODE_ALT) {
						payListener.onResult(PayErrorCode.ORDER_FAILURE, "",
								jsonObj.optString("error"));
					} else {
						payListener
								.onResult(
										PayErrorCode.ORDER_FAILURE,
										"",
										ResourceStrings
												.getString(ResourceStrings.StringKey.order_num_achieve_fail));
					}
				}
			}
		}).execute(orderUrl);
	}

	/**
	 * 检查Palm插件是否已经安装
	 * @return 安装返回true
	 */
	public final static boolean isPalmPayInstalled() {
		boolean installed = false;
		try{
			// Presence is judged by loading the plugin's activity class from the app's own class
			// path.
			Class.forName(PALMPAY_ACTIVITY);
			installed = true;
		}catch(ClassNotFoundException e){
			SdkLog.logDebug(TAG, "Not found PalmPay plugin!", e.toString());
			installed = false;
		}
		return installed;
	}
	
	private void launchPalmPay(String payData) {
		if (isPalmPayInstalled()) {
			Intent intent = new Intent();
			Bundle arg = new Bundle();
			// Reached only when the plugin class is present. The sandbox app is a separate
			// package, and if it is absent the user only sees a toast and the PayCallback gets no
			// result.
			if(QhSdkToggle.getInstance().isSandBox()){
				intent.setClassName("com.qihoo.gamecenter.sdk.pay.sandbox", 
						"com.qihoo.gamecenter.sdk.pay.sandbox.SandBoxActivity");
				arg.putString("pay_channel", "MOBILE_PAYPALM");
				arg.putString("app_key", FileUtils.getAppKey(activity));
				arg.putString("order_id",  payData);
				intent.putExtras(arg);
				try{
					activity.startActivityForResult(intent, REQUEST_PAY);
				}catch(ActivityNotFoundException e){
					ToastUtil.showToast(activity, 
							ResourceStrings.getString(ResourceStrings.StringKey.sandbox_app_absent), 
							Toast.LENGTH_SHORT, Gravity.CENTER);
				}
			}else{
				SdkLog.logDebug(TAG, "Order Id: ", payData);
				// Starts the plugin activity inside the host app's own package, with the order
				// data under BUNDLE_ORDERS_KEY and an empty phone.
				intent.setClassName(activity.getPackageName(), PALMPAY_ACTIVITY);
				arg.putString(BUNDLE_ORDERS_KEY, payData);
				arg.putString(BUNDLE_PHONE_KEY, "");
				intent.putExtras(arg);
				activity.startActivityForResult(intent, REQUEST_PAY);
			}
		} else {
			// The toast text reads as payment failed.
			showToast("支付失败");
			SdkLog.logDebug(TAG, "没有找到快捷支付插件");
			// Only a missing plugin fails here; after a launch the plugin's result comes back
			// through onActivityResult (REQUEST_PAY).
			if (this.payListener != null)
				this.payListener.onResult(PayErrorCode.ORDER_FAILURE, "", "");
		}
	}
}
