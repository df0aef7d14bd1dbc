package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Intent;

/**
 * 支付界面上弹出的手机号输入框：支付界面自带标题，这里不再显示。
 */
public class VerifyPhoneNumberDialogPayPopup extends VerifyPhoneNumberDialogPopup {

    public VerifyPhoneNumberDialogPayPopup(Activity activity, String sdkVersion, Intent intent, VerifyFlowController controller) {
        super(activity, sdkVersion, intent, controller);
    }

    @Override
    protected boolean hasTitle() {
        return false;
    }
}
