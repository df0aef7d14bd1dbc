package com.qihoo.gamecenter.sdk.pay.payutil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.analytics.StatHelper;
import com.qihoo.gamecenter.sdk.common.http.BaseTask.ResponseCallback;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.pay.CouponInfo;
import com.qihoo.gamecenter.sdk.pay.DispatcherPay;
import com.qihoo.gamecenter.sdk.pay.component.CouponManager;
import com.qihoo.gamecenter.sdk.pay.component.PayDialog;
import com.qihoo.gamecenter.sdk.pay.task.CouponQueryTask;
import com.qihoo.gamecenter.sdk.pay.view.APayContainer;

import java.util.ArrayList;

public class PayUiHelper {

    public static final void setDaiKouChecked(Context paramContext, String name, boolean paramBoolean) {
        PayPreferenceUtils.setDaiKouChecked(paramContext, name, paramBoolean);
    }

    public static final void setDaiKouFirstChecked(Context paramContext, String name, boolean paramBoolean) {
        PayPreferenceUtils.setDaiKouFirstChecked(paramContext, name, paramBoolean);
    }

    public static final boolean isDaiKouChecked(Context paramContext, String name) {
        return PayPreferenceUtils.isDaiKouChecked(paramContext, name);
    }

    public static final boolean isDaiKouFirstChecked(Context paramContext, String name) {
        return PayPreferenceUtils.isDaiKouFirstChecked(paramContext, name);
    }

    /**
     * An amount is valid only when non-negative and a whole multiple of 100, e.g. 250 is invalid
     * and 300 valid.
     */
    public static boolean isInvalidAmount(long paramLong) {
        return paramLong < 0 || paramLong % 100 != 0;
    }

    /**
     * The extra must be present and non-empty; paramIntent must not be null.
     */
    public static final boolean hasQihooUserId(Intent paramIntent) {
        boolean hasExtra = PayHelper.hasExtra(paramIntent, "qihoo_user_id");
        String qid = paramIntent.getStringExtra("qihoo_user_id");
        SdkLog.logVerbose("pay_ui", "qid:" + qid + "," + hasExtra);
        if (!hasExtra)
            return false;

        return !TextUtils.isEmpty(qid);
    }

    public static final boolean isAlipayInstalled(Context paramContext) {
        return PayHelper.isPackageInstalled(paramContext, "com.eg.android.AlipayGphone");
    }

    /**
     * activity must be a CallbackActivity; every callback path casts it.
     */
    public static final void showExitDialog(final Activity activity, boolean isExit,
                                            final int errorCode, final boolean callbackOnConfirm) {
        String paramString1;
        String paramString2;
        // isExit shows an exit confirmation with two buttons; otherwise a single-button expired
        // login notice.
        if (isExit) {
            paramString1 = "退出";
            paramString2 = "您确定退出支付吗？";
        } else {
            paramString1 = "确定";
            paramString2 = "登录已失效,请重新登录";
        }

        PayDialog payDialog = new PayDialog(activity);
        payDialog.initialize(0);
        if (isExit) {
            payDialog.setLeftButton(paramString1, new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    ((CallbackActivity) activity).execCallback(PayHelper.getErrorMessage(errorCode));
                    activity.finish();
                }
            }, new int[]{-1073741720, -1073741719});
            payDialog.setRightButton("继续支付", new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    payDialog.dismiss();
                }
            }, -1073741718, -1073741717);
        } else {
            payDialog.setRightButton(paramString1, new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    CallbackActivity callbackActivity = (CallbackActivity) activity;
                    // The error callback runs only when callbackOnConfirm is set, but the activity
                    // is always finished.
                    if (callbackOnConfirm)
                        callbackActivity.execCallback(PayHelper.getErrorMessage(errorCode));
                    activity.finish();
                }
            }, -1073741610, -1073741608);
        }

        // Back and outside touches are disabled so the user must choose a button.
        payDialog.setCancelable(false);
        payDialog.setCanceledOnTouchOutside(false);
        payDialog.setContent(payDialog.createMessageView(paramString2, 17), FileUtils.dip2px(activity, 300.0F), -2);
        payDialog.setLineBackground(-1073741636);
        payDialog.setCloseVisible(false);
        payDialog.show();
        // If the dialog could not be shown the user cannot respond, so the error is reported, the
        // activity closed and the dispatcher reset here.
        if (payDialog.isShowFailed()) {
            ((CallbackActivity) activity).execCallback(PayHelper.getErrorMessage(errorCode));
            // This null check comes after the cast above already used activity, so it does not
            // guard that call.
            if (activity != null && !activity.isFinishing()) {
                activity.finish();
            }
            DispatcherPay.reset();
        }
    }

    public static void fetchCouponsThenPay(final Activity ctx, final Intent intent, final APayContainer.PayCallback payCallbac) {

        CouponQueryTask couponQueryTask = new CouponQueryTask(ctx,
                new ResponseCallback<CouponQueryTask.QueryCouponResult>() {
                    @Override
                    public void onResponse(int paramInt, String paramString, CouponQueryTask.QueryCouponResult paramT) {
                        ArrayList<CouponInfo> localArrayList = new ArrayList<CouponInfo>();
                        // A null result is treated as no coupons.
                        if (paramT != null)
                            localArrayList = paramT.getCoupons();
                        // With at least one coupon, the first is attached to the intent and the
                        // pay activity started; otherwise the callback receives the empty or null
                        // list.
                        if (localArrayList.size() >= 1) {
                            // Previously held coupons are cleared before the new first coupon is
                            // attached.
                            CouponManager.INSTANCE.clear();
                            String str1 = localArrayList.get(0).getCouponId();
                            String str2 = localArrayList.get(0).getAmount();
                            String str3 = localArrayList.get(0).getLimit();
                            intent.putExtra("coupon_id", str1);
                            intent.putExtra("coupon_amount", str2);
                            intent.putExtra("coupon_limit", str3);

                            String temp = intent.getStringExtra("amount");
                            // pay_amount is always set, to "" when amount is missing.
                            if(!TextUtils.isEmpty(temp)){
                                intent.putExtra("pay_amount", temp);
                            }else{
                                intent.putExtra("pay_amount", "");
                            }
                            intent.putExtra("pay_type_flag", intent.getIntExtra("function_code", 0));

                            PayHelper.startPayActivity(ctx, intent);
                            StatHelper.onEvent(ctx, "360sdk_pay_show_coupon");
                        } else {
                            payCallbac.onCouponsLoaded(localArrayList);
                        }
                    }
                });
        // Request arguments are the qid, the access token and the fixed values "1", "1", "0".
        couponQueryTask.execute(new String[]{CurrentUser.getQid(), CurrentUser.getAccessToken(), "1", "1", "0"});
    }

    public static final boolean isOfflineMode(Intent intent) {
        // Offline only when the host toggle allows it and the intent carries no user id.
        return QhSdkToggle.getInstance().isDanjiInHost("isOfflineMode") && !hasQihooUserId(intent);
    }
}
