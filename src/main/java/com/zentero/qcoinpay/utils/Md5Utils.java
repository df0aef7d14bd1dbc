package com.zentero.qcoinpay.utils;

import com.zentero.framework.MD5;

import java.util.Objects;

/**
 * MD5 摘要(小写十六进制)
 */
public class Md5Utils {

	/**
	 * @throws NullPointerException text 为空时
	 */
	public static String md5(String text) throws Exception {
		return MD5.getMD5(Objects.requireNonNull(text));
	}
}
