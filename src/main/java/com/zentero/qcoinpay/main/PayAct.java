package com.zentero.qcoinpay.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.qihoo.safepay.keyboard.Keyboard;
import com.qihoo.safepay.keyboard.KeyboardView;
import com.qihoo.safepay.keyboard.TokenKeyboardView;
import com.qihoo.safepay.keyboard.bean.KeyboardInfo;
import com.zentero.framework.Logger;
import com.zentero.framework.event.DebouncedClickListener;
import com.zentero.framework.http.RequestRegistry;
import com.zentero.framework.http.request.HttpRequestFactory;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.QcoinUtil;
import com.zentero.qcoinpay.RequestSender;
import com.zentero.qcoinpay.common.ApiUrls;
import com.zentero.qcoinpay.common.MessageStrings;
import com.zentero.qcoinpay.common.MessageStrings.StringKey;
import com.zentero.qcoinpay.json.models.PayOrderInfo;
import com.zentero.qcoinpay.json.models.PayParams;
import com.zentero.qcoinpay.mobilepwd.EmptyBindMobileSmsPage;
import com.zentero.qcoinpay.mobilepwd.SetPasswordPage;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;
import com.zentero.qcoinpay.payview.mainpage.MainPageView;
import com.zentero.qcoinpay.payview.mainpage.ResetPwdView;
import com.zentero.qcoinpay.request.PayRequestBuilder;
import com.zentero.qcoinpay.request.ResetPwdRequestBuilder;
import com.zentero.qcoinpay.request.SendSmsCodeRequestBuilder;
import com.zentero.qcoinpay.request.SetPwdRequestBuilder;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;
import com.zentero.qcoinpay.session.LoginSession;
import com.zentero.qcoinpay.utils.DisplayUtils;
import com.zentero.qcoinpay.utils.ToastUtil;
import com.zentero.qcoinpay.view.PayView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 青币支付页: 用下单得到的 token 和 seckey 取订单信息, 显示 MainPageView, 并完成支付、设置及重置支付密码。
 * 支付结果以 setResult 交回启动它的页面(支付成功 RESULT_OK)
 */
public class PayAct implements ActView, PayView {
	private static final String TAG = "PayAct";
	/** 在支付页中发起的设手机支付密码流程的结果 action 后缀 */
	private static final String CALLER = "pay_is_caller";

	private final QcoinActivity container;
	private String token;
	private String seckey;
	private EmptyBindMobileSmsPage basePage;
	private FrameLayout root;
	private CustomTitlebar titlebar;
	private FrameLayout content;
	private MainPageView mainPage;
	private View subPage;
	private SetPasswordPage setPasswordPage;
	private LinearLayout keyboardPanel;
	private boolean refreshOnResume;

	public PayAct(QcoinActivity container) {
		this.container = container;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		container.requestWindowFeature(Window.FEATURE_NO_TITLE);
		token = container.getIntent().getStringExtra("token");
		seckey = container.getIntent().getStringExtra("seckey");

		basePage = new EmptyBindMobileSmsPage(container);
		root = (FrameLayout) basePage.getRootView();
		LinearLayout column = new LinearLayout(container);
		column.setOrientation(LinearLayout.VERTICAL);
		titlebar = new CustomTitlebar(container, null);
		titlebar.setTitle(MessageStrings.get(StringKey.pay_title));
		titlebar.setLeftClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				back();
			}
		});
		column.addView(titlebar, new LinearLayout.LayoutParams(-1, DisplayUtils.dip2px(container, 48)));
		content = new FrameLayout(container);
		column.addView(content, new LinearLayout.LayoutParams(-1, 0, 1f));
		root.addView(column, 0, new FrameLayout.LayoutParams(-1, -1));
		container.setContentView(root);
		loadOrderInfo();
	}

	/**
	 * 带上 token、时间戳并用 seckey 签名, 与各 RequestBuilder 相同
	 */
	private Map<String, String> signedParams(Map<String, String> params) {
		params.put("token", token);
		params.put("ts", String.valueOf(System.currentTimeMillis()));
		try {
			params.put("secure_url_paras", DisplayUtils.getSecureParams(container, params, seckey));
		} catch (Exception e) {
			Logger.e(TAG, "Exception", e);
		}
		params.put("sign", DisplayUtils.getSign(params, seckey));
		return params;
	}

	private static boolean succeeded(int errorCode, JSONObject data) {
		return errorCode == 1 && data != null
				&& QcoinBaseResponseHandler.SUCCESS_CODE.equals(data.optString("result_code"));
	}

	private static JSONObject record(JSONObject data) {
		JSONObject record = data.optJSONObject("record");
		return record == null ? new JSONObject() : record;
	}

	private void showError(JSONObject data, StringKey fallback) {
		String msg = data == null ? null : data.optString("result_msg");
		ToastUtil.show(container, TextUtils.isEmpty(msg) ? MessageStrings.get(fallback) : msg);
	}

	private void loadOrderInfo() {
		basePage.showDefaultLoading();
		new HttpRequestFactory().createRequest(container, HttpRequestFactory.HttpMethod.POST, ApiUrls.ORDER_INFO_URL,
				signedParams(new HashMap<String, String>()), null, new HttpRequestFactory.ResultCallback() {
					@Override
					public void onResult(int errorCode, JSONObject data) {
						basePage.hideLoading();
						if (succeeded(errorCode, data)) {
							showMainPage(PayOrderInfo.fromJson(record(data)));
						} else {
							showError(data, StringKey.request_fail);
							finishPay(Activity.RESULT_CANCELED);
						}
					}
				}, true, RequestSender.CONNECT_TIMEOUT, RequestSender.READ_TIMEOUT).start();
	}

	private void showMainPage(PayOrderInfo info) {
		mainPage = new MainPageView(container, new PayParams(token, seckey), this);
		mainPage.setOrderInfo(info);
		mainPage.switchPayType("MOBILE_QCOIN");
		closeSubPage();
	}

	private void closeSubPage() {
		subPage = null;
		setPasswordPage = null;
		titlebar.setTitle(MessageStrings.get(StringKey.pay_title));
		content.removeAllViews();
		if (mainPage != null) {
			content.addView(mainPage.getLayout(), new FrameLayout.LayoutParams(-1, -1));
		}
	}

	private void openSubPage(String title, View view) {
		subPage = view;
		titlebar.setTitle(title);
		content.removeAllViews();
		content.addView(view, new FrameLayout.LayoutParams(-1, -1));
	}

	private void finishPay(int resultCode) {
		container.setResult(resultCode);
		container.finish();
	}

	private void back() {
		if (keyboardPanel != null && keyboardPanel.getParent() != null) {
			root.removeView(keyboardPanel);
		} else if (setPasswordPage != null) {
			setPasswordPage.handleBack();
		} else if (subPage != null) {
			closeSubPage();
		} else {
			showExitPop();
		}
	}

	/**
	 * 支付请求的结果: 订单已付(PAID)时结束支付页, 否则提示未付成功
	 */
	private HttpRequestFactory.ResultCallback payCallback() {
		basePage.showDefaultLoading();
		return new HttpRequestFactory.ResultCallback() {
			@Override
			public void onResult(int errorCode, JSONObject data) {
				basePage.hideLoading();
				if (!succeeded(errorCode, data)) {
					showError(data, StringKey.pay_failed);
				} else if ("PAID".equals(record(data).optString("order_status"))) {
					ToastUtil.show(container, MessageStrings.get(StringKey.pay_submitted));
					finishPay(Activity.RESULT_OK);
				} else {
					ToastUtil.show(container, MessageStrings.get(StringKey.pay_unpaid));
				}
			}
		};
	}

	/**
	 * 设置或重置支付密码后的结果: 成功则回到支付页并刷新订单信息
	 */
	private HttpRequestFactory.ResultCallback pwdCallback(final StringKey fallback) {
		basePage.showDefaultLoading();
		return new HttpRequestFactory.ResultCallback() {
			@Override
			public void onResult(int errorCode, JSONObject data) {
				basePage.hideLoading();
				if (succeeded(errorCode, data)) {
					loadOrderInfo();
				} else {
					showError(data, fallback);
				}
			}
		};
	}

	private void showMobileKeyboard() {
		if (keyboardPanel == null) {
			keyboardPanel = new LinearLayout(container);
			keyboardPanel.setOrientation(LinearLayout.VERTICAL);
			keyboardPanel.setBackgroundColor(0xFFFFFFFF);
		}
		keyboardPanel.removeAllViews();
		final MobileKeyBoardEditView dots = new MobileKeyBoardEditView(container);
		keyboardPanel.addView(dots, new LinearLayout.LayoutParams(-1, DisplayUtils.dip2px(container, 55)));
		final TokenKeyboardView keyboard = new TokenKeyboardView(container);
		int type = DisplayUtils.getConfiguration(container).orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
		keyboard.setKeyboard(new Keyboard(container, KeyboardInfo.newStandardInstance(container, type)));
		keyboard.setOnKeyboardLegalActionListener(new KeyboardView.OnKeyboardLegalActionListener() {
			@Override
			public void onChanged(int length) {
				dots.setLength(length);
			}

			@Override
			public void onCompleted() {
				root.removeView(keyboardPanel);
				new PayRequestBuilder(container, payCallback()).buildPayRequest(keyboard.getSec(), token, seckey).start();
			}

			@Override
			public void onError(int code) {
				ToastUtil.show(container, MessageStrings.get(StringKey.illegal_input_other));
			}
		});
		keyboardPanel.addView(keyboard, new LinearLayout.LayoutParams(-1, -2));
		if (keyboardPanel.getParent() == null) {
			root.addView(keyboardPanel, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
		}
	}

	private void startSetMobilePwd() {
		refreshOnResume = true;
		String qid = TextUtils.isEmpty(LoginSession.qid) ? container.getIntent().getStringExtra("qihoo_user_id")
				: LoginSession.qid;
		QcoinUtil.setMobilePwd(container, qid, LoginSession.qCookie, LoginSession.tCookie, false, CALLER, null);
	}

	@Override
	public void clickSetPwd(String loginPwd, String payPwd, String question, String answer) {
		new SetPwdRequestBuilder(container, pwdCallback(StringKey.request_setpwd_fail))
				.buildSetPwdRequest(loginPwd, payPwd, question, answer, token, seckey).start();
	}

	/**
	 * 用短信验证码重置
	 */
	@Override
	public void clickResetPwd(String smsCode, String payPwd) {
		new ResetPwdRequestBuilder(container, pwdCallback(StringKey.request_fail))
				.buildResetPwdBySmsRequest(smsCode, payPwd, token, seckey).start();
	}

	/**
	 * 用密保问题重置
	 */
	@Override
	public void clickResetPwd(String payPwd, String question, String answer) {
		new ResetPwdRequestBuilder(container, pwdCallback(StringKey.request_fail))
				.buildResetPwdByQuestionRequest(payPwd, question, answer, token, seckey).start();
	}

	/**
	 * @param qcoinPwd 青币支付密码, 为空时用手机支付密码(弹出安全键盘)
	 */
	@Override
	public void clickBuy(View view, String cpReservedInfo, String rechargeAmount, String balanceAmount, String qcoinPwd,
			boolean needCoinPrivilege) {
		if (TextUtils.isEmpty(qcoinPwd)) {
			showMobileKeyboard();
		} else {
			new PayRequestBuilder(container, payCallback()).buildPayPwdRequest(qcoinPwd, token, seckey).start();
		}
	}

	@Override
	public void showExitPop() {
		basePage.showDialog(new AlertDialog.Builder(container).setMessage(MessageStrings.get(StringKey.exit_pay))
				.setPositiveButton(MessageStrings.get(StringKey.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finishPay(Activity.RESULT_CANCELED);
					}
				})
				.setNegativeButton(MessageStrings.get(StringKey.goback), null).create());
	}

	/**
	 * 发送重置支付密码的短信验证码
	 */
	@Override
	public void clickRequestSMSCode(String mobile, String smsToken) {
		new SendSmsCodeRequestBuilder(container, new HttpRequestFactory.ResultCallback() {
			@Override
			public void onResult(int errorCode, JSONObject data) {
				if (!succeeded(errorCode, data)) {
					showError(data, StringKey.sms_send_fail);
				}
			}
		}).buildSendSmsCodeRequest(mobile, SendSmsCodeRequestBuilder.SmsScene.reset_qcoin_paypwd, token, seckey).start();
	}

	@Override
	public void clickSetMobilePwd(String mobilePwd, String svPassword, String ac, boolean needCoinPrivilege) {
		startSetMobilePwd();
	}

	/**
	 * @param which 要打开的页面: 设置支付密码、重置支付密码, 或设置手机支付密码流程
	 */
	@Override
	public void showNewWindow(String title, String which, View view) {
		if (SetPasswordPage.class.getName().equals(which)) {
			String loginName = container.getIntent().getStringExtra("qihoo_user_id");
			setPasswordPage = new SetPasswordPage(container, loginName == null ? "" : loginName, this);
			openSubPage(title, setPasswordPage.getRootLayout());
		} else if (ResetPwdView.class.getName().equals(which)) {
			openSubPage(title, new ResetPwdView(container, this).getRootLayout());
		} else if (BlankAct.class.getName().equals(which)) {
			startSetMobilePwd();
		}
	}

	@Override
	public void showNewWindow(String title, String which, String agreement, String amount, String urlParam, View view) {
		showNewWindow(title, which, view);
	}

	@Override
	public void goBack(String pageName, int currentTitleIndex) {
		closeSubPage();
	}

	@Override
	public ViewGroup getRootViewGroup() {
		return root;
	}

	@Override
	public void onResume() {
		if (refreshOnResume) {
			refreshOnResume = false;
			loadOrderInfo();
		}
	}

	@Override
	public void onPause() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
			return true;
		}
		return false;
	}

	@Override
	public void onFinish() {
		RequestRegistry.cancelAll(container);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (mainPage != null) {
			mainPage.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onDestroy() {
		basePage.release();
	}
}
