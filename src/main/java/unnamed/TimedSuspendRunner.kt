/*
 * Runs a ScopedRunnerBlock built from the five constructor values inside coroutineScope, so invoke
 * returns only after all its child coroutines finish.
 */
package unnamed

import kotlinx.coroutines.coroutineScope

class TimedSuspendRunner(
    private val target: Any?,
    private val transform: Any?,
    private val collector: RunnerState,
    private val body: RunnerSpec,
    private val amount: Float,
) : suspend () -> Unit {

    override suspend fun invoke() {
        coroutineScope(ScopedRunnerBlock(target, transform, collector, body, amount))
    }
}
