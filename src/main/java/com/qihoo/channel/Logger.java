/*
 * Debug logging to standard output, switched by DEBUG. It has two dump helpers: one prints a byte
 * array as signed decimals, the other as hex.
 */
package com.qihoo.channel;

public class Logger {
    public static final boolean DEBUG = true;

    /**
     * Output happens only while DEBUG is true. Calling print directly bypasses the switch.
     */
    public static void log(String tag, String msg) {
        if (DEBUG) {
            print(tag, msg);
        }
    }

    /**
     * Only msg is written; tag does not appear in the output.
     */
    public static void print(String tag, String msg) {
        System.out.println(msg);
    }

    /**
     * A null array logs "bytes=null". An empty array logs only the length line. Otherwise the
     * signed values follow, each with a trailing space, so {-1,16} gives "bytes=-1 16 ".
     */
    public static void logBytes(String tag, byte[] bytes) {
        if (null != bytes) {
            int length = bytes.length;
            log(tag, "bytes.length=" + length);

            if (length > 0) {
                StringBuilder builder = new StringBuilder();
                builder.append("bytes=");
                for (int i = 0; i < bytes.length; i++) {
                    builder.append(bytes[i]);
                    builder.append(' ');
                }

                log(tag, builder.toString());
            }
        } else {
            log(tag, "bytes=null");
        }
    }

    public static void logHex(String tag, byte[] bytes) {
        if (null != bytes) {
            int length = bytes.length;
            log(tag, "bytes.length=" + length);

            if (length > 0) {
                StringBuilder builder = new StringBuilder();
                for (byte b : bytes) {
                    // Formatter prints a negative byte as its unsigned value, so {-1,10} gives
                    // "ff0a".
                    builder.append(String.format("%02x", b));
                }

                log(tag, builder.toString());
            }
        } else {
            log(tag, "bytes=null");
        }

    }
}
