/*
 * Single-method callback that reports a boolean outcome together with a message.
 */
package com.qihoo.gamecenter.sdk.common.user;

public interface StatusCallback {
    public void onStatus(boolean result, String resultMessage);
}
