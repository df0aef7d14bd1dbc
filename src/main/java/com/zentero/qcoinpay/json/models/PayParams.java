package com.zentero.qcoinpay.json.models;

import java.io.Serializable;

/**
 * 启动支付页的参数: 下单得到的 token 和 seckey
 */
public class PayParams implements Serializable {
	private static final long serialVersionUID = 1L;

	public String token;
	public String seckey;

	public PayParams(String token, String seckey) {
		this.token = token;
		this.seckey = seckey;
	}
}
