package com.qihoo.gamecenter.sdk.common.utils;

import android.util.Base64;

/**
 * Base64 for the SDK's ciphers. The flags are android.util.Base64's (DEFAULT, NO_WRAP, URL_SAFE ...),
 * and so are the results: encode gives bytes, encodeToString a String.
 */
public class Base64Utils {

    public static byte[] decode(byte[] input, int flags) {
        return Base64.decode(input, flags);
    }

    public static byte[] decode(String str, int flags) {
        return Base64.decode(str, flags);
    }

    public static byte[] encode(byte[] input, int flags) {
        return Base64.encode(input, flags);
    }

    public static String encodeToString(byte[] input, int flags) {
        return Base64.encodeToString(input, flags);
    }
}
