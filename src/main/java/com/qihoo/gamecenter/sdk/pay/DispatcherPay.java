package com.qihoo.gamecenter.sdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.IDispatcher;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.pay.component.CouponManager;
import com.qihoo.gamecenter.sdk.pay.modules.AccountSettingModule;
import com.qihoo.gamecenter.sdk.pay.modules.Pay;
import com.qihoo.gamecenter.sdk.pay.modules.PrefetchModule;

/**
 * Routes the pay function codes (those with bit 0x400) to their handlers: the cash desk
 * (1025, 1035 Alipay only, 1036 WeChat only) to {@link Pay}, the wallet and account settings
 * (1028 with a checked menu, 1030) to {@link AccountSettingModule}; the context side runs the pay
 * prefetch ({@link PrefetchModule}).
 */
public class DispatcherPay implements IDispatcher {

	private static final String TAG = "DispatcherPay";

	@Override
	public void startOutSDK(ActivityHost host, int functionCode, Intent param) {
		ActionHandler.ActivityHandler handler = null;
		switch (functionCode) {
		case 1025:
		case 1035:
		case 1036:
			handler = new Pay();
			break;
		case 1028:
		case 1030:
			handler = new AccountSettingModule();
			break;
		default:
			SdkLog.logWarn(TAG, "Unrecognized function code: " + functionCode);
			break;
		}
		if (handler != null) {
			handler.run(host, param);
		} else if (host instanceof Activity) {
			((Activity) host).finish();
		}
	}

	@Override
	public void execute(Context context, int functionCode, Intent param, IDispatcherCallback callback) {
		new PrefetchModule().run(context, param, callback);
	}

	/**
	 * Forgets the payment in flight, the held coupons and the progress dialog, e.g. when the pay
	 * screen closes because its dialog could not be shown.
	 */
	public static void reset() {
		PayState.INSTANCE.reset();
		CouponManager.INSTANCE.dismiss();
		CouponManager.INSTANCE.clear();
	}

	public static void clear() {
		reset();
	}
}
