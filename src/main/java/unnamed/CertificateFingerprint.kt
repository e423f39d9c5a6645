package unnamed

import java.security.MessageDigest
import java.security.cert.X509Certificate
import java.util.Base64

/**
 * SHA-256 fingerprints of TLS leaf certificates, as the pairing data carries them
 * ([PairingUri.FINGERPRINT_PATTERN]): 43 unpadded URL-safe Base64 characters.
 */
object CertificateFingerprint {
    @JvmStatic
    fun isValid(fingerprint: String): Boolean = PairingUri.isValidFingerprint(fingerprint)

    /** The fingerprint of [certificate]. */
    @JvmStatic
    fun of(certificate: X509Certificate): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(certificate.encoded))

    /** Whether [fingerprint] is the fingerprint of [certificate]; an invalid fingerprint never matches. */
    @JvmStatic
    fun matches(fingerprint: String, certificate: X509Certificate): Boolean =
        isValid(fingerprint) && MessageDigest.isEqual(fingerprint.toByteArray(), of(certificate).toByteArray())
}
