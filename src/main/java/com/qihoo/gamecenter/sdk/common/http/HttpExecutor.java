/*
 * Wraps an OkHttp client to offer synchronous GET and form POST, a multipart upload, and
 * synchronous or asynchronous file download. GET and POST go through executeWithRetry, which runs
 * doGet or postFormInternal once. If that result is not an error_code 0 JSON with content and
 * DomainHostManager reports the URL hijacked, it runs them again with the host swapped for a
 * backup IP. Both builders finish in handleCall, which executes the call, maps the HTTP code or
 * exception to a numeric state and message, decodes the body and wraps all three with
 * JsonUtils.toJsonString. Cookies captured by a successful call are kept on the instance and sent
 * by addDefaultHeaders on its next request, and the static clients and directories are built at
 * class load.
 */
package com.qihoo.gamecenter.sdk.common.http;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.gamecenter.sdk.common.ErrorMessages;
import com.qihoo.gamecenter.sdk.common.LoginStat;
import com.qihoo.gamecenter.sdk.common.account.PassportUrlBuilder;
import com.qihoo.gamecenter.sdk.common.domain.DomainHostManager;
import com.qihoo.gamecenter.sdk.common.user.PluginUser;
import com.qihoo.gamecenter.sdk.common.user.PluginUserProxy;
import com.qihoo.gamecenter.sdk.common.utils.DesCrypto;
import com.qihoo.gamecenter.sdk.common.utils.FileUtils;
import com.qihoo.gamecenter.sdk.common.utils.JsonUtils;
import com.qihoo.gamecenter.sdk.common.utils.SdkLog;
import com.qihoo.http.download.FileDownloader;
import com.qihoo.http2.TrustAllManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

import qihoohttp.okhttp3.Cache;
import qihoohttp.okhttp3.CacheControl;
import qihoohttp.okhttp3.Call;
import qihoohttp.okhttp3.Callback;
import qihoohttp.okhttp3.FormBody;
import qihoohttp.okhttp3.Headers;
import qihoohttp.okhttp3.HttpUrl;
import qihoohttp.okhttp3.Interceptor;
import qihoohttp.okhttp3.MediaType;
import qihoohttp.okhttp3.MultipartBody;
import qihoohttp.okhttp3.OkHttpClient;
import qihoohttp.okhttp3.Request;
import qihoohttp.okhttp3.RequestBody;
import qihoohttp.okhttp3.Response;

/**
 * HTTP 请求封装类。支持 GET、POST 表单提交、文件上传与下载，域名被劫持时使用备用 IP 重试一次，并按 decodeFlag 解密返回数据，请求失败时封装错误信息返回给调用方。
 */
public class HttpExecutor {
    private static final String LOG_TAG = "OkHttpExecuter";
    private static final String MULTIPART_CONTENT_TYPE = "multipart/form-data";
    private static final MediaType PNG_MEDIA_TYPE = MediaType.parse("image/png");
    /**
     * Fixed boundary string that uploadFile writes into its multipart Content-Type header.
     */
    private static final String MULTIPART_BOUNDARY = "7cd4a6d158c";

    /**
     * These paths call LoginStat.getAppContext() during class initialization, so LoginStat must
     * already hold a context before HttpExecutor is first used.
     */
    private static final String HTTP_CACHE_DIR = getFilesDirPath() + "httpCache" + File.separator;
    /**
     * Downloads are named here as md5(url) plus the URL's extension; getDownloadPath, downloadFile
     * and downloadToFile all build their default paths under it.
     */
    private static final String DOWNLOAD_DIR = getFilesDirPath() + "download" + File.separator;

    /**
     * Applied to the connect, write and read timeouts of all three clients built in this class:
     * DEFAULT_CLIENT, SSL_CLIENT and the per-retry https client.
     */
    private static final int TIMEOUT_SECONDS = 15;
    /**
     * Mode values passed to executeWithRetry and handleCall; executeWithRetry also compares
     * against the literal 1 in places, which equals MODE_POST.
     */
    private static final int MODE_GET = 2;
    private static final int MODE_POST = 1;
    /**
     * Shared by every instance and by the static download methods; built once in the static block.
     */
    private static final OkHttpClient DEFAULT_CLIENT;

    private TrustAllManager trustManager;

    /**
     * Built lazily by getSslClient and then shared across instances; doGet and postFormInternal
     * use it instead of DEFAULT_CLIENT when their isUseCache flag is true.
     */
    private static OkHttpClient SSL_CLIENT = null;

    /**
     * Used for DomainHostManager lookups and FileUtils.isReportEnabled checks; the private no-arg
     * constructor leaves it null.
     */
    private Context context;

    public HttpExecutor(Context context) {

        this.context = context;

    }

    // 初始化 OkHttp客户端
    static {

        // 创建缓存目录
        File fileCache = new File(HTTP_CACHE_DIR);

        // Static initializers run in textual order, so HTTP_CACHE_DIR and DOWNLOAD_DIR are already
        // set when this block runs.
        if (!fileCache.exists()) {
            fileCache.mkdirs();
        }

        // 创建文件下载目录
        File fileDownload = new File(DOWNLOAD_DIR);
        if (!fileDownload.exists()) {
            fileDownload.mkdirs();
        }

        // RetryInterceptor receives STATE_RETRY, whose value is 2, so a non-2xx response is
        // retried up to twice, three attempts in all; the disk cache limit is 100 * 1024 * 1024 =
        // 104,857,600 bytes.
        DEFAULT_CLIENT = new OkHttpClient.Builder().connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS).readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(new RetryInterceptor(HttpExecutor.STATE_RETRY)). // 添加自定义拦截器
                cache(new Cache(new File(HTTP_CACHE_DIR), 100 * 1024 * 1024)) // 设置缓存目录
                .build();
    }

    /**
     * Passes a null parser and a null decodeFlag, so the default parser reads the body and
     * handleCall applies the passport-URL step instead of key decryption; the result is
     * handleCall's JSON envelope.
     */
    public String getText(String url) {
        return get2(url, null);
    }

    /**
     * A non-empty decodeFlag becomes the key for DesCrypto.decryptBase64 on the response body in
     * handleCall.
     */
    public String get2(String url, String decodeFlag) {

        return getParsed(url, null, decodeFlag);
    }

    /**
     * Callbacks for the asynchronous downloadFile; after the checks pass, each call is posted to
     * FileUtils.getMainHandler(), but the empty-URL and bad-scheme failures are invoked directly
     * on the caller's thread.
     */
    public interface DownloadCallback {
        public void onFailure2(IOException e);

        public void onSuccess(String filePath);

        /**
         * total is the body's contentLength, current the bytes written so far, and percentage
         * their integer ratio times 100.
         */
        public void onProgress(Call call,long total,long current,int percentage);
    }

    public interface StringCallback {

        void onError(Exception e);

        void onSuccess(String data);
    }

    /**
     * Mutable boolean box, false until setValue is called, for passing a flag by reference.
     */
    public static class BooleanHolder {
        private boolean value = false;

        public boolean getValue() {
            return value;
        }

        public void setValue(boolean value) {
            this.value = value;
        }
    }

    /**
     * Downloads to the MD5-named path under DOWNLOAD_DIR with caching off, so any existing copy is
     * fetched again.
     */
    public static void downloadFile(final String url, final DownloadCallback callback) {
        downloadFile(url, null, false, callback);
    }

    public static void downloadFile(final String url, boolean useCache, final DownloadCallback callback) {
        downloadFile(url, null, useCache, callback);
    }

    /**
     * Validates its inputs, may return an existing file, then enqueues a GET on DEFAULT_CLIENT and
     * writes the body on OkHttp's callback thread. When useCache is true the MD5-named cache file
     * is checked before filePath, so a cached copy wins over an existing file at filePath.
     */
    public static void downloadFile(final String url, final String filePath, boolean useCache,
            final DownloadCallback callback) {

        // A null callback is the only case that is thrown rather than reported through the
        // callback.
        if (callback == null) {
            throw new NullPointerException("HttpDownloadCallback 不能为空");
        }

        if (TextUtils.isEmpty(url)) {
            callback.onFailure2(new IOException("下载URL不能为空"));
            return;
        }

        if (!(url.startsWith("http://") || url.startsWith("https://"))) {
            callback.onFailure2(new IOException(url + " 不是有效的URL"));
            return;
        }

        String name = getFileExtension(url);

        final String cacheFilePath =  DOWNLOAD_DIR + md5(url).toLowerCase() + name;

        if (useCache) {
            File file = new File(cacheFilePath);
            if (file.exists()) {
                // 如果使用缓存目录，并且文件存在，返回路径
                callback.onSuccess(cacheFilePath);
                return;
            } else if (!TextUtils.isEmpty(filePath) && new File(filePath).exists()) {
                // 设置文件路径，并判断文件是否存在，如果存在则返回文件路径
                callback.onSuccess(filePath);
                return;
            }
        }

        CacheControl.Builder cacheBuilder = new CacheControl.Builder();

        // With useCache false the request tells OkHttp to neither reuse nor store a cached
        // response; with true the client's disk cache may answer it.
        if (!useCache) {
            cacheBuilder.noCache(); // 不使用缓存
            cacheBuilder.noStore(); // 不存储响应信息
        }

        CacheControl cacheControl = cacheBuilder.build();

        Request request = new Request.Builder().cacheControl(cacheControl). // 设置缓存规则
                url(url).get().build();

        DEFAULT_CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                e.printStackTrace();
                // Results are posted through FileUtils.getMainHandler(), so callback methods run
                // on that handler's thread and not on OkHttp's.
                FileUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure2(e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, Response response) {

                // Only exactly 200 counts as success here; other 2xx codes such as 206 are
                // reported as failures.
                if (response.code() != 200) {
                    FileUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure2(new IOException("下载失败：" + response.toString()));
                        }
                    });

                    return;
                }

                // 下载成功，将字节保存到本地文件
                String finalPath;
                // An explicit filePath overrides the cache path, and the file is written in place,
                // without a temporary name.
                if (TextUtils.isEmpty(filePath)) {
                    finalPath = cacheFilePath;
                } else {
                    finalPath = filePath;
                }

                InputStream is = response.body().byteStream();

                try {
                    FileOutputStream fos = new FileOutputStream(new File(finalPath));
                    long contentLength = response.body().contentLength();
                    byte[] buffer = new byte[2048];
                    int len;

                    // 当前已下载字节数
                    long currentLength = 0;
                    // 用于记录上次的百分比状态，防止频繁调用更新UI
                    int percentageStatus = 0;
                    while ((len = is.read(buffer)) != -1) {
                        fos.write(buffer, 0, len);
                        currentLength += len;
                        // Example: for a 1,000,000-byte body, after five 2048-byte reads
                        // currentLength is 10,240, so (int)(10,240 / 1,000,000 * 100) = 1.
                        int percentage = (int)(currentLength * 1.0F / contentLength * 100.0F);
                        // Progress is posted only when the integer percentage changes, so a large
                        // download sends about one update per percent instead of one per 2048-byte
                        // read.
                        if (percentageStatus != percentage) {
                            percentageStatus = percentage;
                            final long finalCurrentLength = currentLength;
                            final int finalPercentage = percentage;
                            FileUtils.getMainHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onProgress(call, contentLength, finalCurrentLength, finalPercentage);
                                }
                            });
                        }
                    }
                    // The streams are closed on this path only; onSuccess is posted after
                    // fos.close() returns, so the file is complete when the callback sees it.
                    fos.flush();
                    is.close();
                    fos.close();

                    FileUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(finalPath);
                        }
                    });

                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed write deletes the partial file, so a later useCache call cannot
                    // mistake it for a finished download.
                    new File(finalPath).delete();
                    FileUtils.getMainHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure2(e);
                        }
                    });
                }
            }
        });
    }

    /**
     * Same as the three-argument form with useCache false, so any existing file at filePath is
     * deleted and downloaded again.
     */
    public static String downloadToFile(String url, String filePath) {
        return downloadToFile(url, filePath, false);
    }

    /**
     * 下载文件
     * 
     * @param url
     *            下载地址
     * @param filePath
     *            文件保存地址
     * @param useCache
     *            是否使用缓存
     * @return String，下载完成返回指定的目标路径，否则返回为null
     */
    public static String downloadToFile(String url, String filePath, boolean useCache) {

        if (TextUtils.isEmpty(url)) {
            return null;
        }

        // filePath is required here, unlike downloadFile, which can fall back to the cache path.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        } else {
            try {
                File saveFile = new File(filePath);
                // Parent directories are created only when the target does not yet exist, and the
                // method returns null if they still do not exist; exceptions here are printed and
                // the download goes on.
                if (!saveFile.exists()) {
                    // 创建所有的文件夹
                    File dir = saveFile.getParentFile();
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }

                    // 判断文件夹是否创建成功
                    dir = saveFile.getParentFile();
                    if (!dir.exists()) {
                        return null;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        String name = getFileExtension(url);
        final String cacheFilePath = DOWNLOAD_DIR + md5(url).toLowerCase() + name;

        // 如果指定了路径则直接使用该路径，否则使用 cacheFilePath
        String targetFilePath;
        if (TextUtils.isEmpty(filePath)) {
            targetFilePath = cacheFilePath;
        } else {
            targetFilePath = filePath;
        }

        // 删除临时文件
        File tempFile = new File(targetFilePath + ".temp");
        // A leftover .temp file from an interrupted run is removed so the new body starts from an
        // empty file.
        if (tempFile.exists()) {
            tempFile.delete();
        }

        // 如果目标文件已存在

        File targetFile = new File(targetFilePath);

        // With useCache true an existing target is returned without any network request; otherwise
        // it is deleted before downloading.
        if (targetFile.exists()) {

            if (useCache) {
                return targetFilePath;
            } else {
                // 删除已存在的目标文件
                targetFile.delete();
            }
        }

        // 判断远程服务器是否有指定URL地址的资源文件
        long resourceLength = FileDownloader.getContentLength(url);

        // The size is probed before the GET is sent; a zero or negative length ends with null.
        if (resourceLength <= 0L) {
            return null;
        }

        CacheControl.Builder cacheBuilder = new CacheControl.Builder();

        if (!useCache) {
            cacheBuilder.noCache(); // 不使用缓存
            cacheBuilder.noStore(); // 不存储响应信息
        }

        CacheControl cacheControl = cacheBuilder.build();

        Request request = new Request.Builder().cacheControl(cacheControl). // 设置缓存规则
                url(url).get().build();

        try {
            // Runs synchronously on the calling thread through DEFAULT_CLIENT, so its retry
            // interceptor applies to this request.
            Response response = DEFAULT_CLIENT.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            InputStream is = response.body().byteStream();

            // Writing to a .temp name and renaming only after the whole body is written keeps
            // partial data out of targetFilePath.
            FileOutputStream fos = new FileOutputStream(new File(targetFilePath + ".temp"));

            byte[] buffer = new byte[2048];
            int len;

            while ((len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
            }
            fos.flush();
            is.close();
            fos.close();

            File fileTemp = new File(targetFilePath + ".temp");

            // renameTo can return false, for example across filesystems; that case returns null,
            // and the .temp file stays until the next call deletes it.
            if (fileTemp.exists() && fileTemp.renameTo(new File(targetFilePath))) {
                // 下载成功
                return targetFilePath;
            } else {
                // 下载失败,未找到临时文件或重命名失败

                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            // 下载失败

            File fileTemp = new File(targetFilePath + ".temp");
            if (fileTemp.exists()) {
                fileTemp.delete();
            }

            return null;
        } catch (Exception e) {

            // 下载失败

            File fileTemp = new File(targetFilePath + ".temp");
            if (fileTemp.exists()) {
                fileTemp.delete();
            }

            return null;
        }

    }

    /**
     * Returns the app's internal files directory with a trailing separator, so callers can append
     * a subdirectory name directly, as the directory fields do.
     */
    public static String getFilesDirPath() {
        return LoginStat.getAppContext().getFilesDir().getAbsolutePath() + File.separator;
    }

    /**
     * Rewrites each outgoing request's host to the backup IP while sending the original domain in
     * the Host header. Only the client from useIpForHttps installs it, so the swap happens at send
     * time while the Request keeps the domain. replaceFirst treats oldHost as a regex, in which
     * each dot matches any character.
     */
    private class HostIpInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl httpUrl = request.url();
            String oldUrl = httpUrl.toString();

            String oldHost = httpUrl.host();

            // Looked up again for every request; when it returns null the request goes out
            // unchanged.
            String newIP = DomainHostManager.getInstance(context).getHostIp(oldUrl);

            SdkLog.logVerbose(LOG_TAG, "origin url:" + oldUrl + "   origin host:" + oldHost);

            Request.Builder newBuilder = request.newBuilder();

            if (newIP != null) {

                String newUrl = oldUrl.replaceFirst(oldHost, newIP);

                newBuilder.url(newUrl);
                String host = oldHost;
                // 重要 增加原始 host 头
                newBuilder.header("Host", host);

                SdkLog.logVerbose(LOG_TAG, "the host has replaced with ip " + newIP);
            } else {
                SdkLog.logVerbose(LOG_TAG, "can't get the ip , can't replace the host");
            }

            Request newRequest = newBuilder.build();
            SdkLog.logVerbose(LOG_TAG, "newUrl:" + newRequest.url());

            return chain.proceed(newRequest);
        }
    }

    /**
     * Plain GET with the cache flag off, so DEFAULT_CLIENT is used; parser and decodeFlag pass
     * through to handleCall.
     */
    public String getParsed(String url, ResponseParser parser, String decodeFlag) {

        return getParsedCached(url, parser, decodeFlag, false);
    }

    /**
     * isSafeActivity and isUseCache are accepted but not forwarded; the call behaves exactly like
     * getParsed.
     */
    @Deprecated
    public String getLegacy(String url, ResponseParser parser, boolean isSafeActivity, String decodeFlag,
            boolean isUseCache) {

        return getParsedCached(url, parser, decodeFlag, false);
    }

    /**
     * isUseCache true sends the request through the shared SSL_CLIENT instead of DEFAULT_CLIENT.
     */
    public String getParsedCached(String url, ResponseParser parser, String decodeFlag, boolean isUseCache) {
        return executeWithRetry(MODE_GET, url, parser, null, null, decodeFlag, isUseCache);
    }

    /**
     * States of executeWithRetry's loop: FIRST_TRY runs the normal request, RETRY the backup-IP
     * request, and FAILED leads to DONE, which exits. STATE_RETRY's value 2 is also
     * RetryInterceptor's retry count, and STATE_FIRST_TRY is the state in the empty-URL result.
     */
    private final static int STATE_FIRST_TRY = 1, // 第一次尝试
            STATE_RETRY = 2, // 重试
            STATE_FAILED = 3, STATE_DONE = 4;

    /**
     * post 以表单形式提交信息
     * 
     * @param url
     * @param parameter
     * @return
     */
    public String postForm(String url, Map<String, String> parameter) {
        return postForm(url, parameter, null);
    }

    /**
     * A non-empty decodeFlag makes handleCall DES-decrypt the body with it.
     */
    public String postForm(String url, Map<String, String> parameter, String decodeFlag) {
        return postForm(url, null, parameter, decodeFlag);
    }

    /**
     * A fresh header map is passed because addDefaultHeaders writes its defaults into whatever map
     * it receives.
     */
    public String postForm(String url, ResponseParser parser, Map<String, String> parameter, String decodeFlag) {
        return postForm(url, parser, new HashMap<String, String>(), parameter, decodeFlag);
    }

    public String postForm(String url, ResponseParser parser, Map<String, String> parameter, String decodeFlag,
            boolean isUseCache) {
        return postForm(url, parser, new HashMap<String, String>(), parameter, decodeFlag, isUseCache);
    }

    public String postForm(String url, ResponseParser parser, Map<String, String> customHeaders,
            Map<String, String> parameter, String decodeFlag) {
        return postForm(url, parser, customHeaders, parameter, decodeFlag, false);
    }

    /**
     * needUseSafeHttps becomes executeWithRetry's isUseCache flag, which only picks SSL_CLIENT
     * over DEFAULT_CLIENT; customHeaders is filled in place with the default headers.
     */
    public String postForm(String url, ResponseParser parser, Map<String, String> customHeaders,
            Map<String, String> parameter, String decodeFlag, boolean needUseSafeHttps) {

        return executeWithRetry(MODE_POST, url, parser, customHeaders, parameter, decodeFlag, needUseSafeHttps);
    }

    /**
     * Runs the request at most twice. Example: the first GET returns an envelope with error_code 2
     * and isHijacked(url) is true, so doGet runs again with the backup IP; that result has
     * error_code 0 and non-empty content, so state goes to DONE and the second result is returned.
     * If the first result is good or the URL is not hijacked, the first result is returned; after
     * a retry, the retry's result is returned whatever it holds.
     */
    private String executeWithRetry(int mode, String url, ResponseParser parser,
            Map<String, String> customHeaders, Map<String, String> parameter, String decodeFlag, boolean isUseCache) {

        if (TextUtils.isEmpty(url)) {
            // An empty URL returns at once with state 1 and sends no request.
            return JsonUtils.toJsonString(STATE_FIRST_TRY, "url cannot be empty", "");
        }

        String httpResult = null;

        int state = STATE_FIRST_TRY; // 标记当前状态

        // The loop is left only from DONE; every other branch sets a new state and loops again.
        while (true) {

            if (mode == MODE_GET) {
                SdkLog.logDebug(LOG_TAG, "syncGet(while true) -- url = " + url + "  state = " + state);
            } else if (mode == 1) {
                SdkLog.logDebug(LOG_TAG, "syncPost(while true) -- url = " + url + "  state = " + state);
            }

            if (STATE_FIRST_TRY == state) {

                if (mode == MODE_GET) {
                    httpResult = doGet(url, parser, false, decodeFlag, isUseCache);
                } else if (mode == 1) {
                    httpResult = postFormInternal(url, parser, customHeaders, parameter, false, decodeFlag, isUseCache);
                }

                try {
                    // A result that fails to parse, including a null one, is reported as an event
                    // and then falls through to the hijack check, just like a non-zero error_code.
                    JSONObject jo = new JSONObject(httpResult);
                    int error_code = jo.optInt("error_code", -1);
                    String content = jo.optString("content", "");
                    if (error_code == 0) {
                        // 解析成功
                        if (!TextUtils.isEmpty(content)) {
                            // 数据返回成功
                            state = STATE_DONE;
                            continue;
                        }
                    }

                } catch (Exception e) {

                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("url", url);
                    params.put("exceptionMsg", e.getMessage());

                    LoginStat.onEvent(null, "sdk_690_okhttp_host_hijack_result_ecception", params);

                    SdkLog.logDebug(LOG_TAG, "判断是否被域名劫持时 - e.getMessage() = " + e.getMessage());

                    e.printStackTrace();

                }

                // Only a hijacked URL triggers the backup-IP attempt; an exception from
                // DomainHostManager is printed and treated as not hijacked.
                try {

                    // 判断是否被劫持
                    if (DomainHostManager.getInstance(context).isHijacked(url)) {
                        state = STATE_RETRY;
                        continue;
                    }

                } catch (Throwable e) {

                    e.printStackTrace();
                }
                // 未被劫持，结束重试
                state = STATE_DONE;
            } else if (STATE_RETRY == state) {

                // 第一次请求失败，使用备用IP尝试一次
                if (mode == MODE_GET) {
                    httpResult = doGet(url, parser, true, decodeFlag, isUseCache);
                } else if (mode == MODE_POST) {
                    httpResult = postFormInternal(url, parser, customHeaders, parameter, true, decodeFlag, isUseCache);
                }

                // In every RETRY path httpResult keeps the retry's value; STATE_FAILED only
                // changes the state on the way to DONE.
                if (TextUtils.isEmpty(httpResult)) {
                    state = STATE_FAILED;
                    continue;
                }

                try {
                    JSONObject jo = new JSONObject(httpResult);
                    int error_code = jo.optInt("error_code", -1);
                    String content = jo.optString("content", "");
                    if (error_code == 0) {
                        // 解析成功
                        if (TextUtils.isEmpty(content)) {
                            state = STATE_FAILED;
                            continue;
                        }
                        // 数据返回成功
                        state = STATE_DONE;
                    } else {
                        // 数据解析失败
                        state = STATE_FAILED;
                        continue;
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    state = STATE_FAILED;
                    continue;
                }
            } else if (STATE_FAILED == state) {
                // 对于最终失败结果，由于没有注明状态，无法判断结果数据是否是成功返回数据
                state = STATE_DONE;

            } else {
                break; // 退出
            }
        }

        return httpResult;
    }

    /**
     * Builds a no-cache GET with the default headers, and isUseCache picks SSL_CLIENT.
     * isSafeActivity, true only on the retry, targets the backup IP: plain http URLs get the IP in
     * the URL and the domain in a Host header. https URLs keep their URL and go through a one-off
     * client whose interceptor swaps the host and whose verifier checks the certificate against
     * the domain.
     */
    private String doGet(String url, ResponseParser parser, boolean isSafeActivity, String decodeFlag,
            boolean isUseCache) {

        // requestUrl is what handleCall uses for events, logs and the passport check; the real
        // target is whatever is set on requestBuilder.
        String requestUrl = url;

        CacheControl.Builder cacheBuilder = new CacheControl.Builder();
        cacheBuilder.noCache(); // 不使用缓存
        cacheBuilder.noStore(); // 不存储响应信息
        CacheControl cacheControl = cacheBuilder.build();

        Request.Builder requestBuilder = new Request.Builder().cacheControl(cacheControl) // Cache-Control
                .url(url).get(); // GET 方法

        Map<String, String> customHeaders = addDefaultHeaders(new HashMap<String, String>());

        // Headers.of throws on illegal header characters; catching it here sends the request
        // without any of these headers instead of failing it.
        if (customHeaders != null && customHeaders.size() > 0) {
            try {
                requestBuilder.headers(Headers.of(customHeaders));
            } catch (Exception e) {
                // 请求头含有非法字符时不设置请求头
                SdkLog.logDebug(LOG_TAG, "header exe:" + e.toString());
            }
        }

        OkHttpClient client = HttpExecutor.DEFAULT_CLIENT;
        if (isUseCache) {
            client = getSslClient();
        }

        if (isSafeActivity) {

            HashMap<String, String> params = new HashMap<String, String>();

            params.put("url", url);

            try {

                String newIP = DomainHostManager.getInstance(context).getHostIp(url);

                Uri uri = Uri.parse(url);
                String oldHost = uri.getHost();

                // With no IP the request goes to the original host again and a no_ip event is sent
                // instead.
                if (!TextUtils.isEmpty(newIP)) {

                    if (!HttpUtils.isHttps(url)) {

                        String newUrl = replaceHostWithIp(requestBuilder, url, oldHost, newIP);

                        requestUrl = TextUtils.isEmpty(newUrl) ? requestUrl : newUrl;
                    } else {
                        // This client is built fresh for each https retry with its own cache but
                        // no RetryInterceptor; it replaces SSL_CLIENT even when isUseCache chose
                        // it.
                        OkHttpClient safeClient = useIpForHttps(requestBuilder, url, oldHost, newIP);
                        client = safeClient != null ? safeClient : client;
                    }

                    params.put("ip", newIP);

                    LoginStat.onEvent(null, "sdk_690_okhttp_host_hijack", params);

                } else {
                    LoginStat.onEvent(null, "sdk_690_okhttp_host_hijack_no_ip", params);
                }

            } catch (Exception e) {

                params.put("exceptionMsg", "" + e.getMessage());
                LoginStat.onEvent(null, "sdk_690_okhttp_host_hijack_ecception", params);

                SdkLog.logDebug(LOG_TAG, "域名劫持 -- e.getMessage() = " + e.getMessage());

                e.printStackTrace();
            }
        }

        return handleCall(MODE_GET, requestUrl, client.newCall(requestBuilder.build()), parser, decodeFlag);
    }

    /**
     * Joins the stored cookies into one header value, appending ';' where missing and skipping
     * empty entries and the literal "null". Example: {"a=1", "b=2;"} gives "a=1;b=2;". When
     * nothing is left, PluginUserProxy.getCookie() supplies the value.
     */
    private String addCookieHeader() {
        String cookie = "";
        if (cookies != null && cookies.length > 0) {
            for (String cook : cookies) {
                if (!TextUtils.isEmpty(cook) && !cook.equalsIgnoreCase("null")) {
                    if (!cook.endsWith(";")) {
                        cook = cook + ";";
                    }
                    cookie = cookie + cook;
                }
            }
        }

        if (TextUtils.isEmpty(cookie)) {
            cookie = PluginUserProxy.getCookie();
        }

        return cookie;
    }

    /**
     * Turns a response and its HTTP code into the content string; handleCall calls it for
     * successful and failed responses alike and uses DefaultResponseParser when none is given.
     */
    public interface ResponseParser {
        String parse(Response response, int statusCode);
    }

    /**
     * POST 请求提交表单数据
     *
     * @param url
     *            表单提交地址
     * @param parser
     *            响应解析器
     * @param customHeaders
     *            自定义请求头
     * @param formMap
     *            表单数据
     * @param isSafeActivity
     *            是否使用备用 IP 访问
     * @param decodeFlag
     *            解密所用的密钥，为空时按地址解密
     * @param isUseCache
     *            是否使用独立的 https 客户端
     * @return 请求结果
     */
    private String postFormInternal(String url, ResponseParser parser, Map<String, String> customHeaders,
            Map<String, String> formMap, boolean isSafeActivity, String decodeFlag, boolean isUseCache) {

        // 1.1.1 表单内容
        FormBody.Builder fb = new FormBody.Builder();

        // A null map becomes an empty form, so the POST still carries a body.
        formMap = formMap == null ? new HashMap<String, String>() : formMap;

        for (Map.Entry<?, ?> e : formMap.entrySet()) {
            Object kk = e.getKey();
            Object vv = e.getValue();

            // Entries whose value HttpUtils.isEmpty rejects are left out of the form
            // entirely. The keys and values are sent through string concatenation, so a null key
            // becomes "null".
            if (!HttpUtils.isEmpty(vv)) {
                fb.add(kk + "", vv + "");
            }

        }

        FormBody formBody = fb.build();

        // 1.1.2 设置 Cache-Control
        CacheControl.Builder cacheBuilder = new CacheControl.Builder();
        cacheBuilder.noCache(); // 不使用缓存
        cacheBuilder.noStore(); // 不存储响应信息
        CacheControl cacheControl = cacheBuilder.build();

        // 1.1.3 设置 URL 和请求体
        Request.Builder requestBuilder = new Request.Builder().cacheControl(cacheControl) // Cache-Control
                .url(url).post(formBody); // 表单数据

        // Defaults are merged into the caller's map, so a map passed to postForm is changed by
        // this call; a caller-supplied User-Agent, Content-Type, Accept-Encoding or Cookie takes
        // precedence.
        customHeaders = addDefaultHeaders(customHeaders);

        // 1.1.4 设置请求头
        if (customHeaders != null && customHeaders.size() > 0) {
            requestBuilder.headers(Headers.of(customHeaders));
        }

        OkHttpClient client = HttpExecutor.DEFAULT_CLIENT;
        if (isUseCache) {
            client = getSslClient();
        }

        // Same backup-IP handling as doGet; for http, url is reassigned so handleCall receives the
        // IP form.
        if (isSafeActivity) {

            HashMap<String, String> params = new HashMap<String, String>();

            params.put("url", url);

            try {

                String newIP = DomainHostManager.getInstance(context).getHostIp(url);

                Uri uri = Uri.parse(url);
                String oldHost = uri.getHost();

                if (!TextUtils.isEmpty(newIP)) {

                    if (!HttpUtils.isHttps(url)) {

                        String newUrl = replaceHostWithIp(requestBuilder, url, oldHost, newIP);

                        url = TextUtils.isEmpty(newUrl) ? url : newUrl;
                    } else {

                        OkHttpClient safeClient = useIpForHttps(requestBuilder, url, oldHost, newIP);

                        client = safeClient != null ? safeClient : client;
                    }

                    params.put("ip", newIP);

                    LoginStat.onEvent(null, "sdk_690_okhttp_host_hijack", params);

                } else {
                    LoginStat.onEvent(null, "sdk_690_okhttp_host_hijack_no_ip", params);
                }

            } catch (Exception e) {

                params.put("exceptionMsg", "" + e.getMessage());

                LoginStat.onEvent(null, "sdk_690_okhttp_host_hijack_ecception", params);

                SdkLog.logDebug(LOG_TAG, "域名劫持 -- e.getMessage() = " + e.getMessage());

                e.printStackTrace();
            }
        }

        return handleCall(MODE_POST, url, client.newCall(requestBuilder.build()), parser, decodeFlag);
    }

    /**
     * 处理请求并通过回调接口解析 HTTP 响应。
     *
     * @param mode
     *            当前请求方式（get 或 post）
     * @param url
     *            请求的 URL 地址
     * @param call
     *            已经构造好的 HTTP 调用对象
     * @param parser
     *            响应解析器，如果为 null 则使用默认解析
     */
    private String handleCall(int mode, String url, Call call, ResponseParser parser, String decodeFlag) {

        // 返回给调用方的结果状态码
        int state = 1;

        // These starting values describe a generic request failure; the branches below overwrite
        // them.
        String errorMsg = ErrorMessages.get(ErrorMessages.MessageKey.http_req_fail);
        Response response = null;

        String handleResponseException = null;
        String resultString = "";
        String errorResult = "";
        HashMap<String, String> params = new HashMap<String, String>();

        params.put("url", url);

        try {
            response = call.execute();

            int httpCode = response.code();
            // State codes: 408 gives 4, other 4xx 2, 5xx 7, anything else 1, and a successful 2xx
            // response then becomes 0. Example: a 503 sets 7 with the server-error message, and
            // because it is not successful its body is checked for an error field.
            if (httpCode >= 400 && httpCode < 500) {
                if (httpCode == 408) {
                    state = 4;
                    errorMsg = ErrorMessages.get(ErrorMessages.MessageKey.http_time_out);
                } else {
                    // 400 及其他 4xx
                    state = 2;
                    errorMsg = ErrorMessages.get(ErrorMessages.MessageKey.http_io_exception);
                }
            } else if (httpCode >= 500) {
                state = 7;
                errorMsg = ErrorMessages.get(ErrorMessages.MessageKey.http_server_error);
            } else {
                // 网络访问正常
                state = 1;
            }

            if (parser == null) {
                parser = new DefaultResponseParser();
            }

            if (response.isSuccessful()) {
                // Cookies are stored on this instance only after a successful response, and
                // addCookieHeader reads them back on this instance's next request.
                cookies = HttpUtils.getSetCookies(response);

                state = 0;
                errorMsg = ErrorMessages.get(ErrorMessages.MessageKey.http_req_success);

                // For POST, the cookies from HttpUtils.getSetCookies are replaced by the raw
                // Set-Cookie header values, so the next request's Cookie header comes from those
                // values.
                if (mode == MODE_POST) {
                    // 使用返回的 Set-Cookie 头
                    List<String> cookieList = response.headers("Set-Cookie");
                    cookies = new String[cookieList.size()];
                    cookieList.toArray(cookies);
                }
            } else {
                // 请求失败，上报给服务端
                if (FileUtils.isReportEnabled(context)) {
                    HashMap<String, String> params2 = new HashMap<String, String>();
                    params2.put("url", url);
                    params2.put("httpCode", httpCode + "");
                    params2.put("responseMessage", response.message());
                    LoginStat.onEvent(null, "sdk_690_okhttp_httpCode", params2);
                }

                // 读取服务器返回的错误信息，回显到页面
                try {
                    if (response.body() != null) {
                        String temp = response.body().string();
                        // Only bodies containing the text "error" are parsed as JSON; a non-empty
                        // error value later replaces errorMsg in the envelope.
                        if (!TextUtils.isEmpty(temp) && temp.contains("error")) {
                            JSONObject jsonObject = new JSONObject(temp);
                            errorResult = jsonObject.optString("error");
                            SdkLog.logDebug(LOG_TAG, errorResult);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The parser runs for every response that reaches this point, successful or not.
            resultString = parser.parse(response, httpCode);

            // 处理数据
            if (TextUtils.isEmpty(decodeFlag)) {
                // 如果 decodeFlag 为 null 则采用验证解密
                String tempStr = PassportUrlBuilder.encryptIfPassportUrl(url, resultString);

                // An empty result from encryptIfPassportUrl leaves the body unchanged.
                if (!TextUtils.isEmpty(tempStr)) {
                    resultString = tempStr;
                }

            } else {
                // 直接进行字段解密
                resultString = decodeWithKey(url, decodeFlag, resultString);
            }

        } catch (IllegalArgumentException e) {
            state = 6;
            errorMsg = ErrorMessages.get(ErrorMessages.MessageKey.http_illegal_args);
            e.printStackTrace();
            handleResponseException = e.toString();

        } catch (SSLPeerUnverifiedException e) {
            // SSLPeerUnverifiedException must be caught before SSLException, its superclass, or
            // Java would reject the later catch as unreachable.
            state = 9;
            errorMsg = ErrorMessages.get(ErrorMessages.MessageKey.http_ssl_peer);
            e.printStackTrace();
            handleResponseException = e.toString();

        } catch (SSLException e) {
            state = 3;
            errorMsg = ErrorMessages.get(ErrorMessages.MessageKey.http_ssl_exception);
            e.printStackTrace();
            handleResponseException = e.toString();

        } catch (ConnectTimeoutException e) {

            errorMsg = ErrorMessages.get(ErrorMessages.MessageKey.http_time_out);

            e.printStackTrace();
            handleResponseException = e.toString();
            state = 4;
        } catch (SocketTimeoutException e) {

            errorMsg = ErrorMessages.get(ErrorMessages.MessageKey.http_time_out_response);

            e.printStackTrace();
            handleResponseException = e.toString();
            state = 4;
        } catch (UnknownHostException e) {
            state = 8;
            errorMsg = ErrorMessages.get(ErrorMessages.MessageKey.http_no_network);

            e.printStackTrace();
            handleResponseException = e.toString();

        } catch (Exception e) {
            // Other exceptions keep the last state set: 0 if the failure came after a successful
            // status, or 1 if execute itself threw.
            e.printStackTrace();
            handleResponseException = e.toString();

        }

        // Exception events are sent only when FileUtils.isReportEnabled allows, like the HTTP-code
        // events above; the hijack and retry events are sent without this check.
        if((!TextUtils.isEmpty(handleResponseException)) && FileUtils.isReportEnabled(context)){
            params.put("handleResponseException",handleResponseException);
            LoginStat.onEvent(null, "sdk_690_okhttp_handle_response_exception", params);
        }

        if (!TextUtils.isEmpty(errorResult)) {
            // 使用服务器返回的错误信息
            errorMsg = errorResult;
        }
        if (mode == MODE_POST) {
            SdkLog.logVerbose(LOG_TAG, url + " - post - httpResult" + resultString);
        } else {
            SdkLog.logDebug(LOG_TAG,  url + " - get - httpResult" + resultString);
        }
        // 返回结果
        return JsonUtils.toJsonString(state, errorMsg, resultString);

    }

    // 当domain为https时使用 IP 访问
    private OkHttpClient useIpForHttps(final Request.Builder builder, String url, final String oldHost, final String newIP) {

        // Returns null for non-https URLs, so callers keep their current client. The verifier
        // checks the server certificate against oldHost rather than the IP the connection uses,
        // since the certificate names the domain.
        SdkLog.logWarn(LOG_TAG, "modifyHttpsRequestIp");

        if (HttpUtils.isHttps(url)) {
            return new OkHttpClient.Builder().connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS).readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS).cache( // 设置缓存目录
                            new Cache(new File(HTTP_CACHE_DIR), 100 * 1024 * 1024))

                    .addInterceptor(new HostIpInterceptor())
                    .hostnameVerifier(new HostnameVerifier() {

                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            // 使用 IP 访问时按原始域名校验证书
                            return HttpsURLConnection.getDefaultHostnameVerifier().verify(oldHost, session);
                        }
                    }).build();

        }
        return null;
    }

    /**
     * Delegates to the platform default verifier with the hostname OkHttp connected to; SSL_CLIENT
     * uses it.
     */
    private static class LenientHostnameVerifier implements HostnameVerifier {

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }

    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls build one client. It
     * has the same timeouts, retry interceptor and cache directory as DEFAULT_CLIENT, plus
     * LenientHostnameVerifier.
     */
    private OkHttpClient getSslClient() {

        if (SSL_CLIENT == null) {
            synchronized (HttpExecutor.class) {
                if (SSL_CLIENT == null) {
                    SSL_CLIENT = new OkHttpClient.Builder().connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                            .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS).addInterceptor(new RetryInterceptor(STATE_RETRY)). // 添加自定义拦截器
                            cache(new Cache(new File(HTTP_CACHE_DIR), 100 * 1024 * 1024)) // 设置缓存目录
                            .hostnameVerifier(new LenientHostnameVerifier()).build();
                }
            }
        }
        return SSL_CLIENT;
    }

    private SSLSocketFactory createSslFactory() {
        SSLSocketFactory sslSocketFactory = null;
        trustManager = new TrustAllManager();
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[] { trustManager }, new SecureRandom());
            sslSocketFactory = sc.getSocketFactory();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sslSocketFactory;
    }

    /**
     * Reads the whole body as a string through HttpUtils and, for successful responses, also
     * passes the Set-Cookie values to PluginUser.saveCookies, separate from the per-instance
     * cookies handleCall keeps. Any exception is logged and yields null, and the stream is closed
     * in every case.
     */
    public static final class DefaultResponseParser implements ResponseParser {

        @Override
        public String parse(Response resp, int statusCode) {
            String value = null;
            InputStream is = null;
            if (resp != null) {
                try {
                    is = HttpUtils.getResponseStream(resp);
                    value = HttpUtils.readString(is);
                    if (resp.isSuccessful()) {
                        String[] cookies = HttpUtils.getSetCookies(resp);
                        PluginUser.saveCookies(cookies);
                    }
                } catch (Exception e2) {
                    SdkLog.logError(LOG_TAG, e2.toString());
                } finally {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException io) {
                            SdkLog.logError(LOG_TAG, io.toString());
                        }
                    }
                }
            }
            return value;
        }
    }

    /**
     * Puts the IP into a plain http URL and sends the domain as Host. String.replace swaps every
     * literal occurrence, so a domain repeated in the path or query is replaced too. Returns null
     * for https or on error, and callers then keep the original URL.
     */
    private String replaceHostWithIp(Request.Builder requestBuilder, String url, String oldHost, String newIP) {

        SdkLog.logWarn(LOG_TAG, "modifyHttpRequestIp");

        if (!HttpUtils.isHttps(url)) {
            try {
                String newUrl = url.replace(oldHost, newIP);

                requestBuilder.header("Host", oldHost);

                requestBuilder.url(newUrl);

                SdkLog.logDebug(LOG_TAG, "域名劫持 new url: ", newUrl);

                return newUrl;
            } catch (Throwable e) {
                SdkLog.logDebug(LOG_TAG, "域名劫持 Throwable: ", e.getMessage());
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 自动重试拦截器
     */
    private static class RetryInterceptor implements Interceptor {

        /**
         * Extra attempts after the first one; DEFAULT_CLIENT and SSL_CLIENT both pass 2.
         */
        private int maxRetries;

        public RetryInterceptor(int maxRetries) {
            this.maxRetries = maxRetries;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            Response response = chain.proceed(request);

            HashMap<String, String> params = new HashMap<String, String>();

            params.put("url", chain.request().url().toString());

            int retryNum = 0;
            // Only non-2xx responses are retried, and an IOException from proceed escapes without
            // a retry. Example: with maxRetries 2, responses 500, 500, 200 give retryNum 2 and an
            // event with isSuccess true.
            while (!response.isSuccessful() && retryNum < maxRetries) {
                retryNum++;
                // Each unsuccessful response is closed before the next attempt so its connection
                // is released.
                response.close();

                response = chain.proceed(request);
                SdkLog.logVerbose(LOG_TAG, "重试次数：" + retryNum);
            }

            if (retryNum > 0) {
                // 重试过才上报
                params.put("retryNum", retryNum + "");
                params.put("isSuccess", response.isSuccessful() + "");
                LoginStat.onEvent(null, "sdk_690_okhttp_retry", params);

            }

            return response;
        }
    }

    public String[] getCookies() {
        return cookies;
    }

    /**
     * Per-instance cookie strings, set by handleCall after successful responses or by setCookies,
     * and read by addCookieHeader for later requests on this instance.
     */
    private String[] cookies;

    /**
     * A non-empty decodeFlag is the DES key for a Base64 body, and an empty one returns the body
     * unchanged; handleCall calls this only with a non-empty flag.
     */
    private static String decodeWithKey(String url, String decodeFlag, String rawResult) {

        return !TextUtils.isEmpty(decodeFlag) ? DesCrypto.decryptBase64(rawResult, decodeFlag) : rawResult;
    }

    /**
     * Fills defaults only for keys the caller has not set, writing them into the given map.
     * Content-Type defaults to form encoding and Accept-Encoding to gzip,deflate; the cookie from
     * addCookieHeader is added only when non-empty.
     */
    private Map<String, String> addDefaultHeaders(Map<String, String> customHeaders) {

        if (customHeaders == null) {
            customHeaders = new HashMap<String, String>();
        }
        // 1.1.4 设置请求头
        String userAgent = FileUtils.getUserAgent(LoginStat.getAppContext());

        // 添加默认的请求头
        if (!customHeaders.containsKey("User-Agent")) {
            customHeaders.put("User-Agent", userAgent);
        }

        // 添加默认的请求头
        if (!customHeaders.containsKey("Content-Type")) {
            customHeaders.put("Content-Type", "application/x-www-form-urlencoded");
        }

        // 声明可接受的响应压缩格式
        if (!customHeaders.containsKey("Accept-Encoding")) {
            customHeaders.put("Accept-Encoding", "gzip,deflate");
        }

        // 添加 Cookie
        String Cookie = addCookieHeader();

        // 指定发送的 Cookie 信息
        if (!customHeaders.containsKey("Cookie") && !TextUtils.isEmpty(Cookie)) {
            customHeaders.put("Cookie", Cookie);
        }

        return customHeaders;
    }

    /**
     * Leaves context null; only code inside this class can call it.
     */
    private HttpExecutor() {

    }

    // 获取 URL 中文件扩展名
    private static String getFileExtension(String url) {

        int queryIndex = url.indexOf("?");

        // queryIndex > 0 skips a leading '?', and a URL without one (-1) is left whole.
        if (queryIndex > 0 && queryIndex < url.length()) {
            url = url.substring(0, queryIndex);
        }

        int dotIndex = url.lastIndexOf(".");

        if (dotIndex > 0 && dotIndex > url.lastIndexOf("/") && dotIndex < url.length()) {
            return url.substring(dotIndex);
        } else {
            return "";
        }
    }

    /**
     * Gives the path downloadFile uses when no filePath is set, and that its cache check looks at;
     * the same URL maps to the same path.
     */
    public static String getDownloadPath(String url) {
        String name = getFileExtension(url);
        return DOWNLOAD_DIR + md5(url).toLowerCase() + name;
    }

    /**
     * Returns 32 lowercase hex digits, two per digest byte, or "" only if MD5 is unavailable; the
     * input bytes come from the platform default charset.
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes());
            hash = digest.digest();
            StringBuffer hexString = new StringBuffer("");
            for (int i = 0; i < hash.length; i++) {
                int b = (0xFF & hash[i]);
                if (b < 0) {
                    b += 256;
                }
                // Pads single-digit bytes, so 0x0a becomes "0a" instead of "a", keeping each byte
                // two characters wide.
                if (b < 16) {
                    hexString.append("0");
                }
                hexString.append(Integer.toHexString(b));
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Replaces the cookie array that addCookieHeader sends on this instance's next request; null
     * or all-empty falls back to PluginUserProxy.getCookie().
     */
    public void setCookies(String[] cookies) {
        this.cookies = cookies;
    }

    /**
     * Synchronous multipart POST through DEFAULT_CLIENT, without executeWithRetry's hijack retry.
     * Returns null when filePath is empty or the file is missing, and otherwise handleCall's
     * envelope, using the default parser and no decodeFlag, so the passport check applies. Form
     * values are sent as text, so a null value becomes "null".
     */
    public String uploadFile(String url, HashMap<String, Object> formDatas, String filePath, String name) {
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }

        File file = new File(filePath);

        if (!file.exists()) {
            return null;
        }

        if (formDatas == null) {
            formDatas = new HashMap<String, Object>();
        }

        MultipartBody.Builder builder = new MultipartBody.Builder(); // 创建 Builder

        builder.setType(MultipartBody.FORM); // 设置 multipart/form-data 类型

        // 添加表单字段
        if (formDatas.size() > 0) {
            Iterator<String> iterator = formDatas.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = formDatas.get(key);
                builder.addFormDataPart(key, value + "");
            }
        }

        // 添加文件字段
        builder.addFormDataPart(name, file.getName(), RequestBody.create(PNG_MEDIA_TYPE, file)); // 创建请求体
        CacheControl.Builder cacheBuilder = new CacheControl.Builder();
        cacheBuilder.noCache(); // 不使用缓存
        cacheBuilder.noStore(); // 不存储响应信息
        CacheControl cacheControl = cacheBuilder.build();

        MultipartBody requestBody = builder.build();
        // 设置 URL 和请求体
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(url);

        requestBuilder.cacheControl(cacheControl) // Cache-Control
                .post(requestBody); // 表单数据

        Map<String, String> customHeaders = addDefaultHeaders(new HashMap<String, String>());

        if (customHeaders != null && customHeaders.size() > 0) {
            requestBuilder.headers(Headers.of(customHeaders));
        }

        // 设置 Content-Type
        requestBuilder.addHeader("Content-Type", "multipart/form-data; boundary=" + MULTIPART_BOUNDARY);

        // 构建并发送请求
        Request request = requestBuilder.build();
        // With MODE_POST, a successful upload's Set-Cookie values replace this instance's stored
        // cookies, as with postForm.
        return handleCall(MODE_POST, url, HttpExecutor.DEFAULT_CLIENT.newCall(request), null, null);

    }

}
