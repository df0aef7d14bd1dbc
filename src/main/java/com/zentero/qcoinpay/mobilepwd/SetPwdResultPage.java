/*
 * Shows the success screen after a mobile password is set: an icon, a message and a back button
 * inside a scroll view, plus a titled bar whose left button exits. buildView creates the scroll
 * view and its inner container, then hands the current configuration to onConfigurationChanged,
 * which maps orientation to "IS_PORT" or "IS_LAND" and calls updateViewByDirection. That method
 * rebuilds the container only when the direction differs from the stored one, using
 * buildPortLayout or buildLandLayout. Both builders share and reuse the same lazily created child
 * views, so the views are created once and only their layout params change between orientations.
 */
package com.zentero.qcoinpay.mobilepwd;

import static android.widget.RelativeLayout.ALIGN_PARENT_TOP;
import static android.widget.RelativeLayout.BELOW;
import static android.widget.RelativeLayout.CENTER_HORIZONTAL;
import static android.widget.RelativeLayout.TRUE;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.zentero.framework.Logger;
import com.zentero.framework.event.DebouncedClickListener;
import com.zentero.qcoinpay.BasePage;
import com.zentero.qcoinpay.common.MessageStrings;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;
import com.zentero.qcoinpay.utils.DisplayUtils;
import com.zentero.qcoinpay.view.ExitableView;

public class SetPwdResultPage extends BasePage {

	private static final String TAG = "MimaSetResultPage"; 
	
	/**
	 * Receives every exit request from this page: the back button, the title bar's left button and
	 * onExit all call handleExit on it.
	 */
	ExitableView callback;	
	/**
	 * Holds the current layout; it stays null until buildView runs, so updateViewByDirection must
	 * not be reached before then.
	 */
	private RelativeLayout container = null;
	private CustomScrollView scrollView = null;
	private RelativeLayout resultLayout = null;
    /**
     * Created on first use by whichever builder runs first and reused by the other, so attributes
     * set only inside the null checks (drawable, text, colour, listener) are applied once.
     */
    private ImageView successIcon = null;
    private TextView successText = null;
    private TextView backButton = null;
	
	public SetPwdResultPage(Activity activity, ExitableView callback) {
		super(activity);
		this.callback = callback;
		initPage();
	}
	
	/**
	 * Any value other than the two direction strings is logged and ignored, leaving the current
	 * layout in place.
	 */
	private void updateViewByDirection(String direction) {
		if (!"IS_PORT".equals(direction) && !"IS_LAND".equals(direction)) {
			Logger.log(TAG, "illegal param for updateViewByDirection!");
			return;
		}
		// A repeated direction, for example a configuration change that keeps portrait, causes no
		// rebuild.
		if (!direction.equals(this.direction)) {
			this.direction = direction;
			// Detaches resultLayout from the container so the builder can add it again; a view
			// that still has a parent cannot be added to another.
			container.removeAllViews();
			
			if ("IS_PORT".equals(this.direction)) {
				buildPortLayout();
			} else {
				buildLandLayout();
			}
		}
	}
	
	private void buildLandLayout() {
		if (resultLayout == null) {
			resultLayout = new RelativeLayout(activity);
			LayoutParams lp = new LayoutParams(0, 0);
			resultLayout.setLayoutParams(lp);
		}
		// Detaches the reused children so each can be re-added below; without this the addView
		// calls would fail because the views already have a parent.
		resultLayout.removeAllViews();
		// Clears the 15dp side and 107dp top padding that buildPortLayout may have set earlier.
		resultLayout.setPadding(0, 0, 0, 0);
		LayoutParams rlrp = (LayoutParams) resultLayout.getLayoutParams();
		rlrp.width = LayoutParams.MATCH_PARENT;
		rlrp.height = LayoutParams.MATCH_PARENT;
		rlrp.addRule(CENTER_HORIZONTAL, TRUE);
		container.addView(resultLayout, rlrp);
		
		if (successIcon == null) {
			successIcon = new ImageView(activity);
			successIcon.setId(DisplayUtils.generateViewId());
			successIcon.setBackgroundDrawable(resourceHelper.getDrawable(1073742000));
			successIcon.setScaleType(ScaleType.FIT_XY);
			LayoutParams mIvRlp = new LayoutParams(0, 0);
			successIcon.setLayoutParams(mIvRlp);
		}
		// The same params object is kept across rebuilds, and addRule calls add to its existing
		// rules, so width, height and margins are set again on every build.
		LayoutParams mIvRlp = (LayoutParams) successIcon.getLayoutParams();
		mIvRlp.width = DisplayUtils.dpToPx(activity, 75f);
		mIvRlp.height = DisplayUtils.dpToPx(activity, 75f);
		mIvRlp.addRule(ALIGN_PARENT_TOP, TRUE);
		mIvRlp.addRule(CENTER_HORIZONTAL, TRUE);
		mIvRlp.topMargin = DisplayUtils.dpToPx(activity, 45f);
		resultLayout.addView(successIcon, mIvRlp);

		if (successText == null) {
			successText = new TextView(activity);
			successText.setId(DisplayUtils.generateViewId());
			successText.setGravity(Gravity.CENTER);
			successText.setTextColor(Color.BLACK);
			successText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			successText.setText(MessageStrings.get(
					MessageStrings.StringKey.set_mobile_pwd_succ));
			LayoutParams mTvRlp = new LayoutParams(0, 0);
			successText.setLayoutParams(mTvRlp);
		}
		LayoutParams mTvRlp = (LayoutParams) successText.getLayoutParams();
		mTvRlp.width = LayoutParams.MATCH_PARENT;
		mTvRlp.height = LayoutParams.WRAP_CONTENT;
		mTvRlp.addRule(BELOW, successIcon.getId());
		mTvRlp.addRule(CENTER_HORIZONTAL, TRUE);
		mTvRlp.topMargin = DisplayUtils.dpToPx(activity, 10f); 
		resultLayout.addView(successText, mTvRlp);

		if (backButton == null) {
			backButton = new TextView(activity);
			backButton.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					callback.handleExit();
				}
			});
			resourceHelper.setButtonBackground(backButton, 
					-1073741651,
					-1073741650,
					-1073741651);
			backButton.setId(DisplayUtils.generateViewId());
			backButton.setGravity(Gravity.CENTER);
			backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			backButton.setTextColor(Color.WHITE);
			backButton.setText(MessageStrings.get(
					MessageStrings.StringKey.goback));
			LayoutParams mTvRlp2 = new LayoutParams(0, 0);
			backButton.setLayoutParams(mTvRlp2);
		}
		LayoutParams mTvRlp2 = (LayoutParams) backButton.getLayoutParams();
		mTvRlp2.width = DisplayUtils.dpToPx(activity, 330f);
		mTvRlp2.height = DisplayUtils.dpToPx(activity, 45f);
		mTvRlp2.addRule(BELOW, successText.getId());
		mTvRlp2.addRule(CENTER_HORIZONTAL, TRUE);
		mTvRlp2.topMargin = DisplayUtils.dpToPx(activity, 47f);
		resultLayout.addView(backButton, mTvRlp2);
	}

	/**
	 * Lays out a 360dp-wide column centred horizontally with 15dp side padding, leaving 330dp for
	 * content, the same width the landscape builder gives the button.
	 */
	private void buildPortLayout() {
		
		if (resultLayout == null) {
			resultLayout = new RelativeLayout(activity);
			LayoutParams lp = new LayoutParams(0, 0);
			resultLayout.setLayoutParams(lp);
		}
		resultLayout.removeAllViews();
		int top = DisplayUtils.dpToPx(activity, 107f);
		int sp = DisplayUtils.dpToPx(activity, 15f);
		// Worked example at density 2: top is 214px and sp is 30px, so the icon starts 214px below
		// the column's top.
		resultLayout.setPadding(sp, top, sp, 0);
		LayoutParams rlrp = (LayoutParams) resultLayout.getLayoutParams();
		rlrp.width = DisplayUtils.dpToPx(activity, 360f);
		rlrp.height = LayoutParams.MATCH_PARENT;
		rlrp.addRule(CENTER_HORIZONTAL, TRUE);
		container.addView(resultLayout, rlrp);
		
		if (successIcon == null) {
			successIcon = new ImageView(activity);
			successIcon.setId(DisplayUtils.generateViewId());
			successIcon.setBackgroundDrawable(resourceHelper.getDrawable(1073742000));
			successIcon.setScaleType(ScaleType.FIT_XY);
			LayoutParams mIvRlp = new LayoutParams(0, 0);
			successIcon.setLayoutParams(mIvRlp);
		}
		LayoutParams mIvRlp = (LayoutParams) successIcon.getLayoutParams();
		mIvRlp.width = DisplayUtils.dpToPx(activity, 100f);
		mIvRlp.height = DisplayUtils.dpToPx(activity, 100f);
		mIvRlp.addRule(ALIGN_PARENT_TOP, TRUE);
		mIvRlp.addRule(CENTER_HORIZONTAL, TRUE);
		// Reset to zero because a previous landscape build left a 45dp top margin on these shared
		// params.
		mIvRlp.topMargin = 0;
		resultLayout.addView(successIcon, mIvRlp);

		if (successText == null) {
			successText = new TextView(activity);
			successText.setId(DisplayUtils.generateViewId());
			successText.setGravity(Gravity.CENTER);
			successText.setTextColor(Color.BLACK);
			successText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			successText.setText(MessageStrings.get(
					MessageStrings.StringKey.set_mobile_pwd_succ));
			LayoutParams mTvRlp = new LayoutParams(0, 0);
			successText.setLayoutParams(mTvRlp);
		}
		LayoutParams mTvRlp = (LayoutParams) successText.getLayoutParams();
		mTvRlp.width = LayoutParams.MATCH_PARENT;
		mTvRlp.height = LayoutParams.WRAP_CONTENT;
		mTvRlp.addRule(BELOW, successIcon.getId());
		mTvRlp.addRule(CENTER_HORIZONTAL, TRUE);
		mTvRlp.topMargin = DisplayUtils.dpToPx(activity, 21f); 
		resultLayout.addView(successText, mTvRlp);

		if (backButton == null) {
			backButton = new TextView(activity);
			backButton.setOnClickListener(new DebouncedClickListener() {
				@Override
				public void onDebouncedClick(View v) {
					callback.handleExit();
				}
			});
			resourceHelper.setButtonBackground(backButton, 
					-1073741651,
					-1073741650,
					-1073741651);
			backButton.setId(DisplayUtils.generateViewId());
			backButton.setGravity(Gravity.CENTER);
			backButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
			backButton.setTextColor(Color.WHITE);
			backButton.setText(MessageStrings.get(
					MessageStrings.StringKey.goback));
			LayoutParams mTvRlp2 = new LayoutParams(0, 0);
			backButton.setLayoutParams(mTvRlp2);
		}
		LayoutParams mTvRlp2 = (LayoutParams) backButton.getLayoutParams();
		// MATCH_PARENT inside the padded 360dp column makes the button 330dp wide.
		mTvRlp2.width = LayoutParams.MATCH_PARENT;
		mTvRlp2.height = DisplayUtils.dpToPx(activity, 45f);
		mTvRlp2.addRule(CENTER_HORIZONTAL, TRUE);
		mTvRlp2.addRule(BELOW, successText.getId());
		// The 200dp gap can push the button below a short screen; the scroll view then holds the
		// overflow, and scrollToTop works out how far to scroll.
		mTvRlp2.topMargin = DisplayUtils.dpToPx(activity, 200f);
		resultLayout.addView(backButton, mTvRlp2);
	}

	/**
	 * Exits through the same callback the visible buttons use.
	 */
	@Override
	protected void onExit() {
		callback.handleExit();
	}

	/**
	 * Builds the title bar with a generated id; its left button hides the keyboard before exiting.
	 */
	@Override
	protected CustomTitlebar createTitlebar() {
		Logger.log(TAG, "enter initTileBar." );
		CustomTitlebar mTb = new CustomTitlebar(activity, null);
		mTb.setTitle(MessageStrings.get(
				MessageStrings.StringKey.set_mobile_pwd));
		mTb.setId(DisplayUtils.generateViewId());
		mTb.setLeftClickListener(new DebouncedClickListener() {
			@Override
			public void onDebouncedClick(View v) {
				DisplayUtils.hideKeyboard(activity);
				callback.handleExit();
			}
		});
		return mTb;
	}
	
	/**
	 * Scrolls the scroll view when the back button, plus 45dp of extra space, extends past the
	 * visible height. It reads backButton's position, so it only gives meaningful values after a
	 * layout pass and throws if no builder has run yet.
	 */
	public void scrollToTop() {
		// Screen height excludes the status bar.
		int screenHeight = activity.getResources().getDisplayMetrics().heightPixels -
				DisplayUtils.getStatusBarHeight(activity);// 取出屏幕的大小
		// Worked example: heightPixels 1920 with a 72px status bar gives screenHeight 1848. With
		// getBottom 1700, height 135 and 45dp = 135px at density 3, up = 1700 + 135 + 135 - 1848 =
		// 122, so the view scrolls to 122.
		int up = backButton.getBottom() + backButton.getHeight()
				+ DisplayUtils.dpToPx(activity, 45f) - screenHeight;
		Logger.log(TAG, "scrollToTop up : " + up);
		Logger.log(TAG, "scrollToTop mBack.getBottom() : " +
				backButton.getBottom());
		Logger.log(TAG, "scrollToTop mBack.getHeight() : " +
				backButton.getHeight());
		// Zero or negative means the button already fits, so no scroll happens.
		if (up > 0) {
			DisplayUtils.smoothScrollViewTo(activity, scrollView, up, 500);
		}
	}

	/**
	 * Creates the scroll view and its single child container, then builds the content for the
	 * given configuration. The container must exist before onConfigurationChanged runs, because
	 * updateViewByDirection clears it.
	 */
	@Override
	public void buildView(RelativeLayout rlRoot, Configuration config) {
		scrollView = new CustomScrollView(activity);
		rlRoot.addView(scrollView, new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		container = new RelativeLayout(activity);
		scrollView.addView(container, new ViewGroup.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		onConfigurationChanged(config);
	}

	/**
	 * Only a change in direction rebuilds views; repeated calls with the same orientation cost
	 * only the comparison.
	 */
	@Override
	public void onConfigurationChanged(Configuration config) {
		int ocrientation = config.orientation;
		switch (ocrientation) {
		case Configuration.ORIENTATION_PORTRAIT:
			updateViewByDirection("IS_PORT");
			break;
		case Configuration.ORIENTATION_LANDSCAPE:
			updateViewByDirection("IS_LAND");
			break;
		// Any orientation that is neither portrait nor landscape, such as undefined, uses the
		// portrait layout.
		default:
			updateViewByDirection("IS_PORT");
			break;
		}
	}
}
