package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.JsonUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.agent.SmsCallback;
import com.qihoo.gamecenter.sdk.login.agent.SmsCodeFetcher;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginLayer;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginTexts;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginTexts.TextKey;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定手机第一步：输入手机号。验证时向 passport 请求给这个手机号发短信验证码，成功后切到输入验证码的一步
 * （状态 4，extras 带 phone）。
 */
public class VerifyPhoneNumberDialog extends VerifyDialog {

    private static final String TAG = "VerifyPhoneNumberDialog";

    /** 状态：请求验证当前输入的手机号 */
    private static final int STATE_VERIFY_PHONE = 3;
    /** 状态：输入短信验证码 */
    private static final int STATE_SMS_DIALOG = 4;

    /** 发短信验证码的场景：绑定手机 */
    static final int SMS_SCENE_BIND = 2;

    private final TextView tipView;
    private final EditText phoneEdit;

    public VerifyPhoneNumberDialog(Activity activity, String sdkVersion, Intent intent, VerifyFlowController controller) {
        super(activity, sdkVersion, intent, controller);

        if (hasTitle()) {
            addTitle();
        }

        tipView = addMessageView();
        tipView.setText(LoginTexts.getText(TextKey.verify_phone_number_message));

        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(isInputInOneRow() ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        phoneEdit = new EditText(activity);
        phoneEdit.setHint(LoginTexts.getText(TextKey.verify_phone_number_hint));
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneEdit.setSingleLine(true);
        Button action = new Button(activity);
        action.setText(LoginTexts.getText(TextKey.verify_phone_number_action));
        if (isInputInOneRow()) {
            row.addView(phoneEdit, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            row.addView(action, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        } else {
            row.addView(phoneEdit, matchWidth());
            row.addView(action, matchWidth());
        }
        addView(row, matchWidth());

        addErrorView();

        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifyPhoneNumberDialog.this.controller.switchTo(STATE_VERIFY_PHONE, null);
            }
        });
    }

    /** 输入框和按钮是否放在同一行 */
    protected boolean isInputInOneRow() {
        return false;
    }

    /** 是否显示“绑定手机号”标题 */
    protected boolean hasTitle() {
        return true;
    }

    public void setTipText(String text) {
        tipView.setText(text);
    }

    /**
     * @param extras 可带 phone：预填的手机号
     */
    public void show(Map<String, String> extras) {
        if (extras != null && !TextUtils.isEmpty(extras.get("phone"))) {
            phoneEdit.setText(extras.get("phone"));
        }
        hideError();
        setVisibility(View.VISIBLE);
    }

    /**
     * 检查手机号，再请求发送短信验证码。
     */
    public void verifyPhoneNumber() {
        final String phone = phoneEdit.getText().toString().trim();
        String error = LoginLayer.getPhoneError(phone);
        if (error != null) {
            showError(error);
            return;
        }
        hideError();
        showProgress();
        new SmsCodeFetcher(activity, FileUtils.getAppId(activity)).fetchSmsCode(SMS_SCENE_BIND, phone,
                SmsCodeFetcher.SmsSendType.AlwaysSend, new SmsCallback() {
                    @Override
                    public void onFetched(String msg) {
                        hideProgress();
                        onSmsCodeSent(phone, msg);
                    }
                });
    }

    private void onSmsCodeSent(String phone, String msg) {
        SdkLog.logDebug(TAG, "send sms code res = ", msg);
        JSONObject json = JsonUtils.parseJson(msg);
        int errno = json == null ? -1 : json.optInt("errno", -1);
        String errmsg = json == null ? null : json.optString("errmsg", null);
        if (errno != 0) {
            showError(TextUtils.isEmpty(errmsg) ? LoginTexts.getText(TextKey.verify_phone_number_wrong) : errmsg);
            return;
        }
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("phone", phone);
        controller.switchTo(STATE_SMS_DIALOG, extras);
    }
}
