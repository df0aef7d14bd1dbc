package com.yeepay.safekeyboard;

/**
 * Stand-in for the YeePay keyboard SDK's close icon (pressed state): a plain placeholder
 * PNG, a 24x24 solid dark grey (#424242) square, as the bytes the SDK hands out.
 */
public class PngClosePress {
    public static byte[] PNG = new byte[] {
            -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82,
            0, 0, 0, 24, 0, 0, 0, 24, 8, 6, 0, 0, 0, -32, 119, 61,
            -8, 0, 0, 0, 37, 73, 68, 65, 84, 120, -38, 99, 112, 114, 114, -6,
            79, 75, -52, 48, 106, -63, -88, 5, -93, 22, -116, 90, 48, 106, -63, -88,
            5, -93, 22, -116, 90, 48, 52, 44, 0, 0, 1, -81, -5, 110, 90, -37,
            124, -68, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126,
    };
}
