/*
 * Rebuilds a peer's certificate chain into an ordered path from the leaf to a trusted CA. clean
 * starts from the first certificate and asks the trusted lookup for a CA that signed the current
 * last one. Failing that, it finds the signer among the certificates not yet used and appends it.
 */
package tls.cert

import java.security.cert.Certificate
import java.security.cert.X509Certificate
import javax.net.ssl.SSLPeerUnverifiedException

/**
 * Keeps the certificates that lead from the first one, issuer by issuer, to a CA of [trustedCas],
 * and ends the chain with that CA. Certificates that are not on that path are dropped; a chain
 * that reaches no trusted CA is refused.
 */
class BasicCertChainCleaner(private val trustedCas: CertIssuerLookup) : CertChainCleaner() {
    override fun clean(chain: List<Certificate>, hostname: String): List<Certificate> {
        val rest = ArrayDeque(chain)
        // An empty chain throws NoSuchElementException here.
        val result = mutableListOf(rest.removeFirst())
        while (true) {
            val cert = result.last() as X509Certificate
            val trusted = trustedCas.findByIssuerAndSignature(cert)
            if (trusted != null) {
                // When the last certificate is itself the trusted CA, it is not added a second
                // time.
                if (trusted != cert) result.add(trusted)
                return result
            }
            // The signer is looked up among the certificates not used yet, so the walk ends.
            val signer = IssuerCertIndex(*rest.filterIsInstance<X509Certificate>().toTypedArray())
                .findByIssuerAndSignature(cert)
                ?: throw SSLPeerUnverifiedException("Failed to find a trusted cert that signed $cert")
            rest.remove(signer)
            result.add(signer)
        }
    }
}
