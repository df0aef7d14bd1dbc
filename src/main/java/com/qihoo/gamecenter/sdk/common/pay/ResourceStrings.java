package com.qihoo.gamecenter.sdk.common.pay;

import java.util.EnumMap;

/**
 * 支付模块界面上的文字
 */
public class ResourceStrings {

	public enum StringKey {
		network_not_connected, order_num_achieve_fail, pay_cancel, pay_errorcode_1014, pay_errorcode_15,
		pay_errorcode_16, pay_errorcode_17, pay_errorcode_19, pay_errorcode_prefix, pay_fail, pay_jcard_tips,
		pay_mobile_card_tips, pay_on_going, pay_proceeding, pay_qihoo_bi_tips, pay_succeed, pay_zfb_tips,
		qib_query_fail, retry_for_recharge_order, sandbox_app_absent, unknown_error
	}

	private static final EnumMap<StringKey, String> TEXTS = new EnumMap<StringKey, String>(StringKey.class);

	static {
		TEXTS.put(StringKey.network_not_connected, "无法连接到网络，请检查您的手机网络设置！");
		TEXTS.put(StringKey.order_num_achieve_fail, "获取订单号失败，请稍后重试");
		TEXTS.put(StringKey.pay_cancel, "支付已取消");
		// 卡类型与卡号，例如“移动充值卡(卡号1234)：”
		TEXTS.put(StringKey.pay_errorcode_prefix, "%s(卡号%s)：");
		TEXTS.put(StringKey.pay_errorcode_15, "卡号或密码错误，请核对后重试");
		TEXTS.put(StringKey.pay_errorcode_16, "该卡已被使用");
		TEXTS.put(StringKey.pay_errorcode_17, "卡内余额不足");
		TEXTS.put(StringKey.pay_errorcode_19, "卡面额与所选金额不符");
		TEXTS.put(StringKey.pay_errorcode_1014, "该卡正在处理中，请勿重复提交");
		TEXTS.put(StringKey.pay_fail, "支付失败");
		TEXTS.put(StringKey.pay_succeed, "支付成功");
		TEXTS.put(StringKey.pay_proceeding, "支付处理中");
		TEXTS.put(StringKey.pay_on_going, "正在支付，请稍候…");
		TEXTS.put(StringKey.pay_zfb_tips, "确认无误后将跳转到支付宝完成支付");
		TEXTS.put(StringKey.pay_mobile_card_tips, "请确认充值卡面额与支付金额一致，否则可能造成损失");
		TEXTS.put(StringKey.pay_qihoo_bi_tips, "使用360币余额支付");
		TEXTS.put(StringKey.pay_jcard_tips, "请确认骏网一卡通面额与支付金额一致");
		TEXTS.put(StringKey.qib_query_fail, "360币余额查询失败");
		TEXTS.put(StringKey.retry_for_recharge_order, "下单失败，请重新发起支付");
		TEXTS.put(StringKey.sandbox_app_absent, "未安装支付沙箱应用");
		TEXTS.put(StringKey.unknown_error, "未知错误");
	}

	public static String getString(StringKey key) {
		String text = TEXTS.get(key);
		return text == null ? "" : text;
	}

	public static String get(StringKey key) {
		return getString(key);
	}
}
