/*
 * Encrypts and decrypts UTF-8 text with DES in CBC mode, and wraps the resulting bytes in Base64
 * and URL encoding for transport. The two cipher factories build a fresh Cipher on each call. The
 * byte-level methods run that Cipher, and the Base64 and URL helpers chain onto them: encryptUrl
 * goes from text to cipher bytes to Base64 to URL-encoded form, and decryptUrl walks the same
 * steps backwards. Every helper catches its own exceptions, logs them through SdkLog under the
 * EncryptUtil tag and returns null. A null or empty input also yields null, so a null from any
 * stage carries through the rest of the chain.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * DES/CBC/PKCS5: the key's first 8 bytes are the DES key and also the IV, so longer keys work too.
 */
public class DesCrypto
{
    private static final String UTF8 = "UTF-8";
    private static final String logTag = "EncryptUtil";

    /**
     * Mode 2 is Cipher.DECRYPT_MODE. The key string must encode to at least 8 UTF-8 bytes, or
     * DESKeySpec and IvParameterSpec both reject it.
     */
    public static Cipher decryptCipher(String key) throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException, NoSuchPaddingException, InvalidAlgorithmParameterException {
        DESKeySpec keySpec = new DESKeySpec(key.getBytes("UTF-8"));
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);

        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        IvParameterSpec paraSpec = new IvParameterSpec(key.getBytes("UTF-8"), 0, 8);
        cipher.init(2, secretKey, paraSpec);
        return cipher;
    }

    /**
     * Mirror of decryptCipher using mode 1, Cipher.ENCRYPT_MODE; both sides must be given the same
     * key string.
     */
    public static Cipher encryptCipher(String key) throws InvalidKeyException, UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchPaddingException, InvalidAlgorithmParameterException, InvalidKeySpecException {
        DESKeySpec desKey = new DESKeySpec(key.getBytes("UTF-8"));
        SecretKey secretKey = SecretKeyFactory.getInstance("DES").generateSecret(desKey);

        Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
        IvParameterSpec paraSpec = new IvParameterSpec(key.getBytes("UTF-8"), 0, 8);
        cipher.init(1, secretKey, paraSpec);
        return cipher;
    }

    public static String decryptBase64(String data, String key) {
        return decryptBytes(decodeBase64(data), key);
    }

    /**
     * A null buffer returns null without building a cipher. Input that is not a whole number of
     * 8-byte blocks, or whose padding does not check out, makes doFinal throw; that is logged and
     * null is returned.
     */
    public static String decryptBytes(byte[] buf, String key) {
        String ret = null;
        try {
            if (buf != null) {
                Cipher ex = decryptCipher(key);
                byte[] out = ex.doFinal(buf);
                ret = new String(out, "UTF-8");
            }
        } catch (Exception e) {
            SdkLog.logError(logTag, e.toString());
        }

        return ret;
    }

    public static byte[] decodeBase64(String base64Str)
    {
        byte[] ret = null;
        try {
            if ((base64Str != null) && (base64Str.length() > 0))
                ret = Base64Utils.decode(base64Str, Base64.NO_WRAP);
        } catch (Exception e) {
            SdkLog.logError(logTag, e.toString());
        }
        return ret;
    }

    /**
     * PKCS5 padding always adds 1 to 8 bytes, so the output is the input length rounded up to the
     * next multiple of 8: "abc" gives 8 bytes and an 8-byte string gives 16. Empty text returns
     * null, not a single padding block.
     */
    public static byte[] encryptBytes(String data, String key)
    {
        byte[] ret = null;
        try {
            if ((data != null) && (data.length() > 0)) {
                Cipher ex = encryptCipher(key);
                byte[] inBuf = data.getBytes("UTF-8");
                ret = ex.doFinal(inBuf);
            }
        } catch (Exception e) {
            SdkLog.logError(logTag, e.toString());
        }
        return ret;
    }

    public static String encodeBase64(byte[] buf)
    {
        String ret = null;
        try {
            if (buf != null) {
                ret = Base64Utils.encodeToString(buf, Base64.NO_WRAP);
            }
        } catch (Exception e) {
            SdkLog.logError(logTag, e.toString());
        }
        return ret;
    }

    public static String encryptToBase64(String s, String key) {
        return encodeBase64(encryptBytes(s, key));
    }

    /**
     * URLDecoder also turns '+' into a space, so a Base64 string must have been URL-encoded before
     * it reaches here, or its '+' characters are lost.
     */
    public static String urlDecode(String s)
    {
        String ret = null;
        try {
            if ((s != null) && (s.length() > 0))
                ret = URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            SdkLog.logError(logTag, e.toString());
        }
        return ret;
    }

    public static String urlEncode(String s)
    {
        String ret = null;
        try {
            if ((s != null) && (s.length() > 0))
                ret = URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            SdkLog.logError(logTag, e.toString());
        }
        return ret;
    }

    public static String decryptUrl(String inEncrypt, String key)
    {
        String str = urlDecode(inEncrypt);
        return decryptBase64(str, key);
    }

    /**
     * Base64 output can contain '+', '/' and '=', which urlEncode escapes (for example '+' becomes
     * %2B) so the result can sit in a query string.
     */
    public static String encryptUrl(String inEncrypt, String key)
    {
        String str = encryptToBase64(inEncrypt, key);
        return urlEncode(str);
    }
}
