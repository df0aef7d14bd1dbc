package com.zentero.qcoinpay.main;

import com.zentero.framework.http.RequestParams;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.RequestSender;
import com.zentero.qcoinpay.common.ApiUrls;
import com.zentero.qcoinpay.common.MessageStrings;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.mobilepwd.EmptyBindMobileSmsPage;
import com.zentero.qcoinpay.mobilepwd.MobilePwdPage;
import com.zentero.qcoinpay.session.LoginSession;
import com.zentero.qcoinpay.utils.PageLauncher;
import com.zentero.qcoinpay.view.MobilePwdView;

import org.json.JSONObject;

/**
 * 手机支付密码设置页: 先查询是否已设密码, 再显示设置或修改/忘记
 */
public class MimaAct extends BaseAct implements MobilePwdView {

	public MimaAct(QcoinActivity container) {
		super(container);
	}

	@Override
	protected void createPage() {
		showPage(new EmptyBindMobileSmsPage(container));
		page.showDefaultLoading();
		RequestParams params = new RequestParams();
		params.putParam("pwdtype", "ALL");
		new RequestSender(container).post(ApiUrls.QUERY_MOBILE_PASSWORD, params, new QcoinBaseResponseHandler() {
			@Override
			public void onSuccessed(JSONObject record) {
				LoginSession.mobilePwdFlag = record.optString("yaphonepwd");
				showPage(new MobilePwdPage(container, MimaAct.this));
			}

			@Override
			public void onFailed(String resultCode, String payToken, String resultMsg) {
				fail(resultCode, resultMsg);
			}

			@Override
			public void onNetWorkError(int errorCode, String errorMsg) {
				fail(String.valueOf(errorCode), MessageStrings.get(MessageStrings.StringKey.request_fail));
			}
		});
	}

	private SetMPProcessModel modelFor(String ifReset) {
		return new SetMPProcessModel(ifReset, model.caller, model.startTag, "N");
	}

	@Override
	public void gotoSetMobilePwd() {
		PageLauncher.openSetPasswordCheck(container, modelFor("N"));
	}

	@Override
	public void modifyMobilePwd() {
		PageLauncher.openVerifyPassword(container, modelFor("Y"));
	}

	@Override
	public void forgetMobilePwd() {
		PageLauncher.openSetPasswordCheck(container, modelFor("Y"));
	}
}
