package com.zentero.qcoinpay.safeboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 手机支付密码的显示框: 6 个格子, 已输入的位数显示为圆点; 点击它打开安全键盘
 */
public class MobileKeyBoardEditView extends LinearLayout {
	private static final int CELLS = 6;
	private static final String DOT = "●";

	private final TextView[] cells = new TextView[CELLS];

	public MobileKeyBoardEditView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		setClickable(true);
		GradientDrawable border = new GradientDrawable();
		border.setColor(Color.WHITE);
		border.setStroke(1, 0xFFDDDDDD);
		setBackgroundDrawable(border);
		for (int i = 0; i < CELLS; i++) {
			TextView cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setTextColor(0xFF333333);
			cell.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			GradientDrawable divider = new GradientDrawable();
			divider.setColor(Color.TRANSPARENT);
			divider.setStroke(1, 0xFFEEEEEE);
			cell.setBackgroundDrawable(divider);
			cell.setDuplicateParentStateEnabled(true);
			cells[i] = cell;
			addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
		}
	}

	/**
	 * @param length 已输入的位数
	 */
	public void setLength(int length) {
		for (int i = 0; i < CELLS; i++) {
			cells[i].setText(i < length ? DOT : "");
		}
	}

	public void clear() {
		setLength(0);
	}
}
