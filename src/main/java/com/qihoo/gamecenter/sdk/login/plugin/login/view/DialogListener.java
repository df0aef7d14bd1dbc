package com.qihoo.gamecenter.sdk.login.plugin.login.view;

/**
 * 两个按钮的提示框的操作回调。
 */
public interface DialogListener {

    void onLeftButtonClick();

    void onRightButtonClick();

    void onBackPressed();
}
