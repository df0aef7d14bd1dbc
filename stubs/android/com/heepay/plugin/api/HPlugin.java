package com.heepay.plugin.api;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Heepay (汇付宝) payment plugin. No Heepay payee is on this device: pay() checks
 * the order string ("bankTradeCode,agentId,innerTradeCode,30") and keeps it, but nothing is paid,
 * so the order stays unpaid and the caller learns that from its own status query.
 */
public final class HPlugin {

    private static final String TAG = "HPlugin";
    private static String lastOrder;

    private HPlugin() {
    }

    public static void pay(Activity activity, String params) {
        String[] parts = params == null ? new String[0] : params.split(",");
        if (activity == null || parts.length != 4) {
            Log.w(TAG, "bad order: " + params);
            return;
        }
        lastOrder = params;
        Log.i(TAG, "order " + parts[0] + " of agent " + parts[1] + " left unpaid");
    }

    /** The last order handed to pay() (null when none). */
    public static String getLastOrder() {
        return lastOrder;
    }
}
