package com.zentero.framework.util;

/**
 * 把加密结果编码为可作为表单值发送的文本
 */
public final class EncodeUtils {

    private EncodeUtils() {
    }

    public static String encode(byte[] data) {
        return ByteCodec.encode(data);
    }
}
