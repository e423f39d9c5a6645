/*
 * Exercises chat features beyond plain prompts: slash commands and their suggestions, tool
 * approvals, clarifying questions and background processes. Each test uses AppSocketTest's
 * gateway, serving chat and commands. The commands side records every answer it is given, so tests
 * check both the chat state and what reached the gateway. open starts a session and waits until
 * the command catalogue is loaded. Some tests push events or requests from the gateway, or feed
 * cancellations straight into handleEvent.
 */
package unnamed

import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import com.m57.hermescontrol.ScreenReader
import com.m57.hermescontrol.data.ws.WsEvent
import com.m57.hermescontrol.data.ws.WsEventParser
import com.m57.hermescontrol.data.ws.WsMethods
import com.m57.hermescontrol.ui.chat.MessageRole
import com.m57.hermescontrol.ui.chat.ToolStatus
import gateway.CommandsStandIn
import gateway.PendingClarify
import gateway.serveChat
import gateway.serveCommands
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Slash commands, tool approvals and clarifying questions through the app's chat view model against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatCommandsApprovalsTest : AppSocketTest() {
    private lateinit var commands: CommandsStandIn
    private lateinit var vm: ChatViewModel

    @Before
    fun start() {
        startApp()
        gateway.serveChat()
        commands = gateway.serveCommands()
        connect()
        vm = ChatViewModel(socket)
    }

    private fun await(test: (ChatState) -> Boolean): ChatState = runBlocking { withTimeout(20_000) { vm.uiState.first(test) } }

    /**
     * Collects the text of system messages in order, which is where command results and notices
     * appear.
     */
    private fun system(s: ChatState) = s.messages.filter { it.role == MessageRole.SYSTEM }.map { it.content }
    /**
     * Only finished assistant messages count as replies, so a message that is still streaming is
     * never compared.
     */
    private fun replies(s: ChatState) = s.messages.filter { it.role == MessageRole.ASSISTANT && !it.isStreaming }.map { it.content }

    private fun open() {
        vm.startNewSession()
        // Waiting for a non-empty catalogue as well as the session id means catalogue suggestions
        // and commands are ready before the test uses them.
        await { it.sessionId != null && it.commandCatalog.commands.isNotEmpty() }
    }

    @Test
    fun commandsRunFromTheCatalogueAndAnUnknownOneGetsTheCommandsMessage() {
        open()
        // Suggestions match by prefix: /no gives the two catalogue commands that start with it.
        assertEquals(listOf("/note", "/notes"), vm.commandSuggestions("/no"))
        // The app's own commands come first, then the catalogue's.
        assertEquals(listOf("/new", "/note", "/notes"), vm.commandSuggestions("/n"))
        // Once an argument follows the command, no suggestions are offered.
        assertEquals(emptyList<String>(), vm.commandSuggestions("/note x"))
        ChatViewModel.handleInput(vm, "/note buy milk")
        await { system(it).size == 1 }
        // The capitalised form still runs the note command, because its result reads Noted (2).
        ChatViewModel.handleInput(vm, "/Note call Bob")
        await { system(it).size == 2 }
        ChatViewModel.handleInput(vm, "/notes")
        await { system(it).size == 3 }
        // The gateway's command line runs /status; /nope is unknown to both, and its own error says more.
        ChatViewModel.handleInput(vm, "/status")
        await { system(it).size == 4 }
        ChatViewModel.handleInput(vm, "/nope")
        val state = await { system(it).size == 5 }
        // Each await waits for the previous command's answer before the next one goes out, so the
        // five system messages line up in this order.
        assertEquals(listOf("Noted (1).", "Noted (2).", "1. buy milk\n2. call Bob", "Session ${state.sessionId}: 2 notes kept", "/nope: No such command: /nope"), system(state))
        // A skill's answer is a prompt: it goes to the agent as one.
        ChatViewModel.handleInput(vm, "/greet Ada")
        assertEquals("Echo (2 words): Ada greet", replies(await { replies(it).isNotEmpty() }).single())
    }

    @Test
    fun toolApprovalsAndAClarifyingQuestionAreAnsweredInChat() {
        open()
        ChatViewModel.handleInput(vm, "run echo hello")
        // An approval request carries the command that would run.
        val first = await { it.approval != null }.approval!!
        assertEquals("echo hello", first.command)
        vm.respondToApproval("approve")
        await { replies(it) == listOf("hello") }
        ChatViewModel.handleInput(vm, "run rm -rf tmp")
        await { it.approval != null }
        // Denying still produces a reply, which says the command was not run.
        vm.respondToApproval("deny")
        await { replies(it).size == 2 }
        ChatViewModel.handleInput(vm, "choose red or blue")
        val clarify = await { it.clarify != null }.clarify!!
        assertEquals(listOf("red", "blue"), clarify.choices)
        // The chosen option goes back as the answer, and the reply echoes it.
        vm.respondToClarify("blue")
        val state = await { replies(it).size == 3 }
        assertEquals(listOf("hello", "Denied: `rm -rf tmp` was not run.", "You chose: blue"), replies(state))
        // "approve" goes out as "once"; the answers reached the gateway in order.
        assertEquals(listOf("once", "deny", "blue"), commands.answers.map { it.second })
        assertNull(state.approval)
        assertNull(state.clarify)
        // The approved tool ran as a tool message of its own, completed; the denied one never started.
        assertEquals(listOf("terminal" to ToolStatus.COMPLETED), state.messages.filter { it.role == MessageRole.TOOL }.map { it.toolName to it.toolStatus })
    }

    @Test
    fun alwaysLetsTheSameToolRunWithoutAskingAgain() {
        open()
        ChatViewModel.handleInput(vm, "run echo one")
        await { it.approval != null }
        // always answers this approval and also covers later runs of the same tool.
        vm.respondToApproval("always")
        await { replies(it) == listOf("one") }
        // A tool that fails shows as FAILED with its error.
        ChatViewModel.handleInput(vm, "run nope")
        await { it.approval != null }
        vm.respondToApproval("once")
        val failed = await { replies(it).size == 2 }.messages.last { it.role == MessageRole.TOOL }
        // The failed tool message keeps the tool's error as its content.
        assertEquals(ToolStatus.FAILED to "nope: command not found", failed.toolStatus to failed.content)
        ChatViewModel.handleInput(vm, "run echo one")
        // The repeated echo one runs without a new approval, so only two answers reached the
        // gateway.
        val state = await { replies(it).size == 3 }
        assertNull(state.approval)
        assertEquals(listOf("always", "once"), commands.answers.map { it.second })
    }

    @Test
    fun aQuestionWithoutChoicesIsAnsweredByTypingOnTheChatScreen() {
        open()
        val sessionId = vm.uiState.value.sessionId!!
        // The pending question is registered on the commands side first, so the gateway knows
        // clar_open when the answer from the screen arrives.
        commands.clarifies["clar_open"] = PendingClarify(sessionId, "Your name?", emptyList())
        // The pushed question has no choices, which leaves typing as the only way to answer it on
        // the chat screen.
        gateway.push(WsMethods.CLARIFY_REQUEST, sessionId, buildJsonObject { put("request_id", "clar_open"); put("question", "Your name?") })
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { com.m57.hermescontrol.Chat(vm) }
        ScreenReader.waitFor(activity, "Your name?")
        // Finds the node showing the Your answer label, then climbs through its parents until one
        // accepts SetText. The label's own node may not be the editable one.
        var field: SemanticsNode? = ScreenReader.nodes(activity).first { n -> n.config.getOrNull(SemanticsProperties.Text)?.any { it.text == "Your answer" } == true }
        while (field != null && field.config.getOrNull(SemanticsActions.SetText) == null) field = field.parent
        field!!.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString("Ada"))
        ScreenReader.click(activity, "Answer")
        assertEquals(listOf("You chose: Ada"), replies(await { replies(it).isNotEmpty() }))
    }

    @Test
    fun aClarifyingQuestionAskedAsTheGatewaysRequestIsAnsweredAsItsResult() {
        open()
        val sessionId = vm.uiState.value.sessionId!!
        // Here the question arrives as a request from the gateway rather than a pushed event. Its
        // returned id is what the answer has to reply to.
        val id = gateway.request("clarify", buildJsonObject { put("session_id", sessionId); put("request_id", "clar_rq"); put("question", "Which one?") })
        assertEquals("Which one?", await { it.clarify != null }.clarify!!.question)
        // Surrounding spaces are trimmed, so the result sent back is just blue.
        vm.respondToClarify("  blue ")
        // Polls the gateway's replies every 20 ms, for up to 20 seconds, until this request has
        // been answered.
        runBlocking { withTimeout(20_000) { while (gateway.replies[id] == null) kotlinx.coroutines.delay(20) } }
        assertEquals("{\"answer\":\"blue\"}", gateway.replies.getValue(id)["result"].toString())
    }

    @Test
    fun aClarifyingQuestionAskedAsTheGatewaysRequestGoesWhenItIsWithdrawn() {
        open()
        val id = gateway.request("clarify", buildJsonObject { put("session_id", vm.uiState.value.sessionId); put("request_id", "clar_rq"); put("question", "Which one?") })
        await { it.clarify != null }
        // A cancellation naming this request's id and the clarify kind clears the open question.
        vm.handleEvent(WsEvent.ServerRequestCancelled(id, "clarify"))
        assertNull(vm.uiState.value.clarify)
    }

    @Test
    fun backgroundProcessesAreStoppedAndCounted() {
        open()
        // The trailing & makes the command start in the background, as the reply that follows
        // shows.
        ChatViewModel.handleInput(vm, "run echo hi &")
        await { it.approval != null }
        vm.respondToApproval("approve")
        await { replies(it) == listOf("[1] started in the background") }
        vm.stopBackgroundProcesses()
        await { system(it).size == 1 }
        // A second stop finds nothing left and says so.
        vm.stopBackgroundProcesses()
        val state = await { system(it).size == 2 }
        assertEquals(listOf("Stopped 1 background process.", "No background processes to stop."), system(state))
    }

    @Test
    fun aCommandBeforeTheSessionIsOpenIsNotSentAndAWithdrawnApprovalGoes() {
        // With no session open, both /notes and /btw are answered with local system notices, and
        // nothing is dispatched.
        ChatViewModel.handleInput(vm, "/notes")
        // /btw followed only by a space counts as missing its question, so it gets the usage text.
        ChatViewModel.handleInput(vm, "/btw ")
        ChatViewModel.handleInput(vm, "/btw why?")
        assertEquals(listOf("No active session. Use `/new` to create one.", "Usage: `/btw <question>` — Ask a side question about this session without mutating its history.",
            "No active session for side questions. Start a chat first."), system(vm.uiState.value))
        open()
        ChatViewModel.handleInput(vm, "run echo x")
        val approval = await { it.approval != null }.approval!!
        // A cancellation for another id leaves the approval in place. Only its own requestId
        // clears it.
        vm.handleEvent(WsEvent.ServerRequestCancelled("other"))
        assertEquals(approval, vm.uiState.value.approval)
        vm.handleEvent(WsEvent.ServerRequestCancelled(approval.requestId!!))
        assertNull(vm.uiState.value.approval)
        // A withdrawn clarifying question goes too.
        gateway.push(WsMethods.CLARIFY_REQUEST, vm.uiState.value.sessionId, buildJsonObject { put("request_id", "clar_1"); put("question", "Which one?") })
        await { it.clarify != null }
        vm.handleEvent(WsEvent.ServerRequestCancelled("clar_1", "clarify"))
        assertNull(vm.uiState.value.clarify)
        // The check covers the whole test, including the commands typed before the session was
        // open.
        assertTrue(gateway.received.none { "\"command.dispatch\"" in it })
    }

    @Test
    fun approvalParamsNeedASessionAndAClarifyEventTakesItsFirstQuestion() {
        val json = Json
        // Encoding writes all as false by default, alongside the choice and request_id given.
        assertEquals("{\"session_id\":\"s\",\"choice\":\"once\",\"all\":false,\"request_id\":\"r\"}",
            json.encodeToString(ApprovalRespondParamsSerializer, ApprovalRespondParams("s", "once", "r")))
        // Decoding needs only session_id. Every absent field takes the value shown in the expected
        // object.
        assertEquals(ApprovalRespondParams(5, true, "s", null, null), json.decodeFromString(ApprovalRespondParamsSerializer, "{\"session_id\":\"s\",\"all\":true}"))
        // Without session_id, decoding fails with MissingFieldException.
        assertTrue(runCatching { json.decodeFromString(ApprovalRespondParamsSerializer, "{\"choice\":\"once\"}") }.exceptionOrNull() is MissingFieldException)
        // The parser skips the first question, which has only a text key, and takes the first one
        // with a question key. Its choices, its qid q1, the clarify id and the session id come
        // through with it.
        val event = WsEventParser.events.getValue(WsMethods.CLARIFY_REQUEST)(mapOf("session_id" to "s", "payload" to mapOf(
            "clarify_id" to "c1", "questions" to listOf(mapOf("text" to "skipped"), mapOf("question" to "Size?", "choices" to listOf("S", "M"))))))
        event as WsEvent.ClarifyRequest
        assertEquals(listOf("Size?", "S,M", "q1", "c1", "s"), listOf(event.question, event.choices!!.joinToString(","), event.qid, event.clarifyId, event.sessionId))
    }
}
