/*
 * Shows the quit view in a host activity and records that it was shown. run() stores the activity
 * and intent, puts the saved quit_show_activity_id preference into eventParams and installs a
 * QuitActivityControl by reflection. The control's onCreate builds a full-size QuitView and sends
 * two show events, the second carrying eventParams. On back it records an action and closes the
 * view with code 0 before the default back handling.
 */
package com.qihoo.gamecenter.sdk.support.handlers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import com.qihoo.gamecenter.sdk.common.ActionHandler;
import com.qihoo.gamecenter.sdk.common.ActivityHost;
import com.qihoo.gamecenter.sdk.common.BaseActivityControl;
import com.qihoo.gamecenter.sdk.common.analytics.StatHelper;
import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.quit.view.QuitView;
import com.qihoo.stat.QHStatDo;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

public class QuitLauncher implements ActionHandler.ActivityHandler {

    private static final String TAG = "Quit";
    private Activity activity;
    private Intent intent;

    /**
     * Filled in run() before the control exists, so the activity id is ready when onCreateControl
     * sends its event.
     */
    private HashMap<String, String> eventParams = new HashMap<String, String>();

    @Override
    public void run(ActivityHost activityHost, Intent intent) {
        activity = (Activity) activityHost;
        this.intent = intent;

        // 开放接口出现页面，记录统计Shown
        eventParams.put("activityId", PreferenceUtils.getString2(activity, "quit_show_activity_id"));

        try {
            Method m = activity.getClass().getDeclaredMethod("setActivityControl", ActivityHost.class);
            m.invoke(activity, new QuitActivityControl(activityHost));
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

    private class QuitActivityControl extends BaseActivityControl {

        private QuitView quitView;

        public QuitActivityControl(ActivityHost activityHost) {
            super(activityHost);
        }

        @Override
        public void onBackPressedControl() {
            // quitView is set only in onCreateControl, so this relies on that having run first.
            quitView.addAction();
            quitView.onFinish(activity, 0, "返回键/X关闭");
            super.onBackPressedControl();
        }

        @Override
        public void onCreateControl(Bundle savedInstanceState) {
            super.onCreateControl(savedInstanceState);
            if (!intent.hasExtra("ui_background_pictrue")) {
                activity.getWindow().setBackgroundDrawable(null);
            }
            quitView = new QuitView(activity, intent);
            // The view fills its parent in both directions.
            quitView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            activity.setContentView(quitView);

            QHStatDo.event("360sdk_quit_show", null);
            StatHelper.onEventWithParams(activity, "360sdk_quit_show", eventParams);
        }

    }

}
