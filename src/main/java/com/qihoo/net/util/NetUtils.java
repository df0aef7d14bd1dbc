/*
 * Checks the active network through the ConnectivityManager taken from AppContextHolder's context.
 * getActiveNetworkInfo2 supplies the NetworkInfo that the checks read. The Wi-Fi check falls back
 * to an Ethernet check, so a connected wired network also counts. Metering is read only on API 16
 * and later.
 */
package com.qihoo.net.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.qihoo.download.common.AppContextHolder;

public class NetUtils {
    private static final String TAG = "NetUtils";

    /**
     * If info is not a connected Wi-Fi network, this ignores info and tests the active network for
     * Ethernet. So passing null while Ethernet is active returns true.
     */
    public static boolean isWifiConnected(NetworkInfo info) {
        boolean isWifiConnected = false;
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected()) {
            isWifiConnected = true;
        }

        if (!isWifiConnected) {
            isWifiConnected = isEthernetConnected();
        }

        return isWifiConnected;
    }

    /**
     * Only the active network is examined; an Ethernet link that is not the active network gives
     * false.
     */
    public static boolean isEthernetConnected() {
        boolean isEthernetConnected = false;
        NetworkInfo ethernetInfo = getActiveNetworkInfo2();
        if (ethernetInfo != null &&
                ethernetInfo.getType() == ConnectivityManager.TYPE_ETHERNET &&
                ethernetInfo.isConnected()) {
            isEthernetConnected = true;
        }

        return isEthernetConnected;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static boolean isActiveNetworkMetered() {
        boolean isActiveNetworkMetered = false;
        ConnectivityManager cm = (ConnectivityManager) AppContextHolder.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Below JELLY_BEAN, isActiveNetworkMetered is unavailable, so the result stays false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            isActiveNetworkMetered = cm.isActiveNetworkMetered();
        }

        return isActiveNetworkMetered;
    }

    public static boolean isNetworkConnected() {
        boolean connected = false;
        NetworkInfo info = getActiveNetworkInfo2();
        if (info != null && info.isConnected()) {
            connected = true;
        }

        return connected;
    }

    public static boolean isWifiOrEthernetConnected() {
        return isWifiConnected(getActiveNetworkInfo2());
    }

    /**
     * This is null when no network is active, and each caller in this class checks for null.
     */
    public static NetworkInfo getActiveNetworkInfo2() {
        return ((ConnectivityManager) AppContextHolder.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }
}
