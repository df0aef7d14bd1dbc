package com.qihoo.gamecenter.sdk.support.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.PreferenceUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

/**
 * Keeps the apps the server init lists (packages): the whole list and those installed on this
 * phone, comma-separated in the default preferences.
 */
public class PackageHelper {

    private static final String TAG = "PackageHelper";

    public void updatePackages(String[] packages, Activity activity) {
        if (activity == null || packages == null) {
            return;
        }
        PackageManager pm = activity.getPackageManager();
        StringBuilder all = new StringBuilder();
        StringBuilder installed = new StringBuilder();
        for (String pkg : packages) {
            if (TextUtils.isEmpty(pkg)) {
                continue;
            }
            all.append(pkg).append(",");
            try {
                pm.getPackageInfo(pkg, 0);
                installed.append(pkg).append(",");
            } catch (PackageManager.NameNotFoundException e) {
                // not on this phone
            }
        }
        SdkLog.logDebug(TAG, "support packages: ", all, " installed: ", installed);
        PreferenceUtils.putString(activity, "support_packages", all.toString());
        PreferenceUtils.putString(activity, "installed_support_packages", installed.toString());
    }
}
