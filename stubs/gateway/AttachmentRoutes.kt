// Part of the gateway stand-in (a plain stand-in for the gateway, not rebuilt here): attachments of
// a chat message, uploaded before its prompt. `image.attach` takes an image (Base64 `data`) for a
// session and answers `attached: true` when the data decodes to something, else `attached: false`;
// `file.attach` takes any other file and answers a `ref_text` to put in front of the prompt: an
// "--- Attached Context ---" header, the file's name and size and, for text, its content. What it
// was sent is kept in memory.
package gateway

import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put

/** An upload the stand-in took: its session, name, MIME type and decoded bytes. */
class StoredAttachment(val sessionId: String, val name: String, val mimeType: String, val bytes: ByteArray)

class Attachments {
    val images = CopyOnWriteArrayList<StoredAttachment>()
    val files = CopyOnWriteArrayList<StoredAttachment>()
}

/** Serves the attachment uploads of chat; returns what was uploaded, to inspect. */
fun GatewayStandIn.serveAttachments(): Attachments {
    val store = Attachments()
    fun upload(call: RpcCall): StoredAttachment {
        val p = call.params
        val sessionId = p["session_id"]?.jsonPrimitive?.content ?: throw RpcFailure(-32602, "Missing session_id")
        val bytes = try { Base64.getMimeDecoder().decode(p["data"]?.jsonPrimitive?.content.orEmpty()) } catch (e: IllegalArgumentException) { ByteArray(0) }
        return StoredAttachment(sessionId, p["name"]?.jsonPrimitive?.content ?: "file", p["mime_type"]?.jsonPrimitive?.content ?: "application/octet-stream", bytes)
    }
    methods["image.attach"] = { call ->
        val image = upload(call)
        if (image.bytes.isNotEmpty()) store.images += image
        buildJsonObject { put("attached", image.bytes.isNotEmpty()); put("name", image.name) }
    }
    methods["file.attach"] = { call ->
        val file = upload(call)
        store.files += file
        val body = if (file.mimeType.startsWith("text/")) "\n" + String(file.bytes) else ""
        buildJsonObject { put("ref_text", "--- Attached Context ---\n${file.name} (${file.bytes.size} bytes)$body") }
    }
    return store
}
