/*
 * Actions to request and verify an SMS code, go back and exit.
 */
package com.zentero.qcoinpay.view;

public interface SmsCodeView {
    public void clickRequestSMSCode(String mobile);

    public void clickVerifySMSCode(String smsCode);

    public void goBack();

    public void handleExit();
}
