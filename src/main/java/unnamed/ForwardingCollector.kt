// Written for the connectors job: what PolicyCollector forwards a flow's values through.
package unnamed

import kotlinx.coroutines.flow.FlowCollector

/** Takes each value PolicyCollector collects, with the [mode] it forwards it in. */
fun interface CollectorTarget {
    suspend fun accept(value: Any?, mode: Int)
}

/** Forwards each value emitted to [target] with [mode]. */
class ForwardingCollector(private val target: CollectorTarget, private val mode: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = target.accept(value, mode)
}
