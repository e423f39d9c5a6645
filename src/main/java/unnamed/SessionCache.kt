package unnamed

import java.util.concurrent.ConcurrentHashMap

/**
 * What the current socket told about each session (the latest `session.info` data, by session id).
 * A newly opened socket starts it afresh.
 */
object SessionCache {
    @JvmField val entries = ConcurrentHashMap<String, Map<String, Any?>>()
}
