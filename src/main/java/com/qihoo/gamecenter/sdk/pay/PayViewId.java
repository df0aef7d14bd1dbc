package com.qihoo.gamecenter.sdk.pay;

/**
 * Ids of the cash desk's views that are looked up again (by ordinal).
 */
public enum PayViewId {
    PAY_TIPS_ID
}
