package com.zentero.qcoinpay.main;

import com.qihoo.safepay.keyboard.TokenKeyboardView;
import com.zentero.framework.http.RequestParams;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.RequestSender;
import com.zentero.qcoinpay.common.ApiUrls;
import com.zentero.qcoinpay.common.MessageStrings;
import com.zentero.qcoinpay.mobilepwd.MimaConfirmPage;
import com.zentero.qcoinpay.utils.PageLauncher;
import com.zentero.qcoinpay.utils.ToastUtil;
import com.zentero.qcoinpay.view.ConfirmMobilePwdView;

import org.json.JSONObject;

/**
 * 修改手机支付密码前验证原密码, 通过后进入设置新密码
 */
public class MimaConfirmAct extends BaseAct implements ConfirmMobilePwdView {
	private MimaConfirmPage confirmPage;

	public MimaConfirmAct(QcoinActivity container) {
		super(container);
	}

	@Override
	protected void createPage() {
		confirmPage = new MimaConfirmPage(container, this, this);
		showPage(confirmPage);
	}

	/**
	 * 把键盘输入的密码交给服务器验证, 换取修改密码的凭证
	 */
	public void getToken(TokenKeyboardView keyboardView) {
		confirmPage.showDefaultLoading();
		RequestParams params = new RequestParams();
		params.putParam("mobile_pwd_md5", keyboardView.getSecMd5());
		new RequestSender(container).post(ApiUrls.VERIFY_MOBILE_PASSWORD, params, new QcoinBaseResponseHandler() {
			@Override
			public void onSuccessed(JSONObject record) {
				confirmPage.hideLoading();
				gotoConfirmMobilePwd(record.optString("token"));
			}

			@Override
			public void onFailed(String resultCode, String payToken, String resultMsg) {
				confirmPage.hideLoading();
				if (!onRejected(resultCode, resultMsg)) {
					confirmPage.resetState(false);
				}
			}

			@Override
			public void onNetWorkError(int errorCode, String errorMsg) {
				confirmPage.hideLoading();
				confirmPage.resetState(false);
				ToastUtil.show(container, MessageStrings.get(MessageStrings.StringKey.request_fail));
			}
		});
	}

	/**
	 * @param token 原密码验证通过的凭证
	 */
	@Override
	public void gotoConfirmMobilePwd(String token) {
		model.verifyToken = token;
		PageLauncher.openSetPasswordAfterBind(container, model, null);
	}
}
