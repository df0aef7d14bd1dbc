package com.zentero.qcoinpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.SDKVersion;
import com.zentero.framework.http.RequestParams;
import com.zentero.qcoinpay.common.ApiUrls;
import com.zentero.qcoinpay.main.MimaAct;
import com.zentero.qcoinpay.session.LoginSession;
import com.zentero.qcoinpay.utils.Md5Utils;

/**
 * 青币支付模块对宿主的入口。各流程的结果以广播返回, action 为 包名+caller
 */
public class QcoinUtil {

	/** 默认与宿主设置的相同: 按 SDK 版本号命名的模块资源包 */
	private static String resFullPath = "360sdk_res/res_" + SDKVersion.SDK_NEW_VERSION_CODE + "_7.dat";

	/**
	 * @param path 模块图片所在的打包资源(assets 下的路径)
	 */
	public static void setResFullPath(String path) {
		resFullPath = path;
	}

	public static String getResFullPath() {
		return resFullPath;
	}

	private static Intent blankIntent(Activity activity, String qid, String qCookie, String tCookie,
			String caller, String loadingHint) {
		LoginSession.set(qid, qCookie, tCookie);
		Intent intent = new Intent(activity, QcoinActivity.class);
		intent.putExtra("blank_caller", caller);
		intent.putExtra("loading_hint", loadingHint);
		return intent;
	}

	/**
	 * 创建青币交易; 未设手机支付密码时先进入设置流程。结果: create_order_state 1100 及 qcoin_trade_id
	 */
	public static void createOrderProcess(Activity activity, String payAmount, String orderAmount,
			String rebateAmount, String actId, String qid, String qCookie, String tCookie, String caller,
			String loadingHint) {
		Intent intent = blankIntent(activity, qid, qCookie, tCookie, caller, loadingHint);
		intent.putExtra("if_c_order", "Y");
		intent.putExtra("create_pay_amount", payAmount);
		intent.putExtra("create_order_amount", orderAmount);
		intent.putExtra("create_rebate_amount", rebateAmount);
		intent.putExtra("act_id", actId);
		activity.startActivity(intent);
	}

	/**
	 * 设置(isModify 为 true 时重置)手机支付密码。结果: set_state / man_state
	 */
	public static void setMobilePwd(Activity activity, String qid, String qCookie, String tCookie,
			boolean isModify, String caller, String loadingHint) {
		Intent intent = blankIntent(activity, qid, qCookie, tCookie, caller, loadingHint);
		intent.putExtra("if_set_password", true);
		intent.putExtra("if_reset", isModify ? "Y" : "N");
		activity.startActivity(intent);
	}

	/**
	 * 只绑定手机。结果: bind_state
	 *
	 * @param bindLabel    手机号页的提示, 为空用默认
	 * @param bindSmsLabel 验证码页的提示, 为空用默认
	 * @param ifReset      "Y" 为更换已绑定的手机
	 */
	public static void bindPhoneNunmber(Activity activity, String qid, String qCookie, String tCookie,
			String caller, String bindLabel, String bindSmsLabel, String ifReset) {
		Intent intent = blankIntent(activity, qid, qCookie, tCookie, caller, null);
		intent.putExtra("if_set_password", false);
		intent.putExtra("if_reset", ifReset);
		intent.putExtra("bind_mobile_label", bindLabel);
		intent.putExtra("bind_mobile_sms_label", bindSmsLabel);
		activity.startActivity(intent);
	}

	/**
	 * 打开手机支付密码设置页(设置/修改/忘记)。结果同 setMobilePwd
	 */
	public static void openMobilePwdSetting(Activity activity, String qid, String qCookie, String tCookie,
			String caller) {
		Intent intent = blankIntent(activity, qid, qCookie, tCookie, caller, null);
		intent.putExtra(QcoinActivity.EXTRA_ACT, MimaAct.class.getSimpleName());
		activity.startActivity(intent);
	}

	/**
	 * 后台验证手机支付密码(须在主线程调用), 成功时 record 带 token
	 */
	public static void verifyQCoinMobilePwdAsync(Context context, QcoinBaseResponseHandler handler,
			String payPwd, String qid, String qCookie, String tCookie) {
		LoginSession.set(qid, qCookie, tCookie);
		String pwdMd5;
		try {
			pwdMd5 = Md5Utils.md5(payPwd);
		} catch (Exception e) {
			pwdMd5 = "";
		}
		RequestParams params = new RequestParams();
		params.putParam("mobile_pwd_md5", pwdMd5);
		new RequestSender(context).post(ApiUrls.VERIFY_MOBILE_PASSWORD, params, handler);
	}
}
