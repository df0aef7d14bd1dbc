/*
 * Computes MD5 digests of strings, byte arrays and files, mostly as 32-character lowercase hex
 * built by toHex, and filters a string down to its digits. The hashing methods catch their
 * failures and log them, or print the stack trace for files. They then return a fallback value
 * instead of throwing.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {
	private static final String TAG = "MD5Util";
	public static final String ENCODING_UTF8 = "UTF-8";
	public static final String ALGORITHM_MD5 = "MD5";
	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

	public static String md5(String source) {
		try {
			// Null or empty input, or any failure, returns the source unchanged. Otherwise the 16
			// digest bytes are decoded into a String with the platform default charset, not as
			// hex.
			if (!TextUtils.isEmpty(source)) {
				byte[] bytes = source.getBytes(ENCODING_UTF8);
				if (bytes != null && bytes.length > 0) {
					MessageDigest md = MessageDigest.getInstance(ALGORITHM_MD5);
					md.update(bytes);
					source = new String(md.digest());
				}
			}
		} catch (NoSuchAlgorithmException e) {
			SdkLog.logError(TAG, e.toString());
		} catch (UnsupportedEncodingException e) {
			SdkLog.logError(TAG, e.toString());
		} catch (Exception e) {
			SdkLog.logError(TAG, e.toString());
		}
		return source;
	}

	public static String md5Hex(String source) {
		try {
			// Null or empty input, or a failure, returns the original text rather than a hash.
			// Otherwise the result is 32 hex characters.
			if (!TextUtils.isEmpty(source)) {
				byte[] bytes = source.getBytes(ENCODING_UTF8);
				if (bytes != null && bytes.length > 0) {
					MessageDigest md = MessageDigest.getInstance(ALGORITHM_MD5);
					md.update(bytes);
					source = toHex(md.digest());
				}
			}
		} catch (NoSuchAlgorithmException e) {
			SdkLog.logError(TAG, e.toString());
		} catch (UnsupportedEncodingException e) {
			SdkLog.logError(TAG, e.toString());
		} catch (Exception e) {
			SdkLog.logError(TAG, e.toString());
		}
		return source;
	}

	public static String md5Hex(byte[] data) {
		try {
			// Null or empty data, or any Throwable, gives "".
			if (data != null && data.length > 0) {
				MessageDigest md = MessageDigest.getInstance(ALGORITHM_MD5);
				md.update(data);
				return toHex(md.digest());
			}
		} catch (Throwable e) {
			SdkLog.logError(TAG, "md5 error: ", e);
		}
		return "";
	}

	/**
	 * Keeps only the decimal digits, in order; null gives "".
	 */
	public static String toDigitString(String source) {
		StringBuilder sb = new StringBuilder();
		if (source != null) {
			for (int i = 0; i < source.length(); i++) {
				char c = source.charAt(i);
				if (c >= '0' && c <= '9') {
					sb.append(c);
				}
			}
		}
		return sb.toString();
	}

	private static String toHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			// Each byte yields two characters, high nibble first. The mask keeps the index within
			// 0 to 15 for negative bytes, so (byte)0xAB, which is -85, still gives 'a' then 'b'.
			sb.append(HEX_DIGITS[(data[i] & 0xf0) >> 4]);
			sb.append(HEX_DIGITS[data[i] & 0x0f]);
		}
		return sb.toString();
	}

	public static String md5Hex(File file) {
		// A missing path or a directory gives null, as does any read or digest error. The file is
		// hashed in 1024-byte chunks rather than loaded whole.
		if (!file.isFile()) {
			return null;
		}
		MessageDigest digest = null;
		FileInputStream in = null;
		byte buffer[] = new byte[1024];
		int len;
		try {
			digest = MessageDigest.getInstance(ALGORITHM_MD5);
			in = new FileInputStream(file);
			while ((len = in.read(buffer, 0, 1024)) != -1) {
				digest.update(buffer, 0, len);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return toHex(digest.digest());
	}

}
