/*
 * Collects a new mobile payment password through a secure on-screen keyboard and passes the result
 * to the navigator. buildView wraps a content layout in a scroll view and builds a portrait or
 * landscape form through updateViewByDirection. Tapping the password field calls showKeyboard with
 * layout type 1 (portrait) or 2 (landscape). That call loads the layout when the type changes,
 * pins the keyboard to the bottom of the navigator's root, and scrolls the form up if the field
 * would sit under it. The keyboard listener mirrors the typed length, hands off or rejects the
 * finished secret, then scrolls back.
 */
package com.zentero.qcoinpay.mobilepwd;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.safepay.keyboard.Keyboard;
import com.qihoo.safepay.keyboard.KeyboardView;
import com.qihoo.safepay.keyboard.bean.KeyboardInfo;
import com.zentero.framework.Logger;
import com.zentero.framework.event.DebouncedClickListener;
import com.zentero.qcoinpay.BasePage;
import com.zentero.qcoinpay.common.MessageStrings;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;
import com.zentero.qcoinpay.utils.DisplayUtils;
import com.zentero.qcoinpay.utils.ToastUtil;
import com.zentero.qcoinpay.view.ConfirmMobilePwdView;

public class MobilePwdSetPage extends BasePage {
	private static final String TAG = "MimaSetActPage";

	private KeyboardView keyboardView;
	private MobileKeyBoardEditView passwordInput;

	private TextView hintView;

	private RelativeLayout contentLayout;
	private RelativeLayout formLayout;

	private CustomScrollView scrollView;

	// 0 means no keyboard layout has been loaded yet
	private int keyboardType = 0;

	/**
	 * Screen height minus status bar height in pixels. Zero means it is not yet computed for the
	 * current orientation.
	 */
	private int availableHeight;
	private int keyboardHeight;
	/**
	 * Handles exit and back, supplies the root view that hosts the keyboard, and receives the
	 * completed secret.
	 */
	private ConfirmMobilePwdView navigator;

	public MobilePwdSetPage(Activity activity, ConfirmMobilePwdView navigator) {
		super(activity);
		this.navigator = navigator;
		initPage();
	}

	/**
	 * Reuses the form, hint and field views across rebuilds and only resets their layout params,
	 * so the field's state object survives a rotation.
	 */
	private void buildLandscapeLayout() {
		if (formLayout == null) {
			formLayout = new RelativeLayout(activity);
			// Zero-size placeholder params make the cast to RelativeLayout.LayoutParams below
			// succeed; the real sizes are set right after.
			formLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
		// Detaches the hint and field from any earlier build, since adding a view that already has
		// a parent throws IllegalStateException.
		formLayout.removeAllViews();
		formLayout.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams formParams = (RelativeLayout.LayoutParams) formLayout
			.getLayoutParams();
		formParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		formParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		formParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
			RelativeLayout.TRUE);
		contentLayout.addView(formLayout, formParams);

		if (hintView == null) {
			hintView = new TextView(activity);
			int id = DisplayUtils.generateViewId();
			hintView.setId(id);

			hintView.setTextColor(-13421773);
			hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);

			hintView.setText(MessageStrings.getString(MessageStrings.StringKey.mobile_pwd_hint1));
			hintView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
		RelativeLayout.LayoutParams hintParams = (RelativeLayout.LayoutParams) hintView
			.getLayoutParams();
		hintParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		hintParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		hintParams.topMargin = DisplayUtils.dip2px(activity, 20);
		hintParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
			RelativeLayout.TRUE);
		formLayout.addView(hintView, hintParams);

		if (passwordInput == null) {
			passwordInput = new MobileKeyBoardEditView(activity);
			int id = DisplayUtils.generateViewId();
			passwordInput.setId(id);
			passwordInput.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}

		// Set on every rebuild, replacing the previous listener, so a tap always requests the
		// keyboard type of the current orientation.
		passwordInput.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {

				showKeyboard(2);
			}

		});

		RelativeLayout.LayoutParams passwordInputParams = (RelativeLayout.LayoutParams) passwordInput
			.getLayoutParams();
		// The fixed 330 dp width matches the landscape form width that updateLayoutForKeyboard
		// applies.
		passwordInputParams.width = DisplayUtils.dip2px(activity, 330);
		passwordInputParams.height = DisplayUtils.dip2px(activity, 55);
		passwordInputParams.addRule(RelativeLayout.BELOW, hintView.getId());
		passwordInputParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
			RelativeLayout.TRUE);
		passwordInputParams.topMargin = DisplayUtils.dip2px(activity, 15);
		formLayout.addView(passwordInput, passwordInputParams);

		formLayout.invalidate();
	}

	/**
	 * Same reuse pattern as the landscape build, but the field spans the full width with 15 dp
	 * side margins, and the hint sits 45 dp from the top.
	 */
	private void buildPortraitLayout() {
		if (formLayout == null) {
			formLayout = new RelativeLayout(activity);
			formLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
		formLayout.removeAllViews();
		formLayout.setPadding(0, 0, 0, 0);
		RelativeLayout.LayoutParams formParams = (RelativeLayout.LayoutParams) formLayout
			.getLayoutParams();
		formParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		formParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
		formParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
			RelativeLayout.TRUE);
		contentLayout.addView(formLayout, formParams);

		if (hintView == null) {
			hintView = new TextView(activity);
			int id = DisplayUtils.generateViewId();
			hintView.setId(id);

			hintView.setTextColor(-13421773);
			hintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);

			hintView.setText(MessageStrings.getString(MessageStrings.StringKey.mobile_pwd_hint1));
			hintView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
		RelativeLayout.LayoutParams hintParams = (RelativeLayout.LayoutParams) hintView
			.getLayoutParams();
		hintParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		hintParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		hintParams.topMargin = DisplayUtils.dip2px(activity, 45);
		hintParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
			RelativeLayout.TRUE);
		formLayout.addView(hintView, hintParams);

		if (passwordInput == null) {
			passwordInput = new MobileKeyBoardEditView(activity);
			int id = DisplayUtils.generateViewId();
			passwordInput.setId(id);
			passwordInput.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}

		passwordInput.setOnClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {

				showKeyboard(1);
			}

		});

		RelativeLayout.LayoutParams passwordInputParams = (RelativeLayout.LayoutParams) passwordInput
			.getLayoutParams();
		passwordInputParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		passwordInputParams.height = DisplayUtils.dip2px(activity, 55);
		passwordInputParams.leftMargin = DisplayUtils.dip2px(activity, 15);
		passwordInputParams.rightMargin = DisplayUtils.dip2px(activity, 15);
		passwordInputParams.topMargin = DisplayUtils.dip2px(activity, 15);
		passwordInputParams.addRule(RelativeLayout.BELOW, hintView.getId());
		formLayout.addView(passwordInput, passwordInputParams);
	}

	@Override
	protected void onExit() {
		navigator.handleExit();
	}

	@Override
	protected CustomTitlebar createTitlebar() {
		CustomTitlebar titlebar = new CustomTitlebar(activity, null);
		titlebar.setTitle(MessageStrings.getString(MessageStrings.StringKey.set_mobile_pwd));
		int id = DisplayUtils.generateViewId();
		titlebar.setId(id);
		titlebar.setLeftClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				DisplayUtils.hideSoftInput(activity);
				navigator.goBack();
			}
		});
		return titlebar;
	}

	/**
	 * Only hides the keyboard. It stays attached and keyboardType is kept, so the next
	 * showKeyboard with the same type just makes it visible again.
	 */
	public void hideKeyboard() {
		if (keyboardView != null) {
			keyboardView.setVisibility(View.GONE);
		}
	}

	public boolean isKeyboardShown() {
		if (keyboardView != null) {
			return keyboardView.getVisibility() == View.VISIBLE;
		}
		return false;
	}

	/**
	 * isShown needs the field and all its ancestors visible, so this does nothing while the form
	 * is detached or hidden.
	 */
	public void clickPasswordInput() {
		if (passwordInput != null && passwordInput.isShown()) {
			passwordInput.performClick();
		}
	}

	/**
	 * The keyboard view is created once and reused; only its layout changes when the type changes.
	 */
	private void showKeyboard(int type) {
		if (keyboardView == null) {
			keyboardView = new KeyboardView(activity);
			keyboardView.setPadding(0, 1, 0, 0);
			keyboardView.setOnKeyboardLegalActionListener(keyboardListener);
		}
		// Example: on the first tap in portrait, keyboardType is 0 and type is 1. The old keyboard
		// is cleared and detached, a new layout is loaded and attached, and overlap is checked. A
		// second tap with type 1 only sets it visible.
		if (keyboardType != type) {
			keyboardType = type;
			// Detaching here is required because attachKeyboard adds the view to the root again.
			resetKeyboard(true);
			KeyboardInfo keyboardInfo = KeyboardInfo
				.newStandardInstance(activity, keyboardType);
			final Keyboard keyboard = new Keyboard(activity, keyboardInfo);
			keyboardView.setKeyboard(keyboard);
			int real_top_position = attachKeyboard(DisplayUtils.dip2px(
				activity, 230));
			Logger.d(TAG,
				"real_top_position is : " + real_top_position);
			checkOverlap(real_top_position);
		} else {
			keyboardView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only the two direction strings are accepted. A rebuild happens only when the direction
	 * differs from the stored one, so repeated calls for the same orientation keep the current
	 * views.
	 */
	private void updateViewByDirection(String direction) {
		if (!"IS_PORT".equals(direction)
			&& !"IS_LAND".equals(direction)) {
			Logger.d(TAG,
				"illegal param for updateViewByDirection!");
			return;
		}
		if (!direction.equals(this.direction)) {
			this.direction = direction;
			// Clearing the content detaches the form layout so the build methods can add it back.
			contentLayout.removeAllViews();
			if ("IS_PORT".equals(this.direction)) {
				buildPortraitLayout();
			} else {
				buildLandscapeLayout();
			}
		}
	}

	/**
	 * A bottom padding equal to the whole visible height gives the scroll view room to scroll the
	 * form up by up pixels. Example: with a visible height of 1800 px, the padding is 1800 px.
	 */
	private void updateLayoutForKeyboard(int up) {
		Logger.d(TAG, "updateSelfParam up is : "
			+ up);
		Configuration configuration = DisplayUtils.getConfiguration(activity);

		DisplayMetrics displayMetrics = activity.getResources()
			.getDisplayMetrics();
		int titleBarH = DisplayUtils.getStatusBarHeight(activity);

		int visibleHeight = displayMetrics.heightPixels - titleBarH;

		int left = DisplayUtils.dip2px(activity, 15);

		int top = DisplayUtils.dip2px(activity, 15);
		int bottom = visibleHeight;

		int mainWidth;
		RelativeLayout.LayoutParams formParams = new RelativeLayout.LayoutParams(
			0, 0);
		formParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;

		int i = configuration.orientation;

		if (i == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
			mainWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
			formParams.width = mainWidth;
			formLayout.setPadding(left, top, left, bottom);
		} else if (i == Configuration.ORIENTATION_LANDSCAPE) {
			mainWidth = DisplayUtils.dip2px(activity, 330);
			formParams.width = mainWidth;
			formLayout.setPadding(0, top, 0, bottom);
		} else {
			mainWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
			formParams.width = mainWidth;
			formLayout.setPadding(left, top, left, bottom);
		}

		formParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
			RelativeLayout.TRUE);

		// Removed first because addView would throw while the form is still a child.
		contentLayout.removeView(formLayout);
		contentLayout.addView(formLayout, formParams);
		// The 500 ms scroll matches the delay in restoreLayout.
		DisplayUtils.smoothScrollTo(activity, scrollView, up, 500);
	}

	/**
	 * Returns the y position of the keyboard's top within the visible area. Example: an available
	 * height of 1800 px and a keyboard height of 600 px give 1200.
	 */
	private int attachKeyboard(int minTop) {
		Logger.d(TAG, "showKeyBoard mKeyBoardHeight : "
			+ keyboardHeight);

		// The available height is computed once and then cached. onConfigurationChanged clears it,
		// so it is recalculated after a rotation.
		if (availableHeight == 0) {
			DisplayMetrics displayMetrics = activity.getResources()
				.getDisplayMetrics();
			int statusHeight = DisplayUtils.getStatusBarHeight(activity);
			availableHeight = displayMetrics.heightPixels - statusHeight;
		}

		ViewGroup root = navigator.getRootViewGroup();
		FrameLayout.LayoutParams keyP = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.MATCH_PARENT,
			FrameLayout.LayoutParams.WRAP_CONTENT);
		// Bottom gravity pins the keyboard to the bottom edge of the root.
		keyP.gravity = Gravity.BOTTOM;
		root.addView(keyboardView, keyP);
		return availableHeight - keyboardView.getKeyboard().getHeight();
	}

	/**
	 * Compares the field's bottom, measured in the form, plus a 45 dp gap against the keyboard
	 * top. Example: at density 3, a bottom of 1300 plus 135 gives 1435. Against a top of 1200,
	 * that is an overlap of 235, so the form scrolls up by 235 px. Without an overlap, nothing
	 * moves.
	 */
	private void checkOverlap(int top) {
		int height = passwordInput.getBottom()
			+ DisplayUtils.dip2px(activity, 45);

		Logger.d(TAG, "mMobilePwdView Bottom : "
			+ height);
		if (height > top) {
			int up = height - top;
			updateLayoutForKeyboard(up);
		}
	}

	/**
	 * Scrolls back to the top first. The padding is cleared only after the 500 ms scroll, so the
	 * content does not jump mid-scroll.
	 */
	public void restoreLayout(Configuration configuration) {
		DisplayUtils.smoothScrollTo(activity, scrollView, 0, 500);
		// new Handler() binds to the calling thread's looper.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				formLayout.setPadding(0, 0, 0, 0);
			}
		}, 500);
	}

	/**
	 * Builds the scroll view and content container once. An undefined orientation falls back to
	 * the portrait form.
	 */
	@Override
	public void buildView(RelativeLayout parentView,
		Configuration configuration) {
		scrollView = new CustomScrollView(activity);
		RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT,
			RelativeLayout.LayoutParams.MATCH_PARENT);

		parentView.addView(scrollView, scrollParams);

		contentLayout = new RelativeLayout(activity);
		scrollView.addView(contentLayout, new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT));
		int i = configuration.orientation;
		if (i == Configuration.ORIENTATION_PORTRAIT) { // 竖屏
			updateViewByDirection("IS_PORT");
		} else if (i == Configuration.ORIENTATION_LANDSCAPE) {
			updateViewByDirection("IS_LAND");
		} else {
			updateViewByDirection("IS_PORT");
		}
	}

	/**
	 * Resizes the root to the new screen size minus the status bar, then rebuilds the form. It
	 * then requests the keyboard type of the new orientation. Because that type differs from the
	 * old one, the keyboard is reloaded and reattached even if it was hidden. Other orientation
	 * values change only the root size and the cache.
	 */
	@Override
	public void onConfigurationChanged(Configuration configuration) {
		ViewGroup root = navigator.getRootViewGroup();
		DisplayMetrics displayMetrics = activity.getResources()
			.getDisplayMetrics();
		root.getLayoutParams().width = displayMetrics.widthPixels;
		root.getLayoutParams().height = displayMetrics.heightPixels
			- DisplayUtils.getStatusBarHeight(activity);
		// Forces attachKeyboard to recompute the height for the new orientation.
		availableHeight = 0;

		int i = configuration.orientation;

		if (i == Configuration.ORIENTATION_PORTRAIT) {
			updateViewByDirection("IS_PORT");
			showKeyboard(1);
		} else if (i == Configuration.ORIENTATION_LANDSCAPE) { // 横屏
			updateViewByDirection("IS_LAND");
			showKeyboard(2);
		}
	}

	/**
	 * Always clears the field's display and the keyboard's input. When isRemoved is true, it also
	 * detaches the keyboard from whatever parent holds it.
	 */
	public void resetKeyboard(boolean isRemoved) {
		if (passwordInput != null) {
			passwordInput.clear();
		}
		if (keyboardView != null) {
			ViewParent parent = keyboardView.getParent();
			if (parent != null && isRemoved) {
				((ViewGroup) parent).removeView(keyboardView);
			}
			keyboardView.reset();
		}
	}

	private KeyboardView.OnKeyboardLegalActionListener keyboardListener = new KeyboardView.OnKeyboardLegalActionListener() {
		@Override
		public void onChanged(int length) {
			// Only the count of typed characters reaches the field, never the characters
			// themselves.
			passwordInput.setLength(length);
		}

		@Override
		public void onCompleted() {
			// An empty secret shows a failure toast instead of moving on. In both cases the layout
			// is scrolled back afterwards.
			String sec = keyboardView.getSec();
			if (TextUtils.isEmpty(sec)) {
				ToastUtil.showToast(activity,
					MessageStrings.getString(MessageStrings.StringKey.mp_check_fail));
			} else {
				navigator.gotoConfirmMobilePwd(sec);
			}

			Configuration configuration = DisplayUtils.getConfiguration(activity);
			restoreLayout(configuration);
		}

		@Override
		public void onError(int errorCode) {

			MessageStrings.StringKey key = null;
			// Codes 300, 400 and 200 map to specific messages, and any other code falls to the
			// generic one.
			switch (errorCode) {
				case 300: // 循环递增密码
					key = MessageStrings.StringKey.illegal_input_loopup;
					break;
				case 400: // 循环递减密码
					key = MessageStrings.StringKey.illegal_input_loopdown;
					break;
				case 200: // 重复密码
					key = MessageStrings.StringKey.illegal_input_repeat;
					break;
				default:
					key = MessageStrings.StringKey.illegal_input_other;
			}
			// The toast uses the application context, not the activity.
			ToastUtil.showToast(activity.getApplicationContext(),
				MessageStrings.getString(key));

		}
	};
}
