/*
 * Builds a blocking, non-cancelable dialog entirely in code: a rounded white card with an optional
 * progress ring, a scrollable message and a bar of up to two buttons. build must come before
 * setMessage, the button setters and show, because it creates the views they use; onCreate then
 * installs the view that build produced. show chooses which dividers and button bar are visible
 * from the two buttons' visibility. onCreate sizes the window to the screen height in landscape
 * and the screen width in portrait. Two nested views do the drawing: a layout that clips its
 * children to rounded corners, and a text view that draws a progress arc around its percentage
 * label.
 */
package com.qihoo.sdkplugging.host;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * <pre>
 *     desc   : 插件apk apk强制更新类
 * </pre>
 */
public class PluginApkDownloadDialog extends Dialog {
    /**
     * Passed to build; only TYPE_PROGRESS adds the progress ring, and any other value gives the
     * plain layout.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_PROGRESS = 1;
    private Context mContext;

    private TextView mMessage;
    private View mLine1;
    private LinearLayout mLinear2;
    private TextView mLeftBtn;
    private View mLine2;
    private TextView mRightBtn;

    private View mDialogView = null;
    private int mType = TYPE_NORMAL;
    /**
     * Stays null unless the dialog was built as TYPE_PROGRESS, which turns setProgress into a
     * no-op.
     */
    private CountDownCircleView mCircleView;

    public PluginApkDownloadDialog(Context context) {
        // Theme 0 lets Dialog fall back to the context's default dialog theme.
        this(context, 0);
        mContext = context;
    }

    protected PluginApkDownloadDialog(Context context, int themeResId) {
        super(context, themeResId);
        mContext = context;
    }

    /**
     * Reads mType, so build sets the type before calling this. The children stack top to bottom as
     * optional ring, message, 1-pixel divider and a 45dp button bar.
     */
    private View createDialogView(Context context) {
        LinearLayout container1 = new CornerLinearLayout(getContext());
        container1.setOrientation(LinearLayout.VERTICAL);
        container1.setBackgroundColor(Color.WHITE);

        mMessage = new TextView(getContext());
        mMessage.setTextColor(0xFF333333);
        mMessage.setTextSize(16);
        mMessage.setGravity(Gravity.CENTER);
        int sideMargin = dip2px(context, 20);
        mMessage.setPadding(sideMargin, sideMargin, sideMargin, sideMargin);
        int maxHeight = dip2px(context, 200);
        // Caps the message at 200dp; the scrolling movement method lets longer text scroll inside
        // that height instead of growing the card.
        mMessage.setMaxHeight(maxHeight);
        mMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
        //horizontal line1
        mLine1 = new View(getContext());
        mLine1.setBackgroundColor(0xFFdedede);
        //button bar
        mLinear2 = new LinearLayout(getContext());
        mLinear2.setOrientation(LinearLayout.HORIZONTAL);
        mLeftBtn = new TextView(getContext());
        // Both buttons start hidden; only the setters make them visible, and show relies on that
        // to decide what the button bar displays.
        mLeftBtn.setVisibility(View.GONE);
        mLeftBtn.setTextColor(0xFF1677FF);
        mLeftBtn.setGravity(Gravity.CENTER);
        mLeftBtn.setTextSize(17);
        mLeftBtn.getPaint().setFakeBoldText(true);
        //vertical line2
        mLine2 = new View(getContext());
        mLine2.setBackgroundColor(0xFFdedede);
        mLine2.setVisibility(View.GONE);
        mRightBtn = new TextView(getContext());
        mRightBtn.setVisibility(View.GONE);
        mRightBtn.setTextColor(0xFF333333);
        mRightBtn.setGravity(Gravity.CENTER);
        mRightBtn.setTextSize(17);

        // Zero width with weight 1 splits the bar evenly between the two buttons around the
        // 1-pixel vertical divider.
        mLinear2.addView(mLeftBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        mLinear2.addView(mLine2, new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
        mLinear2.addView(mRightBtn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));

        if (mType == TYPE_PROGRESS) {
            mCircleView = new CountDownCircleView(getContext());
            mCircleView.setTextColor(Color.parseColor("#1677FF"));
            mCircleView.setTextSize(16);
            LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(dip2px(context, 65), dip2px(context, 65));
            layoutParams.gravity = Gravity.CENTER;
            layoutParams.topMargin = dip2px(context, 30);
            container1.addView(mCircleView, layoutParams);
        }

        container1.addView(mMessage, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));
        container1.addView(mLine1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
        container1.addView(mLinear2,
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(context, 45)));
        return container1;
    }

    private static int dip2px(Context context, float dpValue) {
        // Converts with the display density and truncates toward zero: 20dp at density 1.5 gives
        // 30px, and 45dp gives 67px rather than 67.5.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
    }

    public static int getScreenHeight(Context context) {
        if (context == null) {
            return 0;
        }
        // Any failure while reading the display is swallowed and reported as 0, the same as a null
        // context.
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);

            return metrics.heightPixels;
        } catch (Throwable t) {
        }
        return 0;
    }

    public static int getScreenWidth(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(metrics);

            return metrics.widthPixels;
        } catch (Throwable t) {
        }
        return 0;
    }

    public static boolean isScreenLandscape(Context context) {
        if (context == null) {
            return false;
        }
        Configuration config = context.getResources().getConfiguration();
        if (config == null) {
            return false;
        }
        // Only ORIENTATION_LANDSCAPE counts; portrait and undefined both give false.
        return config.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 构建对话框视图
     * @param type TYPE_NORMAL:正常对话框, TYPE_PROGRESS:进度条对话框
     */
    public PluginApkDownloadDialog build(int type) {
        mType = type;
        // Rebuilds all child views, so calling build again discards any message or buttons set
        // earlier.
        mDialogView = createDialogView(mContext);
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before content is set, so this must
        // stay ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Below API 16 the window flag hides the status bar; from 16 on, the decor view's system
        // UI flag does the same.
        if (Build.VERSION.SDK_INT < 16) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
        }
        setContentView(mDialogView);
        // Back presses and outside taps cannot close the dialog, so the user must tap a button.
        setCancelable(false);
        // A transparent window background lets the rounded corners drawn by CornerLinearLayout
        // show through.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The MATCH_PARENT width above is always replaced here: the screen height in landscape,
        // the screen width in portrait. The 45dp decor padding then insets the card on both sides.
        if (isScreenLandscape(mContext)) {
            lp.width = getScreenHeight(mContext);
        } else {
            lp.width = getScreenWidth(mContext);
        }
        getWindow().getDecorView().setPadding(dip2px(mContext, 45), 0, dip2px(mContext, 45), 0);
        getWindow().setAttributes(lp);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    public void setLeftButton(String btnName, View.OnClickListener btnListener) {
        // A null name keeps the current text, which is empty unless a name was set before.
        if(btnName != null) {
            mLeftBtn.setText(btnName);
        }

        mLeftBtn.setOnClickListener(btnListener);
        mLeftBtn.setVisibility(View.VISIBLE);
    }

    public void setMessage(String msg) {
        mMessage.setText(msg);
    }

    public void setProgress(float progress) {
        if (mCircleView != null) {
            mCircleView.setProgress(progress);
            // The label truncates the value: 42.7 shows as "42%", while the arc uses the full
            // fraction.
            mCircleView.setText((int) progress + "%");
        }
    }

    public void setRightButton(String btnName, View.OnClickListener btnListener) {
        if(btnName != null) {
            mRightBtn.setText(btnName);
        }
        mRightBtn.setOnClickListener(btnListener);
        mRightBtn.setVisibility(View.VISIBLE);
    }

    @Override
    public void show() {
        // Both buttons visible: show the bar and both dividers.
        if (mLeftBtn.getVisibility() == View.VISIBLE && mRightBtn.getVisibility() == View.VISIBLE) {
            mLine1.setVisibility(View.VISIBLE);
            mLine2.setVisibility(View.VISIBLE);
            mLinear2.setVisibility(View.VISIBLE);
        } else if (mLeftBtn.getVisibility() == View.GONE && mRightBtn.getVisibility() == View.GONE) {
            mLine1.setVisibility(View.GONE);
            mLine2.setVisibility(View.GONE);
            mLinear2.setVisibility(View.GONE);
        } else if (mLeftBtn.getVisibility() == View.VISIBLE || mRightBtn.getVisibility() == View.VISIBLE) {
            mLine1.setVisibility(View.VISIBLE);
            mLine2.setVisibility(View.GONE);
            mLinear2.setVisibility(View.VISIBLE);
        }

        super.show();
    }

    /**
     * Clips everything it draws to a white rounded rectangle the size of the layout.
     */
    private static class CornerLinearLayout extends LinearLayout {
        private final RectF roundRect = new RectF();
        /**
         * Corner radius in dp until init converts it to pixels; setCorner later takes pixels
         * directly.
         */
        private int corner = 4;
        private final Paint maskPaint = new Paint();
        private final Paint zonePaint = new Paint();
        private Context mContext;

        public CornerLinearLayout(Context context, AttributeSet attrs) {
            super(context, attrs);
            mContext = context;
            init();
        }

        public CornerLinearLayout(Context context) {
            super(context);
            mContext = context;
            init();
        }

        private void init() {
            maskPaint.setAntiAlias(true);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

            zonePaint.setAntiAlias(true);
            zonePaint.setColor(Color.WHITE);

            // A tag made only of digits, such as "8", replaces the default 4 before conversion;
            // otherwise 4dp at density 3 becomes 12px.
            if (getTag() != null && getTag() instanceof String) {
                String s = (String) getTag();
                if (TextUtils.isDigitsOnly(s.trim())) {
                    corner = Integer.parseInt(s.trim());
                }
            }
            corner = dip2px(mContext, corner);
        }

        @Override
        public void draw(Canvas canvas) {

            // Draws the opaque rounded rectangle into its own layer first; it acts as the mask for
            // the content.
            int layer = canvas.saveLayer(roundRect, zonePaint, Canvas.ALL_SAVE_FLAG);
            canvas.drawRoundRect(roundRect, corner, corner, zonePaint);
            // Children are drawn into a second layer whose SRC_IN paint, applied at restore, keeps
            // only the pixels that fall inside the rounded rectangle.
            canvas.saveLayer(roundRect, maskPaint, Canvas.ALL_SAVE_FLAG);
            super.draw(canvas);
            canvas.restore();
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // The clip rectangle follows each layout pass; before the first pass it is empty.
            roundRect.set(0, 0, getWidth(), getHeight());
        }

        public void setCorner(int corner){
            this.corner = corner;
            invalidate();
        }
    }

    /**
     * Draws a grey full ring with a blue arc over it whose sweep follows the progress, and the
     * centered label sits inside the ring.
     */
    private static class CountDownCircleView extends TextView {

        /**
         * Insets the ring by half the 2dp stroke width so the stroke is not cut off at the view's
         * edges.
         */
        final float PADDING = dip2px(getContext(), 1);
        Paint mPaint = new Paint();
        Paint mPaint2 = new Paint();
        float mAngel = 0;
        private Handler mHandler = new Handler(Looper.getMainLooper());

        public CountDownCircleView(Context context) {
            super(context);
            init();
        }

        public CountDownCircleView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        private void init() {
            mPaint.setColor(Color.parseColor("#1677FF"));
            mPaint.setAntiAlias(true);
            mPaint.setStrokeWidth(dip2px(getContext(), 2));
            mPaint.setStyle(Paint.Style.STROKE);

            mPaint2.setColor(Color.parseColor("#dedede"));
            mPaint2.setAntiAlias(true);
            mPaint2.setStrokeWidth(dip2px(getContext(), 2));
            mPaint2.setStyle(Paint.Style.STROKE);

            setGravity(Gravity.CENTER);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // The label is drawn first, then the grey track, then the blue arc starting at 0
            // degrees, the three o'clock position, sweeping clockwise.
            RectF rectF = new RectF(PADDING, PADDING, getWidth() - PADDING, getHeight() - PADDING);
            canvas.drawArc(rectF, 0, 360, false, mPaint2);
            canvas.drawArc(rectF, 0, mAngel, false, mPaint);
        }

        public void setProgress(float progress) {
            // Maps a percentage to degrees: 25 gives 90 and 100 gives a full 360-degree ring.
            mAngel = (float) progress / 100 * 360;
            invalidate();
        }
    }
}
