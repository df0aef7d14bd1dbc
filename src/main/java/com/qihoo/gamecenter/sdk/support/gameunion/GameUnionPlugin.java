package com.qihoo.gamecenter.sdk.support.gameunion;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.support.config.SupportConfig;

import java.util.HashMap;

/**
 * Hands a link to the partner app that owns it: the server init's deep-link white list
 * (deep_link: scheme -> package) names the apps; a link whose scheme is listed opens in that app
 * when it is installed. Anything else is left to the caller (false).
 */
public class GameUnionPlugin {

    private static final String TAG = "GameUnionPlugin";

    public static boolean loadUrl(Activity activity, String url) {
        return tryOpen(activity, url);
    }

    public static boolean tryOpen(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        HashMap<String, String> whitelist = SupportConfig.getDeeplinkWhitelist(context);
        if (TextUtils.isEmpty(scheme) || whitelist == null || !whitelist.containsKey(scheme)) {
            return false;
        }
        String pkg = whitelist.get(scheme);
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            SdkLog.logDebug(TAG, pkg, " not installed for ", url);
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.setPackage(pkg);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            SdkLog.logError(TAG, "open ", url, " in ", pkg, " failed: ", e);
            return false;
        }
    }
}
