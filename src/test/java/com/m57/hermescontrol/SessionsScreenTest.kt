package com.m57.hermescontrol

import android.view.View
import java.util.concurrent.TimeUnit
import android.view.ViewGroup
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.lifecycle.ViewModelProvider
import com.m57.hermescontrol.data.model.SessionListResponse
import gateway.GatewayStandIn
import gateway.serveChat
import gateway.serveSessions
import gateway.sessions
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import unnamed.AppHolder
import unnamed.BooleanSettingUpdate
import unnamed.CertificatePins
import unnamed.ChatViewModel
import unnamed.ProfileConnector
import unnamed.ServerEntry
import unnamed.SessionListViewModel
import unnamed.copy
import unnamed.startGatewayForApp

/** From the app's start: the landing screen leads to the sessions screen, which lists the gateway's sessions; a tap opens one in the chat. */
@RunWith(RobolectricTestRunner::class)
class SessionsScreenTest {
    private val gateway = GatewayStandIn()

    @After
    fun stop() {
        (RuntimeEnvironment.getApplication() as HermesControlApp).socketManager.disconnect()
        gateway.close()
    }

    private fun roots(view: View): List<ViewRootForTest> = when {
        view is ViewRootForTest -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun nodes(view: View): List<SemanticsNode> {
        val out = mutableListOf<SemanticsNode>()
        fun walk(node: SemanticsNode) {
            out += node
            node.children.forEach(::walk)
        }
        roots(view).forEach { walk(it.semanticsOwner.unmergedRootSemanticsNode) }
        return out
    }

    private fun texts(view: View) = nodes(view).flatMap { n -> n.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    @Test
    fun theSessionsScreenListsTheGatewaysConversations() {
        runBlocking { (RuntimeEnvironment.getApplication() as HermesControlApp).startup.join() }
        startGatewayForApp(gateway)
        gateway.serveSessions()
        gateway.sessions.add("s1", "Deploy notes", messages = listOf("deploy"))
        gateway.sessions.add("s2", "Groceries", messages = listOf("milk"))
        gateway.sessions.add("c1", "Nightly report", source = "cron", messages = listOf("report"))
        val id = "screen-test"
        AppHolder.saveProfiles(AppHolder.profiles() + ServerEntry(id, "Stand-in", gateway.baseUrl))
        AppHolder.setProfileToken(id, gateway.token)
        AppHolder.setActiveProfile(id)
        CertificatePins.pin("127.0.0.1:${gateway.port}", gateway.fingerprint)
        gateway.serveChat()
        ProfileConnector.connect(id)

        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val view = activity.window.decorView
        val button = nodes(view).first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "Sessions" } == true }
        // The button's text sits in a child of the clickable node.
        val clickable = generateSequence(button) { it.parent }.first { it.config.getOrNull(SemanticsActions.OnClick) != null }
        clickable.config[SemanticsActions.OnClick].action!!.invoke()

        val deadline = System.currentTimeMillis() + 20_000
        while (!texts(view).containsAll(listOf("Deploy notes", "Groceries"))) {
            assertTrue("shown: ${texts(view)}", System.currentTimeMillis() < deadline)
            // Frames come every 16 ms of the looper's clock.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
        assertTrue("Nightly report" !in texts(view))
        // The gateway's totals (api/sessions/stats, the view model's loadDetails) show too.
        while ("3 sessions, 3 messages in all" !in texts(view)) {
            assertTrue("shown: ${texts(view)}", System.currentTimeMillis() < deadline)
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }

        // Profiles whose session storage the gateway reports corrupt are named, as the first commit's SessionsUiState holds them (paging stops there).
        ViewModelProvider(activity)[SessionListViewModel::class.java].applyCorruptSessions(SessionListResponse(emptyList(), 0, 0, 0, mapOf("work" to "corrupt")))
        ScreenReader.waitFor(activity, "Corrupt session storage: work")
        // A prune, an empty-session cleanup, a bulk delete and the totals say while they run (SessionsUiState's isPruning, isCleaningEmpty, isDeletingBulk, isLoadingStats).
        val vm = ViewModelProvider(activity)[SessionListViewModel::class.java]
        vm._state.update { it.copy(isPruning = true, isCleaningEmpty = true, emptyCount = 1, isSelecting = true, isDeletingBulk = true, isLoadingStats = true) }
        ScreenReader.waitUntil(activity, "no running states") { it.containsAll(listOf("Pruning…", "Removing…", "Deleting…", "Loading totals…")) }
        vm._state.update { it.copy(isPruning = false, isCleaningEmpty = false, emptyCount = 0, isSelecting = false, isDeletingBulk = false, isLoadingStats = false) }
        ScreenReader.waitFor(activity, "Select")


        // A tap on a session opens it in the chat, as the first commit's tap (ActionCoroutine2 case 19) does.
        AppHolder.settings().update(BooleanSettingUpdate(true, 11))
        ScreenReader.click(activity, "Groceries")
        awaitSession(ViewModelProvider(activity)[ChatViewModel::class.java], "s2")

        // With "Restore last session" on, a new chat reopens the session last opened (SessionMessagesViewModel.6.kt's connect).
        activity.finish()
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ScreenReader.click(again, "Chat")
        awaitSession(ViewModelProvider(again)[ChatViewModel::class.java], "s2")
    }

    private fun awaitSession(chat: ChatViewModel, id: String) {
        val until = System.currentTimeMillis() + 20_000
        while (chat.uiState.value.sessionId != id) {
            assertTrue("chat: ${chat.uiState.value}", System.currentTimeMillis() < until)
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS)
            Thread.sleep(20)
        }
    }
}
