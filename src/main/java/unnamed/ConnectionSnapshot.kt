package unnamed

/** The active gateway as the secure preferences hold it: its address and its token. */
data class ConnectionSnapshot(
    @JvmField val serverUrl: String,
    @JvmField val token: String?,
)
