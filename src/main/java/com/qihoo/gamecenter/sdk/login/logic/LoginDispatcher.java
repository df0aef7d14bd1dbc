/*
 * Starts login work for a LoginParams by creating a task object and handing it the caller's
 * ResultListener2, and also builds the device field map sent with requests. runLoginTask always
 * starts a GetAccessTokenTask, while dispatchLogin picks the task class from the login method.
 * Both are static synchronized, so calls into them are serialized on the class lock. Both throw
 * IllegalArgumentException when the listener is null. buildDeviceParams gathers device, channel
 * and version data from FileUtils, QhOaidUtils, LoginParams and android.os.Build.
 */
package com.qihoo.gamecenter.sdk.login.logic;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.stat.qos.QhOaidUtils;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.login.task.GetAccessTokenTask;
import com.qihoo.gamecenter.sdk.login.task.GetLoginCookieTask;
import com.qihoo.gamecenter.sdk.login.task.LoginByQTTask;
import com.qihoo.gamecenter.sdk.login.task.ResultListener2;

import java.util.HashMap;

/**
 * 登录调度器，根据不同的登录方式调用对应的登录业务
 * 
 */
public class LoginDispatcher {
    private static final String LOG_TAG = "GoLogin";


    /**
     * 执行登录操作
     *
     * @param context
     * @param loginParams 登录参数
     * @param loginListener 登录结果监听器
     */
    public static synchronized void runLoginTask(Context context, Intent intent, LoginParams loginParams, ResultListener2 loginListener, boolean qbd) {
        // The instanceof test adds nothing beyond the null check, since any non-null argument
        // already has the declared type.
        if (loginListener != null && loginListener instanceof ResultListener2) {
            new GetAccessTokenTask(context, intent, loginParams, qbd).execute2(loginListener);
        } else {
            throw new IllegalArgumentException("TaskTermination 参数不能为空");
        }
    }

    /**
     * @param context
     * @param intent
     * @param loginParams
     * @param loginListener
     * @param qbd
     */
    public static synchronized void dispatchLogin(Context context, Intent intent, LoginParams loginParams, ResultListener2 loginListener, boolean qbd) {
        if (loginListener != null && loginListener instanceof ResultListener2) {
            // loginParams must be non-null; its method code picks the task below.
            int loginMethod = loginParams.getLoginMethod();
            SdkLog.logDebug(LOG_TAG, "login method" + loginMethod);

            switch (loginMethod) {
                // Account, register and other logins all use GetLoginCookieTask with the same
                // arguments. Third-party login uses LoginByQTTask, which also takes the game key
                // from loginParams.
                case LoginParams.LoginMethod.METHOD_ACCOUNT:
                    new GetLoginCookieTask(context, intent, loginParams, qbd).executeOnThreadPool(loginListener);
                    break;
                case LoginParams.LoginMethod.METHOD_THIRD_PARTY:
                    new LoginByQTTask(context, intent, loginParams, loginParams.getGameKey(), qbd).executeOnThreadPool(loginListener);
                    break;
                case LoginParams.LoginMethod.METHOD_REGISTER:
                case LoginParams.LoginMethod.METHOD_OTHER:
                    new GetLoginCookieTask(context, intent, loginParams, qbd).executeOnThreadPool(loginListener);
                    break;
                // METHOD_DEFAULT (0), METHOD_QUICK (1) and any unknown code land here. Only a
                // debug line is written and no task is started, so this method never reaches the
                // listener for them.
                default:
                    SdkLog.logDebug(LOG_TAG, "login type can not process!!");
                    break;
            }
        } else {
            throw new IllegalArgumentException("TaskTermination 参数不能为空");
        }
    }

    /**
     * 装载需要的设备信息, 以备使用
     *
     * @param context
     */
    public static HashMap<String, String> buildDeviceParams(Context context) {
        HashMap<String, String> dis = new HashMap<String, String>();
        // Any exception stops the filling at that point. The map is then returned with only the
        // keys already put, and is never null.
        try {
            dis.put("v", FileUtils.getSdkVersion());
            dis.put("mid", FileUtils.getDeviceId(context));
            dis.put("mgsdk_channel", FileUtils.getChannel(context));
            // This is the process-wide value from LoginParams.setSdkVersion, which is "2" unless
            // changed.
            dis.put("mgsdk_login_type", LoginParams.getSdkVersion());
            dis.put("m2", FileUtils.getM2(context));
            String qdasM2 = QhOaidUtils.getQdasM2(context);
            SdkLog.logDebug("qh_oaid", "88qdasM2=",qdasM2);
            String oadi = QhOaidUtils.getOaidFromSdk();
            SdkLog.logDebug("qh_oaid", "88oadi=",oadi);
            // A null or empty OAID or qdas_m2 is stored as an empty string, so both keys hold a
            // non-null value once this point is reached.
            dis.put("oaid", TextUtils.isEmpty(oadi) ? "" : oadi);
            dis.put("qdas_m2", TextUtils.isEmpty(qdasM2) ? "" : qdasM2);

            String brand = Build.BRAND;
            String model = Build.MODEL;
            String version = Build.VERSION.RELEASE;
            dis.put("brand", brand);
            dis.put("model", model);
            dis.put("os_version", version);
        } catch (Exception e) {
        }

        return dis;
    }

}
