/*
 * Shows how the notification service turns the socket's chat events into notifications while no
 * screen is started, using Robolectric's notification manager. start() serves the chat and context
 * routes, connects, hands the test's socket to the service through ProfileConnector, creates the
 * service and marks the app as not started before opening a session. Events come either from
 * gateway.push or from real prompts; each test then polls the manager's active notifications and
 * checks their text, title, actions and intents. Inline replies are delivered by filling a
 * RemoteInput result into the saved intent and calling the receiver directly.
 */
package unnamed

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Bundle
import android.app.RemoteInput
import com.m57.hermescontrol.notification.ChatNotificationService
import com.m57.hermescontrol.ui.chat.MessageRole
import gateway.Chat
import gateway.serveChat
import gateway.serveChatContext
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import androidx.lifecycle.ViewModelProvider
import org.robolectric.Shadows.shadowOf

/** Notifications of the socket's events with the app in the background, on Robolectric's notification manager, against the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatNotificationsTest : AppSocketTest() {
    private lateinit var chat: Chat
    private lateinit var vm: ChatViewModel
    private lateinit var sessionId: String
    /**
     * Both are getters, read afresh on each use from Robolectric's current application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val manager get() = app.getSystemService(NotificationManager::class.java)!!

    @Before
    fun start() {
        startApp()
        chat = gateway.serveChat()
        gateway.serveChatContext(chat)
        connect()
        // The notification service takes its socket from this provider, so it listens on the
        // test's connection.
        ProfileConnector.socket = { socket }
        Robolectric.buildService(ChatNotificationService::class.java).create()
        // The app in the background: no screen started.
        ChatNotificationService.started.set(false)
        vm = ChatViewModel(socket)
        vm.startNewSession()
        sessionId = runBlocking { withTimeout(20_000) { vm.uiState.first { it.sessionId != null } } }.sessionId!!
    }

    /** Waits (on the notification manager's state) for a notification that passes [test]. */
    private fun awaitNotification(test: (Notification) -> Boolean): Notification {
        // Polls the active notifications every 50 ms for up to 20 seconds; on timeout the error
        // lists the text of each active notification.
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            manager.activeNotifications.map { it.notification }.firstOrNull(test)?.let { return it }
            Thread.sleep(50)
        }
        throw AssertionError("no notification: " + manager.activeNotifications.map { it.notification.extras.getCharSequence(Notification.EXTRA_TEXT) })
    }

    /**
     * Null when a notification has no text.
     */
    private fun text(n: Notification) = n.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()

    @Test
    fun aCompletedReplyIsNotifiedAndItsInlineReplyGoesToTheSession() {
        // "first line\n" is 11 characters, so the first 100 take 89 x's; the reply is 131 long, so
        // it is cut.
        val reply = "first line\n" + "x".repeat(120)
        gateway.push("message.complete", sessionId, buildJsonObject { put("text", reply); put("completion_id", "c1") })
        // The first 100 characters, the line break as a space.
        val n = awaitNotification { text(it)?.startsWith("first line") == true }
        assertEquals(reply.take(100).replace("\n", " "), text(n))
        // A single action: the inline reply.
        val action = n.actions.single()

        val intent = shadowOf(action.actionIntent).savedIntent
        // The intent the action's PendingIntent wraps, with the typed text added under KEY_REPLY
        // as RemoteInput would add it.
        RemoteInput.addResultsToIntent(action.remoteInputs, intent, Bundle().apply { putCharSequence(ChatNotificationService.KEY_REPLY, "thanks a lot") })
        // The receiver the reply's intent names (delivered by hand: Robolectric's broadcast queue needs a jar not on the classpath).
        assertEquals(ChatNotificationService.ReplyReceiver::class.java.name, intent.component!!.className)
        ChatNotificationService.ReplyReceiver().onReceive(app, intent)
        // The reply went to the session as a prompt, which the agent answers.
        runBlocking { withTimeout(20_000) { vm.uiState.first { s -> s.messages.any { it.role == MessageRole.ASSISTANT && !it.isStreaming && it.content.endsWith("a thanks") } } } }
        // The gateway stored the typed text as a user message of the session.
        assertTrue(chat.sessions.getValue(sessionId).messages.any { it.role == "user" && it.content == "thanks a lot" })
    }

    @Test
    fun anInlineReplyThatIsNotSentSaysSoWithItsText() {
        gateway.push("message.complete", sessionId, buildJsonObject { put("text", "a reply") })
        val action = awaitNotification { text(it) == "a reply" }.actions.single()
        val intent = shadowOf(action.actionIntent).savedIntent
        RemoteInput.addResultsToIntent(action.remoteInputs, intent, Bundle().apply { putCharSequence(ChatNotificationService.KEY_REPLY, "are you there") })
        // The gateway no longer has the session, so the prompt is refused.
        chat.sessions.remove(sessionId)
        ChatNotificationService.ReplyReceiver().onReceive(app, intent)
        // The failure notice has the not-sent title and carries the typed text so it is not lost.
        val failed = awaitNotification { it.extras.getCharSequence(Notification.EXTRA_TITLE)?.toString() == app.getString(online.turkservis.aiturk.mobil.R.string.notif_reply_not_sent) }
        assertEquals("are you there", text(failed))
    }

    @Test
    fun aGatewayErrorGivesASilentFailureNoticeWithoutReplyAndAClarificationAlerts() {
        gateway.push("message.complete", sessionId, buildJsonObject { put("text", "earlier reply") })
        awaitNotification { text(it) == "earlier reply" }
        // A complete event carrying an error object marks the reply as failed.
        gateway.push("message.complete", sessionId, buildJsonObject { put("text", "partial"); put("error", buildJsonObject { put("message", "quota exceeded") }) })
        val failed = awaitNotification { text(it) == app.getString(online.turkservis.aiturk.mobil.R.string.chat_reply_failed_title) }
        // The failure notice offers no actions, so no inline reply.
        assertEquals(0, failed.actions?.size ?: 0)
        // Expanded, it says the same, not the session's earlier reply.
        assertEquals(text(failed), failed.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString())
        gateway.push("clarify.request", sessionId, buildJsonObject { put("question", "Which one?") })
        val asked = awaitNotification { text(it) == app.getString(online.turkservis.aiturk.mobil.R.string.notif_clarification_needed) }
        // A question is no failed reply: the chat's own title.
        assertEquals(app.getString(online.turkservis.aiturk.mobil.R.string.notif_title), asked.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
    }

    @Test
    fun withCompletionsOnAReplyOfAnotherSessionIsASessionCompleteTitledByItsStoredSession() {
        ChatViewModel.handleInput(vm, "build the thing")
        runBlocking { withTimeout(20_000) { vm.uiState.first { s -> s.messages.any { it.role == MessageRole.ASSISTANT && !it.isStreaming } } } }
        // The gateway announced the turn's end: a reply of the open session.
        awaitNotification { text(it) == "Echo (3 words): thing the build" }
        // Session completions are turned on and the open session set elsewhere, so this session is
        // no longer the open one.
        AppHolder.settings().update { it.copy(notifySessionCompletions = true) }
        ChatSessionStore.sessionState.current.value = "another"
        gateway.push("message.complete", sessionId, buildJsonObject { put("text", "All done") })
        val n = awaitNotification { text(it) == app.getString(online.turkservis.aiturk.mobil.R.string.notif_session_complete, "All done") }
        // The title is the session's first prompt.
        assertEquals("build the thing", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        // The notification is tagged with "stored_" and the session id.
        assertEquals("stored_$sessionId", manager.activeNotifications.single { it.notification === n || it.id == 10000 }.tag)
        // Turns the completions setting back off.
        AppHolder.settings().update { it.copy(notifySessionCompletions = false) }
    }

    @Test
    fun tappingAReplyNotificationOpensTheChatOnItsSession() {
        ChatViewModel.handleInput(vm, "open me later")
        val n = awaitNotification { text(it) == "Echo (3 words): later me open" }
        // The activity the notification's tap starts, with the intent it carries.
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals(sessionId, tap.getStringExtra(ChatNotificationService.EXTRA_SESSION_ID))
        // The main activity started with that intent opens the session, whose two messages show in
        // its chat view model.
        val activity = Robolectric.buildActivity(com.m57.hermescontrol.MainActivity::class.java, tap).setup().get()
        val shown = runBlocking { withTimeout(20_000) { ViewModelProvider(activity)[ChatViewModel::class.java].uiState.first { it.messages.size == 2 } } }
        assertEquals(sessionId, shown.sessionId)
        // The screen shows that session's usage (its two messages), and no other session was opened.
        com.m57.hermescontrol.ScreenReader.waitFor(activity, "In 3 · out 6 · 2 messages")
        // Still one session on the gateway: opening the notification resumed the session and
        // created none.
        assertEquals(1, chat.sessions.size)
    }
}
