package com.qihoo.gamecenter.sdk.common.isp;

/**
 * Result of the China Telecom pre-login: ok with the phone number, access code and gateway auth,
 * or a failure message and code.
 */
public interface ICallback {
	void onCallback(boolean ok, String phone, String accessCode, String gwAuth, String msg, int code);
}
