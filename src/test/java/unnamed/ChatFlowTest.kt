/*
 * Drives the app's ChatViewModel over a live socket to the gateway's chat routes, then checks both
 * what the view model's uiState shows and what the gateway received or stored. Every test begins
 * from start(), which connects, opens a new session and waits for its id; tests that need no
 * session build a fresh view model on the same socket instead. Input goes through
 * ChatViewModel.handleInput, and the busy-send mode in the settings store decides what a prompt
 * typed while a reply streams does. Waits block on the uiState flow with a 20-second timeout, and
 * chat.tokenDelayMs is raised where a second input has to land while a reply is still streaming.
 */
package unnamed

import com.m57.hermescontrol.data.model.BusySendMode
import com.m57.hermescontrol.data.ws.SocketManager
import com.m57.hermescontrol.data.ws.WsEvent
import com.m57.hermescontrol.ui.chat.MessageRole
import gateway.Chat
import gateway.serveChat
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Chat in a session through the app's chat view model and socket against the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatFlowTest : AppSocketTest() {
    /**
     * The gateway's chat handler: its sessions map holds what the gateway stored per session id,
     * and its tokenDelayMs sets the streaming pace the tests rely on.
     */
    private lateinit var chat: Chat
    private lateinit var vm: ChatViewModel

    @Before
    fun start() {
        // The chat routes are served before connect(), and the view model is built on the
        // connected socket; waiting for a session id means each test starts with an open session.
        startApp()
        chat = gateway.serveChat()
        connect()
        vm = ChatViewModel(socket)
        vm.startNewSession()
        await { it.sessionId != null }
    }

    /**
     * Suspends on uiState until a state passes test and returns that state; first() also accepts
     * the current value, so a condition that already holds returns at once, and withTimeout turns
     * a hang into a failure after 20 seconds.
     */
    private fun await(test: (ChatState) -> Boolean): ChatState = runBlocking { withTimeout(20_000) { vm.uiState.first(test) } }

    /**
     * Only assistant messages, so user and system messages never shift the indexes the tests use
     * on this list.
     */
    private fun replies(state: ChatState) = state.messages.filter { it.role == MessageRole.ASSISTANT }

    /**
     * Writes the mode into the app's settings store so that the next prompt typed while a reply
     * streams follows it.
     */
    private fun busySendMode(mode: BusySendMode) = ServerProfileStore.settingsStore().update { it.copy(busySendMode = mode) }

    @Test
    fun twoPromptsGetTheirStreamedRepliesInOrderAndAnEmptyOneIsNotSent() {
        busySendMode(BusySendMode.QUEUE)
        chat.tokenDelayMs = 100
        // handleInput returns false for whitespace-only input and sends nothing; true means the
        // input was accepted, whether it went out or was held.
        assertFalse(ChatViewModel.handleInput(vm, "   "))
        assertTrue(ChatViewModel.handleInput(vm, "hello there world"))
        // What the agent thinks and reasons shows apart from the reply while it works.
        await { it.thinkingText == "Counting 3 words. Reversing them." }
        // The second goes in while the first reply streams: it is held in the queue behind it.
        assertTrue(ChatViewModel.handleInput(vm, "what comes next"))
        // One id in queuedIds: the second prompt is held, not sent, while the first reply still
        // streams.
        assertEquals(1, vm.uiState.value.queuedIds.size)
        val state = await { s -> replies(s).size == 2 && replies(s).none { it.isStreaming } && !s.isSending }

        assertEquals(listOf("Echo (3 words): world there hello", "Echo (3 words): next comes what"), replies(state).map { it.content })
        // Each reply has six whitespace-separated words, e.g. Echo, (3, words):, world, there,
        // hello, which matches the token count of 6.
        assertEquals(listOf(6, 6), replies(state).map { it.tokenCount })
        // A missing rate counts as 0.0, so a reply without a tokens-per-second figure fails this
        // check.
        assertTrue(replies(state).all { (it.tps ?: 0.0) > 0.0 })
        assertEquals(listOf("hello there world", "what comes next"), state.messages.filter { it.role == MessageRole.USER }.map { it.content })
        assertEquals(null, state.errorMessage)
        // The gateway got the two prompts only, the second once the first reply was done.
        assertEquals(2, gateway.received.count { "\"prompt.submit\"" in it })
        // The gateway's stored roles alternate, which shows the held prompt reached it only after
        // the first reply had been stored.
        assertEquals(listOf("user", "assistant", "user", "assistant"), chat.sessions.getValue(state.sessionId!!).messages.map { it.role })
        assertEquals(emptySet<String>(), state.queuedIds)
    }

    @Test
    fun aQueuedPromptCanBeDeletedBeforeItGoesOutButASentOneCannot() {
        busySendMode(BusySendMode.QUEUE)
        chat.tokenDelayMs = 100
        // A ten-word prompt at 100 ms per token keeps the first reply streaming while the next two
        // inputs are typed.
        assertTrue(ChatViewModel.handleInput(vm, (1..10).joinToString(" ") { "w$it" }))
        // single() holds because right after sending only the user message exists; the reply
        // message has not started yet.
        val sent = vm.uiState.value.messages.single().id
        assertTrue(ChatViewModel.handleInput(vm, "first held"))
        assertTrue(ChatViewModel.handleInput(vm, "second held"))
        val held = vm.uiState.value.messages.first { it.content == "first held" }.id
        // discardQueued returns true for a held prompt and removes it; for the prompt already sent
        // it returns false and changes nothing.
        assertTrue(vm.discardQueued(held))
        assertFalse(vm.discardQueued(sent))
        val state = await { s -> replies(s).size == 2 && !s.isSending }
        // Dropping the first reply leaves only the answer to "second held", its two words
        // reversed.
        assertEquals(listOf("Echo (2 words): held second"), replies(state).drop(1).map { it.content })
        assertTrue(state.messages.none { it.content == "first held" })
        // Two submits: the ten-word prompt and "second held"; the discarded prompt never reached
        // the gateway.
        assertEquals(2, gateway.received.count { "\"prompt.submit\"" in it })
    }

    @Test
    fun aHeldPromptShowsOnlyAsQueuedAndGoesOutOnceEvenWhenSentNow() {
        // Turns on the outbox kept in the application's storage, so unsent can be checked
        // alongside the queue.
        vm.useOutbox(RuntimeEnvironment.getApplication())
        busySendMode(BusySendMode.CORRECT)
        chat.tokenDelayMs = 100
        assertTrue(ChatViewModel.handleInput(vm, (1..10).joinToString(" ") { "w$it" }))
        await { s -> replies(s).any { it.content.isNotEmpty() } }
        // In CORRECT mode a plain prompt would cut the reply short; /queue holds it instead, and a
        // held prompt is not listed in unsent.
        assertTrue(ChatViewModel.handleInput(vm, "/queue later prompt two"))
        assertEquals(emptyList<OutboxItem>(), vm.uiState.value.unsent)
        // Sends the held prompt at once; waiting for exactly two replies and the order checked
        // below show it went out a single time.
        vm.sendQueuedNow(vm.uiState.value.queuedIds.single())
        await { s -> replies(s).size == 2 && !s.isSending }
        // A prompt typed after it answers after whatever the queue still held.
        assertTrue(ChatViewModel.handleInput(vm, "done"))
        val state = await { s -> replies(s).any { it.content == Chat.replyTo("done") && !it.isStreaming } }
        // The replies after the first one answer the held prompt first, then "done".
        assertEquals(listOf(Chat.replyTo("later prompt two"), Chat.replyTo("done")), replies(state).drop(1).map { it.content })
    }

    @Test
    fun aPromptWhileAReplyStreamsSteersRedirectsOrInterruptsByTheBusySendMode() {
        chat.tokenDelayMs = 100
        val long = (1..20).joinToString(" ") { "w$it" }
        // Sets the mode, sends the 20-word prompt, waits until its reply has streamed some text,
        // types text, then waits until nothing is sending and at least replyCount replies exist,
        // none streaming.
        fun whileStreaming(mode: BusySendMode, text: String, replyCount: Int): ChatState {
            busySendMode(mode)
            val before = replies(vm.uiState.value).size
            assertTrue(ChatViewModel.handleInput(vm, long))
            await { s -> replies(s).size == before + 1 && replies(s).last().let { it.isStreaming && it.content.isNotEmpty() } }
            assertTrue(ChatViewModel.handleInput(vm, text))
            return await { s -> !s.isSending && replies(s).size >= replyCount && replies(s).none { it.isStreaming } }
        }
        // GUIDE: the guidance goes into the reply that streams.
        val guided = replies(whileStreaming(BusySendMode.GUIDE, "be brief", 1))
        assertEquals(1, guided.size)
        assertTrue(guided[0].content, guided[0].content.contains("(noted: be brief)"))
        // CORRECT: the reply stops and the new prompt is answered instead.
        val redirected = replies(whileStreaming(BusySendMode.CORRECT, "new topic", 3))
        // Reply 1 is the cut-off long reply: a proper prefix of the full answer, not the whole of
        // it.
        assertTrue(Chat.replyTo(long).startsWith(redirected[1].content) && redirected[1].content != Chat.replyTo(long))
        assertEquals("Echo (2 words): topic new", redirected[2].content)
        // INTERRUPT: the reply is stopped first, then the prompt goes out.
        val interrupted = replies(whileStreaming(BusySendMode.INTERRUPT, "stop now", 5))
        // Reply 3 is the stopped long reply; reply 4 answers the prompt sent after the stop.
        assertTrue(interrupted[3].content != Chat.replyTo(long))
        assertEquals("Echo (2 words): now stop", interrupted[4].content)
        // One steer for GUIDE and one redirect for CORRECT in total, so INTERRUPT sent neither.
        assertEquals(listOf(1, 1), listOf("\"session.steer\"", "\"session.redirect\"").map { m -> gateway.received.count { m in it } })
    }

    @Test
    fun aNewSessionOpenedWhileAReplyStreamsStartsIdleAndKeepsTheOldSessionsHeldPrompt() {
        busySendMode(BusySendMode.QUEUE)
        chat.tokenDelayMs = 100
        assertTrue(ChatViewModel.handleInput(vm, (1..10).joinToString(" ") { "w$it" }))
        assertTrue(ChatViewModel.handleInput(vm, "held back"))
        val old = vm.uiState.value.sessionId
        // Fed straight to the view model for the old session, so that session has thinking text
        // before /new.
        vm.handleEvent(WsEvent.ThinkingDelta(old, "pondering"))
        assertTrue(ChatViewModel.handleInput(vm, "/new"))
        // The old session's busy state and thinking text stay behind.
        assertEquals(false to "", await { it.sessionId != old }.let { it.isSending to it.thinkingText })
        // Two turns in the new session: the prompt held in the old one does not go out in between.
        for (text in listOf("hello", "bye")) {
            assertTrue(ChatViewModel.handleInput(vm, text))
            await { s -> replies(s).any { it.content == Chat.replyTo(text) && !it.isStreaming } }
        }
        // Three submits: the ten-word prompt, "hello" and "bye"; "held back" did not go out during
        // the test.
        assertEquals(3, gateway.received.count { "\"prompt.submit\"" in it })
    }

    @Test
    fun slashQueueHoldsItsPromptBehindTheStreamingReplyWhateverTheBusySendMode() {
        busySendMode(BusySendMode.GUIDE)
        chat.tokenDelayMs = 100
        assertTrue(ChatViewModel.handleInput(vm, (1..10).joinToString(" ") { "w$it" }))
        // "/q" without a prompt only adds the usage line as a system message and queues nothing,
        // so exactly one prompt is held.
        assertTrue(ChatViewModel.handleInput(vm, "/q"))
        assertTrue(ChatViewModel.handleInput(vm, "/queue fix tests"))
        assertEquals(1, vm.uiState.value.queuedIds.size)
        val state = await { s -> replies(s).size == 2 && !s.isSending }
        assertEquals("Echo (2 words): tests fix", replies(state)[1].content)
        assertEquals(listOf("usage: /queue <prompt>"), state.messages.filter { it.role == MessageRole.SYSTEM }.map { it.content })
        // Neither /queue command was sent on as a steer or as a slash.exec to the gateway.
        assertTrue(gateway.received.none { "\"session.steer\"" in it || "\"slash.exec\"" in it })
    }

    @Test
    fun aReplyEndedByMessageCompleteIsDone() {
        // The events are handed to handleEvent directly, without the gateway; MessageComplete must
        // clear both the sending flag and the message's streaming flag.
        val sessionId = vm.uiState.value.sessionId
        vm.handleEvent(WsEvent.MessageStart(sessionId, mapOf("message_id" to "m1")))
        vm.handleEvent(WsEvent.MessageToken(sessionId, "hi"))
        vm.handleEvent(WsEvent.MessageComplete(sessionId, mapOf("text" to "hi")))
        assertEquals(false to false, vm.uiState.value.let { it.isSending to it.messages.single().isStreaming })
    }

    @Test
    fun aSteerWithNothingRunningWaitsInTheQueueInstead() {
        busySendMode(BusySendMode.GUIDE)
        // The app thinks a reply streams; the gateway has none to steer (4009).
        vm.handleEvent(WsEvent.MessageStart(vm.uiState.value.sessionId, emptyMap()))
        assertTrue(ChatViewModel.handleInput(vm, "hello"))
        val state = await { s -> replies(s).any { it.content == "Echo (1 words): hello" } }
        assertEquals(null, state.errorMessage)
        // After the refused steer the prompt went out once, as a prompt.submit carrying
        // "queued":true, and no error is shown.
        assertTrue(gateway.received.single { "\"prompt.submit\"" in it }.contains("\"queued\":true"))
    }

    @Test
    fun branchingOpensACopyOfTheSessionWhichGoesOnByItself() {
        // A view model with no session answers /fork with a message only.
        val fresh = ChatViewModel(socket)
        assertTrue(ChatViewModel.handleInput(fresh, "/fork"))
        assertEquals("No active session. Use `/new` to create one.", fresh.uiState.value.messages.single().content)
        assertTrue(ChatViewModel.handleInput(vm, "hello there"))
        val original = await { s -> replies(s).size == 1 && !s.isSending }.sessionId!!
        // "/Branch" in mixed case is accepted as the branch command.
        assertTrue(ChatViewModel.handleInput(vm, "/Branch"))
        val branched = await { it.sessionId != original && it.messages.lastOrNull()?.content == "Session branched" }
        assertEquals(listOf("hello there", "Echo (2 words): there hello", "Session branched"), branched.messages.map { it.content })
        // The branch is now the open session, the one notifications take as open.
        assertEquals(branched.sessionId, ChatSessionStore.sessionState.current.value)
        // The gateway has no session.branch_whole: the app branched with session.branch.
        assertEquals(listOf(1, 1), listOf("\"session.branch_whole\"", "\"session.branch\"").map { m -> gateway.received.count { m in it } })
        assertTrue(ChatViewModel.handleInput(vm, "more"))
        await { s -> replies(s).size == 2 && !s.isSending }
        // The original session keeps its two messages; the branch holds the two copied ones plus
        // the new exchange, four in all.
        assertEquals(2, chat.sessions.getValue(original).messages.size)
        assertEquals(4, chat.sessions.getValue(branched.sessionId!!).messages.size)
    }

    @Test
    fun aPromptThatDidNotGoOutStaysInTheOutboxAndCanBeSentAgainAfterARestart() {
        val app = RuntimeEnvironment.getApplication()
        vm.useOutbox(app)
        val sessionId = vm.uiState.value.sessionId!!
        // Disconnected first, so the prompt cannot go out; handleInput still accepts it and writes
        // it into the outbox preferences.
        socket.disconnect()
        assertTrue(ChatViewModel.handleInput(vm, "kept for later"))
        // Read anew on each call, so each check sees the preferences as they stand then.
        val rows = { app.getSharedPreferences("chat_send_outbox", android.content.Context.MODE_PRIVATE).getString("rows", "").orEmpty() }
        assertTrue(rows(), rows().contains("kept for later"))
        // On its way (no answer yet): not sent a second time.
        vm.sendQueuedNow(vm.uiState.value.messages.last().id)
        assertEquals(0, gateway.received.count { "\"prompt.submit\"" in it })

        // The app was gone; it starts again, connected, and reopens the session.
        val certs = gateway.clientCertificates()
        val http = OkHttpClient.Builder().sslSocketFactory(certs.sslSocketFactory(), certs.trustManager).build()
        val socket2 = SocketManager(scope, Any(), SocketSettings(), { http })
        socket2.connect()
        try {
            val again = ChatViewModel(socket2)
            again.useOutbox(app)
            again.resumeSession(sessionId)
            // After resuming, the stored prompt shows up as unsent with status UNKNOWN.
            val unsent = runBlocking { withTimeout(20_000) { again.uiState.first { it.sessionId == sessionId && it.unsent.isNotEmpty() } } }.unsent.single()
            assertEquals(OutboxStatus.UNKNOWN to "kept for later", unsent.status to unsent.text)
            again.sendQueuedNow(unsent.id)
            val state = runBlocking { withTimeout(20_000) { again.uiState.first { s -> replies(s).any { it.content == "Echo (3 words): later for kept" } } } }
            // Once answered, the prompt leaves both the unsent list and the stored rows.
            assertEquals(emptyList<OutboxItem>(), state.unsent)
            assertTrue(rows(), !rows().contains("kept for later"))
        } finally {
            // The second socket is closed even when an assertion fails.
            socket2.disconnect()
        }
    }

    @Test
    fun stopInterruptsTheStreamingReply() {
        // Thirty words at 150 ms per token leave time to stop the reply partway.
        chat.tokenDelayMs = 150
        val prompt = (1..30).joinToString(" ") { "word$it" }
        assertTrue(ChatViewModel.handleInput(vm, prompt))
        await { s -> replies(s).any { it.content.isNotEmpty() } }
        vm.stopGeneration()
        val state = await { s -> replies(s).size == 1 && !replies(s)[0].isStreaming && !s.isSending }

        val reply = replies(state).single().content
        val full = Chat.replyTo(prompt)
        // The stopped reply is non-empty and a proper prefix of the full answer.
        assertTrue("partial: $reply", reply.isNotEmpty() && reply.length < full.length && full.startsWith(reply))
        // What the app shows is what the gateway kept of the stopped reply.
        assertEquals(reply, chat.sessions.getValue(state.sessionId!!).messages.last().content)
    }

    @Test
    fun stopWithNoTurnRunningOnTheGatewayEndsTheBusyState() {
        // The app thinks a reply streams; the gateway has none running ("not_interrupted").
        vm.handleEvent(WsEvent.MessageStart(vm.uiState.value.sessionId, emptyMap()))
        vm.stopGeneration()
        // The stop ends the busy state even with no gateway turn, and no message is left
        // streaming.
        assertTrue(await { !it.isSending }.messages.none { it.isStreaming })
    }

    @Test
    fun aPromptTypedBeforeTheSessionOpensGoesOutOnceItIs() {
        val fresh = ChatViewModel(socket)
        // With no session the prompt is accepted but held: no message is shown yet.
        assertTrue(ChatViewModel.handleInput(fresh, "early bird"))
        assertEquals(emptyList<Any>(), fresh.uiState.value.messages)
        fresh.startNewSession()
        val state = runBlocking { withTimeout(20_000) { fresh.uiState.first { s -> replies(s).any { !it.isStreaming } } } }
        // Once the session opens, the held prompt is sent and answered exactly once.
        assertEquals("Echo (2 words): bird early", replies(state).single().content)
    }

    @Test
    fun aPromptTypedBeforeAResumedSessionOpensGoesOutOnceItIs() {
        val fresh = ChatViewModel(socket)
        assertTrue(ChatViewModel.handleInput(fresh, "early bird"))
        // The session from start() has no messages yet, so single() sees only the reply to the
        // held prompt.
        fresh.resumeSession(vm.uiState.value.sessionId!!)
        val state = runBlocking { withTimeout(20_000) { fresh.uiState.first { s -> replies(s).any { !it.isStreaming } } } }
        assertEquals("Echo (2 words): bird early", replies(state).single().content)
    }

    @Test
    fun resumingLoadsTheSessionsMessagesInPagesOf150() {
        // No delay between tokens, and QUEUE mode so 80 prompts in a row wait their turn instead
        // of steering.
        chat.tokenDelayMs = 0
        busySendMode(BusySendMode.QUEUE)
        val prompts = (1..80).map { "prompt number $it" }
        prompts.forEach { assertTrue(ChatViewModel.handleInput(vm, it)) }
        val sessionId = await { s -> replies(s).size == 80 && !s.isSending }.sessionId!!

        val resumed = ChatViewModel(socket)
        resumed.resumeSession(sessionId)
        val state = runBlocking { withTimeout(20_000) { resumed.uiState.first { it.sessionId == sessionId } } }
        assertEquals(160, state.messages.size)
        // Order survives the page boundary: all 80 prompts and replies come back in the order
        // sent.
        assertEquals(prompts, state.messages.filter { it.role == MessageRole.USER }.map { it.content })
        assertEquals(prompts.map { Chat.replyTo(it) }, replies(state).map { it.content })
        // 160 messages: the page at offset 150 was loaded after the first 150.
        assertEquals(null, state.errorMessage)
    }
}
