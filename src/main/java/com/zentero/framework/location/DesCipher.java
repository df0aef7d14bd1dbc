package com.zentero.framework.location;

import android.text.TextUtils;

import com.zentero.framework.util.ByteCodec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {
    private static final String TRANSFORMATION = "DES/CBC/PKCS5Padding";

    public static String decryptString(String src, String key) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(key)) {
            return "";
        }

        byte[] buffer = ByteCodec.decode(src);
        byte[] dataRet = decrypt(buffer, key.getBytes());
        if (null == dataRet) {
            return src;
        }
        return new String(dataRet);
    }

    public static String encryptString(String src, String key) {
        if (TextUtils.isEmpty(src) || TextUtils.isEmpty(key)) {
            return "";
        }
        byte[] dataRet = encrypt(src.getBytes(), key.getBytes());
        return ByteCodec.encode(dataRet);
    }

    public static byte[] encrypt(byte[] src, byte[] key) {
        try {
            if (null != src && src.length > 0) {
                IvParameterSpec iv = new IvParameterSpec(key);
                SecretKeySpec keySpec = new SecretKeySpec(key, "DES");

                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.ENCRYPT_MODE, keySpec, iv);

                return cipher.doFinal(src);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static byte[] decrypt(byte[] src, byte[] key) {
        try {
            if (null != src && src.length > 0) {
                IvParameterSpec iv = new IvParameterSpec(key);
                SecretKeySpec keySpec = new SecretKeySpec(key, "DES");
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.DECRYPT_MODE, keySpec, iv);
                return cipher.doFinal(src);
            }
        } catch (Exception e) {
        }
        return null;
    }
}
