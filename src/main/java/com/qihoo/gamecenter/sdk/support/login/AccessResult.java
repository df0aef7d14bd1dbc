/*
 * Mutable holder reporting whether an access check failed and why.
 */
package com.qihoo.gamecenter.sdk.support.login;

public class AccessResult {
	
	public boolean hasError = false;
	public String errorMessage = "";
}
