package com.lanbevan.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * Reads a download url: the file name (last path segment) and the MD5 of the file, given as the
 * "md5" parameter or as a 32-digit hex file name.
 */
public class UrlUtils {
	public static String parseFileName(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		String name = Uri.parse(url).getLastPathSegment();
		return name == null ? "" : name;
	}

	public static String parseMd5(String url) {
		if (TextUtils.isEmpty(url)) {
			return "";
		}
		Uri uri = Uri.parse(url);
		String md5 = uri.isHierarchical() ? uri.getQueryParameter("md5") : null;
		if (isMd5(md5)) {
			return md5;
		}
		String name = parseFileName(url);
		int dot = name.indexOf('.');
		String base = dot < 0 ? name : name.substring(0, dot);
		return isMd5(base) ? base : "";
	}

	private static boolean isMd5(String text) {
		return text != null && text.matches("[0-9a-fA-F]{32}");
	}
}
