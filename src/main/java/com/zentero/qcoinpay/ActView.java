package com.zentero.qcoinpay;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * QcoinActivity 承载的一个页面逻辑("act"), 由宿主转发生命周期
 */
public interface ActView {
	void onCreate(Bundle savedInstanceState);

	void onResume();

	void onPause();

	boolean onKeyDown(int keyCode, KeyEvent event);

	/** 宿主 finish() 时调用 */
	void onFinish();

	void onConfigurationChanged(Configuration newConfig);

	void onDestroy();
}
