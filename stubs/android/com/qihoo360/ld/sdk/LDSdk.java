package com.qihoo360.ld.sdk;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the device-id SDK (outside SDK, small working replacement). It computes the ids from
 * the device it runs on: the Android ID from the secure settings, the serial from Build, and an OAID
 * as a name-based UUID of the device's Android ID and build fingerprint, so one device always gets
 * the same OAID. There is no vendor OAID service behind it.
 */
public class LDSdk {

    private static final String TAG = "LDSdk";

    private static Context appContext;
    private static LDConfig config;

    public static synchronized void init(Context context, LDConfig ldConfig) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        config = ldConfig != null ? ldConfig : new LDConfig();
        log("init appkey=" + config.appkey);
    }

    /**
     * Answers on a worker thread, as the SDK does; before init the answer carries no OAID.
     */
    public static void getOAID(final DeviceIdCallback callback) {
        if (callback == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                String oaid = computeOaid();
                log("getOAID " + oaid);
                callback.onValue(new DeviceIdInfo(oaid));
            }
        }, "ld-oaid").start();
    }

    /**
     * The device's Android ID, or "" when the SDK is not initialised or the device has none.
     */
    public static String getAndroidId() {
        Context context = appContext;
        if (context == null) {
            return "";
        }
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Throwable e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getSerial() {
        try {
            return Build.getSerial();
        } catch (Throwable e) {
            // Reading the serial needs READ_PRIVILEGED_PHONE_STATE on newer systems.
            return Build.UNKNOWN;
        }
    }

    private static String computeOaid() {
        if (appContext == null) {
            return null;
        }
        String seed = getAndroidId() + "|" + Build.FINGERPRINT + "|" + Build.MODEL;
        return UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static void log(String msg) {
        LDConfig c = config;
        if (c != null && c.logEnabled && !TextUtils.isEmpty(msg)) {
            Log.d(TAG, msg);
        }
    }
}
