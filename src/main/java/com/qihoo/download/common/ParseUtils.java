/*
 * Converts between numbers and strings. The parse methods return 0 for empty or malformed input,
 * and in sandbox mode the SafeCheck assertions turn such input into a RuntimeException instead.
 */
package com.qihoo.download.common;

import android.text.TextUtils;

import com.qihoo.gamecenter.debug.QhSdkToggle;

public class ParseUtils {
    public static String longToString(Long l){
     String s=Long.toString(l);
     return s;
    }
    /**
     * Example: "42" gives 42, while "" or "4x" give 0 outside sandbox mode and throw a
     * RuntimeException inside it.
     */
    public static long parseLong(String temp) {
        if (!TextUtils.isEmpty(temp)) {
            try {
                return Long.parseLong(temp);
            } catch (NumberFormatException e) {
                SafeCheck.assertTrueWithMessage(false, e.toString());
                e.printStackTrace();
            }
        }
        SafeCheck.assertTrue(false);
        return 0L;
    }

    public static String intToString(int l){
        return Integer.toString(l);
    }
    public static int parseInt(String s){
        return parseIntRadix(s,10);
    }
    /**
     * Empty or null input returns 0 without any assertion; bad digits such as "1z" in radix 10
     * return 0 outside sandbox mode and throw inside it.
     */
    public static int parseIntRadix(String temp, int radix) {
        if (!TextUtils.isEmpty(temp)) {
            try {
                return Integer.parseInt(temp, radix);
            } catch (NumberFormatException e) {
                SafeCheck.assertTrueWithMessage(false, e.toString());
                e.printStackTrace();
                if (QhSdkToggle.getInstance().isSandBox()) {
                    throw e;
                }
            }
        }

        return 0;
    }
}
