package unnamed

import com.m57.hermescontrol.ui.chat.MessageRole
import gateway.Chat
import gateway.serveChat
import gateway.serveUndo
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Editing and resubmitting a prompt, and deleting messages, through the chat view model against the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatEditDeleteTest : AppSocketTest() {
    private lateinit var chat: Chat
    private lateinit var vm: ChatViewModel

    @Before
    fun start() {
        startApp()
        chat = gateway.serveChat()
        gateway.serveUndo(chat)
        chat.tokenDelayMs = 5
        connect()
        vm = ChatViewModel(socket)
        vm.startNewSession()
        await { it.sessionId != null }
        // Two exchanges to edit or delete.
        vm.submitMessage("one two")
        await { s -> s.messages.count { it.role == MessageRole.ASSISTANT && !it.isStreaming } == 1 && !s.isSending }
        vm.submitMessage("three four")
        await { s -> s.messages.count { it.role == MessageRole.ASSISTANT && !it.isStreaming } == 2 && !s.isSending }
    }

    private fun await(test: (ChatState) -> Boolean): ChatState = runBlocking { withTimeout(20_000) { vm.uiState.first(test) } }

    private fun stored() = chat.sessions.getValue(vm.uiState.value.sessionId!!).messages.map { it.content }

    private fun userId(text: String) = vm.uiState.value.messages.first { it.role == MessageRole.USER && it.content == text }.id

    @Test
    fun anEditedPromptIsResubmittedInPlaceOfItAndWhatFollowedIt() {
        vm.startEdit(userId("one two"))
        assertEquals("one two", vm.editState.value.editText)
        // A blank edit is dropped: nothing is rewound.
        vm.submitMessageEdit("  ")
        vm.submitMessageEdit("five six seven")
        val state = await { s -> s.messages.any { it.role == MessageRole.ASSISTANT && !it.isStreaming && it.content.startsWith("Echo (3") } && !s.isSending }

        assertEquals(listOf("five six seven", "Echo (3 words): seven six five"), state.messages.filter { it.role != MessageRole.SYSTEM }.map { it.content })
        assertEquals("\u21B6 Rewound to: \"one two\"", state.messages.single { it.role == MessageRole.SYSTEM }.content)
        assertEquals(listOf("five six seven", "Echo (3 words): seven six five"), stored())
        assertEquals(false, vm.editState.value.isEditing)
        assertEquals(1, gateway.received.count { "\"slash.exec\"" in it })
    }

    @Test
    fun deletingAPromptTakesItAndEverythingAfterItOutOfTheSession() {
        vm.undo(vm.undoSteps(userId("three four")).toString())
        val state = await { s -> s.messages.any { it.role == MessageRole.SYSTEM } }

        assertEquals(listOf("one two", "Echo (2 words): two one", "\u21B6 Rewound to: \"three four\""), state.messages.map { it.content })
        assertEquals(listOf("one two", "Echo (2 words): two one"), stored())
        // The prompt taken out comes back for the composer, to edit and send again.
        assertEquals("three four", runBlocking { withTimeout(20_000) { vm.inputText.first { it != null } } })
        // Typed in the composer, /undo takes the last prompt out the same way.
        ChatViewModel.handleInput(vm, "/undo")
        assertEquals(listOf("\u21B6 Rewound to: \"one two\""), await { it.messages.size != 3 }.messages.map { it.content })
        // Without a session there is nothing to undo: the chat says so.
        val idle = ChatViewModel(socket)
        idle.undo("1")
        assertEquals("No active session to undo.", idle.uiState.value.messages.single().content)
    }
}
