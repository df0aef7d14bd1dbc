package com.qihoo.gamecenter.sdk.pay.paystate;

/**
 * Result codes of a mobile pay-password check; the failure codes are the server's.
 */
public final class PayErrorCode {
    public static final int VERIFY_MOBILE_PAY_PWD_SUCCESS = 0;
    public static final int LOCERROR = 3;
    /** No mobile pay password is set. */
    public static final int NO_MOBILE_PAY_PWD = 2537;
    /** Locked after too many wrong passwords. */
    public static final int MOBILE_PAY_PWD_ERROR_LOCK = 2544;
    public static final int MOBILE_PAY_PWD_ERROR = 2545;
    /** The Q/T login is no longer valid. */
    public static final int QT_INVALID = 4009911;

    private PayErrorCode() {
    }
}
