package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Intent;

/**
 * 弹出式的手机号输入框，比全屏样式窄。
 */
public class VerifyPhoneNumberDialogPopup extends VerifyPhoneNumberDialog {

    public VerifyPhoneNumberDialogPopup(Activity activity, String sdkVersion, Intent intent, VerifyFlowController controller) {
        super(activity, sdkVersion, intent, controller);
    }

    @Override
    protected int getDialogWidthDp() {
        return 280;
    }
}
