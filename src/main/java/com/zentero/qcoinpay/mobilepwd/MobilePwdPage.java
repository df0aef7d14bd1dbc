/*
 * Builds an Android page from code, with two tappable rows whose labels, click actions and
 * visibility depend on whether a mobile password is already set, plus an optional hint above them.
 * buildView puts a root layout inside a scroll view that fills the parent, lays it out for the
 * current orientation, then sets the rows' state from the login session flag. Orientation changes
 * go from onConfigurationChanged to updateViewByDirection, which rebuilds the view tree only when
 * the direction token changes. Each rebuild reuses the same cached view objects and their layout
 * params. Row taps, the title bar's back action and onExit are all passed to the MobilePwdView
 * controller, which carries them out.
 */
package com.zentero.qcoinpay.mobilepwd;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zentero.framework.Logger;
import com.zentero.framework.event.DebouncedClickListener;
import com.zentero.qcoinpay.BasePage;
import com.zentero.qcoinpay.common.DrawableUtils;
import com.zentero.qcoinpay.common.MessageStrings;
import com.zentero.qcoinpay.session.LoginSession;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;
import com.zentero.qcoinpay.utils.DisplayUtils;
import com.zentero.qcoinpay.view.MobilePwdView;

/**
 * Extends BasePage and uses its activity, resourceHelper and direction members; it has four
 * overrides: buildView, onConfigurationChanged, createTitlebar and onExit.
 */
public class MobilePwdPage extends BasePage {
	/**
	 * Log tag, used only by the rejection message in updateViewByDirection.
	 */
	private static final String TAG = "MimaActPage";
	private ScrollView scrollView;
	/**
	 * Sole child of the scroll view; it is emptied and refilled on every orientation rebuild, so
	 * afterwards it holds only contentLayout.
	 */
	private RelativeLayout rootLayout;
	/**
	 * Created lazily by whichever build runs first and reused after that; it holds hintText,
	 * pwdRow and forgetRow, stacked top to bottom in that order.
	 */
	private RelativeLayout contentLayout;
	/**
	 * Tappable row holding titleText and arrowIcon; its generated id anchors forgetRow below it,
	 * and updateMobilePwdState sets its click action.
	 */
	private RelativeLayout pwdRow;
	/**
	 * Second tappable row; its text and arrow children are added once when it is created and are
	 * never cleared, so they survive rebuilds unchanged.
	 */
	private RelativeLayout forgetRow;
	private TextView titleText;
	/**
	 * Text at the top of the content; it needs a generated id because pwdRow is placed BELOW it.
	 */
	private TextView hintText;
	private ImageView arrowIcon;
	/**
	 * Receives every user action from this page: exit, set, modify and forget.
	 */
	private MobilePwdView controller;

	/**
	 * controller is assigned before initPage runs, so it is already non-null for any override
	 * called from there.
	 */
	public MobilePwdPage(Activity activity,MobilePwdView controller) {
		super(activity);
		this.controller = controller;
		this.initPage();
	}

	/**
	 * Accepts only the two tokens IS_PORT and IS_LAND; anything else, including null, is logged
	 * and ignored. The rebuild happens only when the token differs from the stored direction, so
	 * two portrait events in a row give at most one rebuild.
	 */
	private void updateViewByDirection(String direction) {
		if (!"IS_PORT".equals(direction) && !"IS_LAND".equals(direction)) {
			Logger.log(TAG, "illegal param for updateViewByDirection!");
            return;
        }
        // direction is known to be non-null here, so equals is called on it rather than on the
        // stored field.
        if (!direction.equals(this.direction)) {
            this.direction = direction;
            // Detaches contentLayout so the builder can add it again; Android throws
            // IllegalStateException when a view that still has a parent is added to another one.
            rootLayout.removeAllViews();
            if ("IS_PORT".equals(this.direction)) {
                buildPortLayout();
            } else {
                buildLandLayout();
            }
        }
    }

	/**
	 * Landscape variant: insets all content 15dp left and right through contentLayout padding and
	 * leaves hintText unpadded, while the portrait build does the reverse. Each view is created on
	 * the first build of either orientation, and later builds only rewrite its layout params.
	 */
	private void buildLandLayout() {
		if (null == contentLayout) {
			contentLayout = new RelativeLayout(activity);
			contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}

		// Clearing first detaches hintText, pwdRow and forgetRow from this parent, so the addView
		// calls below can attach them again.
		contentLayout.removeAllViews();
        int padding = DisplayUtils.dip2px(activity, 15f);
        contentLayout.setPadding(padding, 0, padding, 0);
        // The params object set at creation is reused across builds, and addRule only adds. Both
        // builders add the same rules to each reused params object, so repeated builds leave those
        // rules as they were.
        RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) contentLayout
                .getLayoutParams();
        contentLayoutParams.width = RelativeLayout.LayoutParams.FILL_PARENT;
        contentLayoutParams.height = RelativeLayout.LayoutParams.FILL_PARENT;
        contentLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
                RelativeLayout.TRUE);
        rootLayout.addView(contentLayout, contentLayoutParams);

		// Only the first build creates and styles hintText; updateMobilePwdState fills in its text
		// later.
		if (null == hintText) {
			hintText = new TextView(activity);
			hintText.setGravity(Gravity.CENTER_VERTICAL);
			// The id has to exist before pwdRowParams uses it with BELOW.
			hintText.setId(DisplayUtils.generateViewId());
			hintText.setTextColor(0xff666666);
			hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
			hintText.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
        RelativeLayout.LayoutParams hintTextParams = (RelativeLayout.LayoutParams) hintText
                .getLayoutParams();
        hintTextParams.width = RelativeLayout.LayoutParams.FILL_PARENT;
        hintTextParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        hintTextParams.topMargin = DisplayUtils.dip2px(activity, 18f);
        hintTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
                RelativeLayout.TRUE);
        hintTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
                RelativeLayout.TRUE);
        hintText.setPadding(0, 0, 0, 0);
        contentLayout.addView(hintText, hintTextParams);

		if (null == pwdRow) {
			pwdRow = new RelativeLayout(activity);
			pwdRow.setId(DisplayUtils.generateViewId());
			pwdRow.setBackgroundDrawable(DrawableUtils.createShapeDrawable(0xffffffff, 0xffdddddd, 0, 0xffdddddd, 1));
			pwdRow.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
        // pwdRow's children are cleared on every build so titleText and arrowIcon can be added
        // again with this orientation's params.
        pwdRow.removeAllViews();
        RelativeLayout.LayoutParams pwdRowParams = (RelativeLayout.LayoutParams) pwdRow
                .getLayoutParams();
        pwdRowParams.width = RelativeLayout.LayoutParams.FILL_PARENT;
        // Fixed 51dp row height, converted by dip2px for the current screen.
        pwdRowParams.height = DisplayUtils.dip2px(activity, 51f);
        pwdRowParams.addRule(RelativeLayout.BELOW, hintText.getId());
        pwdRowParams.topMargin = DisplayUtils.dip2px(activity, 10f);
        contentLayout.addView(pwdRow, pwdRowParams);

		// In landscape the title spans the row's full width, while the portrait build wraps it to
		// its content. arrowIcon is added after it, so the arrow draws on top where the two
		// overlap.
		if (null == titleText) {
			titleText = new TextView(activity);
			titleText.setGravity(Gravity.CENTER_VERTICAL);
			titleText.setTextColor(0xff333333);
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
			// Initial text only; updateMobilePwdState replaces it with the set or modify wording.
			titleText.setText(MessageStrings
                    .getString(MessageStrings.StringKey.mobile_pwd));
			titleText.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
        RelativeLayout.LayoutParams textViewParams = (RelativeLayout.LayoutParams) titleText
                .getLayoutParams();
        textViewParams.width = RelativeLayout.LayoutParams.FILL_PARENT;
        textViewParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        textViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
                RelativeLayout.TRUE);
        textViewParams.addRule(RelativeLayout.CENTER_VERTICAL,
                RelativeLayout.TRUE);
        textViewParams.leftMargin = DisplayUtils.dip2px(activity, 15f);
        pwdRow.addView(titleText, textViewParams);

		if (null == arrowIcon) {
			arrowIcon = new ImageView(activity);
			// The drawable is fetched by numeric resource id through resourceHelper; forgetRow's
			// arrow uses the same id.
			arrowIcon.setBackgroundDrawable(resourceHelper
					.getDrawable(1073741993));
			arrowIcon.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		}
        RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) arrowIcon
                .getLayoutParams();
        // Fixed 14 by 19dp icon, pinned 10dp from the right edge and centred vertically.
        labelParams.width = DisplayUtils.dip2px(activity, 14f);
        labelParams.height = DisplayUtils.dip2px(activity, 19f);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                RelativeLayout.TRUE);
        labelParams.addRule(RelativeLayout.CENTER_VERTICAL,
                RelativeLayout.TRUE);
        labelParams.rightMargin = DisplayUtils.dip2px(activity, 10f);
        pwdRow.addView(arrowIcon, labelParams);

		// forgetRow and its two children are created here or in the portrait twin, by whichever
		// build runs first. Settings made by that first build stay after rotation, here 17dp text
		// and vertical gravity, because later builds rewrite only forgetRow's own params.
		if (null == forgetRow) {
			forgetRow = new RelativeLayout(activity);
			forgetRow.setGravity(Gravity.CENTER_VERTICAL);
			forgetRow.setBackgroundDrawable(DrawableUtils.createShapeDrawable(0xffffffff, 0xffdddddd, 0, 0xffdddddd, 1));
			forgetRow.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
			{
				TextView textView = new TextView(activity);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setTextColor(0xff333333);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
                textView.setText(MessageStrings.getString(MessageStrings.StringKey.forget_mobile_pwd));
                // Each child gets its own new params, which are never changed after creation.
                RelativeLayout.LayoutParams textViewParams2 = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                textViewParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
                        RelativeLayout.TRUE);
                textViewParams2.addRule(RelativeLayout.CENTER_VERTICAL,
                        RelativeLayout.TRUE);
                textViewParams2.leftMargin = DisplayUtils.dip2px(activity, 15f);
				forgetRow.addView(textView, textViewParams2);
			}
			{
				ImageView imageView = new ImageView(activity);
                resourceHelper
                        .setViewBackground(imageView,
                                1073741993);
                RelativeLayout.LayoutParams labelParams2 = new RelativeLayout.LayoutParams(
                        DisplayUtils.dip2px(activity, 14f),
                        DisplayUtils.dip2px(activity, 19f));
                labelParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                        RelativeLayout.TRUE);
                labelParams2.addRule(RelativeLayout.CENTER_VERTICAL,
                        RelativeLayout.TRUE);
                labelParams2.rightMargin = DisplayUtils.dip2px(activity, 10f);
				forgetRow.addView(imageView, labelParams2);
			}

		}
        RelativeLayout.LayoutParams linearlayout2Params = (RelativeLayout.LayoutParams) forgetRow
                .getLayoutParams();
        linearlayout2Params.width = RelativeLayout.LayoutParams.FILL_PARENT;
        linearlayout2Params.height = DisplayUtils.dip2px(activity, 51f);
        // Places forgetRow 10dp below pwdRow, which needs pwdRow's generated id.
        linearlayout2Params.addRule(RelativeLayout.BELOW, pwdRow.getId());
        linearlayout2Params.addRule(RelativeLayout.CENTER_HORIZONTAL,
                RelativeLayout.TRUE);
        linearlayout2Params.topMargin = DisplayUtils.dip2px(activity, 10f);
        contentLayout.addView(forgetRow, linearlayout2Params);
    }

    /**
     * Portrait variant: the rows run edge to edge with no content padding, only hintText is inset
     * 15dp on each side, and the title wraps its content. Otherwise it follows buildLandLayout
     * step by step. The two must stay in step because they share the same cached views and params
     * objects.
     */
    private void buildPortLayout() {
        if (null == contentLayout) {
            contentLayout = new RelativeLayout(activity);
            contentLayout
                    .setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }

        contentLayout.removeAllViews();
        // Clears the landscape padding, since contentLayout keeps whatever padding the previous
        // build gave it.
        contentLayout.setPadding(0, 0, 0, 0);
        RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams) contentLayout
                .getLayoutParams();
        contentLayoutParams.width = RelativeLayout.LayoutParams.FILL_PARENT;
        contentLayoutParams.height = RelativeLayout.LayoutParams.FILL_PARENT;
        contentLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
                RelativeLayout.TRUE);
        rootLayout.addView(contentLayout, contentLayoutParams);

        if (null == hintText) {
            hintText = new TextView(activity);
            hintText.setGravity(Gravity.CENTER_VERTICAL);
            hintText.setId(DisplayUtils.generateViewId());
            hintText.setTextColor(0xff666666);
            hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15f);
            hintText.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        RelativeLayout.LayoutParams hintTextParams = (RelativeLayout.LayoutParams) hintText
                .getLayoutParams();
        hintTextParams.width = RelativeLayout.LayoutParams.FILL_PARENT;
        hintTextParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        hintTextParams.topMargin = DisplayUtils.dip2px(activity, 18f);
        hintTextParams.addRule(RelativeLayout.ALIGN_PARENT_TOP,
                RelativeLayout.TRUE);
        hintTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL,
                RelativeLayout.TRUE);
        // Landscape sets this padding back to zero, so each build sets it explicitly.
        hintText.setPadding(DisplayUtils.dip2px(activity, 15f), 0,
                DisplayUtils.dip2px(activity, 15f), 0);
        contentLayout.addView(hintText, hintTextParams);

        if (null == pwdRow) {
            pwdRow = new RelativeLayout(activity);
            pwdRow.setId(DisplayUtils.generateViewId());
            pwdRow.setBackgroundDrawable(DrawableUtils.createShapeDrawable(0xffffffff, 0xffdddddd, 0, 0xffdddddd, 1));
            pwdRow.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        pwdRow.removeAllViews();
        RelativeLayout.LayoutParams pwdRowParams = (RelativeLayout.LayoutParams) pwdRow
                .getLayoutParams();
        pwdRowParams.width = RelativeLayout.LayoutParams.FILL_PARENT;
        pwdRowParams.height = DisplayUtils.dip2px(activity, 51f);
        pwdRowParams.addRule(RelativeLayout.BELOW, hintText.getId());
        pwdRowParams.topMargin = DisplayUtils.dip2px(activity, 10f);
        contentLayout.addView(pwdRow, pwdRowParams);

        if (null == titleText) {
            titleText = new TextView(activity);
            titleText.setGravity(Gravity.CENTER_VERTICAL);
            titleText.setId(DisplayUtils.generateViewId());
            titleText.setTextColor(0xff333333);
            titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
            titleText.setText(MessageStrings.getString(
                    MessageStrings.StringKey.mobile_pwd));
            titleText.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        RelativeLayout.LayoutParams label1Params = (RelativeLayout.LayoutParams) titleText
                .getLayoutParams();
        // WRAP_CONTENT here and FILL_PARENT in landscape; each build overwrites the width, so a
        // rotation switches it.
        label1Params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
        label1Params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        label1Params.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
                RelativeLayout.TRUE);
        label1Params.addRule(RelativeLayout.CENTER_VERTICAL,
                RelativeLayout.TRUE);
        label1Params.leftMargin = DisplayUtils.dip2px(activity, 15f);
        pwdRow.addView(titleText, label1Params);

        if (null == arrowIcon) {
            arrowIcon = new ImageView(activity);
            arrowIcon.setBackgroundDrawable(resourceHelper
                    .getDrawable(1073741993));
            arrowIcon.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
        }
        RelativeLayout.LayoutParams labelParams = (RelativeLayout.LayoutParams) arrowIcon
                .getLayoutParams();
        labelParams.width = DisplayUtils.dip2px(activity, 14f);
        labelParams.height = DisplayUtils.dip2px(activity, 19f);
        labelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                RelativeLayout.TRUE);
        labelParams.addRule(RelativeLayout.CENTER_VERTICAL,
                RelativeLayout.TRUE);
        labelParams.rightMargin = DisplayUtils.dip2px(activity, 10f);
        pwdRow.addView(arrowIcon, labelParams);

        // When portrait creates forgetRow first, its text is 16dp and no gravity is set on the
        // row; only the first creation applies, as described for the landscape twin.
        if (null == forgetRow) {
            forgetRow = new RelativeLayout(activity);
            forgetRow.setBackgroundDrawable(DrawableUtils.createShapeDrawable(0xffffffff, 0xffdddddd, 0, 0xffdddddd, 1));
            forgetRow.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
            {
                TextView textView = new TextView(activity);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                textView.setTextColor(0xff333333);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
                textView.setText(MessageStrings.getString(
                        MessageStrings.StringKey.forget_mobile_pwd));
                RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT,
                        RelativeLayout.TRUE);
                textParams.addRule(RelativeLayout.CENTER_VERTICAL,
                        RelativeLayout.TRUE);
                textParams.leftMargin = DisplayUtils.dip2px(activity, 15f);
                forgetRow.addView(textView, textParams);
            }
            {
                ImageView imageView = new ImageView(activity);
                resourceHelper
                        .setViewBackground(imageView,
                                1073741993);
                RelativeLayout.LayoutParams labelParams2 = new RelativeLayout.LayoutParams(
                        DisplayUtils.dip2px(activity, 14f),
                        DisplayUtils.dip2px(activity, 19f));
                labelParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                        RelativeLayout.TRUE);
                labelParams2.addRule(RelativeLayout.CENTER_VERTICAL,
                        RelativeLayout.TRUE);
                labelParams2.rightMargin = DisplayUtils.dip2px(activity, 10f);
                forgetRow.addView(imageView, labelParams2);
            }

        }
        RelativeLayout.LayoutParams linearlayout2Params = (RelativeLayout.LayoutParams) forgetRow
                .getLayoutParams();
        linearlayout2Params.width = RelativeLayout.LayoutParams.FILL_PARENT;
        linearlayout2Params.height = DisplayUtils.dip2px(activity, 51f);
        linearlayout2Params.addRule(RelativeLayout.BELOW, pwdRow.getId());
        linearlayout2Params.addRule(RelativeLayout.CENTER_HORIZONTAL,
                RelativeLayout.TRUE);
        linearlayout2Params.topMargin = DisplayUtils.dip2px(activity, 10f);
        contentLayout.addView(forgetRow, linearlayout2Params);
    }
	/**
	 * Exit goes entirely through the controller; the title bar's back action calls the same
	 * handleExit.
	 */
	@Override
	protected void onExit() {
		controller.handleExit();
	}

	@Override
    protected CustomTitlebar createTitlebar() {
        // The title uses the same base string that titleText shows before updateMobilePwdState
        // relabels it.
        CustomTitlebar titlebar = new CustomTitlebar(activity, null);
        titlebar.setTitle(MessageStrings
                .getString(MessageStrings.StringKey.mobile_pwd));
        titlebar.setId(DisplayUtils.generateViewId());
        titlebar.setLeftClickListener(new DebouncedClickListener() {

			@Override
			public void onDebouncedClick(View v) {
				// Hides the soft keyboard first, then exits through the controller.
				DisplayUtils.hideSoftInput(MobilePwdPage.this.activity);
                controller.handleExit();
            }
        });
        return titlebar;
    }

	/**
	 * Switches between two states. When true, it shows the modify wording, hides the hint, makes
	 * pwdRow call modifyMobilePwd, and shows forgetRow calling forgetMobilePwd. When false, it
	 * shows the set wording, fills the hint, makes pwdRow call gotoSetMobilePwd, and hides
	 * forgetRow. It needs a finished layout build, since that creates every view it touches. Each
	 * call replaces the previous click listener, because a view holds only one.
	 */
	public void updateMobilePwdState(boolean hasMobilePwd) {
		if (hasMobilePwd) { // 已经设置过了
			titleText
					.setText(MessageStrings
                            .getString(MessageStrings.StringKey.modify_mobile_pwd));
			hintText.setVisibility(View.GONE);
			pwdRow.setOnClickListener(new DebouncedClickListener() {

				@Override
				public void onDebouncedClick(View v) {
					controller.modifyMobilePwd();
				}
			});
			forgetRow.setOnClickListener(new DebouncedClickListener() {

				@Override
				public void onDebouncedClick(View v) {
					controller.forgetMobilePwd();
				}
			});
			forgetRow.setVisibility(View.VISIBLE);
		} else {
			titleText
					.setText(MessageStrings
                            .getString(MessageStrings.StringKey.set_mobile_pwd));
			arrowIcon.setVisibility(View.VISIBLE);
			hintText
					.setText(MessageStrings
                            .getString(MessageStrings.StringKey.mobile_pwd_hint));

			pwdRow.setOnClickListener(new DebouncedClickListener() {

				@Override
				public void onDebouncedClick(View v) {
					controller.gotoSetMobilePwd();
				}
			});

			// GONE rather than INVISIBLE, so the hidden row takes no space below pwdRow.
			forgetRow.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Order matters: rootLayout must exist before onConfigurationChanged builds into it, and the
	 * layout must be built before updateMobilePwdState touches its views.
	 */
	@Override
    public void buildView(RelativeLayout parent,
            Configuration configuration) {
		// The scroll view fills the parent and wraps rootLayout, so the stacked rows scroll when
		// they are taller than the visible area.
		ScrollView sc = new ScrollView(activity);
			{
				this.scrollView = sc;
                parent.addView(sc, new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
			}
        this.rootLayout = new RelativeLayout(activity);
			{
        sc.addView(rootLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
			}

        onConfigurationChanged(configuration);
		// Only the exact string Y counts as set; null or any other value, such as N or lowercase
		// y, takes the unset branch. Calling equals on the literal keeps a null flag from
		// throwing.
		if ("Y".equals(LoginSession.mobilePwdFlag)) {
			updateMobilePwdState(true);
		} else {
			updateMobilePwdState(false);
		}
	}

    @Override
 	public void onConfigurationChanged(Configuration configuration) {
 		// Maps the Android orientation to a direction token. ORIENTATION_LANDSCAPE gives IS_LAND,
 		// and rotating back gives ORIENTATION_PORTRAIT and IS_PORT; each change causes one rebuild
 		// because the token differs.
 		int orientation = configuration.orientation;
 		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
 			updateViewByDirection("IS_PORT");
 		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
 			updateViewByDirection("IS_LAND");
 		} else {
 			// 其他方向按竖屏处理
 			updateViewByDirection("IS_PORT");
 		}

 	}
}
