/*
 * Callback that hands a fetched array of strings to its implementer.
 */
package com.qihoo.gamecenter.sdk.login.agent;

public interface ArrayCallback {
	public void onFetched(String[] token);
}
