/*
 * Opens MainActivity on the Skills screen against a GatewayStandIn serving toolsets. It covers
 * three paths: running a toolset's setup, saving a key in a toolset's detail, and the memory
 * screen with its provider. open does the shared setup in a fixed order: start-up is joined, the
 * gateway starts, toolsets are served, and the URL and token are stored before the activity is
 * built. The ToolsetsStandIn kept in stand is both seeded and inspected by the tests.
 */
package com.m57.hermescontrol

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import gateway.GatewayStandIn
import gateway.ToolsetsStandIn
import gateway.serveToolsets
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import unnamed.AppHolder
import unnamed.startGatewayForApp

/** From the app's start: the Skills screen leads to the toolsets, a toolset's detail, the memory and its provider's detail. */
@RunWith(RobolectricTestRunner::class)
class ToolsetsScreenTest {
    /**
     * Assigned in open, and stop closes it, so every test must call open first.
     */
    private lateinit var gateway: GatewayStandIn
    /**
     * Returned by serveToolsets. Tests set its memory and user text and read back the setup runs
     * it recorded.
     */
    private lateinit var stand: ToolsetsStandIn

    @After
    fun stop() = gateway.close()

    private fun open(): Activity {
        runBlocking { (RuntimeEnvironment.getApplication() as HermesControlApp).startup.join() }
        gateway = startGatewayForApp()
        stand = gateway.serveToolsets()
        // Stored before the activity is built so MainActivity starts against this gateway.
        AppHolder.setServerUrl(gateway.baseUrl)
        AppHolder.setToken(gateway.token)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ScreenReader.click(activity, "Skills")
        return activity
    }

    @Test
    fun aToolsetIsConfiguredFromTheSkillsScreen() {
        val activity = open()
        ScreenReader.click(activity, "Toolsets")
        ScreenReader.waitFor(activity, "Web search")
        // Toolsets are listed by name: browser first.
        ScreenReader.click(activity, "Configure")
        // Running the first toolset's setup fails. Both the exit code and the script's error line
        // show, and the gateway records exactly one run, named toolset:script.
        ScreenReader.click(activity, "Run")
        ScreenReader.waitFor(activity, "Setup failed (exit code 1)")
        ScreenReader.waitFor(activity, "install-browser: missing BROWSER_PROFILE_DIR")
        assertEquals(listOf("browser:install-browser"), stand.postSetupRuns)
    }

    @Test
    fun aToolsetSetUpInItsDetailNoLongerNeedsSetupInTheList() {
        val activity = open()
        ScreenReader.click(activity, "Toolsets")
        // Here clickIn is used so the Configure tapped is the one tied to Web search, not the
        // first on screen.
        ScreenReader.clickIn(activity, "Web search", "Configure")
        ScreenReader.type(activity, "FIRECRAWL_API_KEY", "fc-key")
        ScreenReader.click(activity, "Save")
        ScreenReader.waitFor(activity, "FIRECRAWL_API_KEY saved")
        (activity as MainActivity).onBackPressedDispatcher.onBackPressed()
        // Back on the list, Web search now shows its tool names, which the test takes as no longer
        // needing setup.
        ScreenReader.waitFor(activity, "web_search, web_extract")
    }

    @Test
    fun memoryIsShownGraphedAndResetAndItsProviderOpened() {
        val activity = open()
        // Seeded after open but before Memory is tapped, so the screen loads these values.
        stand.memory = "User deploys with docker compose\nProject uses postgres"
        stand.user = "Prefers docker over podman"
        ScreenReader.click(activity, "Memory")
        // The two entries naming docker are linked; the postgres one is not.
        ScreenReader.waitFor(activity, "Learning graph: 3 nodes, 1 links")
        ScreenReader.click(activity, "Reset user")
        // The second tap confirms the reset.
        ScreenReader.click(activity, "Reset")
        ScreenReader.waitFor(activity, "User profile cleared")
        // Only the user profile is emptied; the memory text stays exactly as seeded.
        assertEquals("", stand.user)
        assertEquals("User deploys with docker compose\nProject uses postgres", stand.memory)
        ScreenReader.click(activity, "Memory provider: honcho")
        ScreenReader.waitFor(activity, "Not configured")
        ScreenReader.waitFor(activity, "API key *")
        ScreenReader.click(activity, "Set up")
        // Set up with the required API key left empty is refused with a message.
        ScreenReader.waitFor(activity, "API key is required")
    }
}
