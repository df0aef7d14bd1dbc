package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.agent.LoginCallback;
import com.qihoo.gamecenter.sdk.login.agent.LoginCallback2;
import com.qihoo.gamecenter.sdk.login.agent.LoginLogic;
import com.qihoo.gamecenter.sdk.login.agent.LoginUtils;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginActivityControl;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginLayer;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginTexts;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginTexts.TextKey;
import com.qihoo.gamecenter.sdk.login.dropdown.DropDownAdapter;
import com.qihoo.gamecenter.sdk.login.logic.LoginParams;
import com.qihoo.gamecenter.sdk.login.logic.LoginStatSender;
import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DropDownItemView;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;

import org.json.JSONObject;

/**
 * 登录界面（257 登录、258/268 切换账号，259 同 257）：账号、密码两个输入框和登录按钮，账号框带记住的账号的下拉列表。
 * 257/259 有可自动登录的账号（保存了 QT）且 try_auto_login 不为 false 时，先用它直接登录。
 * 登录成功后结果 JSON（带 access_token）交给 {@link #onLoginFinished}，返回键交给 {@link #onLoginCancelled}
 * 后回调取消结果。
 */
public class LoginModule extends LoginLayer {

    private static final String TAG = "LoginModule";

    private LoginLogic loginLogic;
    private EditText accountEdit;
    private EditText passwordEdit;
    private TextView dropDownToggle;
    private ListView dropDownList;
    private DropDownAdapter dropDownAdapter;

    public LoginModule() {
        super(TAG);
    }

    @Override
    protected LoginActivityControl createControl(ActivityHost activityHost) {
        return new LoginControl(activityHost);
    }

    /**
     * 登录成功：把结果 JSON 回给调用方并关闭界面。
     */
    public void onLoginFinished(Activity activity, String resultJson) {
        ((CallbackActivity) activity).execCallback(resultJson);
        activity.finish();
    }

    /**
     * 用户取消登录；之后界面回调取消结果并关闭。
     */
    public void onLoginCancelled(Activity activity) {
        SdkLog.logDebug(TAG, "login cancelled");
    }

    /**
     * 进入界面时是否先用记住的账号自动登录。
     */
    private boolean shouldTryAutoLogin() {
        int functionCode = requestIntent.getIntExtra("function_code", 257);
        return (functionCode == 257 || functionCode == 259) && requestIntent.getBooleanExtra("try_auto_login", true);
    }

    private class LoginControl extends LayerControl {

        LoginControl(ActivityHost activityHost) {
            super(activityHost);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            loginLogic = LoginLogic.create(activity, requestIntent);
            super.onCreateControl(savedInstanceState);
            new LoginStatSender(activity, requestIntent).sendStat(LoginStatSender.StatPageType.PAGE_TYPE_1);

            if (shouldTryAutoLogin() && loginLogic.canAutoLoginBySdkSelf(true)) {
                SdkLog.logDebug(TAG, "auto login with remembered account");
                String account = loginLogic.getCurrentAccount();
                accountEdit.setText(account);
                loginLogic.setAutoLogin(true);
                startLogin(account, loginLogic.buildLoginInfo(true, false, null, null));
            }
        }

        @Override
        public void onBackPressedControl() {
            // 登录请求进行中不响应返回键
            if (progress != null && progress.isShow()) {
                return;
            }
            if (dropDownList != null && dropDownList.getVisibility() == View.VISIBLE) {
                dropDownList.setVisibility(View.GONE);
                return;
            }
            cancel();
        }
    }

    /** 取消：先交给 {@link #onLoginCancelled}，再回调取消结果 */
    @Override
    protected void sendCloseResult() {
        if (!resultSent) {
            onLoginCancelled(activity);
        }
        super.sendCloseResult();
    }

    private void cancel() {
        if (resultSent) {
            return;
        }
        sendCloseResult();
        activity.finish();
    }

    @Override
    protected View buildView() {
        LinearLayout card = newCard(16);
        int pad = FileUtils.dip2px(activity, 16);

        LinearLayout titleRow = new LinearLayout(activity);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(activity);
        int functionCode = requestIntent.getIntExtra("function_code", 257);
        title.setText(LoginTexts.getText(functionCode == 258 || functionCode == 268
                ? TextKey.switch_account : TextKey.logininput_dlg_title));
        title.setTextSize(18);
        title.setTextColor(Color.parseColor("#333333"));
        titleRow.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        if (requestIntent.getBooleanExtra("login_show_close_icon", false)) {
            TextView close = new TextView(activity);
            close.setText("×");
            close.setTextSize(22);
            close.setTextColor(Color.parseColor("#999999"));
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancel();
                }
            });
            titleRow.addView(close);
        }
        card.addView(titleRow);

        LinearLayout accountRow = new LinearLayout(activity);
        accountRow.setOrientation(LinearLayout.HORIZONTAL);
        accountRow.setGravity(Gravity.CENTER_VERTICAL);
        accountEdit = new EditText(activity);
        accountEdit.setHint(LoginTexts.getText(TextKey.pay_login_user_name_hint_tip));
        accountEdit.setSingleLine(true);
        accountRow.addView(accountEdit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        dropDownToggle = new TextView(activity);
        dropDownToggle.setText("▼");
        dropDownToggle.setTextSize(16);
        dropDownToggle.setTextColor(Color.parseColor("#666666"));
        dropDownToggle.setPadding(pad / 2, 0, pad / 2, 0);
        dropDownToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dropDownList.setVisibility(dropDownList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });
        accountRow.addView(dropDownToggle);
        card.addView(accountRow, matchWidth());

        dropDownList = new ListView(activity);
        dropDownAdapter = new DropDownAdapter(activity, DropDownItemView.STYLE_DELETABLE, new DropDownItemView.OnItemActionListener() {
            @Override
            public void onItemClick(String item, int position) {
                accountEdit.setText(item);
                passwordEdit.setText("");
                dropDownAdapter.setSelectedItem(item);
                dropDownList.setVisibility(View.GONE);
            }

            @Override
            public void onItemDelete(String item, int position) {
                removeRememberedAccount(item);
            }
        });
        dropDownList.setAdapter(dropDownAdapter);
        dropDownList.setVisibility(View.GONE);
        card.addView(dropDownList, matchWidth());

        passwordEdit = addEdit(card, LoginTexts.getText(TextKey.pay_login_user_pwd_hint_tip));
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        addErrorView(card);
        addButton(card, LoginTexts.getText(TextKey.pay_login_txt), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onLoginClick();
            }
        });

        ResizeRelativeLayout root = wrapCard(card, 320);
        if (requestIntent.getBooleanExtra("login_bg_transparent", false)) {
            root.setBackgroundColor(Color.TRANSPARENT);
        }
        addProgress(root, LoginTexts.getText(TextKey.login_ongoing));

        // 记住的账号：最近的在前，预填最近一个
        String[] accounts = loginLogic.getUserInfoStore().getUsernames();
        if (accounts != null && accounts.length > 0) {
            dropDownAdapter.setItems(accounts, accounts[0]);
            accountEdit.setText(accounts[0]);
        } else {
            dropDownToggle.setVisibility(View.GONE);
        }
        return root;
    }

    private void removeRememberedAccount(String account) {
        loginLogic.getUserInfoStore().removeUser(false, account);
        loginLogic.dispatchLogin(new LoginCallback2() {
            @Override
            public void onResult(boolean isSuccess, String actionFlg) {
                SdkLog.logDebug(TAG, "removed remembered account ", actionFlg);
            }
        }, account);
        dropDownAdapter.removeItem(account);
        if (dropDownAdapter.getCount() == 0) {
            dropDownList.setVisibility(View.GONE);
            dropDownToggle.setVisibility(View.GONE);
        }
    }

    private void onLoginClick() {
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(account)) {
            showError(LoginUtils.getLoginErrMsg(5006, null));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showError(LoginTexts.getText(TextKey.pay_username_or_password_null));
            return;
        }
        if (!CryptoUtils.checkNetworkWithTip(activity, LoginTexts.getText(TextKey.network_not_connected), null)) {
            return;
        }
        errorView.setVisibility(View.GONE);
        dropDownList.setVisibility(View.GONE);
        loginLogic.resetLoginState();
        loginLogic.setCurrentAccount(account);
        loginLogic.setLoginType(LoginParams.LoginMethod.METHOD_ACCOUNT);
        loginLogic.setManualLogin(true);
        LoginParams params = loginLogic.buildLoginInfo(true, true, null, null);
        params.setPassword(password);
        startLogin(account, params);
    }

    private void startLogin(final String account, LoginParams params) {
        progress.show(LoginTexts.getText(TextKey.login_ongoing));
        progress.bringToFront();
        loginLogic.doLogin(new LoginCallback() {
            @Override
            public void onResult(JSONObject result) {
                onLoginResult(account, result);
            }
        }, params);
    }

    private void onLoginResult(String account, JSONObject result) {
        progress.hide();
        if (resultSent || activity.isFinishing()) {
            return;
        }
        int errno = result == null ? -1 : result.optInt("errno", -1);
        SdkLog.logDebug(TAG, "login result errno = ", errno);
        if (errno == 0) {
            // 记住账号、token 与 QT，登录会话写入 LoginSession
            loginLogic.onLoginSuccess(result, account, LoginParams.TYPE_AUTO, false);
            resultSent = true;
            onLoginFinished(activity, result.toString());
            return;
        }
        String errmsg = result == null ? null : result.optString("errmsg", null);
        showError(LoginUtils.getLoginErrMsg(errno, errmsg));
    }

}
