package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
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
import com.qihoo.gamecenter.sdk.common.http.OkHttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.RealNamePrefs;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginActivityControl;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginTexts;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginTexts.TextKey;
import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;
import com.qihoo.http2.AntiAddictionApi;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 260：实名认证界面。填写姓名和身份证号后提交给实名认证接口（AntiAddictionApi.AUTH_V2_URL），
 * 认证结果 JSON 回给调用方，认证状态记入 RealNamePrefs。用户（extra qihoo_user_id，缺省为当前登录用户）
 * 的 access token 取自登录会话。返回键回调取消结果。
 */
public class AutomaticLoginModule implements ActionHandler.ActivityHandler {

    private static final String TAG = "RealNameLayer";

    private static final String CANCEL_JSON = "{\"errno\":-1,\"errmsg\":\"取消实名认证\"}";

    private Activity activity;
    private Intent intent;
    private EditText nameEdit;
    private EditText idNumberEdit;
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
            ((CallbackActivity) activity).setActivityControl(new RealNameControl(activityHost));
        } catch (Exception e) {
            SdkLog.logError(TAG, "set control in run error!", e);
        }
    }

    private class RealNameControl extends LoginActivityControl {

        RealNameControl(ActivityHost activityHost) {
            super(activityHost);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            activity.setContentView(buildView());
        }

        @Override
        public void onBackPressedControl() {
            if (progress != null && progress.isShow()) {
                return;
            }
            sendResult(CANCEL_JSON);
            activity.finish();
        }

        @Override
        public void onDestroyControl() {
            sendResult(CANCEL_JSON);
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

    private String getUserId() {
        String qid = intent.getStringExtra("qihoo_user_id");
        return TextUtils.isEmpty(qid) ? LoginSession.getQid() : qid;
    }

    private void onSubmit() {
        final String name = nameEdit.getText().toString().trim();
        final String idNumber = idNumberEdit.getText().toString().trim();
        if (name.length() < 2) {
            showError(LoginTexts.getText(TextKey.real_name_reg_name_input_right_name));
            return;
        }
        if (!idNumber.matches("\\d{17}[\\dXx]")) {
            showError(LoginTexts.getText(TextKey.real_name_reg_id_number_input_right_number));
            return;
        }
        if (!CryptoUtils.checkNetworkWithTip(activity, LoginTexts.getText(TextKey.network_not_connected), null)) {
            return;
        }
        errorView.setVisibility(View.GONE);
        progress.show(LoginTexts.getText(TextKey.real_name_reg_account_process));
        progress.bringToFront();
        final String qid = getUserId();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                HashMap<String, String> form = new HashMap<String, String>();
                form.put("qid", qid);
                form.put("access_token", LoginSession.getAccessToken());
                form.put("realname", name);
                form.put("idcard", idNumber);
                String from = intent.getStringExtra("real_name_from");
                form.put("from", from == null ? "" : from);
                return OkHttpServerAgentWrap.request(activity, form, AntiAddictionApi.AUTH_V2_URL);
            }

            @Override
            protected void onPostExecute(String res) {
                progress.hide();
                onVerifyResult(qid, res);
            }
        }.execute();
    }

    private void onVerifyResult(String qid, String res) {
        SdkLog.logDebug(TAG, "real name res = ", res);
        int errno = -1;
        String errmsg = null;
        JSONObject data = null;
        try {
            JSONObject json = new JSONObject(res);
            errno = json.optInt("errno", -1);
            errmsg = json.optString("errmsg", null);
            data = json.optJSONObject("data");
        } catch (Exception e) {
            SdkLog.logError(TAG, "parse real name res error!", e);
        }
        if (errno != 0) {
            showError(TextUtils.isEmpty(errmsg) ? LoginTexts.getText(TextKey.io_exception) : errmsg);
            return;
        }
        if (data != null) {
            RealNamePrefs.setFcmKey(activity, data.optInt("status", 0), qid);
        }
        sendResult(res);
        activity.finish();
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
        title.setText(LoginTexts.getText(TextKey.real_name_reg_logo_tip_nodudai).trim());
        title.setTextSize(18);
        title.setTextColor(Color.parseColor("#333333"));
        title.setGravity(Gravity.CENTER);
        card.addView(title);

        TextView tip = new TextView(activity);
        tip.setText(LoginTexts.getText(TextKey.real_name_reg_tip));
        tip.setTextSize(12);
        tip.setTextColor(Color.parseColor("#666666"));
        tip.setPadding(0, pad / 2, 0, pad / 2);
        card.addView(tip);

        nameEdit = new EditText(activity);
        nameEdit.setHint(LoginTexts.getText(TextKey.real_name_reg_name_hint));
        nameEdit.setSingleLine(true);
        card.addView(nameEdit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        idNumberEdit = new EditText(activity);
        idNumberEdit.setHint(LoginTexts.getText(TextKey.real_name_reg_id_number_hint));
        idNumberEdit.setSingleLine(true);
        card.addView(idNumberEdit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        errorView = new TextView(activity);
        errorView.setTextColor(Color.parseColor("#E04040"));
        errorView.setTextSize(13);
        errorView.setVisibility(View.GONE);
        card.addView(errorView);

        Button submit = new Button(activity);
        submit.setText(LoginTexts.getText(TextKey.real_name_reg_btn));
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });
        card.addView(submit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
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
