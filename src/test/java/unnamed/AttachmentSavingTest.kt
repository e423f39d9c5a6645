/*
 * Exercises saveAttachmentToDownloads, saveAttachmentToDocument and the MessageAttachmentsSave
 * composable on Robolectric's shadow content resolver. The shadow resolver records inserts,
 * updates and deletes, and hands out registered output streams for given URIs. Each attachment is
 * a real file in a temp directory, referenced by its file URI. The first Downloads row inserted in
 * a test gets id 1, so tests register a stream for that URI before saving and then read what was
 * written to it.
 */
package unnamed

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import com.m57.hermescontrol.data.model.Attachment
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.file.Files
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.m57.hermescontrol.ScreenReader
import java.io.OutputStream
import java.util.concurrent.CountDownLatch
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Saving a chat attachment to Downloads (MediaStore) and to a picked document, on Robolectric's content resolver. */
@RunWith(RobolectricTestRunner::class)
class AttachmentSavingTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * JUnit makes a new instance for each test, so each test gets its own directory.
     */
    private val dir: File = Files.createTempDirectory("save").toFile()

    /**
     * Writes the bytes to a file named name, then builds the Attachment from the file's URI, name,
     * mime and real length.
     */
    private fun attachment(name: String, bytes: ByteArray, mime: String = "text/plain"): Attachment {
        val f = File(dir, name).apply { writeBytes(bytes) }
        return Attachment(Uri.fromFile(f).toString(), name, mime, f.length())
    }

    @Test
    fun anAttachmentIsSavedToDownloadsAsAPublishedRowAndToAPickedDocument() {
        val resolver = shadowOf(app.contentResolver)
        // The first row Robolectric's resolver inserts in a test.
        val row = Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "1")
        val saved = ByteArrayOutputStream()
        // With this stream registered, the save writes into saved, so it holds exactly the bytes
        // copied.
        resolver.registerOutputStream(row, saved)
        // Of no known type (as a picked file the provider gives no type for): its type comes from its name.
        val notes = attachment("notes.txt", "alpha beta".toByteArray(), "application/octet-stream")

        // The runBlocking coroutine is passed as the scope argument.
        assertEquals("Saved", runBlocking { saveAttachmentToDownloads(app, notes, this) })
        val insert = resolver.insertStatements.single()
        assertEquals(MediaStore.Downloads.EXTERNAL_CONTENT_URI, insert.uri)
        // The row is inserted with is_pending 1 until written, under Download. Its type is
        // text/plain, taken from the .txt name rather than the octet-stream mime.
        assertEquals(listOf("notes.txt", "text/plain", "Download", 1), listOf("_display_name", "mime_type", "relative_path", "is_pending").map { insert.contentValues.get(it) })
        assertEquals("alpha beta", saved.toString())
        // Once written, the row is published.
        assertEquals(0, resolver.updateStatements.single { it.uri == row }.contentValues.get("is_pending"))

        val doc = Uri.parse("content://documents/picked/1")
        val picked = ByteArrayOutputStream()
        resolver.registerOutputStream(doc, picked)
        // The default text/plain mime is used here, and the bytes land in the stream registered
        // for the picked URI.
        assertEquals("Saved", runBlocking { saveAttachmentToDocument(app, attachment("b.txt", "gamma".toByteArray()), doc) })
        assertEquals("gamma", picked.toString())

        // A picked document its provider gives no stream for: the code's message.
        Robolectric.setupContentProvider(NoStreamProvider::class.java, "nostream")
        val failure = runCatching { runBlocking { saveAttachmentToDocument(app, attachment("c.txt", "delta".toByteArray()), Uri.parse("content://nostream/doc")) } }.exceptionOrNull()
        assertEquals("Failed to open target document output stream", failure?.message)
    }

    @Test
    fun tapsWhileASaveRunsAreIgnored() {
        val resolver = shadowOf(app.contentResolver)
        // The first save's row takes its bytes only once released.
        val release = CountDownLatch(1)
        resolver.registerOutputStream(Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "1"), object : OutputStream() {
            // Each write blocks on the latch, so the first save stays in progress while the later
            // taps arrive.
            override fun write(b: Int) { release.await() }
        })
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { com.m57.hermescontrol.MessageAttachmentsSave(listOf(attachment("notes.txt", "alpha".toByteArray()))) }
        ScreenReader.click(activity, "Save")
        // The second Save and the Save as come while the first save is blocked.
        ScreenReader.click(activity, "Save")
        ScreenReader.click(activity, "Save as")
        release.countDown()
        val deadline = System.currentTimeMillis() + 20_000
        // Polls for up to 20 seconds, idling the main looper so the toast posted when the save
        // ends can show.
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < deadline) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }

        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
        // One insert means the second Save did nothing.
        assertEquals(1, resolver.insertStatements.size)
        // No activity was started for a result, so Save as was ignored as well.
        assertEquals(null, shadowOf(activity).nextStartedActivityForResult)
    }

    /** A documents provider that opens no stream. */
    class NoStreamProvider : ContentProvider() {
        /**
         * Every method answers with null, 0 or true and does nothing else; only openFile's null
         * matters to the test.
         */
        override fun onCreate() = true
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor? = null
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
    }

    @Test
    fun anUnreadableAttachmentRemovesThePartlyWrittenDownloadRow() {
        val resolver = shadowOf(app.contentResolver)
        val row = Uri.withAppendedPath(MediaStore.Downloads.EXTERNAL_CONTENT_URI, "1")
        resolver.registerOutputStream(row, ByteArrayOutputStream())
        // This file is never written, so reading it fails after the Downloads row has been
        // inserted.
        val gone = Attachment(Uri.fromFile(File(dir, "gone.txt")).toString(), "gone.txt", "text/plain", 3)

        val failure = runCatching { runBlocking { saveAttachmentToDownloads(app, gone, this) } }.exceptionOrNull()
        assertTrue(failure is java.io.FileNotFoundException)
        // The row inserted with id 1 is deleted once the read fails, and the FileNotFoundException
        // still reaches the caller.
        assertEquals(row, resolver.deletedUris.single())
    }
}
