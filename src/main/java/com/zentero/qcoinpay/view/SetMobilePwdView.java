/*
 * Root ViewGroup, setting a mobile password with an SMS code, going back and exiting.
 */
package com.zentero.qcoinpay.view;

import android.view.ViewGroup;

public interface SetMobilePwdView {
	public ViewGroup getRootViewGroup();
	
	public void clickSetMobilePwd(String mobile, String smsCode);

	public void goBack();

	public void handleExit();
}
