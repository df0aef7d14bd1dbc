/*
 * Static helpers that turn little-endian bytes into an int or a long, turn a short into two
 * little-endian bytes, and find a byte pattern in a byte array. indexOf runs a Knuth-Morris-Pratt
 * search using the prefix table built by computeFailureTable.
 */
package com.qihoo.channel;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class ByteUtils {
    public static byte[] shortToBytes(
            short value) {
        ByteBuffer buffer = ByteBuffer.allocate(2);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(value);
        return buffer.array();
    }

    /**
     * value must hold exactly 8 bytes. More bytes overflow the put, and fewer leave the flipped
     * limit too small for getLong. For example, {1,0,0,0,0,0,0,0} gives 1.
     */
    public static long bytesToLong(byte[] value) {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(value, 0, value.length);
        ((Buffer) buffer).flip();
        long ret = buffer.getLong();
        return ret;
    }

    /**
     * failure[i] is the length of the longest proper prefix of pattern[0..i] that is also a suffix
     * of it. For example, {1,2,1,2} gives {0,0,1,2}.
     */
    private static int[] computeFailureTable(byte[] pattern) {
        int[] failure = new int[pattern.length];
        int j = 0;
        for (int i = 1; i < pattern.length; i++) {
            while (j > 0 && pattern[j] != pattern[i]) {
                j = failure[j - 1];
            }

            if (pattern[j] == pattern[i]) {
                j++;
            }

            failure[i] = j;
        }
        return failure;
    }

    /**
     * Returns the start of the first match, or -1. Empty data returns early. A non-empty pattern
     * is expected, because pattern[0] is read.
     */
    public static int indexOf(byte[] data, byte[] pattern) {
        int index = -1;
        if (data.length == 0) return -1;

        // Compute the failure table
        int[] failure = computeFailureTable(pattern);
        int j = 0;

        for (int i = 0; i < data.length; i++) {
            // On a mismatch the match length falls back through the table, so data bytes are never
            // read twice.
            while (j > 0 && pattern[j] != data[i]) {
                j = failure[j - 1];
            }

            if (pattern[j] == data[i]) {
                j++;
            }

            if (j == pattern.length) {
                // The match ends at i. A 3-byte pattern ending at i=5 starts at 3.
                index = i - pattern.length + 1;
                return index;
            }
        }

        return index;
    }

    /**
     * value must hold exactly 4 bytes. For example, {1,1,0,0} gives 257.
     */
    public static int bytesToInt(byte[] value) {
        ByteBuffer buffer = ByteBuffer.allocate(4);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(value, 0, value.length);
        ((Buffer) buffer).flip();
        int ret = buffer.getInt();
        return ret;
    }
}
