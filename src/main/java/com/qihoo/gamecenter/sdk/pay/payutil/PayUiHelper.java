/*
 * Static helpers for pay screens. They cover dai kou flag access forwarded to PayPreferenceUtils,
 * checks on amounts, the user id and installed apps, a confirm dialog that closes the pay
 * activity, and a coupon lookup run before payment starts. The dialog and coupon paths report back
 * through the calling activity and through intent extras passed to PayHelper.startPayActivity. The
 * activity must be a CallbackActivity, because showExitDialog casts it to one.
 */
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

    public static final void setDaiKouChecked(Context context, String name, boolean checked) {
        PayPreferenceUtils.setDaiKouChecked(context, name, checked);
    }

    public static final void setDaiKouFirstChecked(Context context, String name, boolean checked) {
        PayPreferenceUtils.setDaiKouFirstChecked(context, name, checked);
    }

    public static final boolean isDaiKouChecked(Context context, String name) {
        return PayPreferenceUtils.isDaiKouChecked(context, name);
    }

    public static final boolean isDaiKouFirstChecked(Context context, String name) {
        return PayPreferenceUtils.isDaiKouFirstChecked(context, name);
    }

    /**
     * Amounts must be non-negative multiples of 100: 300 and 0 pass, while 250 and -100 are
     * invalid.
     */
    public static boolean isInvalidAmount(long amount) {
        return amount < 0 || amount % 100 != 0;
    }

    /**
     * The extra must be present and non-empty; intent must not be null.
     */
    public static final boolean hasQihooUserId(Intent intent) {
        boolean hasExtra = PayHelper.hasExtra(intent, "qihoo_user_id");
        String qid = intent.getStringExtra("qihoo_user_id");
        SdkLog.logVerbose("pay_ui", "qid:" + qid + "," + hasExtra);
        if (!hasExtra)
            return false;

        return !TextUtils.isEmpty(qid);
    }

    public static final boolean isAlipayInstalled(Context context) {
        return PayHelper.isPackageInstalled(context, "com.eg.android.AlipayGphone");
    }

    public static final void showExitDialog(final Activity activity, boolean isExit,
                                            final int errorCode, final boolean callbackOnConfirm) {
        String buttonText;
        String message;
        if (isExit) {
            buttonText = "退出";
            message = "您确定退出支付吗？";
        } else {
            buttonText = "确定";
            message = "登录已失效,请重新登录";
        }

        PayDialog payDialog = new PayDialog(activity);
        payDialog.initialize(0);
        // Exit mode shows two buttons: the left one reports errorCode and finishes the activity,
        // and the right one only dismisses the dialog so payment continues.
        if (isExit) {
            payDialog.setLeftButton(buttonText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((CallbackActivity) activity).execCallback(PayHelper.getErrorMessage(errorCode));
                    activity.finish();
                }
            }, new int[]{-1073741720, -1073741719});
            payDialog.setRightButton("继续支付", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    payDialog.dismiss();
                }
            }, -1073741718, -1073741717);
        } else {
            // Expired-login mode has a single button; it reports errorCode only when
            // callbackOnConfirm is set and always finishes the activity.
            payDialog.setRightButton(buttonText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CallbackActivity callbackActivity = (CallbackActivity) activity;
                    if (callbackOnConfirm)
                        callbackActivity.execCallback(PayHelper.getErrorMessage(errorCode));
                    activity.finish();
                }
            }, -1073741610, -1073741608);
        }

        // Neither the back key nor a touch outside dismisses the dialog, so one of the buttons
        // must be pressed.
        payDialog.setCancelable(false);
        payDialog.setCanceledOnTouchOutside(false);
        payDialog.setContent(payDialog.createMessageView(message, 17), FileUtils.dip2px(activity, 300.0F), -2);
        payDialog.setLineBackground(-1073741636);
        payDialog.setCloseVisible(false);
        payDialog.show();
        // If the dialog could not be shown, the error is reported at once regardless of
        // callbackOnConfirm, the activity is finished if still running, and DispatcherPay.reset is
        // called.
        if (payDialog.isShowFailed()) {
            ((CallbackActivity) activity).execCallback(PayHelper.getErrorMessage(errorCode));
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
                    public void onResponse(int errorCode, String errorMsg, CouponQueryTask.QueryCouponResult result) {
                        // Starts as an empty list, so a null result takes the no-coupon branch;
                        // only the result, not errorCode, decides the branch.
                        ArrayList<CouponInfo> coupons = new ArrayList<CouponInfo>();
                        if (result != null)
                            coupons = result.getCoupons();
                        // Only the first coupon is used; its id, amount and limit are copied into
                        // the intent before the pay activity starts.
                        if (coupons.size() >= 1) {
                            // Shared state in CouponManager.INSTANCE is cleared before the pay
                            // screen starts with the coupon carried in the intent.
                            CouponManager.INSTANCE.clear();
                            String couponId = coupons.get(0).getCouponId();
                            String couponAmount = coupons.get(0).getAmount();
                            String couponLimit = coupons.get(0).getLimit();
                            intent.putExtra("coupon_id", couponId);
                            intent.putExtra("coupon_amount", couponAmount);
                            intent.putExtra("coupon_limit", couponLimit);

                            // pay_amount copies amount, or is set to an empty string when amount
                            // is missing or empty.
                            String amount = intent.getStringExtra("amount");
                            if(!TextUtils.isEmpty(amount)){
                                intent.putExtra("pay_amount", amount);
                            }else{
                                intent.putExtra("pay_amount", "");
                            }
                            // pay_type_flag copies function_code, or 0 when that extra is absent.
                            intent.putExtra("pay_type_flag", intent.getIntExtra("function_code", 0));

                            PayHelper.startPayActivity(ctx, intent);
                            StatHelper.onEvent(ctx, "360sdk_pay_show_coupon");
                        } else {
                            // With no coupons this method does not start the pay activity; the
                            // caller gets the empty list through onCouponsLoaded.
                            payCallbac.onCouponsLoaded(coupons);
                        }
                    }
                });
        // Request arguments are the qid, the access token and the fixed values "1", "1", "0".
        couponQueryTask.execute(new String[]{CurrentUser.getQid(), CurrentUser.getAccessToken(), "1", "1", "0"});
    }

    public static final boolean isOfflineMode(Intent intent) {
        // Offline mode requires both the toggle and the absence of a qihoo_user_id, so a present
        // user id overrides the toggle; the intent must be non-null for hasQihooUserId.
        return QhSdkToggle.getInstance().isDanjiInHost("isOfflineMode") && !hasQihooUserId(intent);
    }
}
