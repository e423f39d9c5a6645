package unnamed

/**
 * The gateway connection the app works in: the active connection profile and its address. Data
 * loaded in one is cached under keys made by [keyFor], so another connection never shows it; a
 * result that arrives after a switch is told apart by comparing windows.
 */
data class ContextWindow(val profileId: String, val serverUrl: String) {
    /** The cache key of [name] (e.g. an agent profile) in this connection. */
    fun keyFor(name: String): String = "$profileId|$serverUrl|$name"

    companion object {
        /** Read by state classes that carry a window, so this class is loaded with them. */
        const val MARKER = 0
    }
}
