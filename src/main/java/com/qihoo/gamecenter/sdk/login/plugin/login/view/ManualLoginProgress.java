package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;

/**
 * 铺满父布局的半透明进度层：转圈加一行文字，显示时挡住下面的界面。
 */
public class ManualLoginProgress extends RelativeLayout {

    private final TextView messageView;
    private final String defaultMessage;

    public ManualLoginProgress(Context context) {
        this(context, null);
    }

    /**
     * @param defaultMessage show(null) 时显示的文字，可为 null
     */
    public ManualLoginProgress(Context context, String defaultMessage) {
        super(context);
        this.defaultMessage = defaultMessage;
        setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setBackgroundColor(Color.parseColor("#80000000"));
        // 挡住下层控件的点击
        setClickable(true);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.HORIZONTAL);
        box.setGravity(Gravity.CENTER_VERTICAL);
        int pad = FileUtils.dip2px(context, 16);
        box.setPadding(pad, pad, pad, pad);
        box.setBackgroundColor(Color.WHITE);

        ProgressBar bar = new ProgressBar(context);
        box.addView(bar, new LinearLayout.LayoutParams(FileUtils.dip2px(context, 32), FileUtils.dip2px(context, 32)));

        messageView = new TextView(context);
        messageView.setTextColor(Color.parseColor("#333333"));
        messageView.setTextSize(15);
        messageView.setPadding(FileUtils.dip2px(context, 12), 0, 0, 0);
        box.addView(messageView);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(box, lp);
    }

    public void show(String msg) {
        messageView.setText(TextUtils.isEmpty(msg) ? (defaultMessage == null ? "" : defaultMessage) : msg);
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public boolean isShow() {
        return getVisibility() == View.VISIBLE;
    }
}
