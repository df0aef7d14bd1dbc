package com.qihoo.gamecenter.sdk.login.dispatch.register;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.JsonUtils;
import com.qihoo.gamecenter.sdk.login.agent.LoginCallback;
import com.qihoo.gamecenter.sdk.login.agent.LoginLogic;
import com.qihoo.gamecenter.sdk.login.agent.LoginUtils;
import com.qihoo.gamecenter.sdk.login.agent.SmsCallback;
import com.qihoo.gamecenter.sdk.login.agent.SmsCodeFetcher;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginActivityControl;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginLayer;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginTexts;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginTexts.TextKey;
import com.qihoo.gamecenter.sdk.login.logic.LoginParams;
import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;

import org.json.JSONObject;

/**
 * 271：手机号注册并登录。输入手机号后向 passport 取短信验证码，再用验证码注册
 * （CommonAccount.register，已有账号时直接登录）。成功后和登录一样回调带 access_token 的结果。
 */
public class RegisterLayer extends LoginLayer {

    private static final String TAG = "RegisterLayer";

    /** 发短信验证码的场景：注册/登录 */
    private static final int SMS_SCENE_REGISTER = 1;

    private LoginLogic loginLogic;
    private EditText phoneEdit;
    private EditText codeEdit;

    public RegisterLayer() {
        super(TAG);
    }

    @Override
    protected LoginActivityControl createControl(ActivityHost activityHost) {
        return new LayerControl(activityHost) {
            @Override
            public void onCreateControl(Bundle savedInstanceState) {
                loginLogic = LoginLogic.create(activity, requestIntent);
                super.onCreateControl(savedInstanceState);
            }
        };
    }

    private String checkedPhone() {
        String phone = phoneEdit.getText().toString().trim();
        String error = getPhoneError(phone);
        if (error != null) {
            showError(error);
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
                        JSONObject json = JsonUtils.parseJson(msg);
                        int errno = json == null ? -1 : json.optInt("errno", -1);
                        String errmsg = json == null ? null : json.optString("errmsg", null);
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

    @Override
    protected View buildView() {
        LinearLayout card = newCard(16);
        addTitle(card, LoginTexts.getText(TextKey.reg360account_dlg_title));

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
        card.addView(phoneRow, matchWidth());

        codeEdit = addEdit(card, LoginTexts.getText(TextKey.reset_pwd_sms_code_input_hint));
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);

        addErrorView(card);
        addButton(card, LoginTexts.getText(TextKey.reg_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRegister();
            }
        });

        ResizeRelativeLayout root = wrapCard(card, 320);
        addProgress(root, null);
        return root;
    }
}
