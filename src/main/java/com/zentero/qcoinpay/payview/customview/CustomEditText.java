package com.zentero.qcoinpay.payview.customview;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 限定最多输入 maxCount 个字符的输入框, 输满和不满时回调
 */
public class CustomEditText extends EditText {

	public interface CountCallback {
		/** 输入达到最大长度 */
		void onMaxCountReached();

		/** 输入少于最大长度 */
		void onBelowMaxCount();
	}

	private int maxCount;
	private CountCallback countCallback;

	public CustomEditText(Context context) {
		super(context);
		setSingleLine();
		setBackgroundDrawable(null);
		addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				notifyCount(s.length());
			}
		});
	}

	private void notifyCount(int length) {
		if (countCallback == null || maxCount <= 0) {
			return;
		}
		if (length >= maxCount) {
			countCallback.onMaxCountReached();
		} else {
			countCallback.onBelowMaxCount();
		}
	}

	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
		setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxCount)});
		notifyCount(length());
	}

	/**
	 * 取消长度限制
	 */
	public void clearMaxCount() {
		this.maxCount = 0;
		setFilters(new InputFilter[0]);
	}

	public void setCountNumCallback(CountCallback callback) {
		this.countCallback = callback;
	}
}
