/*
 * Hosts a Sina Weibo binding screen inside a callback activity. run stores the activity and
 * intent, applies the "screen_orientation" extra (true when absent), requests a window with no
 * title and a progress feature, and installs BindControl as the activity's lifecycle handler.
 * BindControl then builds a WeiBoBindView from that same activity and intent when the activity is
 * created. On back press it reports the string "null" through the activity callback and finishes;
 * on destroy it lets the view clean up. run has to be called before the activity creates its
 * content, because Android only accepts requestWindowFeature before setContentView.
 */
package com.qihoo.gamecenter.sdk.support.share3rd.bind;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.CallbackActivity;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.realname.CryptoUtils;
import com.qihoo.gamecenter.sdk.support.share3rd.sinaweibo.weibobind.WeiBoBindView;

/**
 * 新浪微博绑定
 * 
 */
public class SinaWeiboBindLayer implements ActionHandler.ActivityHandler{
    
    private static final String LOG_TAG = "BindSinaWeiboLayer";

    private Activity activity;
    
    private Intent intent;
    
    private WeiBoBindView bindView;
    
    @Override
    public void run(ActivityHost activityHost, Intent intent) {
        // The host is cast to an Activity and kept in a field, along with the intent, because
        // BindControl reads both later from its lifecycle callbacks.
        activity = (Activity) activityHost;
        this.intent = intent;
        boolean screenSwitch = true;
        Bundle bundle = intent.getExtras();
        screenSwitch = bundle.getBoolean("screen_orientation", true);
        
        CryptoUtils.setScreenOrientation(screenSwitch, activity);
        
        /* 请求Activity样式为无标题,带进度条 */
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These requests must come before setContentView, which happens only later in
        // onCreateControl.
        activity.requestWindowFeature(Window.FEATURE_PROGRESS);

        // Only a CallbackActivity can take the control. If the cast fails, the error is logged and
        // no lifecycle handler is installed, so the bind view is never created.
        try {
            /* 设置Activity生命周期事件处理器 */
            ((CallbackActivity) activity).setActivityControl(new BindControl(activityHost));
        } catch (Exception e) {
            SdkLog.logError(LOG_TAG, "", e);
        }
    }
    
    /**
     * 实现Activity的生命周期进行事件控制
     */
    private class BindControl extends BaseActivityControl {

        public BindControl(ActivityHost host) {
            super(host);
        }
        
        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            // The view is built here rather than in run, so the window features requested in run
            // are already in effect.
            bindView = new WeiBoBindView(activity, intent);
            activity.setContentView(bindView);
        }

        @Override
        public void onActivityResultControl(int requestCode, int resultCode,
                Intent data) {
            super.onActivityResultControl(requestCode, resultCode, data);

        }

        @Override
        public void onBackPressedControl() {
            // Leaving with back reports "null" to the caller before the activity closes.
            super.onBackPressedControl();
            ((CallbackActivity) activity).execCallback("null");
            activity.finish();
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
            // Lets the bind view release what it holds when the hosting activity goes away.
            bindView.onFinish();
        }

        @Override
        public void onPauseControl() {
            super.onPauseControl();

        }

    }
}
