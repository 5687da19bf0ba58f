/*
 * Installs process-wide defaults for HttpsURLConnection. The hostname verifier forwards to the
 * verifier that was the default when this class loaded. The SSL socket factory uses a trust
 * manager that forwards server checks to the platform's default X509 trust manager. allowAllSSL
 * can be called repeatedly: the trust-manager array is created once and reused, while a new
 * verifier and SSLContext are installed on each call.
 */
package com.garralin.cloudquery_leader.util;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 按系统默认规则校验服务器证书的 TrustManager，allowAllSSL 后 HttpsURLConnection 仍按默认方式校验证书和域名
 */
public class FakeX509TrustManager implements X509TrustManager {
    private static TrustManager[] trustManagers;
    /**
     * Captured once at class load, before allowAllSSL replaces the default, so the replacement
     * verifier delegates to the earlier one and never calls itself.
     */
    private static final HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();

    private static X509TrustManager systemTrustManager() throws GeneralSecurityException {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null KeyStore initializes the factory with the system's installed CA certificates.
        tmf.init((KeyStore) null);
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        // Reached only when the platform offers no X509 trust manager.
        throw new KeyStoreException("No X509TrustManager available");
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        X509TrustManager systemTrustManager;
        try {
            // The system trust manager is looked up again on every server check.
            systemTrustManager = systemTrustManager();
        } catch (GeneralSecurityException e) {
            // Setup errors are rethrown as CertificateException, so the handshake fails rather
            // than continuing unchecked.
            throw new CertificateException(e);
        }
        // Throws CertificateException when the chain does not validate against the system roots.
        systemTrustManager.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }

    public static void allowAllSSL() {
        HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return defaultHostnameVerifier.verify(hostname, session);
            }
        });
        if (trustManagers == null) {
            trustManagers = new TrustManager[]{new FakeX509TrustManager()};
        }
        try {
            SSLContext context = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered.
            context.init(null, trustManagers, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
