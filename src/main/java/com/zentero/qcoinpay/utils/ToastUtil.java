package com.zentero.qcoinpay.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 青币支付模块的提示(可以用 Application Context 弹出)
 */
public class ToastUtil {

	public static void show(Context context, String msg) {
		showAt(context, msg, Gravity.CENTER);
	}

	public static void showToast(Context context, String msg) {
		show(context, msg);
	}

	public static void showAt(Context context, String msg, int gravity) {
		if (context == null || TextUtils.isEmpty(msg)) {
			return;
		}
		Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		toast.setGravity(gravity, 0, gravity == Gravity.BOTTOM
				? context.getResources().getDisplayMetrics().heightPixels / 5 : 0);
		toast.show();
	}
}
