package tls.cert

import java.security.cert.Certificate
import javax.net.ssl.X509TrustManager

abstract class CertChainCleaner {
    /**
     * Returns the cleaned chain for [chain] presented by [hostname].
     */
    abstract fun clean(chain: List<Certificate>, hostname: String): List<Certificate>

    companion object {
        /**
         * Builds the current platform's cleaner for [trustManager].
         */
        fun newCleaner(trustManager: X509TrustManager): CertChainCleaner {
            // Each call asks the platform object for a new cleaner. Nothing is cached here.
            return Platform.get().buildCertificateChainCleaner(trustManager)
        }
    }
}
