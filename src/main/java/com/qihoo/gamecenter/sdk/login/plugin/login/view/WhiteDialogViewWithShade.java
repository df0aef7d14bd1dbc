package com.qihoo.gamecenter.sdk.login.plugin.login.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;

/**
 * 半透明遮罩上的白色提示框：一段文字和左右两个按钮。
 */
public class WhiteDialogViewWithShade extends RelativeLayout {

    private final DlgView dlgView;

    public WhiteDialogViewWithShade(Context context) {
        super(context);
        setBackgroundColor(Color.parseColor("#80000000"));
        setClickable(true);
        dlgView = new DlgView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(FileUtils.dip2px(context, 280), LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(dlgView, lp);
    }

    public DlgView getDlgView() {
        return dlgView;
    }

    /**
     * 返回键交给提示框的回调处理。
     */
    public void onBackPressed() {
        if (dlgView.listener != null) {
            dlgView.listener.onBackPressed();
        }
    }

    /**
     * 提示框本身。
     */
    public static class DlgView extends LinearLayout {
        private final TextView textView;
        private final Button leftButton;
        private final Button rightButton;
        private DialogListener listener;

        DlgView(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            setBackgroundColor(Color.WHITE);
            int pad = FileUtils.dip2px(context, 16);
            setPadding(pad, pad, pad, pad);

            textView = new TextView(context);
            textView.setTextColor(Color.parseColor("#333333"));
            textView.setTextSize(15);
            textView.setGravity(Gravity.CENTER);
            addView(textView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            buttons.setPadding(0, pad, 0, 0);
            leftButton = new Button(context);
            rightButton = new Button(context);
            buttons.addView(leftButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            buttons.addView(rightButton, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            addView(buttons, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onLeftButtonClick();
                    }
                }
            });
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onRightButtonClick();
                    }
                }
            });
        }

        public void setText(String text) {
            textView.setText(text);
        }

        public void setLeftButtonText(String text) {
            leftButton.setText(text);
        }

        public void setRightButtonText(String text) {
            rightButton.setText(text);
        }

        public void setListener(DialogListener l) {
            this.listener = l;
        }
    }
}
