/*
 * Implements X509TrustManager by logging a warning when logEnabled is set and then handing each
 * client or server chain check to the platform's default X509 trust manager. A chain passes only
 * when that manager accepts it, and its CertificateException reaches the caller unchanged.
 * getAcceptedIssuers reports an empty issuer list.
 */
package com.qihoo.http2;

import com.qihoo.gamecenter.sdk.common.utils.SdkLog;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustAllManager implements X509TrustManager {
    private boolean logEnabled = true;

    @Override
    public void checkClientTrusted(X509Certificate[] chain,
            String authType) throws CertificateException {
        if (logEnabled) {
            SdkLog.logWarn("trust_cert", "11 checkClientTrusted");
        }
        // The default manager is looked up again on every check rather than cached.
        defaultTrustManager().checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain,
            String authType) throws CertificateException {
        if (logEnabled) {
            SdkLog.logWarn("trust_cert", "22 checkServerTrusted");
        }
        defaultTrustManager().checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    // Platform trust manager backed by the system's trusted certificate authorities
    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory fall back to its default key store.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Lookup failures are wrapped in CertificateException, so callers see the same
            // exception type as for a rejected chain; the same type is thrown below when no X509
            // manager is returned.
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager");
    }
}
