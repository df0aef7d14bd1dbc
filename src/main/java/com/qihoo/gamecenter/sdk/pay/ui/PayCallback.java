package com.qihoo.gamecenter.sdk.pay.ui;

import android.content.Intent;

import com.qihoo.gamecenter.sdk.pay.PayType;

/**
 * 支付状态回调
 */
public interface PayCallback {
    /**
     * 支付时开始
     */
    void onPayStart();

    /**
     * 支付失败回调
     *
     * @param errorCode errorCode
     * @param errorMsg  errorMsg
     */
    void onPayFailed(int errorCode, String errorMsg);

    /**
     * Hands over what is needed to start an outside payment: the intent to launch, the order id, a
     * URL and whether it opens in a web view.
     */
    void onPayLaunch(Intent intent,String order_id,String url,boolean is_webview,PayType type);

    /**
     * 请求支付URL执行
     *
     * @param stateCode stateCode
     */
    void onPayUrlLoaded(String stateCode);

    /**
     * 支付完成
     *
     * @param success   success
     * @param errorCode errorCode
     * @param errorMsg  errorMsg
     */
    void onPayCompleted(boolean success, String errorCode, String errorMsg);

    /**
     * 用户取消支付
     */
    void onPayCancel();

    /**
     * 支付过程中，显示支付消息
     *
     * @param payMsg payMsg
     */
    void onPayMessage(String payMsg);

    /**
     * 重新支付
     */
    void onPayRetry();

    /**
     * 支付控件显示
     */
    void onPayShow();

    /**
     * 支付控件隐藏
     */
    void onPayHide();

    /**
     * 支付控件消失
     */
    void onPayDismiss();

    /**
     * 支付控件关闭
     */
    void onPayClose();
}
