/*
 * Encrypts strings and decrypts byte arrays with DES in CBC mode with PKCS5 padding. Both the DES
 * key and the IV come from the UTF-8 bytes of the same key string, the IV being its first 8 bytes.
 * Every failure, including a key shorter than 8 bytes, a wrong key or bad padding, is caught,
 * printed and turned into a null result.
 */
package com.qihoo.channel;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES加密工具类
 *
 */
public class DesCipher {

    // 算法名称
    private static final String ALGORITHM_DES = "DES";
    // 算法名称/加密模式/填充方式
    private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";
    private static final String CHARSET = "UTF-8";

    /**
     * DES加密字符串
     *
     * @param data 待加密的字符串
     * @param key  加密私钥，长度不能够小于8位
     */
    public static byte[] encrypt(String data, String key) {
        byte[] bytes = null;
        // A null or empty string is never encrypted and yields null.
        if (data != null && data.length() > 0) {
            try {
                DESKeySpec desKey = new DESKeySpec(key.getBytes(CHARSET));
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM_DES);
                SecretKey secretKey = keyFactory.generateSecret(desKey);
                /*
                Mode 模式 CBC ECB CTS CFB OFB PCBC 等
                Padding 补码方式 PKCS5Padding 等
                 */
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                // The IV is the key's first 8 bytes, so a given key and plaintext always produce
                // the same ciphertext, and decrypt must use the identical key string.
                IvParameterSpec paramSpec = new IvParameterSpec(key.getBytes(CHARSET), 0, 8);
                /** 用密匙初始化Cipher对象 */
                cipher.init(Cipher.ENCRYPT_MODE, secretKey, paramSpec);
                bytes = cipher.doFinal(data.getBytes(CHARSET));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bytes;
    }

    /**
     * DES解密字符串
     *
     * @param data  待解密的字节数组
     * @param key   解密私钥，长度不能够小于8位
     */
    public static String decrypt(byte[] data, String key) {
        String text = null;
        // Only null data is skipped here; bad ciphertext is caught below and still returns null.
        if (data != null) {
            try {
                DESKeySpec desKey = new DESKeySpec(key.getBytes(CHARSET));
                SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(ALGORITHM_DES);
                SecretKey secretKey = keyFactory.generateSecret(desKey);
                /*
                Mode 模式 CBC ECB CTS CFB OFB PCBC
                Padding 补码方式 PKCS5Padding
                 */
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                IvParameterSpec paramSpec = new IvParameterSpec(key.getBytes(CHARSET), 0, 8);
                /** 用密匙初始化Cipher对象 */
                cipher.init(Cipher.DECRYPT_MODE, secretKey, paramSpec);
                // doFinal removes the PKCS5 padding; a wrong key or a truncated payload usually
                // fails the padding check, which lands in the catch block.
                byte[] bytes = cipher.doFinal(data);
                text = new String(bytes, CHARSET);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return text;
    }
}
