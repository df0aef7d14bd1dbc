/*
 * Builds and shows a non-cancelable dialog that asks the user to accept a user agreement and a
 * privacy policy, with the two policy names in the description turned into links. Each public
 * constructor stores the optional model and then builds the whole view tree at once. That build
 * fills the title and the linked description from the model, or from built-in defaults when the
 * model is missing or has no description. onCreate later attaches that tree and sizes the window
 * to the orientation. Callers wire the two buttons through setPositiveButton and
 * setNegativeButton, and their listeners decide what happens next.
 */
package com.qihoo.gamecenter.sdk.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.CollectionUtils;

import java.util.LinkedList;

public class PrivacyNewDialog extends Dialog {
    /**
     * Kept separately from getContext() so the static helpers and the link spans can open pages
     * and read metrics; every constructor sets it.
     */
    private Context context;
    private View rootView = null;
    /**
     * Read by fillContent during view creation, so it must be set before createContentView runs;
     * when null a default model replaces it there.
     */
    private PrivacyModel model = null;
    private TextView titleView;
    private TextView contentView;
    private TextView negativeButton;
    private TextView positiveButton;

    /**
     * The default description below relies on these two names sitting at fixed offsets 5 and 12,
     * which createPrivacyNames hardcodes.
     */
    private static final String titleText = "用户协议和隐私政策";
    private static final String userAgreementName = "《用户协议》";
    private static final String privacyPolicyName = "《隐私政策》";
    private static final String descText = "请认真阅读《用户协议》和《隐私政策》的全部内容。\n" +
            "点击“同意”即表示您已阅读并同意全部条款。\n" +
            "若您不同意本条款相关内容，很遗憾我们将无法为您继续提供服务。";

    /**
     * Passes theme 0, so the platform's default dialog theme applies; model stays null, so the
     * content comes entirely from the defaults.
     */
    public PrivacyNewDialog(Context context) {
        this(context, 0);
        this.context = context;
        rootView = createContentView(context);
    }

    /**
     * Returns 0 when the context is null or the window manager lookup throws, so callers get a
     * number rather than an exception.
     */
    public static int getScreenWidth(Context context) {
        int width = 0;
        if (context != null) {
            try {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                width = dm.widthPixels;
            } catch (Throwable t) {
            }
        }
        return width;
    }

    /**
     * A null context counts as portrait.
     */
    public static boolean isLandscape(Context context) {
        if (context == null) {
            return false;
        }
        boolean rs = false;
        Configuration cfg = context.getResources().getConfiguration();
        if (cfg != null) {
            if (cfg.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                rs = true;
            }
        }
        return rs;
    }

    /**
     * A null text keeps the button's current text, which starts empty because the builder never
     * sets one; the listener replaces any earlier one.
     */
    public void setPositiveButton(String text, View.OnClickListener listener) {
        if (text != null) {
            positiveButton.setText(text);
        }
        positiveButton.setOnClickListener(listener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 取消标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(rootView);
        // Back presses and taps outside do not cancel, so closing is left to the button listeners.
        this.setCancelable(false);
        // 设置Window的背景
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        // Landscape uses a fixed 300 dp width; portrait uses the screen width minus 80 dp, e.g.
        // 1080 px at density 3 gives 1080 - 240 = 840 px.
        if (isLandscape(context)) {
            layoutParams.width = dpToPx(context, 300);
        } else {
            layoutParams.width = getScreenWidth(context) - dpToPx(context, 80);
        }
        getWindow().setAttributes(layoutParams);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    @Override
    public void show() {
        super.show();
    }

    /***
     * 协议隐私弹窗
     */
    public PrivacyNewDialog(Context context, PrivacyModel model) {
        this(context, 0);
        this.context = context;
        // The model is set before createContentView so fillContent sees it rather than falling
        // back to defaults.
        setModel(model);
        rootView = createContentView(context);
    }

    private void setModel(PrivacyModel model) {
        this.model = model;
    }

    private PrivacyModel createDefaultModel() {
        PrivacyModel defModel = new PrivacyModel();
        // Link positions here are offsets into descText, so this list is only valid together with
        // the default description.
        defModel.contents = createPrivacyNames();
        defModel.title = titleText;
        defModel.desc = descText;
        return defModel;
    }

    /**
     * Behaves like setPositiveButton: null text leaves the label alone and the listener is
     * replaced.
     */
    public void setNegativeButton(String text, View.OnClickListener listener) {
        if (text != null) {
            negativeButton.setText(text);
        }
        negativeButton.setOnClickListener(listener);
    }

    protected PrivacyNewDialog(Context context, int themeId) {
        super(context, themeId);
        this.context = context;
    }

    /**
     * 打开其他页面
     */
    private static void openUrl(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        try {
            Uri uri = null;
            uri = Uri.parse(url);
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            // Starting an activity from a non-Activity context needs a new task, otherwise the
            // platform throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // Any failure, such as no app that can view the URI, is reported as a short toast
            // instead of propagating.
            Toast.makeText(context, ("加载异常:" + e.getMessage()), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Replaces the spanned description with plain text, so the policy links and their colors are
     * lost.
     */
    public void setContentText(String text) {
        contentView.setText(text);
    }

    private View createContentView(Context context) {
        // 最大纵向布局
        LinearLayout content = new CornerLinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        //标题
        titleView = new TextView(getContext());
        titleView.setTextColor(Color.parseColor("#333333"));
        titleView.setPadding(0, dpToPx(context, 20), 0, 0);
        titleView.setTextSize(17);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(titleText);
        // 内容
        ScrollView scrollView = new ScrollView(getContext());
        // Zero height with weight 1 lets the scroll area take whatever space remains after the
        // title, divider and button row.
        LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
        scrollParams.weight = 1;
        scrollView.setLayoutParams(scrollParams);
        contentView = new TextView(getContext());
        contentView.setTextColor(Color.parseColor("#333333"));
        contentView.setPadding(dpToPx(context, 24), dpToPx(context, 20), dpToPx(context, 20), dpToPx(context, 30));
        contentView.setTextSize(15);
        contentView.setLineSpacing(0.0f, 1.2f);
        contentView.setGravity(Gravity.START);
        // Called after the title and content views exist but before they are added to the layout;
        // it may overwrite the title set just above.
        fillContent(titleView, contentView);
        scrollView.addView(contentView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        // 分隔线
        View hLine = new View(getContext());
        hLine.setBackgroundColor(Color.parseColor("#dedede"));
        // 按钮布局（2个）
        LinearLayout buttonLayout = new LinearLayout(getContext());
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        // 取消
        negativeButton = new TextView(getContext());
        negativeButton.setTextColor(Color.parseColor("#333333"));
        negativeButton.setGravity(Gravity.CENTER);
        negativeButton.setTextSize(17);
        // 按钮中间的竖线
        View vLine = new View(getContext());
        vLine.setBackgroundColor(Color.parseColor("#dedede"));
        // 确定
        positiveButton = new TextView(getContext());
        positiveButton.setTextColor(Color.parseColor("#1677FF"));
        positiveButton.setGravity(Gravity.CENTER);
        positiveButton.setTextSize(17);
        positiveButton.getPaint().setFakeBoldText(true);
        // 按钮布局设置
        buttonLayout.addView(negativeButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        buttonLayout.addView(vLine, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
        buttonLayout.addView(positiveButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        content.addView(titleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        content.addView(scrollView);
        content.addView(hLine, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        content.addView(buttonLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(context, 45)));
        return content;
    }

    /**
     * Truncates toward zero, e.g. 45 dp at density 2.75 is 123.75 and becomes 123 px.
     */
    private static int dpToPx(Context context, float dp) {
        return (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources()
                        .getDisplayMetrics());
    }

    /**
     * Same fallback as getScreenWidth: 0 on a null context or a failed lookup.
     */
    public static int getScreenHeight(Context context) {
        int height = 0;
        if (context != null) {
            try {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics dm = new DisplayMetrics();
                wm.getDefaultDisplay().getMetrics(dm);
                height = dm.heightPixels;
            } catch (Throwable t) {
            }
        }
        return height;
    }

    /**
     * 填充控件的内容，如果数据异常，则设置该组件为默认内容
     *
     * @param titleTextView 标题控件
     * @param descTextView  描述控件
     */
    private void fillContent(TextView titleTextView, TextView descTextView) {
        // A null model is replaced here, and the replacement persists in the field.
        if (model == null) {
            model = createDefaultModel();
        }
        // 标题
        if (!TextUtils.isEmpty(model.title)) {
            titleTextView.setText(model.title);
        }
        String descStr = model.desc;
        // An empty description discards the whole model, including custom links, because offsets
        // meant for another text cannot be applied to the default one; a custom title already
        // applied above stays.
        if (TextUtils.isEmpty(descStr)) {
            model = createDefaultModel();
        }
        descStr = model.desc;
        Log.d("privacy_set", "descStr:" + descStr);
        // Defaults are used unless the model supplies a non-empty list, which then replaces them
        // entirely.
        LinkedList<PrivacyName> privacyNames = createPrivacyNames();
        if (!CollectionUtils.isEmpty(model.contents)) {
            privacyNames.clear();
            privacyNames.addAll(model.contents);
        }
        SpannableString spannableString = new SpannableString(descStr);
        for (int i = 0; i < privacyNames.size(); i++) {
            PrivacyName privacyName = privacyNames.get(i);
            if (privacyName == null) {
                continue;
            }
            if (TextUtils.isEmpty(privacyName.name)) {
                continue;
            }
            // Spans are placed purely by offset, not by searching for the name; an entry is
            // skipped unless the range fits, e.g. offset 12 with a six-character name needs a
            // description of at least 18 characters.
            if (privacyName.spanIndex < 0 || privacyName.spanIndex + privacyName.name.length() > descStr.length()) {
                continue;
            }
            if (TextUtils.isEmpty(privacyName.url)) {
                continue;
            }
            final String privacyNameStr = privacyName.name;
            final int privacySpanIndex = privacyName.spanIndex;
            final String privacyUrl = privacyName.url;
            // 关键部分，文字颜色
            spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#1677FF")),
                    privacySpanIndex, privacySpanIndex + privacyNameStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // 关键部分，点击打开链接
            spannableString.setSpan(new UrlClickSpan(privacyUrl), privacySpanIndex, privacySpanIndex
                    + privacyNameStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // ClickableSpan only receives taps when the TextView uses a link movement method; the
        // transparent highlight hides the press background.
        descTextView.setMovementMethod(LinkMovementMethod.getInstance());
        descTextView.setHighlightColor(Color.TRANSPARENT);
        descTextView.setText(spannableString);
    }

    /**
     * 创建好默认的隐私names
     */
    private LinkedList<PrivacyName> createPrivacyNames() {
        LinkedList<PrivacyName> names = new LinkedList<>();
        PrivacyName agreement = new PrivacyName();
        // In descText, offsets 0 to 4 hold the five characters before the first book-title mark,
        // so the user agreement name occupies 5 to 10.
        agreement.spanIndex = 5;
        agreement.name = userAgreementName;
        agreement.url = FileUtils.getUserAgreementUrl();
        names.add(agreement);
        PrivacyName proText = new PrivacyName();
        // After the agreement name ends at 10 and the single connecting character sits at 11, the
        // privacy policy name starts at 12.
        proText.spanIndex = 12;
        proText.name = privacyPolicyName;
        proText.url = FileUtils.getPrivacyPolicyUrl();
        names.add(proText);
        return names;
    }

    /**
     * Inner class so taps can reach the dialog's stored context; each span keeps its own click
     * timestamp.
     */
    private class UrlClickSpan extends ClickableSpan {
        private String url;
        private long clickIntervalMillis = 1000;
        private long lastClickTime = 0;

        public UrlClickSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View widget) {
            long currentTime = System.currentTimeMillis();
            // Taps within one second of the last accepted tap on the same link are ignored, so a
            // double tap opens one page.
            if ((currentTime - lastClickTime) > clickIntervalMillis) {
                // 超过间隔时间，打开隐私相关的页面
                lastClickTime = currentTime;
                openUrl(context, url);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // The link is shown only by its color span, without the default underline.
            ds.setUnderlineText(false);
        }
    }

    private static class CornerLinearLayout extends LinearLayout {

        private final RectF roundRect = new RectF();
        private int corner = 4;
        private final Paint maskPaint = new Paint();
        private final Paint zonePaint = new Paint();
        private Context context;

        public CornerLinearLayout(Context context) {
            super(context);
            this.context = context;
            init();
        }

        public CornerLinearLayout(final Context context, final AttributeSet attrs) {
            super(context, attrs);
            this.context = context;
            init();
        }

        /**
         * Only a tag made of digits overrides the 4 dp default, and the corner is converted from
         * dp to pixels once here.
         */
        private void init() {
            maskPaint.setAntiAlias(true);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            zonePaint.setAntiAlias(true);
            zonePaint.setColor(-1);
            // The one-argument constructor used by this dialog sets no tag, so the default applies
            // there.
            if (getTag() != null && getTag() instanceof String) {
                String cornerStr = (String) getTag();
                if (TextUtils.isDigitsOnly(cornerStr.trim())) {
                    corner = Integer.parseInt(cornerStr.trim());
                }
            }
            corner = PrivacyNewDialog.dpToPx(context, corner);
        }

        @Override
        public void draw(final Canvas canvas) {
            // Draws the white rounded rectangle into an offscreen layer, then draws the children
            // in a second layer composited with SRC_IN. Only pixels inside the rounded shape
            // survive, which clips the corners.
            canvas.saveLayer(roundRect, zonePaint, Canvas.ALL_SAVE_FLAG);
            canvas.drawRoundRect(roundRect, corner, corner, zonePaint);
            canvas.saveLayer(roundRect, maskPaint, Canvas.ALL_SAVE_FLAG);
            super.draw(canvas);
            canvas.restore();
        }

        @Override
        protected void onLayout(final boolean changed, final int l, final int t, final int r, final int b) {
            super.onLayout(changed, l, t, r, b);
            // The clip rectangle follows the current size; before the first layout it is empty.
            roundRect.set(0, 0, getWidth(), getHeight());
        }

        /**
         * Takes pixels directly, unlike the tag path, which converts from dp.
         */
        public void setCorner(final int corner) {
            this.corner = corner;
            invalidate();
        }
    }
}
