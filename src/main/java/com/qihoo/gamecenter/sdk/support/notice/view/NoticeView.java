package com.qihoo.gamecenter.sdk.support.notice.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.support.utils.SupportViews;

/**
 * The game notice card: title, scrolling content and a button that closes it.
 */
public class NoticeView extends FrameLayout {

    /** Told when the user closes the notice. */
    public interface OnNoticeClosedListener {
        void onNoticeClosed();
    }

    private final TextView titleView;
    private final TextView contentView;
    private OnNoticeClosedListener closedListener;

    public NoticeView(Context context) {
        super(context);
        setBackgroundColor(0x66000000);

        LinearLayout card = SupportViews.createCard(context);
        titleView = SupportViews.createTitle(context);
        card.addView(titleView);

        ScrollView scroll = new ScrollView(context);
        contentView = SupportViews.createContent(context);
        scroll.addView(contentView);
        card.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(180)));

        Button ok = new Button(context);
        ok.setText("我知道了");
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closedListener != null) {
                    closedListener.onNoticeClosed();
                }
            }
        });
        card.addView(ok);

        addView(card, new LayoutParams(dp(300), LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    private int dp(float value) {
        return SupportViews.dp(getContext(), value);
    }

    /** How the content text lies in its box. */
    public void setNoticeGravity(int gravity) {
        contentView.setGravity(gravity);
    }

    public void setNoticeClosedListener(OnNoticeClosedListener listener) {
        this.closedListener = listener;
    }

    public void showWithButton(String title, String content) {
        titleView.setText(title);
        contentView.setText(content);
        setVisibility(VISIBLE);
    }
}
