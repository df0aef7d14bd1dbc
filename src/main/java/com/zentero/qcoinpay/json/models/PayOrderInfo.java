package com.zentero.qcoinpay.json.models;

import org.json.JSONObject;

/**
 * 支付页显示的订单及账户信息(金额单位: 元)
 */
public class PayOrderInfo {
	public String needFee;
	public String balance;
	/** "Y" 表示已设手机支付密码 */
	public String mobileFlag;
	/** "Y" 表示已设青币支付密码 */
	public String qcoinFlag;
	/** "2" 表示未设密码时引导设置手机支付密码 */
	public String displayType;
	public String productName;

	public static PayOrderInfo fromJson(JSONObject record) {
		PayOrderInfo info = new PayOrderInfo();
		info.needFee = record.optString("need_fee", "0");
		info.balance = record.optString("balance", "0");
		info.mobileFlag = record.optString("mobile_flag");
		info.qcoinFlag = record.optString("qcoin_flag");
		info.displayType = record.optString("display_type");
		info.productName = record.optString("product_name");
		return info;
	}
}
