/*
 * Mobile-password actions: modify, set, forget, plus going back and exiting.
 */
package com.zentero.qcoinpay.view;

public interface MobilePwdView {

    void modifyMobilePwd();

    void gotoSetMobilePwd();

    //忘记密码
    void forgetMobilePwd();

    void goBack();

    void handleExit();
}
