package com.zentero.qcoinpay.main;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.RootActivity;
import com.zentero.qcoinpay.mobilepwd.SetPwdResultPage;
import com.zentero.qcoinpay.view.ExitableView;

/**
 * 设置成功页: 结果已在提交成功时发出, 离开时关闭整个流程
 */
public class MimaSetResultAct extends BaseAct implements ExitableView {

	public MimaSetResultAct(QcoinActivity container) {
		super(container);
	}

	@Override
	protected void createPage() {
		showPage(new SetPwdResultPage(container, this));
	}

	@Override
	public void goBack() {
		handleExit();
	}

	@Override
	public void handleExit() {
		RootActivity.finishByTag(model.startTag);
	}
}
