package com.m57.hermescontrol

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import gateway.GatewayStandIn
import gateway.serveChat
import gateway.servePairing
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import unnamed.ConnectionStatus
import unnamed.NetworkModule
import unnamed.PairingViewModel

/** From the app's start: paired with the stand-in, the landing screen opens the chat screen, which opens a session; Send with nothing typed sends nothing; a credential warning shows, is dismissed, and opens the providers. */
@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {
    private val gateway = GatewayStandIn()

    @After
    fun stop() {
        NetworkModule.lanHost = null
        gateway.close()
    }

    private fun nodes(activity: android.app.Activity): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) { out += node; node.children.forEach(::walk) }
        fun roots(view: View): List<ViewRootForTest> = when (view) {
            is ViewRootForTest -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
            else -> emptyList()
        }
        roots(activity.window.decorView).forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    private fun texts(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    /** Idles the main looper until [test] holds for the screen's texts. */
    private fun waitFor(activity: android.app.Activity, test: (List<String>) -> Boolean): List<String> {
        val deadline = System.currentTimeMillis() + 20_000
        while (true) {
            // Frames come with the main looper's clock.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS)
            val shown = ScreenReader.texts(activity)
            if (test(shown)) return shown
            if (System.currentTimeMillis() > deadline) throw AssertionError("shown: $shown")
            Thread.sleep(20)
        }
    }

    private fun click(activity: android.app.Activity, label: String) {
        val node = nodes(activity).first { n -> n.config.getOrNull(SemanticsActions.OnClick) != null && (texts(n) + n.children.flatMap(::texts)).contains(label) }
        node.config[SemanticsActions.OnClick].action!!.invoke()
    }

    @Test
    fun theLandingOpensTheChatScreenWhichOpensASession() {
        val app = RuntimeEnvironment.getApplication() as HermesControlApp
        runBlocking { app.startup.join() }
        gateway.start()
        val chat = gateway.serveChat()
        val pairing = gateway.servePairing()
        NetworkModule.lanHost = "127.0.0.1"
        val pairingVm = PairingViewModel(deviceName = "Test phone")
        pairingVm.onCodeChanged(pairing.link(gateway.fingerprint, "10.0.0.2:${gateway.port}"))
        pairingVm.submitCode(true)
        val deadline = System.currentTimeMillis() + 20_000
        while (app.socketManager.connectionState.value != ConnectionStatus.CONNECTED && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitFor(activity) { "Chat" in it }
        click(activity, "Chat")
        waitFor(activity) { shown -> "Send" in shown && shown.none { it == activity.getString(online.turkservis.aiturk.mobil.R.string.chat_session_not_ready) } }
        // The screen opened a session on the gateway.
        assertEquals(1, chat.sessions.size)
        // Send with an empty composer sends nothing.
        click(activity, "Send")
        waitFor(activity) { "Send" in it }
        Thread.sleep(300)
        assertTrue(gateway.received.none { "\"prompt.submit\"" in it })

        // The gateway's credential warning shows until dismissed, and opens the providers.
        val session = chat.sessions.keys.single()
        gateway.push("session.info", session, buildJsonObject { put("credential_warning", "The OpenRouter key was refused") })
        waitFor(activity) { "The OpenRouter key was refused" in it }
        click(activity, "Dismiss")
        waitFor(activity) { "The OpenRouter key was refused" !in it }
        gateway.push("session.info", session, buildJsonObject { put("credential_warning", "The OpenRouter key was refused") })
        waitFor(activity) { "The OpenRouter key was refused" in it }
        click(activity, "Providers")
        waitFor(activity) { "Models and providers" in it }
    }
}
