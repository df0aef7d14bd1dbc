package com.qihoo.sdk.report.upload;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.sdk.report.QHStatAgent;
import com.qihoo.sdk.report.common.FileHelper;
import com.qihoo.sdk.report.common.OaidHelper;
import com.qihoo.sdk.report.common.SpHelper;
import com.qihoo.sdk.report.common.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Builds and sends the activation, retention and event reports. A report counts as delivered when
 * the server answers 200 with errno 0; post throws otherwise.
 */
public final class ReportUploader
{
    public static final String TAG = "ReportUploader";

    private static final int TIMEOUT_MS = 15000;
    /** activeType of the first activation report; 2 is retention, 3 a re-report with new device ids. */
    private static final int ACTIVE_TYPE_ACTIVE = 1;
    private static final int ACTIVE_TYPE_PERIOD = 3;

    private static ReportUploader instance;

    /** A request body with its content type. */
    public static final class Request
    {
        final byte[] body;
        final String contentType;

        Request(byte[] body, String contentType)
        {
            this.body = body;
            this.contentType = contentType;
        }
    }

    private ReportUploader()
    {
    }

    public static synchronized ReportUploader getInstance()
    {
        if (instance == null)
        {
            instance = new ReportUploader();
        }
        return instance;
    }

    public static String buildKey(String prefix, ReportType reportType)
    {
        return prefix + "_" + reportType.keySuffix;
    }

    /**
     * The activation report: app, device ids and device, plus how many seconds it waited for an id.
     */
    public static JSONObject buildActiveJson(int waitCount, Context context, ReportType reportType) throws JSONException
    {
        JSONObject json = new JSONObject();
        json.put("activeType", ACTIVE_TYPE_ACTIVE);
        json.put("type", reportType.type);
        json.put("appkey", nonNull(FileUtils.getAppKey(context)));
        json.put("pkg", context.getPackageName());
        try
        {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            json.put("vername", nonNull(pi.versionName));
            json.put("vercode", pi.versionCode);
        }
        catch (Exception e)
        {
            // the own package is always there
        }
        json.put("m2", QHStatAgent.getM2(context));
        json.put("oaid", OaidHelper.getOaid());
        json.put("imei", Utils.getImei(context));
        json.put("androidId", Utils.getAndroidId(context));
        json.put("brand", nonNull(Build.BRAND));
        json.put("model", nonNull(Build.MODEL));
        json.put("os", nonNull(Build.VERSION.RELEASE));
        json.put("waitCount", waitCount);
        json.put("time", System.currentTimeMillis());
        return json;
    }

    public static Request buildRequest(Context context, String json)
    {
        return new Request(json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    /**
     * Posts the request; throws IOException unless the server took it (200 with errno 0).
     */
    public static void post(Request request, String url) throws IOException
    {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try
        {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", request.contentType);
            OutputStream out = conn.getOutputStream();
            try
            {
                out.write(request.body);
            }
            finally
            {
                out.close();
            }
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK)
            {
                throw new IOException("http " + code + " from " + url);
            }
            String answer = FileHelper.read(conn.getInputStream());
            int errno;
            try
            {
                errno = new JSONObject(answer).optInt("errno", -1);
            }
            catch (JSONException e)
            {
                throw new IOException("bad answer from " + url + ": " + answer);
            }
            if (errno != 0)
            {
                throw new IOException("errno " + errno + " from " + url);
            }
        }
        finally
        {
            conn.disconnect();
        }
    }

    /**
     * The first activation report (period false) or a re-report now that the device shows an
     * Android ID or IMEI (period true). A delivered report stores its success times; a failed one
     * is logged and left for the next trigger.
     */
    public static void uploadActive(int waitCount, String url, Context context, ReportType reportType, boolean period)
    {
        try
        {
            JSONObject json = buildActiveJson(waitCount, context, reportType);
            json.put("activeType", period ? ACTIVE_TYPE_PERIOD : ACTIVE_TYPE_ACTIVE);
            Utils.log(TAG, "uploadActive json: " + json);
            post(buildRequest(context, json.toString()), url);
            long now = System.currentTimeMillis();
            if (!period)
            {
                SpHelper.putLong(null, context, buildKey("KEY_UPLOAD_SUCCESS_TIME_v1", reportType), now);
            }
            if (!TextUtils.isEmpty(json.optString("androidId")))
            {
                SpHelper.putLong(null, context, buildKey("KEY_UPLOAD_HAS_ANDROID_ID_SUCCESS_TIME_v1", reportType), now);
            }
            if (!TextUtils.isEmpty(json.optString("imei")))
            {
                SpHelper.putLong(null, context, buildKey("KEY_UPLOAD_HAS_IMEI_SUCCESS_TIME_v1", reportType), now);
            }
            Utils.log(TAG, "upload active success");
        }
        catch (Throwable t)
        {
            Utils.logError(TAG, "uploadActive", t);
        }
    }

    public static void uploadPeriodActive(String url, Context context, ReportType reportType)
    {
        uploadActive(0, url, context, reportType, true);
    }

    private static String nonNull(String s)
    {
        return s == null ? "" : s;
    }
}
