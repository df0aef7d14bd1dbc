/*
 * A blank page: the constructor runs initPage, and every override is empty or returns null, so it
 * builds no views, has no title bar and does nothing on rotation or exit.
 */
package com.zentero.qcoinpay.mobilepwd;

import android.app.Activity;
import android.content.res.Configuration;
import android.widget.RelativeLayout;

import com.zentero.qcoinpay.BasePage;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;

public class EmptyBindMobileSmsPage extends BasePage {

	public EmptyBindMobileSmsPage(Activity ctx) {
		super(ctx);
		initPage();
	}

	@Override
	public void buildView(RelativeLayout rootLayout, Configuration config) {
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
	}

	@Override
	protected CustomTitlebar createTitlebar() {
		return null;
	}

	@Override
	protected void onExit() {
	}

}
