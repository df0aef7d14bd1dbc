/*
 * Runs an Alipay signing flow inside a host activity and reports a JSON result. onCreateControl
 * checks that Alipay is installed, asks ZfbdkStatusTask for the current user's sign URL and opens
 * Alipay with it. When the activity resumes afterwards, a second status query decides success or
 * failure. Two flags coordinate this: needsQuery is set once the first response has arrived, and
 * pendingQuery stays true while a launched signing waits to be checked. Results go through
 * finishWithResult, which reports to the plugin and the callback and closes the activity.
 */
package com.qihoo.gamecenter.sdk.pay.modules;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.http.BaseTask.ResponseCallback;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.pay.component.CouponManager;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.payutil.PayUiHelper;
import com.qihoo.gamecenter.sdk.pay.task.ZfbdkStatusTask;
import com.qihoo.gamecenter.sdk.pay.task.ZfbdkStatusTask.ZfbdkStatusResult;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class AlipaySignControl extends BaseActivityControl {

    private Activity activity;

    public AlipaySignControl(ActivityHost activityHost, Intent intent) {
        super(activityHost);
        this.activity = (Activity) activityHost;
    }

    private void startAlipaySign() {
        // The progress dialog stays up while Alipay is open and is dismissed by the resume check
        // or by finishWithResult.
        CouponManager.INSTANCE.showProgress(activity, "正在跳转去支付宝签约...");
        if (!PayUiHelper.isAlipayInstalled(activity)) {
            CouponManager.INSTANCE.dismissProgress();
            finishWithResult(ZFB_NOT_INSTALLED);
            return;
        }
        // Set before the request so that the resume after Alipay returns knows a signing was
        // started.
        setPendingQuery(true);
        new ZfbdkStatusTask(activity, new ResponseCallback<ZfbdkStatusResult>() {
            @Override
            public void onResponse(int errno, String errmsg, ZfbdkStatusResult httpResp) {
                // Set on every response, so a resume that happens before this answer arrives
                // starts no query.
                needsQuery = true;
                SdkLog.logVerbose("jw", "httpResp:" + httpResp);
                if (httpResp != null && httpResp.getErrorCode() == 0) {
                    String signUrl = httpResp.getSignUrl();
                    // An empty sign URL means the user has signed already (as on the status
                    // check after return), so the flow ends with success instead of opening Alipay.
                    if (TextUtils.isEmpty(signUrl)) {
                        finishWithResult(SIGN_SUCCESS);
                        return;
                    }
                    String scheme;
                    try {
                        // The sign URL is encoded in GBK and passed as the url parameter of an
                        // alipays: link, which startActivity hands to the app registered for that
                        // scheme.
                        scheme = "alipays://platformapi/startapp?appId=20000067&url=" + URLEncoder.encode(signUrl, "GBK");
                    } catch (UnsupportedEncodingException e) {
                        // Without a launch there is nothing to check, so the flag is cleared; no
                        // result is reported on this path.
                        setPendingQuery(false);
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(scheme));
                    activity.startActivity(intent);
                    return;
                } else {
                    // A failed or missing response clears the pending flag, so resume will not
                    // query, and the flow ends with the failure.
                    setPendingQuery(false);
                    finishWithResult(SIGN_FAILED);
                    return;
                }
            }

        }).execute(CurrentUser.getQid());
    }

    @Override
    public void onCreateControl(Bundle bundle) {
        super.onCreateControl(bundle);
        startAlipaySign();
    }

    @Override
    public void onNewIntentControl(Intent intent) {
        super.onNewIntentControl(intent);
        if (intent == null) {
            return;
        }
        int actionCode = intent.getIntExtra("action_code", -1);
        // These are the same two action codes as in the account settings control, but here the
        // payment UI closes and PayUiHelper shows its exit dialog instead of restarting the
        // activity.
        if (actionCode == 4010201 || actionCode == 4009911) {
            CouponManager.INSTANCE.dismissProgress();
            if (PayDialog.getCurrent() != null) {
                PayDialog.getCurrent().dismiss();
            }
            PayUiHelper.showExitDialog(activity, false, actionCode, true);
        }
    }

    private boolean needsQuery = false;

    @Override
    public void onResumeControl() {
        super.onResumeControl();
        // The signing is checked only once: the first response must have arrived and the signing
        // must still be pending.
        if (needsQuery) {
            needsQuery = false;
            if (isPendingQuery()) {
                if (CouponManager.INSTANCE.isProgressShowing()) {
                    CouponManager.INSTANCE.dismissProgress();
                }
                // Both flags are now false, so a further resume while this query runs starts no
                // second one.
                setPendingQuery(!true);
                CouponManager.INSTANCE.showProgress(activity, "正在查询签约状态...");
                new ZfbdkStatusTask(activity, new ResponseCallback<ZfbdkStatusResult>() {
                    @Override
                    public void onResponse(int errno, String errmsg, ZfbdkStatusResult httpResp) {
                        CouponManager.INSTANCE.dismissProgress();
                        SdkLog.logVerbose("jw", "httpResp:" + httpResp);
                        if (httpResp != null) {
                            SdkLog.logVerbose("jw", "errcode:" + httpResp.getErrorCode());
                        }
                        if (httpResp != null && httpResp.getErrorCode() == 0) {
                            // After the return from Alipay, an empty sign URL means signed, and a
                            // non-empty one means the signing was not completed.
                            if (TextUtils.isEmpty(httpResp.getSignUrl())) {
                                finishWithResult(SIGN_SUCCESS);
                            } else {
                                finishWithResult(SIGN_FAILED);
                            }
                        } else {
                            finishWithResult(SIGN_FAILED);
                        }
                        activity.finish();
                    }

                }).execute(CurrentUser.getQid());
            }
        }
    }

    private boolean pendingQuery;

    /**
     * Within this class, pendingQuery is set when the first request starts and cleared on failure,
     * on an encoding error and when the resume query begins.
     */
    public boolean isPendingQuery() {
        return pendingQuery;
    }

    public void setPendingQuery(boolean pendingQuery) {
        this.pendingQuery = pendingQuery;
    }

    /**
     * Only these three codes are passed to finishWithResult; the two failures share err_code -1
     * and differ only in err_msg.
     */
    private final static int SIGN_SUCCESS = 0;
    private final static int SIGN_FAILED = -1;
    private final static int ZFB_NOT_INSTALLED = -2;

    private void finishWithResult(int result) {
        JSONObject jsonObj = new JSONObject();
        try {
            if (result == SIGN_SUCCESS) {
                jsonObj.put("err_code", 0);
                jsonObj.put("err_msg", "签约成功");
            } else if (result == ZFB_NOT_INSTALLED) {
                jsonObj.put("err_code", -1);
                jsonObj.put("err_msg", "您需要安装支付宝才能开通");
            } else {
                jsonObj.put("err_code", -1);
                jsonObj.put("err_msg", "签约失败");
            }
        } catch (Exception e) {
        }
        SdkLog.logVerbose("jw", "sign json:" + jsonObj.toString());
        // This closes whichever progress dialog is showing, either the jump one or the status
        // query one.
        if (CouponManager.INSTANCE.isProgressShowing()) {
            CouponManager.INSTANCE.dismissProgress();
        }
        // The result goes to the current plugin as command 21, and to the caller's callback,
        // before the activity closes.
        ApkPluggingManager.getInstance().doPluginCommandFormHostToCurPlugin(21,
                jsonObj.toString());
        if (activity instanceof CallbackActivity) {
            ((CallbackActivity) activity).execCallback(jsonObj.toString());
        }
        activity.finish();
    }
}
