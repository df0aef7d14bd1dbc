package com.qihoo.gamecenter.sdk.support.systemmessage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;
import com.qihoo.gamecenter.sdk.support.message.SystemMessage;
import com.qihoo.gamecenter.sdk.support.message.SystemMessageManager;
import com.qihoo.gamecenter.sdk.support.utils.SupportViews;

import java.util.Collections;

/**
 * The popup of a new system message over the game: title, content, a button that opens it in the
 * message list and one that closes it. A shown message counts as read (reported to the server).
 * One popup at a time; closing it tells the listener, which schedules the next.
 */
public class SystemMessagePopupManager {

    private static final String TAG = "SysMsgPopup";

    /** Told when the user closes a popup. */
    public interface OnCloseListener {
        void onClose(SystemMessage msg);
    }

    private OnCloseListener closeListener;
    private WindowManager windowManager;
    private View popupView;
    private SystemMessage shownMessage;

    public void setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    public void showPopup(Context context, SystemMessage msg) {
        if (msg == null) {
            return;
        }
        if (show(context, msg.title, msg.content, msg) && !TextUtils.isEmpty(msg.messageId)) {
            SystemMessageManager.getInstance(context).persistReadedIds(Collections.singleton(msg.messageId));
        }
    }

    public void showMessage(Context context, String msg) {
        show(context, "系统消息", msg, null);
    }

    /** Takes the popup away without telling the listener (the app went to the background). */
    public void dismiss() {
        removePopup();
    }

    private boolean show(Context context, String title, String content, final SystemMessage msg) {
        removePopup();
        // A panel needs the window of the activity on screen; the game's activity is used when
        // the SDK knows it.
        Activity top = LoginStat.getActivity();
        final Context host = top != null && !top.isFinishing() ? top : context;
        View view = buildView(host, title, content, msg);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.TOP;
        try {
            windowManager = (WindowManager) host.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(view, lp);
            popupView = view;
            shownMessage = msg;
            return true;
        } catch (Exception e) {
            SdkLog.logError(TAG, "show popup error: ", e);
            return false;
        }
    }

    private View buildView(final Context host, String title, String content, final SystemMessage msg) {
        int pad = SupportViews.dp(host, 12);
        LinearLayout card = new LinearLayout(host);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setStroke(2, 0xFF2B8CE8);
        bg.setCornerRadius(pad / 2);
        card.setBackgroundDrawable(bg);

        TextView titleView = new TextView(host);
        titleView.setText(title);
        titleView.setTextColor(0xFF333333);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        card.addView(titleView);

        TextView contentView = new TextView(host);
        contentView.setText(content);
        contentView.setTextColor(0xFF555555);
        contentView.setMaxLines(3);
        card.addView(contentView);

        LinearLayout buttons = new LinearLayout(host);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        if (msg != null) {
            Button open = new Button(host);
            open.setText("查看");
            open.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("function_code", 2050);
                    intent.putExtra("is_in_sdk_call", true);
                    intent.putExtra("sysmsg_list_expand_msg", msg.messageId);
                    close();
                    CryptoUtils.dispatchIntent(host, intent, null);
                }
            });
            buttons.addView(open);
        }
        Button close = new Button(host);
        close.setText("关闭");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        buttons.addView(close);
        card.addView(buttons);
        return card;
    }

    private void close() {
        SystemMessage msg = shownMessage;
        removePopup();
        if (closeListener != null) {
            closeListener.onClose(msg);
        }
    }

    private void removePopup() {
        if (popupView != null && windowManager != null) {
            try {
                windowManager.removeView(popupView);
            } catch (Exception e) {
                SdkLog.logError(TAG, "remove popup error: ", e);
            }
        }
        popupView = null;
        shownMessage = null;
    }
}
