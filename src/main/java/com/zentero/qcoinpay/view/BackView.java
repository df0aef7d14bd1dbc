package com.zentero.qcoinpay.view;

/**
 * 只需要返回功能的view。
 */
public interface BackView {
	/**
	 * 返回的功能。
	 */
	public void goBack();
}
