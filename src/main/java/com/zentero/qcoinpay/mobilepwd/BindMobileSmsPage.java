/*
 * Builds the screen where the user enters an SMS code sent to a mobile number: a hint line ending
 * in that number, a row with a label, the code field and a get-code button, and a next button
 * below. Each view is created once and then re-placed by the portrait or landscape builder, so
 * typed text and enabled state carry across rotations. onConfigurationChanged maps the orientation
 * to a direction string, and updateLayoutForDirection rebuilds the form only when that string
 * differs from the inherited direction field. User actions go to bindSmsAct. Send-code results
 * arrive through the SmsCodeCallback methods and are forwarded to smsCodeHelper when it exists.
 */
package com.zentero.qcoinpay.mobilepwd;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentero.framework.Logger;
import com.zentero.framework.event.DebouncedClickListener;
import com.zentero.qcoinpay.BasePage;
import com.zentero.qcoinpay.common.DrawableUtils;
import com.zentero.qcoinpay.common.MessageStrings;
import com.zentero.qcoinpay.common.MessageStrings.StringKey;
import com.zentero.qcoinpay.main.BindMobileSmsAct;
import com.zentero.qcoinpay.payview.customview.CustomEditText;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;
import com.zentero.qcoinpay.request.SendSmsCodeRequestBuilder.SmsCodeCallback;
import com.zentero.qcoinpay.utils.DisplayUtils;

public class BindMobileSmsPage extends BasePage implements SmsCodeCallback {

	private static final String TAG = "BindMobileSmsActPage";

	/**
	 * Receives the user actions of this page: code requests, verification, back and exit. Its
	 * bindSmsLabel and isReset fields also choose the hint text.
	 */
	private BindMobileSmsAct bindSmsAct;

	/**
	 * Passed unchanged to clickRequestSMSCode. When null at construction, no helper is made, so
	 * this class sets no get-code listener and every helper call does nothing.
	 */
	private String token;
	/**
	 * Appended to the end of the hint text, after the message chosen from bindSmsAct.
	 */
	private String mobile;
	/**
	 * Null until initSmsCodeHelper succeeds; every use below checks for null first.
	 */
	private com.zentero.qcoinpay.utils.SmsCodeHelper smsCodeHelper;

	public BindMobileSmsPage(Activity activity, BindMobileSmsAct bindSmsAct,
			String token, String mobile) {
		super(activity);
		this.bindSmsAct = bindSmsAct;
		this.token = token;
		this.mobile = mobile;

		// The helper is created after initPage() and is handed codeInput and getCodeButton, so
		// those fields need to be set by then.
		initPage();
		if (token != null) {
			this.initSmsCodeHelper();
		}
	}

	private void initSmsCodeHelper() {
		// The null check makes repeated calls no-ops, so only one helper and one listener are ever
		// installed.
		if (smsCodeHelper == null) {
			Logger.debug(TAG, "init SendSMSCodeUtil.");
			// If the helper's constructor throws, the trace is printed, smsCodeHelper stays null,
			// and the page runs without a get-code action.
			try {
				smsCodeHelper = new com.zentero.qcoinpay.utils.SmsCodeHelper(
						codeInput, getCodeButton);
				smsCodeHelper
						.setGetCodeClickListener(new DebouncedClickListener() {

							@Override
							public void onDebouncedClick(View v) {

								// The request goes out first and the countdown starts at once,
								// without waiting for the result; the outcome comes back later
								// through onSuccess, onError, onCancel or onTimeout.
								bindSmsAct.clickRequestSMSCode(token);
								smsCodeHelper.startCountdown();
							}

						});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void buildView(RelativeLayout rootLayout, Configuration config) {
		// Only the scroll and content containers are built here. The form is added by the
		// onConfigurationChanged call at the end, so the first layout matches the given config.
		scrollView = new ScrollView(activity);
		rootLayout.addView(scrollView, new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		contentLayout = new RelativeLayout(activity);
		scrollView.addView(contentLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		onConfigurationChanged(config);
	}

	/**
	 * Every child view is created on the first call from either builder and reused afterwards;
	 * each call only rewrites the layout params and re-adds the view. Because the same instances
	 * are shared with the landscape builder, any property one builder sets (padding, width) must
	 * also be set by the other, or it leaks across rotations.
	 */
	private void buildPortraitLayout() {
		if (formLayout == null) {
			formLayout = new RelativeLayout(activity);
			// Zero-size placeholder params, so that getLayoutParams below returns a
			// RelativeLayout.LayoutParams that can be cast and edited.
			formLayout.setLayoutParams(new LayoutParams(0, 0));
		}

		// Detaches the label, row and next button from a previous build; an Android view with a
		// parent cannot be added again, so skipping this would throw on rebuild.
		formLayout.removeAllViews();
		formLayout.setPadding(0, 0, 0, 0);
		LayoutParams lParamsForm = (LayoutParams) formLayout.getLayoutParams();
		lParamsForm.width = LayoutParams.MATCH_PARENT;
		lParamsForm.height = LayoutParams.MATCH_PARENT;
		lParamsForm.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);
		contentLayout.addView(formLayout, lParamsForm);
		if (smsHintLabel == null) {
			smsHintLabel = new TextView(activity);
			smsHintLabel.setId(DisplayUtils.generateViewId());
			smsHintLabel.setTextColor(0xff999999);
			smsHintLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			StringBuilder sb = new StringBuilder();
			// A non-empty bindSmsLabel wins; otherwise isReset picks the reset or normal message.
			// The mobile number is appended in every case. The text is built only once, so later
			// changes to these fields are not shown.
			if (TextUtils.isEmpty(bindSmsAct.bindSmsLabel)) {
				if (bindSmsAct.isReset) {
					sb.append(MessageStrings
							.get(StringKey.identify_sended_reset));
				} else {
					sb.append(MessageStrings.get(StringKey.identify_sended));
				}
			} else {
				sb.append(bindSmsAct.bindSmsLabel);
			}
			sb.append(mobile);
			smsHintLabel.setText(sb);
			smsHintLabel.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}

		LayoutParams lParamsSmsLabel = (LayoutParams) smsHintLabel
				.getLayoutParams();
		lParamsSmsLabel.width = LayoutParams.MATCH_PARENT;
		lParamsSmsLabel.height = LayoutParams.WRAP_CONTENT;
		lParamsSmsLabel.addRule(RelativeLayout.ALIGN_PARENT_TOP,
				RelativeLayout.TRUE);
		lParamsSmsLabel.topMargin = DisplayUtils.dpToPx(activity, 18);
		// Portrait gives the label 15dp side padding; the landscape builder resets it to zero.
		smsHintLabel.setPadding(DisplayUtils.dpToPx(activity, 15), 0,
				DisplayUtils.dpToPx(activity, 15), 0);
		formLayout.addView(smsHintLabel, lParamsSmsLabel);

		if (codeRow == null) {
			codeRow = new RelativeLayout(activity);
			codeRow.setId(DisplayUtils.generateViewId());
			codeRow.setBackgroundDrawable(DrawableUtils.createBackground(
					0xffffffff, Color.TRANSPARENT, 0xffdddddd, 1));
			codeRow.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}

		// Clears the label, field and button out of the row so they can be re-added below without
		// a parent conflict.
		codeRow.removeAllViews();
		LayoutParams lParamsIdentify = (LayoutParams) codeRow
				.getLayoutParams();
		lParamsIdentify.width = LayoutParams.MATCH_PARENT;
		lParamsIdentify.height = DisplayUtils.dpToPx(activity, 51);
		lParamsIdentify.addRule(RelativeLayout.BELOW, smsHintLabel.getId());
		lParamsIdentify.topMargin = DisplayUtils.dpToPx(activity, 10);
		codeRow.setPadding(DisplayUtils.dpToPx(activity, 15), 0,
				DisplayUtils.dpToPx(activity, 15), 0);
		formLayout.addView(codeRow, lParamsIdentify);

		if (validateLabel == null) {
			validateLabel = new TextView(activity);
			validateLabel.setId(DisplayUtils.generateViewId());
			validateLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			validateLabel.setText(MessageStrings.get(StringKey.validate_code));
			validateLabel.setTextColor(0xff000000);
			validateLabel.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}

		LayoutParams lParamsTv = (LayoutParams) validateLabel.getLayoutParams();
		lParamsTv.width = LayoutParams.WRAP_CONTENT;
		lParamsTv.height = LayoutParams.WRAP_CONTENT;
		lParamsTv.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		lParamsTv.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		codeRow.addView(validateLabel, lParamsTv);

		// No click listener is set here; initSmsCodeHelper attaches one through the helper.
		if (getCodeButton == null) {
			getCodeButton = new TextView(activity);
			getCodeButton.setBackgroundDrawable(DrawableUtils
					.createButtonBackground(0xfffb6a00, 0xffcccccc, 0xffe15f00,
							DisplayUtils.dpToPx(activity, 3)));
			getCodeButton.setGravity(Gravity.CENTER);
			getCodeButton.setTextColor(0xffffffff);
			getCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			getCodeButton.setText(MessageStrings.get(StringKey.get_identify));
			getCodeButton.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}

		LayoutParams lParamsSendBtn = (LayoutParams) getCodeButton
				.getLayoutParams();
		lParamsSendBtn.width = DisplayUtils.dpToPx(activity, 110);
		lParamsSendBtn.height = DisplayUtils.dpToPx(activity, 45);
		lParamsSendBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		lParamsSendBtn
				.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		lParamsSendBtn.leftMargin = DisplayUtils.dpToPx(activity, 5);
		codeRow.addView(getCodeButton, lParamsSendBtn);

		// The limit of 6 drives the next button: reaching six characters enables it and dropping
		// below disables it. nextButton is created further down, but these callbacks only run on
		// later edits, by which time it exists.
		if (codeInput == null) {
			codeInput = new CustomEditText(activity);
			codeInput.setMaxCount(6);
			codeInput.setCountNumCallback(new CustomEditText.CountCallback() {

				@Override
				public void onMaxCountReached() {
					nextButton.setEnabled(true);
				}

				@Override
				public void onBelowMaxCount() {
					nextButton.setEnabled(false);
				}
			});
			// Numeric input type brings up a number keyboard for the code.
			codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			codeInput.setId(DisplayUtils.generateViewId());
			codeInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			codeInput.setTextColor(0xff333333);
			codeInput.setHintTextColor(0xff999999);
			codeInput.setHint(MessageStrings.get(StringKey.enter_identify));
			codeInput.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}

		LayoutParams lParamsCodeInput = (LayoutParams) codeInput
				.getLayoutParams();
		lParamsCodeInput.width = LayoutParams.MATCH_PARENT;
		lParamsCodeInput.height = LayoutParams.WRAP_CONTENT;
		lParamsCodeInput.leftMargin = DisplayUtils.dpToPx(activity, 15);
		// 120dp keeps the field clear of the 110dp button plus its 5dp left margin (115dp), with
		// 5dp to spare.
		lParamsCodeInput.rightMargin = DisplayUtils.dpToPx(activity, 120);
		lParamsCodeInput.addRule(RelativeLayout.RIGHT_OF, validateLabel.getId());
		lParamsCodeInput.addRule(RelativeLayout.LEFT_OF, getCodeButton.getId());
		lParamsCodeInput.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		codeRow.addView(codeInput, lParamsCodeInput);

		// Starts disabled and is enabled only by the code field's count callback. A click sends
		// the trimmed field text for verification.
		if (nextButton == null) {
			nextButton = new TextView(activity);
			nextButton.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					bindSmsAct.clickVerifySMSCode(codeInput.getText()
							.toString().trim());
				}
			});
			nextButton.setBackgroundDrawable(DrawableUtils
					.createButtonBackground(0xfffb6a00, 0xffcccccc, 0xffe15f00,
							DisplayUtils.dpToPx(activity, 3)));
			nextButton.setEnabled(false);

			nextButton.setGravity(Gravity.CENTER);
			nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			nextButton.setTextColor(0xffffffff);
			nextButton
					.setText(MessageStrings.get(MessageStrings.StringKey.next_step));
			nextButton.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}

		LayoutParams lParamsNextBtn = (LayoutParams) nextButton
				.getLayoutParams();
		// Fixed at 330dp and centred in portrait; landscape uses the full width instead.
		lParamsNextBtn.width = DisplayUtils.dpToPx(activity, 330);
		lParamsNextBtn.height = DisplayUtils.dpToPx(activity, 45);
		lParamsNextBtn.addRule(RelativeLayout.BELOW, codeRow.getId());
		lParamsNextBtn.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);
		lParamsNextBtn.topMargin = DisplayUtils.dpToPx(activity, 25);
		formLayout.addView(nextButton, lParamsNextBtn);
	}

	/**
	 * Same views as portrait, but the form gets 15dp side padding, the hint label loses its own
	 * padding, the row keeps only left padding and the next button spans the full width.
	 */
	private void buildLandscapeLayout() {
		if (formLayout == null) {
			formLayout = new RelativeLayout(activity);
			formLayout.setLayoutParams(new LayoutParams(0, 0));
		}

		formLayout.removeAllViews();
		int pd = DisplayUtils.dpToPx(activity, 15);
		formLayout.setPadding(pd, 0, pd, 0);
		LayoutParams lParamsForm = (LayoutParams) formLayout.getLayoutParams();
		lParamsForm.width = LayoutParams.MATCH_PARENT;
		lParamsForm.height = LayoutParams.MATCH_PARENT;
		lParamsForm.addRule(RelativeLayout.CENTER_HORIZONTAL,
				RelativeLayout.TRUE);
		contentLayout.addView(formLayout, lParamsForm);

		if (smsHintLabel == null) {
			smsHintLabel = new TextView(activity);
			smsHintLabel.setId(DisplayUtils.generateViewId());
			smsHintLabel.setTextColor(0xff999999);
			smsHintLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			StringBuilder sb = new StringBuilder();
			if (TextUtils.isEmpty(bindSmsAct.bindSmsLabel)) {
				if (bindSmsAct.isReset) {
					sb.append(MessageStrings
							.get(StringKey.identify_sended_reset));
				} else {
					sb.append(MessageStrings.get(StringKey.identify_sended));
				}
			} else {
				sb.append(bindSmsAct.bindSmsLabel);
			}
			sb.append(mobile);
			smsHintLabel.setText(sb);
			smsHintLabel.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}

		// Resets the side padding that portrait sets on this shared label instance.
		smsHintLabel.setPadding(0, 0, 0, 0);
		LayoutParams lParamsSmsLabel = (LayoutParams) smsHintLabel
				.getLayoutParams();
		lParamsSmsLabel.width = LayoutParams.MATCH_PARENT;
		lParamsSmsLabel.height = LayoutParams.WRAP_CONTENT;
		lParamsSmsLabel.addRule(RelativeLayout.ALIGN_PARENT_TOP,
				RelativeLayout.TRUE);
		lParamsSmsLabel.topMargin = DisplayUtils.dpToPx(activity, 18);
		formLayout.addView(smsHintLabel, lParamsSmsLabel);

		if (codeRow == null) {
			codeRow = new RelativeLayout(activity);
			codeRow.setId(DisplayUtils.generateViewId());
			codeRow.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
			codeRow.setBackgroundDrawable(DrawableUtils.createBackground(
					0xffffffff, Color.TRANSPARENT, 0xffdddddd, 1));
		}

		codeRow.removeAllViews();
		LayoutParams lParamsIdentify = (LayoutParams) codeRow
				.getLayoutParams();
		lParamsIdentify.width = LayoutParams.MATCH_PARENT;
		lParamsIdentify.height = DisplayUtils.dpToPx(activity, 51);
		lParamsIdentify.addRule(RelativeLayout.BELOW, smsHintLabel.getId());
		lParamsIdentify.topMargin = DisplayUtils.dpToPx(activity, 10);
		// Right padding is zero here, unlike the 15dp in portrait, because the form itself is
		// padded on both sides.
		codeRow.setPadding(DisplayUtils.dpToPx(activity, 15), 0, 0, 0);
		formLayout.addView(codeRow, lParamsIdentify);

		if (validateLabel == null) {
			validateLabel = new TextView(activity);
			validateLabel.setId(DisplayUtils.generateViewId());
			validateLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			validateLabel.setText(MessageStrings.get(StringKey.validate_code));
			validateLabel.setTextColor(0xff000000);
			validateLabel.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}

		LayoutParams lParamsTv = (LayoutParams) validateLabel.getLayoutParams();
		lParamsTv.width = LayoutParams.WRAP_CONTENT;
		lParamsTv.height = LayoutParams.WRAP_CONTENT;
		lParamsTv.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		lParamsTv.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);

		codeRow.addView(validateLabel, lParamsTv);

		if (getCodeButton == null) {
			getCodeButton = new TextView(activity);
			getCodeButton.setBackgroundDrawable(DrawableUtils
					.createButtonBackground(0xfffb6a00, 0xffcccccc, 0xffe15f00,
							DisplayUtils.dpToPx(activity, 3)));
			getCodeButton.setGravity(Gravity.CENTER);
			getCodeButton.setTextColor(0xffffffff);
			getCodeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			getCodeButton.setText(MessageStrings.get(StringKey.get_identify));
			getCodeButton.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}

		LayoutParams lParamsSendBtn = (LayoutParams) getCodeButton
				.getLayoutParams();
		lParamsSendBtn.width = DisplayUtils.dpToPx(activity, 110);
		lParamsSendBtn.height = DisplayUtils.dpToPx(activity, 45);
		lParamsSendBtn.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
				RelativeLayout.TRUE);
		lParamsSendBtn
				.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		lParamsSendBtn.leftMargin = DisplayUtils.dpToPx(activity, 5);
		codeRow.addView(getCodeButton, lParamsSendBtn);

		if (codeInput == null) {
			codeInput = new CustomEditText(activity);
			codeInput.setMaxCount(6);
			codeInput.setCountNumCallback(new CustomEditText.CountCallback() {

				@Override
				public void onMaxCountReached() {
					nextButton.setEnabled(true);
				}

				@Override
				public void onBelowMaxCount() {
					nextButton.setEnabled(false);
				}
			});
			codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
			codeInput.setId(DisplayUtils.generateViewId());
			codeInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			codeInput.setTextColor(0xff333333);
			codeInput.setHintTextColor(0xff999999);
			codeInput.setHint(MessageStrings.get(StringKey.enter_identify));
			codeInput.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}

		LayoutParams lParamsCodeInput = (LayoutParams) codeInput
				.getLayoutParams();
		lParamsCodeInput.width = LayoutParams.MATCH_PARENT;
		lParamsCodeInput.height = LayoutParams.WRAP_CONTENT;
		lParamsCodeInput.leftMargin = DisplayUtils.dpToPx(activity, 15);
		lParamsCodeInput.rightMargin = DisplayUtils.dpToPx(activity, 120);
		lParamsCodeInput.addRule(RelativeLayout.RIGHT_OF, validateLabel.getId());
		lParamsCodeInput.addRule(RelativeLayout.LEFT_OF, getCodeButton.getId());
		lParamsCodeInput.addRule(RelativeLayout.CENTER_VERTICAL,
				RelativeLayout.TRUE);
		codeRow.addView(codeInput, lParamsCodeInput);

		if (nextButton == null) {
			nextButton = new TextView(activity);
			nextButton.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					bindSmsAct.clickVerifySMSCode(codeInput.getText()
							.toString().trim());
				}
			});
			nextButton.setBackgroundDrawable(DrawableUtils
					.createButtonBackground(0xfffb6a00, 0xffcccccc, 0xffe15f00,
							DisplayUtils.dpToPx(activity, 3)));
			nextButton.setEnabled(false);
			nextButton.setGravity(Gravity.CENTER);
			nextButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			nextButton.setTextColor(0xffffffff);
			nextButton
					.setText(MessageStrings.get(StringKey.next_step));
			nextButton.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}

		LayoutParams lParamsNextBtn = (LayoutParams) nextButton
				.getLayoutParams();
		// Fills the form width, inset by the form's 15dp padding on each side.
		lParamsNextBtn.width = LayoutParams.MATCH_PARENT;
		lParamsNextBtn.height = DisplayUtils.dpToPx(activity, 45);
		lParamsNextBtn.addRule(RelativeLayout.BELOW, codeRow.getId());
		lParamsNextBtn.topMargin = DisplayUtils.dpToPx(activity, 25);
		formLayout.addView(nextButton, lParamsNextBtn);
	}

	/**
	 * Accepts only "IS_PORT" and "IS_LAND"; any other value is logged and ignored. A call with the
	 * direction already in use does nothing, so repeated configuration events do not rebuild the
	 * form.
	 */
	private void updateLayoutForDirection(String direction) {
		if (!"IS_PORT".equals(direction)
				&& !"IS_LAND".equals(direction)) {
			Logger.debug(TAG, "illegal param for updateViewByDirection!");
			return;
		}
		if (!direction.equals(this.direction)) {
			this.direction = direction;
			// Removes formLayout from the content layout so the builder can add it back without a
			// parent conflict.
			contentLayout.removeAllViews();
			if ("IS_PORT".equals(this.direction)) {
				buildPortraitLayout();
			} else {
				buildLandscapeLayout();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		// Any orientation other than landscape, including undefined, falls back to the portrait
		// form.
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			updateLayoutForDirection("IS_PORT");
		} else if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			updateLayoutForDirection("IS_LAND");
		} else {
			updateLayoutForDirection("IS_PORT");
		}
	}

	/**
	 * Forwards the given seconds to the helper; it does nothing when no helper was created.
	 */
	public void startCountdown(int second) {
		if (smsCodeHelper != null) {
			smsCodeHelper.startCountdown(second);
		}
	}

	/**
	 * Views created lazily by the layout builders and kept for the life of the page.
	 */
	private ScrollView scrollView;
	private RelativeLayout contentLayout;
	private RelativeLayout formLayout;
	RelativeLayout codeRow;
	private TextView smsHintLabel;
	private TextView validateLabel;
	private CustomEditText codeInput;
	private TextView getCodeButton;
	private TextView nextButton;

	/**
	 * A positive max sets the length at which the next button turns on, and anything from zero
	 * down clears the limit. codeInput is used directly, so a layout must have been built first.
	 * Exceptions from setMaxCount are printed and swallowed.
	 */
	public void setMaxInputLength(int max) {
		if (max > 0) {
			try {
				codeInput.setMaxCount(max);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			codeInput.clearMaxCount();
		}
	}

	/**
	 * Builds the title bar; its left action hides the keyboard before asking bindSmsAct to go
	 * back.
	 */
	@Override
	protected CustomTitlebar createTitlebar() {
		Logger.debug(TAG, "enter initTileBar.");
		CustomTitlebar titleBar = new CustomTitlebar(activity, null);
		titleBar.setTitle(MessageStrings.get(StringKey.validate_phone_number));
		titleBar.setId(DisplayUtils.generateViewId());
		titleBar.setLeftClickListener(new DebouncedClickListener() {

			@Override
			public void onDebouncedClick(View v) {
				// Hides the soft keyboard first, so it does not stay open over the previous
				// screen.
				DisplayUtils.hideSoftInput(activity);
				bindSmsAct.goBack();
			}
		});

		return titleBar;
	}

	@Override
	protected void onExit() {
		bindSmsAct.handleExit();
	}

	/**
	 * Each send-code result is passed on to the helper. Results are dropped if no helper was
	 * created.
	 */
	@Override
	public void onSuccess() {
		if (smsCodeHelper != null) {
			smsCodeHelper.onSuccess();
		}
	}

	@Override
	public void onError(String errorMsg) {
		if (smsCodeHelper != null) {
			smsCodeHelper.onError(errorMsg);
		}
	}

	@Override
	public void onCancel() {
		if (smsCodeHelper != null) {
			smsCodeHelper.onCancel();
		}
	}

	@Override
	public void onTimeout() {
		if (smsCodeHelper != null) {
			smsCodeHelper.onTimeout();
		}
	}

	/**
	 * Releases the helper, if one was created.
	 */
	public void onDestroy() {
		if (smsCodeHelper != null) {
			smsCodeHelper.release();
		}
	}
}
