package com.qihoo.gamecenter.sdk.suspend.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.ResourceIds;
import com.qihoo.gamecenter.sdk.suspend.util.image.ImageLoader;

/**
 * 浮窗区代码建的界面共用的部件：容器里页面的灰底和带“关闭”的标题栏、文字、占位图标。
 */
public final class SuspendViews {

    private SuspendViews() {
    }

    /**
     * 页面所属游戏的包名：extra pkg_name，没有时为本应用的包名
     */
    public static String getPackageName(Activity activity, Intent intent) {
        String packageName = intent == null ? null : intent.getStringExtra("pkg_name");
        return TextUtils.isEmpty(packageName) ? activity.getPackageName() : packageName;
    }

    /**
     * 灰底竖排的页面，顶上是标题栏：标题和关闭界面的“关闭”
     */
    public static LinearLayout createPage(final Activity activity, String titleText) {
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.parseColor("#F2F2F2"));

        LinearLayout titleBar = new LinearLayout(activity);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(Color.parseColor("#2B2B2B"));
        titleBar.setPadding(FileUtils.dip2px(activity, 12), FileUtils.dip2px(activity, 8),
                FileUtils.dip2px(activity, 12), FileUtils.dip2px(activity, 8));
        TextView title = text(activity, titleText, 17, Color.WHITE);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView close = text(activity, "关闭", 15, Color.WHITE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        titleBar.addView(close);
        page.addView(titleBar);
        return page;
    }

    /**
     * 页面上的一行: 白底, 与上一行隔 1dp
     */
    public static LinearLayout createRow(Context context, int orientation) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(orientation);
        row.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = FileUtils.dip2px(context, 1);
        row.setLayoutParams(lp);
        return row;
    }

    public static TextView text(Context context, String value, int sp, int color) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }

    /**
     * 先显示占位图，有 url 时再由 ImageLoader 换成网上的图标
     */
    public static void showIcon(ImageView view, String placeholder, String url) {
        setPlaceholder(view, placeholder);
        if (!TextUtils.isEmpty(url)) {
            ImageLoader.getInstance(view.getContext().getApplicationContext()).display(url, view, false);
        }
    }

    /**
     * 有名为 name 的图片资源时设为 view 的图片（图标加载前的占位）
     */
    public static void setPlaceholder(ImageView view, String name) {
        int id = ResourceIds.getDrawableId(name);
        if (id != 0) {
            view.setImageResource(id);
        }
    }
}
