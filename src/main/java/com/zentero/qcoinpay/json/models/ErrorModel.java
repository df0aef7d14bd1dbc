package com.zentero.qcoinpay.json.models;

import com.zentero.qcoinpay.main.BlankAct;

/**
 * 流程出错时要回传给调用方的错误信息
 */
public class ErrorModel {
	public BlankAct.ErrorSource errorSource;
	public String pcErrorCode;
	public String ucErrorCode;
	public String errorMsg;
}
