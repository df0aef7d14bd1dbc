package com.zentero.framework.location;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.qihoo360.ld.sdk.LDSdk;
import com.zentero.framework.Logger;
import com.zentero.framework.MD5;
import com.zentero.framework.http.AsyncHttpClient;
import com.zentero.framework.http.BaseHttpRequest;
import com.zentero.framework.http.RequestHandle;
import com.zentero.framework.http.RequestParams;
import com.zentero.framework.http.response.TextResponseHandler;
import com.zentero.framework.util.DeviceInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionRequest {
    public static final String POSITION_URL = "http://content.payservice.example/index/position";
    public static final int TIMEOUT_MS = 15 * 1000;
    public static final String TAG = "b";
    private static String deviceHash = "";

    public static void requestPosition(final Context context, final TextResponseHandler textHandler, final String appid, final String appkey, final String secret) {
        final BaseHttpRequest<RequestHandle> httpRequest = new AsyncHttpClient(context);

        final String url = buildUrl(context, POSITION_URL, false);
        httpRequest.setTimeout(TIMEOUT_MS);

        String wifiMac = "";
        try {
            if (isMobileConnected(context)) {
                wifiMac = getWifiInfo(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        String wifiScan = "";
        try {
            if (isWifiOn(context)) {
                wifiScan = getScanResultsString(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String btname = "";
        try {
            String currbt = getCellInfo(context);
            if (currbt != null) {
                btname = currbt;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        RequestParams params = new RequestParams();
        params.putParam("wm", wifiMac);
        params.putParam("wf", wifiScan);
        params.putParam("bt", btname);// 基站参数
        params.putParam("ie", DeviceInfo.getImei(context));
        params.putParam("im", DeviceInfo.getImsi(context));
        params.putParam("sm", DeviceInfo.getDeviceSerial());
        params.putParam("ip", DeviceInfo.getIpAddress());
        params.putParam("t", String.valueOf(System.currentTimeMillis()));
        params.putParam("ad", "1");

        params.putParam("md", Build.MODEL);
        params.putParam("os", Build.VERSION.RELEASE);

        LinkedHashMap<String, String> stringParams = params.getStringParams();
        List<String> l = new ArrayList<String>(stringParams.keySet());
        Collections.sort(l);

        StringBuilder sb = new StringBuilder();
        String value;
        for (String key : l) {
            value = stringParams.get(key);
            if (!TextUtils.isEmpty(value)) {
                sb.append(key).append('=').append(value).append('&');
            }
        }
        sb.deleteCharAt(sb.length() - 1);

        String sign = MD5.getMD5(sb.toString() + secret);
        sb.append("&").append("sign").append('=').append(sign);

        RequestParams p = new RequestParams();
        p.putParam("secure_paras", DesCipher.encryptString(sb.toString(), appkey));

        p.putParam("appid", appid);

        httpRequest.post(url, p, new TextResponseHandler() {
            @Override
            public void onSuccess(Header[] headers, String response) {
                if (response == null) {
                    onFailed(8);
                    return;
                }
                JSONObject jsonObject = null;
                try {

                    jsonObject = new JSONObject(DesCipher.decryptString(response, appkey));
                    Logger.log("LocationRequest onSuccess",jsonObject.toString());
                } catch (Exception e) {
                    onFailed(8);
                    return;
                }
                String result = jsonObject.optString("result_code");
                if (!"0000".equals(result)) { //result_code非0000，表达报错
                    try {
                        int code = Integer.valueOf(result);
                        onFailed(code);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }

                JSONObject record = null;
                try {
                    record = jsonObject.getJSONObject("record");
                } catch (JSONException e) {
                    e.printStackTrace();
                    onFailed(8);
                    return;
                }
                if (record != null) {
                    textHandler.onSuccess(headers, record.toString());
                } else {
                    onFailed(8);
                }
            }

            @Override
            public void onFailed(int errorMsg) {
                textHandler.onFailed(errorMsg);
            }
        });
    }

    private static String getCellInfo(Context context) {
        int cell_rssi = PrefsHelper.readInt(context, PrefsHelper.PRE_CELL_RSSI_KEY, 50);
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String cellOperator = getCellOperator(telephonyManager);
        CellLocation cellLocation = telephonyManager.getCellLocation();
        if (cellLocation == null) {
            return null;
        }
        if (cellLocation instanceof GsmCellLocation) {
            GsmCellLocation gsmCellLocation = (GsmCellLocation) cellLocation;
            if (cellOperator == null) {
                return null;
            }
            int cid = gsmCellLocation.getCid();
            int lac = gsmCellLocation.getLac();
            if (!isValidCellValue(cid) || !isValidCellValue(lac)) {
                return null;
            }
            if (cid == 0 && lac == 0) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(cellOperator).append(",").append(lac).append(",").append(cid)
                    .append(",").append(cell_rssi);
            return sb.toString();
        } else if (cellLocation instanceof CdmaCellLocation) {
            CdmaCellLocation cdmaCellLocation = (CdmaCellLocation) cellLocation;
            if (cellOperator == null) {
                return null;
            }
            int systemId = cdmaCellLocation.getSystemId();
            int networkId = cdmaCellLocation.getNetworkId();
            int bsid = cdmaCellLocation.getBaseStationId();
            if (!isValidCellValue(systemId) || !isValidCellValue(networkId)
                    || !isValidCellValue(bsid)) {
                return null;
            }
            if (systemId == 0 && networkId == 0 && bsid == 0) {
                return null;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(cellOperator).append(",").append(systemId).append(",")
                    .append(networkId).append(",").append(bsid).append(",")
                    .append(cell_rssi);
            return sb.toString();
        }
        return null;
    }

    public static String getWifiInfo(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return getWifiSignature(MacAddress.normalizeMac(wifiInfo.getBSSID()), wifiInfo.getRssi());
    }

    public static String getNetworkName(final Context context) {
        String networkType = null;
        if (context != null) {
            networkType = DeviceInfo.getImei(context);
            if (TextUtils.isEmpty(networkType)) {
                networkType = DeviceInfo.getDeviceSerial();
            }
        }

        if (TextUtils.isEmpty(networkType)) {
            networkType = "default";
        }
        return networkType;
    }

    public static String getScanResultsString(final Context context) {
        ArrayList<ScanResult> list = listWifiScans(context);
        StringBuilder sb = new StringBuilder();
        String mac = "";
        for (ScanResult item : list) {
            mac = getWifiSignature(item.BSSID, item.level);
            sb.append(mac).append("+");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    public static ArrayList<ScanResult> listWifiScans(final Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return (ArrayList<ScanResult>) wifiManager.getScanResults();
    }

    public static boolean isMobileConnected(final Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifi.isConnected()) {
            return true;
        }
        return false;
    }

    public static boolean isWifiOn(final Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        return wifiManager.isWifiEnabled();
    }

    public static String buildUrl(Context context, String url, boolean sec) {
        return url + "/platform/" + "YOUR_APP_ID"
                + "?" + buildQuery(context, sec);
    }

    public static String buildQuery(final Context context, boolean sec) {
        if (TextUtils.isEmpty(deviceHash)) {
            String imei = getNetworkName(context);
            String android_id = getAndroidId(context);
            String serial = getSerial();
            String s = imei + android_id + serial;
            if (!TextUtils.isEmpty(s)) {
                deviceHash = MD5.getMD5(s);
            }
        }
        StringBuilder qurey = new StringBuilder();
        qurey.append("dev=").append(deviceHash);
        qurey.append("&version=").append("254");
        qurey.append("&appver=").append("111");
        qurey.append("&os=").append("android");

        long now = System.currentTimeMillis();
        if (sec) {
            now = now / 1000;
        }
        qurey.append("&ts=").append(String.valueOf(now));
        return qurey.toString();
    }

    public static String getSerial() {
        String serial = LDSdk.getSerial();

        return serial;
    }

    public static String getAndroidId(Context context) {
        String android_id = LDSdk.getAndroidId();

        return android_id;
    }

    public static String getWifiSignature(String mac, int rssi) {
        final StringBuilder sb = new StringBuilder();
        mac = MacAddress.normalizeMac(mac);
        return sb.append(mac).append(formatRssi(rssi)).toString();
    }

    public static String formatRssi(int rssi) {
        String rssiStr = "";
        final int level = Math.abs(rssi);
        if (level < 1) {
            rssiStr = "00";
        } else if (level < 10) {
            rssiStr = "0" + level;
        } else if (level < 100) {
            rssiStr = String.valueOf(level);
        } else {
            rssiStr = "99";
        }
        return rssiStr;
    }

    private static String getCellOperator(TelephonyManager telephonyManager) {
        String operator = "";
        try {
            String netOp = telephonyManager.getNetworkOperator();
            int mcc = 0, mnc = 0;
            if (netOp != null && netOp.length() >= 5) {
                mcc = Integer.parseInt(netOp.substring(0, 3));
                mnc = Integer.parseInt(netOp.substring(3));
            }
            if (mcc == 0 && mnc == 0) {//return null if both mcc && mnc are 0
                return null;
            }
            StringBuilder sb = new StringBuilder();
            sb.append(mcc).append(",").append(mnc);
            operator = sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return operator;
    }

    private static boolean isValidCellValue(int value) {
        if (value != -1 && value != Integer.MAX_VALUE && value != 268435455) {
            return true;
        }
        return false;
    }
}
