package unnamed

import android.content.ContentValues
import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.webkit.MimeTypeMap
import com.m57.hermescontrol.data.model.Attachment
import java.io.OutputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.withContext
import online.turkservis.aiturk.mobil.R

// Saving an attachment: to Downloads through MediaStore (DownloadToMediaStoreCoroutine, whose
// insert and save lambdas are missing from the first commit and written here), or to a document
// the user picked (CreateDocument), the partly written document removed on failure.

/** Writes the download's bytes into [out]. */
fun interface DownloadCallback {
    fun writeTo(out: OutputStream)
}

/** The MediaStore insert: the new row's name and type, handed to [save], which inserts and fills it. */
class MediaStoreInsertTask(
    private val displayName: String,
    private val mimeType: String,
    private val save: SaveDownloadTask,
    private val context: Context,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
    @Suppress("UNUSED_PARAMETER") label: Int,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
        }
        return save.invoke(values)
    }
}

/**
 * The save into Downloads: a pending row under [relativePath] is inserted, [callback] writes the
 * bytes into it, and the row is published; a failed save removes the row. Gives the row's uri.
 */
class SaveDownloadTask(
    private val relativePath: String,
    private val displayName: String,
    private val callback: DownloadCallback,
    private val context: Context,
    private val scope: CoroutineScope,
    @Suppress("UNUSED_PARAMETER") completion: Any?,
) {
    suspend fun invoke(values: ContentValues): Uri {
        val resolver = context.contentResolver
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
        values.put(MediaStore.MediaColumns.IS_PENDING, 1)
        val uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values)
            ?: throw IllegalStateException("Could not create $displayName in Downloads")
        try {
            resolver.openOutputStream(uri)?.use { callback.writeTo(it) } ?: throw IllegalStateException("Could not open $displayName")
            scope.coroutineContext.ensureActive()
            resolver.update(uri, ContentValues().apply { put(MediaStore.MediaColumns.IS_PENDING, 0) }, null, null)
        } catch (e: Throwable) {
            runCatching { resolver.delete(uri, null, null) }
            throw e
        }
        return uri
    }
}

/** Copies [attachment]'s bytes (its local uri) into [out]. */
private fun Context.copyAttachment(attachment: Attachment, out: OutputStream) {
    contentResolver.openInputStream(Uri.parse(attachment.uri))?.use { it.copyTo(out) } ?: throw IllegalStateException("Could not read ${attachment.name}")
}

/** Saves [attachment] to Downloads (MediaStore, API 29+); gives the saved message. */
suspend fun saveAttachmentToDownloads(context: Context, attachment: Attachment, scope: CoroutineScope): String {
    // As the first commit's saveDownload: generic binary data takes the type its file name gives.
    val mimeType = attachment.mimeType.takeUnless { it == "application/octet-stream" }
        ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(attachment.name.substringAfterLast('.', "").lowercase()) ?: attachment.mimeType
    DownloadToMediaStoreCoroutine(Build.VERSION.SDK_INT, context, attachment.name, mimeType, Environment.DIRECTORY_DOWNLOADS, DownloadCallback { context.copyAttachment(attachment, it) }).invoke(scope)
    return context.getString(R.string.media_player_saved)
}

/** Saves [attachment] into document [target] the user picked; a partly written document is removed. Gives the saved message. */
suspend fun saveAttachmentToDocument(context: Context, attachment: Attachment, target: Uri): String = withContext(Dispatchers.IO) {
    val resolver = context.contentResolver
    try {
        // The copy into the document is DispatchCoroutine's (its document writer, as the first commit's export runs it).
        resolver.openInputStream(Uri.parse(attachment.uri))?.use { DispatchCoroutine(resolver, target)(it, null) } ?: throw IllegalStateException("Could not read ${attachment.name}")
    } catch (e: Throwable) {
        val deleteFailed = try { DocumentsContract.deleteDocument(resolver, target); false } catch (_: Throwable) { true }
        if (deleteFailed) runCatching { resolver.delete(target, null, null) }
        throw e
    }
    context.getString(R.string.media_player_saved)
}
