package com.zentero.qcoinpay.main;

import android.content.Intent;
import android.text.TextUtils;

import com.zentero.framework.http.RequestParams;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.QcoinBaseResponseHandler;
import com.zentero.qcoinpay.RequestSender;
import com.zentero.qcoinpay.common.ApiUrls;
import com.zentero.qcoinpay.common.MessageStrings;
import com.zentero.qcoinpay.common.MessageStrings.StringKey;
import com.zentero.qcoinpay.mobilepwd.SetConfirmMobilePwdPage;
import com.zentero.qcoinpay.session.LoginSession;
import com.zentero.qcoinpay.utils.DisplayUtils;
import com.zentero.qcoinpay.utils.ErrorBroadcaster;
import com.zentero.qcoinpay.utils.PageLauncher;
import com.zentero.qcoinpay.utils.ToastUtil;
import com.zentero.qcoinpay.view.SetMobilePwdView;

import org.json.JSONObject;

/**
 * 设置手机支付密码第二步: 再输一次, 与第一次一致时提交
 */
public class MimaSetConfirmAct extends BaseAct implements SetMobilePwdView {
	private SetConfirmMobilePwdPage confirmPage;

	public MimaSetConfirmAct(QcoinActivity container) {
		super(container);
	}

	@Override
	protected void createPage() {
		confirmPage = new SetConfirmMobilePwdPage(container, this);
		showPage(confirmPage);
	}

	/**
	 * @param sec    第二次输入的密码
	 * @param secMd5 它的摘要
	 */
	@Override
	public void clickSetMobilePwd(String sec, String secMd5) {
		if (!TextUtils.equals(sec, container.getIntent().getStringExtra(PageLauncher.EXTRA_SEC))) {
			confirmPage.resetInputs(false);
			ToastUtil.show(container, MessageStrings.get(StringKey.mp_check_fail));
			return;
		}
		confirmPage.showDefaultLoading();
		RequestParams params = new RequestParams();
		params.putParam("mobile_pwd", sec);
		params.putParam("mobile_pwd_md5", secMd5);
		params.putParam("reset_flag", model.isReset() ? "Y" : "N");
		params.putParam("token", model.verifyToken);
		new RequestSender(container).post(ApiUrls.SET_MOBILE_PASSWORD, params, new QcoinBaseResponseHandler() {
			@Override
			public void onSuccessed(JSONObject record) {
				confirmPage.hideLoading();
				LoginSession.mobilePwdFlag = "Y";
				Intent result = new Intent();
				result.putExtra("set_state", ErrorBroadcaster.SET_SUCCESS);
				if (model.isSmsBind()) {
					// 下单前的设密: 结果交回 BlankAct 继续下单
					PageLauncher.endFlow(container, model, result);
				} else {
					DisplayUtils.sendResult(container, result, model.caller);
					PageLauncher.openSetPasswordResult(container, model);
				}
			}

			@Override
			public void onFailed(String resultCode, String payToken, String resultMsg) {
				confirmPage.hideLoading();
				fail(resultCode, TextUtils.isEmpty(resultMsg) ? MessageStrings.get(StringKey.request_setpwd_fail) : resultMsg);
			}

			@Override
			public void onNetWorkError(int errorCode, String errorMsg) {
				confirmPage.hideLoading();
				fail(String.valueOf(errorCode), MessageStrings.get(StringKey.request_setpwd_fail));
			}
		});
	}
}
