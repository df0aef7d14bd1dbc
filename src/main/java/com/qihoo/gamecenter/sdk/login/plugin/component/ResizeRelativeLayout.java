package com.qihoo.gamecenter.sdk.login.plugin.component;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 登录类界面的根布局。窗口随软键盘缩小时，把有焦点的输入框滚回可见区域。
 */
public class ResizeRelativeLayout extends RelativeLayout {

    public ResizeRelativeLayout(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldh > 0 && h < oldh) {
            View focus = findFocus();
            if (focus != null) {
                focus.requestRectangleOnScreen(new Rect(0, 0, focus.getWidth(), focus.getHeight()));
            }
        }
    }
}
