/*
 * Collects the flow into a ForwardingCollector around the target. The collector gets 1 when mode
 * is 0 and 3 for any other mode. The scope argument is not read.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

class PolicyCollector(
    private val transform: Flow<Any?>,
    private val collector: CollectorTarget,
    private val mode: Int,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        when (mode) {
            0 -> transform.collect(ForwardingCollector(collector, 1))
            else -> transform.collect(ForwardingCollector(collector, 3))
        }
    }
}
