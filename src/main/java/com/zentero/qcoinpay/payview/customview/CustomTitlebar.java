package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 页面标题栏: 左侧返回按钮, 中间标题
 */
public class CustomTitlebar extends RelativeLayout {
	private TextView backView;
	private TextView titleView;

	public CustomTitlebar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFFB6A00);
		float density = context.getResources().getDisplayMetrics().density;

		backView = new TextView(context);
		backView.setText("‹");
		backView.setTextColor(Color.WHITE);
		backView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
		backView.setGravity(Gravity.CENTER);
		LayoutParams backParams = new LayoutParams((int) (48 * density), LayoutParams.MATCH_PARENT);
		backParams.addRule(ALIGN_PARENT_LEFT, TRUE);
		addView(backView, backParams);

		titleView = new TextView(context);
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
		titleView.setSingleLine();
		LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleParams.addRule(CENTER_IN_PARENT, TRUE);
		addView(titleView, titleParams);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void setLeftClickListener(View.OnClickListener listener) {
		backView.setOnClickListener(listener);
	}
}
