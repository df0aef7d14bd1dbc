package com.zentero.framework.location;

import java.util.Locale;
import java.util.regex.Pattern;

public final class MacAddress {

    private MacAddress() {
    }

    private static final Pattern MAC_PATTERN = Pattern.compile("([0-9a-f]{12})");

    public static String normalizeMac(String mac) {
        if (mac == null) {
            return "";
        }
        if (isMacFormat(mac)) {
            return mac;
        }
        String newMac = mac.toLowerCase(Locale.US).replace(":", "").replace(
                "-", "").replace(".", "");
        if (isMacFormat(newMac)) {
            return newMac;
        }
        return "";
    }

    private static boolean isMacFormat(String s) {
        return MAC_PATTERN.matcher(s).matches();
    }
}
