package unnamed

/** The active connection profile as a scope for per-profile keys (caches of profile data). */
data class ContextWindow(val profileId: String) {
    /** The key of [name] within this profile, e.g. "p1:default". */
    fun get(name: String): String = "$profileId:$name"
}
