package unnamed

import java.security.MessageDigest
import java.security.cert.X509Certificate
import java.util.Locale

/**
 * SHA-256 fingerprints of TLS certificates, as the pairing data carries them: 64 hex digits,
 * optionally in colon-separated pairs, in either case.
 */
object CertificateFingerprint {
    private fun normalize(fingerprint: String): String =
        fingerprint.filter { it != ':' && !it.isWhitespace() }.lowercase(Locale.ROOT)

    @JvmStatic
    fun isValid(fingerprint: String): Boolean {
        val hex = normalize(fingerprint)
        return hex.length == 64 && hex.all { it in '0'..'9' || it in 'a'..'f' }
    }

    /** The fingerprint of [certificate], lower-case hex without separators. */
    @JvmStatic
    fun of(certificate: X509Certificate): String =
        MessageDigest.getInstance("SHA-256").digest(certificate.encoded).joinToString("") { "%02x".format(it) }

    /** Whether [fingerprint] is the fingerprint of [certificate]; an invalid fingerprint never matches. */
    @JvmStatic
    fun matches(fingerprint: String, certificate: X509Certificate): Boolean =
        isValid(fingerprint) && MessageDigest.isEqual(normalize(fingerprint).toByteArray(), of(certificate).toByteArray())
}
