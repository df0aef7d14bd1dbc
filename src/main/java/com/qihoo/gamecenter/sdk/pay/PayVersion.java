package com.qihoo.gamecenter.sdk.pay;

/**
 * Version of the pay module; the Q-coin screen's base folder is named after it.
 */
public class PayVersion {
    public static final int VERSION_CODE = 100;
}
