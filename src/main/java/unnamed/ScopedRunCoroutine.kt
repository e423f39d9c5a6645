/*
 * Converts input into a payload stored on the owner's context, publishes the policy default and a
 * loading flag, then runs the operation under runBounded on a fresh RunContext built from that
 * context, always calling ScopedRun.finish before returning or rethrowing.
 */
package unnamed

import java.util.concurrent.CancellationException

suspend fun ScopedRunCoroutine(owner: ScopedRun, input: Any, policy: RunPolicy, timeoutMs: Long, operation: Function1<*, *>): RunResult {
    return try {
        val payload = owner.converter.toPayload(input)
        owner.context.payload = payload
        var connectivity = policy.defaultValue
        owner.valueFlow.value = connectivity
        owner.loadingFlow.value = true
        val ctx = owner.context
        val runContext = RunContext(ctx.key, ctx.state.value, copyPayload(ctx.payload), ctx.startTime, Long.MIN_VALUE, ctx.cancelable)
        val boundFlag = BooleanFlag(0)
        val block = RunBlock(owner, runContext, operation, boundFlag, 2)
        runBounded(runContext, policy, timeoutMs, block)
        // boundFlag is read only after runBounded returns, so whatever the block wrote to it picks
        // BoundReached over Finished.
        val outcome = if (boundFlag.reached) RunOutcome.BoundReached else RunOutcome.Finished
        ScopedRun.finish(owner)
        RunResult(runContext, outcome)
    }
    catch (e: Throwable) {
        // finish runs on normal completion and on cancellation or failure, which is then rethrown.
        ScopedRun.finish(owner)
        throw e
    }
}
