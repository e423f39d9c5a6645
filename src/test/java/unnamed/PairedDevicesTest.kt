package unnamed

import com.m57.hermescontrol.HermesControlApp
import gateway.GatewayStandIn
import gateway.Pairings
import gateway.serveDevices
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The gateway's pairings through DevicePairingsViewModel, after the app paired with the stand-in itself. */
@RunWith(RobolectricTestRunner::class)
class PairedDevicesTest {
    private val gateway = GatewayStandIn()
    private lateinit var pairings: Pairings
    /**
     * Lazy, so the view model is built only on first use inside a test, after start has paired the
     * app.
     */
    private val vm by lazy { DevicePairingsViewModel() }

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication() as HermesControlApp
        runBlocking { app.startup.join() }
        gateway.start()
        pairings = gateway.serveDevices(pairAppByLink(gateway, app))
    }

    @After
    fun stop() {
        NetworkModule.lanHost = null
        gateway.close()
    }

    /**
     * Polls for up to 20 s. Each round runs pending main-looper tasks, then sleeps 20 ms. On
     * timeout the error carries the current state.
     */
    private fun waitFor(check: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!check()) {
            if (System.currentTimeMillis() > deadline) throw AssertionError("timed out in " + vm.state.value)
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    private fun loaded(): DevicePairingsUiState {
        // The state is treated as settled once nothing is loading and no action is busy.
        waitFor { !vm.state.value.isLoading && vm.state.value.busy == null }
        return vm.state.value
    }

    @Test
    fun listsTheAppApprovesRevokesAndClearsPending() {
        // request returns the code the gateway issued, which the pending list must carry.
        val aliceCode = pairings.request("telegram", "1001", "alice")
        pairings.request("telegram", "1002", "bob")
        pairings.request("discord", "2001", "carol")
        vm.load()
        var state = loaded()
        assertEquals(listOf("Test phone"), state.approved.map { it.userName })
        assertEquals("app", state.approved[0].platform)
        assertEquals(listOf("alice", "bob", "carol"), state.pending.map { it.userName })
        assertEquals(aliceCode, state.pending[0].code)

        vm.approve(state.pending[0])
        waitFor { vm.state.value.message == "Approved alice" }
        state = loaded()
        assertEquals(listOf("Test phone", "alice"), state.approved.map { it.userName })
        assertEquals(listOf("bob", "carol"), state.pending.map { it.userName })

        // A harmless mistake: approving from a list gone stale, whose request was cleared meanwhile.
        val stale = state.pending[0]
        // The pending list is cleared straight through the client, so the view model's copy is
        // stale.
        assertTrue(runBlocking { ApiClient.call { clearPendingPairings() } } is ApiSuccess)
        vm.approve(stale)
        waitFor { vm.state.value.error != null }
        // The gateway's refusal reaches the error text behind the view model's prefix.
        assertEquals("Failed to approve pairing: No pending pairing with code ${stale.code} on telegram", vm.state.value.error)

        pairings.request("telegram", "1003", "dave")
        vm.load()
        assertEquals(listOf("dave"), loaded().pending.map { it.userName })
        vm.clearPending()
        waitFor { vm.state.value.message == "Pending requests cleared" }
        assertTrue(loaded().pending.isEmpty())

        vm.revoke(vm.state.value.approved.single { it.userName == "alice" })
        waitFor { vm.state.value.message == "Revoked alice" }
        assertEquals(listOf("Test phone"), loaded().approved.map { it.userName })
        assertNull(vm.state.value.error)
    }

    @Test
    fun aRequestWithoutACodeIsNotSent() {
        // A request with a null code is refused at once, with no call made and busy never set.
        vm.approve(com.m57.hermescontrol.data.model.PairingItem("telegram", "1001", "alice", null))
        assertEquals("This request has no code to approve", vm.state.value.error)
        assertNull(vm.state.value.busy)
    }

    @Test
    fun revokingTheAppItselfTakesItOffTheList() {
        vm.load()
        val app = loaded().approved.single()
        vm.revoke(app)
        waitFor { vm.state.value.message != null }
        assertTrue(loaded().approved.isEmpty())
        // The gateway records the revocation by the device's user id.
        assertEquals(listOf(app.userId), pairings.revokedDevices)
    }
}
