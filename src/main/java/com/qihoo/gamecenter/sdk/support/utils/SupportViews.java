package com.qihoo.gamecenter.sdk.support.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Parts the support pages build in code: the white popup card with its title and text, the blue
 * title bar with its text buttons, and dp sizes.
 */
public final class SupportViews {

    private SupportViews() {
    }

    /** value dp in pixels, rounded down. */
    public static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, context.getResources().getDisplayMetrics());
    }

    /** The popup card: white with round corners, its views one under the other. */
    public static LinearLayout createCard(Context context) {
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(dp(context, 16), dp(context, 12), dp(context, 16), dp(context, 12));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(context, 8));
        card.setBackgroundDrawable(bg);
        return card;
    }

    /** The card's title, centred. */
    public static TextView createTitle(Context context) {
        TextView title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(0xFF333333);
        title.setGravity(Gravity.CENTER);
        return title;
    }

    /** The card's text under the title. */
    public static TextView createContent(Context context) {
        TextView content = new TextView(context);
        content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        content.setTextColor(0xFF555555);
        content.setPadding(0, dp(context, 8), 0, dp(context, 8));
        return content;
    }

    /** A blue title bar; its views lie in a row, centred vertically. */
    public static LinearLayout createTitleBar(Context context) {
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(0xFF2B8CE8);
        return bar;
    }

    /** Adds a white text button without a background, 44dp high, to the title bar. */
    public static void addBarButton(LinearLayout bar, String text, View.OnClickListener listener) {
        Context context = bar.getContext();
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setOnClickListener(listener);
        bar.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(context, 44)));
    }
}
