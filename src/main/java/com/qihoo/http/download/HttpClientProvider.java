/*
 * Lazily builds one OkHttpClient per provider instance, with 30-second connect, write and read
 * timeouts and a disk cache in "httpCache" under the app files directory. cacheDir is static and
 * shared by all instances. It is set on the first client build if still null. getClientBuilder
 * calls getClient first, so the builder it returns is never null.
 */
package com.qihoo.http.download;

import com.qihoo.gamecenter.sdk.common.LoginStat;

import java.io.File;
import java.util.concurrent.TimeUnit;

import qihoohttp.okhttp3.Cache;
import qihoohttp.okhttp3.OkHttpClient;

@SuppressWarnings("WeakerAccess")
public class HttpClientProvider {
    public static String cacheDir;
    public static final int timeoutSeconds = 30;
    protected OkHttpClient.Builder builder = null;
    protected OkHttpClient client = null;

    private static String getAppFilesPath() {
        // Needs LoginStat's app context to be set already.
        return LoginStat.getAppContext().getFilesDir().getAbsolutePath() + File.separator;
    }

    public static void initCacheDir() {
        cacheDir = getAppFilesPath() + "httpCache" + File.separator;
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
    }

    public OkHttpClient.Builder getClientBuilder() {
        getClient();
        return builder;
    }

    public OkHttpClient getClient() {
        // The client is rebuilt if either the builder or the client is missing.
        if (client == null || builder == null) {
            if (cacheDir == null) {
                initCacheDir();
            }
            builder = new OkHttpClient.Builder()
                    .connectTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .writeTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .readTimeout(timeoutSeconds, TimeUnit.SECONDS)
                    .cache(new Cache(new File(cacheDir), 100L * 1024 * 1024));
            client = builder.build();
        }
        return client;
    }
}
