package unnamed

import com.m57.hermescontrol.HermesControlApp
import com.m57.hermescontrol.data.ws.SocketManager
import gateway.AudioStandIn
import gateway.GatewayStandIn
import gateway.serveAudio
import java.io.File
import java.nio.file.Files
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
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
import org.robolectric.RuntimeEnvironment
import stubs.microphone.MicrophoneStandIn

/** Voice notes through the chat view model, its recorder (the microphone stand-in) and the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
class VoiceNotesTest {
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val gateway = GatewayStandIn()
    private lateinit var audio: AudioStandIn
    private lateinit var vm: ChatViewModel
    private val mic = MicrophoneStandIn(emptyList())
    private val dir: File = Files.createTempDirectory("voice").toFile()
    private val composer = LinkedBlockingQueue<String>()

    @Before
    fun start() {
        runBlocking { (RuntimeEnvironment.getApplication() as HermesControlApp).startup.join() }
        startGatewayForApp(gateway)
        audio = gateway.serveAudio()
        vm = ChatViewModel(SocketManager(scope, Any(), SocketSettings(), { okhttp3.OkHttpClient() }))
        vm.recorder = mic
    }

    @After
    fun stop() {
        gateway.close()
        scope.cancel()
        dir.deleteRecursively()
    }

    private fun record(vararg tones: Int) {
        mic.tones = tones.toList()
        vm.startVoiceNote(dir)
        vm.finishVoiceNote { composer.put(it) }
    }

    @Test
    fun twoVoiceNotesLandInTheComposerAndAnEmptyRecordingGetsTheCodesMessage() {
        record(440, 660)
        assertEquals("440Hz 660Hz", composer.poll(20, TimeUnit.SECONDS))
        record(880)
        assertEquals("880Hz", composer.poll(20, TimeUnit.SECONDS))
        assertEquals(listOf("audio/mp4", "audio/mp4"), audio.transcriptions.map { it.mimeType })

        // Released at once: the microphone wrote nothing, so there is no voice note to read.
        record()
        val error = runBlocking { withTimeout(20_000) { vm.uiState.first { it.errorMessage != null } } }.errorMessage!!
        assertTrue(error, error.startsWith("Failed to read the voice note: "))
        assertEquals(2, audio.transcriptions.size)
        // Sent recordings are not kept on the device.
        assertEquals(0, dir.listFiles()!!.size)
    }

    @Test
    fun slideToCancelDropsTheRecordingAndSendsNothing() {
        mic.tones = listOf(440)
        vm.startVoiceNote(dir)
        vm.cancelVoiceNote()
        vm.finishVoiceNote { composer.put(it) }
        assertEquals(null, composer.poll(1, TimeUnit.SECONDS))
        assertEquals(0, audio.transcriptions.size)
    }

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
