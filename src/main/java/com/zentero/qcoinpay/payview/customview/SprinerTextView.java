package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * 显示下拉选项中所选一项的文本框
 */
public class SprinerTextView extends TextView {

	public SprinerTextView(Context context) {
		super(context);
		setSingleLine();
	}

	/**
	 * 设置可选项; 还未显示任何项时显示第一项
	 */
	public void setArray(String[] array) {
		if (TextUtils.isEmpty(getText()) && array != null && array.length > 0) {
			setText(array[0]);
		}
	}
}
