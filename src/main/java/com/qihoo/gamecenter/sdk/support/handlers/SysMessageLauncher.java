/*
 * Shows the system message list in a host activity for a logged-in user. run() closes the activity
 * when there is no access token, requests the no-title and progress window features, reads the
 * landscape flag from the intent and installs a SysMessageActivityControl by reflection. The
 * control creates a SystemMessageWindow in onCreate whose close button finishes the activity,
 * destroys it with the activity, and calls showMessages() on every window focus change.
 * showMessages() loads the data only once and broadcasts that there is no new system message,
 * tagged with this app's package name.
 */
package com.qihoo.gamecenter.sdk.support.handlers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;

import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.user.CurrentUser;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.systemmessage.ui.SystemMessageWindow;
import com.qihoo.gamecenter.sdk.support.utils.AppUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class SysMessageLauncher implements ActionHandler.ActivityHandler {

    private static final String TAG = "SysMessageLayer";
    private Activity activity;
    private Intent intent;

    private SystemMessageWindow systemMessageWindow;

    /**
     * Set at the end of showMessages so later focus changes, which come each time focus is gained
     * or lost, do not reload.
     */
    private boolean dataLoaded = false;

    /**
     * Read from the screen_orientation extra; drives both the screen mode and the window's layout.
     */
    private boolean isLandscape = false;

    @Override
    public void run(ActivityHost activityHost, Intent intent) {
        activity = (Activity) activityHost;
        this.intent = intent;
        
        if (TextUtils.isEmpty(CurrentUser.getAccessToken())) {
            Log.d(TAG, "请登录后使用此功能");
            activity.finish();
            return;
        }

        // Window features have to be requested before any content view is set; setContentView
        // happens later, in onCreateControl.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().requestFeature(Window.FEATURE_PROGRESS);
        
        // With a null intent the flag stays false.
        if(this.intent != null){
        	isLandscape = this.intent.getBooleanExtra("screen_orientation", false);
        }
        AppUtils.applyScreenMode(isLandscape, activity);

        try {
            Method m = activity.getClass().getDeclaredMethod("setActivityControl", ActivityHost.class);
            m.invoke(activity, new SysMessageActivityControl(activityHost));
        } catch (SecurityException e) {
            SdkLog.logError(TAG, e.toString());
        } catch (NoSuchMethodException e) {
            SdkLog.logError(TAG, e.toString());
        } catch (IllegalArgumentException e) {
            SdkLog.logError(TAG, e.toString());
        } catch (IllegalAccessException e) {
            SdkLog.logError(TAG, e.toString());
        } catch (InvocationTargetException e) {
            SdkLog.logError(TAG, e.toString());
        }
    }

    private class SysMessageActivityControl extends BaseActivityControl {

        public SysMessageActivityControl(ActivityHost activityHost) {
            super(activityHost);
        }

        @Override
        public void onBackPressedControl() {
            SdkLog.logDebug(TAG, "onBackPressedControl");

            super.onBackPressedControl();
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            SdkLog.logDebug(TAG, "onCreateControl Entry!");

            if (!intent.hasExtra("ui_background_pictrue")) {
                activity.getWindow().setBackgroundDrawable(null);
            }
            systemMessageWindow = new SystemMessageWindow(activity, new SystemMessageWindow.OnWindowCloseListener() {
                @Override
                public void onWindowCloseClick() {
                    SdkLog.logDebug(TAG, "onWindowCloseClick Entry!");
                    activity.finish();
                }
            }, isLandscape);
            activity.setContentView(systemMessageWindow);
        }

        @Override
        public void onDestroyControl() {
            super.onDestroyControl();
            if (systemMessageWindow != null) {
                systemMessageWindow.onDestroy();
            }
        }

        @Override
        public void onPauseControl() {
            super.onPauseControl();
        }

        @Override
        public void onResumeControl() {
            super.onResumeControl();
        }

        @Override
        public void onWindowFocusChangedControl(boolean hasFocus) {
            super.onWindowFocusChangedControl(hasFocus);
            showMessages();
        }

    }

    /**
     * Uses the window built in onCreateControl; init and setExpandMsg run before loadData so the
     * message to expand is known when data arrives.
     */
    private void showMessages() {
        if (dataLoaded) {
            return;
        }
        systemMessageWindow.init();
        // A missing extra passes null to setExpandMsg.
        String msgId = intent.getStringExtra("sysmsg_list_expand_msg");
        systemMessageWindow.setExpandMsg(msgId);
        systemMessageWindow.loadData();
        
        // Broadcast after the list is loaded, carrying this app's package name.
        Intent i = new Intent("action_no_new_system_message");
        i.putExtra("packagename", activity.getPackageName());
        activity.sendBroadcast(i);
        dataLoaded = true;
    }

}
