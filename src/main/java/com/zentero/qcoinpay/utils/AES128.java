package com.zentero.qcoinpay.utils;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES 加密: 密钥和向量都取自下单返回的 seckey
 */
public class AES128 {
	private final SecretKeySpec keySpec;
	private final IvParameterSpec ivSpec;
	private final String transformation;

	/**
	 * @param key            密钥, 长度须为 bits/8
	 * @param iv             初始向量(16字节)
	 * @param transformation 如 "AES/CBC/PKCS5Padding"
	 * @param bits           密钥位数
	 */
	public AES128(String key, String iv, String transformation, int bits) throws Exception {
		byte[] keyBytes = key.getBytes("UTF-8");
		if (keyBytes.length * 8 != bits) {
			throw new IllegalArgumentException("key must be " + bits + " bits");
		}
		this.keySpec = new SecretKeySpec(keyBytes, "AES");
		this.ivSpec = new IvParameterSpec(iv.getBytes("UTF-8"));
		this.transformation = transformation;
	}

	public byte[] encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
		return cipher.doFinal(text.getBytes("UTF-8"));
	}
}
