package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.pay.CouponInfo;

import java.util.ArrayList;

/**
 * The coupons of the payment in progress (the user's coupons and the one chosen for the order)
 * and the pay screens' one progress dialog ("正在进入..."), shown over the current activity.
 */
public enum CouponManager {
    INSTANCE;

    private static final String TAG = "CouponManager";

    /** Told when the progress dialog has been closed; the flag says whether it was showing. */
    public interface DismissCallback {
        void onDismissed(boolean wasShowing);
    }

    private Dialog progress;
    private TextView progressText;
    private final ArrayList<CouponInfo> coupons = new ArrayList<CouponInfo>();
    private CouponInfo selected;

    /** Shows the progress dialog with the message, or changes the message of the one showing. */
    public synchronized void showProgress(Activity activity, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (progress != null && progress.isShowing() && progress.getOwnerActivity() == activity) {
            progressText.setText(message);
            return;
        }
        dismissProgress();
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setOwnerActivity(activity);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        int pad = FileUtils.dip2px(activity, 16.0F);
        box.setPadding(pad, pad, pad, pad);
        box.setBackgroundColor(0xFFFFFFFF);
        box.addView(new ProgressBar(activity), new LinearLayout.LayoutParams(FileUtils.dip2px(activity, 32.0F),
                FileUtils.dip2px(activity, 32.0F)));
        TextView text = new TextView(activity);
        text.setTextColor(0xFF333333);
        text.setPadding(pad, 0, 0, 0);
        text.setText(TextUtils.isEmpty(message) ? "" : message);
        box.addView(text);
        dialog.setContentView(box);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        try {
            dialog.show();
            progress = dialog;
            progressText = text;
        } catch (Exception e) {
            SdkLog.logError(TAG, "showProgress: " + e);
        }
    }

    public void show(Activity activity, String message) {
        showProgress(activity, message);
    }

    public void showLoading(Activity activity, String message) {
        showProgress(activity, message);
    }

    public synchronized boolean isProgressShowing() {
        return progress != null && progress.isShowing();
    }

    public boolean isShowing() {
        return isProgressShowing();
    }

    public void dismissProgress() {
        dismiss((DismissCallback) null);
    }

    public void dismiss() {
        dismiss((DismissCallback) null);
    }

    /** Closes the progress dialog, then tells the callback (always, even when none was showing). */
    public void dismiss(DismissCallback callback) {
        boolean wasShowing;
        synchronized (this) {
            wasShowing = isProgressShowing();
            if (progress != null) {
                try {
                    progress.dismiss();
                } catch (Exception e) {
                    SdkLog.logError(TAG, "dismiss: " + e);
                }
            }
            progress = null;
            progressText = null;
        }
        if (callback != null) {
            callback.onDismissed(wasShowing);
        }
    }

    /** The user's coupons for this payment (replacing those held), none chosen yet. */
    public synchronized void setCoupons(ArrayList<CouponInfo> list) {
        coupons.clear();
        selected = null;
        if (list != null) {
            coupons.addAll(list);
        }
    }

    /**
     * The held coupons that an order of the amount (fen) may use: in use or expiring soon, and
     * with a limit the amount reaches.
     */
    public synchronized ArrayList<CouponInfo> getUsableCoupons(long amount) {
        ArrayList<CouponInfo> usable = new ArrayList<CouponInfo>();
        for (CouponInfo coupon : coupons) {
            boolean active = "using".equals(coupon.getStatus()) || "soon".equals(coupon.getStatus());
            if (active && FileUtils.parseLong(coupon.getLimit()) <= amount
                    && FileUtils.parseLong(coupon.getAmount()) < amount) {
                usable.add(coupon);
            }
        }
        return usable;
    }

    /** The coupon chosen for the order (null for none). */
    public synchronized void select(CouponInfo coupon) {
        selected = coupon;
    }

    public synchronized CouponInfo getSelected() {
        return selected;
    }

    /** Forgets the held coupons and the choice. */
    public synchronized void clear() {
        coupons.clear();
        selected = null;
    }
}
