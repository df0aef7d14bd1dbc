package com.zentero.qcoinpay.common;

/**
 * 青币支付服务器的接口地址
 */
public class ApiUrls {
	public static final String HOST = "https://content.payservice.example";

	/** 查询是否已设手机支付密码 / 青币支付密码 */
	public static final String QUERY_MOBILE_PASSWORD = HOST + "/qcoin/query_mobilepwd";
	/** 创建青币交易 */
	public static final String CREATE_ORDER = HOST + "/qcoin/create_order";
	/** 设置手机支付密码前的检查: 返回 case = mobile / mail / none */
	public static final String CHECK_SET_PASSWORD = HOST + "/qcoin/check_set_mobilepwd";
	/** 绑定手机前的检查 */
	public static final String CHECK_BIND_MOBILE = HOST + "/qcoin/check_bind_mobile";
	/** 检查手机号是否已被其他账号绑定, 并开启一次短信验证(返回 token 和 seckey) */
	public static final String CHECK_MOBILE = HOST + "/qcoin/check_mobile";
	/** 用短信验证码绑定手机 */
	public static final String BIND_MOBILE = HOST + "/qcoin/bind_mobile";
	/** 用短信验证码验证身份(重置手机支付密码前) */
	public static final String VERIFY_SMS_CODE = HOST + "/qcoin/verify_smscode";
	/** 设置手机支付密码 */
	public static final String SET_MOBILE_PASSWORD = HOST + "/qcoin/set_mobilepwd";
	/** 验证手机支付密码, 成功返回 token */
	public static final String VERIFY_MOBILE_PASSWORD = HOST + "/qcoin/verify_mobilepwd";
	/** 支付页的订单及账户信息 */
	public static final String ORDER_INFO_URL = HOST + "/qcoin/order_info";
	/** 青币支付 */
	public static final String PAY_URL = HOST + "/qcoin/pay";
	/** 设置青币支付密码(带密保问题) */
	public static final String SET_PAY_PWD_URL = HOST + "/qcoin/set_paypwd";
	/** 重置青币支付密码 */
	public static final String RESET_PAY_PWD_URL = HOST + "/qcoin/reset_paypwd";
	/** 发送短信验证码 */
	public static final String SEND_SMS_CODE_URL = HOST + "/qcoin/send_smscode";
}
