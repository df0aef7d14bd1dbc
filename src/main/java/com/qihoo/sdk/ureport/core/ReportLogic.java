/*
 * Sends one role or event record to a report server, but only when its data has changed or a
 * resend is flagged. storage() adds the event name and a device block to the caller's map.
 * compareOldData() then checks the gzip-compressed JSON against the copy saved under "DK" and
 * fills incrementalData. upload() first requests a host list from the check endpoint when none was
 * saved within the last hour, and the check response always leads on to uploadData(). Upload
 * failures go to delayUpSvrStart(), which works through the saved IPs and triggers uploadData()
 * again through a main-looper Handler. All state is static and set by storage(), so storage() must
 * run before any other path.
 */
package com.qihoo.sdk.ureport.core;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.sdk.ureport.network.QHttpClient;
import com.qihoo.sdk.ureport.network.QHttpClientImpl;
import com.qihoo.sdk.ureport.network.QResponse;
import com.qihoo.sdk.ureport.utils.JsonUtil;
import com.qihoo.sdk.ureport.utils.QLOG;
import com.qihoo.sdk.ureport.utils.SPHelper;
import com.qihoo.sdk.ureport.utils.UReportUtils;
import com.qihoo360.ld.sdk.LDSdk;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportLogic {
    private static final String TAG = "ReportLogic";
    private static final String HTTP_STR = "http://";
    private static final String HTTP_GAMEBOX = "stats.example";
    /**
     * Default upload address, used when nothing is saved under "ur_url_cur".
     */
    private static final String HTTP_URL = "http://" + HTTP_GAMEBOX
            + "/7/role/rolerecord";
    /**
     * Appended to a bare IP from the saved list to build an alternate upload URL.
     */
    private static final String HTTP_PATH = "/7/role/rolerecord";
    private static final String CHECK_URL = "http://" + HTTP_GAMEBOX
            + "/7/message/netcfg";
    /**
     * Written back as "ur_url_cur" whenever the IP list is saved or the rotation through it is
     * exhausted.
     */
    private static final String HOST_URL = "http://" + HTTP_GAMEBOX
            + "/7/role/rolerecord";

    /**
     * Rebuilt on every getRealUrl call; the upload response is decoded with whatever key the
     * latest call produced.
     */
    private static String desKey;
    private static String desCheckKey;

    private static Context ctx;
    private static final int DELAYFLAG = 100;

    /**
     * Base64 text with default flags, line breaks included, of the gzip-compressed record JSON;
     * sent as the "role" parameter.
     */
    private static String incrementalData;

    /**
     * Rebuilt on each storage call; a DELAYFLAG message runs uploadData on the main thread.
     */
    private static Handler delayHandler;

    private static QHttpClient.RequestHandler handler = new QHttpClient.RequestHandler() {
        @Override
        public void onFinish(QResponse response, String tag) {
            String key;
            if ("upload".equals(tag)) {
                int code = response.getStatusCode();

                // A 200 reply is decoded with desKey. errno 0 clears the resend markers, while any
                // other errno, unparsable JSON or a non-200 status hands off to delayUpSvrStart.
                if (code == 200) {
                    QLOG.debug(TAG, "result = " + response.getBody());
                    key = UReportUtils
                            .parseResult(response.getBody(), desKey);
                    QLOG.debug(TAG, "encode result = " + key);
                    int errno = -999;
                    try {
                        JSONObject rst = new JSONObject(key);
                        errno = rst.getInt("errno");
                        if (errno == 0) {
                            // 数据上行成功
                            Log.i("UPE", "upload success");
                            clearDelayTime();
                        } else {
                            Log.i("UPE", "upload error , errno = " + errno);
                            // 延时上行
                            delayUpSvrStart();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.i("UPE", "upload error , msg = "
                                + e.getLocalizedMessage());
                        delayUpSvrStart();
                    }
                } else {
                    Log.i("UPE", "upload error, response.getStatusCode() = "
                            + response.getStatusCode());
                    delayUpSvrStart();
                }
            } else if ("check".equals(tag)) {
                int code = response.getStatusCode();
                if (code == 200) {
                    QLOG.debug(TAG, "result check = " + response.getBody());
                    key = UReportUtils.parseResult(response.getBody(),
                            desCheckKey);
                    QLOG.debug(TAG, "encode result check = " + key);
                    // 获取IP地址
                    int errno;
                    try {
                        JSONObject rst = new JSONObject(key);
                        errno = rst.getInt("errno");
                        if (errno == 0) {
                            // 数据检查成功
                            JSONObject data = rst.getJSONObject("data");
                            JSONObject hosts = data.getJSONObject("hosts");
                            // A missing hosts entry throws JSONException and lands in the catch
                            // below.
                            JSONArray ips = hosts
                                    .getJSONArray("next.gamebox.360.cn");
                            QLOG.debug(TAG, "ips = " + ips.toString());
                            if (ips != null && ips.length() > 0) {
                                saveIps(ips.toString(), ips.length());
                            }
                            QLOG.debug(TAG, "ip check end");
                        } else {
                            QLOG.debug(TAG, "check ip errno != 0");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        QLOG.debug(TAG, "check ip errno");
                    }
                } else {
                    QLOG.debug(TAG, "check ip errno");
                }
                uploadData();
            }
        }

        // On a transport failure the upload is retried after 10 s with the same URL and no IP
        // rotation; a failed check goes straight on to the upload.
        @Override
        public void onFail(QResponse response, String tag) {
            if ("upload".equals(tag)) {
                Log.i("UPE",
                        "upload error ,msg = " + response.getErrmsg());
                // 延时上行
                delayHandler.sendEmptyMessageDelayed(DELAYFLAG, 10 * 1000);
            } else if ("check".equals(tag)) {
                QLOG.debug(TAG, "check ip error ,msg = " + response.getErrmsg());
                uploadData();
            }

        }
    };

    public static void clearParams(HashMap<String, String> params) {
    }

    /**
     * 存储数据
     *
     * @param ctx
     * @param event
     * @param eventMap
     */
    public static void storage(Context ctx, String event,
                               Map eventMap) {
        // Every other method reads this static context, so it must be set here first.
        ReportLogic.ctx = ctx;

        delayHandler = new Handler(ReportLogic.ctx.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == DELAYFLAG) {
                    uploadData();
                }
            }
        };

        QLOG.debug(TAG, "ReportLogic start");
        // The handler is already built at this point, so a null map only skips the current send.
        if (eventMap == null) {
            Log.e("UPE", "upload error, map is null");
            return;
        }
        // The caller's map is changed in place: it gets "eventname" here and "device" below.
        eventMap.put("eventname", event);
        // 设备、用户id相关信息...
        String imei = FileUtils.getDeviceId(ctx);
        String androidId = LDSdk.getAndroidId();

        QLOG.debug(TAG, "m3 ＝ " + androidId);
        String packageN = ReportLogic.ctx.getPackageName();
        JSONObject device = new JSONObject();
        try {
            device.put("m1", imei);
            device.put("m3", androidId);
            device.put("package", packageN);
            device.put("sys", "android");
            device.put("ver", "180");
            // When the package is not found, the device block keeps the fields already put and
            // lacks "vercode" and "vername".
            PackageInfo pi = ReportLogic.ctx.getPackageManager().getPackageInfo(
                    packageN, 0);
            device.put("vercode", pi.versionCode + "");
            device.put("vername", pi.versionName);
            // "appid" and "appkey" are copied into the device block and also stay at the top level
            // of the map.
            if (eventMap.containsKey("appid")) {
                device.put("appid", eventMap.get("appid"));
            }
            if (eventMap.containsKey("appkey")) {
                device.put("appkey", eventMap.get("appkey"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        eventMap.put("device", device);

        // 校验与上次数据是否相同
        if (!compareOldData(eventMap)) {
            // 数据发生过变化，添加变更数据
            upload();
        } else {
            Log.i("UPE", "data is no change");
            Log.i("UPE", "upload is stop");
        }
    }

    // 上行数据
    private static void upload() {
        // "delay_time" holds when an IP list was last saved. If it is absent or at least 3,600,000
        // ms old, a check request goes first. Example: saved 30 min ago gives 1,800,000, so the
        // upload is sent directly. Only saveIps writes this key, so while checks never succeed
        // every upload goes through the check first.
        Log.i("UPE", "upload start");
        String t = SPHelper.getValue(ctx, "delay_time");
        if (!TextUtils.isEmpty(t)) {
            Long time = Long.parseLong(t);
            Long cha = Long.valueOf(System.currentTimeMillis()) - time;
            QLOG.debug(TAG, "cha = " + cha);
            if (cha >= 60 * 60 * 1000) {
                QLOG.debug(TAG, "ip check start");
                String checkUrl = getRealCheckUrl();
                new QHttpClientImpl().execute("check", checkUrl, null, handler);
            } else {
                uploadData();
            }
        } else {
            QLOG.debug(TAG, "ip check start");
            String checkUrl = getRealCheckUrl();
            new QHttpClientImpl().execute("check", checkUrl, null, handler);
        }
    }

    private static void uploadData() {
        // The response arrives at handler under the "upload" tag.
        QLOG.debug(TAG, "upload data is " + incrementalData);
        // 获取延后的url
        String url = SPHelper.getValue(ctx, "ur_url_cur");
        if (TextUtils.isEmpty(url)) {
            url = HTTP_URL;
        }
        String httpUrl = getRealUrl(incrementalData, url);
        QLOG.debug(TAG, "realUrl = " + httpUrl);
        new QHttpClientImpl().execute("upload", httpUrl, null, handler);

        clearParams(new HashMap<String, String>());
    }

    /**
     * The signing key is built from the URL path and the first 10 digits of the millisecond clock,
     * which is whole seconds for a 13-digit value. A malformed URL leaves the path empty, so the
     * key rests on "|" plus the seconds alone. The same seconds value is sent as "jdata" next to
     * "role".
     */
    private static String getRealUrl(String jsonData, String httpUrl) {
        Map<String, Object> rolerecord = new HashMap<String, Object>();
        rolerecord.put("role", jsonData);
        QLOG.debug(TAG, "httpUrl = " + httpUrl);
        URL urlCheck = null;
        try {
            urlCheck = new URL(httpUrl);
        } catch (Exception e1) {

        }
        String pathCheck = "";
        if (urlCheck != null) {
            pathCheck = urlCheck.getPath();
        }
        QLOG.debug(TAG, "path = " + pathCheck);
        String jmResultCheck = String.valueOf(System
                .currentTimeMillis());
        if (jmResultCheck != null && jmResultCheck.length() >= 10) {
            jmResultCheck = jmResultCheck.substring(0, 10);
        }
        QLOG.debug(TAG, "jdata = " + jmResultCheck);
        desKey = UReportUtils.generateDesKey(pathCheck + "|"
                + jmResultCheck);
        QLOG.debug(TAG, "desKey = " + desKey);
        rolerecord.put("jdata", jmResultCheck);
        ArrayList<UReportUtils.UrlNameValuePair> nvp = new ArrayList<UReportUtils.UrlNameValuePair>();
        Set<String> keys = rolerecord.keySet();
        for (String key : keys) {
            // Every value put in rolerecord is a String, so the cast holds.
            UReportUtils.makePair(nvp, key, (String) rolerecord.get(key));
        }
        return UReportUtils.createSignUrl(httpUrl, nvp, null, null,
                desKey);
    }

    /**
     * Same signing scheme as getRealUrl, applied to CHECK_URL with a fixed "v" parameter. Its key
     * goes to desCheckKey, which the "check" branch of handler uses to decode the reply.
     */
    private static String getRealCheckUrl() {
        Map<String, Object> hosts = new HashMap<String, Object>();
        String v = "48501";
        hosts.put("v", v);
        URL urlCheck = null;
        try {
            urlCheck = new URL(CHECK_URL);
        } catch (Exception e1) {

        }
        String pathCheck = "";
        if (urlCheck != null) {
            pathCheck = urlCheck.getPath();
        }
        QLOG.debug(TAG, "path check = " + pathCheck);
        String jmResultCheck = String.valueOf(System
                .currentTimeMillis());
        if (jmResultCheck != null && jmResultCheck.length() >= 10) {
            jmResultCheck = jmResultCheck.substring(0, 10);
        }
        QLOG.debug(TAG, "jdata check = " + jmResultCheck);
        desCheckKey = UReportUtils.generateDesKey(pathCheck + "|"
                + jmResultCheck);
        QLOG.debug(TAG, "desCheckKey = " + desCheckKey);
        hosts.put("jdata", jmResultCheck);
        ArrayList<UReportUtils.UrlNameValuePair> nvp = new ArrayList<UReportUtils.UrlNameValuePair>();
        Set<String> keys = hosts.keySet();
        for (String key : keys) {
            UReportUtils.makePair(nvp, key, (String) hosts.get(key));
        }
        return UReportUtils.createSignUrl(CHECK_URL, nvp, null, null,
                desCheckKey);
    }

    private static void saveIps(String ips, int ipsLength) {
        // The save time is recorded so that upload() skips the check for the next hour.
        SPHelper.putValue(ctx, "delay_time",
                String.valueOf(System.currentTimeMillis()));
        QLOG.debug(TAG,
                "ip DELAY_TIME save = "
                        + String.valueOf(System.currentTimeMillis()));
        SPHelper.putValue(ctx, "ur_ips", ips);
        QLOG.debug(TAG, "ip IPS save = " + ips);
        // 存储下一个可用的进行访问
        SPHelper.putValue(ctx, "ur_ips_max", String.valueOf(ipsLength));
        QLOG.debug(TAG, "ip IPS_MAX save = "
                + String.valueOf(ipsLength));
        // 存储序列
        SPHelper.putValue(ctx, "ur_ips_cur", "0");
        // 上行
        SPHelper.putValue(ctx, "ur_url_cur", HOST_URL);
    }

    // 清除延时上行记录
    private static void clearDelayTime() {
        SPHelper.putValue(ctx, "DLST1", "");
        SPHelper.putValue(ctx, "DLST2", "");
    }

    /**
     * 校验data是否相同
     *
     * @param map
     * @return true:相同，不进行上行；false:不相同，需要上行
     */
    private static boolean compareOldData(Map map) {
        // Flag 2 is NO_WRAP, so the stored "DK" text has no line breaks and compares exactly.
        // incrementalData re-encodes the same bytes with flag 0, which adds line breaks. There are
        // three outcomes: no stored copy means store and send; a different copy means store and
        // send; the same copy with both DLST markers set means resend. Otherwise the method
        // returns true and nothing is sent.
        String json = JsonUtil.toJSONString(map);
        QLOG.debug(TAG, "new json is " + json);
        byte[] des = UReportUtils.getGZipCompressed(json);
        String jsonBase64 = new String(Base64.encode(des,
                2));
        String oldData = SPHelper.getValue(ctx, "DK");
        if (TextUtils.isEmpty(oldData)) {
            QLOG.debug(TAG, "old json is null");
            QLOG.debug(TAG, "incremental json is " + json);
            clearDelayTime();
            incrementalData = new String(Base64.encode(
                    Base64.decode(jsonBase64.getBytes(), 2),
                    0));
            // "DK" is updated before the send result is known, so a failed send of this data is
            // not caught by the change check later.
            SPHelper.putValue(ctx, "DK", jsonBase64);
            return false;
        }
        if (!TextUtils.isEmpty(oldData) && !jsonBase64.equals(oldData)) {
            clearDelayTime();
            // The decompression only feeds the log; on IOException incrementalData is still set to
            // the same value.
            try {
                QLOG.debug(
                        TAG,
                        "old json is "
                                + new String(
                                UReportUtils.getGZipUncompress(

                                        Base64.decode(oldData.getBytes(),
                                                2)

                                )));

                incrementalData = new String(Base64.encode(
                        Base64.decode(jsonBase64.getBytes(), 2),
                        0));
            } catch (IOException e) {
                QLOG.debug(TAG, "old json is null");
                QLOG.debug(TAG, "incremental json is " + json);
                incrementalData = new String(Base64.encode(
                        Base64.decode(jsonBase64.getBytes(), 2),
                        0));
                e.printStackTrace();
            }

            SPHelper.putValue(ctx, "DK", jsonBase64);
            return false;
        } else if (!TextUtils.isEmpty(oldData)
                && !TextUtils.isEmpty(SPHelper.getValue(ctx, "DLST1")) && !TextUtils
                .isEmpty(SPHelper.getValue(ctx, "DLST2"))) {
            clearDelayTime();
            incrementalData = new String(Base64.encode(
                    Base64.decode(oldData.getBytes(), 2),
                    0));
            return false;
        }
        return true;
    }

    // 延时上行
    private static void delayUpSvrStart() {
        QLOG.debug(TAG, "delay service start");
        String tempCu = SPHelper.getValue(ctx, "ur_ips_cur");
        if (!TextUtils.isEmpty(tempCu)) {

            Long cu = Long.parseLong(tempCu);
            QLOG.debug(TAG, "ip cu get = " + cu);
            String tempMx = SPHelper.getValue(ctx, "ur_ips_max");
            if (!TextUtils.isEmpty(tempMx)) {
                Long mx = Long.parseLong(tempMx);
                QLOG.debug(TAG, "ip mx get = " + mx);

                if (cu >= mx) {
                    // 全部访问完成
                    SPHelper.putValue(ctx, "ur_ips_cur", "0");
                    SPHelper.putValue(ctx, "ur_url_cur", HOST_URL);
                    // 延时30秒后进行上传
                    QLOG.debug(TAG, "ip mx DELAYFLAG,30*1000");
                    delayHandler.sendEmptyMessageDelayed(DELAYFLAG, 30 * 1000);
                } else {
                    cu++;
                    SPHelper.putValue(ctx, "ur_ips_cur", String.valueOf(cu));
                    String ips = SPHelper.getValue(ctx, "ur_ips");
                    try {
                        JSONArray ips_json = new JSONArray(ips);
                        if (cu - 1 >= 0) {
                            String cip = ips_json.get((int) (cu - 1))
                                    .toString();
                            QLOG.debug(TAG, "ip cip index = " + (cu - 1));
                            QLOG.debug(TAG, "ip cip = " + cip);
                            if (!TextUtils.isEmpty(cip)) {
                                SPHelper.putValue(ctx, "ur_url_cur",
                                        HTTP_STR + cip + HTTP_PATH);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    delayHandler.sendEmptyMessage(DELAYFLAG);
                }
            } else {
                // With no saved length or index there is nothing to rotate through, so the same
                // URL is retried after 30 s.
                delayHandler.sendEmptyMessageDelayed(DELAYFLAG, 30 * 1000);
            }
        } else {
            delayHandler.sendEmptyMessageDelayed(DELAYFLAG, 30 * 1000);
        }
    }

}
