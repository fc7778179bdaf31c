/*
 * Indexes CA certificates by subject, so a lookup narrows to one map entry and then checks
 * signatures only among the certificates that share that subject.
 */
package certificates

import java.security.cert.X509Certificate
import javax.security.auth.x500.X500Principal

/**
 * An implementation of [IssuerLookup] that indexes the given CA certificates by their subject.
 */
class CertificateIndex(vararg caCerts: X509Certificate) : IssuerLookup {
    /**
     * Each subject maps to an insertion-ordered set, so equal certificates are kept once, while
     * distinct ones with the same subject are all kept.
     */
    val issuers: LinkedHashMap<X500Principal, MutableSet<X509Certificate>> = LinkedHashMap()

    init {
        for (cert in caCerts) {
            issuers.getOrPut(cert.subjectX500Principal) { LinkedHashSet() }.add(cert)
        }
    }

    override fun findIssuer(subjectCertificate: X509Certificate?): X509Certificate? {
        // A null argument throws here. Candidates are tried in insertion order, any verification
        // exception counts as a mismatch, and null results when nothing matches.
        return issuers[subjectCertificate!!.issuerX500Principal]
            ?.firstOrNull { issuer ->
                try {
                    subjectCertificate.verify(issuer.publicKey)
                    return@firstOrNull true
                } catch (e: Exception) {
                    return@firstOrNull false
                }
            }
    }

    override fun equals(other: Any?): Boolean {
        // Comparison is by map contents, which LinkedHashMap does without regard to order.
        return other === this ||
            other is CertificateIndex &&
            this.issuers == other.issuers
    }

    override fun hashCode() = issuers.hashCode()
}
