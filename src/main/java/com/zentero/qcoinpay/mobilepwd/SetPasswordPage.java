/*
 * Builds in code a page where the user enters the login password, a new payment password twice, a
 * security question picked from an overlay list, and its answer, then submits them through a
 * PayView callback. The constructor builds the whole view tree at once, and getRootLayout hands it
 * to the caller for display. The question overlay is created lazily on the first tap of the
 * question row and after that is only switched between visible and gone. The chosen question
 * number is kept in dropIndex and read only when the submit button passes its checks.
 */
package com.zentero.qcoinpay.mobilepwd;

import android.app.Activity;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource.ResourceLoader;
import com.zentero.framework.Logger;
import com.zentero.framework.event.DebouncedClickListener;
import com.zentero.qcoinpay.common.MessageStrings;
import com.zentero.qcoinpay.common.MessageStrings.StringKey;
import com.zentero.qcoinpay.payview.customview.CustomTitlebar;
import com.zentero.qcoinpay.payview.customview.SprinerTextView;
import com.zentero.qcoinpay.request.SetPwdRequestBuilder;
import com.zentero.qcoinpay.h.list.OptionAdapter;
import com.zentero.qcoinpay.utils.DisplayUtils;
import com.zentero.qcoinpay.utils.ScreenUtils;
import com.zentero.qcoinpay.utils.ToastUtil;
import com.zentero.qcoinpay.view.PayView;

/**
 * 设置支付密码及密保问题的界面
 */
public class SetPasswordPage {

    /**
     * Used only as the tag of the debug messages written from the two touch listeners.
     */
    private static final String LOG_TAG = "PassWordPage";
    // 布局
    private RelativeLayout rootLayout;
    // 选择问题的下拉布局
    private RelativeLayout selectLayout;
    private Activity activity;
    private ResourceLoader resourceHelper;
    /**
     * Receives every way out of the page: back navigation through goBack and a validated
     * submission through clickSetPwd.
     */
    private PayView callback;
    /**
     * Shown in the header line and passed to the password check on submit.
     */
    private String loginName;

    private EditText loginPwdEdit;// 登录密码
    private EditText payPwdEdit;// 支付密码
    private EditText surePayPwdEdit;// 确认支付密码
    private EditText answerEdit;// 答案

    private SprinerTextView questionSpinner;
    /**
     * Stays null until showDropdown first runs, which is why handleBack checks it before calling
     * isShown.
     */
    private ListView listView;
    // 所选问题的编号，默认对应列表中的第一个问题
    private int dropIndex = 7;

    /**
     * Build the setting password page,  set the Activity and callback
     * @param act  current Activity
     * @param name  login name
     * @param payView  callback when click events
     */
    public SetPasswordPage(Activity act, String name, PayView payView) {
        activity = act;
        callback = payView;
        resourceHelper = ResourceLoader.getInstance(act);
        loginName = name;
        // Runs here, so rootLayout and every EditText field are set once the constructor returns;
        // the submit listener reads those fields later.
        buildLayout(loginName);
    }

    /**
     * 当点击返回按钮时，若问题下拉列表正在显示则隐藏它，否则返回上一页面。
     */
    public void handleBack() {
        // isShown is false once hideDropdown has set the overlay GONE, so a back press with the
        // list closed falls through to goBack.
        if (listView != null && listView.isShown()) {
            hideDropdown();
        } else {
            // Same page name and value as the title bar's back button, so both exits behave alike.
            callback.goBack(SetPasswordPage.class.getName(), 200);
        }
    }

    /**
     * Hide Dropdown,  隐藏掉问题列表
     */
    private void hideDropdown() {
        // The overlay exists only after the first showDropdown call, so a hide before that has
        // nothing to do.
        if (selectLayout == null) {
            return;
        }
        // GONE keeps the overlay, list and adapter highlight in place, so the next showDropdown
        // only has to make it visible again.
        selectLayout.setVisibility(View.GONE);
    }

    /**
     * 显示出问题列表
     */
    private void showDropdown() {
        // The overlay is built once; every later call skips straight to making the existing one
        // visible.
        if (selectLayout == null) {
            selectLayout = new RelativeLayout(activity);
            listView = new ListView(activity);
            listView.setCacheColorHint(0);
            listView.setDivider(resourceHelper.getDrawable(1073741971));
            resourceHelper.applyDrawable(listView, -1073741813);
            // Final so the item click listener can move its highlight to the tapped row.
            final OptionAdapter itemAdapter = new OptionAdapter(activity,
                    SetPwdRequestBuilder.FALLBACK_QUESTIONS);
            listView.setAdapter(itemAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // The stored number is the position plus seven: tapping the third row (position 2)
                // sets dropIndex to 9, which submit later sends as "9".
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    // 问题编号从7开始
                    dropIndex = position + 1 + 6;
                    itemAdapter.setSelectedIndex(position);
                    // The label comes from the same array, indexed by the same position, that
                    // feeds the adapter, so the shown text and the stored number stay in step.
                    questionSpinner.setText(SetPwdRequestBuilder.FALLBACK_QUESTIONS[position]);
                    hideDropdown();
                }
            });

            // Read at the moment of the first tap, so rootLayout must already be laid out; because
            // the overlay is built only once, these sizes and the width below are kept even if the
            // root later changes size.
            int w = rootLayout.getWidth();
            int h = rootLayout.getHeight();
            int dropdownWidth;
            // Three quarters of the shorter side, multiplied before dividing: a 1080 by 1920 root
            // gives 3 * 1080 / 4 = 810 pixels.
            if (w > h) {
                dropdownWidth = 3 * h / 4;
            } else {
                dropdownWidth = 3 * w / 4;
            }

            // -2 is WRAP_CONTENT, so the list is only as tall as its rows need, up to the
            // overlay's height.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    dropdownWidth, -2);
            // -1 is RelativeLayout.TRUE, which centers the list within the full-screen overlay.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
            // Semi-transparent black, dimming the form behind the list.
            selectLayout.setBackgroundColor(0x88000000);
            // 耗掉list以外的点击事件
            selectLayout.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            break;
                        case MotionEvent.ACTION_MOVE:
                            break;
                        case MotionEvent.ACTION_UP:
                            Logger.debug(LOG_TAG,
                                    "not catch it -- ACTION_UP");
                            hideDropdown();
                            break;

                        default:
                            break;
                    }
                    // Touches the list does not take land here; returning true keeps them from
                    // reaching the form below, and a tap on the dim area closes the list on
                    // release without changing dropIndex.
                    return true;
                }
            });
            // The overlay matches the root's size and is added after the form, so RelativeLayout
            // draws it on top, covering the title bar as well.
            rootLayout.addView(selectLayout, new RelativeLayout.LayoutParams(-1, -1));
            selectLayout.addView(listView, params);
        }
        selectLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Build Layout
     */
    private void buildLayout(String param) {

        // This dip value is replaced just below by a share of the screen size, so only that share
        // is used.
        int mainmargint = DisplayUtils.dip2px(activity, 12);
        int tipMarginTop = DisplayUtils.dip2px(activity, 8);
        int padding = DisplayUtils.dip2px(activity, 3);

        int w = ScreenUtils.getScreenWidth(activity);
        int h = ScreenUtils.getScreenHeight(activity);
        // One twelfth of the shorter screen side: a 720 by 1280 screen gives 60 pixels of padding
        // on each side of the form.
        if (w > h) {
            mainmargint = h / 12;
        } else {
            mainmargint = w / 12;
        }
        // A RelativeLayout root lets showDropdown later stack the question overlay over the whole
        // form.
        rootLayout = new RelativeLayout(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);

        CustomTitlebar titlebar = new CustomTitlebar(activity, null);
        titlebar.setId(DisplayUtils.generateViewId());
        // While the question overlay is open it covers the title bar, so this only runs with the
        // list hidden.
        titlebar.setLeftClickListener(new DebouncedClickListener() {
			
			@Override
			public void onDebouncedClick(View v) {
				callback.goBack(SetPasswordPage.class.getName(),
                  200);
				
			}
		});
        // The title bar gets a fixed 48dp height; the banner image and the scrolling form follow
        // it in the vertical layout.
        layout.addView(titlebar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(activity, 48)));

        ImageView iv = new ImageView(activity);
        iv.setScaleType(ImageView.ScaleType.FIT_XY);
        iv.setImageDrawable(resourceHelper.getDrawable(1073741973));
        layout.addView(iv, new LinearLayout.LayoutParams(-1, -2));

        LinearLayout textLayout = new LinearLayout(activity);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setPadding(mainmargint, mainmargint, mainmargint, mainmargint);

        TextView tipText = new TextView(activity);
        tipText.setSingleLine();
        tipText.setTextColor(0xff333333);
        tipText.setTextSize(16);
        // The header line is the prompt text followed directly by the login name.
        tipText.setText(MessageStrings.getString(StringKey.tip_logname) + param);
        textLayout.addView(tipText);

        loginPwdEdit = new EditText(activity);
        loginPwdEdit.setSingleLine();
        loginPwdEdit.setTextColor(0xff333333);
        loginPwdEdit.setTextSize(14);
        loginPwdEdit.setHintTextColor(0xff888888);
        loginPwdEdit.setPadding(padding, padding, padding, padding);
        loginPwdEdit.setBackgroundDrawable(resourceHelper.getDrawable(-1073741809));
        loginPwdEdit.setHint(MessageStrings.getString(StringKey.tip_logpwd));
        // The password variation masks the typed characters.
        loginPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        // Each input row gets the same 33.5dp height and an 8dp gap above it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, DisplayUtils.dip2px(activity, 33.5f));
        params.topMargin = tipMarginTop;
        textLayout.addView(loginPwdEdit, params);

        payPwdEdit = new EditText(activity);
        payPwdEdit.setSingleLine();
        payPwdEdit.setTextColor(0xff333333);
        payPwdEdit.setTextSize(14);
        // 密码最大长度为18
        payPwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        payPwdEdit.setHintTextColor(0xff888888);
        payPwdEdit.setPadding(padding, padding, padding, padding);
        payPwdEdit.setBackgroundDrawable(resourceHelper.getDrawable(-1073741809));
        payPwdEdit.setHint(MessageStrings.getString(StringKey.tip_setpay_pwd));
        payPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        params = new LinearLayout.LayoutParams(-1, DisplayUtils.dip2px(activity, 33.5f));
        params.topMargin = tipMarginTop;
        textLayout.addView(payPwdEdit, params);

        surePayPwdEdit = new EditText(activity);
        surePayPwdEdit.setSingleLine();
        surePayPwdEdit.setTextColor(0xff333333);
        surePayPwdEdit.setTextSize(14);
        // 密码最大长度为18
        surePayPwdEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        surePayPwdEdit.setHintTextColor(0xff888888);
        surePayPwdEdit.setPadding(padding, padding, padding, padding);
        surePayPwdEdit.setBackgroundDrawable(resourceHelper.getDrawable(-1073741809));
        surePayPwdEdit.setHint(MessageStrings.getString(StringKey.tip_surepay_pwd));
        surePayPwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        params = new LinearLayout.LayoutParams(-1, DisplayUtils.dip2px(activity, 33.5f));
        params.topMargin = tipMarginTop;
        textLayout.addView(surePayPwdEdit, params);

        tipText = new TextView(activity);
        tipText.setTextColor(0xff888888);
        tipText.setTextSize(12);
        tipText.setText(MessageStrings.getString(StringKey.tip_pwd_des_new));
        params = new LinearLayout.LayoutParams(-1, -1);
        params.topMargin = tipMarginTop;
        textLayout.addView(tipText, params);

        tipText = new TextView(activity);
        tipText.setTextColor(0xff333333);
        tipText.setTextSize(16);
        tipText.setText(MessageStrings.getString(StringKey.tip_setsafe_question));
        params = new LinearLayout.LayoutParams(-1, -1);
        params.topMargin = DisplayUtils.dip2px(activity, 12);
        textLayout.addView(tipText, params);

        // The question row handles its own touches, so it swaps these two drawables itself to show
        // a pressed state.
        final Drawable downDrawable = resourceHelper.getDrawable(-1073741801);
        final Drawable upDrawable = resourceHelper.getDrawable(-1073741802);
        RelativeLayout fore = new RelativeLayout(activity);
        fore.setBackgroundDrawable(upDrawable);
        fore.setPadding(padding, padding, padding, padding);
        fore.setFocusable(true);
        fore.setFocusableInTouchMode(true);
        fore.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Built from the view's own size, in the same view-local coordinates that
                // event.getX and getY report.
                Rect rect = new Rect(0, 0, v.getWidth(), v.getHeight());
                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        v.setBackgroundDrawable(downDrawable);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        Logger.debug(
                                LOG_TAG,
                                "onTouch---moveevent.getX() = " + event.getX()
                                        + "event.getY() = " + event.getY()
                                        + "rect = wid= " + rect.width()
                                        + "height= " + rect.height());
                        // 移出控件范围时恢复为未按下的背景
                        if (event.getX() > rect.width() || event.getX() < 0
                                || event.getY() > rect.height()
                                || event.getY() < 0) {
                            Logger.debug(
                                    LOG_TAG,
                                    "onTouch---moveevent.getX() = " + event.getX()
                                            + "event.getY() = " + event.getY()
                                            + "rect = wid= " + rect.width()
                                            + "height= " + rect.height());
                            // Leaving the switch here keeps the normal background while the finger
                            // is outside; moving back inside sets the pressed one again below.
                            v.setBackgroundDrawable(upDrawable);
                            break;
                        }
                        v.setBackgroundDrawable(downDrawable);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Only a release strictly inside the row opens the list; a release on or
                        // beyond the edge does nothing more.
                        if (event.getX() < rect.width() && event.getX() > 0
                                && event.getY() < rect.height()
                                && event.getY() > 0) {
                            v.setBackgroundDrawable(upDrawable);
                            showDropdown();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        v.setBackgroundDrawable(upDrawable);
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                        v.setBackgroundDrawable(upDrawable);
                        break;
                    default:
                        break;
                }

                // Claiming every event keeps MOVE and UP arriving for the whole gesture, so the
                // row needs no click listener.
                return true;
            }
        });
        ImageView downimage = new ImageView(activity);
        // The arrow needs an id so the question text can be placed LEFT_OF it.
        downimage.setId(DisplayUtils.generateViewId());
        resourceHelper.applyDrawable(downimage, 1073741970);
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(
                DisplayUtils.dip2px(activity, 12.5f), DisplayUtils.dip2px(activity, 7.5f));
        relativeParams.setMargins(padding, padding, padding, padding);
        relativeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        fore.addView(downimage, relativeParams);

        questionSpinner = new SprinerTextView(activity);
        questionSpinner.setTextSize(14);
        questionSpinner.setTextColor(0xff333333);
        // Uses the same question array as the dropdown, starting with its first entry.
        questionSpinner.setArray(SetPwdRequestBuilder.FALLBACK_QUESTIONS);
        questionSpinner.setText(SetPwdRequestBuilder.FALLBACK_QUESTIONS[0]);
        relativeParams = new RelativeLayout.LayoutParams(-1, -2);
        relativeParams.addRule(RelativeLayout.CENTER_VERTICAL, -1);
        // The question text fills the row's width up to the arrow.
        relativeParams.addRule(RelativeLayout.LEFT_OF, downimage.getId());
        fore.addView(questionSpinner, relativeParams);

        params = new LinearLayout.LayoutParams(-1, DisplayUtils.dip2px(activity, 33.5f));
        params.topMargin = tipMarginTop;
        textLayout.addView(fore, params);

        tipText = new TextView(activity);
        tipText.setTextSize(16);
        tipText.setTextColor(0xff333333);
        tipText.setText(MessageStrings.getString(StringKey.tip_setsafe_answer));
        params = new LinearLayout.LayoutParams(-1, -1);
        params.topMargin = DisplayUtils.dip2px(activity, 12);
        textLayout.addView(tipText, params);

        answerEdit = new EditText(activity);
        answerEdit.setSingleLine();
        answerEdit.setTextColor(0xff333333);
        answerEdit.setPadding(padding, padding, padding, padding);
        answerEdit.setBackgroundDrawable(resourceHelper.getDrawable(-1073741809));

        params = new LinearLayout.LayoutParams(-1, DisplayUtils.dip2px(activity, 33.5f));
        params.topMargin = tipMarginTop;
        textLayout.addView(answerEdit, params);

        tipText = new TextView(activity);
        tipText.setTextColor(0xff888888);
        tipText.setTextSize(12);
        tipText.setText(MessageStrings.getString(StringKey.tip_answer_des_new));
        params = new LinearLayout.LayoutParams(-1, -1);
        params.topMargin = tipMarginTop;
        textLayout.addView(tipText, params);

        tipText = new TextView(activity);
        tipText.setGravity(Gravity.CENTER);
        tipText.setTextSize(16);
        tipText.setTextColor(0xffffffff);
        resourceHelper.setBackgroundStates(tipText, -1073741781, -1073741780, -1073741781);
        tipText.setText(MessageStrings.getString(StringKey.tip_sure_commit));
        tipText.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // All four inputs are trimmed, so a field of only spaces counts as empty and no
                // surrounding spaces are sent.
                String lpwd = loginPwdEdit.getText().toString().trim();
                String pwd = payPwdEdit.getText().toString().trim();
                String spwd = surePayPwdEdit.getText().toString().trim();
                String aswer = answerEdit.getText().toString().trim();
                // The question goes out as a decimal string; with no pick made it is "7".
                String question = String.valueOf(dropIndex);
                // Any empty field stops submission with one shared message before checkPasswords
                // runs.
                if (TextUtils.isEmpty(lpwd) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(spwd) || TextUtils.isEmpty(aswer)) {
                    ToastUtil.show(activity, MessageStrings.getString(StringKey.error_set_pwd_none));
                    return;
                }
                // Given the new password, its confirmation, the login name and the login password,
                // it returns text to show; any non-empty result is toasted and blocks submission.
                String errorstr = DisplayUtils.checkPasswords(pwd, spwd,
                        loginName, lpwd);
                if (!TextUtils.isEmpty(errorstr)) {
                    ToastUtil.show(activity, errorstr);
                    return;
                }
                // Reached only after both checks pass; the callback receives the trimmed values
                // and the question number string.
                callback.clickSetPwd(lpwd, pwd, question, aswer);
            }
        });
        params = new LinearLayout.LayoutParams(-1, DisplayUtils.dip2px(activity, 45));
        params.topMargin = DisplayUtils.dip2px(activity, 20);
        textLayout.addView(tipText, params);

        //增加滚动
        ScrollView sv = new ScrollView(activity);
        // Lets the form scroll when it is taller than the space below the title bar and banner,
        // for example in landscape.
        sv.addView(textLayout, new ViewGroup.LayoutParams(-1, -1));
        layout.addView(sv, new LinearLayout.LayoutParams(-1, -1));


        // The form is the root's first child, so the overlay added later by showDropdown is drawn
        // above it.
        rootLayout.addView(layout, new RelativeLayout.LayoutParams(-1, -1));
    }

    /**
     * Returns the tree built in the constructor, so it is non-null from construction on; the
     * caller attaches it to the screen.
     */
    public RelativeLayout getRootLayout() {
        return rootLayout;
    }
}
