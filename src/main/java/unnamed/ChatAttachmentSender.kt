package unnamed

import android.content.Context
import android.net.Uri
import android.util.Log
import com.m57.hermescontrol.data.model.Attachment
import com.m57.hermescontrol.data.ws.SocketManager
import com.m57.hermescontrol.data.ws.toAny
import java.io.File
import java.util.Base64
import java.util.concurrent.CancellationException
import kotlinx.serialization.json.JsonElement

// The attachment steps of a chat send, as SessionMessagesViewModel (prepareAttachment, in
// SessionMessagesViewModel.2.kt) and SendMessageContinuation (step 3, the uploads) take them; those
// hang on the unjoined SessionMessagesViewModel, so ChatViewModel runs them through this class.

/** The outcome of reading an attachment into its Base64 temp file. */
sealed class AttachmentResult {
    class Ready(@JvmField val prepared: PreparedAttachment) : AttachmentResult()
    /** Over 10 MiB of raw bytes. */
    object TooLarge : AttachmentResult()
    /** The content could not be read. */
    object Failed : AttachmentResult()
}

object AttachmentBase64Reader {
    enum class ReadLimit { WITHIN_LIMIT, TOO_LARGE }
}

/** An attachment and the temp file that holds its content in Base64 (deleted after the send). */
class PreparedAttachment(@JvmField val attachment: Attachment, @JvmField val contentFile: File) {
    val tempFile: File get() = contentFile
}

/** A send stopped by one of its attachments; [message] is the text the chat shows. */
class AttachmentException(message: String) : Exception(message)

/** Images go up as images, everything else as a file whose reference text joins the prompt. */
val Attachment.isImage: Boolean get() = mimeType.startsWith("image/")

/**
 * Reads, encodes and uploads the attachments of a chat message to the gateway: an image with
 * `image.attach` (accepted when the reply says `attached: true`), any other file with `file.attach`
 * (its reply's `ref_text` goes in front of the prompt).
 */
class ChatAttachmentSender(private val context: Context, private val socket: SocketManager) {

    /** Picked content uris as attachments: name and size from the provider, the type from the resolver; unreadable ones are left out. */
    fun describe(uris: List<Uri>): List<Attachment> = uris.mapNotNull { uri ->
        runCatching {
            // If the provider returns no row, the name falls back to the last path segment (or
            // "file") and the size to 0.
            var name = uri.lastPathSegment ?: "file"
            var size = 0L
            context.contentResolver.query(uri, arrayOf("_display_name", "_size"), null, null, null)?.use { cursor ->
                if (cursor.moveToFirst()) {
                    val nameIndex = cursor.getColumnIndex("_display_name")
                    val sizeIndex = cursor.getColumnIndex("_size")
                    if (nameIndex >= 0 && !cursor.isNull(nameIndex)) name = cursor.getString(nameIndex)
                    if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) size = cursor.getLong(sizeIndex)
                }
            }
            // A uri with no reported type is labelled as generic binary data.
            val type = context.contentResolver.getType(uri) ?: "application/octet-stream"
            Attachment(uri.toString(), name, type, size)
        }.onFailure { Log.w("ChatScreen", "Skipping unreadable picked attachment", it) }.getOrNull()
    }

    /** Reads the attachment's content into a Base64 temp file, refusing more than 10 MiB of raw bytes. */
    fun prepareAttachment(attachment: Attachment): AttachmentResult {
        var outputFile: File? = null
        return try {
            val resolver = context.contentResolver
            val fileUri = Uri.parse(attachment.uri)
            outputFile = File.createTempFile("chat-attachment-", ".b64", context.cacheDir)
            val input = resolver.openInputStream(fileUri) ?: run {
                outputFile.delete()
                return AttachmentResult.Failed
            }
            val readLimit = input.use { source ->
                outputFile.outputStream().buffered().use { output ->
                    Base64.getEncoder().wrap(output).use { encoded ->
                        val buffer = ByteArray(8192)
                        var totalBytes: Long = 0
                        while (true) {
                            val read = source.read(buffer)
                            if (read == -1) break
                            totalBytes += read.toLong()
                            // The limit counts raw bytes, not Base64 output.
                            if (totalBytes > 10L * 1024L * 1024L) {
                                return@use AttachmentBase64Reader.ReadLimit.TOO_LARGE
                            }
                            encoded.write(buffer, 0, read)
                        }
                        AttachmentBase64Reader.ReadLimit.WITHIN_LIMIT
                    }
                }
            }
            if (readLimit == AttachmentBase64Reader.ReadLimit.TOO_LARGE) {
                outputFile.delete()
                return AttachmentResult.TooLarge
            }
            AttachmentResult.Ready(PreparedAttachment(attachment, outputFile))
        } catch (t: Exception) {
            outputFile?.delete()
            if (t is CancellationException) throw t
            Log.e("ChatViewModel", "Failed to prepare attachment: ${t.message}", t)
            AttachmentResult.Failed
        }
    }

    /**
     * As SessionMessagesViewModel.copyAttachmentsToCache: a queued message's attachments are copied
     * to `chat-send/<id>/<index>` in the app's files (through a ".part" file; at most 10 MiB each),
     * so they still go up when the message leaves the queue. Gives them pointing at the copies.
     */
    fun retainQueued(messageId: String, attachments: List<Attachment>): List<Attachment> {
        if (attachments.isEmpty()) return attachments
        val cacheDir = File(context.filesDir, "chat-send/$messageId")
        if (!cacheDir.exists() && !cacheDir.mkdirs()) error("Could not create attachment snapshot")
        return attachments.mapIndexed { index, att ->
            val targetFile = File(cacheDir, index.toString())
            // A finished file is a complete copy from an earlier attempt.
            if (targetFile.exists()) return@mapIndexed att.copy(uri = Uri.fromFile(targetFile).toString(), size = targetFile.length())
            val tmpFile = File(cacheDir, "$index.part")
            try {
                val input = context.contentResolver.openInputStream(Uri.parse(att.uri)) ?: throw IllegalStateException("Attachment unavailable")
                var total = 0L
                input.use { i ->
                    tmpFile.outputStream().use { o ->
                        val buffer = ByteArray(8192)
                        while (true) {
                            val read = i.read(buffer)
                            if (read < 0) break
                            total += read
                            if (total > 10485760L) throw AttachmentException("Attachment too large: " + att.name + " (maximum 10 MB)")
                            o.write(buffer, 0, read)
                        }
                    }
                }
                if (!tmpFile.renameTo(targetFile)) throw IllegalStateException("Could not save attachment snapshot")
                att.copy(uri = Uri.fromFile(targetFile).toString(), size = total)
            } catch (e: Exception) {
                tmpFile.delete()
                throw e
            }
        }
    }

    /** Removes the copies [retainQueued] kept for message [messageId], once it went up. */
    fun releaseQueued(messageId: String) {
        File(context.filesDir, "chat-send/$messageId").deleteRecursively()
    }

    /**
     * Prepares and uploads [attachments] to session [sessionId] and gives the prompt: the files'
     * reference texts, then [text] ("A\nB\n\nhi"; with blank text just "A\nB"). The first attachment
     * that fails stops the send with [AttachmentException]; the temp files are always deleted.
     */
    suspend fun upload(sessionId: String, text: String, attachments: List<Attachment>): String {
        val prepared = ArrayList<PreparedAttachment>()
        try {
            for (attachment in attachments) {
                when (val result = prepareAttachment(attachment)) {
                    is AttachmentResult.Ready -> prepared.add(result.prepared)
                    // The message of SessionMessagesViewModel.attachmentTooLargeMessage.
                    AttachmentResult.TooLarge -> throw AttachmentException("Attachment too large: " + attachment.name + " (maximum 10 MB)")
                    AttachmentResult.Failed -> throw AttachmentException("Attachment unavailable: " + attachment.name)
                }
            }
            val refTexts = ArrayList<String>()
            for (p in prepared) {
                val attachment = p.attachment
                try {
                    val params = mapOf("session_id" to sessionId, "name" to attachment.name, "mime_type" to attachment.mimeType, "data" to p.contentFile.readText())
                    var response: Any? = socket.call(if (attachment.isImage) IMAGE_ATTACH else FILE_ATTACH, params)
                    if (response is JsonElement) response = response.toAny()
                    if (attachment.isImage) {
                        // The image is accepted only when "attached" is exactly true.
                        if (((response as? Map<*, *>)?.get("attached") as? Boolean) != true) throw IllegalStateException("Image attachment was not accepted")
                    } else {
                        val refText = (response as? Map<*, *>)?.get("ref_text") as? String
                        if (refText == null || refText.isBlank()) throw IllegalStateException("File attachment was not accepted")
                        refTexts.add(refText)
                    }
                } catch (e: Exception) {
                    if (e is CancellationException) throw e
                    Log.e("ChatViewModel", "Failed to upload attachment " + attachment.name, e)
                    throw AttachmentException("Upload failed: " + attachment.name)
                }
            }
            return if (refTexts.isEmpty()) text else refTexts.joinToString("\n") + (if (!text.isBlank()) "\n\n" + text else "")
        } finally {
            prepared.forEach { it.tempFile.delete() }
        }
    }

    companion object {
        @JvmField val IMAGE_ATTACH = RpcMethod("image.attach")
        @JvmField val FILE_ATTACH = RpcMethod("file.attach")
    }
}
