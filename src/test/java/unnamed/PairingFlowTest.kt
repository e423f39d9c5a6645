/*
 * Robolectric tests pair the app with a GatewayStandIn through PairingViewModel, then check what
 * the app's stores and client hold afterwards: the certificate pin, the active profile and its
 * token, the base URL, and start-up data fetched after pairing. The gateway field used here is
 * inherited from PairingScreenBase. Failures are checked through ErrorCode values and through
 * errorCode strings that join stage:reason pairs with commas. Relay tests run through
 * RelayStandIn, and dropRelay clears the relay after every test.
 */
package unnamed

import org.robolectric.RuntimeEnvironment
import android.app.Activity
import android.content.Intent
import com.google.zxing.client.android.Intents
import com.journeyapps.barcodescanner.ScanIntentResult
import online.turkservis.aiturk.mobil.R
import com.m57.hermescontrol.PairingScreenBase
import gateway.GatewayStandIn
import gateway.servePairing
import gateway.serveStartup
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import relay.RelayStandIn

/** Pairing with the gateway stand-in through the app's own view model, client and stores. */
@RunWith(RobolectricTestRunner::class)
class PairingFlowTest : PairingScreenBase() {
    @After
    fun dropRelay() {
        // Without this reset, a relay set by one test would route the next test's pairing.
        ClientConfigHolder.useRelay(null)
    }

    /**
     * Types the text, submits it and waits until the attempt settles.
     */
    private fun pair(vm: PairingViewModel, text: String): PairingUiState {
        vm.onCodeChanged(text)
        vm.submitCode(true)
        return settled(vm)
    }

    /**
     * Polls while the attempt is active, for up to 20 s, running main-looper tasks between sleeps.
     * It does not throw at the deadline; it just returns whatever state it has then.
     */
    private fun settled(vm: PairingViewModel): PairingUiState {
        val deadline = System.currentTimeMillis() + 20_000
        while (vm.uiState.value.isActive && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        return vm.uiState.value
    }

    @Test
    fun pairingLinkClaimsTheTokenPinsTheCertificateAndActivatesAProfile() {
        val pairing = gateway.servePairing()
        gateway.serveStartup().activeProfile = "coder"
        val address = "10.0.0.2:${gateway.port}"
        // A session saved before pairing, so the test can check that pairing clears it.
        AppHolder.saveLastSessionId("s_before_pairing")
        val state = pair(PairingViewModel(deviceName = "Test phone"), pairing.link(gateway.fingerprint, address))

        assertTrue("state: $state", state.connectionSuccess)
        assertEquals("dev_1", state.securityCode)
        assertEquals(listOf("Test phone"), pairing.devices.map { it.name })
        // The pin is stored under the "host:port" address taken from the link.
        assertEquals(gateway.fingerprint, CertificatePins.pinFor(address))
        val profile = AppHolder.profiles().single { it.id == AppHolder.activeProfileKey() }
        assertEquals("https://$address/", profile.url)
        assertEquals("Gateway stand-in", profile.label)
        assertEquals(gateway.token, AppHolder.getProfileToken(profile.id))
        // The session last opened (on the gateway before) is cleared, so no chat reopens it here.
        assertEquals(null, AppHolder.lastSessionId())
        assertEquals("https://$address/", ApiClient.baseUrl)
        // The start-up REST calls went to the paired gateway with its token.
        assertEquals("stand-in", GatewayInfo.status.value?.version)
        assertEquals("coder", AppHolder.activeProfileName.value)
    }

    @Test
    fun refusedClaimsComeBackWithTheCodesOwnErrors() {
        val pairing = gateway.servePairing("ABCDEFGH")
        val vm = PairingViewModel()
        // Changing one letter of the link's code makes the claim fail as a wrong code.
        val wrong = pair(vm, pairing.link(gateway.fingerprint, "10.0.0.2:${gateway.port}").replace("c=ABCDEFGH", "c=ABCDEFGJ"))
        assertFalse(wrong.connectionSuccess)
        assertEquals(ErrorCode.WRONG_CODE, vm.lastError)
        assertEquals("claim:wrong_code", wrong.errorCode)

        // A typed code is claimed from the gateway of the last link.
        pairing.open = false
        // A typed code in lowercase with a dash is still accepted as a code. The failure reported
        // is the closed pairing, now under the "lan" stage instead of "claim".
        val closed = pair(vm, "abcd-efgh")
        assertEquals(ErrorCode.PAIRING_CLOSED, vm.lastError)
        assertEquals("lan:pairing_closed", closed.errorCode)
        assertTrue(pairing.devices.isEmpty())
    }

    @Test
    fun aCertificateOtherThanTheLinksIsRefused() {
        val pairing = gateway.servePairing()
        val other = GatewayStandIn().fingerprint
        val vm = PairingViewModel()
        val state = pair(vm, pairing.link(other, "10.0.0.2:${gateway.port}"))
        // A certificate mismatch is reported as PC_UNREACHABLE, with "lan:tls" as its stage code.
        assertEquals(ErrorCode.PC_UNREACHABLE, vm.lastError)
        assertEquals("lan:tls", state.errorCode)
        assertTrue(pairing.devices.isEmpty())
    }

    /** A LAN address of the link where nothing answers. */
    private fun deadLanAddress() = "10.0.0.2:" + java.net.ServerSocket(0).use { it.localPort }

    @Test
    fun aLinkWithARelayPairsThroughTheRelayAndTheAppReachesTheGatewayThroughIt() {
        val pairing = gateway.servePairing()
        gateway.serveStartup()
        RelayStandIn().start().use { relay ->
            relay.hosts["gw7"] = "127.0.0.1:${gateway.port}"
            // With a relay set, a link that names a relay host can be tried through the relay.
            ClientConfigHolder.useRelay(relay.url)
            // The LAN address in the link answers nothing, so only the relay path, named by
            // "&r=gw7", can succeed.
            val state = pair(PairingViewModel(), pairing.link(gateway.fingerprint, deadLanAddress()) + "&r=gw7")

            assertTrue("state: $state", state.connectionSuccess)
            assertEquals(1, pairing.devices.size)
            // Through the relay, the pin is stored under the relay host name on port 443.
            assertEquals(gateway.fingerprint, CertificatePins.pinFor("gw7.relay.aiturk.invalid:443"))
            assertEquals("https://gw7.relay.aiturk.invalid/", ApiClient.baseUrl)
            // The start-up REST calls reached the gateway through relay channels too.
            assertEquals("stand-in", GatewayInfo.status.value?.version)
            // The relay opened at least three channels, and every one of them was for gw7.
            assertTrue(relay.channels.size >= 3 && relay.channels.all { it == "gw7" })
        }
    }

    @Test
    fun aRelayThatDoesNotKnowTheGatewayFallsBackToTheLanAndReportsBoth() {
        val pairing = gateway.servePairing()
        RelayStandIn().start().use { relay ->
            ClientConfigHolder.useRelay(relay.url)
            val vm = PairingViewModel()
            // The relay has no entry for gw7 and the LAN address is dead, so both stages fail and
            // both reasons show in the errorCode.
            val state = pair(vm, pairing.link(gateway.fingerprint, deadLanAddress()) + "&r=gw7")

            assertEquals(ErrorCode.GATEWAY_UNAVAILABLE, vm.lastError)
            assertEquals("relay:unknown,lan:refused", state.errorCode)
            assertTrue(pairing.devices.isEmpty())
        }
    }

    @Test
    fun aScannedCodeThatIsNoPairingLinkGetsTheCodesMessage() {
        val vm = PairingViewModel()
        // Feeds text to QrPairingHandler as a scanner result and returns the error it sets.
        fun scan(text: String): Int? {
            QrPairingHandler(vm, RuntimeEnvironment.getApplication(), 1)
                .invoke(ScanIntentResult.parseActivityResult(Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, text)))
            return vm.uiState.value.errorRes
        }
        // A link that is not a pairing link, a pairing link of another version, and a pairing link
        // with a malformed fingerprint each get their own message.
        assertEquals(R.string.aiturk_pair_error_qr_not_aiturk, scan("https://example.com/menu"))
        assertEquals(R.string.aiturk_pair_error_update_app, scan("aiturk://pair?v=2&fp=x"))
        assertEquals(R.string.aiturk_pair_error_qr_invalid, scan("aiturk://pair?v=1&fp=short&c=ABCDEFGH"))
        // None of the rejected scans starts a pairing attempt.
        assertFalse(vm.uiState.value.isActive)
    }

    @Test
    fun aPairingHeldForTheLocalNetworkPermissionIsLaunchedOnceItIsAnswered() {
        val pairing = gateway.servePairing()
        val link = PairingUri.parsePairingUri(pairing.link(gateway.fingerprint, "10.0.0.2:${gateway.port}")) as PairingSuccess
        val vm = PairingViewModel()
        // Launched with false, the pairing is held with LAN_PERMISSION and no connection is
        // attempted.
        vm.launchPairing(PairingRequest(link.invite), false)
        val held = settled(vm)
        assertEquals(ErrorCode.LAN_PERMISSION, vm.lastError)
        assertTrue(held.lanPermissionNeeded)

        // Answering the permission with true resumes the held pairing, which then completes.
        StateCallback(vm, 1).invoke(true)
        assertTrue(settled(vm).connectionSuccess)
        assertEquals(1, pairing.devices.size)
    }
}
