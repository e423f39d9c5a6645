package com.m57.hermescontrol

import gateway.GatewayStandIn
import gateway.serveConnectors
import kotlinx.coroutines.runBlocking
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import unnamed.NetworkModule
import unnamed.pairAppByLink

/** From the app's start: the Connectors screen connects an account (the token it asks for answered, its operation followed to settled) and disconnects it. */
@RunWith(RobolectricTestRunner::class)
class ConnectorsScreenTest {
    private val gateway = GatewayStandIn()

    @After
    fun stop() {
        NetworkModule.lanHost = null
        gateway.close()
    }

    /** Idles the main looper (frames come with its clock) until [text] shows. */
    private fun waitFor(activity: android.app.Activity, text: String) {
        val deadline = System.currentTimeMillis() + 20_000
        while (text !in ScreenReader.texts(activity)) {
            check(System.currentTimeMillis() < deadline) { "no \"$text\" in ${ScreenReader.texts(activity)}" }
            org.robolectric.shadows.ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }

    @Test
    fun anAccountIsConnectedAndDisconnectedFromTheScreen() {
        val app = RuntimeEnvironment.getApplication() as HermesControlApp
        runBlocking { app.startup.join() }
        gateway.start()
        val connectors = gateway.serveConnectors()
        // Paired with the stand-in, as the app pairs: its socket connects.
        pairAppByLink(gateway, app)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ScreenReader.waitFor(activity, "Connected")
        ScreenReader.click(activity, "Connectors")
        waitFor(activity, "Calendar")
        // The catalogue is listed in its order: GitHub's Connect first. GitHub asks for a token first.
        connectors.requiredEnv["github"] = listOf("GITHUB_TOKEN")
        ScreenReader.click(activity, "Connect")
        waitFor(activity, "Submit")
        ScreenReader.nodes(activity).first { it.config.getOrNull(androidx.compose.ui.semantics.SemanticsActions.SetText) != null }
            .config[androidx.compose.ui.semantics.SemanticsActions.SetText].action!!.invoke(androidx.compose.ui.text.AnnotatedString("tok"))
        ScreenReader.click(activity, "Submit")
        waitFor(activity, "Disconnect")
        // The account shows its connector by the catalogue's name, and its status.
        assertEquals(2, ScreenReader.texts(activity).count { it == "GitHub" })
        assertTrue("connected" in ScreenReader.texts(activity))
        assertEquals(listOf("github"), connectors.connections.values.toList())
        assertEquals(listOf(mapOf("GITHUB_TOKEN" to "tok")), connectors.connectionEnv.values.toList())
        assertTrue("github" in connectors.enabled)
        // Connect stays on for a connected connector (another account), off only while busy or an operation runs (ConnectorRow).
        fun button(text: String) = ScreenReader.nodes(activity).first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }.parent!!
        ScreenReader.waitUntil(activity, "still busy") { SemanticsProperties.Disabled !in button("Disconnect").config }
        assertFalse(SemanticsProperties.Disabled in button("Connect").config)
        ScreenReader.click(activity, "Disconnect")
        val deadline = System.currentTimeMillis() + 15_000
        while (connectors.connections.isNotEmpty() || "Disconnect" in ScreenReader.texts(activity)) {
            check(System.currentTimeMillis() < deadline) { "still connected: " + ScreenReader.texts(activity) }
            org.robolectric.shadows.ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS)
            Thread.sleep(10)
        }
    }
}
