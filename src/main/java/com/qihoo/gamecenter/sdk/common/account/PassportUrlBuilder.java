/*
 * Builds signed, encrypted request URLs for a passport endpoint and later recognizes URLs built
 * this way. The caller's parameter map is sorted and extended with from, v, res_mode and format.
 * It is signed with an MD5 over the raw pairs plus a salt, then URL-encoded, encrypted by
 * DesCrypto under getSignKey() and appended to a base URL with a plain &from= suffix.
 * isPassportUrl walks that path backwards: it strips the base and the suffix, decrypts the middle
 * and looks for res_mode=1. The static useSecondaryUrl flag picks the HTTP or HTTPS base for both
 * building and checking, so a URL built under one value fails the prefix check under the other.
 */
package com.qihoo.gamecenter.sdk.common.account;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class PassportUrlBuilder {
	private static final String LOG_TAG = "QucIntfUtil";
	private static final String FROM_PARAM_SEPARATOR = "&from=";

	private static final String PASSPORT_URL_HTTPS_BACKUP = "https://auth.example/api.php?parad=";

	private static final String PASSPORT_URL_HTTPS_PRIMARY = "https://auth.example/api.php?parad=";

	private static final String PASSPORT_URL_HTTP_BACKUP = "http://auth.example/api.php?parad=";

	private static final String PASSPORT_URL_HTTP_PRIMARY = "http://auth.example/api.php?parad=";

	/**
	 * Chosen once at class load from QhSdkToggle, so a later change to the toggle does not change
	 * which base is used.
	 */
	private static final String PASSPORT_URL_HTTPS = QhSdkToggle.getInstance()
			.isDudai() ? PASSPORT_URL_HTTPS_BACKUP
			: PASSPORT_URL_HTTPS_PRIMARY;
	private static final String PASSPORT_URL_HTTP = QhSdkToggle.getInstance()
			.isDudai() ? PASSPORT_URL_HTTP_BACKUP
			: PASSPORT_URL_HTTP_PRIMARY;

	/**
	 * Evaluates to false because the literal does contain SOCIAL, so getSignKey,
	 * getSecondarySignKey and getFromPrefix all return their second constant.
	 */
	private static final boolean IS_SOCIAL_PAY = "SOCIAL_PAY".toUpperCase()
			.contains("PAY")
			&& !("SOCIAL_PAY".toUpperCase().contains("SOCIAL"));

	private static final String SIGN_KEY_SECONDARY = "YOUR_SIGN_SALT_1";
	private static final String SIGN_KEY_ALT = "YOUR_SIGN_SALT_2";
	private static final String SIGN_KEY_ONLINE = "YOUR_DES_KEY_1";
	private static final String SIGN_KEY_DEFAULT = "YOUR_DES_KEY_2";

	private static final String FROM_PREFIX_OPEN = "YOUR_FROM_ID_1_";
	private static final String FROM_PREFIX_DEFAULT = "YOUR_FROM_ID_2_";
	/**
	 * Shared by buildPassportUrl and isPassportUrl; true selects the HTTP base instead of the
	 * HTTPS one.
	 */
	private static boolean useSecondaryUrl = false;

	/**
	 * Uses JSON format and turns res_mode=1 on, which isPassportUrl later requires before it
	 * treats a URL as its own.
	 */
	public static String buildSignedUrl(Map<String, String> map, int from) {
		return buildSignedUrlFormat(map, from, "json", true);
	}

	public static String buildSignedUrlFormat(Map<String, String> map,
			int from, String format, boolean flag) {
		return buildSignedUrl(map, from, format, flag);
	}

	public static String buildSignedUrl2(Map<String, String> map, int from,
			boolean flag) {
		return buildSignedUrl(map, from, "json", flag);
	}

	public static String buildSignedUrl(Map<String, String> map, int from,
			boolean flag) {
		return buildSignedUrlFormat(map, from, "json", flag);
	}

	private static String getSecondarySignKey() {
		return IS_SOCIAL_PAY ? SIGN_KEY_SECONDARY : SIGN_KEY_ALT;
	}

	private static String buildSignedUrl(Map<String, String> map, int from,
			String format, boolean flag) {
		// Null or empty maps and negative from values give null; from 0 is allowed and becomes the
		// default from tag.
		if ((map != null) && (map.size() > 0)) {
			if (from < 0) {
				return null;
			}

			// Keys are ordered by String.compareTo so the signed string is reproducible; any from,
			// v, res_mode or format the caller passes is overwritten below.
			TreeMap data = new TreeMap(new Comparator<String>() {
				public int compare(String lhs, String rhs) {
					return lhs.compareTo(rhs);
				}

			});
			data.putAll(map);
			String fromStr = getFromParam(from);
			data.put("from", fromStr);
			data.put("v", FileUtils.getSdkVersion());
			if (flag)
				data.put("res_mode", "1");

			if (!TextUtils.isEmpty(format)) {
				data.put("format", format);
			}

			StringBuilder urlBuilder = new StringBuilder();
			StringBuilder strBuilder = new StringBuilder();
			String key;
			for (Iterator it = data.keySet().iterator(); it.hasNext();) {
				key = String.valueOf(it.next());
				String value = (String) data.get(key);

				// Null values become empty strings, so key= is still signed and sent.
				if (TextUtils.isEmpty(value)) {
					value = "";
				}

				String encodedValue;
				try {
					encodedValue = URLEncoder.encode(value, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					SdkLog.logError(LOG_TAG, e.toString());
					return null;
				}

				StringBuilder tempBuilder = new StringBuilder(key);
				tempBuilder.append('=');

				// 签名串使用原始值，URL 使用编码后的值
				strBuilder.append(new StringBuilder(tempBuilder).append(value));
				urlBuilder.append(new StringBuilder(tempBuilder).append(encodedValue));
				urlBuilder.append('&');
			}

			// For map {b=2, a=x y}, from=0, flag off and format json, the signed string is a=x
			// yb=2format=jsonfrom=<prefix>defaultv=<version> with no separators, then the salt;
			// the URL side encodes x y as x+y and ends every pair with &.
			String unsignedParams = strBuilder.toString();
			strBuilder.append(getSecondarySignKey());
			key = StringUtils.md5Hex(strBuilder.toString());
			String signature = key;

			// sig goes after the sorted pairs and is not itself part of the signed string.
			urlBuilder.append("sig=");
			urlBuilder.append(signature);
			SdkLog.logDebug("TRACE_ACCOUNT",
					new Object[] { "Unsiged=", unsignedParams });
			SdkLog.logDebug("TRACE_ACCOUNT",
					new Object[] { "RawParams=", urlBuilder.toString() });

			// The from tag travels both inside the encrypted block and in clear after it.
			return buildPassportUrl(urlBuilder.toString(), fromStr);
		}

		return null;
	}

	public static String encryptIfPassportUrl(String url, String params) {
		SdkLog.logDebug(LOG_TAG, new Object[] { "url=", url });
		// Only URLs recognized as built here with res_mode=1 have their params transformed; other
		// params pass through unchanged.
		if (isPassportUrl(url)) {
			return encryptParams(params);
		}

		return params;
	}

	private static String encryptParams(String oriParams) {
		if (TextUtils.isEmpty(oriParams)) {
			return oriParams;
		}

		// Empty input is returned as is; otherwise the result of DesCrypto.decryptBase64 under the
		// current sign key is returned.
		return DesCrypto.decryptBase64(oriParams, getSignKey());
	}

	public static String buildSignedUrlForContext(Context context) {
		return encryptParams(FileUtils.getAppParams(context));
	}

	public static String getFromParam(int from) {
		// For from=7 the tag is the prefix followed by 7; zero gets the prefix followed by
		// default.
		if (from > 0) {
			return getFromPrefix() + from;
		}

		return getFromPrefix() + "default";
	}

	public static String getSignKey() {
		return IS_SOCIAL_PAY ? SIGN_KEY_ONLINE : SIGN_KEY_DEFAULT;
	}

	public static void setUseSecondaryUrl(boolean useSecondaryUrl) {
		PassportUrlBuilder.useSecondaryUrl = useSecondaryUrl;
	}

	private static boolean isPassportUrl(String url) {
		if (TextUtils.isEmpty(url)) {
			return false;
		}

		String uri;
		if (useSecondaryUrl)
			uri = PASSPORT_URL_HTTP;
		else {
			uri = PASSPORT_URL_HTTPS;
		}

		if (!url.startsWith(uri)) {
			return false;
		}

		int start = url.indexOf(uri) + uri.length();
		// Taking the last occurrence means the clear suffix added by buildPassportUrl bounds the
		// encrypted block.
		int end = url.lastIndexOf(FROM_PARAM_SEPARATOR);

		if ((start > 0) && (end > 0) && (end > start)) {
			url = url.substring(start, end);
			SdkLog.logDebug(LOG_TAG, new Object[] { "params=", url });
			url = DesCrypto.decryptUrl(url, getSignKey());
			SdkLog.logDebug(LOG_TAG, new Object[] { "params=", url });
			// Because from always sorts before res_mode and every pair ends with &, a URL built
			// with res_mode on always has & on both sides of res_mode=1.
			if (url.contains("&res_mode=1&")) {
				return true;
			}
		}

		return false;
	}

	private static String buildPassportUrl(String params, String fromParam) {
		// If encryption gives an empty string, the method returns null instead of a URL.
		params = DesCrypto.encryptUrl(params, getSignKey());
		String passportUrl = null;
		if (!TextUtils.isEmpty(params)) {
			if (useSecondaryUrl)
				passportUrl = PASSPORT_URL_HTTP;
			else {
				passportUrl = PASSPORT_URL_HTTPS;
			}

			passportUrl = passportUrl + params + FROM_PARAM_SEPARATOR
					+ fromParam;
			SdkLog.logDebug(LOG_TAG, new Object[] { "passportUrl=", passportUrl });
		}
		return passportUrl;
	}

	private static String getFromPrefix() {
		return IS_SOCIAL_PAY ? FROM_PREFIX_OPEN : FROM_PREFIX_DEFAULT;
	}
}
