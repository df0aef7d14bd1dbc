package com.qihoo.gamecenter.sdk.pay.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.pay.CouponInfo;
import com.qihoo.gamecenter.sdk.pay.ui2.PayViewHelper;

/**
 * A row of the coupon list: its value, the least order it applies to, its validity and status.
 * A coupon that cannot be chosen here is shown greyed.
 */
public class QiHooWalletRecordListItemView extends LinearLayout {

    private final TextView valueView;
    private final TextView detailView;

    public QiHooWalletRecordListItemView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        int pad = FileUtils.dip2px(context, 8.0F);
        setPadding(pad, pad, pad, pad);
        valueView = PayViewHelper.createBlackTextView(context,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        detailView = PayViewHelper.createGrayTextView(context,
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(valueView);
        addView(detailView);
    }

    public void updateUi(CouponInfo coupon, boolean selectable) {
        if (coupon == null) {
            return;
        }
        valueView.setText("代金券 " + PayCenter.yuan(FileUtils.parseLong(coupon.getAmount()))
                + "（满" + PayCenter.yuan(FileUtils.parseLong(coupon.getLimit())) + "可用）");
        detailView.setText("有效期至" + coupon.getValidEnd() + "  " + statusText(coupon.getStatus()));
        valueView.setTextColor(selectable || "using".equals(coupon.getStatus()) || "soon".equals(coupon.getStatus())
                ? 0xFF000000 : 0xFF999999);
    }

    private static String statusText(String status) {
        if ("using".equals(status)) {
            return "可使用";
        } else if ("soon".equals(status)) {
            return "即将过期";
        } else if ("used".equals(status)) {
            return "已使用";
        } else if ("invalid".equals(status) || "discard".equals(status)) {
            return "已失效";
        } else if ("future".equals(status)) {
            return "未生效";
        }
        return status == null ? "" : status;
    }
}
