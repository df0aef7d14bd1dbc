package com.zentero.qcoinpay.main;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;

import com.zentero.framework.http.RequestRegistry;
import com.zentero.qcoinpay.ActView;
import com.zentero.qcoinpay.BasePage;
import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.common.MessageStrings;
import com.zentero.qcoinpay.common.MessageStrings.StringKey;
import com.zentero.qcoinpay.json.models.ErrorModel;
import com.zentero.qcoinpay.json.models.SetMPProcessModel;
import com.zentero.qcoinpay.utils.PageLauncher;
import com.zentero.qcoinpay.utils.ToastUtil;

/**
 * 设密/绑定流程中一个页面的公共部分: 读取流程参数, 显示页面, 转发生命周期
 */
abstract class BaseAct implements ActView {
	protected final QcoinActivity container;
	protected SetMPProcessModel model;
	protected boolean ifSetPassword;
	protected BasePage page;

	BaseAct(QcoinActivity container) {
		this.container = container;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		container.requestWindowFeature(Window.FEATURE_NO_TITLE);
		model = (SetMPProcessModel) container.getIntent().getSerializableExtra(PageLauncher.EXTRA_MODEL);
		if (model == null) {
			model = new SetMPProcessModel("N", container.getIntent().getStringExtra("blank_caller"),
					container.getStartTag(), "N");
		}
		ifSetPassword = container.getIntent().getBooleanExtra(PageLauncher.EXTRA_SET_PASSWORD, true);
		createPage();
	}

	/**
	 * 建页面并设为内容
	 */
	protected abstract void createPage();

	protected void showPage(BasePage page) {
		this.page = page;
		container.setContentView(page.getRootView());
	}

	/**
	 * 页面的根视图, 密码键盘加在它上面
	 */
	public ViewGroup getRootViewGroup() {
		return (ViewGroup) page.getRootView();
	}

	public void goBack() {
		PageLauncher.goBack(container, model, ifSetPassword);
	}

	public void handleExit() {
		PageLauncher.exitFlow(container, model, ifSetPassword);
	}

	protected void fail(String resultCode, String resultMsg) {
		ErrorModel error = new ErrorModel();
		error.errorSource = BlankAct.ErrorSource.PC;
		error.pcErrorCode = resultCode;
		error.errorMsg = resultMsg;
		PageLauncher.failFlow(container, model, ifSetPassword, error);
	}

	/**
	 * 服务器拒绝了请求: 1008(登录失效)时结束流程, 其余提示服务器给的错误(没有时提示请求失败)
	 *
	 * @return 流程是否已结束
	 */
	protected boolean onRejected(String resultCode, String resultMsg) {
		if ("1008".equals(resultCode)) {
			fail(resultCode, resultMsg);
			return true;
		}
		ToastUtil.show(container, TextUtils.isEmpty(resultMsg) ? MessageStrings.get(StringKey.request_fail) : resultMsg);
		return false;
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return page != null && page.onKeyDown(keyCode, event);
	}

	@Override
	public void onFinish() {
		RequestRegistry.cancelAll(container);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (page != null) {
			page.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onDestroy() {
		if (page != null) {
			page.release();
		}
	}
}
