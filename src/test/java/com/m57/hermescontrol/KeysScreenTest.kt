/*
 * Opens the API keys screen from the landing screen and works its search, category filter, reveal
 * and delete, then the models screen. start() serves keys and models, starts the gateway and sets
 * AppHolder's URL and token before any activity exists. The test's own nodes, texts, awaitText and
 * click read the Compose semantics trees directly, and the test mixes them with the shared
 * ScreenReader helpers. Deleting a variable brings up the restart banner, and ops shows that its
 * button changed the gateway's process id.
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
import androidx.compose.ui.text.AnnotatedString
import gateway.GatewayStandIn
import gateway.serveKeys
import gateway.serveModels
import gateway.serveOps
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import unnamed.AppHolder
import unnamed.startGatewayForApp

/** From the app's start, the landing screen leads to the Keys and Providers screens, which show the gateway's data. */
@RunWith(RobolectricTestRunner::class)
class KeysScreenTest {
    private val gateway = GatewayStandIn()
    /**
     * ops records the gateway's process id, which is compared before and after the restart.
     */
    private val ops = gateway.serveOps()

    @Before
    fun start() {
        runBlocking { (RuntimeEnvironment.getApplication() as HermesControlApp).startup.join() }
        // The value is set before the gateway starts. The list shows only its last four
        // characters, so "…4321".
        gateway.serveKeys().env.getValue("CLOUD_API_KEY").value = "secret-4321"
        gateway.serveModels()
        startGatewayForApp(gateway)
        AppHolder.setServerUrl(gateway.baseUrl)
        AppHolder.setToken(gateway.token)
    }

    @After
    fun stop() = gateway.close()

    /**
     * Finds every Compose root under the decor view, then walks each unmerged tree with parents
     * before children, so an outer node comes before the nodes inside it.
     */
    private fun nodes(activity: Activity): List<SemanticsNode> {
        fun roots(view: View): List<ViewRootForTest> = when (view) {
            is ViewRootForTest -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
            else -> emptyList()
        }
        val out = mutableListOf<SemanticsNode>()
        fun walk(n: SemanticsNode) { out += n; n.children.forEach(::walk) }
        roots(activity.window.decorView).forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    /**
     * A node's texts include those of all its descendants, so a clickable row matches the text of
     * its children.
     */
    private fun texts(n: SemanticsNode): List<String> =
        n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + n.children.flatMap(::texts)

    /**
     * Polls for up to 15 s, idling the main looper, then sleeping 50 ms each round. On timeout it
     * fails with every text shown.
     */
    private fun awaitText(activity: Activity, text: String) {
        val deadline = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            if (text in ScreenReader.texts(activity)) return
            Thread.sleep(50)
        }
        throw AssertionError("'$text' not shown: ${ScreenReader.texts(activity)}")
    }

    private fun click(activity: Activity, text: String) {
        // Because nodes lists parents first, the outermost clickable node whose subtree holds the
        // text is the one pressed.
        val node = nodes(activity).first { it.config.getOrNull(SemanticsActions.OnClick) != null && text in texts(it) }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        ShadowLooper.idleMainLooper()
    }


    @Test
    fun keysAndProvidersScreensOpenFromTheLanding() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        awaitText(activity, "API keys")
        click(activity, "API keys")
        awaitText(activity, "CLOUD_API_KEY — API key of the cloud provider")
        awaitText(activity, "…4321")
        // The search and the category filter narrow the variables; nothing left shows so.
        ScreenReader.type(activity, "Search", "search_api")
        // The lower-case query matches SEARCH_API_KEY and drops CLOUD_API_KEY, so the match
        // ignores case.
        ScreenReader.waitUntil(activity, "search not applied") { "SEARCH_API_KEY — API key of the web search tool" in it && "CLOUD_API_KEY — API key of the cloud provider" !in it }
        click(activity, "Providers")
        // The Providers filter with the search still applied leaves no variable, and the screen
        // says so.
        ScreenReader.waitFor(activity, "No variables match")
        click(activity, "ALL")
        // Clearing the filter and the search brings CLOUD_API_KEY back, so Reveal can show its
        // value.
        ScreenReader.type(activity, "Search", "")
        click(activity, "Reveal")
        awaitText(activity, "secret-4321")
        // A changed variable asks for a gateway restart; the banner's button restarts it.
        val pid = ops.gatewayPid
        // Deleting a variable is the change that brings up the restart banner.
        ScreenReader.click(activity, "Delete")
        ScreenReader.click(activity, "Restart gateway")
        ScreenReader.waitUntil(activity, "banner still shown") { "Restart the gateway to apply the changed variables." !in it }
        // A new process id shows that the gateway really restarted.
        assertTrue(ops.gatewayPid != pid)
        activity.onBackPressedDispatcher.onBackPressed()
        awaitText(activity, "Models and providers")
        click(activity, "Models and providers")
        awaitText(activity, "large-chat")
        // The main model is reported with the local provider prefix.
        assertTrue(ScreenReader.texts(activity).any { it.startsWith("Main model: local/") })
    }
}
