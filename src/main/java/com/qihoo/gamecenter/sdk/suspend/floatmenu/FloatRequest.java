/*
 * Carries a package name and a millisecond timestamp string with each float show or reload
 * request; both fields start null and are set without checks.
 */
package com.qihoo.gamecenter.sdk.suspend.floatmenu;

public class FloatRequest {

	// -------------------------------必填
	private String packageName;
	private String timestamp;


	public String getPackageName() {
		return packageName;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

}
