package com.qihoo.gamecenter.sdk.pay.r;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Gravity;

import com.qihoo.gamecenter.sdk.common.PayStatsReporter;
import com.qihoo.gamecenter.sdk.common.analytics.StatHelper;
import com.qihoo.gamecenter.sdk.common.pay.ResourceStrings;
import com.qihoo.gamecenter.sdk.common.request.CancelableCallback;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.PayState;
import com.qihoo.gamecenter.sdk.pay.component.CouponManager;
import com.qihoo.gamecenter.sdk.pay.paystate.PayErrorCode;
import com.qihoo.gamecenter.sdk.pay.payutil.PayHelper;
import com.qihoo.gamecenter.sdk.pay.task.AliPayQuickOrderTask;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付宝代扣签约
 */
public class AlipayDaikouSign {

    private static final String TAG = "ALiPayQuick";

    private Activity activity;
    private Intent intent;
    private PayState.PayCallback payCallback;
    /**
     * Assigned from the response's order_id only when resultJson is non-null, so a null body
     * leaves whatever value an earlier call stored.
     */
    private String orderId;
    private boolean autoSign;
    private String orderParam;
    private APayContainer payContainer;


    /**
     * Compared with the response's error_code to choose the PayErrorCode: 400 and 4009909 give
     * ORDER_FAILURE, 4010201 and 4010202 give TOKEN_INVALID, and 4009911 to 4009914 give
     * QT_INVALID.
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
     * Only stores references, and no request is made until startSign runs; container may be null,
     * which openAlipaySign checks for.
     */
    public AlipayDaikouSign(APayContainer container, Activity activity,
                            Intent intent, PayState.PayCallback payCallback,
                            boolean autoSign, String orderParam) {
        this.intent = intent;
        this.activity = activity;
        this.payCallback = payCallback;
        this.autoSign = autoSign;
        this.orderParam = orderParam;
        this.payContainer = container;
    }



    /**
     * The start event is reported before the request is sent, and every outcome is then handled
     * asynchronously in onJsonResult; orderParam is passed both to the task constructor and to
     * executeWithCallback.
     */
    public void startSign() {

        PayStatsReporter.report(activity, true, "order_daikou_start",
                false, false, null);

        AliPayQuickOrderTask task = new AliPayQuickOrderTask(activity, intent, autoSign,orderParam);

        task.executeWithCallback(new CancelableCallback() {
            @Override
            public void onJsonResult(int errcode, String responseString, org.json.JSONObject resultJson) {
                // The flag is read per user, using the key IsSignAliPayDaiKou followed by the
                // intent's qihoo_user_id extra; the sign-failed StatHelper events below are sent
                // only when this flag is true.
                boolean isSigned = PreferenceUtils
                        .getBoolean(activity, "IsSignAliPayDaiKou" + intent.getStringExtra("qihoo_user_id"), false);

                SdkLog.logDebug(TAG, "\nOrder Info: \n", resultJson);

                // Processing is set before any notifyResult, on every path, including transport
                // errors.
                payCallback.setProcessing(true, null);

                // A non-zero errcode means the request itself failed, so the raw responseString
                // becomes the LOCERROR message.
                if (errcode != 0) {
                    payCallback.notifyResult(PayErrorCode.LOCERROR,
                            "", responseString);
                    PayStatsReporter
                            .report(activity, true, "order_daikou_fail",
                                    true, false, responseString);

                } else {
                    // Starting at MAX_VALUE means a null resultJson matches none of the known
                    // codes and reaches one of the last two branches. optInt yields 0 when
                    // error_code is absent, so a body without that key is treated as success.
                    int error_code = Integer.MAX_VALUE;
                    String responseMsg = "";
                    if (resultJson != null) {
                        error_code = resultJson.optInt("error_code");
                        responseMsg = resultJson.optString("error");

                        SdkLog.logDebug(TAG, "下单请求结果：" + resultJson.toString());
                        orderId = resultJson.optString("order_id");
                    }
                    if (error_code == 0) {
                        // If paydata is absent or is not a JSON object, the constructor throws and
                        // payDataObj stays null, which the check below treats the same as missing
                        // data.
                        String payData = resultJson.optString("paydata");

                        JSONObject payDataObj = null;
                        try {
                            payDataObj = new JSONObject(payData);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // A non-empty paydata that is not valid JSON is handled like empty data.
                        if (TextUtils.isEmpty(payData) || TextUtils.isEmpty(orderId) || payDataObj == null) {
                            SdkLog.logDebug(TAG, "下单失败：errCode=0，但其他数据异常");

                            payCallback.notifyResult(PayErrorCode.ORDER_FAILURE,
                                    "", ResourceStrings.get(ResourceStrings.StringKey.order_num_achieve_fail));

                            if(isSigned){
                                StatHelper.onEventWithParams(activity,
                                        "360sdk_pay_alipay_daikou_sign_failed",
                                        StatHelper.toMap("PayFailedReason",
                                                "订单相关数据为空"));
                            }
                            PayStatsReporter.report(activity, true,
                                    "order_daikou_fail", true, false,
                                    "订单相关数据为空");


                        } else {
                            SdkLog.logDebug(TAG, "下单成功");
                            // With no sign_url, the order is reported as SUCCESS at once. With
                            // one, openAlipaySign runs and notifySigned(orderId, true) follows,
                            // even when openAlipaySign returned early because the app was missing.
                            String signUrl = payDataObj.optString("sign_url");
                            SdkLog.logDebug(TAG, "下单成功,sign_url=" + signUrl);
                            if (TextUtils.isEmpty(signUrl)) {
                                payCallback.notifyResult(PayErrorCode.SUCCESS, orderId, "");
                                StatHelper.onEvent(activity, "360sdk_pay_alipay_daikou_sign_success");
                            } else {
                                openAlipaySign(signUrl);

                                payCallback.notifySigned(orderId,true,"");
                            }

                            // order_daikou_succ is reported for both the direct-success and the
                            // sign-URL cases.
                            PayStatsReporter
                                    .report(activity, true, "order_daikou_succ",
                                            true, true, null);
                        }

                    } else {
                        SdkLog.logDebug(TAG, "下单失败");

                        // The reason joins the code and the error text, so error_code 4010201 with
                        // error "x" is recorded as "4010201：x".
                        if(isSigned){
                            StatHelper.onEventWithParams(activity, "360sdk_pay_alipay_daikou_sign_failed",
                                    StatHelper.toMap("PayFailedReason", error_code + "：" + responseMsg));
                        }

                        // resultJson is non-null here, because error_code can only equal 400 or
                        // 4009909 when it was read from the body.
                        if (error_code == ERROR_BAD_REQUEST
                                || error_code == ERROR_CODE_LOGIN_INVALID_9909) {
                            payCallback.notifyResult(PayErrorCode.ORDER_FAILURE, "", resultJson.optString("error"));
                            PayStatsReporter
                                    .report(activity, true, "order_daikou_fail",
                                            true, false, "登录失效");
                        } else if (error_code == ERROR_CODE_TOKEN_INVALID_1
                                || error_code == ERROR_CODE_TOKEN_INVALID_2) {
                            payCallback.notifyResult(PayErrorCode.TOKEN_INVALID, "", "登录已失效,请重新登录");
                            PayStatsReporter
                                    .report(activity, true, "order_daikou_fail",
                                            true, false, "登录失效");
                        } else if (error_code == ERROR_CODE_QT_INVALID_1
                                || error_code == ERROR_CODE_QT_INVALID_2
                                || error_code == ERROR_CODE_QT_INVALID_4
                                || error_code == ERROR_CODE_QT_INVALID_3) {
                            payCallback.notifyResult(PayErrorCode.QT_INVALID, "", "登录已失效,请重新登录");
                            PayStatsReporter
                                    .report(activity, true, "order_daikou_fail",
                                            true, false, "登录失效");
                        } else if (!TextUtils.isEmpty(orderId)) {
                            payCallback.notifyResult(
                                    PayErrorCode.FAILURE, "",
                                    responseMsg);
                            PayStatsReporter
                                    .report(activity, true, "order_daikou_fail",
                                            true, false, "未知错误");
                        } else {
                            payCallback.notifyResult(
                                    PayErrorCode.ORDER_FAILURE, "",
                                    responseMsg);
                            PayStatsReporter.report(activity, true,
                                    "order_daikou_fail", true, false,
                                    "未知错误");
                        }
                    }
                }
            }

        }, orderParam);
    }


    /**
     * The pay_daikou_start event and setSigning(true) happen before the activity and install
     * checks, so both take effect even when the app is never launched.
     */
    private void openAlipaySign(String sign_url) {
        PayStatsReporter.report(activity, true, "pay_daikou_start",
                false, false, null);

        if (payContainer!=null){
            payContainer.setSigning(true);
        }

        if(activity==null){
            return;
        }
        // When the Alipay wallet package is absent, only a bottom toast is shown, and no loading
        // dialog or launch follows.
        if(!PayHelper.isPackageInstalled(activity, "com.eg.android.AlipayGphone")){
            ToastUtil.showToastAt(activity,"您需要先安装支付宝钱包才能授权",Gravity.BOTTOM);
            return;
        }

        // The loading dialog is shown before the launch and is not dismissed in this class.
        CouponManager.INSTANCE.showLoading(activity, "正在跳转去支付宝签约...");

        String aliPayUrl = "";
        try {
            aliPayUrl = "alipays://platformapi/startapp?appId=20000067&url="
                    + URLEncoder.encode(sign_url, "GBK");
            Intent intent = new Intent();
            intent.setData(Uri.parse(aliPayUrl));
            activity.startActivity(intent);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


}
