package com.qihoo.gamecenter.sdk.pay.paystate;

/**
 * Receives the start and the outcome of one payment attempt (a channel's payment, or a
 * pay-password check).
 */
public interface PayCallback {
    /** The payment (or the check) has started: the outside payer is up. */
    void onStart();

    /**
     * @param errorCode a {@link PayErrorCode} value
     * @param orderId   the order concerned, if any
     * @param data      the token of a password check on success, else the message
     */
    void onResult(int errorCode, String orderId, String data);
}
