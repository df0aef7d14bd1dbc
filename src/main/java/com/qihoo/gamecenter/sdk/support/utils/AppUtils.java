package com.qihoo.gamecenter.sdk.support.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.view.WindowManager;

import com.qihoo.gamecenter.sdk.common.utils.ConnectionTools;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.ToastUtil;
import com.qihoo.gamecenter.sdk.login.realname.LoginSession;
import com.qihoo.gamecenter.sdk.login.realname.PluginPrefs;

import java.io.File;

/**
 * Small helpers of the support pages: the window's screen mode, the WeChat app id the server init
 * gave, the network check with a toast, cache directories, and package/network facts.
 */
public class AppUtils {

    private static final String TAG = "AppUtils";

    /**
     * Full screen hides the status bar (the landscape pages); otherwise the status bar stays.
     */
    public static void applyScreenMode(boolean fullScreen, Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        if (fullScreen) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * The WeChat app id saved from the server init (wechat_appid), "" when none was given.
     */
    public static String getWxAppKey(Context context) {
        String appId = PluginPrefs.getPluginString(context, "share_weixin_appid");
        return appId == null ? "" : appId;
    }

    /**
     * False, with the message as a toast, when no network is connected.
     */
    public static boolean isNetworkAvailable(Context context, String toastMsg) {
        if (ConnectionTools.isNetworkAvailable(context)) {
            return true;
        }
        if (!TextUtils.isEmpty(toastMsg)) {
            ToastUtil.showToastDefault(context, toastMsg);
        }
        return false;
    }

    /**
     * Makes the cache directory and keeps media scanners out of it (.nomedia).
     */
    public static void prepareDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            File dir = new File(path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File noMedia = new File(dir, ".nomedia");
            if (dir.isDirectory() && !noMedia.exists()) {
                noMedia.createNewFile();
            }
        } catch (Exception e) {
            SdkLog.logError(TAG, "prepareDir ", path, " error: ", e);
        }
    }

    /**
     * After a login the session copy is read again from the common layer, so the pages that read
     * it (the float menu) see the new user.
     */
    public static void refreshAfterLogin() {
        LoginSession.refresh();
        SdkLog.logDebug(TAG, "refreshAfterLogin qid=", LoginSession.getQid());
    }

    /**
     * The installed version code of the package, -1 when it is not installed.
     */
    public static int getVersionCode(Context context, String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            return info == null ? -1 : info.versionCode;
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * The connection kind as FileUtils numbers it (0 none, 1 wifi, then 2G to 5G).
     */
    public static int getNetworkType(Context context) {
        return FileUtils.getNetworkType(context);
    }
}
