/*
 * Drives the phone-binding screen as a small state machine. createView builds a full-screen root
 * layout with a centred container and calls start, which creates the shared progress view and both
 * the phone-number and SMS-code panels, then switches to the initial state. doSwitchTo maps each
 * state number to an action: show the phone panel, ask it to verify the number, show the SMS panel
 * with extras, ask it to verify the code, or, for state 7, report an error result to the hosting
 * activity and finish it. The hosting activity must be a CallbackActivity, because the error and
 * cancel paths cast it.
 */
package com.qihoo.gamecenter.sdk.login.bindphone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginTexts;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginTexts.TextKey;
import com.qihoo.gamecenter.sdk.login.bindphone.util.BindUtils;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.VerifyFlowController;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.VerifyPhoneNumberDialog;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.VerifyPhoneNumberDialogLandscape;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.VerifyPhoneNumberDialogPayPopup;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.VerifyPhoneNumberDialogPopup;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.VerifyProgress;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.VerifySMSCodeDialog;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.VerifySMSCodeDialogPopup;
import com.qihoo.gamecenter.sdk.login.plugin.accountBind.view.ViewId;
import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * 验证手机绑定业务模块的控制中心服务类
 */
public class BindPhoneManager implements VerifyFlowController {
    private static final String TAG = "BindPhoneManager";
    /**
     * 初始页面
     */
    public static final int STATE_INIT = 1;
    /**
     * 填写手机号码
     */
    public static final int STATE_PHONE_DIALOG = 2;
    public static final int STATE_VERIFY_PHONE = 3;
    private LinearLayout container;
    /**
     * Last state passed to doSwitchTo. It is 0 until start runs.
     */
    private int state = 0;
    private Activity activity;
    private Intent intent;
    /*
     * 从登录页面切换而来的标志
     */
    private boolean isFromLogin = false;
    /**
     * Layout variant set by createView. A value of 3 picks the full phone panel, landscape or
     * portrait by isLandscape. A value of 2 picks both pay-popup and SMS-popup panels. Any other
     * value picks the plain phone popup with the standard SMS panel.
     */
    private int dialogType = 3;
    private VerifyProgress progress;
    public ResizeRelativeLayout rootLayout;
    private VerifyPhoneNumberDialog phoneDialog;
    private VerifySMSCodeDialog smsDialog;
    private String sdkVersion;

    /**
     * Read from the "screen_orientation" extra, defaulting to true, and consulted only when
     * dialogType is 3.
     */
    private boolean isLandscape;

    /**
     * The context is cast to Activity, so a non-activity context fails here. Orientation, SDK
     * version and the from-login flag are fixed at construction.
     */
    public BindPhoneManager(Context context, Intent cintent) {
        this.activity = (Activity) context;
        this.intent = cintent;
        this.intent = cintent;
        this.sdkVersion = intent.getStringExtra("insdk_version");
        this.isFromLogin = intent.getBooleanExtra(BindUtils.KEY_IS_FROM_LOGIN, false);
        isLandscape = this.intent.getBooleanExtra("screen_orientation", true);
    }

    /**
     * Creates the panel lazily, then clears the container so that only one panel is ever shown
     * inside it.
     */
    private void showSmsDialog(Map<String, String> extras) {
        if (smsDialog == null) {
            createSmsDialog();
        }
        container.removeAllViews();
        container.addView(smsDialog, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        smsDialog.show(extras);
    }

    /**
     * Cancel path: the callback receives null instead of a result string, and the activity is
     * finished.
     */
    private void closeWithCancel() {
        container.removeAllViews();
        ((CallbackActivity) activity).execCallback(null);
        activity.finish();
    }

    /**
     * Example: with type 3 and a portrait launch (isLandscape false), the first branch fails and
     * the second builds VerifyPhoneNumberDialog.
     */
    private void createPhoneDialog() {
        if(isLandscape && dialogType == 3){
            this.phoneDialog = new VerifyPhoneNumberDialogLandscape(this.activity, this.sdkVersion, this.intent, this);
        } else if(dialogType == 3){
            this.phoneDialog = new VerifyPhoneNumberDialog(this.activity, this.sdkVersion, this.intent, this);
        } else if (dialogType == 2) {
            this.phoneDialog = new VerifyPhoneNumberDialogPayPopup(this.activity, this.sdkVersion, this.intent, this);
        } else {
            this.phoneDialog = new VerifyPhoneNumberDialogPopup(this.activity, this.sdkVersion, this.intent, this);
        }

        // The panel keeps this progress reference, so createProgress must run first, as start
        // arranges; otherwise the panel would get null.
        this.phoneDialog.setVerifyProgress(this.progress);
        this.phoneDialog.setTipText(
                LoginTexts.getText(TextKey.bind_phone_comment2));
    }

    /**
     * The progress view is added to rootLayout rather than to container, so it survives
     * container.removeAllViews when panels are swapped. It starts hidden.
     */
    private void createProgress() {
        this.progress = new VerifyProgress(this.activity, this.sdkVersion);
        this.progress.setBackgroundDrawable(null);
        this.progress.hide();
        this.rootLayout.addView(this.progress);
    }

    private void createSmsDialog() {
        if (dialogType == 2) {
            this.smsDialog = new VerifySMSCodeDialogPopup(this.activity, this.sdkVersion, this.intent, this);
        } else {
            this.smsDialog = new VerifySMSCodeDialog(this.activity, this.sdkVersion, this.intent, this);
        }
        this.smsDialog.setVerifyProgress(this.progress);
    }

    /**
     * Must run before any switch, since the container and rootLayout used by every show method are
     * created here. The returned root is the view the caller displays.
     */
    public View createView(int type) {
        this.dialogType = type;

        this.rootLayout = new ResizeRelativeLayout(this.activity);
        this.rootLayout.setId(ViewId.MAIN_LAYOUT_ID.ordinal());
        this.rootLayout.setLayoutParams(
                new RelativeLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.container = new LinearLayout(this.activity);
        this.container.setLayoutParams(params);
        this.rootLayout.addView(this.container);
        start();
        return this.rootLayout;
    }

    public void start() {
        prepare();
        createProgress();
        createPhoneDialog();
        createSmsDialog();

        // Keeps the keyboard hidden on entry and resizes the window when it opens, so the centred
        // panel stays reachable.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        switchTo(STATE_INIT, null);
    }

    private void prepare() {
        //do nothing
    }

    private void showPhoneStep() {
        switchTo(STATE_PHONE_DIALOG, null);
    }

    private void showPhoneDialog(Map<String, String> extras) {
        if (phoneDialog == null) {
            createPhoneDialog();
        }
        container.removeAllViews();
        container.addView(phoneDialog,
                new LinearLayout.LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));

        phoneDialog.show(extras);
    }

    @Override
    public void switchTo(int state, Map<String, String> extras) {
        // The options value -1 is passed along; doSwitchTo does not read it.
        doSwitchTo(state, -1, extras);
    }

    @Override
    public void doSwitchTo(int state, int options, Map<String, String> extras) {
        CryptoUtils.resetState(activity);
        switch (state) {
            case STATE_INIT:
                // STATE_INIT re-enters through switchTo(STATE_PHONE_DIALOG). The nested call sets
                // state to 2, then this outer call overwrites it with 1 at the end.
                showPhoneStep();
                break;
            case STATE_PHONE_DIALOG:
                showPhoneDialog(null);
                break;
            case STATE_VERIFY_PHONE:
                // The verify states, 3 here and 5 below, do nothing when the matching panel has
                // not been built.
                if (phoneDialog != null) {
                    phoneDialog.verifyPhoneNumber();
                }
                break;
            case 4:
                showSmsDialog(extras);
                break;
            case 5:
                if (smsDialog != null) {
                    smsDialog.verifySMSCode();
                }
                break;
            // With extras, "errno" must parse as an integer, or Integer.valueOf throws. Without
            // extras, the result falls back to code 400 with "http request exception". Both panels
            // are hidden before the callback fires and the activity finishes.
            case 7: {
                // 出错时结束绑定流程，把错误结果回调给调用方
                BindUtils.setFlag(activity, LoginSession.getBindFlagKey(), false);
                CallbackActivity callbackActivity = (CallbackActivity) activity;
                String result = extras != null
                        ? CryptoUtils.buildErrorResult(Integer.valueOf(extras.get("errno")), extras.get("errmsg"))
                        : CryptoUtils.buildErrorResult(400, "http request exception");
                if (phoneDialog != null) {
                    phoneDialog.hide();
                }
                if (smsDialog != null) {
                    smsDialog.hide();
                }
                callbackActivity.execCallback(result.toString());
                activity.finish();
                break;
            }

            default:
                break;
        }
        // Assigned after the action, so getState reports the requested number even for unmatched
        // states that the default branch ignores.
        this.state = state;
    }

    /**
     * Wraps errno and errmsg into the extras shape that state 7 expects. errno must therefore be
     * numeric text.
     */
    private void reportError(String errno, String errmsg) {
        Map<String, String> extras = new HashMap<String, String>();
        extras.put("errno", errno);
        extras.put("errmsg", errmsg);
        switchTo(7, extras);
    }

    /**
     * 当前状态
     */
    @Override
    public int getState() {
        return state;
    }

    /**
     * Reaches only panels that already exist, so call it after createView; before that, it
     * registers nothing.
     */
    public void setListener(BindResultCallback listener) {
        if (this.phoneDialog != null) {
            this.phoneDialog.addListener(listener);
        }
        if (this.smsDialog != null) {
            this.smsDialog.addListener(listener);
        }

    }

    /**
     * Replaces the default tip that createPhoneDialog sets. It has no effect before the panel
     * exists.
     */
    public void setTipText(String text) {
        if (this.phoneDialog != null) {
            this.phoneDialog.setTipText(text);
        }
    }
}
