/*
 * Collects the repository's items into an ItemCollector that shares a fresh sentLines list and the
 * sink. Branch 0 selects collector mode 0, and any other branch selects mode 1.
 */
package unnamed

import java.util.ArrayList

class CollectItemsCoroutine(
    private val repository: ItemRepository,
    private val sink: ItemSink,
    private val branch: Int
) {
    suspend fun invoke() {
        val sentLines = ArrayList<Any?>()
        repository.items
            .collect(
                when (branch) {
                    0 -> ItemCollector(sentLines, sink, 0)
                    else -> ItemCollector(sentLines, sink, 1)
                }
            )
    }
}
