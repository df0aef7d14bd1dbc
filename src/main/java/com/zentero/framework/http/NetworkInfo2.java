package com.zentero.framework.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.ProxyInfo;

import com.zentero.framework.Logger;

/**
 * 网络连接状态及系统(APN)代理
 */
public class NetworkInfo2 {
    private static final String TAG = "NetworkInfo2";

    private String proxyHost;
    private String proxyPort;

    public NetworkInfo2(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            ProxyInfo proxy = cm == null ? null : cm.getDefaultProxy();
            if (proxy != null && proxy.getHost() != null && proxy.getPort() > 0) {
                proxyHost = proxy.getHost();
                proxyPort = String.valueOf(proxy.getPort());
            }
        } catch (Exception e) {
            Logger.log(TAG, e);
        }
    }

    /**
     * @return 代理主机, 无代理时为null
     */
    public String getProxyHost() {
        return proxyHost;
    }

    /**
     * @return 代理端口, 有代理主机时必为数字
     */
    public String getProxyPort() {
        return proxyPort;
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            Logger.log(TAG, e);
            return false;
        }
    }
}
