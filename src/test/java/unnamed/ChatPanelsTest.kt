package unnamed

import com.m57.hermescontrol.ui.chat.ChatMessage
import com.m57.hermescontrol.ui.chat.MessageRole
import gateway.Chat
import gateway.StoredMessage
import gateway.serveChat
import gateway.serveChatContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The chat's panels against the gateway stand-in: the session's timeline in pages and the jump to a prompt; the agent's todo plan. */
@RunWith(RobolectricTestRunner::class)
class ChatPanelsTest : AppSocketTest() {
    private lateinit var chat: Chat
    private lateinit var vm: ChatViewModel
    private lateinit var sessionId: String

    @Before
    fun start() {
        startApp()
        chat = gateway.serveChat()
        gateway.serveChatContext(chat)
        connect()
        vm = ChatViewModel(socket)
        vm.startNewSession()
        // The id appears only once the gateway has created the session, so no prompt is sent
        // before it.
        sessionId = await(vm.uiState) { it.sessionId != null }.sessionId!!
        // One at a time, so that the session holds prompt, reply, prompt ...: the prompts are rows 1, 3 and 5.
        listOf("first prompt", "second prompt", "third prompt").forEachIndexed { i, text ->
            ChatViewModel.handleInput(vm, text)
            // Waiting for i + 1 finished replies with no send in flight keeps the next prompt from
            // landing before the current reply, which keeps the prompts on odd rows.
            await(vm.uiState) { s -> s.messages.count { it.role == MessageRole.ASSISTANT && !it.isStreaming } == i + 1 && !s.isSending }
        }
    }

    /**
     * Returns the first value that passes the test; withTimeout throws after 20 000 ms, which
     * fails the test.
     */
    private fun <T> await(flow: Flow<T>, test: (T) -> Boolean): T = runBlocking { withTimeout(20_000) { flow.first(test) } }

    @Test
    fun theTimelineComesInPagesAndAJumpShowsTheMessagesAroundThePrompt() {
        val timeline = SessionTimelineViewModel()
        // With limit 2, the first page holds only the prompts at rows 1 and 3, so hasMore stays
        // set.
        timeline.loadTimeline(sessionId, true, limit = 2)
        val first = await(timeline.state) { !it.isLoading && it.entries.isNotEmpty() }
        assertEquals(listOf(1, 3), first.entries.map { it.row_id })
        assertTrue(first.hasMore)
        // Passing false asks for the page after the entries already held; row 5 brings the count
        // to three and clears hasMore.
        timeline.loadTimeline(sessionId, false, limit = 2)
        val all = await(timeline.state) { !it.isLoading && it.entries.size == 3 }
        assertEquals(listOf("first prompt", "second prompt", "third prompt"), all.entries.map { it.preview })
        assertFalse(all.hasMore)

        // Row 3 is the second prompt, and the target id is built from the session id and the row:
        // rest-<session>-3.
        timeline.jumpToTimelineEntry(3)
        val around = await(timeline.state) { it.targetId != null && it.loadingTargetId == null }
        assertEquals("rest-$sessionId-3", around.targetId)
        assertEquals("second prompt", around.messages.first { it.id == around.targetId }.content)
        // The messages around row 3 reach back to row 1, the session's first, so nothing older is
        // left.
        assertFalse(around.hasOlder)
        assertEquals(null, around.errorMessage)
    }

    @Test
    fun aJumpStillLoadingWhenAnotherSessionOpensShowsNothingOfTheFirstInIt() {
        val timeline = SessionTimelineViewModel()
        timeline.loadTimeline(sessionId, true)
        await(timeline.state) { !it.isLoading && it.entries.size == 3 }
        vm.startNewSession()
        val other = await(vm.uiState) { it.sessionId != null && it.sessionId != sessionId }.sessionId!!
        timeline.jumpToTimelineEntry(3)
        // The jump's job is taken before the next load replaces it, so the test can wait for the
        // jump itself to end.
        val jump = timeline.timelineJob!!
        // The jump finishes after another session is loaded, and its result must not show up in
        // that session's state.
        timeline.loadTimeline(other, true)
        runBlocking { jump.join() }
        val s = await(timeline.state) { !it.isLoading }
        assertEquals(null, s.targetId)
        assertTrue(s.messages.isEmpty())
    }

    @Test
    fun aJumpToARowTheSessionNoLongerHoldsFailsWithTheCodesMessage() {
        val timeline = SessionTimelineViewModel()
        timeline.loadTimeline(sessionId, true)
        await(timeline.state) { !it.isLoading && it.entries.size == 3 }
        // A row of zero or less is no entry: nothing is asked.
        timeline.jumpToTimelineEntry(0)
        assertEquals(null, timeline.state.value.loadingTargetId)
        // Row 99 is past the last row, so the jump fails and the view model puts "Failed to load
        // message: " before the error text.
        timeline.jumpToTimelineEntry(99)
        assertEquals("Failed to load message: Message not found: 99", await(timeline.state) { it.errorMessage != null }.errorMessage)
    }

    @Test
    fun thePlanShowsTheLatestTodoListWithSubtasksUnderTheirItem() {
        // A long session: the todo list comes after the first page of 150 messages.
        repeat(150) { chat.sessions.getValue(sessionId).messages += StoredMessage("filler$it", "user", "filler", 0.0) }
        // Per the assertions below, a leading x marks an item completed and a leading dash puts it
        // under the item before it: read gets r1 done and r2 pending.
        ChatViewModel.handleInput(vm, "todo: write; x read; -x r1; -r2; ship")
        // Four finished replies: the three from setup plus this one.
        await(vm.uiState) { s -> s.messages.count { it.role == MessageRole.ASSISTANT && !it.isStreaming } == 4 && !s.isSending }
        val plan = TodoPlanViewModel()
        plan.refresh(sessionId)
        // Until an item is expanded, rows hold only the top-level items.
        val rows = await(plan.state) { it.todos.isNotEmpty() }.rows
        assertEquals(listOf("write", "read", "ship"), rows.map { it.todo.content })
        assertEquals(listOf("pending", "completed", "pending"), rows.map { it.todo.status })
        assertEquals(listOf(1, 2), rows[1].let { listOf(it.completedSubtasksCount, it.totalSubtasksCount) })
        // Toggling t2, the read item here, expands it so its subtasks follow it at depth 1.
        plan.toggle("t2")
        assertEquals(listOf("write" to 0, "read" to 0, "r1" to 1, "r2" to 1, "ship" to 0), plan.state.value.rows.map { it.todo.content to it.depth })
    }

    @Test
    fun findLatestTodosReadsTheNewestListAndItsFallbacks() {
        fun tool(content: String) = ChatMessage(role = MessageRole.TOOL, content = content, toolName = "todo")
        val messages = listOf(
            tool("""{"todos":[{"id":"old","content":"stale"}]}"""),
            tool("""{"args":{"todos":[{"id":"a","text":"from text"},{"content":"no id"},{"id":"b","content":"c","status":"in_progress","parent":" "}]}}"""),
            // A newer list without a usable item is passed over.
            tool("""{"todos":[{"content":"no id"}]}"""),
        )
        // The newest list with a usable item wins, here the middle one: an item without an id is
        // dropped, text is used when content is missing, status defaults to pending, and a blank
        // parent becomes null.
        assertEquals(listOf(TodoItem("a", "from text", "pending", null), TodoItem("b", "c", "in_progress", null)), TodoPlan.findLatestTodos(messages))
    }
}
