/*
 * Finds the trusted root for a certificate by invoking a reflected lookup method on a trust
 * manager and unwrapping the TrustAnchor it returns. Equality and hashing combine the trust
 * manager and the method, so two indexes are equal only when both parts are equal.
 */
package app.tls

import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.security.cert.TrustAnchor
import java.security.cert.X509Certificate

import javax.net.ssl.X509TrustManager

import certs.TrustRootLookup

class TrustRootIndex(
    val trustManager: X509TrustManager,
    val findByIssuerAndSignatureMethod: Method
) : TrustRootLookup {
    override fun findByIssuerAndSignature(cert: X509Certificate): X509Certificate? {
        return try {
            val trustAnchor = findByIssuerAndSignatureMethod.invoke(trustManager, cert) as TrustAnchor
            trustAnchor.trustedCert
        } catch (e: IllegalAccessException) {
            // Failing to access the reflected method is treated as a broken setup and raised as an
            // AssertionError, not reported as a missing root.
            throw AssertionError("unable to get issues and signature", e)
        } catch (e: InvocationTargetException) {
            // An exception thrown inside the reflected method is read as "no trusted root found".
            null
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is TrustRootIndex
                && trustManager == other.trustManager
                && findByIssuerAndSignatureMethod == other.findByIssuerAndSignatureMethod
    }

    override fun hashCode(): Int = trustManager.hashCode() * 31 + findByIssuerAndSignatureMethod.hashCode()

    override fun toString(): String =
        "CustomTrustRootIndex(trustManager=$trustManager, findByIssuerAndSignatureMethod=$findByIssuerAndSignatureMethod)"
}
