package com.zentero.qcoinpay.utils;

import android.app.Activity;
import android.content.Intent;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.main.BindMobileAct;
import com.zentero.qcoinpay.main.BindMobileSmsAct;
import com.zentero.qcoinpay.main.MimaConfirmAct;
import com.zentero.qcoinpay.main.MimaSetAct;
import com.zentero.qcoinpay.main.MimaSetConfirmAct;
import com.zentero.qcoinpay.main.MimaSetResultAct;
import com.zentero.qcoinpay.main.WapAct;

/**
 * 在 QcoinActivity 中打开流程的下一个页面, 并负责结束流程。
 * 流程的页面共用 model.startTag, 参数随 Intent 传递
 */
public class PageLauncher {
	public static final String EXTRA_MODEL = "qcoin_model";
	public static final String EXTRA_SET_PASSWORD = "if_set_password";
	/** 为 true 时返回只关闭本页, 否则返回即退出整个流程 */
	public static final String EXTRA_CAN_GO_BACK = "can_go_back";
	public static final String EXTRA_MOBILE = "mobile";
	public static final String EXTRA_TOKEN = "token";
	public static final String EXTRA_SECKEY = "seckey";
	public static final String EXTRA_SEC = "sec";
	public static final String EXTRA_IS_RESET = "is_reset";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_URL = "url";

	private static Intent pageIntent(Activity from, Class<?> act, SetMPProcessModel model, boolean ifSetPassword) {
		Intent intent = new Intent(from, QcoinActivity.class);
		intent.putExtra(QcoinActivity.EXTRA_ACT, act.getSimpleName());
		intent.putExtra(RootActivity.EXTRA_START_TAG, model.startTag);
		intent.putExtra(EXTRA_MODEL, model);
		intent.putExtra(EXTRA_SET_PASSWORD, ifSetPassword);
		return intent;
	}

	/**
	 * 已绑定手机: 直接设置密码; 重置时先向该手机发短信验证身份
	 */
	public static void openSetPassword(QcoinActivity container, String mobile, SetMPProcessModel model) {
		if (model.isReset()) {
			openBindMobileSms(container, model, true, mobile, null, null, null, true);
		} else {
			openSetPasswordAfterBind(container, model, mobile);
		}
	}

	public static void openBindMobile(QcoinActivity container, SetMPProcessModel model, boolean ifSetPassword,
			String bindLabel, String bindSmsLabel) {
		Intent intent = pageIntent(container, BindMobileAct.class, model, ifSetPassword);
		intent.putExtra("bind_mobile_label", bindLabel);
		intent.putExtra("bind_mobile_sms_label", bindSmsLabel);
		container.startActivity(intent);
	}

	/**
	 * @param token  一次短信验证的凭证, 为 null 时页面先去申请
	 * @param seckey 签名密钥
	 */
	public static void openBindMobileSms(Activity from, SetMPProcessModel model, boolean ifSetPassword, String mobile,
			String token, String seckey, String bindSmsLabel, boolean isReset) {
		Intent intent = pageIntent(from, BindMobileSmsAct.class, model, ifSetPassword);
		intent.putExtra(EXTRA_MOBILE, mobile);
		intent.putExtra(EXTRA_TOKEN, token);
		intent.putExtra(EXTRA_SECKEY, seckey);
		intent.putExtra("bind_mobile_sms_label", bindSmsLabel);
		intent.putExtra(EXTRA_IS_RESET, isReset);
		intent.putExtra(EXTRA_CAN_GO_BACK, !isReset);
		from.startActivity(intent);
	}

	public static void openBindMobileWap(QcoinActivity container, SetMPProcessModel model, boolean ifSetPassword,
			String title, String url) {
		Intent intent = pageIntent(container, WapAct.class, model, ifSetPassword);
		intent.putExtra(EXTRA_TITLE, title);
		intent.putExtra(EXTRA_URL, url);
		container.startActivity(intent);
	}

	/**
	 * 打开输入新手机支付密码的页面
	 */
	public static void openSetPasswordAfterBind(Activity from, SetMPProcessModel model, String mobile) {
		Intent intent = pageIntent(from, MimaSetAct.class, model, true);
		intent.putExtra(EXTRA_MOBILE, mobile);
		from.startActivity(intent);
	}

	/**
	 * 修改密码前先验证原手机支付密码
	 */
	public static void openVerifyPassword(Activity from, SetMPProcessModel model) {
		Intent intent = pageIntent(from, MimaConfirmAct.class, model, true);
		intent.putExtra(EXTRA_CAN_GO_BACK, true);
		from.startActivity(intent);
	}

	public static void openConfirmPassword(Activity from, SetMPProcessModel model, String sec) {
		Intent intent = pageIntent(from, MimaSetConfirmAct.class, model, true);
		intent.putExtra(EXTRA_SEC, sec);
		intent.putExtra(EXTRA_CAN_GO_BACK, true);
		from.startActivity(intent);
	}

	public static void openSetPasswordResult(Activity from, SetMPProcessModel model) {
		from.startActivity(pageIntent(from, MimaSetResultAct.class, model, true));
	}

	/**
	 * 打开流程的起始检查(BlankAct), 用于设置页中的设置/忘记密码
	 */
	public static void openSetPasswordCheck(Activity from, SetMPProcessModel model) {
		Intent intent = new Intent(from, QcoinActivity.class);
		intent.putExtra(RootActivity.EXTRA_START_TAG, model.startTag);
		intent.putExtra("blank_caller", model.caller);
		intent.putExtra(EXTRA_SET_PASSWORD, true);
		intent.putExtra("if_reset", model.ifReset);
		from.startActivity(intent);
	}

	/**
	 * 把结果发给调用方并结束流程。下单前的设密流程(isSmsBind)由等待结果的 BlankAct 结束
	 */
	public static void endFlow(Activity activity, SetMPProcessModel model, Intent result) {
		if (result != null) {
			DisplayUtils.sendResult(activity, result, model.caller);
		}
		if (!model.isSmsBind()) {
			RootActivity.finishByTag(model.startTag);
		}
	}

	/**
	 * 用户退出流程: 设密流程报 set_state 400 / man_state 700, 绑定流程报 bind_state 1500
	 */
	public static void exitFlow(Activity activity, SetMPProcessModel model, boolean ifSetPassword) {
		Intent result = new Intent();
		if (ifSetPassword) {
			result.putExtra("set_state", ErrorBroadcaster.SET_CANCELED);
			result.putExtra("man_state", 700);
		} else {
			result.putExtra("bind_state", ErrorBroadcaster.BIND_CANCELED);
		}
		endFlow(activity, model, result);
	}

	/**
	 * 服务器拒绝时结束流程, 错误码随广播带回(如 1008 登录失效)
	 */
	public static void failFlow(Activity activity, SetMPProcessModel model, boolean ifSetPassword, ErrorModel error) {
		if (ifSetPassword) {
			ErrorBroadcaster.sendSetPasswordError(activity, error,
					model.isSmsBind() ? ErrorBroadcaster.SET_SMS_BIND_FAILED : ErrorBroadcaster.SET_FAILED, model.caller);
		} else {
			ErrorBroadcaster.sendBindMobileError(activity, error, ErrorBroadcaster.BIND_FAILED, model.caller);
		}
		endFlow(activity, model, null);
	}

	/**
	 * 标题栏返回: 流程中间的页面只关闭自己, 第一个页面退出流程
	 */
	public static void goBack(Activity activity, SetMPProcessModel model, boolean ifSetPassword) {
		if (activity.getIntent().getBooleanExtra(EXTRA_CAN_GO_BACK, false)) {
			activity.finish();
		} else {
			exitFlow(activity, model, ifSetPassword);
		}
	}
}
