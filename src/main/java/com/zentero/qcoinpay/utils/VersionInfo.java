package com.zentero.qcoinpay.utils;

/**
 * 青币支付模块的版本
 */
public class VersionInfo {
	/** 随请求发送的接口版本 */
	public static String VERSION = "254";
	/** 支付页右下角显示的版本名 */
	public static String versionName = "2.5.4";
}
