package unnamed

/**
 * A [CacheHolder]'s store, kept to [limit]; CacheCleanup kind 2 trims it to that limit at the time
 * it captured. The first commit calls only these two members, and holds no store that implements them.
 */
abstract class CacheStore {
    @JvmField var limit: Int = 0

    abstract fun trim(limit: Int, now: Long, mode: Int)
}
