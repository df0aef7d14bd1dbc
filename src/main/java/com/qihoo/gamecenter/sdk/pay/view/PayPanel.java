package com.qihoo.gamecenter.sdk.pay.view;

import android.app.Activity;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.pay.CouponInfo;
import com.qihoo.gamecenter.sdk.pay.PayType;
import com.qihoo.gamecenter.sdk.pay.component.Initializable;
import com.qihoo.gamecenter.sdk.pay.component.PayAmountSelectorGrid;
import com.qihoo.gamecenter.sdk.pay.payutil.ViewActionHandler;
import com.qihoo.gamecenter.sdk.pay.ui2.PayViewHelper;

import java.util.ArrayList;

/**
 * The amount panel of one pay type: its amount options (fen) in a {@link PayAmountSelectorGrid}
 * and a confirm button that hands the chosen amount (a Long) to the action handler as action
 * 65286. 65281 lays it out for a landscape screen (more columns), 65282 for portrait.
 */
public class PayPanel implements Initializable {

    public static final int ACTION_AMOUNT_CHOSEN = 65286;

    private final Activity activity;
    private final Intent intent;
    private final PayType payType;
    private final boolean onlyCoin;
    private LinearLayout view;
    private TextView couponView;
    private PayAmountSelectorGrid amountGrid;
    private ViewActionHandler actionHandler;

    public PayPanel(Activity activity, Intent intent, PayType payType, boolean onlyCoin) {
        this.activity = activity;
        this.intent = intent;
        this.payType = payType;
        this.onlyCoin = onlyCoin;
    }

    @Override
    public void initialize(int orientation) {
        int pad = FileUtils.dip2px(activity, 12.0F);
        view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setPadding(pad, pad, pad, pad);
        view.setBackgroundColor(0xFFFFFFFF);
        TextView title = PayViewHelper.createBlackTextView(activity,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        title.setText((payType == null ? "" : payType.getName()) + (onlyCoin ? "（仅限360币）" : "") + " 请选择支付金额");
        view.addView(title);

        String[] options = payType != null && payType.getOptions() != null && payType.getOptions().length > 0
                ? payType.getOptions() : new String[]{"1000", "5000", "10000", "30000", "50000"};
        String[] labels = new String[options.length + 1];
        System.arraycopy(options, 0, labels, 0, options.length);
        labels[options.length] = "其他";
        amountGrid = new PayAmountSelectorGrid(activity);
        amountGrid.setUnit("元");
        amountGrid.setPayAmountDataArray(labels);
        amountGrid.setPadding(0, pad, 0, pad);
        view.addView(amountGrid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        couponView = PayViewHelper.createGrayTextView(activity,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.addView(couponView);

        Button confirm = new Button(activity);
        confirm.setText("确定");
        confirm.setTextColor(0xFFFFFFFF);
        confirm.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FileUtils.scaleTextSize(activity, 15.0F));
        ResourceLoader.getInstance(activity).setBackgroundStates(confirm, -1073741610, -1073741608, -1073741609);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long amount = amountGrid.getEditPayAmount();
                if (amount <= 0) {
                    ToastUtil.showToastDefault(activity, "请选择支付金额");
                    return;
                }
                if (actionHandler != null) {
                    actionHandler.doAction(ACTION_AMOUNT_CHOSEN, v, Long.valueOf(amount));
                }
            }
        });
        view.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                FileUtils.dip2px(activity, orientation == 65281 ? 40.0F : 44.0F)));
    }

    public void setActionHandler(ViewActionHandler handler) {
        this.actionHandler = handler;
    }

    public void setCoupons(ArrayList<CouponInfo> coupons) {
        int count = coupons == null ? 0 : coupons.size();
        couponView.setText(count > 0 ? "您有" + count + "张代金券可用" : "");
    }

    public View getView() {
        return view;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean onBackPressed() {
        return false;
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
