package unnamed

import android.content.SharedPreferences
import java.security.KeyStore
import java.util.concurrent.ConcurrentHashMap
import javax.net.ssl.HostnameVerifier
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSession
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.internal.tls.OkHostnameVerifier

/**
 * The TLS trust of the paired gateways: the leaf fingerprint pinned for each "host:port" at
 * pairing, and the trust manager, socket factory and hostname verifier built on it. An address
 * with a pin is trusted by its fingerprint alone (its certificate is self-signed); any other
 * address by the platform's trust store.
 */
object CertificatePins {
    private val pins = ConcurrentHashMap<String, String>()

    /** Pins [fingerprint] for [address] ("host:port"), replacing an earlier pin. */
    @JvmStatic
    fun pin(address: String, fingerprint: String) {
        require(CertificateFingerprint.isValid(fingerprint)) { "Invalid certificate fingerprint" }
        pins[address] = fingerprint
    }

    @JvmStatic
    fun unpin(address: String) {
        pins.remove(address)
    }

    /** The fingerprint pinned for [address] ("host:port"), or null. */
    @JvmStatic
    fun pinFor(address: String): String? = pins[address]

    /** Every pin, address to fingerprint. */
    @JvmStatic
    fun all(): Map<String, String> = pins.toMap()

    /** Adds the pins stored at pairing (`aiturk_lan_pins`, a JSON object of address to fingerprint). */
    @JvmStatic
    fun load(prefs: SharedPreferences) {
        val stored = prefs.getString("aiturk_lan_pins", null) ?: return
        Json.parseToJsonElement(stored).jsonObject.forEach { (address, fp) -> pins[address] = fp.jsonPrimitive.content }
    }

    /** Every fingerprint pinned for [host] on any port. */
    @JvmStatic
    fun pinsForHost(host: String): Collection<String> =
        pins.filterKeys { it.substringBeforeLast(':') == host }.values

    @JvmField
    val platformTrustManager: Lazy<X509TrustManager> = lazy {
        val factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        factory.init(null as KeyStore?)
        factory.trustManagers.filterIsInstance<X509TrustManager>().single()
    }

    @JvmField
    val pinnedTrustManager: Lazy<X509TrustManager> = lazy {
        PinningTrustManager(platformTrustManager.value, { address: Any? -> pinFor(address as String) },
            { host: Any? -> pinsForHost(host as String) })
    }

    @JvmField
    val socketFactory: Lazy<SSLSocketFactory> = lazy {
        val context = SSLContext.getInstance("TLS")
        context.init(null, arrayOf(pinnedTrustManager.value), null)
        context.socketFactory
    }

    @JvmField
    val hostnameVerifier: Lazy<HostnameVerifier> = lazy {
        PinningHostnameVerifier(OkHostnameVerifier) { address -> pinFor(address) }
    }
}

/**
 * Accepts the host of a pinned address, whose leaf certificate the trust manager has already
 * matched by fingerprint; any other host goes to [delegate].
 */
class PinningHostnameVerifier(
    private val delegate: HostnameVerifier,
    private val pinFor: (String) -> String?,
) : HostnameVerifier {
    override fun verify(hostname: String, session: SSLSession): Boolean {
        val address = PinningTrustManager.formatHostAndPort(session.peerPort, hostname)
        if (address != null && pinFor(address) != null) return true
        return delegate.verify(hostname, session)
    }
}
