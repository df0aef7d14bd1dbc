package com.qihoo.gamecenter.sdk.common.crypto;

import android.text.TextUtils;
import android.util.Base64;

import com.qihoo.gamecenter.sdk.common.utils.Base64Utils;
import com.qihoo.gamecenter.sdk.common.utils.RsaPublicCipher;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

/**
 * Encrypts a short text (a request's DES key, a card number) with the SDK's RSA public key
 * (RsaPublicCipher) and gives it as Base64 without line breaks; null when it fails.
 */
public class RsaUtils {

	private static final String TAG = "RsaUtils";
	private static final RsaUtils instance = new RsaUtils();

	public static RsaUtils getInstance() {
		return instance;
	}

	public String encrypt(String text) {
		if (TextUtils.isEmpty(text)) {
			return null;
		}
		try {
			byte[] cipher = RsaPublicCipher.rsaPublicEncrypt(text.getBytes("UTF-8"));
			return cipher == null ? null : Base64Utils.encodeToString(cipher, Base64.NO_WRAP);
		} catch (Exception e) {
			SdkLog.logError(TAG, e.toString());
		}
		return null;
	}
}
