package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.login.logic.LoginLogicConfigHelper;

/**
 * 登录成功后的欢迎提示，文字取服务端下发的登录成功提示语（LoginLogicConfigHelper）。
 */
public class LoginViewHelper {

    private static final String TAG = "LoginViewHelper";

    private final Context context;
    private final String extraText;

    private LoginViewHelper(Context context, String extraText) {
        this.context = context;
        this.extraText = extraText;
    }

    /**
     * @param extraText 接在欢迎语后面的一行文字，可为 null
     */
    public static LoginViewHelper getInstance(Context context, String extraText) {
        return new LoginViewHelper(context, extraText);
    }

    /**
     * @param account    登录的账号
     * @param blockTitle 账号类型的名称，如“360账号”，显示在账号前面
     */
    public void show(String account, String blockTitle) {
        if (context == null) {
            return;
        }
        String user = TextUtils.isEmpty(blockTitle) ? account : blockTitle + " " + account;
        String text = LoginLogicConfigHelper.getLoginSuccessTipsForUser(context, user);
        if (!TextUtils.isEmpty(extraText)) {
            text = text + "\n" + extraText;
        }
        SdkLog.logDebug(TAG, "welcome: ", text);
        ToastUtil.showToastDefault(context, text);
    }
}
