/*
 * Actions a payment screen offers: setting and resetting passwords, buying, requesting SMS codes,
 * opening new windows, going back and exposing its root ViewGroup.
 */
package com.zentero.qcoinpay.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * 充值基准View
 */
public interface PayView {
    void clickSetPwd(String mobilePwd, String svPwd, String svPwdConfirm, String token);

    /**
     * Overloaded by arity: two strings here, three below with question added.
     */
    void clickResetPwd(String token, String authCode);

    void clickResetPwd(String token, String answer, String question);

    void clickBuy(View view, String cpReservedInfo, String rechargeAmount, String balanceAmount, String extParam, boolean needCoinPrivilege);

    void showExitPop();

    void clickRequestSMSCode(String mobile, String token);

    void clickSetMobilePwd(String mobilePwd, String svPassword, String ac, boolean needCoinPrivilege);

    void showNewWindow(String title, String url, View view);

    /**
     * Six-argument overload that adds which, agreement, amount and urlParam strings.
     */
    void showNewWindow(String title, String which, String agreement, String amount, String urlParam, View view);

    void goBack(String networkUrl, int currentTitleIndex);

    ViewGroup getRootViewGroup();
}
