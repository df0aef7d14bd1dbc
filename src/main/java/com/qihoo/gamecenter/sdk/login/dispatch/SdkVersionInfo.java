/*
 * Mutable version name and code, initially the SDKVersion values; LoginApi.setSdkConfig overwrites
 * both at runtime.
 */
package com.qihoo.gamecenter.sdk.login.dispatch;

import com.qihoo.gamecenter.sdk.common.SDKVersion;

public class SdkVersionInfo {
	public static String SDK_VERSION_NAME = SDKVersion.SDK_NEW_VERSION_NAME;
	public static int SDK_VERSION_CODE = SDKVersion.SDK_NEW_VERSION_CODE;
	public static String PAY_CHANNEL = "SOCIAL_PAY";
}
