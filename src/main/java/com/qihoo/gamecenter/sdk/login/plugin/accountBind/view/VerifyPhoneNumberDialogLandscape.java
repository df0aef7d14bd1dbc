package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Intent;

/**
 * 横屏的手机号输入框：更宽，输入框和按钮在同一行。
 */
public class VerifyPhoneNumberDialogLandscape extends VerifyPhoneNumberDialog {

    public VerifyPhoneNumberDialogLandscape(Activity activity, String sdkVersion, Intent intent, VerifyFlowController controller) {
        super(activity, sdkVersion, intent, controller);
    }

    @Override
    protected int getDialogWidthDp() {
        return 420;
    }

    @Override
    protected boolean isInputInOneRow() {
        return true;
    }
}
