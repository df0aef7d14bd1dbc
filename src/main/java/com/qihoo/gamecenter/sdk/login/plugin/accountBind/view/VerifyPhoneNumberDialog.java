package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.user.AccountValidator;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.agent.SmsCallback;
import com.qihoo.gamecenter.sdk.login.agent.SmsCodeFetcher;
import com.qihoo.gamecenter.sdk.login.bindphone.BindResultCallback;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginTexts;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginTexts.TextKey;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定手机第一步：输入手机号。验证时向 passport 请求给这个手机号发短信验证码，成功后切到输入验证码的一步
 * （状态 4，extras 带 phone）。
 */
public class VerifyPhoneNumberDialog extends LinearLayout {

    private static final String TAG = "VerifyPhoneNumberDialog";

    /** 状态：请求验证当前输入的手机号 */
    private static final int STATE_VERIFY_PHONE = 3;
    /** 状态：输入短信验证码 */
    private static final int STATE_SMS_DIALOG = 4;

    /** 发短信验证码的场景：绑定手机 */
    static final int SMS_SCENE_BIND = 2;

    protected final Activity activity;
    protected final String sdkVersion;
    protected final Intent intent;
    protected final VerifyFlowController controller;

    private final List<BindResultCallback> listeners = new ArrayList<BindResultCallback>();
    private VerifyProgress progress;
    private final TextView tipView;
    private final EditText phoneEdit;
    private final TextView errorView;

    public VerifyPhoneNumberDialog(Activity activity, String sdkVersion, Intent intent, VerifyFlowController controller) {
        super(activity);
        this.activity = activity;
        this.sdkVersion = sdkVersion;
        this.intent = intent;
        this.controller = controller;

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = FileUtils.dip2px(activity, 16);
        setPadding(pad, pad, pad, pad);
        setMinimumWidth(FileUtils.dip2px(activity, getDialogWidthDp()));

        if (hasTitle()) {
            TextView title = new TextView(activity);
            title.setText(LoginTexts.getText(TextKey.verify_bind_phone_title));
            title.setTextSize(18);
            title.setTextColor(Color.parseColor("#333333"));
            title.setGravity(Gravity.CENTER);
            addView(title, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }

        tipView = new TextView(activity);
        tipView.setTextColor(Color.parseColor("#666666"));
        tipView.setTextSize(13);
        tipView.setText(LoginTexts.getText(TextKey.verify_phone_number_message));
        tipView.setPadding(0, pad / 2, 0, pad / 2);
        addView(tipView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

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
            row.addView(phoneEdit, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            row.addView(action, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        errorView = new TextView(activity);
        errorView.setTextColor(Color.parseColor("#E04040"));
        errorView.setTextSize(13);
        errorView.setVisibility(View.GONE);
        addView(errorView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifyPhoneNumberDialog.this.controller.switchTo(STATE_VERIFY_PHONE, null);
            }
        });
    }

    /** 对话框的最小宽度 */
    protected int getDialogWidthDp() {
        return 320;
    }

    /** 输入框和按钮是否放在同一行 */
    protected boolean isInputInOneRow() {
        return false;
    }

    /** 是否显示“绑定手机号”标题 */
    protected boolean hasTitle() {
        return true;
    }

    public void setVerifyProgress(VerifyProgress progress) {
        this.progress = progress;
    }

    public void setTipText(String text) {
        tipView.setText(text);
    }

    public void addListener(BindResultCallback listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * @param extras 可带 phone：预填的手机号
     */
    public void show(Map<String, String> extras) {
        if (extras != null && !TextUtils.isEmpty(extras.get("phone"))) {
            phoneEdit.setText(extras.get("phone"));
        }
        errorView.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    /**
     * 检查手机号，再请求发送短信验证码。
     */
    public void verifyPhoneNumber() {
        final String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showError(LoginTexts.getText(TextKey.error_empty_phone_number));
            return;
        }
        if (!AccountValidator.isPhone(phone)) {
            showError(LoginTexts.getText(TextKey.error_invaid_phone_number));
            return;
        }
        errorView.setVisibility(View.GONE);
        if (progress != null) {
            progress.show(LoginTexts.getText(TextKey.verify_phone_number_progress));
            progress.bringToFront();
        }
        new SmsCodeFetcher(activity, FileUtils.getAppId(activity)).fetchSmsCode(SMS_SCENE_BIND, phone,
                SmsCodeFetcher.SmsSendType.AlwaysSend, new SmsCallback() {
                    @Override
                    public void onFetched(String msg) {
                        if (progress != null) {
                            progress.hide();
                        }
                        onSmsCodeSent(phone, msg);
                    }
                });
    }

    private void onSmsCodeSent(String phone, String msg) {
        SdkLog.logDebug(TAG, "send sms code res = ", msg);
        int errno = -1;
        String errmsg = null;
        try {
            JSONObject json = new JSONObject(msg);
            errno = json.optInt("errno", -1);
            errmsg = json.optString("errmsg", null);
        } catch (Exception e) {
            SdkLog.logError(TAG, "parse sms code res error!", e);
        }
        if (errno != 0) {
            showError(TextUtils.isEmpty(errmsg) ? LoginTexts.getText(TextKey.verify_phone_number_wrong) : errmsg);
            return;
        }
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("phone", phone);
        controller.switchTo(STATE_SMS_DIALOG, extras);
    }

    private void showError(String msg) {
        errorView.setText(msg);
        errorView.setVisibility(View.VISIBLE);
    }
}
