/*
 * Shared constants for the channel code: buffer sizes, seeds, key settings, channel name strings
 * and four-byte magic markers.
 */
package com.qihoo.channel;

/**
 * Interface fields are implicitly public static final, so they are read straight off the
 * interface.
 */
public interface ChannelConstants {
    int DEFAULT_SIZE = 180;
    int BUFFER_SIZE = 512;
    int MAX_BUFFER_SIZE = 1024;

    /**
     * 0x2C is 44 bytes.
     */
    int HEADER_SIZE = 0x2C;

    /**
     * SIGNATURE_SEED and HASH_SEED hold the same value. Its bytes match CHANNEL_BLOCK_MAGIC in
     * order.
     */
    int SIGNATURE_SEED = 0x1499E9D1;
    int HASH_SEED = 0x1499e9d1;
    /**
     * This is above Integer.MAX_VALUE, so it is stored as a negative int. Its bytes match
     * MD5_MAGIC in order.
     */
    int CHECKSUM_SEED = 0x90CCC50B;

    int KEY_LENGTH = 32;
    String DES_KEY = "CHANGEME"; // 必须是8位

    String CHARSET_NAME = "UTF-8";

    byte XOR_SHIFT = 0x60;

    String CHANNEL_PREFIX = "qch_";

    String DEFAULT_CHANNEL = "default";
    String ERROR_CHANNEL = "err";

    byte[] V2_SIGNING_MAGIC = {0x1A, (byte) 0x87, 0x09, 0x71};
    // "\x14\x99\xE9\xD1"
    byte[] CHANNEL_BLOCK_MAGIC = {0x14, (byte) 0x99, (byte) 0xE9, (byte) 0xD1};

    byte[] BEGIN_MAGIC = {(byte) 0xF6, (byte) 0x9B, 0x61, 0x13}; // "\xF6\x9B\x61\x13"
    byte[] END_MAGIC = {0x14, (byte) 0xCC, 0x3B, 0x75}; // "\x14\xCC\x3B\x75"
    byte[] MD5_MAGIC = {(byte) 0x90, (byte) 0xCC, (byte) 0xC5, (byte) 0x0B}; // "\x90\xCC\xC5\x0B"

    /**
     * Each of these static interface methods returns 4, the length of every magic array here.
     */
    int MAGIC_LENGTH = computeMagicLength();

    static int computeMagicLength() {
        return 4;
    }

    int SIZE_FIELD_LENGTH = computeSizeFieldLength() ;

    static int computeSizeFieldLength() {
        return 4;
    }

    int PADDING_LENGTH = computePaddingLength();

    static int computePaddingLength() {
        return 4;
    }
}
