package com.qihoo.gamecenter.sdk.suspend.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.suspend.constants.FloatStat;
import com.qihoo.gamecenter.sdk.suspend.floatmenu.FloatWindowManager;
import com.qihoo.gamecenter.sdk.suspend.prefs.FloatPrefs;
import com.qihoo.gamecenter.sdk.suspend.ui.SuspendViews;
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
        packageName = SuspendViews.getPackageName(activity, intent);
        final Context context = activity.getApplicationContext();

        LinearLayout page = SuspendViews.createPage(activity, "悬浮窗设置");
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
        LinearLayout row = SuspendViews.createRow(activity, LinearLayout.VERTICAL);
        row.setPadding(dp(12), dp(6), dp(12), dp(6));
        CheckBox box = new CheckBox(activity);
        box.setText(label);
        box.setTextColor(Color.BLACK);
        box.setChecked(checked);
        box.setOnCheckedChangeListener(listener);
        row.addView(box);
        if (!TextUtils.isEmpty(hint)) {
            row.addView(SuspendViews.text(activity, hint, 12, Color.GRAY));
        }
        return row;
    }

    private int dp(float value) {
        return FileUtils.dip2px(activity, value);
    }
}
