/*
 * Defines the request field names for a payment order, each described by the comment above it. It
 * also holds plain integer error type codes 1 to 6 and one flag value.
 */
package com.qihoo.gamecenter.sdk.common.pay;

public class PayParams {

   	/** 服务版本*/
	public static final String VERSION_KEY = "version";
	/** 商户代码*/
	public static final String AGENT_ID_KEY = "agent_id";
	/** 支付类型*/
	public static final String PAY_TYPE_KEY = "pay_type";
	/** 签名方式 */
	public static final String SIGN_TYPE_KEY = "sign_type";
	/** 商户订单号 */
	public static final String AGENT_BILL_ID_KEY = "agent_bill_id";
	/** 商户订单时间 */
	public static final String AGENT_BILL_TIME_KEY = "agent_bill_time";
	/** 支付金额 */
	public static final String PAY_AMOUNT_KEY = "pay_amt";
	/** 异步通知URL
	 */
	public static final String NOTIFY_URL_KEY = "notify_url";
	/** 支付完成跳转URL
	 */
	public static final String RETURN_URL_KEY = "return_url";
	/** 发起支付的用户IP
	 */
	public static final String USER_IP_KEY = "user_ip";
	/** 商品名 */
	public static final String GOODS_NAME_KEY = "goods_name";
	/** 商品订购数量 */
	public static final String GOODS_NUM_KEY = "goods_num";
	/** 备注 */
	public static final String REMARK_KEY = "remark";
	/** 商品描述 */
	public static final String GOODS_NOTE_KEY = "goods_note";
	/** 签名 */
	public static final String SIGN_KEY = "sign";
	/** 渠道支付相关扩展字段 */
	public static final String META_OPTION_KEY = "meta_option";

	/**
	 * The error type constants are consecutive integers 1 through 6.
	 */
	public static final int ERROR_TYPE_1 = 1;
	public static final int ERROR_TYPE_2 = 2;
	public static final int ERROR_TYPE_3 = 3;
	public static final int ERROR_TYPE_4 = 4;
	public static final int ERROR_TYPE_5 = 5;
	public static final int ERROR_TYPE_6 = 6;
	/**
	 * 0x1020 is 4128 in decimal, with only bits 12 and 5 set (0x1000 | 0x20), so it can be tested
	 * or combined bitwise.
	 */
	public static final int PAY_MODE_FLAGS = 0x1020;
}
