package unnamed

/**
 * The gateway a result belongs to: its address and the connection profile. Lists compare it to drop
 * results that arrive after a switch, and key their caches by it.
 */
data class ServerConfig(val url: String, val profileId: String?) {
    /** The key of [key] in the in-memory cache, scoped to this gateway. */
    fun memoryCacheKey(key: String): String = "$profileId|$url|$key"

    /** The key of [key] in stored preferences: this gateway's scope, hashed to a plain name. */
    fun storageKey(key: String): String = Integer.toHexString("$profileId|$url".hashCode()) + "_" + key.replace(':', '_')
}
