package unnamed

import kotlinx.serialization.Serializable

/** One connection profile: a gateway the app knows, by [id], shown as [label], reached at [url]. */
@Serializable
data class ServerEntry(
    @JvmField val id: String,
    @JvmField val label: String?,
    @JvmField val url: String,
)
