package com.qihoo.gamecenter.sdk.login.dispatch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import com.qihoo.gamecenter.sdk.common.user.AccountValidator;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginTexts.TextKey;
import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;

/**
 * 登录区在 SDK 容器里打开的一屏：run 按 screen_orientation（缺省横屏）设方向、去标题，再把
 * {@link #createControl} 给的 control 交给容器。另有几屏共用的卡片界面（半透明底上居中的白卡片：
 * 标题、输入框、错误提示、按钮，上面盖进度层）和只回调一次的结果。
 */
public abstract class LoginLayer implements ActionHandler.ActivityHandler {

    private final String tag;

    protected Activity activity;
    /** 打开这一屏的 Intent */
    protected Intent requestIntent;
    protected TextView errorView;
    protected ManualLoginProgress progress;
    protected boolean resultSent = false;

    protected LoginLayer(String tag) {
        this.tag = tag;
    }

    @Override
    public void run(ActivityHost activityHost, Intent intent) {
        this.requestIntent = intent;
        this.activity = (Activity) activityHost;
        CryptoUtils.setScreenOrientation(intent.getBooleanExtra("screen_orientation", true), activity);
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            ((CallbackActivity) activity).setActivityControl(createControl(activityHost));
        } catch (Exception e) {
            SdkLog.logError(tag, "set control in run error!", e);
        }
    }

    /**
     * 这一屏的 control；缺省的 {@link LayerControl} 建界面，返回键和关闭时回调 {@link #getCloseResult()}。
     */
    protected LoginActivityControl createControl(ActivityHost activityHost) {
        return new LayerControl(activityHost);
    }

    /** 这一屏的界面 */
    protected abstract View buildView();

    /** 返回键或界面关闭时回调的结果 */
    protected String getCloseResult() {
        return LoginConstants.ExtraKeys.CANCEL_JSON;
    }

    protected class LayerControl extends LoginActivityControl {

        public LayerControl(ActivityHost activityHost) {
            super(activityHost);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            activity.setContentView(buildView());
        }

        @Override
        public void onBackPressedControl() {
            // 请求进行中不响应返回键
            if (progress != null && progress.isShow()) {
                return;
            }
            sendCloseResult();
            activity.finish();
        }

        @Override
        public void onDestroyControl() {
            // 界面没有给出结果就关闭时，也回调
            sendCloseResult();
            super.onDestroyControl();
        }
    }

    /** 回调 {@link #getCloseResult()}（已回调过结果时不再回调） */
    protected void sendCloseResult() {
        sendResult(getCloseResult());
    }

    protected void sendResult(String result) {
        if (resultSent) {
            return;
        }
        resultSent = true;
        ((CallbackActivity) activity).execCallback(result);
    }

    protected void showError(String msg) {
        errorView.setText(msg);
        errorView.setVisibility(View.VISIBLE);
    }

    /** 手机号的错误提示（空、不是手机号），是手机号时为 null */
    public static String getPhoneError(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return LoginTexts.getText(TextKey.error_empty_phone_number);
        }
        if (!AccountValidator.isPhone(phone)) {
            return LoginTexts.getText(TextKey.error_invaid_phone_number);
        }
        return null;
    }

    protected static LinearLayout.LayoutParams matchWidth() {
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /** 白底竖排的卡片，四边留 paddingDp */
    protected LinearLayout newCard(int paddingDp) {
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        int pad = FileUtils.dip2px(activity, paddingDp);
        card.setPadding(pad, pad, pad, pad);
        return card;
    }

    /** 居中的标题 */
    public static TextView createTitle(Context context, String text) {
        TextView title = new TextView(context);
        title.setText(text);
        title.setTextSize(18);
        title.setTextColor(Color.parseColor("#333333"));
        title.setGravity(Gravity.CENTER);
        return title;
    }

    /** 错误提示，出错前不显示 */
    public static TextView createErrorView(Context context) {
        TextView error = new TextView(context);
        error.setTextColor(Color.parseColor("#E04040"));
        error.setTextSize(13);
        error.setVisibility(View.GONE);
        return error;
    }

    /** 卡片上居中的标题 */
    protected void addTitle(LinearLayout card, String text) {
        card.addView(createTitle(activity, text));
    }

    /** 占满卡片宽度的单行输入框 */
    protected EditText addEdit(LinearLayout card, String hint) {
        EditText edit = new EditText(activity);
        edit.setHint(hint);
        edit.setSingleLine(true);
        card.addView(edit, matchWidth());
        return edit;
    }

    /** 卡片上的错误提示，出错前不显示 */
    protected void addErrorView(LinearLayout card) {
        errorView = createErrorView(activity);
        card.addView(errorView);
    }

    /** 占满卡片宽度的按钮 */
    protected Button addButton(LinearLayout card, String text, View.OnClickListener listener) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(listener);
        card.addView(button, matchWidth());
        return button;
    }

    /** 半透明底上居中放宽 widthDp 的卡片 */
    protected ResizeRelativeLayout wrapCard(LinearLayout card, int widthDp) {
        ResizeRelativeLayout root = new ResizeRelativeLayout(activity);
        root.setBackgroundColor(Color.parseColor("#99000000"));
        RelativeLayout.LayoutParams cardLp = new RelativeLayout.LayoutParams(FileUtils.dip2px(activity, widthDp),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        cardLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(card, cardLp);
        return root;
    }

    /** 盖在界面上的进度层，先不显示 */
    protected void addProgress(RelativeLayout root, String defaultMessage) {
        progress = new ManualLoginProgress(activity, defaultMessage);
        root.addView(progress);
        progress.hide();
    }
}
