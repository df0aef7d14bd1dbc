package com.zentero.qcoinpay.json.models;

import java.io.Serializable;

/**
 * 设置手机支付密码流程的参数, 随 Intent 在流程的各个页面间传递
 */
public class SetMPProcessModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/** "Y" 为重置(修改/忘记)密码 */
	public String ifReset;
	/** 结果广播的 action 后缀 */
	public String caller;
	/** 流程内所有页面共用的启动标志 */
	public int startTag;
	/** "Y" 为下单前被拦截进入的设密流程, 结果交回 BlankAct 继续下单 */
	public String ifSms;
	/** 重置前身份验证(短信或原密码)得到的凭证 */
	public String verifyToken;

	public SetMPProcessModel(String ifReset, String caller, int startTag, String ifSms) {
		this.ifReset = ifReset;
		this.caller = caller;
		this.startTag = startTag;
		this.ifSms = ifSms;
	}

	public boolean isSmsBind() {
		return "Y".equals(ifSms);
	}

	public boolean isReset() {
		return "Y".equals(ifReset);
	}
}
