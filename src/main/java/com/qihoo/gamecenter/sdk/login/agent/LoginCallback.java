/*
 * Receives a login result as JSON. Once finish is called, LoginRequest stops delivering results to
 * it.
 */
package com.qihoo.gamecenter.sdk.login.agent;

import org.json.JSONObject;

public abstract class LoginCallback {
	private boolean done = false;

	public boolean getDone() {
		return done;
	}

	public void finish() {
		done = true;
	}

	public abstract void onResult(JSONObject result);
}
