package com.zentero.qcoinpay.main;

import com.zentero.framework.http.RequestParams;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.RequestSender;
import com.zentero.qcoinpay.common.ApiUrls;
import com.zentero.qcoinpay.common.MessageStrings;
import com.zentero.qcoinpay.common.MessageStrings.StringKey;
import com.zentero.qcoinpay.mobilepwd.BindMobilePage;
import com.zentero.qcoinpay.utils.PageLauncher;
import com.zentero.qcoinpay.utils.ToastUtil;
import com.zentero.qcoinpay.view.AccountView;

import org.json.JSONObject;

/**
 * 绑定手机第一步: 输入手机号, 检查未被其他账号绑定后进入短信验证
 */
public class BindMobileAct extends BaseAct implements AccountView {
	/** 手机号页的提示, 为空用默认 */
	public String bindLabel;
	private String bindSmsLabel;

	public BindMobileAct(QcoinActivity container) {
		super(container);
	}

	@Override
	protected void createPage() {
		bindLabel = container.getIntent().getStringExtra("bind_mobile_label");
		bindSmsLabel = container.getIntent().getStringExtra("bind_mobile_sms_label");
		showPage(new BindMobilePage(container, this));
	}

	@Override
	public void checkAccountExist(final String mobile) {
		page.showDefaultLoading();
		RequestParams params = new RequestParams();
		params.putParam("mobile", mobile);
		new RequestSender(container).post(ApiUrls.CHECK_MOBILE, params, new QcoinBaseResponseHandler() {
			@Override
			public void onSuccessed(JSONObject record) {
				page.hideLoading();
				if ("Y".equals(record.optString("exist"))) {
					ToastUtil.show(container, MessageStrings.get(StringKey.mobile_exist));
					return;
				}
				PageLauncher.openBindMobileSms(container, model, ifSetPassword, mobile, record.optString("token"),
						record.optString("seckey"), bindSmsLabel, false);
			}

			@Override
			public void onFailed(String resultCode, String payToken, String resultMsg) {
				page.hideLoading();
				onRejected(resultCode, resultMsg);
			}

			@Override
			public void onNetWorkError(int errorCode, String errorMsg) {
				page.hideLoading();
				ToastUtil.show(container, MessageStrings.get(StringKey.request_fail));
			}
		});
	}
}
