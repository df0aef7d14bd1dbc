package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Intent;

/**
 * 弹出式的短信验证码输入框，比全屏样式窄。
 */
public class VerifySMSCodeDialogPopup extends VerifySMSCodeDialog {

    public VerifySMSCodeDialogPopup(Activity activity, String sdkVersion, Intent intent, VerifyFlowController controller) {
        super(activity, sdkVersion, intent, controller);
    }

    @Override
    protected int getDialogWidthDp() {
        return 280;
    }
}
