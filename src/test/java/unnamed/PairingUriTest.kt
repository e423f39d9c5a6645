/*
 * Checks how PairingUri turns a pairing link into either a PairingSuccess holding the invite or a
 * PairingFailure carrying one PairingError, and checks its two helpers for a single address and
 * for the pairing code. Every link that should pass uses one fixed fingerprint, so only the field
 * under test can fail it.
 */
package unnamed

import java.util.Base64
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PairingUriTest {
    /**
     * The bytes 0 to 31 in URL-safe Base64 without padding come to 43 characters.
     */
    private val fp = Base64.getUrlEncoder().withoutPadding().encodeToString(ByteArray(32) { it.toByte() })

    /**
     * If the link parses successfully, the cast throws ClassCastException, which fails the test.
     */
    private fun error(link: String) = (PairingUri.parsePairingUri(link) as PairingFailure).error

    @Test
    fun pairingLinkGivesTheGatewayAndTheCode() {
        // The link has surrounding spaces, a lowercase hyphenated code and a repeated address, so
        // the asserts below show trimming, code normalising and duplicate removal.
        val result = PairingUri.parsePairingUri(
            " aiturk://pair?v=1&fp=$fp&u=192.168.1.20:9119&u=10.0.0.5:443&u=192.168.1.20:9119&r=home-pc&c=abcd-efgh ",
        )
        val invite = (result as PairingSuccess).invite
        assertEquals("ABCDEFGH", invite.code)
        assertEquals(fp, invite.target.fingerprint)
        assertEquals("home-pc", invite.target.relay)
        assertEquals(listOf(Endpoint("192.168.1.20", 9119), Endpoint("10.0.0.5", 443)), invite.target.candidates)
    }

    @Test
    fun refusedLinksSayWhy() {
        // Each link breaks one rule, and the test asserts which error is reported for it.
        assertEquals(PairingError.NOT_AITURK, error("https://pair?v=1"))
        // Without v, the link is MALFORMED rather than of an unsupported version.
        assertEquals(PairingError.MALFORMED, error("aiturk://pair?fp=$fp"))
        // A parameter with an empty name makes the whole query MALFORMED.
        assertEquals(PairingError.MALFORMED, error("aiturk://pair?v=1&=x"))
        assertEquals(PairingError.UNSUPPORTED_VERSION, error("aiturk://pair?v=2"))
        assertEquals(PairingError.BAD_FINGERPRINT, error("aiturk://pair?v=1&fp=short&u=10.0.0.1:1&c=ABCDEFGH"))
        // This link has no u either, yet the two r values are what gets reported, so the relay is
        // judged before the address count.
        assertEquals(PairingError.BAD_RELAY, error("aiturk://pair?v=1&fp=$fp&r=a&r=b&c=ABCDEFGH"))
        // Links with no address and links with five addresses are both refused with the same
        // error.
        assertEquals(PairingError.BAD_ADDRESS_COUNT, error("aiturk://pair?v=1&fp=$fp&c=ABCDEFGH"))
        val five = (1..5).joinToString("") { "&u=10.0.0.$it:80" }
        assertEquals(PairingError.BAD_ADDRESS_COUNT, error("aiturk://pair?v=1&fp=$fp$five&c=ABCDEFGH"))
        assertEquals(PairingError.BAD_ADDRESS, error("aiturk://pair?v=1&fp=$fp&u=8.8.8.8:443&c=ABCDEFGH"))
        // The code has the right length, but the digit 1 is refused.
        assertEquals(PairingError.BAD_CODE, error("aiturk://pair?v=1&fp=$fp&u=10.0.0.1:443&c=ABCDEFG1"))
    }

    @Test
    fun addressesMustBePrivateAndWellFormed() {
        assertEquals(Endpoint("172.16.0.1", 1), PairingUri.parseAddress("172.16.0.1:1"))
        // 172.32.x.x lies just outside that block.
        assertNull(PairingUri.parseAddress("172.32.0.1:80"))
        // 65536 is one past the largest TCP port.
        assertNull(PairingUri.parseAddress("10.0.0.1:65536"))
        // An octet with a leading zero is refused even though its value is in range.
        assertNull(PairingUri.parseAddress("10.0.0.01:80"))
        // An octet above 255 is refused.
        assertNull(PairingUri.parseAddress("10.0.0.256:80"))
    }

    @Test
    fun codesAreNormalisedToTheAlphabet() {
        // Spaces and hyphens are stripped and the letters are uppercased, giving eight characters.
        assertEquals("ABCDEFGH", PairingUri.normalizeCode(" ab cd-ef gh"))
        // The letter O is not in the accepted alphabet.
        assertNull(PairingUri.normalizeCode("ABCDEFGO"))
        // Seven characters are too few.
        assertNull(PairingUri.normalizeCode("ABCDEFG"))
    }
}
