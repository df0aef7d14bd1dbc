/*
 * Sends periodic heartbeat requests for the current Activity, and one-off payment heartbeats, to
 * the base URL from HmyUtils. start stores the Activity and posts heartbeatTask after one
 * interval. The task uploads and then reposts itself, so it repeats every interval until stop
 * removes it and clears the shared Activity and Handler. Each upload runs on its own new thread,
 * and its result is only logged.
 */
package com.qihoo.gamecenter.sdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.HttpUtils.HttpResult;

/**
 * @Description : 心跳定时器
 **/
public class HeartbeatTimer {

    // Handler
    private static Handler handler = new Handler();
    /**
     * 3 * 60 * 1000 = 180000 ms between heartbeats; the same delay is also used before the first
     * one.
     */
    private static long intervalMs = 3 * 60 * 1000;//每次间隔3分钟

    private static Activity currentActivity = null;

    /**
     * Runs on the Handler's thread and reads currentActivity at each run, so setActivity changes
     * which Activity later heartbeats use.
     */
    private static Runnable heartbeatTask = new Runnable() {
        // 定时任务要做的事情
        @Override
        public void run() {
            uploadHeartbeat(currentActivity);
            handler.postDelayed(this, intervalMs);
        }
    };

    /**
     * 设置当前页面为管理的页面
     */
    public static void setActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * 启动定时任务
     */
    public static void start(Activity activity) {
        if (activity == null) {
            return;
        } else {
            setActivity(activity);
            // stop() sets the handler to null, so a restart builds a new one bound to the calling
            // thread's Looper.
            if (handler == null)
                handler = new Handler();
            handler.postDelayed(heartbeatTask, intervalMs);
        }
    }

    /**
     * 心跳发送
     */
    private static void uploadHeartbeat(Activity activity) {
        if (activity == null) {
            return;
        }
        // When EmulatorUtils.isAvatarEmulator() is true, or the Activity is null, or the base URL
        // is empty, nothing is sent.
        if (EmulatorUtils.isAvatarEmulator()) {
            return;
        }

        final String baseUrl = HmyUtils.getHmyBaseUrl(activity);
        DebugLog.log("上传心跳的 baseUrl=" + baseUrl);
        if (TextUtils.isEmpty(baseUrl)) {
            return;
        }
        try {
            // The POST runs off the calling thread, so a blocking request never holds up the
            // Handler's thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpResult result = HttpUtils.postText(baseUrl,
                            HmyUtils.getEncryptedHeartbeat(activity));
                    if (result != null) {
                        DebugLog.log("result.statusCode=" + result.statusCode);
                        DebugLog.log("result.strResult=" + result.content);
                    }
                }
            }).start();
        } catch (Exception e) {
        }
    }

    /**
     * 支付心跳发送
     */
    public static void uploadPayHeartbeat(Context context) {
        if (context == null) {
            return;
        }
        if (EmulatorUtils.isAvatarEmulator()) {
            return;
        }

        final String baseUrl = HmyUtils.getHmyBaseUrl(context);
        DebugLog.log("上传支付心跳的 baseUrl=" + baseUrl);
        if (TextUtils.isEmpty(baseUrl)) {
            return;
        }
        try {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    HttpResult result = HttpUtils.postText(baseUrl,
                            HmyUtils.getEncryptedPayMsg(context));
                    if (result != null) {
                        DebugLog.log("result.statusCode=" + result.statusCode);
                        DebugLog.log("result.strResult=" + result.content);
                    }
                }
            }).start();
        } catch (Exception e) {
        }
    }

    /**
     * 销毁当前定时任务
     */
    public static void stop() {
        try {
            handler.removeCallbacks(heartbeatTask);
            currentActivity = null;
            handler = null;
        } catch (Exception e) {
        }
    }
}
