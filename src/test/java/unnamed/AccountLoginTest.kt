/*
 * Drives AuthViewModel's hosted-account login against an AccountStandIn that is started before
 * each test and closed after it. Each login opens a flow and waits for the AWAITING_CODE phase to
 * read its flow id. The service then signs a user in for that flow to produce a code, which is
 * pasted and submitted. View models change their state off the test thread, so every check goes
 * through await, which pumps the Robolectric main looper and polls the state. The tests cover
 * blank and made-up codes, cancelling during and after the code exchange, a session kept in the
 * shared cookie store, and taking over an old stored token.
 */
package unnamed

import com.m57.hermescontrol.HermesControlApp
import kotlinx.coroutines.runBlocking
import okhttp3.HttpUrl.Companion.toHttpUrl
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import stubs.account.AccountStandIn

/** Hosted-account login against the account stand-in through the app's view model. */
@RunWith(RobolectricTestRunner::class)
class AccountLoginTest {
    /**
     * A new one is made in start and closed in stop. Tests read its flows and sessions maps
     * directly to see what the service itself holds.
     */
    private lateinit var account: AccountStandIn

    @Before
    fun start() {
        // Joins the app's startup job first, so every test begins only after start-up has
        // finished.
        runBlocking { (RuntimeEnvironment.getApplication() as HermesControlApp).startup.join() }
        account = AccountStandIn().start()
        // accountBaseUrl is read through the class, not an instance, so one assignment points
        // every AuthViewModel made in this test at this service. stop sets it back to null.
        AuthViewModel.accountBaseUrl = account.baseUrl
    }

    @After
    fun stop() {
        AuthViewModel.accountBaseUrl = null
        account.close()
    }

    private fun newViewModel() = AuthViewModel(RuntimeEnvironment.getApplication())

    /**
     * Polls for up to 10 seconds. Each round runs pending main-looper work, then applies check to
     * the current state and returns the first non-null result; otherwise it sleeps 20 ms. On
     * timeout, the AssertionError carries what and the last state. Example: the flow-id check
     * returns null until the phase is AWAITING_CODE, and then returns the flow id.
     */
    private fun <T> await(vm: AuthViewModel, what: String, check: (AuthUiState) -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            // Without idling, state updates posted to the main thread would not run, and the
            // polled value could stay stale.
            ShadowLooper.idleMainLooper()
            check(vm.state.value)?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("$what; state: ${vm.state.value}")
    }

    /**
     * Order matters: signIn needs the flow id this view model opened, so the code can only be
     * obtained after that id shows in the state.
     */
    private fun login(vm: AuthViewModel, email: String, password: String) {
        vm.startLogin()
        val flowId = await(vm, "flow opened") { s -> s.flowId.takeIf { s.phase == AuthPhase.AWAITING_CODE } }
        vm.onCodeChange(account.signIn(flowId, email, password))
        vm.submitCode()
    }

    @Test
    fun usersSignInAndTheSessionCookieKeepsThem() {
        account.addUser("ada@example.org", "first-secret", "Ada")
        account.addUser("bob@example.org", "second-secret", "Bob")
        val vm = newViewModel()

        // Nothing pasted: the code's own message, and nothing is sent.
        vm.startLogin()
        val flowId = await(vm, "flow opened") { s -> s.flowId.takeIf { s.phase == AuthPhase.AWAITING_CODE } }
        // Whitespace counts as nothing pasted. The message is set synchronously and the phase
        // stays AWAITING_CODE, so the same flow id still takes the real code two lines later.
        vm.onCodeChange("   ")
        vm.submitCode()
        assertEquals("Paste the authorization code first.", vm.state.value.message)
        assertEquals(AuthPhase.AWAITING_CODE, vm.state.value.phase)
        vm.onCodeChange(account.signIn(flowId, "ada@example.org", "first-secret"))
        vm.submitCode()
        assertEquals("Ada", await(vm, "Ada signed in") { s -> s.displayName.takeIf { s.phase == AuthPhase.SIGNED_IN } })
        assertEquals("free", vm.state.value.plan)

        // The second login reuses the same view model after reset, so the cookie left afterwards
        // must be the second user's.
        vm.reset()
        login(vm, "bob@example.org", "second-secret")
        assertEquals("bob@example.org", await(vm, "Bob signed in") { s -> s.email.takeIf { s.phase == AuthPhase.SIGNED_IN } })

        // A view model made later finds the session in the cookie store: Bob's replaced Ada's.
        val later = newViewModel()
        assertEquals("Bob", await(later, "session kept") { s -> s.displayName.takeIf { s.phase == AuthPhase.SIGNED_IN } })
        // The app's REST client sends that cookie too: its cookie jar is the same store.
        assertEquals(listOf("hermes_session_at"), ApiClient.cookieJar.loadForRequest(account.baseUrl.toHttpUrl()).map { it.name })
    }

    @Test
    fun aCodeNotHandedOutFailsAndACancelledFlowEndsAtTheService() {
        account.addUser("ada@example.org", "first-secret", "Ada")
        val vm = newViewModel()
        vm.startLogin()
        val flowId = await(vm, "flow opened") { s -> s.flowId.takeIf { s.phase == AuthPhase.AWAITING_CODE } }
        vm.onCodeChange("made-up")
        vm.submitCode()
        // The made-up code does reach the service. Its refusal text becomes the error and status
        // becomes "failed", while the phase stays AWAITING_CODE so another code could be pasted.
        assertEquals("Invalid authorization code", await(vm, "refused") { it.error })
        assertEquals("failed", vm.state.value.status)
        assertEquals(AuthPhase.AWAITING_CODE, vm.state.value.phase)

        vm.cancelLogin()
        assertEquals(AuthPhase.IDLE, vm.state.value.phase)
        assertEquals("", vm.state.value.flowId)
        // The service learns of the cancel asynchronously, so the flow map is polled for up to 10
        // seconds until the id is gone.
        val deadline = System.currentTimeMillis() + 10_000
        while (account.flows.containsKey(flowId) && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertFalse(account.flows.containsKey(flowId))
    }

    @Test
    fun cancellingWhileTheCodeIsExchangedEndsTheLoading() {
        val vm = newViewModel()
        vm.startLogin()
        await(vm, "flow opened") { s -> s.flowId.takeIf { s.phase == AuthPhase.AWAITING_CODE } }
        vm.onCodeChange("made-up")
        vm.submitCode()
        // Checked before the looper is idled, so the exchange is still in flight when cancelLogin
        // runs.
        assertTrue(vm.state.value.isLoading)
        vm.cancelLogin()
        // Runs any main-thread update posted by the cancel or the cancelled request before
        // isLoading is read.
        ShadowLooper.idleMainLooper()
        assertFalse(vm.state.value.isLoading)
    }

    @Test
    fun aWrongPasswordGetsNoCode() {
        account.addUser("ada@example.org", "first-secret", "Ada")
        val vm = newViewModel()
        vm.startLogin()
        val flowId = await(vm, "flow opened") { s -> s.flowId.takeIf { s.phase == AuthPhase.AWAITING_CODE } }
        // signIn throws on a wrong password, and runCatching keeps the exception so its message
        // can be compared. No session is created.
        val refused = runCatching { account.signIn(flowId, "ada@example.org", "wrong") }.exceptionOrNull()
        assertEquals("Wrong email or password", refused?.message)
        assertTrue(account.sessions.isEmpty())
    }

    @Test
    fun aLegacySessionTokenIsTakenOutOfTheOldPrefOnce() {
        // addUser's result is stored as the session for "legacy-token", so that token names the
        // user.
        account.sessions["legacy-token"] = account.addUser("ada@example.org", "first-secret", "Ada")
        val prefs = AppHolder.securePrefs!!
        // The surrounding spaces show the stored value is trimmed before use, since the session is
        // keyed without them. commit writes synchronously, so the pref exists before the view
        // model is built.
        prefs.edit().putString("session_cookie", " legacy-token ").commit()
        // The old token becomes the session cookie: the account it names is signed in.
        assertEquals("Ada", await(newViewModel(), "legacy session") { s -> s.displayName.takeIf { s.phase == AuthPhase.SIGNED_IN } })
        // The old pref is removed once its token is taken, so a later start finds nothing to take
        // over again.
        assertNull(prefs.getString("session_cookie", null))
    }
}
