/*
 * Captures the SDK level and the lowercased product, model, manufacturer and display build strings
 * once, at class load, into static final fields. Static predicates match those fields against
 * fixed device names or SDK-level ranges, so callers can branch on specific hardware or releases.
 * Besides the predicates, it formats the current Wi-Fi IPv4 address, resolves a URL's host to an
 * address, reads a system property through reflection and picks a contacts activity for one
 * device. Nothing changes after class load, and the private constructor leaves the class usable
 * only through its static members.
 */
package com.qihoo.gamecenter.sdk.suspend.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.suspend.constants.SuspendLog;

import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;

/**
 * 设备信息工具类
 */
public class DeviceUtils {

    private static final String TAG = "Launcher.DeviceUtils";

    /**
     * Android系统版本
     */
    public static final int SDK_VERSION = Build.VERSION.SDK_INT;

    /**
     * Android系统定制商
     */
    private static final String PRODUCT = Build.PRODUCT.toLowerCase();
    /**
     * 设备型号
     */
    public static final String MODEL = Build.MODEL.toLowerCase();
    /**
     * 设备厂商
     */
    private static final String MANUFACTURER = Build.MANUFACTURER.toLowerCase();

    /**
     * 系统版本信息（版本号）
     */
    private static final String DISPLAY = Build.DISPLAY.toLowerCase();
    
    private DeviceUtils() {
    }

    /**
     * 记录设备信息
     */
    public static void logDeviceInfo() {
        // Logs the lowercased values rather than the raw build strings; DISPLAY is not part of the
        // line.
        SuspendLog.info(TAG,
                "PRODUCT = " + PRODUCT
                + ", MODEL = " + MODEL
                + ", MANUFACTURER = " + MANUFACTURER);
    }

    /**
     * Get Local Ip Address
     * 
     * @param context
     * @return
     */
    public static String getLocalIpAddress(Context context) {
        // The address comes only from the current Wi-Fi connection, so an address on another
        // network interface is never reported.
        WifiManager wifiManager = (WifiManager) context
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String ipStr = "";
        String ip = String.format("%d.%d.%d.%d", (ipAddress & 0xff),
                (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff),
                (ipAddress >> 24 & 0xff));
        try {
			// The argument is a dotted numeric literal, so getByName only parses it and does no
			// name lookup; the host address comes back in the same dotted form, and "" is returned
			// if parsing throws.
			InetAddress add = InetAddress.getByName(ip);
			ipStr = add.getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
        return ipStr;
    }
    
    
    /**
     * get Host Ip Address
     * 
     * @param url host url
     * @return host ip address
     */
    public static String getHostAddressFromUrl(String url) {
        String ip = "";
        try {
            // A malformed URL, a host that does not resolve and any other exception are all caught
            // below, and the result stays "".
            URL u = new URL(url);
            
            // For a host name rather than a numeric address this performs a DNS lookup, so the
            // call can block on the network.
            InetAddress add = InetAddress.getByName(u.getHost());
            ip = add.getHostAddress();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ip;
    }

    /**
     * True on API levels below 12.
     */
    public static boolean isBeforeHoneycombMr1() {
        return SDK_VERSION < Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    /**
     * MODEL, PRODUCT, MANUFACTURER and DISPLAY are lowercased at class load, so every literal
     * compared with equals, startsWith or contains in these checks must be lowercase, or it can
     * never match.
     */
    public static boolean isMe860() {
        return MODEL.startsWith("me860");
    }

    public static boolean isMe865() {
        return MODEL.startsWith("me865");
    }

    public static boolean isYulong() {
        return MANUFACTURER.equalsIgnoreCase("yulong");
    }

    public static boolean isMz606() {
        return MODEL.startsWith("mz606");
    }

    public static boolean isMeizuM9() {
        // Both the product and the model substring must match; the product alone is not enough.
        return PRODUCT.contains("meizu_m9") && MODEL.contains("m9");
    }

    public static boolean isMeizuMx() {
        return PRODUCT.contains("meizu_mx");
    }

    public static boolean isAmoiN8xx() {
        // Exact matches against three full model names, not prefixes, so a longer model name with
        // extra text does not match.
        return "amoi n826".equalsIgnoreCase(MODEL)
                || "amoi n821".equalsIgnoreCase(MODEL)
                || "amoi n820".equalsIgnoreCase(MODEL);
    }

    public static boolean isDeovoV5() {
        return MODEL.equalsIgnoreCase("deovo v5");
    }

    public static boolean isZteBlade() {
        // Requires both the manufacturer and a model substring, unlike the prefix checks above
        // that look only at the model.
        return MANUFACTURER.equals("zte") && MODEL.contains("blade");
    }

    public static boolean isU8800() {
        return MODEL.startsWith("u8800");
    }

    public static boolean isMb525() {
        return MODEL.startsWith("mb525");
    }

    public static boolean isMb526() {
        return MODEL.startsWith("mb526");
    }

    public static boolean isMe525() {
        return MODEL.startsWith("me525");
    }

    public static boolean isMe526() {
        return MODEL.startsWith("me526");
    }

    public static boolean isMt15i() {
        return MODEL.startsWith("mt15i");
    }

    // MIUI是小米自己集成的Android系统，是基于AOSP的另一套UI风格
    public static boolean isMiui() {
        // True if the display string contains either substring; indexOf >= 0 is the same test as
        // contains.
        return DISPLAY.toLowerCase().contains("miui")
                || DISPLAY.toLowerCase().indexOf("mione") >= 0;
    }

    public static boolean isMiOne() {
        return MODEL.startsWith("mi-one");
    }

    public static boolean isMiOneAndroid10() {
        // True only at API level 10, so the same model on any other level gives false here while
        // isMiOne still gives true.
        return MODEL.startsWith("mi-one")
                && SDK_VERSION == Build.VERSION_CODES.GINGERBREAD_MR1;
    }

    public static boolean isGtS5830() {
        return MODEL.equalsIgnoreCase("gt-s5830");
    }

    public static boolean isGtS5830i() {
        return MODEL.equalsIgnoreCase("gt-s5830i");
    }

    public static boolean isGtP1000() {
        return MODEL.equalsIgnoreCase("gt-p1000");
    }

    public static boolean isGalaxyNexusJellyBean() {
        // The mixed-case literal still matches the lowercased MODEL because equalsIgnoreCase is
        // used; the API level must be exactly 16.
        return MODEL.equalsIgnoreCase("Galaxy Nexus")
                && SDK_VERSION == Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean isSamsungI9300() {
        // equals works here only because both literals are lowercase, matching the lowercased
        // fields.
        return MANUFACTURER.equals("samsung") && MODEL.equals("gt-i9300");
    }

    public static boolean isHtcHd2() {
        return MANUFACTURER.equals("htc") && MODEL.contains("hd2");
    }

    public static boolean isHtcOneX() {
        return MANUFACTURER.equals("htc") && MODEL.contains("htc one x");
    }

    public static boolean isGtI9100() {
        return MANUFACTURER.equals("samsung") && MODEL.equals("gt-i9100");
    }

    public static boolean isIceCreamSandwich() {
        return SDK_VERSION >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isHtcDevice() {
        // Looks only at the model string, for either of two substrings, so it can be true whatever
        // the manufacturer is.
        return MODEL.contains("htc") || MODEL.contains("desire");
    }

    public static boolean isHtcDesire() {
        return MANUFACTURER.equals("htc") && MODEL.equals("htc desire");
    }

    public static boolean isKindleFire() {
        return MODEL.contains("kindle fire");
    }

    public static boolean isNotKindleFire() {
        return !isKindleFire();
    }

    public static boolean isLgP970() {
        return MODEL.startsWith("lg-p970");
    }

    public static boolean isLephone() {
        return PRODUCT.contains("lephone");
    }

    public static boolean isHoneycomb() {
        // True for API levels 11 to 13; 14 and above fall to isIceCreamSandwich instead.
        return SDK_VERSION >= Build.VERSION_CODES.HONEYCOMB
                && SDK_VERSION < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isEclair() {
        // An exact level, 7, as isFroyo is exactly 8; neither is a lower bound like isJellyBean or
        // isIceCreamSandwich.
        return SDK_VERSION == Build.VERSION_CODES.ECLAIR_MR1;
    }

    public static boolean isFroyo() {
        return SDK_VERSION == Build.VERSION_CODES.FROYO;
    }

    public static boolean isZteU880() {
        return MANUFACTURER.equals("zte") && MODEL.contains("zte-u v880");
    }

    public static ComponentName resolveContactsComponent(String action,
            String uriStr) {
        // An explicit component is returned only when all three hold: this one device,
        // ACTION_VIEW, and exactly the platform contacts URI.
        if (isZteU880() && Intent.ACTION_VIEW.equals(action)
                && "content://com.android.contacts/contacts".equals(uriStr))
            return new ComponentName("com.android.contacts",
                    "com.android.contacts.DialtactsContactsEntryActivity");
        // Null for every other device, action or URI.
        return null;
    }

    public static boolean isJellyBean() {
        return SDK_VERSION >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static String getSystemProperty(String sPropName) {
        // "unknown" is the result both for a null or empty name and for any reflective failure.
        String strResult = "unknown";
        if (TextUtils.isEmpty(sPropName)) {
            return strResult;
        }
        try {
            // SystemProperties is not public API, so it is looked up by name and its one-argument
            // get is called reflectively.
            Class<?> systemPropClass = Class
                    .forName("android.os.SystemProperties");
            Method paramsMethod = systemPropClass.getMethod("get", String.class);
            // get is static, so the class object passed as the receiver is ignored; a failed
            // lookup, invoke or cast is swallowed below and leaves "unknown".
            strResult = (String) paramsMethod.invoke(systemPropClass, sPropName);
        }
        catch (Exception igonre) {
            // ignore
        }
        return strResult;
    }

    public static boolean isJellyBeanMr1() {
        // 17 is the level right after JELLY_BEAN (16), so this is true on 17 and later.
        return SDK_VERSION >= 17;
    }
}
