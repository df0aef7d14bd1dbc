/*
 * Builds an Apache DefaultHttpClient whose settings are all fixed in the constructor: the proxy
 * from NetworkInfo2, connect and read timeouts, an 8192-byte socket buffer, no circular redirects,
 * and HTTP/1.1 with UTF-8 content. It also applies an optional user agent and, for HTTPS, an https
 * scheme on port 443. The createHttpParams override turns off Expect: 100-continue before the
 * constructor body runs. Callers must call close() to shut down the connection pool, because
 * finalize() logs a leak when that never happened.
 */
package com.zentero.framework.http;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import java.security.KeyStore;
import java.util.Locale;

import org.apache.http.HttpHost;
import org.apache.http.HttpVersion;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

import com.zentero.framework.Logger;

public class PPHttpClient extends DefaultHttpClient {
    private static final String TAG = "PPHttpClient";

    /**
     * Thirty seconds in milliseconds, the unit the constructor's timeout argument is applied in.
     */
    public static final int DEFAULT_TIMEOUT = 30 * 1000; // ms

    public static enum Protocol { HTTP, HTTPS }
    /**
     * Created at construction so its stack trace records where the client was made; close() clears
     * it, so non-null means still open.
     */
    private RuntimeException leakTrace = new IllegalStateException("QihooHttpClient created and never closed");    
    private String proxyHost;
    private String proxyPort;

    /**
     * Only the URL's scheme is used here, and no user agent is set.
     */
    public PPHttpClient(Context context, String url, int timeout) {
        this(context, parseProtocol(url), null, timeout);
    }

    public static Protocol parseProtocol(String url) {
        Protocol protocol;

        // Locale.US keeps the lowercasing independent of the device language.
        String proto = url.toLowerCase(Locale.US);
        if (proto.startsWith("https")) {
            protocol = Protocol.HTTPS;
        } else {
            protocol = Protocol.HTTP;
        }
        
        return protocol;
    }
    
    /**
     * Puts the default SSLSocketFactory under "https" on port 443 in this client's scheme
     * registry; any exception is logged and swallowed, leaving the registry unchanged.
     */
    private void configureHttps() {
        try {
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            keyStore.load(null, null);
            
            SchemeRegistry schemeRegistry = this.getConnectionManager().getSchemeRegistry();

            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                Logger.log(TAG, "system api level lower than API 8 FROYO");
                schemeRegistry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            }else{
                SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
                schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
            }
        } catch (Exception e) {
            Logger.logWithThrowable(TAG, "Exception", e);
        }
    }
    
    public PPHttpClient(Context context, Protocol protocol, String useragent, int timeout) {
        super();

        // These params come from createHttpParams below, so expect-continue is already off.
        HttpParams params = getParams();
        NetworkInfo2 info = new NetworkInfo2(context);

        proxyHost = info.getProxyHost();
        proxyPort = info.getProxyPort();

        // A proxy is set only for a non-empty host; the port is parsed as an int, so a null or
        // non-numeric port throws NumberFormatException out of the constructor.
        if (!TextUtils.isEmpty(proxyHost)) {
            HttpHost proxy = new HttpHost(proxyHost, Integer.parseInt(proxyPort));
            params.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
        }

        // One value bounds both connecting and each socket read, e.g. 30000 allows up to 30 s for
        // each.
        HttpConnectionParams.setConnectionTimeout(params, timeout);
        HttpConnectionParams.setSoTimeout(params, timeout);
        HttpConnectionParams.setSocketBufferSize(params, 8192);
        params.setParameter(ClientPNames.ALLOW_CIRCULAR_REDIRECTS, Boolean.FALSE);
        
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

        // A null or empty user agent keeps the library default.
        if (!TextUtils.isEmpty(useragent)) {
            HttpProtocolParams.setUserAgent(params, useragent);
        }

        // A null protocol matches neither branch.
        if (protocol == Protocol.HTTP) {
            setupHttp();
        } else if (protocol == Protocol.HTTPS) {
            configureHttps();
        }
    }

    private void setupHttp() {

    }

    @Override
    protected HttpParams createHttpParams() {
        // Request bodies are sent at once instead of waiting for an interim 100 response.
        HttpParams params = super.createHttpParams();
        HttpProtocolParams.setUseExpectContinue(params, false);
        return params;
    }
    
    
    //clean connection pool on demand
    public void close() {
        // A second call finds leakTrace null and does nothing, so shutdown runs at most once.
        if (leakTrace != null) {
        	getConnectionManager().shutdown();
            leakTrace = null;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        // Logs the construction-time stack trace, pointing at the code that never closed this
        // client.
        if (leakTrace != null) {
            Logger.logWithThrowable(TAG, "Leak found", leakTrace);
        }
    }
    
}
