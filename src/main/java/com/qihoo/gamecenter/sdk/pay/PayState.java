package com.qihoo.gamecenter.sdk.pay;

import com.qihoo.gamecenter.sdk.pay.paystate.PayErrorCode;

/**
 * The payment in flight. A channel executor (QcoinPay, AlipayDaikouSign) reports to a PayCallback;
 * once {@link #reset()} has run (for example when the login expires), results of the payment that
 * was in flight are dropped.
 */
public enum PayState {
    INSTANCE;

    private PayCallback current;

    /** Forgets the payment in flight. */
    public synchronized void reset() {
        current = null;
    }

    private synchronized boolean isCurrent(PayCallback callback) {
        return current == callback;
    }

    private synchronized void setCurrent(PayCallback callback, boolean processing) {
        if (processing) {
            current = callback;
        } else if (current == callback) {
            current = null;
        }
    }

    /**
     * Receives the progress and result of one payment.
     */
    public abstract static class PayCallback {

        /**
         * @param processing true when the payment starts, false when it stops without a result
         */
        public final void setProcessing(boolean processing, Object extra) {
            INSTANCE.setCurrent(this, processing);
            onProcessing(processing, extra);
        }

        /**
         * Delivers a result (a {@link PayErrorCode} value); a result other than ONGOING ends the
         * payment.
         */
        public final void notifyResult(int errorCode, String orderId, String msg) {
            if (!INSTANCE.isCurrent(this)) {
                return;
            }
            if (errorCode != PayErrorCode.ONGOING) {
                INSTANCE.setCurrent(this, false);
            }
            onResult(errorCode, orderId, msg);
        }

        /**
         * Delivers the outcome of a withholding-agreement signing, which ends the payment.
         */
        public final void notifySigned(String orderId, boolean signed, String msg) {
            if (!INSTANCE.isCurrent(this)) {
                return;
            }
            INSTANCE.setCurrent(this, false);
            onSigned(orderId, signed, msg);
        }

        protected void onProcessing(boolean processing, Object extra) {
        }

        protected abstract void onResult(int errorCode, String orderId, String msg);

        protected abstract void onSigned(String orderId, boolean signed, String msg);
    }
}
