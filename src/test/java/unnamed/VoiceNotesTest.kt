package unnamed

import com.m57.hermescontrol.ui.chat.MessageRole
import gateway.AudioStandIn
import gateway.Chat
import gateway.serveAudio
import gateway.serveChat
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.microphone.MicrophoneStandIn

/** Voice notes through the chat view model, its recorder (the microphone stand-in) and the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
class VoiceNotesTest : AppSocketTest() {
    /**
     * Collects each transcription request the gateway gets; the tests read their count and MIME
     * types.
     */
    private lateinit var audio: AudioStandIn
    /**
     * Holds the gateway's chat sessions; prompts() reads the user messages stored there.
     */
    private lateinit var chat: Chat
    private lateinit var vm: ChatViewModel
    /**
     * Starts with no tones; each test sets them just before it records.
     */
    private val mic = MicrophoneStandIn(emptyList())
    private val dir: File = Files.createTempDirectory("voice").toFile()

    @Before
    fun start() {
        startApp()
        audio = gateway.serveAudio()
        chat = gateway.serveChat()
        connect()
        vm = ChatViewModel(socket)
        // The recorder is replaced before any voice note can start, so no real microphone is used.
        vm.recorder = mic
        vm.startNewSession()
        // Blocks until startNewSession has a session id, so every test begins inside a session.
        await { it.sessionId != null }
    }

    @After
    fun stop() {
        dir.deleteRecursively()
    }

    /**
     * Collects uiState until the first state that passes test, then returns that state; after 20 s
     * withTimeout throws and fails the test.
     */
    private fun await(test: (ChatState) -> Boolean): ChatState = runBlocking { withTimeout(20_000) { vm.uiState.first(test) } }

    private fun record(vararg tones: Int) {
        mic.tones = tones.toList()
        vm.startVoiceNote(dir)
        vm.finishVoiceNote()
    }

    /**
     * The gateway's side of the conversation; getValue throws if the gateway never saw the
     * session.
     */
    private fun prompts(sessionId: String) = chat.sessions.getValue(sessionId).messages.filter { it.role == "user" }.map { it.content }

    @Test
    fun twoVoiceNotesAreSentAsPromptsAndAnEmptyRecordingGetsTheCodesMessage() {
        record(440, 660)
        // Waits for the first reply to finish, so the second note is sent as a separate turn.
        await { s -> s.messages.count { it.role == MessageRole.ASSISTANT && !it.isStreaming } == 1 && !s.isSending }
        record(880)
        val state = await { s -> s.messages.count { it.role == MessageRole.ASSISTANT && !it.isStreaming } == 2 && !s.isSending }
        assertEquals(listOf("440Hz 660Hz", "880Hz"), state.messages.filter { it.role == MessageRole.USER }.map { it.content })
        // The same two prompts are on the gateway side, so the UI and the gateway agree.
        assertEquals(listOf("440Hz 660Hz", "880Hz"), prompts(state.sessionId!!))
        assertEquals(listOf("audio/mp4", "audio/mp4"), audio.transcriptions.map { it.mimeType })

        // Released at once: the microphone wrote nothing, so there is no voice note to read.
        record()
        val error = await { it.errorMessage != null }.errorMessage!!
        assertTrue(error, error.startsWith("Failed to read the voice note: "))
        // Still 2: the empty recording never reached the transcription route.
        assertEquals(2, audio.transcriptions.size)
        // Sent recordings are not kept on the device.
        assertEquals(0, dir.listFiles()!!.size)
    }

    @Test
    fun aVoiceNoteFinishedInAnotherSessionIsKeptInTheInputWithTheCodesMessage() {
        val first = vm.uiState.value.sessionId!!
        mic.tones = listOf(440)
        vm.startVoiceNote(dir)
        // Switching sessions while recording means the note is finished in a session other than
        // the one it started in.
        vm.startNewSession()
        await { it.sessionId != first }
        vm.finishVoiceNote()

        assertEquals("Voice note not sent \u2014 transcript kept in the input field", await { it.errorMessage != null }.errorMessage)
        assertEquals("440Hz", vm.inputText.value)
        assertTrue(vm.uiState.value.messages.isEmpty())
        // gateway.received holds the raw frames sent to the gateway; no prompt.submit frame means
        // nothing was sent.
        assertTrue(gateway.received.none { "\"prompt.submit\"" in it })
    }

    @Test
    fun slideToCancelDropsTheRecordingAndSendsNothing() {
        mic.tones = listOf(440)
        vm.startVoiceNote(dir)
        vm.cancelVoiceNote()
        // Nothing is recording any more, so finishing starts no transcription.
        vm.finishVoiceNote()
        assertEquals(0, audio.transcriptions.size)
        assertEquals(null, vm.inputText.value)
    }

    /**
     * Writes the bytes to note.m4a and passes the file to a new VoiceNoteTranscriber, with no view
     * model involved.
     */
    private fun transcribe(bytes: ByteArray): ApiResult<String>? = runBlocking {
        val file = File(dir, "note.m4a").apply { writeBytes(bytes) }
        VoiceNoteTranscriber().apply { transcriptionApi = ServiceFactory() }.transcribeFile(file)
    }

    @Test
    fun audioTheGatewayCannotReadGivesItsHttpError() {
        val result = transcribe("not audio".toByteArray()) as ApiFailure
        assertEquals("Unsupported audio: expected a 16-bit PCM WAV", result.error.message)
    }

    @Test
    fun anUnreachableGatewayIsTriedOnceMoreThenGivesTheNetworkFailure() {
        // Opens a socket to get a free port and closes it at once, so nothing listens on that
        // port.
        val port = java.net.ServerSocket(0).use { it.localPort }
        ApiClient.configure("https://127.0.0.1:$port/", gateway.token)
        val started = System.nanoTime()
        val result = transcribe(MicrophoneStandIn.wav(listOf(440))) as ApiFailure
        assertTrue(result.error.message, result.error.message.startsWith("Network connection failure: "))
        assertTrue(result.error is NetworkError)
        // The second round waits 750 ms first.
        assertTrue(System.nanoTime() - started >= 750_000_000L)
    }
}
