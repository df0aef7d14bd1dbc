/*
 * Single-method callback that hands cookies over as a string array.
 */
package com.qihoo.gamecenter.sdk.common.user;

public interface CookiesCallback {
    public void onCookies(String[] cookies);
}
