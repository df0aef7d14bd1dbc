package com.zentero.qcoinpay.common;

import java.util.EnumMap;

/**
 * 青币支付模块界面上的文字
 */
public class MessageStrings {

	public enum StringKey {
		alipay_wap_error, bind_mobile, bind_mobile_hint1, confirm, confirm_mobile_pwd, enter_identify,
		enter_mobile_hint, error_set_pwd_none, forget_mobile_pwd, get_identify, goback, has_bind_mobile,
		identify_sended, identify_sended_reset, illegal_input_loopdown, illegal_input_loopup,
		illegal_input_other, illegal_input_repeat, input_mobile_pwd_to_validate_identity,
		mobile_phone_number, mobile_pwd, mobile_pwd_hint, mobile_pwd_hint1, mobile_pwd_hint3,
		modify_mobile_pwd, mp_check_fail, next_step, request_setpwd_fail, set_confirm_mobile_pwd,
		set_mobile_pwd, set_mobile_pwd_succ, tip_answer_des_new, tip_logname, tip_logpwd,
		tip_pwd_des_new, tip_setpay_pwd, tip_setsafe_answer, tip_setsafe_question, tip_sure_commit,
		tip_surepay_pwd, user_cancel_loading, user_login_error, validate_code, validate_phone_number,
		version_start,
		// 以下为支付页、重置密码、短信验证码及密码校验所用
		loading, get_identify_again, sms_send_fail, mobile_exist, error_pwd_length, error_pwd_differ,
		error_pwd_same_login, error_pwd_same_name, pay_title, order_amount, account_balance, pay_confirm,
		pay_with_mobile_pwd, pay_with_qcoin_pwd, balance_not_enough, need_set_pay_pwd,
		need_set_mobile_pwd, set_pay_pwd, forget_pay_pwd, reset_pay_pwd, reset_by_question,
		reset_by_sms, new_pay_pwd, pay_submitted, pay_unpaid, pay_failed, request_fail, exit_pay
	}

	private static final EnumMap<StringKey, String> TEXTS = new EnumMap<StringKey, String>(StringKey.class);

	static {
		TEXTS.put(StringKey.alipay_wap_error, "页面加载失败");
		TEXTS.put(StringKey.bind_mobile, "绑定手机");
		TEXTS.put(StringKey.bind_mobile_hint1, "为了您的账户安全，请先绑定手机号");
		TEXTS.put(StringKey.confirm, "确认");
		TEXTS.put(StringKey.confirm_mobile_pwd, "验证手机支付密码");
		TEXTS.put(StringKey.enter_identify, "请输入验证码");
		TEXTS.put(StringKey.enter_mobile_hint, "请输入手机号");
		TEXTS.put(StringKey.error_set_pwd_none, "请填写完整的信息");
		TEXTS.put(StringKey.forget_mobile_pwd, "忘记手机支付密码");
		TEXTS.put(StringKey.get_identify, "获取验证码");
		TEXTS.put(StringKey.goback, "返回");
		TEXTS.put(StringKey.has_bind_mobile, "您已绑定手机");
		TEXTS.put(StringKey.identify_sended, "验证码已发送至手机：");
		TEXTS.put(StringKey.identify_sended_reset, "为验证身份，验证码已发送至手机：");
		TEXTS.put(StringKey.illegal_input_loopdown, "密码不能为连续递减的数字");
		TEXTS.put(StringKey.illegal_input_loopup, "密码不能为连续递增的数字");
		TEXTS.put(StringKey.illegal_input_other, "密码过于简单，请重新输入");
		TEXTS.put(StringKey.illegal_input_repeat, "密码不能为相同的数字");
		TEXTS.put(StringKey.input_mobile_pwd_to_validate_identity, "请输入手机支付密码，以验证身份");
		TEXTS.put(StringKey.mobile_phone_number, "手机号");
		TEXTS.put(StringKey.mobile_pwd, "手机支付密码");
		TEXTS.put(StringKey.mobile_pwd_hint, "设置手机支付密码后，支付时输入6位数字密码即可完成支付");
		TEXTS.put(StringKey.mobile_pwd_hint1, "请设置6位数字的手机支付密码");
		TEXTS.put(StringKey.mobile_pwd_hint3, "请再次输入手机支付密码");
		TEXTS.put(StringKey.modify_mobile_pwd, "修改手机支付密码");
		TEXTS.put(StringKey.mp_check_fail, "两次输入的密码不一致，请重新输入");
		TEXTS.put(StringKey.next_step, "下一步");
		TEXTS.put(StringKey.request_setpwd_fail, "请求失败，请稍后重试");
		TEXTS.put(StringKey.set_confirm_mobile_pwd, "确认手机支付密码");
		TEXTS.put(StringKey.set_mobile_pwd, "设置手机支付密码");
		TEXTS.put(StringKey.set_mobile_pwd_succ, "手机支付密码设置成功");
		TEXTS.put(StringKey.tip_answer_des_new, "密保答案用于找回支付密码，请牢记");
		TEXTS.put(StringKey.tip_logname, "账号：");
		TEXTS.put(StringKey.tip_logpwd, "请输入登录密码");
		TEXTS.put(StringKey.tip_pwd_des_new, "支付密码为6-18位，不能与登录密码相同");
		TEXTS.put(StringKey.tip_setpay_pwd, "请设置支付密码");
		TEXTS.put(StringKey.tip_setsafe_answer, "密保答案");
		TEXTS.put(StringKey.tip_setsafe_question, "密保问题");
		TEXTS.put(StringKey.tip_sure_commit, "确认提交");
		TEXTS.put(StringKey.tip_surepay_pwd, "请再次输入支付密码");
		TEXTS.put(StringKey.user_cancel_loading, "用户取消");
		TEXTS.put(StringKey.user_login_error, "登录失败，请重新登录");
		TEXTS.put(StringKey.validate_code, "验证码");
		TEXTS.put(StringKey.validate_phone_number, "验证手机号");
		TEXTS.put(StringKey.version_start, "版本：");
		TEXTS.put(StringKey.loading, "正在加载，请稍候...");
		TEXTS.put(StringKey.get_identify_again, "重新获取(%d)");
		TEXTS.put(StringKey.sms_send_fail, "验证码发送失败，请稍后重试");
		TEXTS.put(StringKey.mobile_exist, "该手机号已绑定其他账号");
		TEXTS.put(StringKey.error_pwd_length, "支付密码应为6-18位");
		TEXTS.put(StringKey.error_pwd_differ, "两次输入的支付密码不一致");
		TEXTS.put(StringKey.error_pwd_same_login, "支付密码不能与登录密码相同");
		TEXTS.put(StringKey.error_pwd_same_name, "支付密码不能与账号相同");
		TEXTS.put(StringKey.pay_title, "青币支付");
		TEXTS.put(StringKey.order_amount, "支付金额：");
		TEXTS.put(StringKey.account_balance, "青币余额：");
		TEXTS.put(StringKey.pay_confirm, "确认支付");
		TEXTS.put(StringKey.pay_with_mobile_pwd, "请输入手机支付密码完成支付");
		TEXTS.put(StringKey.pay_with_qcoin_pwd, "请输入青币支付密码");
		TEXTS.put(StringKey.balance_not_enough, "青币余额不足，请选择其他支付方式");
		TEXTS.put(StringKey.need_set_pay_pwd, "为了您的资金安全，请先设置青币支付密码");
		TEXTS.put(StringKey.need_set_mobile_pwd, "为了您的资金安全，请先设置手机支付密码");
		TEXTS.put(StringKey.set_pay_pwd, "设置支付密码");
		TEXTS.put(StringKey.forget_pay_pwd, "忘记支付密码？");
		TEXTS.put(StringKey.reset_pay_pwd, "重置支付密码");
		TEXTS.put(StringKey.reset_by_question, "通过密保问题重置");
		TEXTS.put(StringKey.reset_by_sms, "通过短信验证码重置");
		TEXTS.put(StringKey.new_pay_pwd, "请输入新的支付密码");
		TEXTS.put(StringKey.pay_submitted, "支付请求已提交");
		TEXTS.put(StringKey.pay_unpaid, "订单尚未支付成功");
		TEXTS.put(StringKey.pay_failed, "支付失败");
		TEXTS.put(StringKey.request_fail, "网络请求失败，请稍后重试");
		TEXTS.put(StringKey.exit_pay, "确定放弃本次支付吗？");
	}

	public static String get(StringKey key) {
		String text = TEXTS.get(key);
		return text == null ? "" : text;
	}

	public static String getString(StringKey key) {
		return get(key);
	}
}
