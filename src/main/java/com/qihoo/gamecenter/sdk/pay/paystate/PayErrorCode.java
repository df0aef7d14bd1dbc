package com.qihoo.gamecenter.sdk.pay.paystate;

/**
 * Result codes of one payment attempt, shared by every channel (Alipay, WeChat/Heepay, PalmPay,
 * Q-coin, the withholding order) and by the mobile pay-password check. The failure codes of the
 * password check are the server's.
 */
public final class PayErrorCode {
    public static final int SUCCESS = 0;
    public static final int VERIFY_MOBILE_PAY_PWD_SUCCESS = SUCCESS;
    public static final int FAILURE = 1;
    public static final int ORDER_FAILURE = 2;
    public static final int LOCERROR = 3;
    /** The payment goes on elsewhere (e.g. the Q-coin screen); its result comes later. */
    public static final int ONGOING = -2;
    /** No mobile pay password is set. */
    public static final int NO_MOBILE_PAY_PWD = 2537;
    /** Locked after too many wrong passwords. */
    public static final int MOBILE_PAY_PWD_ERROR_LOCK = 2544;
    public static final int MOBILE_PAY_PWD_ERROR = 2545;
    /** The access token is no longer valid. */
    public static final int TOKEN_INVALID = 4010201;
    /** The Q/T login is no longer valid. */
    public static final int QT_INVALID = 4009911;

    private PayErrorCode() {
    }
}
