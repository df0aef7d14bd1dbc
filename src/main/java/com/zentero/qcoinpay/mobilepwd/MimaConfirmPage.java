/*
 * Builds the mobile-password confirmation screen: a prompt and an input field inside a scroll
 * view, plus a secure token keyboard that is attached to the bottom of the navigator's root view
 * when the field is clicked. buildView and onConfigurationChanged rebuild the content for portrait
 * or landscape through updateOrientation, reusing the same inner layout, title and field views.
 * showKeyboard loads a keyboard of type 1 in portrait or 2 in landscape, finds where its top edge
 * lands and, if the field would be covered, pads and scrolls the content up. The keyboard listener
 * mirrors the typed length into the field, hands the keyboard to MimaConfirmAct for a token on
 * completion and scrolls back, and shows a toast when input is rejected.
 */
package com.zentero.qcoinpay.mobilepwd;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.qihoo.safepay.keyboard.Keyboard;
import com.qihoo.safepay.keyboard.KeyboardView;
import com.qihoo.safepay.keyboard.TokenKeyboardView;
import com.qihoo.safepay.keyboard.bean.KeyboardInfo;
import com.zentero.framework.Logger;
import com.zentero.framework.event.DebouncedClickListener;
import com.zentero.qcoinpay.BasePage;
import com.zentero.qcoinpay.common.MessageStrings;
import com.zentero.qcoinpay.common.MessageStrings.StringKey;
import com.zentero.qcoinpay.main.MimaConfirmAct;
import com.zentero.qcoinpay.payview.customview.CustomScrollView;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;
import com.zentero.qcoinpay.safeboard.MobileKeyBoardEditView;
import com.zentero.qcoinpay.utils.DisplayUtils;
import com.zentero.qcoinpay.utils.ToastUtil;
import com.zentero.qcoinpay.view.ConfirmMobilePwdView;

public class MimaConfirmPage extends BasePage {
    public MimaConfirmPage(Activity activity, MimaConfirmAct mimaConfirmAct, ConfirmMobilePwdView navigator) {
        super(activity);
        mNavigator = navigator;
        // initPage runs before mimaConfirmAct is assigned, so nothing called during view setup
        // may use mimaConfirmAct.
        initPage();
        this.mimaConfirmAct = mimaConfirmAct;
    }

    private static final String TAG = "MimaConfirmActPage";

    /**
     * Supplies the root view group the keyboard is attached to and handles back and exit
     * navigation.
     */
    private ConfirmMobilePwdView mNavigator;

    /**
     * Created on the first showKeyboard call and reused after that; it is null until then, which
     * is why hideKeyboard, isKeyboardShown and resetState check it first.
     */
    private TokenKeyboardView mKeyboardView;

    private CustomScrollView mScrollView;

    /**
     * Type of the keyboard currently loaded: 0 until the first showKeyboard, then 1 for portrait
     * or 2 for landscape. A change of value forces the keyboard to be rebuilt and reattached.
     */
    private int mKeyboardType = 0;

    /**
     * Holds the title and the field; its bottom padding is raised by updateLayoutParams to make
     * room above the keyboard and cleared again by restoreScroll and the build methods.
     */
    private RelativeLayout mInnerLayout;
    private RelativeLayout mContentLayout;
    private TextView mTitleView;

    private MobileKeyBoardEditView mMobilePwdView;
    private MimaConfirmAct mimaConfirmAct;

    @Override
    protected void onExit() {
        mNavigator.handleExit();
    }

    @Override
    protected CustomTitlebar createTitlebar() {
        Logger.log(TAG, "enter initTileBar.");
        CustomTitlebar titlebar = new CustomTitlebar(activity, null);
        titlebar.setTitle(MessageStrings.getString(StringKey.confirm_mobile_pwd));
        titlebar.setId(DisplayUtils.generateViewId());
        titlebar.setLeftClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Hides the system input keyboard before asking the navigator to go back.
                DisplayUtils.hideKeyboard(activity);
                mNavigator.goBack();
            }
        });

        return titlebar;
    }

    @Override
    protected void onReset() {
        // Passes false, so the field and keyboard input are cleared but the keyboard view stays
        // attached to its parent.
        resetState(false);
    }

    /**
     * Only sets GONE; the view stays attached and keeps its type, so a later showKeyboard with the
     * same type simply makes it visible again.
     */
    public void hideKeyboard() {
        if (mKeyboardView != null) {
            mKeyboardView.setVisibility(View.GONE);
        }
    }

    public boolean isKeyboardShown() {
        return mKeyboardView != null && mKeyboardView.getVisibility() == View.VISIBLE;
    }

    public void triggerMobileClick() {
        // isShown needs the field attached with itself and all ancestors visible; the click runs
        // the listener set by the current build method, which opens the keyboard type for that
        // orientation.
        if (mMobilePwdView != null && mMobilePwdView.isShown()) {
            mMobilePwdView.performClick();
        }
    }

    private void showKeyboard(int type) {
        if (mKeyboardView == null) {
            mKeyboardView = new TokenKeyboardView(activity);
            mKeyboardView.setPadding(0, 1, 0, 0);
            mKeyboardView.setOnKeyboardLegalActionListener(mKeyboardListener);
        }
        // Because mKeyboardType starts at 0, the first call always takes this branch; after that
        // it runs only when the requested type differs from the loaded one.
        if (mKeyboardType != type) {
            mKeyboardType = type;
            // resetState(true) detaches the keyboard from any earlier parent; computeKeyboardTop
            // adds it to the root again, and adding a view that still has a parent would throw.
            resetState(true);
            KeyboardInfo info = KeyboardInfo.newStandardInstance(activity, type);
            Keyboard keyboard = new Keyboard(activity, info);
            mKeyboardView.setKeyboard(keyboard);
            // Attaches the keyboard at the bottom of the root and gets the y of its top edge,
            // which adjustForKeyboard then compares with the field.
            int top_position = computeKeyboardTop(DisplayUtils.toPx(activity, 230.0F));
            Logger.log(TAG, "real_top_position is : " + top_position);
            adjustForKeyboard(top_position);
        } else {
            // Same type: the keyboard is still attached from the earlier call, so it is only made
            // visible and no scroll adjustment is redone.
            mKeyboardView.setVisibility(View.VISIBLE);
        }
    }

    private KeyboardView.OnKeyboardLegalActionListener mKeyboardListener = new KeyboardView.OnKeyboardLegalActionListener() {
        @Override
        public void onChanged(int length) {
            // The keyboard keeps the entered characters itself; the field only receives the count
            // to draw.
            mMobilePwdView.setLength(length);
        }

        @Override
        public void onCompleted() {
            // Hands the keyboard view to MimaConfirmAct to produce the token; this relies on
            // mimaConfirmAct having been assigned at the end of the constructor.
            mimaConfirmAct.getToken(mKeyboardView);

            final Configuration cfg = DisplayUtils.getConfiguration(activity);
            // Scrolls the content back now that entry is finished.
            restoreScroll(cfg);
        }

        @Override
        public void onError(int tag) {
            StringKey key;
            // 200 maps to illegal_input_repeat, 300 to illegal_input_loopup and 400 to
            // illegal_input_loopdown; any other code falls back to illegal_input_other.
            switch (tag) {
            case 200:
                key = StringKey.illegal_input_repeat;
                break;
            case 300:
                key = StringKey.illegal_input_loopup;
                break;
            case 400:
                key = StringKey.illegal_input_loopdown;
                break;
            default:
                key = StringKey.illegal_input_other;
                break;
            }
            ToastUtil.show(activity.getApplicationContext(), MessageStrings.getString(key));
        }
    };

    private void updateOrientation(String orientationReq) {
        String orientation = orientationReq;
        // Only "IS_PORT" and "IS_LAND" are accepted; anything else is logged and ignored.
        if (!"IS_PORT".equals(orientation) && !"IS_LAND".equals(orientation)) {
            Logger.log(TAG, "illegal param for updateViewByDirection!");
            return;
        }
        // direction holds the last applied value, so a repeated call with the same orientation
        // leaves the views untouched.
        if (!orientation.equals(direction)) {
            direction = orientation;
            // Clearing the content layout detaches the reused mInnerLayout, so the build methods
            // can add it again without it having two parents.
            mContentLayout.removeAllViews();
            if ("IS_PORT".equals(direction)) {
                buildPortLayout();
            } else {
                buildLandLayout();
            }
        }
    }

    /**
     * Makes room to lift the field above the keyboard: the inner layout's bottom padding is set to
     * the full usable height (display height minus status bar), giving the scroll view enough
     * travel, then the scroll view animates to diffHeight over 500.
     */
    private void updateLayoutParams(int diffHeight) {
        Logger.log(TAG, "updateSelfParam up is : " + diffHeight);
        Configuration cfg = DisplayUtils.getConfiguration(activity);
        int heightPixels = activity.getResources().getDisplayMetrics().heightPixels
                - DisplayUtils.getStatusBarHeight(activity);
        int dx = DisplayUtils.toPx(activity, 15.0F);
        int dy = DisplayUtils.toPx(activity, 15.0F);
        LayoutParams params = new LayoutParams(0, 0);
        params.height = LayoutParams.MATCH_PARENT;
        if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
            params.width = LayoutParams.MATCH_PARENT;
            mInnerLayout.setPadding(dx, dy, dx, heightPixels);
        } else if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the block is a fixed 330dp wide, the same width as the field in
            // buildLandLayout, with no side padding.
            params.width = DisplayUtils.toPx(activity, 330.0F);
            mInnerLayout.setPadding(0, dy, 0, heightPixels);
        } else {
            params.width = LayoutParams.MATCH_PARENT;
            mInnerLayout.setPadding(dx, dy, dx, heightPixels);
        }
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // Removed and re-added so the new params take effect; in both layouts the inner layout's
        // parent is mContentLayout.
        mContentLayout.removeView(mInnerLayout);
        mContentLayout.addView(mInnerLayout, params);
        DisplayUtils.smoothScrollTo(activity, mScrollView, diffHeight, 500);
    }

    /**
     * 计算键盘的高度和其顶部位置
     */
    private int computeKeyboardTop(int buttomHeight) {

        // Usable height is the display height minus the status bar, the same measure
        // updateLayoutParams uses for its padding.
        int heightPixels = activity.getResources().getDisplayMetrics().heightPixels
                - DisplayUtils.getStatusBarHeight(activity);
        // 将键盘添加到根布局底部
        FrameLayout.LayoutParams layout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        layout.gravity = Gravity.BOTTOM;
        // Attaching to the navigator's root rather than the scroll content keeps the keyboard at
        // the bottom while the content scrolls; the view must have no parent at this point.
        mNavigator.getRootViewGroup().addView(mKeyboardView, layout);

        // Example: a 2000px display with a 75px status bar and a 900px keyboard gives a top of
        // 1925 - 900 = 1025.
        return  heightPixels - mKeyboardView.getKeyboard().getHeight() ;

    }

    @Override
    public void buildView(RelativeLayout rootLayout, Configuration configuration) {
        // The scroll view fills the root and wraps mContentLayout; it is the view that
        // updateLayoutParams and restoreScroll scroll.
        mScrollView = new CustomScrollView(activity);
        rootLayout.addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mContentLayout = new RelativeLayout(activity);
        mScrollView.addView(mContentLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateOrientation("IS_PORT");
        } else if (configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateOrientation("IS_LAND");
        } else {
            // An undefined orientation falls back to the portrait layout.
            updateOrientation("IS_PORT");
        }
    }

    /**
     * Landscape layout: title 20dp from the top and a 330dp by 55dp field centred below it,
     * opening keyboard type 2. The inner layout, title and field are created once and reused
     * across rebuilds, so their generated ids stay the same; each build only resets their params
     * and children.
     */
    private void buildLandLayout() {
        if (mInnerLayout == null) {
            mInnerLayout = new RelativeLayout(activity);
            mInnerLayout.setLayoutParams(new LayoutParams(0, 0));
        }
        // Empties the reused inner layout and drops any keyboard padding left by
        // updateLayoutParams before the children are added again.
        mInnerLayout.removeAllViews();
        mInnerLayout.setPadding(0, 0, 0, 0);

        // The params were created as RelativeLayout.LayoutParams here or in updateLayoutParams, so
        // the cast holds; addRule adds to the rules already on that object.
        LayoutParams layoutParams = (LayoutParams) mInnerLayout.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        mContentLayout.addView(mInnerLayout, layoutParams);

        if (mTitleView == null) {
            mTitleView = new TextView(activity);
            mTitleView.setId(DisplayUtils.generateViewId());
            mTitleView.setTextColor(0xFF333333);
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
            mTitleView.setText(MessageStrings.getString(StringKey.input_mobile_pwd_to_validate_identity));
            mTitleView.setLayoutParams(new LayoutParams(0, 0));
        }

        LayoutParams tParams = (LayoutParams) mTitleView.getLayoutParams();
        tParams.width = LayoutParams.WRAP_CONTENT;
        tParams.height = LayoutParams.WRAP_CONTENT;
        tParams.topMargin = DisplayUtils.toPx(activity, 20.0F);
        tParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        mInnerLayout.addView(mTitleView, tParams);

        if (mMobilePwdView == null) {
            mMobilePwdView = new MobileKeyBoardEditView(activity);
            mMobilePwdView.setId(DisplayUtils.generateViewId());
            mMobilePwdView.setLayoutParams(new LayoutParams(0, 0));
        }
        // The listener is replaced on every build so the field opens the keyboard type of the
        // current orientation.
        mMobilePwdView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showKeyboard(2);
            }
        });
        LayoutParams pParams = (LayoutParams) mMobilePwdView.getLayoutParams();
        pParams.width = DisplayUtils.toPx(activity, 330.0F);
        pParams.height = DisplayUtils.toPx(activity, 55.0F);
        // Places the field under the title by id, which is why the title gets a generated id.
        pParams.addRule(RelativeLayout.BELOW, mTitleView.getId());
        pParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        pParams.topMargin = DisplayUtils.toPx(activity, 15.0F);
        mInnerLayout.addView(mMobilePwdView, pParams);
        mInnerLayout.invalidate();
    }

    /**
     * Portrait layout: title 45dp from the top and a full-width, 55dp-high field with 15dp side
     * margins below it, opening keyboard type 1; it reuses views the same way buildLandLayout
     * does.
     */
    private void buildPortLayout() {
        if (mInnerLayout == null) {
            mInnerLayout = new RelativeLayout(activity);
            mInnerLayout.setLayoutParams(new LayoutParams(0, 0));
        }
        mInnerLayout.removeAllViews();
        mInnerLayout.setPadding(0, 0, 0, 0);

        LayoutParams layoutParams = (LayoutParams) mInnerLayout.getLayoutParams();
        layoutParams.width = LayoutParams.MATCH_PARENT;
        layoutParams.height = LayoutParams.MATCH_PARENT;
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        mContentLayout.addView(mInnerLayout, layoutParams);

        if (mTitleView == null) {
            mTitleView = new TextView(activity);
            mTitleView.setId(DisplayUtils.generateViewId());
            mTitleView.setTextColor(0xFF333333);
            mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
            mTitleView.setText(MessageStrings.getString(StringKey.input_mobile_pwd_to_validate_identity));
            mTitleView.setLayoutParams(new LayoutParams(0, 0));
        }

        LayoutParams tParams = (LayoutParams) mTitleView.getLayoutParams();
        tParams.width = LayoutParams.WRAP_CONTENT;
        tParams.height = LayoutParams.WRAP_CONTENT;
        tParams.topMargin = DisplayUtils.toPx(activity, 45.0F);
        tParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);

        mInnerLayout.addView(mTitleView, tParams);

        if (mMobilePwdView == null) {
            mMobilePwdView = new MobileKeyBoardEditView(activity);
            mMobilePwdView.setId(DisplayUtils.generateViewId());
            mMobilePwdView.setLayoutParams(new LayoutParams(0, 0));
        }
        mMobilePwdView.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                showKeyboard(1);
            }
        });
        LayoutParams pParams = (LayoutParams) mMobilePwdView.getLayoutParams();
        pParams.width = LayoutParams.MATCH_PARENT;
        pParams.height = DisplayUtils.toPx(activity, 55.0F);
        pParams.leftMargin = DisplayUtils.toPx(activity, 15.0F);
        pParams.rightMargin = DisplayUtils.toPx(activity, 15.0F);
        pParams.topMargin = DisplayUtils.toPx(activity, 15.0F);
        pParams.addRule(RelativeLayout.BELOW, mTitleView.getId());
        mInnerLayout.addView(mMobilePwdView, pParams);
    }

    /**
     * Compares the field's bottom plus a 45dp gap with the keyboard top and scrolls only by the
     * overlap. Example at density 3: the gap is 135px, so a field bottom of 600 gives 735; with a
     * keyboard top of 1025 nothing changes, with a top of 625 the content scrolls by 110.
     */
    private void adjustForKeyboard(int keyboardTopPos) {
        int margin = DisplayUtils.toPx(activity, 45.0F);
        int mCardPwdViewButton = mMobilePwdView.getBottom() + margin;
        Logger.log(TAG, "mMobilePwdView Bottom : " + mCardPwdViewButton);
        // if the mMobilePwdViewBottom can be shown in the screen,no need to
        // change the view
        if ((mCardPwdViewButton) <= keyboardTopPos) {
            return;
        } else {
            int diffHeight = mCardPwdViewButton - keyboardTopPos;
            updateLayoutParams(diffHeight);
        }
    }

    /**
     * Scrolls back to the top over 500 and clears the inner padding only after the same delay, so
     * the content stays tall enough while the scroll animates back. new Handler() binds to the
     * calling thread's looper, so this must be called on a thread that has one.
     */
    public void restoreScroll(Configuration cfg) {
        DisplayUtils.smoothScrollTo(activity, mScrollView, 0, 500);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mInnerLayout.setPadding(0, 0, 0, 0);

            }
        }, 500);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The root container is resized to the new display size minus the status bar before the
        // layout is rebuilt.
        ViewGroup rootcontainer = mNavigator.getRootViewGroup();

        DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
        rootcontainer.getLayoutParams().width = displayMetrics.widthPixels;
        rootcontainer.getLayoutParams().height = displayMetrics.heightPixels - DisplayUtils.getStatusBarHeight(activity);

        // For a portrait or landscape change the keyboard of the new type is shown even if it was
        // hidden; when the type differs it is rebuilt and reattached. Any other orientation only
        // resizes the root.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            updateOrientation("IS_PORT");
            showKeyboard(1);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            updateOrientation("IS_LAND");
            showKeyboard(2);
        }
    }

    /**
     * Clears the field and the keyboard's input. The keyboard is detached from its parent only
     * when attached is true, which showKeyboard needs before reattaching it; onReset passes false
     * and leaves it in place.
     */
    public void resetState(boolean attached) {
        if (mMobilePwdView != null) {
            mMobilePwdView.clear();
        }
        if (mKeyboardView != null) {
            final ViewParent parent = mKeyboardView.getParent();
            if (parent != null && attached) {
                ((ViewGroup) parent).removeView(mKeyboardView);
            }
            mKeyboardView.reset();
        }
    }
}
