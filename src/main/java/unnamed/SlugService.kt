package unnamed

import java.util.concurrent.ConcurrentHashMap

/** What is kept for a board, by its slug: a list and a flag, as [SlugService.update] was given them. */
interface SlugService {
    suspend fun update(slug: String, values: List<*>, flag: Boolean): Any?

    suspend fun get(slug: String): Any?
}

/** Keeps, per slug, the list and flag of its last [update] in memory; [get] answers with them (a pair) or null. */
class SlugServiceImpl : SlugService {
    private val entries = ConcurrentHashMap<String, Pair<List<*>, Boolean>>()

    override suspend fun update(slug: String, values: List<*>, flag: Boolean): Any? {
        entries[slug] = values.toList() to flag
        return Unit
    }

    override suspend fun get(slug: String): Any? = entries[slug]
}
