package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * 可禁止手动滑动的 ScrollView: setEnabled(false) 时只能由代码滚动
 */
public class CustomScrollView extends ScrollView {

	public CustomScrollView(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isEnabled() && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return isEnabled() && super.onTouchEvent(ev);
	}
}
