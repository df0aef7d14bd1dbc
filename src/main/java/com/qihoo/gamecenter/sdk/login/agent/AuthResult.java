/*
 * Holds an authorization outcome as a validity flag, a token and an error number. It starts out
 * invalid, with a null token and errno -1, until the setters fill it in.
 */
package com.qihoo.gamecenter.sdk.login.agent;

public class AuthResult {
	private boolean valid;
	private String token;
	private int errno;

	public void setErrno(int errno) {
		this.errno = errno;
	}

	public int getErrno() {
		return errno;
	}

	public AuthResult() {
		valid = false;
		token = null;
		errno = -1;
	}

	public boolean getValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
