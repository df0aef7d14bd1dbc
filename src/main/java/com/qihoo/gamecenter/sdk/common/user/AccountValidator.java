/*
 * Static checks that classify and validate account strings. getAccountType tries the email pattern
 * first, then the phone check through normalizePhone, and otherwise reports TYPE_OTHER. The
 * remaining helpers are standalone whole-string regex and character-set tests.
 */
package com.qihoo.gamecenter.sdk.common.user;

import android.text.TextUtils;

import java.util.regex.Pattern;

public class AccountValidator {
    /**
     * The type codes are distinct bits (1, 2, 4), but getAccountType returns exactly one of them.
     */
    public static final int TYPE_EMAIL = 1;
    public static final int TYPE_PHONE = 2;
    public static final int TYPE_OTHER = 4;

    private static final String TAG = "AccountUtils";

    private static final String COUNTRY_CODE_CN = "+86";
    private static final int PHONE_LENGTH = 11;
    private static final String USERNAME_PATTERN = "^[0-9a-zA-Z\\u4e00-\\u9fa5_.]+$";
    private static final String ALPHANUMERIC_PATTERN = "[a-z0-9A-Z]+";
    private static final String ALNUM_UNDERSCORE_DOT_PATTERN = "[a-z0-9A-Z_.]+";
    private static final String EMAIL_PATTERN = "^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w{2,3}){1,3})$";

    /**
     * Email is tested before phone. An exception from either check leaves the result at
     * TYPE_OTHER.
     */
    public static int getAccountType(String username) {
        int type = TYPE_OTHER;
        try {
            if (isEmail(username)) {
                type = TYPE_EMAIL;
            } else if (isPhone(username)) {
                type = TYPE_PHONE;
            }
        } catch (Exception e) {
        }
        return type;
    }

    /**
     * Returns the trimmed number without a leading +86 when what remains is exactly 11 digits
     * starting with 1, and null otherwise; " +8613800000000 " becomes "13800000000", while
     * "23800000000" gives null.
     */
    public static String normalizePhone(String phoneNumber) {
        String result = null;
        if (phoneNumber != null) {
            phoneNumber = phoneNumber.trim();
            if (phoneNumber.startsWith(COUNTRY_CODE_CN)) {
                phoneNumber = phoneNumber.substring(3);
            }
            if (phoneNumber.length() == PHONE_LENGTH
                    && phoneNumber.charAt(0) == '1' && isAllDigits(phoneNumber)) {
                result = phoneNumber;
            }
        }
        return result;
    }

    /**
     * s must not be null, since toCharArray is called on it directly. Returns true as soon as any
     * one of the eight listed characters appears.
     */
    public static boolean containsInvalidChars(String s) {
        char[] chars = s.toCharArray();
        for (char ch : chars) {
            if (ch == '=' || ch == '%' || ch == '<' || ch == '>' || ch == '\'' || ch == '"'
                    || ch == '&' || ch == '^') return true;
        }
        return false;
    }

    /**
     * Null and empty strings return false. Character.isDigit also accepts non-ASCII digits.
     */
    public static boolean isAllDigits(String text) {
        if (!TextUtils.isEmpty(text)) {
            int n = text.length() - 1;
            for (; n >= 0; --n) {
                if (!Character.isDigit(text.charAt(n))) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    public static boolean isEmail(String text) {
        boolean b = true;
        if (TextUtils.isEmpty(text)) {
            b = false;
        } else {
            b = Pattern.matches(EMAIL_PATTERN, text);
        }
        return b;
    }

    public static boolean isPhone(String text) {
        return !TextUtils.isEmpty(normalizePhone(text));
    }

    /**
     * text must not be null for Pattern.matches. The whole string must match, so an empty string
     * returns false.
     */
    public static boolean isAlnumUnderscoreDot(String text) {
        boolean b = false;
        b = Pattern.matches(ALNUM_UNDERSCORE_DOT_PATTERN, text);
        return b;
    }

    public static boolean isUsername(String text) {
        return Pattern.matches(USERNAME_PATTERN, text);
    }

    public static boolean isAlphanumeric(String str) {
        return Pattern.matches(ALPHANUMERIC_PATTERN, str);
    }
}
