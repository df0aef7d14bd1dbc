package com.qihoo.gamecenter.sdk.login.plugin.activationcode.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;

/**
 * 激活码输入框：标题、输入框、提交按钮；服务端给了获取激活码的页面时，下面再显示一个链接。
 */
public class ActivationCodeInputView extends LinearLayout {

    /**
     * 提交与点链接的回调。
     */
    public interface Callback {
        void onSubmit(String code);

        void onLinkClick();
    }

    private final EditText codeEdit;
    private Callback callback;

    /**
     * @param dlgType 服务端下发的激活页类型，非空时显示获取激活码的链接
     */
    public ActivationCodeInputView(Context context, String dlgType) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = FileUtils.dip2px(context, 20);
        setPadding(pad, pad, pad, pad);

        TextView title = new TextView(context);
        title.setText("请输入激活码");
        title.setTextSize(18);
        title.setTextColor(Color.parseColor("#333333"));
        title.setGravity(Gravity.CENTER);
        addView(title, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        codeEdit = new EditText(context);
        codeEdit.setHint("激活码");
        codeEdit.setSingleLine(true);
        LinearLayout.LayoutParams editLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        editLp.topMargin = FileUtils.dip2px(context, 12);
        addView(codeEdit, editLp);

        Button submit = new Button(context);
        submit.setText("激活");
        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        btnLp.topMargin = FileUtils.dip2px(context, 12);
        addView(submit, btnLp);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onSubmit(codeEdit.getText().toString().trim());
                }
            }
        });

        if (!TextUtils.isEmpty(dlgType)) {
            TextView link = new TextView(context);
            link.setText("获取激活码");
            link.setTextColor(Color.parseColor("#2A6ECF"));
            link.setPaintFlags(link.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            link.setGravity(Gravity.CENTER);
            link.setPadding(0, FileUtils.dip2px(context, 12), 0, 0);
            addView(link, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            link.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onLinkClick();
                    }
                }
            });
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
