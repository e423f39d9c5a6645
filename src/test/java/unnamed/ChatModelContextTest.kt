/*
 * Checks the model picker, the context-use figures and compression against the gateway's chat,
 * context and model routes, plus two cases that need no gateway. The context routes are served
 * with the same chat, so usage and compression read the messages sent through the chat view model.
 * ChatContextViewModel is refreshed or compressed for a session id and publishes its figures on
 * its state flow; compression hands its result to ChatViewModel.onCompressed through a callback. A
 * generic await blocks on either view model's flow for up to 20 seconds.
 */
package unnamed

import com.m57.hermescontrol.data.model.UsageSnapshotResponse
import com.m57.hermescontrol.ui.chat.MessageRole
import gateway.Chat
import gateway.serveChat
import gateway.serveChatContext
import gateway.serveModels
import gateway.respondJson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The chat's model switch, context use and compression through their view models against the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatModelContextTest : AppSocketTest() {
    private lateinit var chat: Chat
    private lateinit var vm: ChatViewModel

    @Before
    fun start() {
        startApp()
        chat = gateway.serveChat()
        // Shares the chat handler, so context routes see the same sessions the chat creates.
        gateway.serveChatContext(chat)
        gateway.serveModels()
        connect()
        vm = ChatViewModel(socket)
        vm.startNewSession()
        await(vm.uiState) { it.sessionId != null }
    }

    /**
     * Blocks on any flow until a value passes test and returns it, failing after 20 seconds.
     */
    private fun <T> await(flow: Flow<T>, test: (T) -> Boolean): T = runBlocking { withTimeout(20_000) { flow.first(test) } }

    @Test
    fun theContextUseIsTheModelsAndCompressSummarizesTheSession() {
        val picker = ModelPickerViewModel()
        picker.load(false)
        val loaded = await(picker.state) { !it.isLoading && it.providers.isNotEmpty() }
        // Model ids flattened across providers in the order the picker holds them.
        assertEquals(listOf("small-chat", "large-chat", "cloud-fast", "cloud-deep"), loaded.providers.flatMap { p -> p.models.map { it.id } })
        assertEquals("small-chat", loaded.currentModel)

        ChatViewModel.handleInput(vm, "one two three")
        val sessionId = await(vm.uiState) { s -> s.messages.any { it.role == MessageRole.ASSISTANT && !it.isStreaming } && !s.isSending }.sessionId!!
        val context = ChatContextViewModel(socket)
        context.refresh(sessionId)
        val usage = await(context.state) { it.sessionTokens != null }
        assertEquals(32768L, usage.contextTokensMax)
        // Prompt 3 words, reply "Echo (3 words): three two one" 6.
        assertEquals(9L, usage.contextTokensUsed)
        // Input 3 tokens, output 6, and 2 messages: one prompt and its reply.
        assertEquals(listOf(3L, 6L, 2L), usage.sessionTokens!!.let { listOf(it.inputTokens, it.outputTokens, it.messageCount.toLong()) })

        // As the model bar joins them: the chat's own list is read again, the summary last.
        context.compress(sessionId) { vm.onCompressed(sessionId, it) }
        val compressed = await(context.state) { !it.isCompressing && it.compressionStatus?.startsWith("Compressed") == true && it.compressions == 1 }
        // The two messages, 9 tokens in all, become a summary of 4 tokens.
        assertEquals("Compressed 2 messages\n9 → 4 tokens", compressed.compressionStatus)
        assertEquals(4L, compressed.contextTokensUsed)
        // After compression the chat shows the summary, then the status line.
        assertEquals(listOf("Summary of 2 messages", "Compressed 2 messages\n9 → 4 tokens"), await(vm.uiState) { it.messages.first().content != "one two three" }.messages.map { it.content })
        // A new session starts without the last one's usage and compression status.
        vm.startNewSession()
        context.refresh(await(vm.uiState) { it.sessionId != null && it.sessionId != sessionId }.sessionId!!)
        // The wait ends on the new session's refresh, which has no messages; used tokens and
        // status are then cleared.
        val fresh = await(context.state) { it.sessionTokens?.messageCount == 0 }
        assertEquals(listOf<Any?>(null, null), listOf(fresh.contextTokensUsed, fresh.compressionStatus))
    }

    @Test
    fun pickingTheSessionsModelInUseSendsNothing() {
        vm.switchModel("local", "large-chat")
        await(vm.uiState) { s -> s.messages.any { it.content == "Model set to local/large-chat for this session." } }
        // The match ignores case (ChatLambdaHandler case 3).
        vm.switchModel("LOCAL", "Large-Chat")
        // Only the first switch sent a request with --session; the same model in other case sent
        // nothing.
        assertEquals(1, gateway.received.count { "--session" in it })
    }

    @Test
    fun theContextLimitIsTheEffectiveThenDetectedThenConfiguredLengthOnly() {
        // A model info with only the model's catalogue length gives no limit (SessionRefreshJob's precedence).
        gateway.routes["GET api/model/info"] = { respondJson(200, """{"model":"small-chat","provider":"local","context_length":32768}""") }
        val context = ChatContextViewModel(socket)
        context.refresh(vm.uiState.value.sessionId!!)
        assertEquals(null, await(context.state) { it.sessionTokens != null }.contextTokensMax)
    }

    @Test
    fun compressWithoutASessionOnlySaysSo() {
        val context = ChatContextViewModel(socket)
        // With no session id, compress only sets the status and never starts compressing.
        context.compress(null)
        assertEquals("No active session to compress.", context.state.value.compressionStatus)
        assertEquals(false, context.state.value.isCompressing)
    }

    @Test
    fun aUsageSnapshotKeepsHeldFiguresForZeroAndBadOnes() {
        val held = ChatContextState(contextTokensUsed = 50, contextTokensMax = 1000, avgTps = 12.0)
        // A zero used count and a NaN rate keep the held 50 and 12.0, while the new maximum 2000
        // and compression count 2 are taken.
        val applied = ChatContextViewModel.applyUsageSnapshot(held, UsageSnapshotResponse(contextUsed = 0, contextMax = 2000, avgTps = Double.NaN, compressions = 2))
        assertEquals(listOf<Any?>(50L, 2000L, 12.0, 2), listOf(applied.contextTokensUsed, applied.contextTokensMax, applied.avgTps, applied.compressions))
    }
}
