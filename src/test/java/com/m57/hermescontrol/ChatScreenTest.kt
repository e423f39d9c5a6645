package com.m57.hermescontrol

import gateway.GatewayStandIn
import gateway.serveChat
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import gateway.serveModels
import gateway.serveChatContext
import unnamed.NetworkModule
import unnamed.pairAppByLink
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.m57.hermescontrol.ui.chat.MessageRole
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import unnamed.AppHolder
import unnamed.ChatViewModel
import unnamed.connectAppSocket
import unnamed.startGatewayForApp

/** From the app's start: paired with the stand-in, the landing screen opens the chat screen, which opens a session; Send with nothing typed sends nothing; the model picker pins a model; a credential warning shows, is dismissed, and opens the providers. */
@RunWith(RobolectricTestRunner::class)
class ChatScreenTest {
    private val gateway = GatewayStandIn()

    @After
    fun stop() {
        // lanHost is static, so it is reset to keep a later test from inheriting it.
        NetworkModule.lanHost = null
        gateway.close()
    }

    @Test
    fun theLandingOpensTheChatScreenWhichOpensASession() {
        val app = RuntimeEnvironment.getApplication() as HermesControlApp
        runBlocking { app.startup.join() }
        gateway.start()
        val chat = gateway.serveChat()
        gateway.serveChatContext(chat)
        gateway.serveModels()
        pairAppByLink(gateway, app)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ScreenReader.click(activity, "Chat")
        val notReady = activity.getString(online.turkservis.aiturk.mobil.R.string.chat_session_not_ready)
        // The session counts as open once Send shows and the not-ready text is gone.
        ScreenReader.waitUntil(activity, "no session") { shown -> "Send" in shown && notReady !in shown }
        // The screen opened a session on the gateway.
        assertEquals(1, chat.sessions.size)
        // Send with an empty composer sends nothing.
        ScreenReader.click(activity, "Send")
        Thread.sleep(300)
        assertTrue(gateway.received.none { "\"prompt.submit\"" in it })

        // The model picker pins a model at its top, and unpins it.
        ScreenReader.click(activity, activity.getString(online.turkservis.aiturk.mobil.R.string.chat_switch_model_title))
        waitForDialog { "large-chat" in it }
        assertTrue("Pinned" !in dialogTexts())
        // index 1 clicks the second node whose text is exactly "Pin".
        dialogClick("Pin", 1)
        waitForDialog { "Pinned" in it && "local/large-chat" in it }
        dialogClick("Unpin")
        waitForDialog { "Pinned" !in it }
        // A model picked becomes the session's model through the gateway's /model command.
        dialogClick("large-chat")
        ScreenReader.waitUntil(activity, "no /model") { shown -> "local/large-chat" in shown && gateway.received.any { "model large-chat --provider local --session" in it } }

        // The gateway's credential warning shows until dismissed, and opens the providers.
        val session = chat.sessions.keys.single()
        val warning = "The OpenRouter key was refused"
        // Pushed as session.info carrying credential_warning, the same message the gateway would
        // send.
        gateway.push("session.info", session, buildJsonObject { put("credential_warning", warning) })
        ScreenReader.click(activity, "Dismiss")
        ScreenReader.waitUntil(activity, "still \"$warning\"") { warning !in it }
        // A second push after dismissal shows the warning again, so dismissing does not hide later
        // warnings.
        gateway.push("session.info", session, buildJsonObject { put("credential_warning", warning) })
        ScreenReader.waitFor(activity, warning)
        ScreenReader.click(activity, "Providers")
        ScreenReader.waitFor(activity, "Models and providers")
        activity.onBackPressedDispatcher.onBackPressed()

        // A typed /compress summarizes the session's context in the app, as the model bar's Compress does.
        ScreenReader.type(activity, activity.getString(online.turkservis.aiturk.mobil.R.string.chat_input_placeholder_type_message), "/compress keep names")
        ScreenReader.click(activity, "Send")
        // Matched by prefix because the rest of the line is not fixed here.
        ScreenReader.waitUntil(activity, "no compression") { shown -> shown.any { it.startsWith("Compressed 0 messages") } }
    }

    /** The Chat settings decide each message's footer, as the first commit's ChatUiState (showUserMessageTokens, showAssistantMessageTokens, showTokensPerSecond) and MessageFullBleedContent (tok/s rounded to a whole number) do. */
    @Test
    @Config(qualifiers = "h2000dp")
    fun theChatSettingsShowOrHideTokensAndTokensPerSecond() {
        runBlocking { (RuntimeEnvironment.getApplication() as HermesControlApp).startup.join() }
        startGatewayForApp(gateway)
        gateway.serveChat()
        // A SupervisorJob on IO, cancelled at the end so its work does not outlive the test.
        val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        val vm = ChatViewModel(connectAppSocket(gateway, scope))
        vm.startNewSession()
        // Waits up to 20 s for a session id before input is sent.
        runBlocking { withTimeout(20_000) { vm.uiState.first { it.sessionId != null } } }
        ChatViewModel.handleInput(vm, "alpha beta gamma")
        // Waits for the assistant's reply with tps set, so its footer can show tok/s.
        runBlocking { withTimeout(20_000) { vm.uiState.first { s -> s.messages.any { it.role == MessageRole.ASSISTANT && it.tps != null } } } }
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { Chat(vm) }
        // Footers are the texts ending in " tokens" or " tok/s".
        val footers = { shown: List<String> -> shown.filter { it.endsWith(" tokens") || it.endsWith(" tok/s") } }
        ScreenReader.waitUntil(activity, "no reply footer") { shown -> footers(shown).size == 2 }
        // Screen order puts the user message's footer first and the reply's second.
        val (mine, reply) = footers(ScreenReader.texts(activity))
        // For example "6 tokens · 12 tok/s": the speed is a whole number.
        assertTrue(reply, Regex("6 tokens · \\d+ tok/s").matches(reply))
        AppHolder.settings().update { it.copy(userMessageTokensEnabled = false, tokensPerSecondEnabled = false) }
        // With user tokens and tokens per second off, only the reply's "6 tokens" is left.
        ScreenReader.waitUntil(activity, "still \"$mine\" or tok/s") { shown -> footers(shown) == listOf("6 tokens") }
        AppHolder.settings().update { it.copy(assistantMessageTokensEnabled = false) }
        ScreenReader.waitUntil(activity, "still a footer") { shown -> footers(shown).isEmpty() }
        scope.cancel()
    }

    /** The texts of the dialog shown last (a window of its own), and a click on [text] there (the [index]th). */
    private fun dialogTexts(): List<String> {
        val out = mutableListOf<String>()
        // Collects the text of every node, depth first, from the unmerged tree, so texts inside
        // clickable parents are listed separately.
        fun walk(node: SemanticsNode) { node.config.getOrNull(SemanticsProperties.Text)?.forEach { out += it.text }; node.children.forEach(::walk) }
        // Recursively finds every Compose root view under the given view.
        fun roots(view: View): List<ViewRootForTest> = if (view is ViewRootForTest) listOf(view) else if (view is ViewGroup) (0 until view.childCount).flatMap { roots(view.getChildAt(it)) } else emptyList()
        // Returns an empty list while no dialog has been shown.
        ShadowDialog.getLatestDialog()?.window?.decorView?.let { roots(it) }?.forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    private fun dialogClick(text: String, index: Int = 0) {
        fun roots(view: View): List<ViewRootForTest> = if (view is ViewRootForTest) listOf(view) else if (view is ViewGroup) (0 until view.childCount).flatMap { roots(view.getChildAt(it)) } else emptyList()
        val nodes = ArrayList<SemanticsNode>()
        fun walk(node: SemanticsNode) { nodes += node; node.children.forEach(::walk) }
        roots(ShadowDialog.getLatestDialog().window!!.decorView).forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        // [index] throws if fewer nodes match text.
        var node: SemanticsNode? = nodes.filter { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == text } == true }[index]
        // Climbs to the nearest ancestor with a click action, since the text node itself may have
        // none.
        while (node != null && node.config.getOrNull(SemanticsActions.OnClick) == null) node = node.parent
        node!!.config[SemanticsActions.OnClick].action!!.invoke()
        // Runs the UI tasks the click posted, so its effects are applied before the next check.
        ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
    }

    /**
     * Polls like awaitTrue, with a 15 s limit; the error lists the dialog's texts at the time of
     * the timeout.
     */
    private fun waitForDialog(test: (List<String>) -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (!test(dialogTexts())) {
            check(System.currentTimeMillis() < deadline) { "not shown in ${dialogTexts()}" }
            ShadowLooper.runUiThreadTasksIncludingDelayedTasks()
            Thread.sleep(10)
        }
    }
}
