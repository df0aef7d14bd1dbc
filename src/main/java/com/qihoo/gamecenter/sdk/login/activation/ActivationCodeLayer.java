/*
 * Gates the host callback activity on an activation code. run installs a control whose
 * onCreateControl builds the root layout and progress overlay, then asks the server whether the
 * logged-in user is already activated. A positive answer, or later an accepted code, saves the
 * flag through ActivationCodeHelper, reports true to the host and finishes. A failed check shows a
 * cancel/retry dialog. An unactivated user gets fetchConfig, which loads optional link settings
 * and shows the code input view; its submit leads to submitActivationCode. Views and the one-shot
 * resultSent flag are instance state that the AsyncTask UI-thread callbacks share.
 */
package com.qihoo.gamecenter.sdk.login.activation;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.http.OkHttpServerAgentWrap;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginActivityControl;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginTexts;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;
import com.qihoo.gamecenter.sdk.login.realname.SdkUrls;
import com.qihoo.gamecenter.sdk.login.plugin.activationcode.view.ActivationCodeInputView;
import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.DialogListener;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.ManualLoginProgress;
import com.qihoo.gamecenter.sdk.login.plugin.login.view.WhiteDialogViewWithShade;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivationCodeLayer implements ActionHandler.ActivityHandler {
    private static final String LAYER_TAG = "ActivationCodeLayer";

    private Activity activity;
    private Intent intent;

    private ManualLoginProgress progress;
    private ActivationCodeInputView inputView;
    private WhiteDialogViewWithShade dialog = null;
    /**
     * Set by the first notifyResult call, so later calls are ignored. This includes the false sent
     * from onDestroyControl after a true result, so the host receives at most one answer.
     */
    private boolean resultSent = false;

    /**
     * Created in onCreateControl. fetchConfig and showDialog add children to it, so neither may
     * run before the control has been created.
     */
    private ResizeRelativeLayout rootLayout;

    @Override
    public void run(ActivityHost activity, Intent intent) {
        this.intent = intent;
        this.activity = (Activity) activity;

        SdkLog.logDebug(LAYER_TAG, "保存数据");
        // The screen_orientation extra defaults to true when absent.
        boolean screenOrientationLandscape = this.intent.getBooleanExtra("screen_orientation", true);
        CryptoUtils.setScreenOrientation(screenOrientationLandscape, this.activity);

        // Requested here because a window feature must be requested before content is set, and
        // setContentView only runs later in onCreateControl.
        this.activity.requestWindowFeature(Window.FEATURE_NO_TITLE);//请求无标题
        SdkLog.logDebug(LAYER_TAG, "设置横竖屏");

        try {
            ((CallbackActivity) this.activity).setActivityControl(new ActivationControl((ActivityHost) this.activity));
        } catch (Exception e) {
            SdkLog.logError(LAYER_TAG, "set control in run error!", e);
        }
    }

    /**
     * Receives lifecycle callbacks from the host activity and drives the layer from them.
     */
    private class ActivationControl extends LoginActivityControl {
        public ActivationControl(ActivityHost activityHost) {
            super(activityHost);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);

            rootLayout = new ResizeRelativeLayout(activity);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rootLayout.setLayoutParams(layoutParams);

            // The progress overlay is the first child and starts hidden. showProgress later brings
            // it to the front over views added after it.
            progress = new ManualLoginProgress(activity, null);
            rootLayout.addView(progress);
            progress.hide();

            activity.setContentView(rootLayout);

            // Runs only after setContentView, because the check's callbacks add views to
            // rootLayout.
            checkActivationState();
        }

        @Override
        public void onDestroyControl() {
            // Sends false when the screen closes without a result; notifyResult answers only once.
            notifyResult(false);
            super.onDestroyControl();
        }

        @Override
        public void onBackPressedControl() {
            // Back is swallowed while a request shows progress. While the dialog is visible, back
            // goes to the dialog's listener instead of closing the activity.
            if (null != progress && progress.isShow()) {
                return;
            }

            if (isDialogShowing()) {
                dialog.onBackPressed();
                return;
            }
            super.onBackPressedControl();
        }
    }

    /**
     * dialog stays null until the first showDialog call, so each helper checks for null first.
     */
    private void hideDialog()       { if (null != dialog) dialog.setVisibility(View.GONE); }
    private void hideProgress()     { if (null != progress) progress.hide(); }
    private boolean isDialogShowing() { return (null != dialog && View.VISIBLE == dialog.getVisibility()); }

    /**
     * Called only after the server reports the user as not activated. doInBackground always
     * returns null. Any failure leaves dlgLink and dlgType null, and the input view is still
     * shown, just with no link value.
     */
    public void fetchConfig() {
        showProgress("正在拉取配置...");
        new AsyncTask<Void, Void, String>() {

            private String dlgLink;
            private String dlgType;

            @Override
            protected String doInBackground(Void... params) {
                try {
                    String urlBase = SdkUrls.userServerUrl + "/user/betainfo?";
                    List<CryptoUtils.RequestParam> baseParams = new ArrayList<CryptoUtils.RequestParam>();
                    String appid = FileUtils.getAppId(activity);
                    String nonce = CryptoUtils.generateNonce();
                    baseParams.add(new CryptoUtils.RequestParam("appid", appid));
                    baseParams.add(new CryptoUtils.RequestParam("nonce", nonce));

                    List<CryptoUtils.RequestParam> getParams = new ArrayList<CryptoUtils.RequestParam>();
                    String access_token = LoginSession.getAccessToken();
                    getParams.add(new CryptoUtils.RequestParam("access_token", access_token));
                    String sdkver = CryptoUtils.getSdkVersion();
                    getParams.add(new CryptoUtils.RequestParam("sdkver", sdkver));

                    String salt = CryptoUtils.getSalt();
                    String url = CryptoUtils.buildSignedUrl(urlBase, baseParams, getParams, getParams, salt);
                    SdkLog.logDebug(LAYER_TAG, "appid: ", appid);
                    SdkLog.logDebug(LAYER_TAG, "nonce: ", nonce);
                    SdkLog.logDebug(LAYER_TAG, "sdkver: ", sdkver);
                    SdkLog.logDebug(LAYER_TAG, "access_token: ", TextUtils.isEmpty(access_token) ? "" : "******");
                    SdkLog.logDebug(LAYER_TAG, "url: ", url);
                    String res = OkHttpServerAgentWrap.request(activity, url, salt);
                    SdkLog.logDebug(LAYER_TAG, "res: ", res);
                    JSONObject json = new JSONObject(res);
                    // A missing errno reads as -1, so it counts as failure and the fields stay
                    // null.
                    int errno = json.optInt("errno", -1);
                    if (0 == errno) {
                        // getJSONObject throws when data or info is missing. The catch below
                        // absorbs that, and both fields remain null.
                        JSONObject dataJson = json.getJSONObject("data");
                        JSONObject infoJson = dataJson.getJSONObject("info");
                        dlgLink = infoJson.optString("dlglink", "");
                        dlgType = infoJson.optString("dlgtype", "");
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    SdkLog.logDebug(LAYER_TAG, "fetchConfig error: ", e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(String errMsg) {
                hideProgress();
                // 让用户输入激活码，输入完后点提交
                String dlgUrl = null;
                // A non-null value goes to the input view only when both server fields are
                // non-empty; otherwise it gets null.
                if (!TextUtils.isEmpty(dlgLink) && !TextUtils.isEmpty(dlgType)) {
                    dlgUrl = dlgType;
                }
                inputView = new ActivationCodeInputView(activity, dlgUrl);
                inputView.setCallback(new ActivationCodeInputView.Callback() {
                    @Override
                    public void onSubmit(String code) {
                        // 提交
                        submitActivationCode(code);
                    }

                    @Override
                    public void onLinkClick() {
                        // 点链接
                        if (!TextUtils.isEmpty(dlgLink))
                            openActivationWeb(activity, dlgLink);
                    }
                });
                // The input view is wrapped in a ScrollView and centered. The rule value -1 equals
                // RelativeLayout.TRUE. Added last, it draws above the hidden progress view until
                // showProgress brings that view forward.
                ScrollView scrollView = new ScrollView(activity);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                scrollView.setLayoutParams(layoutParams);
                scrollView.addView(inputView);
                rootLayout.addView(scrollView);
            }
        }.execute();
    }

    /**
     * Shared by the state check, where invitecode is null and so the parameter is left out, and by
     * submission with the user's code. Each call makes a fresh nonce. The caller passes in the
     * salt because it must hand the same salt to OkHttpServerAgentWrap.request for that URL.
     */
    private String buildInviteCheckUrl(String salt, String invitecode) {
        String urlBase = SdkUrls.userServerUrl + "/user/chkinvitecode?";
        List<CryptoUtils.RequestParam> baseParams = new ArrayList<CryptoUtils.RequestParam>();
        String appid = FileUtils.getAppId(activity);
        String nonce = CryptoUtils.generateNonce();
        baseParams.add(new CryptoUtils.RequestParam("appid", appid));
        baseParams.add(new CryptoUtils.RequestParam("nonce", nonce));

        List<CryptoUtils.RequestParam> getParams = new ArrayList<CryptoUtils.RequestParam>();
        String access_token = LoginSession.getAccessToken();
        getParams.add(new CryptoUtils.RequestParam("access_token", access_token));
        String sdkver = CryptoUtils.getSdkVersion();
        getParams.add(new CryptoUtils.RequestParam("sdkver", sdkver));
        if (!TextUtils.isEmpty(invitecode)) {
            getParams.add(new CryptoUtils.RequestParam("invitecode", invitecode));
            SdkLog.logDebug(LAYER_TAG, "invitecode: ", invitecode);
        }
        String url = CryptoUtils.buildSignedUrl(urlBase, baseParams, getParams, getParams, salt);
        SdkLog.logDebug(LAYER_TAG, "appid: ", appid);
        SdkLog.logDebug(LAYER_TAG, "nonce: ", nonce);
        SdkLog.logDebug(LAYER_TAG, "sdkver: ", sdkver);
        SdkLog.logDebug(LAYER_TAG, "access_token: ", TextUtils.isEmpty(access_token) ? "" : "******");
        SdkLog.logDebug(LAYER_TAG, "url: ", url);
        return url;
    }

    /**
     * needRetry starts true and is cleared only when the server answers errno 0. No network, a
     * request exception, a parse error or a nonzero errno all end in the retry dialog. With errno
     * 0, the outcome is either success or fetchConfig.
     */
    private void checkActivationState() {
        showProgress("正在检查激活状态...");
        new AsyncTask<Void, Void, String>() {

            private boolean activated    = false;
            private boolean needRetry    = true;

            @Override
            protected String doInBackground(Void... params) {
                // 网络检测，没网直接退出
                boolean isNetworkOk = CryptoUtils.isNetworkAvailable(activity);
                // Returns before the try, so needRetry stays true and the dialog shows the network
                // text.
                if (!isNetworkOk) {
                    return LoginTexts.getText(LoginTexts.TextKey.network_not_connected);
                }

                String errMsg = null;
                try {
                    String salt = CryptoUtils.getSalt();
                    String url = buildInviteCheckUrl(salt, null);
                    String jsonStr = OkHttpServerAgentWrap.request(activity, url, salt);
                    SdkLog.logDebug(LAYER_TAG, "res: ", jsonStr);

                    try {
                        JSONObject json = new JSONObject(jsonStr);
                        int errno = json.optInt("errno", -1);
                        errMsg = json.optString("errmsg", "");
                        if (0 == errno) {
                            JSONObject dataJson = json.getJSONObject("data");
                            // Only result 1 means activated. Any other value with errno 0 means
                            // the user must enter a code.
                            int result = dataJson.optInt("result", 0);
                            if (1 == result) {
                                activated = true;
                                // 激活记录
                                ActivationCodeHelper.setUserActivated(activity, LoginSession.getQid(), true);
                            }

                            needRetry = false;
                        }
                    } catch (Throwable e1) {
                        e1.printStackTrace();
                        SdkLog.logError(LAYER_TAG, "parse server ret error: ", e1);
                        errMsg = "解析服务器返回结果异常：" + e1.getLocalizedMessage();
                    }
                } catch (Throwable e2) {
                    e2.printStackTrace();
                    SdkLog.logError(LAYER_TAG, "checkUserActivationState error: ", e2);
                    errMsg = "请求发生异常： " + e2.getLocalizedMessage();
                }
                // On success errMsg may hold the server's errmsg, but onPostExecute shows it only
                // when needRetry is set.
                return errMsg;
            }

            @Override
            protected void onPostExecute(String errMsg) {
                hideProgress();
                if (needRetry) {
                    // 重新试着拉取吧
                    String msg = "请求失败：" + (TextUtils.isEmpty(errMsg) ? "未知错误" : errMsg);
                    showDialog(msg, "取消", "重试", new DialogListener() {

                        @Override
                        public void onRightButtonClick() {
                            // 重试
                            hideDialog();
                            // Retry runs the whole check again. A second failure reuses the same
                            // dialog, with a new listener.
                            checkActivationState();
                        }

                        @Override
                        public void onLeftButtonClick() {
                            // 取消
                            notifyResult(false);
                            activity.finish();
                        }

                        @Override
                        public void onBackPressed() {
                            // 直接退出
                            hideDialog();

                            notifyResult(false);
                            activity.finish();
                        }
                    });
                } else {
                    // Already activated: true is sent before finish, so the false from
                    // onDestroyControl is dropped.
                    if (activated) {
                        // 激活，退出
                        notifyResult(true);
                        activity.finish();
                        return;
                    }

                    // 该用户需要输入激活码
                    fetchConfig();
                }
            }
        }.execute();
    }

    /**
     * Runs on the UI thread from the input view's submit. The network check comes before the
     * empty-code check, so offline users get the network tip even with an empty field. Neither
     * failure starts a request.
     */
    private void submitActivationCode(final String code) {
        boolean isNetworkOk = CryptoUtils.checkNetworkWithTip(activity, LoginTexts.getText(LoginTexts.TextKey.network_not_connected), null);
        if (!isNetworkOk) {
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToastDefault(activity, "请输入激活码");
            return;
        }

        // 提交激活码
        showProgress("处理中...");
        new AsyncTask<Void, Void, String>() {

            boolean activated = false;

            @Override
            protected String doInBackground(Void... params) {
                String errMsg = null;
                try {
                    String salt = CryptoUtils.getSalt();
                    String url = buildInviteCheckUrl(salt, code);
                    String jsonStr = OkHttpServerAgentWrap.request(activity, url, salt);
                    SdkLog.logDebug(LAYER_TAG, "res: ", jsonStr);
                    JSONObject json = new JSONObject(jsonStr);
                    // Messages by case: a nonzero errno gives the server errmsg with the errno
                    // appended, for example "bad" and 3 become "bad(3)". A missing data object
                    // gives a generic retry text. A result other than 1 uses data's errmsg or a
                    // default.
                    int errno = json.optInt("errno", -1);
                    if (0 == errno) {
                        // optJSONObject returns null instead of throwing, so a missing data object
                        // reaches the generic-message branch rather than the catch.
                        JSONObject dataJson = json.optJSONObject("data");
                        if (null != dataJson) {
                            int result = dataJson.optInt("result", 0);
                            if (1 == result) {
                                activated = true;
                                // 激活记录
                                ActivationCodeHelper.setUserActivated(activity, LoginSession.getQid(), true);
                            } else {
                                errMsg = dataJson.optString("errmsg", "");
                                if (TextUtils.isEmpty(errMsg)) {
                                    errMsg = "激活码验证未通过！";
                                }
                            }
                        } else {
                            errMsg = "请求失败，请稍后再试...";
                        }
                    } else {
                        errMsg = json.optString("errmsg", "") + "(" + errno + ")";
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    SdkLog.logError(LAYER_TAG, "submit error: ", e);
                    errMsg = "请求发生异常：" + e.getLocalizedMessage() + " 请稍后再试...";
                }
                return errMsg;
            }

            @Override
            protected void onPostExecute(String errMsg) {
                hideProgress();
                // true is reported before finish, for the same reason as in the state check.
                if (activated) {
                    // 提交成功
                    notifyResult(true);

                    ToastUtil.showToastDefault(activity, "激活成功");
                    activity.finish();
                    return;
                }

                // 提示失败
                String msg = TextUtils.isEmpty(errMsg) ? "验证失败" : errMsg;
                ToastUtil.showToastDefault(activity, msg);
            }
        }.execute();
    }

    /**
     * Does nothing before onCreateControl has created the progress view. bringToFront is needed
     * because the ScrollView and dialog were added after the progress view and would otherwise
     * cover it.
     */
    private void showProgress(String msg) {
        if (null != progress) {
            progress.show(msg);
            progress.bringToFront();
        }
    }

    /**
     * 打开激活页
     */
    private void openActivationWeb(Context ctx, String url) {
        // Starts the container activity by class name, with fixed extras and the link as page_url.
        // FLAG_ACTIVITY_NEW_TASK is added only for a non-Activity context, which needs it to start
        // an activity. A failure to start is logged and swallowed, so the input view stays usable.
        try {
            Intent intent = new Intent();
            intent.putExtra("function_code", 2049);
            intent.putExtra("is_in_sdk_call", true);
            intent.putExtra("page_url", url);
            intent.putExtra("page_from", "jihuoma");
            intent.setClassName(ctx, "com.qihoo.gamecenter.sdk.activity.ContainerActivity");
            if (ctx instanceof Activity) {
                // nothing
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            ctx.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
            SdkLog.logDebug(LAYER_TAG, "openWebUrl error: ", e);
        }
    }

    // 返回结果，true 激活；只回调一次
    private void notifyResult(boolean activated) {
        SdkLog.logDebug(LAYER_TAG, "notifyResult: ", activated);
        if (resultSent) {
            return;
        }
        resultSent = true;
        // The payload is a literal JSON string holding a single boolean.
        String result = activated ? "{\"activated\" : true}" : "{\"activated\" : false}";
        ((CallbackActivity)activity).execCallback(result);
    }

    /**
     * The dialog is created once and added full-screen to rootLayout. Later calls only replace its
     * text, button labels and listener, so the previous listener is dropped. Setting it VISIBLE
     * makes isDialogShowing true, which routes back presses to the listener.
     */
    private void showDialog(final String msg, final String leftBtnText, final String rightBtnText, final DialogListener listener) {
        if (null == dialog) {
            dialog = new WhiteDialogViewWithShade(activity);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            rootLayout.addView(dialog, params);
        }
        dialog.getDlgView().setText(msg);
        dialog.getDlgView().setLeftButtonText(leftBtnText);
        dialog.getDlgView().setRightButtonText(rightBtnText);
        dialog.getDlgView().setListener(listener);
        dialog.setVisibility(View.VISIBLE);
    }
}
