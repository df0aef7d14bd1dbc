package com.yeepay.safekeyboard;

/**
 * Stand-in for the YeePay keyboard SDK's close icon (normal state): a plain placeholder
 * PNG, a 24x24 solid grey (#9E9E9E) square, as the bytes the SDK hands out.
 */
public class PngCloseNormal {
    public static byte[] PNG = new byte[] {
            -119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82,
            0, 0, 0, 24, 0, 0, 0, 24, 8, 6, 0, 0, 0, -32, 119, 61,
            -8, 0, 0, 0, 37, 73, 68, 65, 84, 120, -38, 99, -104, 55, 111, -34,
            127, 90, 98, -122, 81, 11, 70, 45, 24, -75, 96, -44, -126, 81, 11, 70,
            45, 24, -75, 96, -44, -126, -95, 97, 1, 0, 121, -74, 104, -101, 70, 87,
            29, -77, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126,
    };
}
