/*
 * Callback receiving the result text of an SMS code request.
 */
package com.qihoo.gamecenter.sdk.login.agent;

public interface SmsCallback {
	public void onFetched(String msg);
}
