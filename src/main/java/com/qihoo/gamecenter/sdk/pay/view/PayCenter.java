package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.JsonUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.pay.CouponInfo;
import com.qihoo.gamecenter.sdk.pay.component.CouponManager;
import com.qihoo.gamecenter.sdk.pay.paystate.PayErrorCode;
import com.qihoo.gamecenter.sdk.pay.payutil.PayHelper;
import com.qihoo.gamecenter.sdk.pay.ui.PayPage;
import com.qihoo.gamecenter.sdk.pay.ui2.PayViewHelper;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The cash desk (收银台): the product and its amount, the notice, the coupon the order may use
 * (CouponManager), the 360币 balance, and the pay channels ({@link APayContainer}). The outcome of
 * the payment goes back to the game through the container's execCallback, and the screen closes.
 */
public class PayCenter extends LinearLayout implements PayPage {

    private static final String TAG = "PayCenter";

    private final Activity activity;
    private final Intent intent;
    private final APayContainer payContainer;
    private TextView amountView;
    private TextView payableView;
    private CheckBox couponCheck;
    private long amount;

    public PayCenter(Activity activity, Intent intent, ArrayList<CouponInfo> coupons) {
        super(activity);
        this.activity = activity;
        this.intent = intent;
        this.amount = FileUtils.parseLong(intent.getStringExtra("amount"));
        CouponManager.INSTANCE.setCoupons(coupons);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(0xFFF5F5F5);

        int pad = FileUtils.dip2px(activity, 12.0F);
        LinearLayout titleBar = new LinearLayout(activity);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(0xFFFF8A00);
        titleBar.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(activity);
        title.setText("收银台");
        title.setTextColor(0xFFFFFFFF);
        title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FileUtils.scaleTextSize(activity, 17.0F));
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0F));
        TextView close = new TextView(activity);
        close.setText("关闭");
        close.setTextColor(0xFFFFFFFF);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PayCenter.this.activity.onBackPressed();
            }
        });
        titleBar.addView(close);
        addView(titleBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ScrollView scroll = new ScrollView(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(pad, pad, pad, pad);
        scroll.addView(content);
        addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1.0F));

        String notice = intent.getStringExtra("marquee_text");
        if (!TextUtils.isEmpty(notice)) {
            TextView noticeView = row(content, notice);
            noticeView.setTextColor(0xFFE06000);
        }
        row(content, "商品：" + nonNull(intent.getStringExtra("product_name")));
        amountView = row(content, "");
        String balance = intent.getStringExtra("qihoo_amount");
        if (!TextUtils.isEmpty(balance) && FileUtils.parseLong(balance) >= 0) {
            row(content, "360币余额：" + yuan(FileUtils.parseLong(balance)));
        }
        couponCheck = new CheckBox(activity);
        couponCheck.setTextColor(0xFF333333);
        couponCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                chooseCoupon(isChecked);
            }
        });
        content.addView(couponCheck);
        payableView = row(content, "");

        payContainer = new APayContainer(activity, intent);
        payContainer.setResultListener(new APayContainer.ResultListener() {
            @Override
            public void onPayResult(int errorCode, String orderId, String msg) {
                deliverResult(errorCode, orderId, msg);
            }
        });
        content.addView(payContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        refreshAmount();
    }

    private TextView row(LinearLayout parent, String text) {
        TextView view = PayViewHelper.createBlackTextView(activity,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setText(text);
        int pad = FileUtils.dip2px(activity, 4.0F);
        view.setPadding(0, pad, 0, pad);
        parent.addView(view);
        return view;
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }

    /** Fen as yuan, e.g. 1000 as "10.00元". */
    public static String yuan(long fen) {
        return String.format("%d.%02d元", fen / 100, Math.abs(fen % 100));
    }

    /** Shows the amount and the coupon the order may use; the best usable coupon is chosen. */
    private void refreshAmount() {
        amountView.setText("金额：" + yuan(amount));
        ArrayList<CouponInfo> usable = CouponManager.INSTANCE.getUsableCoupons(amount);
        CouponInfo best = null;
        for (CouponInfo coupon : usable) {
            if (best == null || FileUtils.parseLong(coupon.getAmount()) > FileUtils.parseLong(best.getAmount())) {
                best = coupon;
            }
        }
        couponCheck.setTag(best);
        if (best == null) {
            couponCheck.setVisibility(View.GONE);
            couponCheck.setChecked(false);
            CouponManager.INSTANCE.select(null);
        } else {
            couponCheck.setVisibility(View.VISIBLE);
            couponCheck.setText("使用代金券，抵扣" + yuan(FileUtils.parseLong(best.getAmount())));
            couponCheck.setChecked(true);
        }
        chooseCoupon(couponCheck.isChecked());
        payContainer.setOrderAmount(amount);
    }

    private void chooseCoupon(boolean use) {
        CouponInfo coupon = use ? (CouponInfo) couponCheck.getTag() : null;
        CouponManager.INSTANCE.select(coupon);
        long off = coupon == null ? 0 : FileUtils.parseLong(coupon.getAmount());
        payableView.setText("实付：" + yuan(amount - off));
    }

    /** The amount the user chose (fen); 0 takes the call's amount (the intent's, maybe picked anew). */
    public void setUserInputAmount(long userAmount) {
        if (userAmount > 0) {
            amount = userAmount;
            intent.putExtra("amount", String.valueOf(userAmount));
        } else {
            amount = FileUtils.parseLong(intent.getStringExtra("amount"));
        }
        refreshAmount();
    }

    public APayContainer getAPayContainerView() {
        return payContainer;
    }

    /**
     * The result JSON the game receives: error_code (a PayErrorCode value, as text), error_msg and
     * the order id in content.
     */
    private void deliverResult(int errorCode, String orderId, String msg) {
        String text = msg;
        if (TextUtils.isEmpty(text)) {
            try {
                text = new JSONObject(PayHelper.getErrorMessage(errorCode)).optString("error_msg");
            } catch (JSONException e) {
                text = "";
            }
        }
        JSONObject content = new JSONObject();
        try {
            content.put("order_id", nonNull(orderId));
        } catch (JSONException e) {
            SdkLog.logError(TAG, e.toString());
        }
        String result = JsonUtils.toJsonString(errorCode, text, content);
        SdkLog.logDebug(TAG, "pay result: ", result);
        CouponManager.INSTANCE.dismiss();
        if (activity instanceof CallbackActivity) {
            ((CallbackActivity) activity).execCallback(result);
        }
        if (errorCode != PayErrorCode.ONGOING) {
            activity.finish();
        }
    }

    @Override
    public View getContetView() {
        return this;
    }

    /** True when the back press was taken by the cash desk itself (a payment step went back). */
    @Override
    public boolean onBackPressed() {
        return payContainer.onBackPressed();
    }

    @Override
    public void onFinish() {
        CouponManager.INSTANCE.clear();
    }

    @Override
    public void onResume() {
        payContainer.onResume();
    }

    public void onPause() {
        SdkLog.logDebug(TAG, "onPause");
    }

    @Override
    public void onResult(int requestCode, int resultCode, Intent data) {
        payContainer.onActivityResult(requestCode, resultCode, data);
    }
}
