package com.lanbevan.utils;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.StringUtils;

import java.io.File;

/**
 * Whether a file's MD5 is the expected one (hex, either case).
 */
public class Md5Verifier {
	public static boolean verify(File file, String md5) {
		if (file == null || TextUtils.isEmpty(md5) || !file.isFile()) {
			return false;
		}
		return md5.equalsIgnoreCase(StringUtils.md5Hex(file));
	}
}
