package com.qihoo.gamecenter.sdk.login.plugin.accountBind.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.login.bindphone.BindResultCallback;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginLayer;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginTexts;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginTexts.TextKey;

import java.util.ArrayList;
import java.util.List;

/**
 * 绑定手机流程里一步的对话框：白底竖排的卡片（“绑定手机号”标题、说明、错误提示），请求时的进度层和
 * 绑定结果的监听者。
 */
public abstract class VerifyDialog extends LinearLayout {

    protected final Activity activity;
    protected final String sdkVersion;
    protected final Intent intent;
    protected final VerifyFlowController controller;

    protected final List<BindResultCallback> listeners = new ArrayList<BindResultCallback>();
    private VerifyProgress progress;
    private TextView errorView;

    protected VerifyDialog(Activity activity, String sdkVersion, Intent intent, VerifyFlowController controller) {
        super(activity);
        this.activity = activity;
        this.sdkVersion = sdkVersion;
        this.intent = intent;
        this.controller = controller;

        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = getPadding();
        setPadding(pad, pad, pad, pad);
        setMinimumWidth(FileUtils.dip2px(activity, getDialogWidthDp()));
    }

    /** 对话框的最小宽度 */
    protected int getDialogWidthDp() {
        return 320;
    }

    private int getPadding() {
        return FileUtils.dip2px(activity, 16);
    }

    protected static LinearLayout.LayoutParams matchWidth() {
        return new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /** “绑定手机号”标题 */
    protected void addTitle() {
        addView(LoginLayer.createTitle(activity, LoginTexts.getText(TextKey.verify_bind_phone_title)), matchWidth());
    }

    /** 标题下的说明文字 */
    protected TextView addMessageView() {
        TextView message = new TextView(activity);
        message.setTextColor(Color.parseColor("#666666"));
        message.setTextSize(13);
        int pad = getPadding();
        message.setPadding(0, pad / 2, 0, pad / 2);
        addView(message, matchWidth());
        return message;
    }

    /** 错误提示，出错前不显示 */
    protected void addErrorView() {
        errorView = LoginLayer.createErrorView(activity);
        addView(errorView, matchWidth());
    }

    protected void showError(String msg) {
        errorView.setText(msg);
        errorView.setVisibility(View.VISIBLE);
    }

    protected void hideError() {
        errorView.setVisibility(View.GONE);
    }

    public void setVerifyProgress(VerifyProgress progress) {
        this.progress = progress;
    }

    protected void showProgress() {
        if (progress != null) {
            progress.show(LoginTexts.getText(TextKey.verify_phone_number_progress));
            progress.bringToFront();
        }
    }

    protected void hideProgress() {
        if (progress != null) {
            progress.hide();
        }
    }

    public void addListener(BindResultCallback listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
