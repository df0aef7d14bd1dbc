/*
 * Shows a web page inside the activity under a title bar whose left button hides the soft keyboard
 * and asks the navigator to go back. Callers load a URL, optionally first registering a JavaScript
 * bridge object built by reflection from a class name. URLs starting with "http" stay in the view;
 * others go out as a VIEW intent. The loading indicator is hidden once progress reaches 100, and a
 * load error replaces the title with an error message.
 */
package com.zentero.qcoinpay.mobilepwd;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.zentero.framework.Logger;
import com.zentero.framework.event.DebouncedClickListener;
import com.zentero.framework.webview.WebViewClientEx;
import com.zentero.framework.webview.WebViewEx;
import com.zentero.qcoinpay.BasePage;
import com.zentero.qcoinpay.common.MessageStrings;
import com.zentero.qcoinpay.main.WapAct;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;
import com.zentero.qcoinpay.utils.DisplayUtils;
import com.zentero.qcoinpay.view.BackView;

import java.lang.reflect.Constructor;
import java.util.Locale;

public class WapPayPage extends BasePage {

	private final String tag = "WapPayPage";

	/**
	 * Assigned only in buildView, so handleBack, both load methods and the page callbacks need
	 * buildView to have run first.
	 */
	private WebViewEx webView;
	private CustomTitlebar titleBar;
	private BackView navigator;

	public WapPayPage(Activity activity, BackView navigator) {
		super(activity);
		this.navigator = navigator;
		initPage();
	}

	@Override
	protected CustomTitlebar createTitlebar() {
		Logger.log(tag, "enter initTileBar.");
		titleBar = new CustomTitlebar(activity, null);
		titleBar.setId(DisplayUtils.generateViewId());
		titleBar.setLeftClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				DisplayUtils.hideSoftInput(activity);
				navigator.goBack();
			}
		});
		return titleBar;
	}

	/**
	 * Returns true when a step back through web history was taken; false leaves the back action to
	 * the caller.
	 */
	public boolean handleBack() {
		if (webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}

	/**
	 * The bridge class needs a public constructor taking (Activity, Object, WapAct) and is exposed
	 * to scripts as pageBoardClassName; an empty or null class name skips it, and any reflection
	 * failure is only logged, so the URL still loads without the bridge.
	 */
	public void loadUrlWithInterface(String url, String pagerBoardClazz,
			String pageBoardClassName, Object payVO, WapAct wapAct) {
		if (!TextUtils.isEmpty(pagerBoardClazz)) {
			try {
				Class<?> clazz = Class.forName(pagerBoardClazz);
				Constructor<?> con = clazz.getConstructor(Activity.class,
						Object.class, WapAct.class);
				webView.addJavascriptInterface(
						con.newInstance(activity, payVO, wapAct),
						pageBoardClassName);
			} catch (Exception e) {
				Logger.log(tag, e.getClass().getSimpleName(), e);
			}
		}
		// Makes the view focusable and requests focus so the loaded page can take touch and key
		// input.
		webView.loadUrl(url);
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		webView.requestFocus();
		webView.requestFocusFromTouch();
	}

	/**
	 * Same flow as loadUrlWithInterface, but the bridge class needs a public constructor taking
	 * only the Activity.
	 */
	public void loadUrlWithJsInterface(String url, String clazzName,
			String jsName) {
		if (!TextUtils.isEmpty(clazzName)) {
			try {
				Class<?> clazz = Class.forName(clazzName);
				Constructor<?> constructor = clazz
						.getConstructor(Activity.class);
				webView.addJavascriptInterface(
						constructor.newInstance(activity), jsName);
			} catch (Exception e) {
				Logger.log(tag, e.getClass().getSimpleName(), e);
			}
		}
		webView.loadUrl(url);
		webView.setFocusable(true);
		webView.setFocusableInTouchMode(true);
		webView.requestFocus();
		webView.requestFocusFromTouch();
	}

	public void setTitle(String title) {
		titleBar.setTitle(title);
	}

	@Override
	public void buildView(RelativeLayout root, Configuration newConfig) {
		// Each call builds a new WebView, adds it to root and replaces the previous reference.
		webView = new WebViewEx(activity);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);

		root.addView(webView, layoutParams);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		// 启用支持javascript
		WebSettings settings = webView.getSettings();
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

		// 设置WebViewClient
		webView.setWebViewClient(new WebViewClientEx(webView) {

			@Override
			public boolean handleUrlLoading(WebView view, String url) {
				Logger.log(tag, "loading -- url = " + url);
				Intent intent;
				try {
					if (!TextUtils.isEmpty(url)
							&& url.toLowerCase(Locale.US).startsWith("http")) {
						view.loadUrl(url);
					} else {
						// non-http schemes are handed to other apps
						intent = new Intent("android.intent.action.VIEW",
								Uri.parse(url));
						activity.startActivity(intent);
					}
				} catch (Exception e) {
					Logger.log(tag, "Exception", e);
				}

				// Returning true in every case means this client decides all navigation; if no
				// activity can handle the intent, the exception is only logged.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				Logger.log(tag, "Finish -- url = " + url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				Logger.log(tag, "Start -- url = " + url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// The title set here is not restored by this class when a later load succeeds.
				titleBar.setTitle(MessageStrings.getString(MessageStrings.StringKey.alipay_wap_error));
			}
		});

		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// Only a complete load hides the indicator, and only when one is showing.
				if (newProgress == 100) {
					if(isLoading()){
						hideLoading();
					}
				}
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

	}

	@Override
	protected void onDestroy() {

	}
}
