package com.zentero.qcoinpay;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zentero.qcoinpay.common.MessageStrings;
import com.zentero.qcoinpay.common.ResourceHelper;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;
import com.zentero.qcoinpay.utils.DisplayUtils;

/**
 * 青币支付模块页面的基类: 根布局由标题栏(createTitlebar)和内容区(buildView)组成,
 * 上面可以盖一层等待条; 返回键交给 onExit
 */
public abstract class BasePage {

	protected Activity activity;
	/** 当前布局方向 "IS_PORT" / "IS_LAND", 首次布局前为 null */
	protected String direction;
	/** 模块打包资源中的图片 */
	protected ResourceHelper resourceHelper;

	private FrameLayout rootView;
	private RelativeLayout contentLayout;
	private FrameLayout loadingLayout;
	private TextView loadingText;
	private Dialog dialog;

	public BasePage(Activity activity) {
		this.activity = activity;
		this.resourceHelper = new ResourceHelper(activity);
	}

	/**
	 * 子类在构造函数中(自身字段赋值之后)调用, 搭起整个页面
	 */
	protected void initPage() {
		rootView = new FrameLayout(activity);
		rootView.setBackgroundColor(0xFFF5F5F5);
		LinearLayout column = new LinearLayout(activity);
		column.setOrientation(LinearLayout.VERTICAL);
		CustomTitlebar titlebar = createTitlebar();
		if (titlebar != null) {
			column.addView(titlebar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					DisplayUtils.dip2px(activity, 48)));
		}
		contentLayout = new RelativeLayout(activity);
		column.addView(contentLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
		rootView.addView(column, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		buildView(contentLayout, DisplayUtils.getConfiguration(activity));
		onReset();
	}

	/**
	 * @return 标题栏, 为 null 时页面没有标题栏
	 */
	protected abstract CustomTitlebar createTitlebar();

	/**
	 * 在内容区中按当前方向搭建页面
	 */
	public abstract void buildView(RelativeLayout root, Configuration config);

	public abstract void onConfigurationChanged(Configuration config);

	/**
	 * 用户按返回键离开页面
	 */
	protected void onExit() {
	}

	/**
	 * 页面搭好后复位输入状态
	 */
	protected void onReset() {
	}

	/**
	 * 页面释放时调用
	 */
	protected void onDestroy() {
	}

	public View getRootView() {
		return rootView;
	}

	/**
	 * 返回键: 等待中忽略, 否则交给 onExit
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		if (!isLoading()) {
			onExit();
		}
		return true;
	}

	public void showLoading(String hint) {
		if (loadingLayout == null) {
			loadingLayout = new FrameLayout(activity);
			loadingLayout.setBackgroundColor(0x66000000);
			loadingLayout.setClickable(true);
			LinearLayout box = new LinearLayout(activity);
			box.setOrientation(LinearLayout.VERTICAL);
			box.setGravity(Gravity.CENTER);
			int padding = DisplayUtils.dip2px(activity, 16);
			box.setPadding(padding, padding, padding, padding);
			box.setBackgroundColor(0xEE333333);
			box.addView(new ProgressBar(activity));
			loadingText = new TextView(activity);
			loadingText.setTextColor(Color.WHITE);
			loadingText.setTextSize(14);
			box.addView(loadingText);
			loadingLayout.addView(box, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			rootView.addView(loadingLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
		}
		loadingText.setText(TextUtils.isEmpty(hint) ? MessageStrings.get(MessageStrings.StringKey.loading) : hint);
		loadingLayout.bringToFront();
		loadingLayout.setVisibility(View.VISIBLE);
	}

	public void showDefaultLoading() {
		showLoading(null);
	}

	public void hideLoading() {
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
		}
	}

	public boolean isLoading() {
		return loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE;
	}

	public void showDialog(Dialog dialog) {
		dismissDialog();
		this.dialog = dialog;
		dialog.show();
	}

	public boolean isDialogShowing() {
		return dialog != null && dialog.isShowing();
	}

	public void dismissDialog() {
		if (isDialogShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}

	/**
	 * 释放页面: 关掉等待条和对话框
	 */
	public void release() {
		hideLoading();
		dismissDialog();
		onDestroy();
	}
}
