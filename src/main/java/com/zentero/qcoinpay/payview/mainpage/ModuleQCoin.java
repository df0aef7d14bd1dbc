package com.zentero.qcoinpay.payview.mainpage;

import android.app.Activity;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentero.framework.event.DebouncedClickListener;
import com.zentero.qcoinpay.common.MessageStrings;
import com.zentero.qcoinpay.common.MessageStrings.StringKey;
import com.zentero.qcoinpay.json.models.PayOrderInfo;
import com.zentero.qcoinpay.main.BlankAct;
import com.zentero.qcoinpay.mobilepwd.SetPasswordPage;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.utils.DisplayUtils;
import com.zentero.qcoinpay.view.PayView;

/**
 * 青币支付的内容: 订单金额、余额, 以及按状态显示的支付方式
 * <ul>
 * <li>0 余额够, 用青币支付密码支付</li>
 * <li>1 余额够, 用手机支付密码支付</li>
 * <li>2 未设密码, 先设青币支付密码</li>
 * <li>3 未设密码, 先设手机支付密码</li>
 * <li>4 余额不足</li>
 * </ul>
 */
public class ModuleQCoin {
	private Activity activity;
	private PayView callback;
	private LinearLayout rootLayout;
	private TextView amountText;
	private TextView balanceText;
	private LinearLayout stateLayout;
	private CustomScrollView scrollView;
	private PayOrderInfo orderInfo;

	public ModuleQCoin(Activity activity, PayView callback) {
		this.activity = activity;
		this.callback = callback;
		rootLayout = new LinearLayout(activity);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		int padding = DisplayUtils.dip2px(activity, 15);
		rootLayout.setPadding(padding, padding, padding, padding);
		amountText = addText(rootLayout, 17, 0xFF333333);
		balanceText = addText(rootLayout, 15, 0xFF666666);
		stateLayout = new LinearLayout(activity);
		stateLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.addView(stateLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	private TextView addText(LinearLayout parent, float size, int color) {
		TextView text = new TextView(activity);
		text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
		text.setTextColor(color);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin = DisplayUtils.dip2px(activity, 10);
		parent.addView(text, params);
		return text;
	}

	private TextView addButton(String label, View.OnClickListener listener) {
		TextView button = DisplayUtils.createButton(activity, label, listener);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				DisplayUtils.dip2px(activity, 45));
		params.topMargin = DisplayUtils.dip2px(activity, 20);
		stateLayout.addView(button, params);
		return button;
	}

	public void showPayInfo(PayOrderInfo info) {
		this.orderInfo = info;
		amountText.setText(MessageStrings.get(StringKey.order_amount) + info.needFee);
		balanceText.setText(MessageStrings.get(StringKey.account_balance) + info.balance);
	}

	public void showState(int state) {
		stateLayout.removeAllViews();
		switch (state) {
		case 0:
			addText(stateLayout, 15, 0xFF333333).setText(MessageStrings.get(StringKey.pay_with_qcoin_pwd));
			final EditText pwdEdit = new EditText(activity);
			pwdEdit.setSingleLine();
			pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// 软键盘弹出时把输入框滚到可见处
					if (hasFocus && scrollView != null) {
						scrollView.smoothScrollTo(0, stateLayout.getTop());
					}
				}
			});
			stateLayout.addView(pwdEdit, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					DisplayUtils.dip2px(activity, 45)));
			addButton(MessageStrings.get(StringKey.pay_confirm), new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					callback.clickBuy(v, null, orderInfo.needFee, orderInfo.balance,
							pwdEdit.getText().toString().trim(), false);
				}
			});
			TextView forget = addText(stateLayout, 14, 0xFF2A80D2);
			forget.setGravity(Gravity.RIGHT);
			forget.setText(MessageStrings.get(StringKey.forget_pay_pwd));
			forget.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					callback.showNewWindow(MessageStrings.get(StringKey.reset_pay_pwd),
							ResetPwdView.class.getName(), v);
				}
			});
			break;
		case 1:
			addText(stateLayout, 15, 0xFF333333).setText(MessageStrings.get(StringKey.pay_with_mobile_pwd));
			addButton(MessageStrings.get(StringKey.pay_confirm), new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					callback.clickBuy(v, null, orderInfo.needFee, orderInfo.balance, null, false);
				}
			});
			break;
		case 2:
			addText(stateLayout, 15, 0xFF333333).setText(MessageStrings.get(StringKey.need_set_pay_pwd));
			addButton(MessageStrings.get(StringKey.set_pay_pwd), new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					callback.showNewWindow(MessageStrings.get(StringKey.set_pay_pwd),
							SetPasswordPage.class.getName(), v);
				}
			});
			break;
		case 3:
			addText(stateLayout, 15, 0xFF333333).setText(MessageStrings.get(StringKey.need_set_mobile_pwd));
			addButton(MessageStrings.get(StringKey.set_mobile_pwd), new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					callback.showNewWindow(MessageStrings.get(StringKey.set_mobile_pwd),
							BlankAct.class.getName(), v);
				}
			});
			break;
		default:
			addText(stateLayout, 15, 0xFFE15F00).setText(MessageStrings.get(StringKey.balance_not_enough));
			break;
		}
	}

	public View getRootLayout() {
		return rootLayout;
	}

	public void setScrollView(CustomScrollView scrollView) {
		this.scrollView = scrollView;
	}
}
