package com.qihoo.gamecenter.sdk.common;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;

/**
 * Reports the steps of a payment (order_ali_start, pay_weixin_start, order_daikou_succ …) as
 * statistics events.
 */
public class PayStatsReporter {

	private static final String EVENT_PREFIX = "360sdk_pay_step_";

	/**
	 * @param enabled  whether the step is reported at all
	 * @param step     the step's name
	 * @param finished whether the step ends the flow (its success then counts)
	 * @param success  the outcome of a finishing step
	 * @param reason   why it failed, or null
	 */
	public static void report(Activity activity, boolean enabled, String step, boolean finished, boolean success,
			String reason) {
		if (!enabled || TextUtils.isEmpty(step)) {
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		if (finished) {
			params.put("result", success ? "1" : "0");
		}
		if (!TextUtils.isEmpty(reason)) {
			params.put("reason", reason);
		}
		LoginStat.onEvent(activity, EVENT_PREFIX + step, params);
	}
}
