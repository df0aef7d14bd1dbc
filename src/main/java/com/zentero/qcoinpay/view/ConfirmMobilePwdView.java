/*
 * Root ViewGroup access plus actions to confirm a mobile password, go back and exit.
 */
package com.zentero.qcoinpay.view;

import android.view.ViewGroup;

public interface ConfirmMobilePwdView {
    public ViewGroup getRootViewGroup();
    public void gotoConfirmMobilePwd(String token);
    public void goBack();
    public void handleExit();
}
