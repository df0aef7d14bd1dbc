package com.zentero.qcoinpay.utils;

import java.security.MessageDigest;

/**
 * MD5 摘要(小写十六进制)
 */
public class Md5Utils {

	public static String md5(String text) throws Exception {
		byte[] bytes = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		StringBuilder out = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			out.append(Character.forDigit((b >> 4) & 0x0f, 16));
			out.append(Character.forDigit(b & 0x0f, 16));
		}
		return out.toString();
	}
}
