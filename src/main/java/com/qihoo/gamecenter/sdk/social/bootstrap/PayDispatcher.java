/*
 * Entry points into the pay module: dispatch runs a fresh PrefetchModule on the given intent, and
 * createDispatcher returns a new DispatcherPay on each call.
 */
package com.qihoo.gamecenter.sdk.social.bootstrap;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcher;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.pay.modules.PrefetchModule;

public class PayDispatcher {
	public static void dispatch(Context context, Intent data) {
		new PrefetchModule().run(context, data, null);
	}

	public static IDispatcher createDispatcher() {
		return new DispatcherPay();
	}
}
