/*
 * Checks how chat messages with attachments travel. ChatViewModel gets AppSocketTest's socket and
 * a ChatAttachmentSender, and opens a session. On send, the attachments are uploaded before the
 * prompt. The gateway records uploaded images and files separately and keeps each session's
 * messages, so tests compare both the bytes that arrived and the exact prompt text. Further tests
 * cover a message queued behind a running reply, one sent before the session exists, the size
 * limit, an unreadable file, saving an attachment to Downloads, and a camera photo taken from the
 * attachments row.
 */
package unnamed

import android.net.Uri
import com.m57.hermescontrol.HermesControlApp
import com.m57.hermescontrol.data.model.Attachment
import com.m57.hermescontrol.data.model.BusySendMode
import com.m57.hermescontrol.ui.chat.MessageRole
import gateway.Attachments
import gateway.Chat
import gateway.serveAttachments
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.collectAsState
import android.provider.MediaStore
import camera.PhotoCameraStandIn
import com.m57.hermescontrol.ScreenReader

/** Attachments of a chat message, uploaded before its prompt through the chat view model against the gateway stand-in. */
@RunWith(RobolectricTestRunner::class)
class ChatAttachmentsTest : AppSocketTest() {
    private lateinit var chat: Chat
    private lateinit var uploads: Attachments
    private lateinit var vm: ChatViewModel
    /**
     * Picked files are written under this temporary directory and referenced by file uris. stop
     * deletes it after each test.
     */
    private val dir: File = Files.createTempDirectory("attach").toFile()

    @Before
    fun start() {
        val app = RuntimeEnvironment.getApplication() as HermesControlApp
        startApp()
        chat = gateway.serveChat()
        uploads = gateway.serveAttachments()
        connect()
        vm = ChatViewModel(socket)
        // The sender is set before the session starts, so every send in the test goes through it,
        // with the app context and the same socket.
        vm.attachmentSender = ChatAttachmentSender(app, socket)
        vm.startNewSession()
        // Most tests begin from an open session. One test builds a second view model so it can
        // send before a session exists.
        await { it.sessionId != null }
    }

    @After
    fun stop() {
        dir.deleteRecursively()
    }

    private fun await(test: (ChatState) -> Boolean): ChatState = runBlocking { withTimeout(20_000) { vm.uiState.first(test) } }

    private fun file(name: String, mime: String, bytes: ByteArray): Attachment {
        val f = File(dir, name).apply { writeBytes(bytes) }
        // The size is the written file's length, 10 for alpha beta. The prompt's reference line
        // repeats this as 10 bytes.
        return Attachment(Uri.fromFile(f).toString(), name, mime, f.length())
    }

    @Test
    fun aFileAndAnImageGoUpBeforeThePromptWhichCarriesTheFilesReference() {
        val png = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3)
        vm.addAttachments(listOf(file("notes.txt", "text/plain", "alpha beta".toByteArray()), file("photo.png", "image/png", png)))
        assertEquals(2, vm.uiState.value.pendingAttachments.size)
        // handleInput returns true here because the message is taken for sending. The oversized
        // case shows it returning false when a send is refused.
        assertTrue(ChatViewModel.handleInput(vm, "read it"))
        // A finished assistant message together with isSending false marks the end of the turn,
        // which comes after both uploads and the prompt.
        val state = await { s -> s.messages.any { it.role == MessageRole.ASSISTANT && !it.isStreaming } && !s.isSending }

        assertEquals(null, state.errorMessage)
        assertTrue(state.pendingAttachments.isEmpty())
        // The user message keeps its attachments in the order they were added.
        assertEquals(listOf("notes.txt", "photo.png"), state.messages.first().attachments!!.map { it.name })
        assertEquals("photo.png", uploads.images.single().name)
        assertTrue(uploads.images.single().bytes.contentEquals(png))
        // The text file went up through the file upload and the image through the image upload,
        // each with exactly the bytes written.
        assertEquals("alpha beta", String(uploads.files.single().bytes))
        // The prompt the gateway got: the file's reference text, a blank line, then the typed text.
        val prompt = chat.sessions.getValue(state.sessionId!!).messages.first { it.role == "user" }.content
        // Only the text file is written into the prompt, under one header line and a name-and-size
        // line. The image adds nothing to the prompt text.
        assertEquals("--- Attached Context ---\nnotes.txt (10 bytes)\nalpha beta\n\nread it", prompt)

        // The message's first attachment saved to Downloads (the first MediaStore row of the test).
        val saved = java.io.ByteArrayOutputStream()
        // Robolectric's content resolver hands this stream to whatever opens the Downloads row, so
        // saved collects the bytes the save writes.
        shadowOf(RuntimeEnvironment.getApplication().contentResolver).registerOutputStream(Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "1"), saved)
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { com.m57.hermescontrol.MessageAttachmentsSave(state.messages.first().attachments) }
        ScreenReader.click(activity, "Save")
        val deadline = System.currentTimeMillis() + 20_000
        // Idles the main looper so posted work can run, until a toast appears or 20 seconds pass.
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        // What reached Downloads is the text file's content, the message's first attachment.
        assertEquals("alpha beta", saved.toString())
    }

    @Test
    fun aMessageWithAFileSentWhileAReplyStreamsWaitsInTheQueueAndGoesUpAfterIt() {
        // Even the redirect mode holds it: a message with attachments is queued behind a running turn.
        ServerProfileStore.settingsStore().update { it.copy(busySendMode = BusySendMode.CORRECT) }
        // Each streamed token is delayed 200 ms, which keeps the first reply running long enough
        // for the second message to arrive during it.
        chat.tokenDelayMs = 200
        assertTrue(ChatViewModel.handleInput(vm, "hello there world"))
        vm.addAttachments(listOf(file("notes.txt", "text/plain", "alpha beta".toByteArray())))
        assertTrue(ChatViewModel.handleInput(vm, "read it"))
        // The message with the file is queued instead of sent: there is one queued id and nothing
        // has been uploaded yet.
        assertEquals(1, vm.uiState.value.queuedIds.size)
        assertTrue(uploads.files.isEmpty())
        // The queued message keeps a copy of its file in the app's files: the picked one may go meanwhile.
        val copy = File(RuntimeEnvironment.getApplication().filesDir, "chat-send/" + vm.uiState.value.queuedIds.single() + "/0")
        val deadline = System.currentTimeMillis() + 20_000
        // The copy appears asynchronously, so the test polls for up to 20 seconds, then checks
        // that the first reply is still running.
        while (!copy.exists() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(copy.exists() && vm.uiState.value.isSending)
        // Deleting the picked file means the upload that follows can only have read the kept copy.
        File(dir, "notes.txt").delete()
        val state = await { s -> s.messages.count { it.role == MessageRole.ASSISTANT && !it.isStreaming } == 2 && !s.isSending }

        assertEquals("alpha beta", String(uploads.files.single().bytes))
        // The gateway got the file's prompt only once the first reply was done.
        val messages = chat.sessions.getValue(state.sessionId!!).messages
        // The second user message comes after the first reply, so the queued prompt went out only
        // once that turn was over.
        assertEquals(listOf("user", "assistant", "user", "assistant"), messages.map { it.role })
        assertEquals("--- Attached Context ---\nnotes.txt (10 bytes)\nalpha beta\n\nread it", messages[2].content)
        // The queue is empty again once the held message has gone up.
        assertEquals(emptySet<String>(), state.queuedIds)
        // Once it went up, the copy goes.
        assertTrue(!copy.parentFile!!.exists())
    }

    @Test
    fun aMessageWithAFileSentBeforeTheSessionIsReadyGoesUpWithItsFileOnceItIs() {
        // This second view model shares the same sender but has no session yet.
        val early = ChatViewModel(socket).apply { attachmentSender = vm.attachmentSender }
        early.addAttachments(listOf(file("notes.txt", "text/plain", "alpha beta".toByteArray())))
        assertTrue(ChatViewModel.handleInput(early, "read it"))
        // The attachment waits with the message, not in the composer.
        assertTrue(early.uiState.value.pendingAttachments.isEmpty())
        // A session exists only from here on. The held message then goes up together with its
        // attachment.
        early.startNewSession()
        // Waits on the second view model's own state, not on vm's.
        val state = runBlocking { withTimeout(20_000) { early.uiState.first { s -> s.messages.any { it.role == MessageRole.ASSISTANT && !it.isStreaming } && !s.isSending } } }

        assertEquals("alpha beta", String(uploads.files.single().bytes))
        assertEquals("--- Attached Context ---\nnotes.txt (10 bytes)\nalpha beta\n\nread it", chat.sessions.getValue(state.sessionId!!).messages.first { it.role == "user" }.content)
    }

    @Test
    fun anAttachmentOverTenMegabytesStopsTheSendWithTheCodesMessage() {
        // 10 * 1024 * 1024 + 1 is 10485761 bytes, one byte over the limit, which is enough to be
        // refused.
        vm.addAttachments(listOf(file("big.bin", "application/octet-stream", ByteArray(10 * 1024 * 1024 + 1))))
        // Refused before sending: the attachment stays for another try and no message is added.
        assertEquals(false, ChatViewModel.handleInput(vm, ""))
        val state = await { it.errorMessage != null }

        assertEquals("Attachment too large: big.bin (maximum 10 MB)", state.errorMessage)
        assertEquals(listOf("big.bin"), state.pendingAttachments.map { it.name })
        assertTrue(state.messages.isEmpty())
        assertTrue(uploads.files.isEmpty())
        // No prompt.submit frame reached the gateway, so nothing was sent.
        assertTrue(gateway.received.none { "\"prompt.submit\"" in it })
    }

    @Test
    fun aFailedAttachmentTakesTheMessageOutAndGivesTextAndAttachmentsBackToTheComposer() {
        // The uri points to a file that is never written, so reading it fails once the send
        // starts.
        val gone = Attachment(Uri.fromFile(File(dir, "gone.txt")).toString(), "gone.txt", "text/plain", 4)
        vm.addAttachments(listOf(gone))
        assertTrue(ChatViewModel.handleInput(vm, "see this"))
        val state = await { it.errorMessage != null }

        assertEquals("Attachment unavailable: gone.txt", state.errorMessage)
        assertTrue(state.messages.isEmpty())
        // The same attachment goes back to the composer, unchanged.
        assertEquals(listOf(gone), state.pendingAttachments)
        // The typed text is restored to the input along with the attachment.
        assertEquals("see this", vm.inputText.value)
        assertTrue(gateway.received.none { "\"prompt.submit\"" in it })
    }

    @Test
    fun aCameraPhotoComesThroughTheFileProviderAndGoesUpAsAnImage() {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { com.m57.hermescontrol.ChatAttachmentsRow(vm, vm.uiState.collectAsState().value) }
        ScreenReader.click(activity, "Camera")
        val shadow = shadowOf(activity)
        // The Camera click starts an activity for result. Robolectric records that request instead
        // of launching anything.
        val request = shadow.nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.action)
        // The camera app writes its photo to the FileProvider uri it was given.
        val output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
        assertEquals("online.turkservis.aiturk.mobil.fileprovider", output.authority)
        // PhotoCameraStandIn.take writes a photo to the output uri, and the result is delivered to
        // the activity as if the camera had returned it.
        shadow.receiveResult(request.intent, PhotoCameraStandIn.take(activity, request.intent), null)
        val photo = await { it.pendingAttachments.isNotEmpty() }.pendingAttachments.single()
        // The photo's name is passed as the assertion message, so a failure shows the actual name.
        assertTrue(photo.name, photo.name.startsWith("camera_") && photo.name.endsWith(".jpg"))
        assertEquals("image/jpeg", photo.mimeType)

        assertTrue(ChatViewModel.handleInput(vm, "look"))
        await { s -> s.messages.any { it.role == MessageRole.ASSISTANT && !it.isStreaming } && !s.isSending }
        assertEquals(photo.name, uploads.images.single().name)
        // The uploaded image has exactly the photo's recorded size. Requiring that size above zero
        // keeps an empty photo from passing.
        assertTrue(uploads.images.single().bytes.size.toLong() == photo.size && photo.size > 0)
    }
}
