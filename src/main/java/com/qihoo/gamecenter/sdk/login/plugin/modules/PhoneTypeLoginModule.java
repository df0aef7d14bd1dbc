package com.qihoo.gamecenter.sdk.login.plugin.modules;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginLayer;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginTexts;
import com.qihoo.gamecenter.sdk.login.dispatch.LoginTexts.TextKey;
import com.qihoo.gamecenter.sdk.login.logic.LoginLogicConfigHelper;

/**
 * 269：指定账号（extra login_name）登录成功后的欢迎界面。欢迎语取服务端下发的登录成功提示，
 * 点“进入游戏”或返回键后回调 {"errno":0,"login_name":…} 并关闭。
 */
public class PhoneTypeLoginModule extends LoginLayer {

    private static final String TAG = "WelcomeLayer";

    public PhoneTypeLoginModule() {
        super(TAG);
    }

    /** 点“进入游戏”、返回键或关闭时回调 */
    @Override
    protected String getCloseResult() {
        String name = requestIntent.getStringExtra("login_name");
        return "{\"errno\":0,\"login_name\":\"" + (name == null ? "" : name) + "\"}";
    }

    private void enterGame() {
        sendCloseResult();
        activity.finish();
    }

    @Override
    protected View buildView() {
        LinearLayout card = newCard(20);
        TextView welcome = new TextView(activity);
        welcome.setText(LoginLogicConfigHelper.getLoginSuccessTipsForUser(activity, requestIntent.getStringExtra("login_name")));
        welcome.setTextSize(17);
        welcome.setTextColor(Color.parseColor("#333333"));
        welcome.setGravity(Gravity.CENTER);
        card.addView(welcome, matchWidth());

        Button enter = addButton(card, LoginTexts.getText(TextKey.reg_start_game), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterGame();
            }
        });
        ((LinearLayout.LayoutParams) enter.getLayoutParams()).topMargin = FileUtils.dip2px(activity, 20);
        return wrapCard(card, 300);
    }
}
