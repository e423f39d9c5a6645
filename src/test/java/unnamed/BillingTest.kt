/*
 * Checks the billing data behind the account screen from start to finish. Each test waits for the
 * app's startup job, starts a gateway that serves billing with seeded usage, and connects the
 * app's socket to it. BillingViewModel then reads the subscription over that socket. Tests poll
 * its state with await, which idles the main looper between checks. After each test the socket
 * disconnects before the gateway closes.
 */
package unnamed

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.m57.hermescontrol.Billing
import com.m57.hermescontrol.HermesControlApp
import com.m57.hermescontrol.ScreenReader
import gateway.BillingStandIn
import gateway.GatewayStandIn
import gateway.serveBilling
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The hosted account's subscription and usage bars, asked of the gateway stand-in over the socket (billing answers unpaid). */
@RunWith(RobolectricTestRunner::class)
class BillingTest {
    private lateinit var app: HermesControlApp
    private lateinit var gateway: GatewayStandIn
    private lateinit var billing: BillingStandIn

    @Before
    fun start() {
        app = RuntimeEnvironment.getApplication() as HermesControlApp
        // join blocks the test thread until the app's startup job is done, so connectAppToGateway
        // works on a fully started app and does not race with its startup.
        runBlocking { app.startup.join() }
        gateway = startGatewayForApp()
        billing = gateway.serveBilling()
        // Usage is seeded before connecting, so the first read already carries it. The first test
        // expects Messages 12.0/50.0, while Tokens is left unseeded and reads 0.0.
        billing.usage["Messages"] = 12.0
        connectAppToGateway(gateway, app)
    }

    @After
    fun stop() {
        // Teardown runs in the reverse of setup: the app's socket is disconnected first, then the
        // gateway it was talking to is closed.
        app.socketManager.disconnect()
        gateway.close()
    }

    /**
     * Polls for up to 10 seconds, sleeping 20 ms per pass. Each pass idles the main looper so
     * posted work runs, then returns the first non-null value check gives. On timeout it fails
     * with the text of what, followed by the last state. Returning T lets a test take the awaited
     * value straight out.
     */
    private fun <T> await(vm: BillingViewModel, what: String, check: (BillingUiState) -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            check(vm.state.value)?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("$what; state: ${vm.state.value}")
    }

    @Test
    fun theSubscriptionShowsUnpaidWithItsUsageBars() {
        val vm = BillingViewModel(RuntimeEnvironment.getApplication())
        // takeIf gives null while isLoading is still true, so a subscription object that is still
        // loading is not taken as the answer.
        val sub = await(vm, "subscription read") { it.subscription.takeIf { _ -> !it.isLoading } }
        assertEquals("free", sub.subscriptionTypeId)
        assertEquals("unpaid", sub.status)
        assertEquals(
            listOf("Messages 12.0/50.0", "Tokens 0.0/100000.0"),
            vm.state.value.usageBars.map { "${it.label} ${it.used}/${it.limit}" },
        )
    }

    @Test
    fun aPlanChangeTheUnpaidAccountIsRefusedGetsTheCodesMessage() {
        val vm = BillingViewModel(RuntimeEnvironment.getApplication())
        await(vm, "subscription read") { it.subscription }
        vm.changePlan("pro", null)
        // The refusal is read only once isUpdating is false, so the message checked is the final
        // one for this change.
        assertEquals("Plan change unavailable", await(vm, "change refused") { it.errorMessage.takeIf { _ -> !it.isUpdating } })
        assertEquals("free", vm.state.value.subscription?.subscriptionTypeId)
        // Across the subscription read and the refused change, billing recorded exactly one
        // request.
        assertEquals(1, billing.requests.size)
    }

    @Test
    fun aPlanIsPreviewedFromTheAccountScreen() {
        val vm = BillingViewModel(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { Billing(vm) }
        ScreenReader.waitFor(activity, "Subscription: free (unpaid)")
        // Takes the first node that accepts text input and types pro into it through its SetText
        // action.
        ScreenReader.nodes(activity).first { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("pro"))
        ScreenReader.click(activity, "Preview")
        // The due amount appears only after the Preview click, so waiting for it proves the
        // preview request was made and answered.
        ScreenReader.waitFor(activity, "Due now: 0 usd")
    }
}
