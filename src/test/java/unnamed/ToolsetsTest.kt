/*
 * Runs ToolsetsViewModel and MemoryProviderViewModel against a local GatewayStandIn that serves
 * toolsets, environment values and memory providers. It checks both the view-model state and the
 * gateway's recorded maps. As in the skills tests, await polls state while pumping the Robolectric
 * main looper for up to 15 seconds. after clears the message, runs one action and returns the next
 * message once no environment save is pending. The tests cover enabling toolsets, choosing a
 * provider, saving and clearing keys, post-setup runs, gateway refusals and a memory provider's
 * required fields.
 */
package unnamed

import com.m57.hermescontrol.HermesControlApp
import gateway.GatewayStandIn
import gateway.ToolsetsStandIn
import gateway.serveToolsets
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

/** Toolsets, memory and memory providers through their view models and ApiClient against the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
class ToolsetsTest {
    private lateinit var gateway: GatewayStandIn
    private lateinit var stand: ToolsetsStandIn
    /**
     * A getter, so each use reads the current Robolectric application.
     */
    private val app get() = RuntimeEnvironment.getApplication() as HermesControlApp

    @Before
    fun start() {
        // AppHolder must be ready before the gateway starts and the view models are created.
        runBlocking { app.startup.join() }
        gateway = startGatewayForApp()
        stand = gateway.serveToolsets()
    }

    @After
    fun stop() = gateway.close()

    private fun <T> await(what: String, read: () -> T, done: (T) -> Boolean): T {
        val deadline = System.currentTimeMillis() + 15_000
        while (!done(read())) {
            // The failure text carries the last value read, which shows the state the wait stopped
            // at.
            check(System.currentTimeMillis() < deadline) { "waiting for $what: ${read()}" }
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
            Thread.sleep(10)
        }
        return read()
    }

    private fun ToolsetsViewModel.after(action: ToolsetsViewModel.() -> Unit): String? {
        clearMessage()
        action()
        // pendingEnvKey must also be null, so a message is taken only once a key save or clear has
        // finished.
        return await("a message", { uiState.value }) { it.message != null && it.pendingEnvKey == null }.message
    }

    @Test
    fun toolsetsAreEnabledGivenProvidersAndEnvAndSetUp() {
        val vm = ToolsetsViewModel()
        // Waits for all three toolsets and for loading to end, so the later first { } lookups find
        // web and browser.
        await("toolsets", { vm.uiState.value }) { it.toolsets.size == 3 && !it.isLoading }
        assertEquals("Web search enabled", vm.after { setEnabled(uiState.value.toolsets.first { it.name == "web" }, true) })
        assertEquals("Browser enabled", vm.after { setEnabled(uiState.value.toolsets.first { it.name == "browser" }, true) })
        assertTrue(stand.toolsets.getValue("web").enabled && stand.toolsets.getValue("browser").enabled)

        vm.open("web")
        await("web config", { vm.uiState.value.config }) { it?.name == "web" }
        assertEquals("Provider set to tavily", vm.after { selectProvider("tavily") })
        // Switching provider reloads the config, whose env list then holds only that provider's
        // key.
        await("tavily env", { vm.uiState.value.config }) { it?.env?.map { e -> e.key } == listOf("TAVILY_API_KEY") }
        // A whitespace value is refused before anything reaches the gateway, as the null check
        // below shows.
        assertEquals("Enter a value for TAVILY_API_KEY", vm.after { onEnvChanged("TAVILY_API_KEY", "  "); saveEnv("TAVILY_API_KEY") })
        assertNull(stand.env["TAVILY_API_KEY"])
        assertEquals("TAVILY_API_KEY saved", vm.after { onEnvChanged("TAVILY_API_KEY", "tv-123"); saveEnv("TAVILY_API_KEY") })
        assertEquals("tv-123", stand.env["TAVILY_API_KEY"])
        assertEquals("tavily", stand.toolsets.getValue("web").provider)
        // Once the list refreshes, saving the key marks web as configured and its single env entry
        // as set.
        await("web configured", { vm.uiState.value }) { s -> s.toolsets.first { it.name == "web" }.configured && s.config!!.env.single().isSet }

        vm.open("browser")
        await("browser config", { vm.uiState.value.config }) { it?.postSetup == "install-browser" }
        vm.runPostSetup()
        // The first run fails with exit code 1 because BROWSER_PROFILE_DIR is not set yet, and its
        // output is shown in postSetupStatus.
        val failed = await("post-setup", { vm.uiState.value }) { !it.runningPostSetup && it.postSetupStatus != null }.postSetupStatus!!
        assertEquals(1, failed.exitCode)
        assertEquals("install-browser: missing BROWSER_PROFILE_DIR", failed.output)
        assertEquals("BROWSER_PROFILE_DIR saved", vm.after { onEnvChanged("BROWSER_PROFILE_DIR", "/tmp/b"); saveEnv("BROWSER_PROFILE_DIR") })
        vm.runPostSetup()
        assertEquals(0, await("post-setup", { vm.uiState.value }) { !it.runningPostSetup && it.postSetupStatus != null }.postSetupStatus!!.exitCode)
        // The gateway logs both runs as toolset:step, the failed run and the successful one alike.
        assertEquals(listOf("browser:install-browser", "browser:install-browser"), stand.postSetupRuns)

        assertEquals("BROWSER_PROFILE_DIR cleared", vm.after { clearEnv("BROWSER_PROFILE_DIR") })
        assertNull(stand.env["BROWSER_PROFILE_DIR"])
    }

    @Test
    fun gatewayRefusalsShowTheirReason() {
        val vm = ToolsetsViewModel()
        await("toolsets", { vm.uiState.value }) { it.toolsets.isNotEmpty() }
        vm.open("web")
        await("web config", { vm.uiState.value.config }) { it != null }
        // The gateway's refusal reason follows the view model's prefix, and the provider stays at
        // firecrawl.
        assertEquals("Failed to select provider: Unknown provider 'bing' for toolset 'web'", vm.after { selectProvider("bing") })
        assertEquals("firecrawl", stand.toolsets.getValue("web").provider)
        // A toolset without a post-setup step runs none.
        vm.open("terminal")
        await("terminal config", { vm.uiState.value.config }) { it?.name == "terminal" }
        vm.runPostSetup()
        // Checked with no wait: for a toolset with no post-setup step, runPostSetup never sets
        // runningPostSetup and sends nothing.
        assertFalse(vm.uiState.value.runningPostSetup)
        assertTrue(stand.postSetupRuns.isEmpty())
    }

    @Test
    fun memoryProviderNeedsItsRequiredFieldsThenSetsUp() {
        val vm = MemoryProviderViewModel("mem0")
        await("fields", { vm.state.value }) { it.fields.isNotEmpty() && !it.isLoading }
        vm.setup()
        // Read right after setup() with no wait: the missing-field check runs locally, and nothing
        // is set up on the gateway.
        assertEquals("API key is required", vm.state.value.message)
        assertTrue(stand.providersSetUp.isEmpty())

        vm.onFieldChanged("api_key", "m0-secret")
        vm.save()
        await("saved", { vm.state.value }) { it.configured && !it.isSaving }
        // The field value reaches the gateway's provider config exactly as typed.
        assertEquals("m0-secret", stand.providerConfig.getValue("mem0")["api_key"])
        // The secret does not come back; the box is blank, and saving again keeps it.
        assertEquals("", vm.state.value.values["api_key"])
        vm.clearMessage()
        // Even with the field showing blank, setup now passes the required-field check because the
        // key is already saved.
        vm.setup()
        val done = await("setup", { vm.state.value }) { it.message != null && !it.isSaving && !it.isLoading }
        assertEquals("Provider 'mem0' is set up and active", done.message)
        assertEquals("mem0", stand.memoryProvider)
        // Setup leaves the saved secret in place and does not overwrite it with the blank field.
        assertEquals("m0-secret", stand.providerConfig.getValue("mem0")["api_key"])
    }
}
