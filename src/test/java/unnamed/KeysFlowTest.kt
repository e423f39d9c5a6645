/*
 * Drives CredentialPoolViewModel and KeysViewModel against a GatewayStandIn given credential and
 * environment routes by serveKeys, then checks both the view models' state and the gateway-side
 * KeysState. Each test first waits for the app's startup job, then builds a fresh gateway and
 * points the app at it; stop closes the gateway after each test. The view models update their
 * state asynchronously, so every check goes through await. await pumps the main looper and polls
 * until a condition yields a value, or fails after ten seconds.
 */
package unnamed

import com.m57.hermescontrol.HermesControlApp
import com.m57.hermescontrol.data.model.EnvVarConfig
import gateway.GatewayStandIn
import gateway.KeysState
import gateway.respondJson
import gateway.serveKeys
import kotlinx.coroutines.runBlocking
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

/** The credential pool and environment variables against the gateway stand-in through the app's view models. */
@RunWith(RobolectricTestRunner::class)
class KeysFlowTest {
    /**
     * Recreated for each test in start and closed in stop; a test may replace one of its routes
     * mid-way, as the nameless-provider case does.
     */
    private lateinit var gateway: GatewayStandIn
    /**
     * Returned by serveKeys; the tests read its pool and env maps to see what actually reached the
     * gateway, not only what the view models show.
     */
    private lateinit var keys: KeysState

    @Before
    fun start() {
        // Blocks until the application's startup job completes, so each test begins after the
        // app's own startup work.
        runBlocking { (RuntimeEnvironment.getApplication() as HermesControlApp).startup.join() }
        gateway = GatewayStandIn()
        // The key routes are set up before startGatewayForApp, so they are already there when the
        // app is pointed at this gateway.
        keys = gateway.serveKeys()
        startGatewayForApp(gateway)
    }

    @After
    fun stop() = gateway.close()

    /**
     * Polls every 20 ms, idling the main looper first so posted work runs, and returns the first
     * non-null result of check; after 10 000 ms it throws an AssertionError naming what and the
     * last state. Returning the value lets a test wait and assert in one step, e.g. await(s,
     * "added") { it.statusMessage } yields "Credential added".
     */
    private fun <S, T> await(state: () -> S, what: String, check: (S) -> T?): T {
        val deadline = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            check(state())?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("$what; state: ${state()}")
    }

    @Test
    fun credentialsAreAddedAndRemovedPerProvider() {
        val vm = CredentialPoolViewModel()
        val s = { vm.state.value }
        vm.updateCredProvider("cloud")
        vm.updateCredKey("sk-first-0001")
        vm.updateCredLabel("work")
        vm.addCredential()
        assertEquals("Credential added", await(s, "added") { it.statusMessage })
        // The provider stays for the next key; key and label are cleared.
        assertEquals(Triple("cloud", "", ""), s().let { Triple(it.provider, it.apiKey, it.label) })
        vm.updateCredKey("sk-second-0002")
        vm.addCredential()
        // Waits until exactly one provider holds exactly two entries; the first key kept the label
        // "work", the second was added after the label was cleared, hence the null.
        await(s, "two keys") { st -> st.providers.singleOrNull()?.entries?.takeIf { it.size == 2 } }
        assertEquals(listOf("work", null), s().providers.single().entries.map { it.label })
        // Previews are an ellipsis plus the last four characters of each key, in the order the
        // keys were added.
        assertEquals(listOf("…0001", "…0002"), s().providers.single().entries.map { it.keyPreview })

        // An empty key is refused: the form won't add it, and the gateway's refusal gets the code's message.
        vm.updateCredKey("   ")
        assertFalse(s().canAdd)
        vm.addCredential()
        // The filter on "Failed" skips the earlier "Credential added" message, which is still held
        // in statusMessage.
        assertEquals("Failed to add credential: api_key is required", await(s, "refused") { it.statusMessage?.takeIf { m -> m.startsWith("Failed") } })

        val provider = s().providers.single()
        // Removes the first entry, the "work" key, so only the second key remains in the gateway's
        // pool for "cloud".
        vm.removeCredential(provider, provider.entries.first())
        await(s, "one left") { st -> st.providers.singleOrNull()?.entries?.takeIf { it.size == 1 } }
        assertEquals(listOf("sk-second-0002"), keys.pool.getValue("cloud").map { it.key })

        // A provider the gateway lists without a name still loads (the first commit heads it "?").
        gateway.routes["GET api/credentials/pool"] = { respondJson(200, """{"providers":[{"entries":[{"index":0,"label":"orphan"}]}]}""") }
        // load re-reads the pool through the replaced route; the nameless provider is then found
        // by provider == null.
        vm.load()
        assertEquals("orphan", await(s, "nameless provider") { st -> st.providers.singleOrNull { it.provider == null }?.entries?.single()?.label })
    }

    @Test
    fun environmentVariablesAreSetRevealedAndDeleted() {
        val vm = KeysViewModel()
        val s = { vm.state.value }
        // Waits until loading has ended and at least one section exists; the gateway's variables
        // come back grouped into Providers and Tools.
        await(s, "loaded") { st -> st.sections.takeIf { !st.isLoading && it.isNotEmpty() } }
        assertEquals(listOf("Providers", "Tools"), s().sections.map { it.name })

        vm.setVar("CLOUD_API_KEY", "secret-value-9876")
        vm.setVar("SEARCH_API_KEY", "search-1234")
        // Finds a variable's config in whichever section holds it; the cast to a nullable
        // EnvVarConfig lets firstNotNullOfOrNull skip sections without the key.
        fun config(key: String) = s().sections.firstNotNullOfOrNull { it.vars[key] as EnvVarConfig? }
        await(s, "both set") { config("CLOUD_API_KEY")?.takeIf { it.isSet && config("SEARCH_API_KEY")?.isSet == true } }
        // redactedValue keeps only the last four characters: secret-value-9876 becomes …9876.
        assertEquals("…9876", config("CLOUD_API_KEY")!!.redactedValue)

        vm.toggleReveal("CLOUD_API_KEY")
        assertEquals("secret-value-9876", await(s, "revealed") { it.revealed["CLOUD_API_KEY"] })
        // The second toggle hides the value at once: revealed is checked without waiting.
        vm.toggleReveal("CLOUD_API_KEY")
        assertNull(s().revealed["CLOUD_API_KEY"])

        vm.deleteVar("SEARCH_API_KEY")
        await(s, "deleted") { config("SEARCH_API_KEY")?.takeIf { !it.isSet } }
        // After deletion the gateway still holds the key, with a null value, since getValue does
        // not throw.
        assertNull(keys.env.getValue("SEARCH_API_KEY").value)

        // A variable that is not set can't be revealed; the gateway's answer is shown.
        vm.toggleReveal("SEARCH_API_KEY")
        assertEquals("SEARCH_API_KEY is not set", await(s, "not set") { it.message?.takeIf { m -> "not set" in m } })
    }

    @Test
    fun sectionsKeepWhetherTheyAreOpenAcrossReloads() {
        val vm = KeysViewModel()
        val s = { vm.state.value }
        await(s, "loaded") { st -> st.sections.takeIf { it.isNotEmpty() } }
        // Every section starts expanded.
        assertTrue(s().sections.all { it.expanded })
        // Tools is collapsed before setVar adds EXTRA_TOKEN, which lands in a new Custom section
        // after the reload; the final map shows Tools still collapsed, Providers still open and
        // the new Custom section starting collapsed.
        vm.toggleSection("Tools")
        vm.setVar("EXTRA_TOKEN", "t")
        await(s, "custom section") { st -> st.sections.firstOrNull { it.name == "Custom" } }
        assertEquals(mapOf("Custom" to false, "Providers" to true, "Tools" to false), s().sections.associate { it.name to it.expanded })
    }
}
