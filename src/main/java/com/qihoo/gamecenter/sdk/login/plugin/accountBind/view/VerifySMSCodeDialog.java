package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.http.OkHttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.JsonUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.login.agent.SmsCallback;
import com.qihoo.gamecenter.sdk.login.agent.SmsCodeFetcher;
import com.qihoo.gamecenter.sdk.login.bindphone.BindResultCallback;
import com.qihoo.gamecenter.sdk.login.bindphone.util.BindUtils;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginTexts;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginTexts.TextKey;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 绑定手机第二步：输入发到手机的短信验证码，向 passport 提交绑定（CommonAccount.accountBind）。
 * 绑定成功时通知监听者（{"result": 结果 JSON}）并把结果回给调用方；验证码错误时提示服务端的错误，留在本步。
 */
public class VerifySMSCodeDialog extends VerifyDialog {

    private static final String TAG = "VerifySMSCodeDialog";

    /** 状态：提交验证码 */
    private static final int STATE_VERIFY_SMS_CODE = 5;

    private final TextView messageView;
    private final EditText codeEdit;
    private String phone;

    public VerifySMSCodeDialog(Activity activity, String sdkVersion, Intent intent, VerifyFlowController controller) {
        super(activity, sdkVersion, intent, controller);

        addTitle();
        messageView = addMessageView();

        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.HORIZONTAL);
        codeEdit = new EditText(activity);
        codeEdit.setHint(LoginTexts.getText(TextKey.verify_sms_code_hint));
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeEdit.setSingleLine(true);
        row.addView(codeEdit, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        Button refresh = new Button(activity);
        refresh.setText(LoginTexts.getText(TextKey.verify_sms_code_refresh));
        row.addView(refresh, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(row, matchWidth());

        Button action = new Button(activity);
        action.setText(LoginTexts.getText(TextKey.verify_sms_code_action));
        addView(action, matchWidth());

        addErrorView();

        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VerifySMSCodeDialog.this.controller.switchTo(STATE_VERIFY_SMS_CODE, null);
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resendSmsCode();
            }
        });
    }

    /**
     * @param extras 带 phone：验证码发到的手机号
     */
    public void show(Map<String, String> extras) {
        if (extras != null && !TextUtils.isEmpty(extras.get("phone"))) {
            phone = extras.get("phone");
        }
        messageView.setText(String.format(LoginTexts.getText(TextKey.verify_sms_code_message_1), phone == null ? "" : phone));
        codeEdit.setText("");
        hideError();
        setVisibility(View.VISIBLE);
    }

    private void resendSmsCode() {
        if (TextUtils.isEmpty(phone)) {
            return;
        }
        new SmsCodeFetcher(activity, FileUtils.getAppId(activity)).fetchSmsCode(VerifyPhoneNumberDialog.SMS_SCENE_BIND, phone,
                SmsCodeFetcher.SmsSendType.AlwaysSend, new SmsCallback() {
                    @Override
                    public void onFetched(String msg) {
                        SdkLog.logDebug(TAG, "resend sms code res = ", msg);
                        ToastUtil.showToastDefault(activity, LoginTexts.getText(TextKey.verify_sms_code_message));
                    }
                });
    }

    /**
     * 检查验证码后向 passport 提交绑定。
     */
    public void verifySMSCode() {
        final String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            showError(LoginTexts.getText(TextKey.error_empty_sms_code));
            return;
        }
        hideError();
        showProgress();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String url = BindUtils.buildAccountBindUrl(activity, phone, code, LoginSession.getQid());
                return OkHttpServerAgentWrap.request(activity, url, null);
            }

            @Override
            protected void onPostExecute(String res) {
                hideProgress();
                onBindResult(res);
            }
        }.execute();
    }

    private void onBindResult(String res) {
        SdkLog.logDebug(TAG, "bind res = ", res);
        JSONObject json = JsonUtils.parseJson(res);
        int errno = json == null ? -1 : json.optInt("errno", -1);
        String errmsg = json == null ? null : json.optString("errmsg", null);
        if (errno != BindUtils.RESULT_SUCCESS) {
            showError(TextUtils.isEmpty(errmsg) ? LoginTexts.getText(TextKey.error_invaid_sms_code_server) : errmsg);
            return;
        }
        Map<String, String> result = new HashMap<String, String>();
        result.put("result", res);
        for (BindResultCallback listener : listeners) {
            listener.onResult(result);
        }
        ToastUtil.showToastDefault(activity, LoginTexts.getText(TextKey.verify_sms_code_progress));
        ((CallbackActivity) activity).execCallback(res);
        activity.finish();
    }
}
