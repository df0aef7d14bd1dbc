package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.pay.PayRecord;
import com.qihoo.gamecenter.sdk.pay.ui2.PayViewHelper;

/**
 * A row of the pay history: product, amount, time and status; expanded it also shows the order
 * id and the channel. The row of the highlighted order is tinted.
 */
public class PayRecordListItemView extends LinearLayout {

    private final TextView titleView;
    private final TextView detailView;
    private final TextView expandView;
    private PayRecord boundRecord;

    public PayRecordListItemView(Context context, Intent intent) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        int pad = FileUtils.dip2px(context, 8.0F);
        setPadding(pad, pad, pad, pad);
        titleView = PayViewHelper.createBlackTextView(context,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        detailView = PayViewHelper.createGrayTextView(context,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        expandView = PayViewHelper.createGrayTextView(context,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        expandView.setVisibility(View.GONE);
        addView(titleView);
        addView(detailView);
        addView(expandView);
    }

    public void updateUi(PayRecord record, long highlightId) {
        if (record == null) {
            return;
        }
        boundRecord = record;
        titleView.setText(record.getProductName() + "  " + PayCenter.yuan(FileUtils.parseLong(record.getAmount())));
        detailView.setText(record.getTime() + "  " + record.getStatus());
        setBackgroundColor(highlightId != 0 && record.getId() == highlightId ? 0xFFFFF3E0 : 0xFFFFFFFF);
        if (record.isExpanded()) {
            showExpendview(record);
        } else {
            expandView.setVisibility(View.GONE);
        }
    }

    public void showExpendview(PayRecord record) {
        if (record == null) {
            return;
        }
        boundRecord = record;
        record.setExpanded(true);
        expandView.setText("订单号：" + record.getOrderId()
                + (TextUtils.isEmpty(record.getPayType()) ? "" : "\n支付方式：" + record.getPayType()));
        expandView.setVisibility(View.VISIBLE);
    }

    public void hideExpendview() {
        if (boundRecord != null) {
            boundRecord.setExpanded(false);
        }
        expandView.setVisibility(View.GONE);
    }

    public boolean isExpended() {
        return expandView.getVisibility() == View.VISIBLE;
    }
}
