/*
 * Encrypts bytes with a fixed RSA public key, building the encryptor on first use and keeping it
 * in a static field.
 */
package com.qihoo.gamecenter.sdk.login.realname;

import com.qihoo.gamecenter.sdk.common.utils.Base64Utils;

public class RsaKeyHolder {

	private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDYVdFA7AueC2diNT/RP+EksTpyv6JLJfT23c2O6TWY0IyLwjGe4VL48GPJhCQcbzzNbEbiMIjVSP0yOilosruoJaxBANLhsODZ5IfRAazGeXxe7rlIvFF8baXubmvL93HUFLvC7bcotE04pol15Aa1jfQzT6jpXZsoXuLPh+vzZwIDAQAB";

	private static RsaEncryptor rsaEncryptor = null;

	public static byte[] encrypt(byte[] data) {
		if (null == rsaEncryptor) {
			try {
				byte[] pubKey = Base64Utils.decode(PUBLIC_KEY.getBytes("UTF-8"), 0);
				rsaEncryptor = new RsaEncryptor(pubKey);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		// Any Throwable, including a failed setup that left the field null, is printed and gives
		// null; a null field makes the next call retry setup.
		try {
			return rsaEncryptor.encrypt(data);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		return null;
	}
}
