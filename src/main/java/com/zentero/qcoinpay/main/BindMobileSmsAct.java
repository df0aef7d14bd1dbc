package com.zentero.qcoinpay.main;

import android.content.Intent;
import android.text.TextUtils;

import com.zentero.framework.http.RequestParams;
import com.zentero.framework.http.request.HttpRequestFactory;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.RequestSender;
import com.zentero.qcoinpay.common.ApiUrls;
import com.zentero.qcoinpay.common.MessageStrings;
import com.zentero.qcoinpay.common.MessageStrings.StringKey;
import com.zentero.qcoinpay.mobilepwd.BindMobileSmsPage;
import com.zentero.qcoinpay.mobilepwd.EmptyBindMobileSmsPage;
import com.zentero.qcoinpay.request.SendSmsCodeRequestBuilder;
import com.zentero.qcoinpay.utils.ErrorBroadcaster;
import com.zentero.qcoinpay.utils.PageLauncher;
import com.zentero.qcoinpay.utils.ToastUtil;
import com.zentero.qcoinpay.view.SmsCodeView;

import org.json.JSONObject;

/**
 * 短信验证页: 绑定手机时验证码用于绑定; 重置密码时(isReset)用于向已绑定的手机验证身份
 */
public class BindMobileSmsAct extends BaseAct implements SmsCodeView {
	/** 验证码页的提示, 为空用默认 */
	public String bindSmsLabel;
	/** 重置密码前的身份验证 */
	public boolean isReset;

	private String mobile;
	private String token;
	private String seckey;
	private BindMobileSmsPage smsPage;

	public BindMobileSmsAct(QcoinActivity container) {
		super(container);
	}

	@Override
	protected void createPage() {
		Intent intent = container.getIntent();
		bindSmsLabel = intent.getStringExtra("bind_mobile_sms_label");
		isReset = intent.getBooleanExtra(PageLauncher.EXTRA_IS_RESET, false);
		mobile = intent.getStringExtra(PageLauncher.EXTRA_MOBILE);
		token = intent.getStringExtra(PageLauncher.EXTRA_TOKEN);
		seckey = intent.getStringExtra(PageLauncher.EXTRA_SECKEY);
		if (!TextUtils.isEmpty(token)) {
			showSmsPage();
			return;
		}
		// 重置时没有短信凭证, 先为已绑定的手机申请
		showPage(new EmptyBindMobileSmsPage(container));
		page.showDefaultLoading();
		RequestParams params = new RequestParams();
		params.putParam("mobile", mobile);
		new RequestSender(container).post(ApiUrls.CHECK_MOBILE, params, new QcoinBaseResponseHandler() {
			@Override
			public void onSuccessed(JSONObject record) {
				token = record.optString("token");
				seckey = record.optString("seckey");
				showSmsPage();
			}

			@Override
			public void onFailed(String resultCode, String payToken, String resultMsg) {
				fail(resultCode, resultMsg);
			}

			@Override
			public void onNetWorkError(int errorCode, String errorMsg) {
				fail(String.valueOf(errorCode), MessageStrings.get(StringKey.request_fail));
			}
		});
	}

	private void showSmsPage() {
		smsPage = new BindMobileSmsPage(container, this, token, mobile);
		showPage(smsPage);
	}

	/**
	 * 发送验证码, 结果交给页面(倒计时)
	 *
	 * @param smsToken 本次短信验证的凭证
	 */
	@Override
	public void clickRequestSMSCode(String smsToken) {
		new SendSmsCodeRequestBuilder(container, new HttpRequestFactory.ResultCallback() {
			@Override
			public void onResult(int errorCode, JSONObject data) {
				if (errorCode == 1 && data != null && QcoinBaseResponseHandler.SUCCESS_CODE.equals(data.optString("result_code"))) {
					smsPage.onSuccess();
				} else if (errorCode == -1) {
					smsPage.onCancel();
				} else if (errorCode == 3) {
					smsPage.onTimeout();
				} else {
					smsPage.onError(data == null ? null : data.optString("result_msg"));
				}
			}
		}).buildSendSmsCodeRequest(mobile, SendSmsCodeRequestBuilder.SmsScene.bindphone, smsToken, seckey).start();
	}

	@Override
	public void clickVerifySMSCode(String smsCode) {
		smsPage.showDefaultLoading();
		RequestParams params = new RequestParams();
		params.putParam("mobile", mobile);
		params.putParam("sms_code", smsCode);
		params.putParam("token", token);
		new RequestSender(container).post(isReset ? ApiUrls.VERIFY_SMS_CODE : ApiUrls.BIND_MOBILE, params,
				new QcoinBaseResponseHandler() {
					@Override
					public void onSuccessed(JSONObject record) {
						smsPage.hideLoading();
						if (isReset) {
							model.verifyToken = record.optString("token");
							PageLauncher.openSetPasswordAfterBind(container, model, mobile);
						} else if (ifSetPassword) {
							PageLauncher.openSetPasswordAfterBind(container, model, mobile);
						} else {
							Intent result = new Intent();
							result.putExtra("bind_state", ErrorBroadcaster.BIND_DONE);
							PageLauncher.endFlow(container, model, result);
						}
					}

					@Override
					public void onFailed(String resultCode, String payToken, String resultMsg) {
						smsPage.hideLoading();
						onRejected(resultCode, resultMsg);
					}

					@Override
					public void onNetWorkError(int errorCode, String errorMsg) {
						smsPage.hideLoading();
						ToastUtil.show(container, MessageStrings.get(StringKey.request_fail));
					}
				});
	}
}
