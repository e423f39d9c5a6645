package unnamed

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** A file attached to a kanban task: its name, MIME type and base64 content. */
@Serializable
data class AttachmentUploadBody(
    val filename: String,
    @SerialName("mime_type") val mimeType: String,
    val data: String,
)
