package com.zentero.qcoinpay.main;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.mobilepwd.MobilePwdSetPage;
import com.zentero.qcoinpay.utils.PageLauncher;
import com.zentero.qcoinpay.view.ConfirmMobilePwdView;

/**
 * 设置手机支付密码第一步: 输入6位新密码
 */
public class MimaSetAct extends BaseAct implements ConfirmMobilePwdView {

	public MimaSetAct(QcoinActivity container) {
		super(container);
	}

	@Override
	protected void createPage() {
		showPage(new MobilePwdSetPage(container, this));
	}

	/**
	 * @param sec 键盘给出的新密码
	 */
	@Override
	public void gotoConfirmMobilePwd(String sec) {
		PageLauncher.openConfirmPassword(container, model, sec);
	}
}
