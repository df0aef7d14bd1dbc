/*
 * Resets CreditConfig, then runs PrefetchTask with the given context and intent and parses the
 * JSON it reports into PayConfig. LoginBridge starts it after a successful login.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.pay.config.CreditConfig;
import com.qihoo.gamecenter.sdk.pay.config.PayConfig;
import com.qihoo.gamecenter.sdk.support.handlers.PrefetchTask;

public class PrefetchModule implements ActionHandler.ContextHandler {
	private static final String prefetchTag = "Prefetch";

	@Override
	public void run(Context context, Intent intent, IDispatcherCallback qihooPaymentCallback) {
		SdkLog.logDebug(prefetchTag, "begin prefetch task... ");
		CreditConfig.reset();
		SdkLog.logDebug("start_pay_test", "PayPrefetch start:intent=" + intent);
		new PrefetchTask().run(context, intent, new IDispatcherCallback() {
			@Override
			public void onFinished(String resultJson) {
				// PayConfig changes only when PrefetchTask calls back, not when run returns.
				PayConfig.parseConfig(resultJson);
			}
		});
	}
}
