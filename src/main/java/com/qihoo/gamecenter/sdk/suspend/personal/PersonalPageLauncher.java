package com.qihoo.gamecenter.sdk.suspend.personal;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.gamecenter.sdk.common.analytics.EventNames;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.ResourceIds;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;
import com.qihoo.gamecenter.sdk.suspend.constants.FloatStat;
import com.qihoo.gamecenter.sdk.suspend.constants.SuspendLog;
import com.qihoo.gamecenter.sdk.suspend.personal.model.BenefitItem;
import com.qihoo.gamecenter.sdk.suspend.personal.model.ModuleItem;
import com.qihoo.gamecenter.sdk.suspend.personal.model.PersonalResult;
import com.qihoo.gamecenter.sdk.suspend.personal.model.UserInfo;
import com.qihoo.gamecenter.sdk.suspend.ui.SuspendViews;
import com.qihoo.gamecenter.sdk.suspend.ui.UiTexts;
import com.qihoo.gamecenter.sdk.suspend.util.image.ImageCache;
import com.qihoo.gamecenter.sdk.suspend.util.image.ImageLoader;
import com.qihoo.sdkplugging.host.ApkPluggingManager;

import java.util.List;

/**
 * 个人中心（福利，功能码 2081）：在 SDK 的容器界面里显示用户、服务模块和福利。
 * 数据来自 FloatPersonalTask（/user/profileex）；点模块打开它的功能码，点福利打开它的页面。
 * 云控开启时可在此切换账号。
 * 未登录时先提示登录。
 */
public class PersonalPageLauncher implements ActionHandler.ActivityHandler {

    private static final String TAG = "PersonalPageLauncher";

    private Activity activity;
    private String packageName;
    private FloatPersonalTask task;

    private TextView nameView;
    private TextView scoreView;
    private ImageView avatarView;
    private TextView statusView;
    private LinearLayout moduleList;
    private LinearLayout benefitList;
    private View loginView;

    @Override
    public void run(ActivityHost activityHost, Intent intent) {
        activity = (Activity) activityHost;
        packageName = SuspendViews.getPackageName(activity, intent);
        ResourceIds.init(activity);
        ImageCache.init(activity.getApplicationContext());
        activity.setContentView(buildPage());

        if (activityHost instanceof CallbackActivity) {
            ((CallbackActivity) activityHost).setActivityControl(new BaseActivityControl(activityHost) {
                @Override
                public void onDestroyControl() {
                    super.onDestroyControl();
                    // 页面已关闭，不再显示返回的数据
                    if (task != null) {
                        task.setIgnoreResult(true);
                    }
                }
            });
        }

        if (isLoggedIn()) {
            FloatStat.report(FloatStat.EVENT_LOGINED_PERSONAL, packageName, activity);
            requestPersonalInfo();
        } else {
            FloatStat.report(FloatStat.EVENT_UNLOGINED_PERSONAL, packageName, activity);
            showLoginHint();
        }
    }

    private boolean isLoggedIn() {
        return !TextUtils.isEmpty(LoginSession.getAccessToken()) && !TextUtils.isEmpty(LoginSession.getQid());
    }

    private View buildPage() {
        LinearLayout page = SuspendViews.createPage(activity, "个人中心");

        ScrollView scroll = new ScrollView(activity);
        LinearLayout body = new LinearLayout(activity);
        body.setOrientation(LinearLayout.VERTICAL);
        body.setPadding(dp(12), dp(12), dp(12), dp(12));

        LinearLayout userRow = new LinearLayout(activity);
        userRow.setOrientation(LinearLayout.HORIZONTAL);
        userRow.setGravity(Gravity.CENTER_VERTICAL);
        avatarView = new ImageView(activity);
        SuspendViews.setPlaceholder(avatarView, "suspend_avatar");
        userRow.addView(avatarView, new LinearLayout.LayoutParams(dp(48), dp(48)));
        LinearLayout names = new LinearLayout(activity);
        names.setOrientation(LinearLayout.VERTICAL);
        names.setPadding(dp(10), 0, 0, 0);
        nameView = SuspendViews.text(activity, UiTexts.textUserInfoMissing, 16, Color.BLACK);
        names.addView(nameView);
        scoreView = SuspendViews.text(activity, "", 13, Color.DKGRAY);
        names.addView(scoreView);
        userRow.addView(names);
        body.addView(userRow);

        // 云控开启时显示切换账号（功能码 258）
        if (ApkPluggingManager.getInstance().isPersonalSwitchAccount()) {
            LinearLayout switchRow = row();
            switchRow.addView(SuspendViews.text(activity, "切换账号", 15, Color.BLACK));
            switchRow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginStat.onEvent(activity, EventNames.LOGIN_SWITCH_ACCOUNT_PERSONAL_CLICK, null);
                    CryptoUtils.dispatchIntent(activity, sdkIntent(258), null);
                }
            });
            body.addView(switchRow);
            LoginStat.onEvent(activity, EventNames.LOGIN_SWITCH_ACCOUNT_PERSONAL_SHOW, null);
        }

        LinearLayout login = new LinearLayout(activity);
        login.setOrientation(LinearLayout.VERTICAL);
        login.setPadding(0, dp(12), 0, 0);
        login.addView(SuspendViews.text(activity, UiTexts.textLoginBenefit, 14, Color.DKGRAY));
        Button loginButton = new Button(activity);
        loginButton.setText("登录");
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLogin();
            }
        });
        login.addView(loginButton);
        login.setVisibility(View.GONE);
        loginView = login;
        body.addView(login);

        statusView = SuspendViews.text(activity, "", 14, Color.DKGRAY);
        statusView.setPadding(0, dp(12), 0, 0);
        body.addView(statusView);

        moduleList = new LinearLayout(activity);
        moduleList.setOrientation(LinearLayout.VERTICAL);
        body.addView(moduleList);

        benefitList = new LinearLayout(activity);
        benefitList.setOrientation(LinearLayout.VERTICAL);
        body.addView(benefitList);

        scroll.addView(body);
        page.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return page;
    }

    private void showLoginHint() {
        loginView.setVisibility(View.VISIBLE);
        statusView.setText("");
    }

    /**
     * 登录（功能码 257）后重新请求个人中心
     */
    private void startLogin() {
        FloatStat.report(FloatStat.EVENT_PROFILE_LOGIN_CLICK, packageName, activity);
        CryptoUtils.dispatchIntent(activity, sdkIntent(257), new IDispatcherCallback() {
            @Override
            public void onFinished(String data) {
                if (activity.isFinishing()) {
                    return;
                }
                if (isLoggedIn()) {
                    FloatStat.report(FloatStat.EVENT_PERSONAL_LOGIN_SUCCEED, packageName, activity);
                    loginView.setVisibility(View.GONE);
                    requestPersonalInfo();
                } else {
                    FloatStat.report(FloatStat.EVENT_PERSONAL_LOGIN_FAILED, packageName, activity);
                }
            }
        });
    }

    private void requestPersonalInfo() {
        if (!CryptoUtils.isNetworkAvailable(activity)) {
            statusView.setText(UiTexts.textNetworkUnavailable);
            return;
        }
        statusView.setText("正在加载...");
        task = new FloatPersonalTask(activity, new ResultListener2() {
            @Override
            public void onResult(PersonalResult result) {
                showResult(result);
            }
        });
        // 以当前登录的 QT 请求
        task.requestPersonalInfo(packageName, LoginSession.getQt());
    }

    private void showResult(PersonalResult result) {
        if (activity.isFinishing() || result == null) {
            return;
        }
        SuspendLog.info(TAG, "status " + result.getStatus() + " " + result.getMessage());
        if (result.getStatus() != 0) {
            statusView.setText(TextUtils.isEmpty(result.getMessage()) ? UiTexts.textNetworkPoor : result.getMessage());
            return;
        }
        statusView.setText("");
        UserInfo user = result.getUser();
        if (user != null) {
            nameView.setText(TextUtils.isEmpty(user.getNickname()) ? user.getQid() : user.getNickname());
            scoreView.setText(user.getWordScore() == null ? "" : user.getWordScore());
            if (!TextUtils.isEmpty(user.getAvatar())) {
                ImageLoader.getInstance(activity.getApplicationContext()).display(user.getAvatar(), avatarView, false);
            }
        }
        showModules(result.getModules());
        showBenefits(result.getBenefits());
    }

    private void showModules(List<ModuleItem> modules) {
        moduleList.removeAllViews();
        if (modules == null || modules.isEmpty()) {
            return;
        }
        moduleList.addView(header("我的服务"));
        for (final ModuleItem module : modules) {
            LinearLayout row = row();
            ImageView icon = new ImageView(activity);
            SuspendViews.showIcon(icon, "suspend_float_item", module.getIcon());
            row.addView(icon, new LinearLayout.LayoutParams(dp(28), dp(28)));
            String name = TextUtils.isEmpty(module.getName()) ? PersonalResult.getModuleTitle(module.getKey()) : module.getName();
            TextView label = SuspendViews.text(activity, name, 15, Color.BLACK);
            label.setPadding(dp(10), 0, 0, 0);
            row.addView(label);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openModule(module);
                }
            });
            moduleList.addView(row);
        }
    }

    private void showBenefits(List<BenefitItem> benefits) {
        benefitList.removeAllViews();
        if (benefits == null || benefits.isEmpty()) {
            return;
        }
        benefitList.addView(header("福利"));
        for (final BenefitItem benefit : benefits) {
            LinearLayout row = row();
            LinearLayout texts = new LinearLayout(activity);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.addView(SuspendViews.text(activity, benefit.getTitle(), 15, Color.BLACK));
            texts.addView(SuspendViews.text(activity, benefit.getContent(), 13, Color.DKGRAY));
            row.addView(texts);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPage(benefit.getUrl());
                }
            });
            benefitList.addView(row);
        }
    }

    /**
     * 在容器界面里打开模块的功能码；模块的 value 为页面地址（如论坛）
     */
    private void openModule(ModuleItem module) {
        FloatStat.report(FloatStat.CLICK_PREFIX + module.getKey(), packageName, activity);
        Intent intent = sdkIntent(module.getFunctionCode());
        if (!TextUtils.isEmpty(module.getValue())) {
            intent.putExtra("page_url", module.getValue());
        }
        CryptoUtils.dispatchIntent(activity, intent, null);
    }

    private void openPage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = sdkIntent(2049);
        intent.putExtra("page_url", url);
        CryptoUtils.dispatchIntent(activity, intent, null);
    }

    /**
     * 在容器界面里打开功能码的 Intent，横竖屏随当前界面
     */
    private Intent sdkIntent(int functionCode) {
        Intent intent = new Intent();
        intent.putExtra("function_code", functionCode);
        intent.putExtra("screen_orientation",
                activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        intent.putExtra("is_in_sdk_call", true);
        return intent;
    }

    private TextView header(String title) {
        TextView header = SuspendViews.text(activity, title, 14, Color.GRAY);
        header.setPadding(0, dp(14), 0, dp(4));
        return header;
    }

    private LinearLayout row() {
        LinearLayout row = SuspendViews.createRow(activity, LinearLayout.HORIZONTAL);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(dp(10), dp(10), dp(10), dp(10));
        return row;
    }

    private int dp(float value) {
        return FileUtils.dip2px(activity, value);
    }
}
