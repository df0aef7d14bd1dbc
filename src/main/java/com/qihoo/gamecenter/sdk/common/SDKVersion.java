package com.qihoo.gamecenter.sdk.common;

/**
 * The SDK's version: the code names the packed resource files (assets/360sdk_res/res_806.dat).
 */
public class SDKVersion {

	public static final int SDK_NEW_VERSION_CODE = 806;

	public static final String SDK_NEW_VERSION_NAME = "8.0.6";
}
