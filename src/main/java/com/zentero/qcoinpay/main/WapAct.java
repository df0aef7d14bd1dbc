package com.zentero.qcoinpay.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import com.zentero.qcoinpay.QcoinActivity;
import com.zentero.qcoinpay.mobilepwd.WapPayPage;
import com.zentero.qcoinpay.utils.ErrorBroadcaster;
import com.zentero.qcoinpay.utils.PageLauncher;
import com.zentero.qcoinpay.view.BackView;

/**
 * 用户中心的 WAP 绑定手机页; 页面通过 JS 对象(BlankAct.VerifyMailboxCallback)通知绑定成功
 */
public class WapAct extends BaseAct implements BackView {
	/** WAP 页中调用的 JS 对象名 */
	public static final String JS_NAME = "qcoinpay";

	private WapPayPage wapPage;

	public WapAct(QcoinActivity container) {
		super(container);
	}

	@Override
	protected void createPage() {
		wapPage = new WapPayPage(container, this);
		showPage(wapPage);
		wapPage.setTitle(container.getIntent().getStringExtra(PageLauncher.EXTRA_TITLE));
		wapPage.showDefaultLoading();
		wapPage.loadUrlWithInterface(container.getIntent().getStringExtra(PageLauncher.EXTRA_URL),
				BlankAct.VerifyMailboxCallback.class.getName(), JS_NAME, model, this);
	}

	/**
	 * 只绑手机时, WAP 页绑定成功: 报告已绑定并结束流程
	 */
	public void handleSetSucc() {
		Intent result = new Intent();
		result.putExtra("bind_state", ErrorBroadcaster.BIND_DONE);
		PageLauncher.endFlow(container, model, result);
	}

	@Override
	public void goBack() {
		if (!wapPage.handleBack()) {
			handleExit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
			return true;
		}
		return false;
	}

	/**
	 * 供 WAP 页调用的 JS 对象的基类, 回调在主线程执行
	 */
	public static class JavaScriptCallback {
		private Activity activity;
		private Handler handler;
		/** 随对象传入的流程参数 */
		protected Object mParam;

		public JavaScriptCallback(Activity activity) {
			this(activity, null);
		}

		public JavaScriptCallback(Activity activity, Object param) {
			this.activity = activity;
			this.mParam = param;
			this.handler = new Handler(Looper.getMainLooper());
		}

		public Handler getHandler() {
			return handler;
		}

		public Activity getActivity() {
			return activity;
		}
	}
}
