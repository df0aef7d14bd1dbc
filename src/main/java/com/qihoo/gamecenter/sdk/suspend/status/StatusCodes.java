/*
 * Integer result codes: 0 means success, and the 10000 range marks login, network and timeout
 * errors.
 */
package com.qihoo.gamecenter.sdk.suspend.status;

public class StatusCodes {

	/**
	 * 成功
	 */
	public static final int SUCCESS_CODE = 0;

	/**
	 * 错误码 10000 没有登录
	 */
	public static final int ERROR_LOGIN_CODE = 10000;

	/**
	 * 网络错误
	 */
	public static final int ERROR_NETWORK_CODE = 10001;

	/**
	 * 超时错误
	 */
	public static final int ERROR_TIMEOUT_CODE = 10002;
	
	
}
