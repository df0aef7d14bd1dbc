package com.qihoo.gamecenter.sdk.pay.paystate;

/**
 * Receives the outcome of a pay-password check.
 */
public interface PayCallback {
    void onStart();

    /**
     * @param errorCode a {@link PayErrorCode} value
     * @param orderId   the order concerned, if any
     * @param data      the token on success, else the message
     */
    void onResult(int errorCode, String orderId, String data);
}
