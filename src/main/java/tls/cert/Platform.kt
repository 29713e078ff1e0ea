/*
 * Supplies one shared Platform, whose buildCertificateChainCleaner indexes the trust manager's
 * accepted issuers for a BasicCertChainCleaner.
 */
package tls.cert

import javax.net.ssl.X509TrustManager

/**
 * The platform that CertChainCleaner.newCleaner asks for a cleaner: `get()` is the current
 * platform, `buildCertificateChainCleaner(trustManager)` builds a cleaner over its accepted CAs.
 */
class Platform {
    fun buildCertificateChainCleaner(trustManager: X509TrustManager): CertChainCleaner =
        BasicCertChainCleaner(IssuerCertIndex(*trustManager.acceptedIssuers))

    companion object {
        private val platform = Platform()

        fun get(): Platform = platform
    }
}
