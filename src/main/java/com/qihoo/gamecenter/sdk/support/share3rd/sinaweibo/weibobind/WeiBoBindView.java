package com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.weibobind;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.utils.SupportViews;
import com.sina.weibo.sdk.auth.WeiboAuth;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binding the user's Sina Weibo account: the button asks Weibo for authorization; the outcome
 * ({"errno":0,"uid":…} or {"errno":code,"errmsg":…}) goes to the caller and the page closes.
 */
public class WeiBoBindView extends LinearLayout {

    private static final String TAG = "WeiBoBindView";

    private final Activity activity;
    private final TextView statusView;
    private boolean finished = false;

    public WeiBoBindView(Activity activity, Intent intent) {
        super(activity);
        this.activity = activity;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setBackgroundColor(Color.WHITE);
        int pad = SupportViews.dp(activity, 16);
        setPadding(pad, pad, pad, pad);

        TextView title = new TextView(activity);
        title.setText("绑定新浪微博");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(0xFF333333);
        addView(title);

        TextView tip = new TextView(activity);
        tip.setText("绑定后可将游戏动态分享到微博");
        tip.setTextColor(0xFF777777);
        addView(tip);

        Button bind = new Button(activity);
        bind.setText("授权绑定");
        bind.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                authorize();
            }
        });
        addView(bind);

        statusView = new TextView(activity);
        statusView.setTextColor(0xFFE04040);
        addView(statusView);
    }

    private void authorize() {
        statusView.setText("正在授权...");
        new WeiboAuth(activity).authorize(new WeiboAuth.AuthListener() {
            @Override
            public void onComplete(String uid, String accessToken) {
                JSONObject json = new JSONObject();
                try {
                    json.put("errno", 0);
                    json.put("uid", uid);
                } catch (JSONException e) {
                    SdkLog.logError(TAG, e.toString());
                }
                finish(json.toString(), "绑定成功");
            }

            @Override
            public void onError(int code, String message) {
                finish(error(code, message), message);
            }

            @Override
            public void onCancel() {
                finish(error(-2, "取消绑定"), "取消绑定");
            }
        });
    }

    private static String error(int code, String message) {
        JSONObject json = new JSONObject();
        try {
            json.put("errno", code);
            json.put("errmsg", message == null ? "" : message);
        } catch (JSONException e) {
            SdkLog.logError(TAG, e.toString());
        }
        return json.toString();
    }

    private void finish(String result, String status) {
        if (finished) {
            return;
        }
        statusView.setText(status);
        SdkLog.logDebug(TAG, "bind result ", result);
        finished = true;
        if (activity instanceof CallbackActivity) {
            ((CallbackActivity) activity).execCallback(result);
        }
        activity.finish();
    }

    /**
     * The page is going: a late answer from Weibo is dropped.
     */
    public void onFinish() {
        finished = true;
    }
}
