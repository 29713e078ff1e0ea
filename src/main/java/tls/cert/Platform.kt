package tls.cert

import javax.net.ssl.X509TrustManager

/**
 * The platform that CertChainCleaner.newCleaner asks for a cleaner: `a.g()` is the current
 * platform, `c(trustManager)` builds a cleaner over the trust manager's accepted CAs.
 */
class h_2 {
    fun c(trustManager: X509TrustManager): CertChainCleaner =
        BasicCertChainCleaner(IssuerCertIndex(*trustManager.acceptedIssuers))

    companion object a {
        private val platform = h_2()

        fun g(): h_2 = platform
    }
}
