/*
 * Maps payment type names to string stat codes in three numbering series and builds small JSON
 * payloads that carry a ui value. markStartTime stores one shared static timestamp, and
 * buildTimedSignedParams subtracts it from the current time. markStartTime must therefore be
 * called first; otherwise the elapsed value is measured from the epoch.
 */
package com.qihoo.gamecenter.sdk.pay.payutil;

import com.qihoo.gamecenter.sdk.common.utils.JsonUtils;
import com.qihoo.gamecenter.sdk.pay.config.CreditConfig;

import java.util.HashMap;
import java.util.Map;

public class PayStatHelper {

    public static final String ONE = "1";
    public static final String TWO = "2";
    public static final String THREE = "3";
    public static final String FOUR = "4";

    /**
     * Milliseconds since the epoch, written by markStartTime and zero until then; one static value
     * shared by every caller.
     */
    private static long startTime;

    /**
     * Comparisons ignore case, and an unknown or null type yields null. For the quick-pay type the
     * code depends on CreditConfig's card list: an empty list gives 17, otherwise 11.
     */
    public static String getPayTypeCodeV1(String type) {
        String code = null;
        if ("zfb".equalsIgnoreCase(type)) {
            code = "10";
        } else if ("JCARD".equalsIgnoreCase(type)) {
            code = "14";
        } else if ("MOBILE_CARD".equalsIgnoreCase(type)) {
            code = "13";
        } else if ("BANK_QUICKPAY".equalsIgnoreCase(type)) {
            if (CreditConfig.getCards().isEmpty()) {
                code = "17";
            } else {
                code = "11";
            }
        } else if ("360bi".equalsIgnoreCase(type)) {
            code = "15";
        }
        return code;
    }

    /**
     * Matches names the same way as the first series but with codes in the 20s and no quick-pay
     * entry, which falls through to null.
     */
    public static String getPayTypeCodeV2(String type) {
        String code = null;
        if ("zfb".equalsIgnoreCase(type)) {
            code = "20";
        } else if ("JCARD".equalsIgnoreCase(type)) {
            code = "24";
        } else if ("MOBILE_CARD".equalsIgnoreCase(type)) {
            code = "23";
        } else if ("360bi".equalsIgnoreCase(type)) {
            code = "25";
        }
        return code;
    }

    public static String getPayTypeCodeV3(String type) {
        String code = null;
        if ("zfb".equalsIgnoreCase(type)) {
            code = "30";
        } else if ("JCARD".equalsIgnoreCase(type)) {
            code = "34";
        } else if ("MOBILE_CARD".equalsIgnoreCase(type)) {
            code = "33";
        } else if ("360bi".equalsIgnoreCase(type)) {
            code = "35";
        }
        return code;
    }


    public static void markStartTime() {
        startTime = System.currentTimeMillis();
    }

    public static String buildTimedSignedParams(String ui) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ui", ui);
        // For example, a start mark at 1000 ms and a call at 1750 ms give t = 750.
        long cost = System.currentTimeMillis() - startTime;
        params.put("t", cost);

        return JsonUtils.mapToJson(params);
    }

    public static String buildSignedParams(String ui) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("ui", ui);

        return JsonUtils.mapToJson(params);
    }


}
