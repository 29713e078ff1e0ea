package tls.cert

import java.security.cert.X509Certificate

/**
 * Finds a CA that signed a certificate.
 */
interface CertIssuerLookup {
    /**
     * Returns null when no matching CA is found.
     */
    fun findByIssuerAndSignature(cert: X509Certificate): X509Certificate?
}
