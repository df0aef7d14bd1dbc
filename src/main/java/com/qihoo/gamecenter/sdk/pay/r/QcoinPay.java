/*
 * Places a coin-payment order and reports the result through PayState.PayCallback. The constructor
 * first points QcoinUtil at a resource file named after the SDK version. startCoinPay then runs
 * QCoinOrderTask, and its callback reads the response in one of two ways, chosen by the
 * pay_pwd_switch and qcoin_pwd_switch preferences. In one way, a record holding a token and seckey
 * leads to launchQcoinActivity, which starts QcoinActivity for a result. In the other, a non-empty
 * order_id is enough for SUCCESS.
 */
package com.qihoo.gamecenter.sdk.pay.r;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.qihoo.gamecenter.sdk.common.SdkPaths;
import com.qihoo.gamecenter.sdk.common.pay.ResourceStrings;
import com.qihoo.gamecenter.sdk.common.request.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayState;
import com.qihoo.gamecenter.sdk.pay.PayVersion;
import com.qihoo.gamecenter.sdk.pay.paystate.PayErrorCode;
import com.qihoo.gamecenter.sdk.pay.task.QCoinOrderTask;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinUtil;

import org.json.JSONObject;

public class QcoinPay {
	private Activity activity;
	/**
	 * Written from order_id inside the startCoinPay callback.
	 */
	private String orderId;
	private static final String TAG = "QihooCoinPay";
	private Intent intent;
	private PayState.PayCallback payCallback;

	/**
	 * Same code groups as the signing flow: 4010201 and 4010202 map to TOKEN_INVALID, 4009911 to
	 * 4009914 map to QT_INVALID, and 400 and 4009909 map to ORDER_FAILURE.
	 */
	private static final int ERROR_BAD_REQUEST = 400;

	private static final int ERROR_CODE_LOGIN_INVALID_9909 = 4009909;
	private static final int ERROR_CODE_TOKEN_INVALID_1 = 4010201;
	private static final int ERROR_CODE_TOKEN_INVALID_2 = 4010202;
	private static final int ERROR_CODE_QT_INVALID_1 = 4009911;
	private static final int ERROR_CODE_QT_INVALID_2 = 4009912;
	private static final int ERROR_CODE_QT_INVALID_3 = 4009913;
	private static final int ERROR_CODE_QT_INVALID_4 = 4009914;

	/**
	 * The path is built from SDKVersion.SDK_NEW_VERSION_CODE, so a version code of 100 gives
	 * 360sdk_res/res_100_7.dat; it is set on QcoinUtil before any order is placed.
	 */
	public QcoinPay(Activity activity, Intent intent,
			PayState.PayCallback payCallback) {
		this.intent = intent;
		this.activity = activity;
		this.payCallback = payCallback;
		String path = "360sdk_res/res_" + SDKVersion.SDK_NEW_VERSION_CODE + "_7.dat";
		SdkLog.logDebug(TAG,"360bi res_path:" + path);
		QcoinUtil.setResFullPath(path);
	}
	
	/**
	 * Every outcome is delivered only through payCallback, after setProcessing(true); unlike the
	 * signing flow, no stats events are sent.
	 */
	public void startCoinPay()
    { 	
		QCoinOrderTask task = new QCoinOrderTask(activity, intent);
        task.executeWithCallback(new CancelableCallback() {
            @Override
            public void onJsonResult(int errcode, String responseString, org.json.JSONObject resultJson) {
            	SdkLog.logDebug(TAG, "\nOrder Info: \n", resultJson);

                payCallback.setProcessing(true, null);
                
                // Only the pair pay_pwd_switch 0 and qcoin_pwd_switch 1 selects the token and
                // seckey path; any other pair, for example 1 and 1, uses the plain order path
                // further down.
                if (PreferenceUtils.getInt2(activity, "pay_pwd_switch")==0 && PreferenceUtils.getInt2(activity, "qcoin_pwd_switch") ==1) {
                	// On this path, a transport error and a null body both end in LOCERROR with
                	// responseString.
                	if (errcode == 0 && resultJson != null) {
    					int error_code = resultJson.optInt("error_code");
    					if (error_code == 0) {
    						orderId = resultJson.optString("order_id");
    						JSONObject record = resultJson.optJSONObject("record");
    						// Without a record, no activity is launched: a non-empty order_id is
    						// reported as SUCCESS, otherwise FAILURE, and the return skips the
    						// token handling.
    						if(record==null){
    							if(TextUtils.isEmpty(orderId)){
    								payCallback.notifyResult(
    	    								PayErrorCode.FAILURE, "",
    	    								ResourceStrings.get(ResourceStrings.StringKey.order_num_achieve_fail));
    							} else {
    								payCallback.notifyResult(
    	    								PayErrorCode.SUCCESS, orderId, "");
    							}
    							return;
    						}
    						String token = record.optString("token");
    						String seckey = record.optString("seckey");
    						// Both token and seckey must be non-empty. ONGOING with the order id
    						// is sent before QcoinActivity is started.
    						if (!TextUtils.isEmpty(token)
    								&& !TextUtils.isEmpty(seckey)) {
    							payCallback.notifyResult(
    									PayErrorCode.ONGOING, orderId,
    									"调用360币sdk");
    							launchQcoinActivity(token, seckey);
    						} else {
    							payCallback
    									.notifyResult(
    											PayErrorCode.ORDER_FAILURE,
    											"",
    											ResourceStrings
    													.get(ResourceStrings.StringKey.order_num_achieve_fail));
    						}
    					} else if (error_code == ERROR_CODE_TOKEN_INVALID_1
    							|| error_code == ERROR_CODE_TOKEN_INVALID_2) {
    						payCallback.notifyResult(
    								PayErrorCode.TOKEN_INVALID, "",
    								"登录已失效，请重新登录");
    					} else if (error_code == ERROR_CODE_QT_INVALID_1
    							|| error_code == ERROR_CODE_QT_INVALID_2
    							|| error_code == ERROR_CODE_QT_INVALID_4
    							|| error_code == ERROR_CODE_QT_INVALID_3) {
    						payCallback.notifyResult(
    								PayErrorCode.QT_INVALID, "",
    								"登录已失效,请重新登录");
    					} else {
    						payCallback.notifyResult(
    								PayErrorCode.ORDER_FAILURE, "",
    								resultJson.optString("error"));
    					}
    				} else {
    					payCallback.notifyResult(PayErrorCode.LOCERROR, "",
    							responseString);
    				}
                } else {
                	if (errcode != 0) {
    	                payCallback.notifyResult(PayErrorCode.LOCERROR,"", responseString);
    	            } else {	
    	                // Because of MAX_VALUE, a null body falls through to the final
    	                // ORDER_FAILURE branch with an empty message.
    	                int error_code = Integer.MAX_VALUE;
    	                String error = "";
    	                if(resultJson != null)
    	                {
    	                    error_code = resultJson.optInt("error_code");
    	                    error = resultJson.optString("error");
    	                    SdkLog.logDebug(TAG, "下单请求结果：" + resultJson.toString());

    	                }
    	                if (error_code == 0) {
    	                    // 下单返回成功
    	                    String code = resultJson.optString("code");

    	                    String paydata = resultJson.optString("paydata");
    	                    orderId = resultJson.optString("order_id");

    	                    // Both branches report SUCCESS whenever order_id is non-empty, so code
    	                    // and paydata only decide whether the success line is logged; an empty
    	                    // order_id gives ORDER_FAILURE.
    	                    if ("success".equals(code)&&!TextUtils.isEmpty(paydata)&&!TextUtils.isEmpty(orderId)) {
    	                        SdkLog.logDebug(TAG, "下单成功");
    	                        payCallback.notifyResult(PayErrorCode.SUCCESS, orderId, "");
    	                    }else {
    	                    	if(!TextUtils.isEmpty(orderId)){
       							 payCallback.notifyResult(PayErrorCode.SUCCESS, orderId, "");
    	                    	}else{
    	                        SdkLog.logDebug(TAG, "下单失败：errCode=0，但其他数据异常");

    	                        payCallback.notifyResult(PayErrorCode.ORDER_FAILURE,"", ResourceStrings.get(ResourceStrings.StringKey.order_num_achieve_fail));

        	                    }
    	                    }
    	                }
    	                else  { //调用下单接口成功，但是服务器给的返回错误
    	                    SdkLog.logDebug(TAG, "下单失败");
    	                    
    	                    
    	                    // resultJson is non-null here, since error_code can only hold 400 or
    	                    // 4009909 when it was read from the body.
    	                    if (error_code == ERROR_BAD_REQUEST
    	                            || error_code == ERROR_CODE_LOGIN_INVALID_9909) {
    	                    	payCallback.notifyResult(PayErrorCode.ORDER_FAILURE, "", resultJson.optString("error"));
    	                       
    	                    } else if (error_code == ERROR_CODE_TOKEN_INVALID_1
    	                            || error_code == ERROR_CODE_TOKEN_INVALID_2) {
    	                    	payCallback.notifyResult(PayErrorCode.TOKEN_INVALID, "", "登录已失效,请重新登录");
    	                       
    	                    } else if (error_code == ERROR_CODE_QT_INVALID_1
    	                            || error_code == ERROR_CODE_QT_INVALID_2
    	                            || error_code == ERROR_CODE_QT_INVALID_4
    	                            || error_code == ERROR_CODE_QT_INVALID_3) {
    	                    	payCallback.notifyResult(PayErrorCode.QT_INVALID, "", "登录已失效,请重新登录");

    	                    } else {
    	                    	payCallback.notifyResult(PayErrorCode.ORDER_FAILURE, "", error);
    	                    }
    	                }
    	            }
                }

            }
        	
        });
    }
	
	private void showMessage(String message){

        	ToastUtil.showToastDefault(activity, message);
	}
	
	/**
	 * The incoming intent is cloned so that QcoinActivity receives all of its extras plus
	 * basefolder_load (the base folder followed by PayVersion.VERSION_CODE), token and seckey. The
	 * original intent is left unchanged, and the activity is started for a result with request
	 * code 2.
	 */
	private void launchQcoinActivity(String token, String seckey) {

		Intent qcoin_intent = (Intent) intent.clone();
		qcoin_intent.setClass(activity, QcoinActivity.class);
		qcoin_intent.putExtra("basefolder_load",
				SdkPaths.getBaseFolder(activity)
						+ PayVersion.VERSION_CODE);
		qcoin_intent.putExtra("token", token);
		qcoin_intent.putExtra("seckey", seckey);
		activity.startActivityForResult(qcoin_intent, 2);
	}
	

}
