package com.qihoo.gamecenter.sdk.support.planning.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.support.utils.SupportViews;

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

        LinearLayout card = SupportViews.createCard(context);
        titleView = SupportViews.createTitle(context);
        card.addView(titleView);

        contentView = SupportViews.createContent(context);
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
        return SupportViews.dp(getContext(), value);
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
