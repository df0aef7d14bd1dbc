package com.qihoo.gamecenter.sdk.suspend.localapp;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.suspend.constants.SuspendConfig;
import com.qihoo.gamecenter.sdk.suspend.constants.SuspendLog;

/**
 * 本机已安装游戏的信息
 */
public class LocalAppManager {

    private static final String TAG = "LocalAppManager";

    /**
     * 已安装游戏的记录：包名、名称、版本、安装路径，以及它在 Manifest 中登记的 appid
     * （meta-data QHOPENSDK_APPID）作为 id。未安装时返回 null。
     */
    public static GameApp getGameApp(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            GameApp app = new GameApp();
            app.setPackageName(packageName);
            app.setVersionCode(info.versionCode);
            app.setVersionName(info.versionName);
            app.setSourceDir(appInfo.sourceDir);
            app.setLocal(true);
            CharSequence label = pm.getApplicationLabel(appInfo);
            app.setAppName(label == null ? "" : label.toString());
            Bundle meta = appInfo.metaData;
            Object appId = meta == null ? null : meta.get(SuspendConfig.ExtraKeys.APP_ID);
            if (appId != null) {
                app.setId(String.valueOf(appId));
            }
            return app;
        } catch (PackageManager.NameNotFoundException e) {
            SuspendLog.info(TAG, "not installed: " + packageName);
        } catch (Exception e) {
            SuspendLog.logException(TAG, e);
        }
        return null;
    }
}
