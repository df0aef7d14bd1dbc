package com.zentero.qcoinpay.payview.mainpage;

import android.app.Activity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentero.framework.event.DebouncedClickListener;
import com.zentero.qcoinpay.common.MessageStrings;
import com.zentero.qcoinpay.common.MessageStrings.StringKey;
import com.zentero.qcoinpay.payview.customview.SprinerTextView;
import com.zentero.qcoinpay.request.SetPwdRequestBuilder;
import com.zentero.qcoinpay.utils.DisplayUtils;
import com.zentero.qcoinpay.utils.ToastUtil;
import com.zentero.qcoinpay.view.PayView;

/**
 * 重置青币支付密码: 用密保问题, 或用发到手机的验证码
 */
public class ResetPwdView {
	private Activity activity;
	private PayView callback;
	private ScrollView rootLayout;
	private LinearLayout column;
	/** 所选问题的编号, 与设置时一样从 7 开始 */
	private int questionIndex = 0;

	public ResetPwdView(Activity activity, PayView payView) {
		this.activity = activity;
		this.callback = payView;
		rootLayout = new ScrollView(activity);
		column = new LinearLayout(activity);
		column.setOrientation(LinearLayout.VERTICAL);
		int padding = DisplayUtils.dip2px(activity, 15);
		column.setPadding(padding, padding, padding, padding);
		rootLayout.addView(column);
		buildQuestionPart();
		buildSmsPart();
	}

	private TextView addText(String text, float size) {
		TextView view = new TextView(activity);
		view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		view.setTextColor(0xFF333333);
		view.setText(text);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
		params.topMargin = DisplayUtils.dip2px(activity, 10);
		column.addView(view, params);
		return view;
	}

	private EditText addEdit(String hint, boolean password) {
		EditText edit = new EditText(activity);
		edit.setSingleLine();
		edit.setHint(hint);
		edit.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		if (password) {
			edit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		column.addView(edit, new LinearLayout.LayoutParams(-1, DisplayUtils.dip2px(activity, 45)));
		return edit;
	}

	private TextView addButton(String label, View.OnClickListener listener) {
		TextView button = DisplayUtils.createButton(activity, label, listener);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, DisplayUtils.dip2px(activity, 45));
		params.topMargin = DisplayUtils.dip2px(activity, 15);
		column.addView(button, params);
		return button;
	}

	private boolean anyEmpty(String... values) {
		for (String value : values) {
			if (TextUtils.isEmpty(value)) {
				ToastUtil.show(activity, MessageStrings.get(StringKey.error_set_pwd_none));
				return true;
			}
		}
		return false;
	}

	private void buildQuestionPart() {
		addText(MessageStrings.get(StringKey.reset_by_question), 16);
		final SprinerTextView question = new SprinerTextView(activity);
		question.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		question.setTextColor(0xFF333333);
		question.setArray(SetPwdRequestBuilder.FALLBACK_QUESTIONS);
		// 点一下换到下一个问题
		question.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				questionIndex = (questionIndex + 1) % SetPwdRequestBuilder.FALLBACK_QUESTIONS.length;
				question.setText(SetPwdRequestBuilder.FALLBACK_QUESTIONS[questionIndex]);
			}
		});
		column.addView(question, new LinearLayout.LayoutParams(-1, DisplayUtils.dip2px(activity, 40)));
		final EditText answer = addEdit(MessageStrings.get(StringKey.tip_setsafe_answer), false);
		final EditText pwd = addEdit(MessageStrings.get(StringKey.new_pay_pwd), true);
		addButton(MessageStrings.get(StringKey.tip_sure_commit), new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				String newPwd = pwd.getText().toString().trim();
				String answerText = answer.getText().toString().trim();
				if (!anyEmpty(newPwd, answerText)) {
					callback.clickResetPwd(newPwd, String.valueOf(questionIndex + 7), answerText);
				}
			}
		});
	}

	private void buildSmsPart() {
		addText(MessageStrings.get(StringKey.reset_by_sms), 16);
		final EditText mobile = addEdit(MessageStrings.get(StringKey.enter_mobile_hint), false);
		mobile.setInputType(InputType.TYPE_CLASS_PHONE);
		addButton(MessageStrings.get(StringKey.get_identify), new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				String number = mobile.getText().toString().trim();
				if (!anyEmpty(number)) {
					callback.clickRequestSMSCode(number, null);
				}
			}
		});
		final EditText code = addEdit(MessageStrings.get(StringKey.enter_identify), false);
		final EditText pwd = addEdit(MessageStrings.get(StringKey.new_pay_pwd), true);
		addButton(MessageStrings.get(StringKey.tip_sure_commit), new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				String smsCode = code.getText().toString().trim();
				String newPwd = pwd.getText().toString().trim();
				if (!anyEmpty(smsCode, newPwd)) {
					callback.clickResetPwd(smsCode, newPwd);
				}
			}
		});
	}

	public View getRootLayout() {
		return rootLayout;
	}
}
