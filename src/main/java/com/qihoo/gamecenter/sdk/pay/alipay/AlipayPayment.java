/*
 * Runs an Alipay payment in two stages. startPay fetches an order in the background through
 * OrderFetchTask, and its JSON callback either maps the error to a PayErrorCode result or starts
 * payment. Payment goes through the Alipay PayTask on a worker thread, or in sandbox mode through
 * a separate sandbox activity that broadcasts the result back. Both paths post an ALIPAY_RESULT
 * message to the handler, which parses resultStatus, out_trade_no and memo from the string and
 * reports to the callback, StatHelper and PayStatsReporter. startPay must come first, since it
 * sets the activity and callback used by every later step.
 */
package com.qihoo.gamecenter.sdk.pay.alipay;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.PayStatsReporter;
import com.qihoo.gamecenter.sdk.common.analytics.StatHelper;
import com.qihoo.gamecenter.sdk.common.pay.ResourceStrings;
import com.qihoo.gamecenter.sdk.common.request.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.paystate.PayCallback;
import com.qihoo.gamecenter.sdk.pay.paystate.PayErrorCode;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class AlipayPayment {
	
	/**
	 * Order-stage codes read from error_code in the server JSON; the order callback groups them
	 * into order, token and login failure results.
	 */
	private static final int ERROR_CODE_BAD_REQUEST = 400;

	private static final int ERROR_CODE_ORDER = 4009909;

	private static final int ERROR_CODE_TOKEN_A = 4010201;
	
	private static final int ERROR_CODE_TOKEN_B = 4010202;
	
	private static final int ERROR_CODE_LOGIN_A = 4009911;
	
	private static final int ERROR_CODE_LOGIN_B = 4009912;
	
	private static final int ERROR_CODE_LOGIN_C = 4009913;
	
	private static final int ERROR_CODE_LOGIN_D = 4009914;

	private static final String TAG = "QiHooPayAlipay";

	/**
	 * Pay data of the last successful order; pay2 receives it as an argument rather than reading
	 * this field.
	 */
	String paydata;

	/**
	 * Action a sandbox app broadcasts with the payment result in the "ret_alipay" extra, in the
	 * same format as a PayTask result.
	 */
	private static final String SANDBOX_ALIPAY_ACTION = "com.qihoo.gamecenter.sdk.pay.intent.action.SANDBOX_ALIPAY";

	private Activity activity;

	private PayCallback callback;
	
	/**
	 * Non-null only in sandbox mode, and startPay uses that to choose the sandbox path over pay2.
	 */
	private BroadcastReceiver sandboxReceiver;
	
	// 定义msg.what
	private static final int ALIPAY_FAIL = 1;
	private static final int ALIPAY_RESULT = 2;// 支付消息通知成功与否，具体消息由 msg.obj 给出

	/**
	 * Set by pay2 and cleared only when an ALIPAY_RESULT message is handled; the sandbox path
	 * never sets it.
	 */
	boolean payInProgress = false; // 支付保险锁
	/**
	 * Order id from the last order response; the handler passes it to the callback on success and
	 * pending results.
	 */
	String orderId = null;
	
	private final Handler handler;

	/**
	 * Supplies the callback message text for the success and pending status codes.
	 */
	private static final Map<String, String> STATUS_MESSAGES;
	static {
		STATUS_MESSAGES = new HashMap<String, String>();
		STATUS_MESSAGES.put("9000", "支付成功");
		STATUS_MESSAGES.put("8000", "支付结果确认中");
		STATUS_MESSAGES.put("4000", "系统异常");
		STATUS_MESSAGES.put("4001", "数据格式不正确");
		STATUS_MESSAGES.put("6001", "用户中途取消支付操作");

	}

	public AlipayPayment() {
		
		// The sandbox check happens once at construction, so a later toggle change does not affect
		// this instance.
		if (QhSdkToggle.getInstance().isSandBox()) {
			sandboxReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					if (SANDBOX_ALIPAY_ACTION.equals(intent.getAction())) {
						Message msg = new Message();
						msg.what = ALIPAY_RESULT;
						msg.obj = intent.getStringExtra("ret_alipay");
						handler.sendMessage(msg);
						// Unregisters after the first matching broadcast, so each startSandboxPay
						// registration yields one result.
						activity.unregisterReceiver(sandboxReceiver);
					}
				}
			};
		}
	
		 //客户端为使用独立的线程，所以使用handler完成线程通信
		handler = new Handler() {
			// The no-argument Handler binds to the Looper of the constructing thread, so messages
			// from the worker thread and the receiver are handled there.
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Arrives one second after pay2 starts its thread; it is not removed when the
				// result comes, so onStart can run after onResult if pay returns within a second.
				case ALIPAY_FAIL: {
					callback.onStart();
					break;
				}
				case ALIPAY_RESULT: {
					// The lock is cleared before parsing, so a new pay2 is allowed once any result
					// arrives.
					payInProgress = false;
					String strRet = (String) msg.obj;
					// A null or empty result counts as failure, and the order id goes to stats as
					// the reason.
					if (TextUtils.isEmpty(strRet)) {
						SdkLog.logDebug(TAG, "支付宝支付接口通知result:" + "TextUtils.isEmpty(strRet)==true");
						StatHelper.onEventWithParams(activity, "360sdk_pay_alipay_fail", StatHelper.createReasonMap("orderId:" + orderId));
						if(callback!=null){
							callback.onResult(PayErrorCode.FAILURE, "", ResourceStrings.getString(ResourceStrings.StringKey.retry_for_recharge_order));
						}
						PayStatsReporter.report(activity, true, "pay_ali_end_fail", true, false, "支付结果未返回");
					} else {
						SdkLog.logDebug(TAG, "支付宝支付接口通知result:" + strRet);

						// Defaults to the marker text, so a result without resultStatus matches
						// neither 9000 nor 8000 and is treated as failure. For
						// "resultStatus={6001};memo={x};", the start is 0+14=14, "};" is found at
						// 18, and substring(14,18) gives "6001".
						String statusCode = "resultStatus={";
						int beginIndex = strRet.indexOf("resultStatus={");
						if (beginIndex > -1) {
							beginIndex += "resultStatus={".length();
							int endIndex = strRet.indexOf("};", beginIndex);
							statusCode = strRet.substring(beginIndex, endIndex);
							SdkLog.logDebug(TAG, "支付宝支付接口通知statusCode:" + statusCode);
						}
						String tradeNo = null;
						// The trade number is only logged; it does not affect the outcome.
						beginIndex = strRet.indexOf("out_trade_no=\"");
						if (beginIndex > -1) {
							beginIndex += "out_trade_no=\"".length();
							int endIndex = strRet.indexOf("\"", beginIndex);
							tradeNo = strRet.substring(beginIndex, endIndex);
						}
						SdkLog.logDebug(TAG, "tradeNo = ", TextUtils.isEmpty(tradeNo) ? "" : tradeNo);

						// 检查 status_code 是否完全匹配。
						if (statusCode.equals("9000")) { // 支付完成
							StatHelper.onEvent(activity, "360sdk_pay_alipay_success");
							if(callback!=null){
								callback.onResult(PayErrorCode.SUCCESS, orderId, STATUS_MESSAGES.get("9000"));
							}
							PayStatsReporter.report(activity, true, "pay_ali_end_succ", true, true, null);
						} else if( statusCode.equals("8000")) { // 订单确认中，支付结果未知
							if(callback!=null){
								callback.onResult(PayErrorCode.ONGOING, orderId, STATUS_MESSAGES.get("8000"));
							}
							PayStatsReporter.report(activity, true, "pay_ali_end_fail", true, false, "错误码:8000");
						} else { // 支付失败
							// The memo is cut out the same way; the raw memo goes to stats, while
							// the user sees a generic retry string.
							String failReason = "memo={";
							beginIndex = strRet.indexOf("memo={");
							if (beginIndex > -1) {
								beginIndex += "memo={".length();
								int endIndex = strRet.indexOf("};", beginIndex);
								failReason = strRet.substring(beginIndex, endIndex);
								SdkLog.logDebug(TAG, "支付宝支付接口通知failReason:" + failReason);
							}
							
							StatHelper.onEventWithParams(activity, "360sdk_pay_alipay_fail", StatHelper.createReasonMap(failReason));
							if(callback!=null){
								callback.onResult(PayErrorCode.FAILURE, "", ResourceStrings.getString(ResourceStrings.StringKey.retry_for_recharge_order));
							}
							PayStatsReporter.report(activity, true, "pay_ali_end_fail", true, false, failReason);
						}

					}
					break;
				}
				default:
					break;
				}
			};
		};
	}

	/**
	 * The start is reported before the lock check, so repeated calls still count as starts, but
	 * only one payment runs at a time.
	 */
	public void pay2(final String payInfo) {
		
		PayStatsReporter.report(activity, true, "pay_ali_start", false, false, null);
		
		if (payInProgress) {
			return;
		}
		SdkLog.logDebug(TAG, "支付宝支付接口支付接口调用runAliPayTask");
		payInProgress = true;
		// 开启线程 将paydata 发送给支付宝
		new Thread() {
			@Override
			public void run() {
				// PayTask.pay blocks until Alipay returns, so it runs on this thread and the
				// result is sent back through the handler.
				handler.sendEmptyMessageDelayed(ALIPAY_FAIL, 1000);
				PayTask aliPay = new PayTask(activity);
				
				String result = aliPay.pay(payInfo, true);
				
				Message msg = new Message();
				msg.what = ALIPAY_RESULT;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * Each call replaces activity and callback, so a payment still in flight reports to the newest
	 * callback.
	 */
	public void startPay(Activity activity, String orderurl,
			PayCallback payCallback) {
		this.activity = activity;
		this.callback = payCallback;
		SdkLog.logVerbose("jw", "orderurl:" + orderurl);
		PayStatsReporter.report(activity, true, "order_ali_start", false, false, null);
		OrderFetchTask aliPayOrder = new OrderFetchTask(activity,
				new CancelableCallback() {

					@Override
					public void onJsonResult(int errcode, String localErrMsg,
							JSONObject json) {
						SdkLog.logVerbose("jw", "errcode:" + errcode + ",localErrMsg:" + localErrMsg + ",json:" + json);
						// A local request error ends as LOCERROR with the local message and never
						// reaches Alipay.
						if (errcode != 0) {
							callback.onResult(PayErrorCode.LOCERROR, "", localErrMsg);
							StatHelper.onEventWithParams(activity, "360sdk_pay_alipay_fail", StatHelper.createReasonMap(localErrMsg));
							PayStatsReporter.report(activity, true, "order_ali_end_fail", true, false, localErrMsg);
							return;
						} else {
							if (json != null) {
								SdkLog.logDebug(TAG, "json:" + json.toString());
								/**
								 * { "code":"success/fail", //下单成功即为success,
								 * 否则为fail "paydata":"支付时携带数据", //下单成功才有该信息
								 * "order_id"："360订单号"//下单成功才有该信息 }
								 */
								String jsonstring = json.toString();
								SdkLog.logVerbose("jw", "get order json:" + jsonstring);
								// This is a substring test on the whole serialized JSON, so a key
								// or a value containing these words passes it.
								if (jsonstring.indexOf("paydata") >= 0
										&& jsonstring.indexOf("code") >= 0) {
									String code = json.optString("code");
									String paydata = json.optString("paydata");
									orderId = json.optString("order_id");
									// Success needs code "success" and non-empty paydata;
									// otherwise the result is ORDER_FAILURE when order_id is
									// empty, and FAILURE carrying the paydata text when it is
									// present.
									if ("success".equals(code)
											&& !TextUtils.isEmpty(paydata)) {
										SdkLog.logDebug(TAG, "下单成功：准备调用支付宝");
										// 下单成功，这个时候才区支付宝调用支付
										AlipayPayment.this.paydata = paydata;
										// The sandbox path sends the order id to the sandbox app
										// instead of handing paydata to PayTask.
										if (sandboxReceiver != null) {
											startSandboxPay(orderId);
										} else {
											pay2(paydata);
										}
										PayStatsReporter.report(activity, true, "order_ali_end_succ", true, true, null);
									} else {
										SdkLog.logDebug(TAG, "下单失败：orderId="
												+ orderId + "，paydata="
												+ paydata);
										StatHelper.onEventWithParams(activity, "360sdk_pay_alipay_fail", StatHelper.createReasonMap(paydata));
										callback.onResult(
														TextUtils
																.isEmpty(orderId) ? PayErrorCode.ORDER_FAILURE
																: PayErrorCode.FAILURE,
														"",
														TextUtils
																.isEmpty(orderId) ? ResourceStrings.getString(ResourceStrings.StringKey.order_num_achieve_fail)
																: paydata);
										PayStatsReporter.report(activity, true, "order_ali_end_fail", true, false, "订单信息错误");
									}
								} else {
									if (jsonstring.indexOf("error_code") >= 0) {
										// A missing error_code becomes Integer.MAX_VALUE, which
										// matches no known code and ends as ORDER_FAILURE with the
										// error text.
										int errCode = json.optInt("error_code", Integer.MAX_VALUE);
										String errMsg = json.optString("error");
										if (errCode == 0) { // 这里的状态码代表只是下单成功，而不是支付结果状态码
											orderId = json.optString("order_id");
											// An order id with error_code 0 finishes as SUCCESS
											// without calling Alipay.
											if (!TextUtils.isEmpty(orderId)) {
												SdkLog.logDebug(TAG, "下单成功：不必调用支付宝");
												callback.onResult(PayErrorCode.SUCCESS, orderId, "");
												PayStatsReporter.report(activity, true, "order_ali_end_succ", true, true, null);
											} else {
												SdkLog.logDebug(TAG, "下单失败：errCode=0，orderId="
																+ orderId
																+ "errMsg："
																+ errMsg);
												StatHelper.onEventWithParams(activity, "360sdk_pay_alipay_fail", StatHelper.createReasonMap(errCode + ":" + errMsg));
												// orderId is empty in this branch, so this always
												// yields ORDER_FAILURE with the
												// order_num_achieve_fail string.
												callback.onResult(
																TextUtils
																		.isEmpty(orderId) ? PayErrorCode.ORDER_FAILURE
																		: PayErrorCode.FAILURE,
																"",
																TextUtils
																		.isEmpty(orderId) ? ResourceStrings.getString(ResourceStrings.StringKey.order_num_achieve_fail)
																		: errMsg);
												PayStatsReporter.report(activity, true, "order_ali_end_fail", true, false, errMsg);
											}
										} else { // 下单失败
											SdkLog.logDebug(TAG, "下单失败");
											StatHelper.onEventWithParams(activity, "360sdk_pay_alipay_fail", StatHelper.createReasonMap(errCode + ":" + errMsg));
											// The order codes map to ORDER_FAILURE with the server
											// text, the two token codes to TOKEN_INVALID, and the
											// four login codes to QT_INVALID.
											if (errCode == ERROR_CODE_BAD_REQUEST || errCode == ERROR_CODE_ORDER) {
												callback.onResult(PayErrorCode.ORDER_FAILURE, "", json.optString("error"));
												PayStatsReporter.report(activity, true, "order_ali_end_fail", true, false, json.optString("error"));
											} else if (errCode == ERROR_CODE_TOKEN_A || errCode == ERROR_CODE_TOKEN_B) {
												callback.onResult(PayErrorCode.TOKEN_INVALID, "", "登录已失效,请重新登录");
												PayStatsReporter.report(activity, true, "order_ali_end_fail", true, false, "登录失效");
											} else if (errCode == ERROR_CODE_LOGIN_A || errCode == ERROR_CODE_LOGIN_B || errCode == ERROR_CODE_LOGIN_D
													|| errCode == ERROR_CODE_LOGIN_C) {
												callback.onResult(PayErrorCode.QT_INVALID, "", "登录已失效,请重新登录");
												PayStatsReporter.report(activity, true, "order_ali_end_fail", true, false, "登录失效");
											} else {
												callback.onResult(PayErrorCode.ORDER_FAILURE, "", errMsg);
												PayStatsReporter.report(activity, true, "order_ali_end_fail", true, false, errMsg);
											}
										}
									} else {
										// JSON with neither paydata/code nor error_code gives
										// ORDER_FAILURE with an empty message and no stats report.
										callback.onResult(PayErrorCode.ORDER_FAILURE, "", "");
									}
								}

							} else {
								// 下单失败
								callback.onResult(PayErrorCode.ORDER_FAILURE, "", "下单失败");
								PayStatsReporter.report(activity, true, "order_ali_end_fail", true, false, "未知错误");
							}
						}
					}
				});

		aliPayOrder.execute(orderurl);
	}
	
	/**
	 * The receiver is registered before the sandbox activity starts, so its result broadcast
	 * cannot arrive unheard; the activity gets the channel, app key and order id.
	 */
	private void startSandboxPay(String orderId) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(SANDBOX_ALIPAY_ACTION);
		// From targetSdk 34 a runtime receiver must say whether other apps may reach it
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			activity.registerReceiver(sandboxReceiver, filter, Context.RECEIVER_EXPORTED);
		else
			activity.registerReceiver(sandboxReceiver, filter);
		
		Intent intent = new Intent();
		intent.setClassName("com.qihoo.gamecenter.sdk.pay.sandbox", "com.qihoo.gamecenter.sdk.pay.sandbox.SandBoxActivity");
		Bundle bundle = new Bundle();
		bundle.putString("pay_channel", "MOBILE_ZFB");
		bundle.putString("app_key", FileUtils.getAppKey(activity));
		bundle.putString("order_id", orderId);
		intent.putExtras(bundle);
		// If the sandbox app is absent, only a toast is shown and the receiver stays registered.
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			ToastUtil.showToast(activity, ResourceStrings.getString(ResourceStrings.StringKey.sandbox_app_absent), Toast.LENGTH_SHORT, Gravity.CENTER);
		}
	}

	/**
	 * True only for the back key; the event is ignored.
	 */
	public boolean isBackKey(final int keyCode, final KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK;
	}

}
