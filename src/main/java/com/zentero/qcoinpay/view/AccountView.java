/*
 * Actions for checking whether an account exists, going back and exiting.
 */
package com.zentero.qcoinpay.view;

public interface AccountView {
    //行为：检查账户是否已经被注册
    void checkAccountExist(String account);

    void goBack();

    void handleExit();
}
