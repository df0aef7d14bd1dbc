package com.zentero.qcoinpay.utils;

import android.content.Context;
import android.content.Intent;

import com.zentero.qcoinpay.json.models.ErrorModel;

/**
 * 把流程的失败结果广播给调用方(action 为 包名+caller)
 * <p>
 * 状态码: set_state 300 成功 / 400 用户取消 / 500 设置失败 / 600 短信绑定下设置失败;
 * bind_state 1500 用户取消 / 1600 绑定失败 / 1700 已绑定;
 * create_order_state 1100 下单成功 / 1200 下单失败
 */
public class ErrorBroadcaster {

	public static final int SET_SUCCESS = 300;
	public static final int SET_CANCELED = 400;
	public static final int SET_FAILED = 500;
	public static final int SET_SMS_BIND_FAILED = 600;
	public static final int BIND_CANCELED = 1500;
	public static final int BIND_FAILED = 1600;
	public static final int BIND_DONE = 1700;
	public static final int ORDER_CREATED = 1100;
	public static final int ORDER_FAILED = 1200;

	private static Intent errorIntent(ErrorModel model) {
		Intent intent = new Intent();
		if (model != null) {
			intent.putExtra("pc_error_code", model.pcErrorCode);
			intent.putExtra("uc_error_code", model.ucErrorCode);
			intent.putExtra("error_msg", model.errorMsg);
		}
		return intent;
	}

	/**
	 * @param who 出错的环节: 500/600 设置失败, 1500 用户取消, 其余(900 查询失败, 1900 网络错误)按设置失败报
	 */
	public static void sendSetPasswordError(Context context, ErrorModel model, int who, String caller) {
		int state;
		if (who == SET_FAILED || who == SET_SMS_BIND_FAILED) {
			state = who;
		} else if (who == BIND_CANCELED) {
			state = SET_CANCELED;
		} else {
			state = SET_FAILED;
		}
		Intent intent = errorIntent(model);
		intent.putExtra("set_state", state);
		DisplayUtils.sendResult(context, intent, caller);
	}

	/**
	 * @param who 1500 用户取消, 其余按绑定失败(1600)报
	 */
	public static void sendBindMobileError(Context context, ErrorModel model, int who, String caller) {
		Intent intent = errorIntent(model);
		intent.putExtra("bind_state", who == BIND_CANCELED ? BIND_CANCELED : BIND_FAILED);
		DisplayUtils.sendResult(context, intent, caller);
	}

	public static void sendCreateOrderError(Context context, ErrorModel model, String caller) {
		Intent intent = errorIntent(model);
		intent.putExtra("create_order_state", ORDER_FAILED);
		DisplayUtils.sendResult(context, intent, caller);
	}

	public static void sendAlreadyBound(Context context, String caller) {
		Intent intent = new Intent();
		intent.putExtra("bind_state", BIND_DONE);
		DisplayUtils.sendResult(context, intent, caller);
	}
}
