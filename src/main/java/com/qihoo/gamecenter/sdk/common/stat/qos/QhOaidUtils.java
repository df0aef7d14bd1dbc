/*
 * Obtains and caches the OAID and the M2 value from QHStatAgent. asyncOaid initialises LDSdk and,
 * on API 23 and above, requests the OAID through a callback that stores it in the static sQoaid
 * and in SensitivePrefs. Both getters prefer values from UserInfoStore's sessionStore when it
 * exists and otherwise fall back to the static caches. getOaidFromSdk therefore returns null until
 * the callback has filled sQoaid.
 */
package com.qihoo.gamecenter.sdk.common.stat.qos;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.account.session.UserInfoStore;
import com.qihoo.gamecenter.debug.QhSdkToggle;
import com.qihoo.gamecenter.sdk.common.analytics.StatHelper;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.gamecenter.sdk.common.utils.SensitivePrefs;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo360.ld.sdk.DeviceIdCallback;
import com.qihoo360.ld.sdk.DeviceIdInfo;
import com.qihoo360.ld.sdk.LDConfig;
import com.qihoo360.ld.sdk.LDSdk;

public class QhOaidUtils {

    private static final String TAG = "QhOaidUtils";
    /**
     * Written by the OAID callback in asyncOaid and null until then.
     */
    public static String sQoaid;
    /**
     * Starts empty so that getQdasM2 fetches the value on first use.
     */
    public static String sQdasM2 = "";

    // 异步获取oaid
    public static void asyncOaid(final Context context) {
        SdkLog.logDebug(TAG, "oaid start");
        try {
            // init runs on every call, before the early-return check, so the SDK is configured
            // even when an OAID is already cached.
            init(context);
            SdkLog.logDebug(TAG, "oaid value:" + sQoaid);
            // Only a cached value longer than four characters counts as known; a shorter one
            // triggers a new request.
            if (!TextUtils.isEmpty(sQoaid) && sQoaid.length() > 4) {
                return;
            }
            SdkLog.logDebug(TAG, "oaid 6.0 start");
            if (Build.VERSION.SDK_INT < 23) {
                SdkLog.logDebug(TAG, "6.0以下 return");
                return;
            }
            SdkLog.logDebug(TAG, "QosSdk.getDeviceIdsAsync start");
            // The result arrives later through onValue and nothing is returned here. An empty OAID
            // in the callback leaves both the cache and the preferences untouched.
            LDSdk.getOAID(new DeviceIdCallback() {
                @Override
                public void onValue(DeviceIdInfo info) {
                    SdkLog.logDebug(TAG, "QosSdk.getDeviceIdsAsync end:" + info);
                    if (info != null) {
                        if (!TextUtils.isEmpty(info.getOAID())) {
                            sQoaid = info.getOAID();
                            if (!TextUtils.isEmpty(sQoaid)) {
                                SensitivePrefs.setOaid(context, sQoaid);
                            }
                        }
                    }
                }
            });
        } catch (Throwable e) {
            // Catching Throwable stops errors, not only exceptions, from the identifier library
            // from reaching the caller.
            SdkLog.logDebug(TAG, "asyncOaid wrong");
            SdkLog.logDebug(TAG, "asyncOaid wrong:" + e.toString());
        }
    }

    // 同步获取oaid
    public static String getOaidFromSdk() {
        SdkLog.logDebug(TAG, "getOaidFromSdk start");
        // While no session store exists, the static cache answers; once one exists, its value is
        // returned and sQoaid is ignored.
        if (UserInfoStore.getInstance().sessionStore == null) {
            try {
                SdkLog.logDebug(TAG, "getOaidFromSdk 111:" + sQoaid);
                return sQoaid;
            } catch (Exception e) {
                e.printStackTrace();
                SdkLog.logDebug(TAG, "getOaidFromSdk 444444");
                return null;
            }
        } else {
            SdkLog.logDebug(TAG, "getOaidFromSdk 2222:");
            String oaid = UserInfoStore.getInstance().sessionStore.getOaid();
            SdkLog.logDebug(TAG, "getOaidFromSdk 3333:" + oaid);
            return oaid;
        }
    }

    public static String getQdasM2(Context context) {
        if (UserInfoStore.getInstance().sessionStore == null) {
            try {
                // The value is fetched once and kept. A fetch that throws returns null and leaves
                // the cache empty, so the next call tries again.
                if (TextUtils.isEmpty(sQdasM2)) {
                    sQdasM2 = QHStatAgent.getM2(context);
                }

                return sQdasM2;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return UserInfoStore.getInstance().sessionStore.getQdasM2();
        }
    }


    public static void init(Context context) {
        // The app key is read from StatHelper on each call, and logging is enabled only when the
        // debug toggle says so.
        LDConfig config = new LDConfig().setAppkey(StatHelper.appKey);
        if (QhSdkToggle.getInstance().isLog()) {
            config.enableLog();
        }
        LDSdk.init(context, config);
    }
}
