package com.qihoo.gamecenter.sdk.login.dispatch.register;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.user.AccountValidator;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.agent.LoginCallback;
import com.qihoo.gamecenter.sdk.login.agent.LoginLogic;
import com.qihoo.gamecenter.sdk.login.agent.LoginUtils;
import com.qihoo.gamecenter.sdk.login.agent.SmsCallback;
import com.qihoo.gamecenter.sdk.login.agent.SmsCodeFetcher;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginActivityControl;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginConstants;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginTexts;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginTexts.TextKey;
import com.qihoo.gamecenter.sdk.login.logic.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;

import org.json.JSONObject;

/**
 * 271：手机号注册并登录。输入手机号后向 passport 取短信验证码，再用验证码注册
 * （CommonAccount.register，已有账号时直接登录）。成功后和登录一样回调带 access_token 的结果。
 */
public class RegisterLayer implements ActionHandler.ActivityHandler {

    private static final String TAG = "RegisterLayer";

    /** 发短信验证码的场景：注册/登录 */
    private static final int SMS_SCENE_REGISTER = 1;

    private Activity activity;
    private Intent intent;
    private LoginLogic loginLogic;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView errorView;
    private ManualLoginProgress progress;
    private boolean resultSent = false;

    @Override
    public void run(ActivityHost activityHost, Intent intent) {
        this.activity = (Activity) activityHost;
        this.intent = intent;
        CryptoUtils.setScreenOrientation(intent.getBooleanExtra("screen_orientation", true), activity);
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            ((CallbackActivity) activity).setActivityControl(new RegisterControl(activityHost));
        } catch (Exception e) {
            SdkLog.logError(TAG, "set control in run error!", e);
        }
    }

    private class RegisterControl extends LoginActivityControl {

        RegisterControl(ActivityHost activityHost) {
            super(activityHost);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            loginLogic = LoginLogic.create(activity, intent);
            activity.setContentView(buildView());
        }

        @Override
        public void onBackPressedControl() {
            if (progress != null && progress.isShow()) {
                return;
            }
            sendResult(LoginConstants.ExtraKeys.CANCEL_JSON);
            activity.finish();
        }

        @Override
        public void onDestroyControl() {
            sendResult(LoginConstants.ExtraKeys.CANCEL_JSON);
            super.onDestroyControl();
        }
    }

    private void sendResult(String result) {
        if (resultSent) {
            return;
        }
        resultSent = true;
        ((CallbackActivity) activity).execCallback(result);
    }

    private String checkedPhone() {
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showError(LoginTexts.getText(TextKey.error_empty_phone_number));
            return null;
        }
        if (!AccountValidator.isPhone(phone)) {
            showError(LoginTexts.getText(TextKey.error_invaid_phone_number));
            return null;
        }
        return phone;
    }

    private void onFetchCode() {
        String phone = checkedPhone();
        if (phone == null) {
            return;
        }
        errorView.setVisibility(View.GONE);
        new SmsCodeFetcher(activity, FileUtils.getAppId(activity)).fetchSmsCode(SMS_SCENE_REGISTER, phone,
                SmsCodeFetcher.SmsSendType.AlwaysSend, new SmsCallback() {
                    @Override
                    public void onFetched(String msg) {
                        int errno = -1;
                        String errmsg = null;
                        try {
                            JSONObject json = new JSONObject(msg);
                            errno = json.optInt("errno", -1);
                            errmsg = json.optString("errmsg", null);
                        } catch (Exception e) {
                            SdkLog.logError(TAG, "parse sms code res error!", e);
                        }
                        if (errno == 0) {
                            showError(LoginTexts.getText(TextKey.reset_pwd_sms_send));
                        } else {
                            showError(TextUtils.isEmpty(errmsg) ? LoginTexts.getText(TextKey.verify_phone_number_wrong) : errmsg);
                        }
                    }
                });
    }

    private void onRegister() {
        final String phone = checkedPhone();
        if (phone == null) {
            return;
        }
        String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showError(LoginTexts.getText(TextKey.error_empty_sms_code));
            return;
        }
        errorView.setVisibility(View.GONE);
        loginLogic.resetLoginState();
        loginLogic.setCurrentAccount(phone);
        loginLogic.setLoginType(LoginParams.LoginMethod.METHOD_OTHER);
        loginLogic.setManualLogin(true);
        LoginParams params = loginLogic.buildLoginInfo(true, true, null, null);
        params.setSmsCode(code);
        progress.show(LoginTexts.getText(TextKey.reg_account_process).trim());
        progress.bringToFront();
        loginLogic.doLogin(new LoginCallback() {
            @Override
            public void onResult(JSONObject result) {
                progress.hide();
                int errno = result == null ? -1 : result.optInt("errno", -1);
                if (errno == 0 && !resultSent) {
                    loginLogic.onLoginSuccess(result, phone, LoginParams.TYPE_AUTO, false);
                    sendResult(result.toString());
                    activity.finish();
                    return;
                }
                showError(LoginUtils.getLoginErrMsg(errno, result == null ? null : result.optString("errmsg", null)));
            }
        }, params);
    }

    private void showError(String msg) {
        errorView.setText(msg);
        errorView.setVisibility(View.VISIBLE);
    }

    private View buildView() {
        ResizeRelativeLayout root = new ResizeRelativeLayout(activity);
        root.setBackgroundColor(Color.parseColor("#99000000"));
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        int pad = FileUtils.dip2px(activity, 16);
        card.setPadding(pad, pad, pad, pad);

        TextView title = new TextView(activity);
        title.setText(LoginTexts.getText(TextKey.reg360account_dlg_title));
        title.setTextSize(18);
        title.setTextColor(Color.parseColor("#333333"));
        title.setGravity(Gravity.CENTER);
        card.addView(title);

        LinearLayout phoneRow = new LinearLayout(activity);
        phoneRow.setOrientation(LinearLayout.HORIZONTAL);
        phoneEdit = new EditText(activity);
        phoneEdit.setHint(LoginTexts.getText(TextKey.use_other_phone_edit_hint));
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneEdit.setSingleLine(true);
        phoneRow.addView(phoneEdit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        Button fetch = new Button(activity);
        fetch.setText(LoginTexts.getText(TextKey.use_ohter_phone_btn));
        fetch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFetchCode();
            }
        });
        phoneRow.addView(fetch);
        card.addView(phoneRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        codeEdit = new EditText(activity);
        codeEdit.setHint(LoginTexts.getText(TextKey.reset_pwd_sms_code_input_hint));
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeEdit.setSingleLine(true);
        card.addView(codeEdit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        errorView = new TextView(activity);
        errorView.setTextColor(Color.parseColor("#E04040"));
        errorView.setTextSize(13);
        errorView.setVisibility(View.GONE);
        card.addView(errorView);

        Button register = new Button(activity);
        register.setText(LoginTexts.getText(TextKey.reg_btn));
        register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRegister();
            }
        });
        card.addView(register, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        RelativeLayout.LayoutParams cardLp = new RelativeLayout.LayoutParams(FileUtils.dip2px(activity, 320),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        cardLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(card, cardLp);

        progress = new ManualLoginProgress(activity, null);
        root.addView(progress);
        progress.hide();
        return root;
    }
}
