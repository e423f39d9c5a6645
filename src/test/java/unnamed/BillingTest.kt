package unnamed

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.m57.hermescontrol.Billing
import com.m57.hermescontrol.HermesControlApp
import com.m57.hermescontrol.ScreenReader
import kotlinx.coroutines.runBlocking
import okhttp3.Cookie
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.account.AccountStandIn

/** The hosted account's subscription and usage bars, against the account stand-in (billing answers unpaid). */
@RunWith(RobolectricTestRunner::class)
class BillingTest {
    private lateinit var account: AccountStandIn

    @Before
    fun start() {
        runBlocking { (RuntimeEnvironment.getApplication() as HermesControlApp).startup.join() }
        account = AccountStandIn().start()
        AuthViewModel.accountBaseUrl = account.baseUrl
        // Signed in: the session cookie the login's exchange leaves in the store.
        val user = account.addUser("ada@example.org", "first-secret", "Ada")
        user.usage["Messages"] = 12.0
        account.sessions["ada-session"] = user
        val url = account.baseUrl.toHttpUrl()
        SessionCookieStore(RuntimeEnvironment.getApplication()) { AppHolder.securePrefs }.saveFromResponse(
            url, listOf(Cookie.Builder().name("hermes_session_at").value("ada-session").hostOnlyDomain(url.host).path("/").build()),
        )
    }

    @After
    fun stop() {
        AuthViewModel.accountBaseUrl = null
        account.close()
    }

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
        assertEquals("Plan change unavailable", await(vm, "change refused") { it.errorMessage.takeIf { _ -> !it.isUpdating } })
        assertEquals("free", vm.state.value.subscription?.subscriptionTypeId)
    }

    @Test
    fun aPlanIsPreviewedFromTheAccountScreen() {
        val vm = BillingViewModel(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { Billing(vm) }
        ScreenReader.waitFor(activity, "Subscription: free (unpaid)")
        ScreenReader.nodes(activity).first { it.config.getOrNull(SemanticsActions.SetText) != null }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("pro"))
        ScreenReader.click(activity, "Preview")
        ScreenReader.waitFor(activity, "Due now: 0 usd")
    }
}
