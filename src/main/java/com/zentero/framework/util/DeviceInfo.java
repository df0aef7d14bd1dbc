package com.zentero.framework.util;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.zentero.framework.Logger;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 设备标识信息: 取不到(无权限或无此硬件)时返回空串
 */
public final class DeviceInfo {
    private static final String TAG = "DeviceInfo";

    private DeviceInfo() {
    }

    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            Logger.log(TAG, "getImei: " + e);
            return "";
        }
    }

    public static String getImsi(Context context) {
        return FileUtils.getImsi(context);
    }

    @SuppressWarnings("deprecation")
    public static String getDeviceSerial() {
        String serial = null;
        try {
            serial = Build.getSerial();
        } catch (Exception e) {
            Logger.log(TAG, "getSerial: " + e);
        }
        if (serial == null || Build.UNKNOWN.equals(serial)) {
            serial = Build.SERIAL;
        }
        return serial == null || Build.UNKNOWN.equals(serial) ? "" : serial;
    }

    /**
     * @return 第一个非回环的IPv4地址
     */
    public static String getIpAddress() {
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces != null && interfaces.hasMoreElements()) {
                Enumeration<InetAddress> addresses = interfaces.nextElement().getInetAddresses();
                while (addresses.hasMoreElements()) {
                    InetAddress address = addresses.nextElement();
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(TAG, "getIpAddress: " + e);
        }
        return "";
    }
}
