package com.zentero.qcoinpay.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zentero.qcoinpay.common.MessageStrings;
import com.zentero.qcoinpay.common.MessageStrings.StringKey;
import com.zentero.qcoinpay.payview.customview.CustomEditText;

/**
 * 获取短信验证码按钮的倒计时: 发送后按钮不可用并显示剩余秒数, 倒计时结束或发送失败后恢复
 */
public class SmsCodeHelper {
	public static final int DEFAULT_SECONDS = 60;

	private final CustomEditText codeInput;
	private final TextView getCodeButton;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int secondsLeft;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			secondsLeft--;
			if (secondsLeft <= 0) {
				stopCountdown();
			} else {
				showSeconds();
				handler.postDelayed(this, 1000);
			}
		}
	};

	public SmsCodeHelper(CustomEditText codeInput, TextView getCodeButton) {
		this.codeInput = codeInput;
		this.getCodeButton = getCodeButton;
	}

	public void setGetCodeClickListener(View.OnClickListener listener) {
		getCodeButton.setOnClickListener(listener);
	}

	public void startCountdown() {
		startCountdown(DEFAULT_SECONDS);
	}

	public void startCountdown(int seconds) {
		handler.removeCallbacks(tick);
		secondsLeft = seconds;
		getCodeButton.setEnabled(false);
		showSeconds();
		handler.postDelayed(tick, 1000);
	}

	private void showSeconds() {
		getCodeButton.setText(String.format(MessageStrings.get(StringKey.get_identify_again), secondsLeft));
	}

	private void stopCountdown() {
		handler.removeCallbacks(tick);
		secondsLeft = 0;
		getCodeButton.setEnabled(true);
		getCodeButton.setText(MessageStrings.get(StringKey.get_identify));
	}

	/** 验证码已发出: 光标移到验证码输入框 */
	public void onSuccess() {
		codeInput.requestFocus();
	}

	public void onError(String errorMsg) {
		stopCountdown();
		ToastUtil.show(getCodeButton.getContext(),
				TextUtils.isEmpty(errorMsg) ? MessageStrings.get(StringKey.sms_send_fail) : errorMsg);
	}

	public void onCancel() {
		stopCountdown();
	}

	public void onTimeout() {
		onError(null);
	}

	public void release() {
		handler.removeCallbacks(tick);
	}
}
