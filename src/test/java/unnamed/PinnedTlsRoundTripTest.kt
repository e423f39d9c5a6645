/*
 * Runs ApiClient over HTTPS against a MockWebServer that presents a freshly generated self-signed
 * RSA certificate, and checks that a call gets through only once CertificatePins holds that
 * certificate's fingerprint under the server's host:port. Both ApiClient and CertificatePins are
 * shared objects, so setup points the client at the server with a test token, and teardown closes
 * the server, drops the pin and puts back the default base URL with no token.
 */
package unnamed

import com.m57.hermescontrol.data.model.ActiveProfileResponse
import kotlinx.coroutines.runBlocking
import mockwebserver3.MockResponse
import mockwebserver3.MockWebServer
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

/**
 * The app's client over HTTPS to a gateway with a self-signed certificate that names another
 * host: trusted only through the fingerprint pinned for its address.
 */
class PinnedTlsRoundTripTest {
    /**
     * The only alternative name, gateway.invalid, never matches the server's hostname, so ordinary
     * hostname checks cannot accept this certificate.
     */
    private val certificate = HeldCertificate.Builder().commonName("gateway").addSubjectAlternativeName("gateway.invalid").rsa2048().build()
    private val server = MockWebServer()
    private lateinit var address: String

    @Before
    fun start() {
        server.useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory())
        server.start()
        // The pin key is host:port, and the same string is passed to pin and to unpin.
        address = "${server.hostName}:${server.port}"
        ApiClient.configure(server.url("/").toString(), "amd_test-token")
    }

    @After
    fun stop() {
        server.close()
        CertificatePins.unpin(address)
        ApiClient.configure(ApiClient.DEFAULT_BASE_URL, null)
    }

    @Test
    fun thePinnedCertificateIsTrusted() = runBlocking {
        // The fingerprint is computed from the X.509 certificate the server presents.
        CertificatePins.pin(address, CertificateFingerprint.of(certificate.certificate))
        server.enqueue(MockResponse.Builder().code(200).body("{\"active\":\"default\"}").build())
        // A 200 response with JSON maps to ApiSuccess holding the decoded ActiveProfileResponse.
        assertEquals(ApiSuccess(ActiveProfileResponse("default")), ApiClient.call { getActiveProfile() })
    }

    @Test
    fun anUnpinnedOrMismatchedCertificateFailsAsTls() = runBlocking {
        // With no pin, the failure is a NetworkError of kind "tls" rather than an HTTP error.
        assertEquals("tls", ((ApiClient.call { getStatus() } as ApiFailure).error as NetworkError).kind)
        // A string of 43 A's has the length of a real fingerprint but is not this certificate's,
        // and the call still fails as "tls".
        CertificatePins.pin(address, "A".repeat(43))
        assertEquals("tls", ((ApiClient.call { getStatus() } as ApiFailure).error as NetworkError).kind)
    }
}
