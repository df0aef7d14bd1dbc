package com.qihoo.gamecenter.sdk.pay.component;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.resource.ResourceLoader;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

/**
 * The pay screens' dialog: a title line (with its background image), a body, and up to two
 * buttons whose backgrounds are packed images (normal and pressed ids). The last dialog shown and
 * still open is {@link #getCurrent()}, so a login-expired notice can close it.
 */
public class PayDialog extends Dialog implements Initializable {

    private static final String TAG = "PayDialog";

    private static PayDialog current;

    private final Activity activity;
    private LinearLayout root;
    private TextView titleView;
    private FrameLayout body;
    private LinearLayout buttonBar;
    private Button leftButton;
    private Button rightButton;
    private boolean showFailed;
    private int mode;

    public PayDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setOwnerActivity(activity);
    }

    public static PayDialog getCurrent() {
        return current != null && current.isShowing() ? current : null;
    }

    /**
     * Builds the dialog's frame. 65281 sizes it for the amount picker (a wider body); 0 is the
     * plain message dialog.
     */
    @Override
    public void initialize(int resourceId) {
        mode = resourceId;
        root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);

        titleView = new TextView(activity);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FileUtils.scaleTextSize(activity, 16.0F));
        int pad = FileUtils.dip2px(activity, 12.0F);
        titleView.setPadding(pad, pad, pad, pad);
        root.addView(titleView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        body = new FrameLayout(activity);
        body.setPadding(pad, pad, pad, pad);
        root.addView(body, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        buttonBar = new LinearLayout(activity);
        buttonBar.setOrientation(LinearLayout.HORIZONTAL);
        buttonBar.setPadding(pad, 0, pad, pad);
        buttonBar.setVisibility(View.GONE);
        root.addView(buttonBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        int width = FileUtils.dip2px(activity, mode == 65281 ? 340.0F : 300.0F);
        super.setContentView(root, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private Button makeButton(String text, View.OnClickListener listener, int... backgroundIds) {
        Button button = new Button(activity);
        button.setText(text);
        button.setTextColor(0xFFFFFFFF);
        button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FileUtils.scaleTextSize(activity, 14.0F));
        button.setOnClickListener(listener);
        if (backgroundIds != null && backgroundIds.length > 0) {
            int normal = backgroundIds[0];
            int pressed = backgroundIds.length > 1 ? backgroundIds[1] : normal;
            ResourceLoader.getInstance(activity).setBackgroundStates(button, normal, pressed, normal);
        }
        return button;
    }

    private void placeButtons() {
        buttonBar.removeAllViews();
        int height = FileUtils.dip2px(activity, 40.0F);
        int gap = FileUtils.dip2px(activity, 10.0F);
        if (leftButton != null) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, height, 1.0F);
            lp.rightMargin = rightButton != null ? gap : 0;
            buttonBar.addView(leftButton, lp);
        }
        if (rightButton != null) {
            buttonBar.addView(rightButton, new LinearLayout.LayoutParams(0, height, 1.0F));
        }
        buttonBar.setVisibility(View.VISIBLE);
    }

    public void setLeftButton(String text, View.OnClickListener listener, int... backgroundIds) {
        leftButton = makeButton(text, listener, backgroundIds);
        placeButtons();
    }

    public void setRightButton(String text, View.OnClickListener listener, int... backgroundIds) {
        rightButton = makeButton(text, listener, backgroundIds);
        placeButtons();
    }

    /** A message for the body, in the given gravity. */
    public View createMessageView(String message, int gravity) {
        TextView text = new TextView(activity);
        text.setText(message);
        text.setGravity(gravity);
        text.setTextColor(0xFF333333);
        text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, FileUtils.scaleTextSize(activity, 15.0F));
        int pad = FileUtils.dip2px(activity, 10.0F);
        text.setPadding(0, pad, 0, pad);
        return text;
    }

    /** Puts the view in the body, sized width × height (layout params values allowed). */
    public void setContent(View view, int width, int height) {
        body.removeAllViews();
        body.addView(view, new FrameLayout.LayoutParams(width, height, Gravity.CENTER_HORIZONTAL));
    }

    public void setBody(View view, int width, int height) {
        setContent(view, width, height);
    }

    /** The view becomes the body; the title line and the buttons stay. */
    @Override
    public void setContentView(View view) {
        setContent(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void setContentPadding(int left, int top, int right, int bottom) {
        body.setPadding(left, top, right, bottom);
    }

    /** The packed image under the title line. */
    public void setLineBackground(int resourceId) {
        ResourceLoader.getInstance(activity).setBackgroundResource(titleView, resourceId);
    }

    public void setTitleBackground(int resourceId) {
        setLineBackground(resourceId);
    }

    public void setCloseVisible(boolean visible) {
        titleView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTitleVisible(boolean visible) {
        setCloseVisible(visible);
    }

    public void setTitle(String title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence title) {
        setTitle(title == null ? "" : title.toString());
    }

    @Override
    public void show() {
        showFailed = false;
        if (activity == null || activity.isFinishing()) {
            showFailed = true;
            return;
        }
        try {
            super.show();
            current = this;
        } catch (Exception e) {
            SdkLog.logError(TAG, "show: " + e);
            showFailed = true;
        }
    }

    /** True when the last show() could not put the dialog on screen. */
    public boolean isShowFailed() {
        return showFailed;
    }

    @Override
    public void dismiss() {
        if (current == this) {
            current = null;
        }
        try {
            super.dismiss();
        } catch (Exception e) {
            SdkLog.logError(TAG, "dismiss: " + e);
        }
    }
}
