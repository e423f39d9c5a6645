/*
 * Tests fix how NetworkErrorClassifier turns failures into short category strings, how HTTP error
 * bodies become typed errors, and which failures the retry rule treats as worth retrying.
 * classifyIoException reads the cause chain and applies its checks in a fixed order, so the
 * earliest check that matches anywhere in the chain wins, however deep the match sits. It reads
 * only six links of the chain. classifyRequestFailure returns a well-formed tag carried in the
 * chain before it tries its own categories. The tests share no state.
 */
package unnamed

import java.io.IOException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.cert.CertificateException
import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class NetworkErrorClassifierTest {
    /**
     * Builds a plain IOException, so a category can come only from the message text or the cause
     * chain, never from the head's own type.
     */
    private fun io(message: String? = null, cause: Throwable? = null) = IOException(message, cause)

    @Test
    fun classifiesEachKindOfIoFailure() {
        assertEquals("tls", NetworkErrorClassifier.classifyIoException(SSLHandshakeException("bad cert")))
        // The certificate problem is only in the cause, so the classifier has to look past the
        // wrapper to reach "tls".
        assertEquals("tls", NetworkErrorClassifier.classifyIoException(io("x", CertificateException("expired"))))
        assertEquals("dns", NetworkErrorClassifier.classifyIoException(UnknownHostException("gateway.lan")))
        // A plain IOException is matched on its message text: EACCES gives "permission",
        // ENETUNREACH gives "unreachable" and ETIMEDOUT gives "timeout".
        assertEquals("permission", NetworkErrorClassifier.classifyIoException(io("connect failed: EACCES (Permission denied)")))
        assertEquals("unreachable", NetworkErrorClassifier.classifyIoException(NoRouteToHostException("no route")))
        assertEquals("unreachable", NetworkErrorClassifier.classifyIoException(io("connect failed: ENETUNREACH")))
        assertEquals("timeout", NetworkErrorClassifier.classifyIoException(SocketTimeoutException("read timed out")))
        assertEquals("timeout", NetworkErrorClassifier.classifyIoException(io("connect failed: ETIMEDOUT")))
        assertEquals("refused", NetworkErrorClassifier.classifyIoException(ConnectException("Connection refused")))
        // An InterruptedIOException that is not a SocketTimeoutException still counts as a
        // timeout.
        assertEquals("timeout", NetworkErrorClassifier.classifyIoException(InterruptedIOException("interrupted")))
        // When no check matches, the result falls back to "io".
        assertEquals("io", NetworkErrorClassifier.classifyIoException(io("stream closed")))
    }

    @Test
    fun theFirstCheckInOrderWinsAnywhereInTheChain() {
        // A TLS failure deep in the chain beats a DNS failure at its head.
        val chain = UnknownHostException("h").apply { initCause(io("wrap", SSLHandshakeException("x"))) }
        assertEquals("tls", NetworkErrorClassifier.classifyIoException(chain))
        // A refused connection that also says ETIMEDOUT counts as timeout, which is checked first.
        assertEquals("timeout", NetworkErrorClassifier.classifyIoException(ConnectException("ETIMEDOUT")))
    }

    @Test
    fun onlySixLinksOfTheCauseChainAreRead() {
        var e: Throwable = UnknownHostException("deep")
        // With the head counted as link one, six wrappers push the UnknownHostException to link
        // seven, past the last link read, so the result is "io".
        repeat(6) { e = io("level", e) }
        assertEquals("io", NetworkErrorClassifier.classifyIoException(e as IOException))
        var f: Throwable = UnknownHostException("deep")
        // Five wrappers leave it at link six, which is still read, so the result is "dns".
        repeat(5) { f = io("level", f) }
        assertEquals("dns", NetworkErrorClassifier.classifyIoException(f as IOException))
    }

    @Test
    fun requestFailuresPreferTagsThenPinThenTimeoutThenTls() {
        // The tag sits in the cause and is returned unchanged because it matches TAG_PATTERN.
        assertEquals("net:dns,io:timeout", NetworkErrorClassifier.classifyRequestFailure(io("x", TaggedException("net:dns,io:timeout"))))
        assertEquals("pin", NetworkErrorClassifier.classifyRequestFailure(SSLPeerUnverifiedException("peer")))
        // For a request, a CertificateException means "pin", while classifyIoException calls the
        // same cause "tls".
        assertEquals("pin", NetworkErrorClassifier.classifyRequestFailure(io("x", CertificateException("mismatch"))))
        assertEquals("timeout", NetworkErrorClassifier.classifyRequestFailure(SocketTimeoutException("t")))
        assertEquals("tls", NetworkErrorClassifier.classifyRequestFailure(SSLHandshakeException("h")))
        // A refused connection has no request category of its own and becomes "network".
        assertEquals("network", NetworkErrorClassifier.classifyRequestFailure(ConnectException("refused")))
    }

    @Test
    fun tagPatternAcceptsOnlyWellFormedTags() {
        // Lowercase name:value pairs joined by commas are accepted.
        assertTrue(NetworkErrorClassifier.TAG_PATTERN.matches("net:dns,io:timeout"))
        assertFalse(NetworkErrorClassifier.TAG_PATTERN.matches("NET:dns"))
        // A trailing comma with nothing after it fails the whole match.
        assertFalse(NetworkErrorClassifier.TAG_PATTERN.matches("net:dns,"))
    }

    @Test
    fun httpErrorsAreClassified() {
        // Any 401 becomes AuthExpiredError whatever its detail, and the comparison relies on
        // equals.
        assertEquals(AuthExpiredError(), httpError(401, "{\"detail\":\"token expired\"}"))
        // The body's detail becomes the message and its code becomes the subcode.
        val e = httpError(409, "{\"detail\":\"Profile exists\",\"code\":\"profile_exists\"}") as HttpError
        assertEquals(409, e.code)
        assertEquals("Profile exists", e.message)
        assertEquals("profile_exists", e.subcode)
        // A 500 with no body gets a fixed generic message that includes the status code.
        assertEquals("Server Error (HTTP 500): The server encountered an error.", httpError(500, null).message)
    }

    @Test
    fun retryRuleSkipsOnlyDnsAndTlsFailures() {
        // As the first commit's ComposeHelpers.isRetryable: the failure itself is checked, not its causes.
        assertTrue(isRetryableNetworkError(SocketTimeoutException("t")))
        assertTrue(isRetryableNetworkError(ConnectException("refused")))
        assertFalse(isRetryableNetworkError(UnknownHostException("h")))
        assertFalse(isRetryableNetworkError(SSLHandshakeException("h")))
        assertTrue(isRetryableNetworkError(io("x", SSLHandshakeException("h"))))
        assertTrue(isRetryableNetworkError(NoRouteToHostException("r")))
        // The backoff is spread by up to 25 % either way (ComposeHelpers.withJitter): 1000 ms is 750..1250.
        val delays = List(400) { withJitter(1000L) }
        // Every one of 400 draws stays inside 750..1250.
        assertTrue(delays.all { it in 750L..1250L })
        // At least one draw falls below 1000, which shows the jitter lowers delays as well as
        // raising them. With 400 draws, all of them landing at or above 1000 is practically
        // impossible.
        assertTrue(delays.any { it < 1000L })
    }
}
