package com.qihoo.gamecenter.sdk.common.isp;

/**
 * Result of the China Mobile one-tap login: ok with the token, or a failure message and code
 * (0 failed, 1 switch to password login, 2 switch to SMS login, -1 cancelled with back).
 */
public interface IChinaMobileCallback {
	void onCallback(boolean ok, String token, String msg, int code);
}
