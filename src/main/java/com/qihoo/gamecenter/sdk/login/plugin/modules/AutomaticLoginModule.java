package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.graphics.Color;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.http.OkHttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.JsonUtils;
import com.qihoo.gamecenter.sdk.common.utils.RealNamePrefs;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginLayer;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginTexts;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginTexts.TextKey;
import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;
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
public class AutomaticLoginModule extends LoginLayer {

    private static final String TAG = "RealNameLayer";

    private static final String CANCEL_JSON = "{\"errno\":-1,\"errmsg\":\"取消实名认证\"}";

    private EditText nameEdit;
    private EditText idNumberEdit;

    public AutomaticLoginModule() {
        super(TAG);
    }

    @Override
    protected String getCloseResult() {
        return CANCEL_JSON;
    }

    private String getUserId() {
        String qid = requestIntent.getStringExtra("qihoo_user_id");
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
                String from = requestIntent.getStringExtra("real_name_from");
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
        JSONObject json = JsonUtils.parseJson(res);
        int errno = json == null ? -1 : json.optInt("errno", -1);
        String errmsg = json == null ? null : json.optString("errmsg", null);
        JSONObject data = json == null ? null : json.optJSONObject("data");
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

    @Override
    protected View buildView() {
        LinearLayout card = newCard(16);
        int pad = FileUtils.dip2px(activity, 16);
        addTitle(card, LoginTexts.getText(TextKey.real_name_reg_logo_tip_nodudai).trim());

        TextView tip = new TextView(activity);
        tip.setText(LoginTexts.getText(TextKey.real_name_reg_tip));
        tip.setTextSize(12);
        tip.setTextColor(Color.parseColor("#666666"));
        tip.setPadding(0, pad / 2, 0, pad / 2);
        card.addView(tip);

        nameEdit = addEdit(card, LoginTexts.getText(TextKey.real_name_reg_name_hint));
        idNumberEdit = addEdit(card, LoginTexts.getText(TextKey.real_name_reg_id_number_hint));
        addErrorView(card);
        addButton(card, LoginTexts.getText(TextKey.real_name_reg_btn), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });

        ResizeRelativeLayout root = wrapCard(card, 320);
        addProgress(root, null);
        return root;
    }
}
