package com.qihoo.gamecenter.sdk.suspend.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.suspend.constants.FloatStat;
import com.qihoo.gamecenter.sdk.suspend.floatmenu.FloatWindowManager;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatPrefs;
import com.qihoo.gamecenter.sdk.suspend.ui.UiTexts;

/**
 * 浮窗设置（功能码 2087）：显示浮层、自动登录、自动加速、显示红包，读写 FloatPrefs。
 * 关闭显示浮层时游戏界面上的浮标随即隐藏，打开时重新显示。
 */
public class SuspendSettingLauncher implements ActionHandler.ActivityHandler {

    private Activity activity;
    private String packageName;

    @Override
    public void run(ActivityHost activityHost, Intent intent) {
        activity = (Activity) activityHost;
        packageName = intent == null ? null : intent.getStringExtra("pkg_name");
        if (TextUtils.isEmpty(packageName)) {
            packageName = activity.getPackageName();
        }
        final Context context = activity.getApplicationContext();

        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.parseColor("#F2F2F2"));

        LinearLayout titleBar = new LinearLayout(activity);
        titleBar.setOrientation(LinearLayout.HORIZONTAL);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        titleBar.setBackgroundColor(Color.parseColor("#2B2B2B"));
        titleBar.setPadding(dp(12), dp(8), dp(12), dp(8));
        TextView title = text("悬浮窗设置", 17, Color.WHITE);
        titleBar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView close = text("关闭", 15, Color.WHITE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        titleBar.addView(close);
        page.addView(titleBar);

        page.addView(option(UiTexts.textShowAllFloat, FloatPrefs.isFloatWindowShow(context), null,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        FloatPrefs.setSwitch(context, isChecked ? 1 : 0);
                        FloatWindowManager.getInstance().setFloatVisible(isChecked);
                    }
                }));
        page.addView(option("自动登录", FloatPrefs.isAutoLogin(context), UiTexts.textReloginHint,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        FloatPrefs.setAutoLogin(context, isChecked);
                        if (!isChecked) {
                            FloatStat.report(FloatStat.EVENT_SETTING_CLOSE_LOGIN, packageName, context);
                        }
                    }
                }));
        page.addView(option("自动加速", FloatPrefs.isAutoJiasuEnabled(context), null,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        FloatPrefs.setAutoJiasu(context, isChecked);
                        if (!isChecked) {
                            FloatStat.report(FloatStat.EVENT_SETTING_CLOSE_SPEEDUP, packageName, context);
                        }
                    }
                }));
        page.addView(option("显示红包", FloatPrefs.isShowHongbao(context), null,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        FloatPrefs.setShowHongbao(context, isChecked);
                        if (!isChecked) {
                            FloatStat.report(FloatStat.EVENT_SETTING_CLOSE_HONGBAO, packageName, context);
                        }
                    }
                }));

        activity.setContentView(page);
    }

    private View option(String label, boolean checked, String hint, CompoundButton.OnCheckedChangeListener listener) {
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setBackgroundColor(Color.WHITE);
        row.setPadding(dp(12), dp(6), dp(12), dp(6));
        CheckBox box = new CheckBox(activity);
        box.setText(label);
        box.setTextColor(Color.BLACK);
        box.setChecked(checked);
        box.setOnCheckedChangeListener(listener);
        row.addView(box);
        if (!TextUtils.isEmpty(hint)) {
            row.addView(text(hint, 12, Color.GRAY));
        }
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.topMargin = dp(1);
        row.setLayoutParams(lp);
        return row;
    }

    private TextView text(String value, int sp, int color) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        view.setTextColor(color);
        return view;
    }

    private int dp(float value) {
        return FileUtils.dip2px(activity, value);
    }
}
