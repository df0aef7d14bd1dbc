package com.qihoo.gamecenter.sdk.common.domain.request;

import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.StringUtils;

import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs the requests of the personal centre with the game's signing key: sign is the MD5 of the
 * non-empty parameters as name=value joined with '&' in name order, followed by the key. A GET
 * carries the parameters and sign in its query; a POST sends them as signid, DES-encrypted with
 * the key. Extra parameters are sent as they are, unsigned.
 */
public class UrlSigner {

	private static final String TAG = "UrlSigner";
	private static final char[] NONCE_CHARS = "0123456789abcdefghijklmnopqrstuvwxyz".toCharArray();
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * @param sign an already computed signature, or null to compute it from the parameters
	 */
	public static String buildGetUrl(String path, Map<String, String> params, Map<String, String> extras,
			String sign, String key) {
		if (TextUtils.isEmpty(path)) {
			return path;
		}
		TreeMap<String, String> sorted = sortParams(params);
		if (TextUtils.isEmpty(sign)) {
			sign = sign(sorted, key);
		}
		StringBuilder url = new StringBuilder(path);
		if (!path.endsWith("?") && !path.endsWith("&")) {
			url.append(path.contains("?") ? '&' : '?');
		}
		url.append(toQuery(sorted));
		if (extras != null && extras.size() > 0) {
			url.append(toQuery(sortParams(extras)));
		}
		url.append("sign=").append(sign);
		SdkLog.logDebug(TAG, "get url: ", url);
		return url.toString();
	}

	/**
	 * Returns two entries in this order: "url" (where to post) and "signid" (the signed
	 * parameters, encrypted with the key).
	 */
	public static HashMap<String, String> buildPostParams(String path, Map<String, String> params,
			Map<String, String> extras, String sign, String key) {
		TreeMap<String, String> sorted = sortParams(params);
		if (TextUtils.isEmpty(sign)) {
			sign = sign(sorted, key);
		}
		String signed = toQuery(sorted) + "sign=" + sign;
		HashMap<String, String> result = new LinkedHashMap<String, String>();
		result.put("url", path);
		result.put("signid", DesCrypto.encryptToBase64(signed, key));
		return result;
	}

	/**
	 * Decrypts a reply the server encrypted with the key (Base64 DES); a text that is not such a
	 * cipher, as an envelope whose content the executor already decrypted, comes back unchanged.
	 */
	public static String decrypt(String text, String key) {
		if (TextUtils.isEmpty(text) || TextUtils.isEmpty(key)) {
			return text;
		}
		String plain = DesCrypto.decryptBase64(text, key);
		return TextUtils.isEmpty(plain) ? text : plain;
	}

	public static String generateNonce() {
		char[] nonce = new char[16];
		for (int i = 0; i < nonce.length; i++) {
			nonce[i] = NONCE_CHARS[RANDOM.nextInt(NONCE_CHARS.length)];
		}
		return new String(nonce);
	}

	private static TreeMap<String, String> sortParams(Map<String, String> params) {
		TreeMap<String, String> sorted = new TreeMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (!TextUtils.isEmpty(entry.getKey()) && !TextUtils.isEmpty(entry.getValue())) {
					sorted.put(entry.getKey(), entry.getValue());
				}
			}
		}
		return sorted;
	}

	private static String sign(TreeMap<String, String> sorted, String key) {
		StringBuilder base = new StringBuilder();
		for (Map.Entry<String, String> entry : sorted.entrySet()) {
			if (base.length() > 0) {
				base.append('&');
			}
			base.append(entry.getKey()).append('=').append(entry.getValue());
		}
		base.append(key == null ? "" : key);
		return StringUtils.md5Hex(base.toString());
	}

	private static String toQuery(TreeMap<String, String> sorted) {
		StringBuilder query = new StringBuilder();
		for (Map.Entry<String, String> entry : sorted.entrySet()) {
			try {
				query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(entry.getValue(), "UTF-8")).append('&');
			} catch (Exception e) {
				SdkLog.logError(TAG, e.toString());
			}
		}
		return query.toString();
	}
}
