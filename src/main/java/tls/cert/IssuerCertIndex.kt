/*
 * Groups CA certificates by subject name, so that a certificate's issuer name selects the
 * candidate signers. Lookup returns the first of those candidates whose public key verifies the
 * certificate's signature, or null if none does. Equality and hash code both follow the grouped
 * contents.
 */
package tls.cert

import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal

class IssuerCertIndex(vararg caCerts: X509Certificate) : CertIssuerLookup {
    /**
     * Insertion order is kept within each set, and it decides which verifying CA the lookup
     * returns first; duplicate certificates collapse.
     */
    private val certsByIssuer =  LinkedHashMap<X500Principal, MutableSet<X509Certificate>>()

    init {
        for (caCert in caCerts) {
            certsByIssuer
                .getOrPut(caCert.subjectX500Principal) { LinkedHashSet() }
                .add(caCert)
        }
    }

    override fun equals(other: Any?): Boolean {
        return other === this || (other is IssuerCertIndex && other.certsByIssuer == certsByIssuer)
    }

    override fun findByIssuerAndSignature(cert: X509Certificate): X509Certificate? {
        val issuer = cert.issuerX500Principal
        // If no CA has a matching subject, null is returned without any signature check.
        val subjectCaCerts = certsByIssuer[issuer] ?: return null
        // First CA certificate whose public key verifies the signature of cert.
        return subjectCaCerts.find {
            try {
                cert.verify(it.publicKey)
                return@find true
            } catch (e: Exception) {
                // Any verification failure, such as a wrong key or a bad signature, counts as a
                // non-match.
                return@find false
            }
        }
    }

    override fun hashCode(): Int {
        return certsByIssuer.hashCode()
    }
}
