package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginActivityControl;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginTexts;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginTexts.TextKey;
import com.qihoo.gamecenter.sdk.login.logic.LoginLogicConfigHelper;
import com.qihoo.gamecenter.sdk.login.plugin.component.ResizeRelativeLayout;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;

/**
 * 269：指定账号（extra login_name）登录成功后的欢迎界面。欢迎语取服务端下发的登录成功提示，
 * 点“进入游戏”或返回键后回调 {"errno":0,"login_name":…} 并关闭。
 */
public class PhoneTypeLoginModule implements ActionHandler.ActivityHandler {

    private static final String TAG = "WelcomeLayer";

    private Activity activity;
    private Intent intent;
    private boolean resultSent = false;

    @Override
    public void run(ActivityHost activityHost, Intent intent) {
        this.activity = (Activity) activityHost;
        this.intent = intent;
        CryptoUtils.setScreenOrientation(intent.getBooleanExtra("screen_orientation", true), activity);
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        try {
            ((CallbackActivity) activity).setActivityControl(new WelcomeControl(activityHost));
        } catch (Exception e) {
            SdkLog.logError(TAG, "set control in run error!", e);
        }
    }

    private class WelcomeControl extends LoginActivityControl {

        WelcomeControl(ActivityHost activityHost) {
            super(activityHost);
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            activity.setContentView(buildView());
        }

        @Override
        public void onBackPressedControl() {
            enterGame();
        }

        @Override
        public void onDestroyControl() {
            sendResult();
            super.onDestroyControl();
        }
    }

    private void enterGame() {
        sendResult();
        activity.finish();
    }

    private void sendResult() {
        if (resultSent) {
            return;
        }
        resultSent = true;
        String name = intent.getStringExtra("login_name");
        ((CallbackActivity) activity).execCallback("{\"errno\":0,\"login_name\":\"" + (name == null ? "" : name) + "\"}");
    }

    private View buildView() {
        ResizeRelativeLayout root = new ResizeRelativeLayout(activity);
        root.setBackgroundColor(Color.parseColor("#99000000"));
        LinearLayout card = new LinearLayout(activity);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setBackgroundColor(Color.WHITE);
        int pad = FileUtils.dip2px(activity, 20);
        card.setPadding(pad, pad, pad, pad);

        TextView welcome = new TextView(activity);
        welcome.setText(LoginLogicConfigHelper.getLoginSuccessTipsForUser(activity, intent.getStringExtra("login_name")));
        welcome.setTextSize(17);
        welcome.setTextColor(Color.parseColor("#333333"));
        welcome.setGravity(Gravity.CENTER);
        card.addView(welcome, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        Button enter = new Button(activity);
        enter.setText(LoginTexts.getText(TextKey.reg_start_game));
        enter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterGame();
            }
        });
        LinearLayout.LayoutParams btnLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        btnLp.topMargin = pad;
        card.addView(enter, btnLp);

        RelativeLayout.LayoutParams cardLp = new RelativeLayout.LayoutParams(FileUtils.dip2px(activity, 300),
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        cardLp.addRule(RelativeLayout.CENTER_IN_PARENT);
        root.addView(card, cardLp);
        return root;
    }
}
