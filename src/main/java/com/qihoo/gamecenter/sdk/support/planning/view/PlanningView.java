package com.qihoo.gamecenter.sdk.support.planning.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The activity ("huodong") popup: title, description, a details button (when the activity has a
 * link) and an OK button.
 */
public class PlanningView extends FrameLayout {

    /** The two buttons of the popup. */
    public interface OnPlanningClickListener {
        void onInfoClick();

        void onOkClick();
    }

    private final TextView titleView;
    private final TextView contentView;
    private final Button infoButton;
    private OnPlanningClickListener listener;

    public PlanningView(Context context) {
        super(context);
        setBackgroundColor(0x66000000);

        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(dp(16), dp(12), dp(16), dp(12));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(8));
        card.setBackgroundDrawable(bg);

        titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(0xFF333333);
        titleView.setGravity(Gravity.CENTER);
        card.addView(titleView);

        contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        contentView.setTextColor(0xFF555555);
        contentView.setPadding(0, dp(8), 0, dp(8));
        card.addView(contentView);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        infoButton = new Button(context);
        infoButton.setText("查看详情");
        infoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onInfoClick();
                }
            }
        });
        Button ok = new Button(context);
        ok.setText("知道了");
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onOkClick();
                }
            }
        });
        buttons.addView(infoButton, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        card.addView(buttons);

        addView(card, new LayoutParams(dp(300), LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setOnPlanningClickListener(OnPlanningClickListener listener) {
        this.listener = listener;
    }

    /**
     * Fills the popup; the details button shows only when the activity has a link.
     */
    public void showView(String title, String content, String url, int activityId) {
        titleView.setText(title);
        contentView.setText(content);
        infoButton.setVisibility(TextUtils.isEmpty(url) ? GONE : VISIBLE);
        setContentDescription("huodong_" + activityId);
        setVisibility(VISIBLE);
    }
}
