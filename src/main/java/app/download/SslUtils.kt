/*
 * Supplies TLS parts for an HTTP client: a socket factory, a hostname verifier and trust managers.
 * In all of them, trust decisions come from the platform defaults. TrustAllManager forwards every
 * check to the default X509TrustManager, and the hostname verifier forwards to the default
 * HttpsURLConnection verifier.
 */
package app.download

import java.security.KeyStore
import java.security.SecureRandom
import java.security.cert.X509Certificate
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManager
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

object SslUtils {
    fun getSocketFactory(): SSLSocketFactory {
        return try {
            val sslContext = SSLContext.getInstance("SSL")
            // No key managers are given, so no client certificate is offered. Any setup failure is
            // rethrown unchecked as a RuntimeException.
            sslContext.init(null, createTrustManagers(), SecureRandom())
            sslContext.socketFactory
        } catch (e: Exception) {
            throw RuntimeException(e)
        }
    }

    fun getHostnameVerifier(): HostnameVerifier {
        return HostnameVerifier { hostname, session ->
            allowAllHostnames(
                hostname,
                session
            )
        }
    }

    /**
     * Returns a new array holding a new TrustAllManager on each call.
     */
    fun getTrustManagers(): Array<TrustManager> {
        return createTrustManagers()
    }

    private fun allowAllHostnames(
        hostname: String,
        session: SSLSession
    ): Boolean {
        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session)
    }

    private fun createTrustManagers(): Array<TrustManager> {
        return arrayOf<TrustManager>(TrustAllManager())
    }

    private fun defaultTrustManager(): X509TrustManager {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        // A null KeyStore makes the factory use the platform's default trust store. first() throws
        // if the factory returns no X509TrustManager.
        factory.init(null as KeyStore?)
        return factory.trustManagers.filterIsInstance<X509TrustManager>().first()
    }

    class TrustAllManager : X509TrustManager {
        /**
         * The delegate is built once per instance, at construction, so each new TrustAllManager
         * repeats the factory lookup.
         */
        private val delegate: X509TrustManager = defaultTrustManager()

        override fun checkClientTrusted(
            chain: Array<X509Certificate>,
            authType: String
        ) {
            delegate.checkClientTrusted(chain, authType)
        }

        override fun checkServerTrusted(
            chain: Array<X509Certificate>,
            authType: String
        ) {
            delegate.checkServerTrusted(chain, authType)
        }

        override fun getAcceptedIssuers(): Array<X509Certificate> {
            return delegate.acceptedIssuers
        }
    }
}
