/*
 * Starts a coroutine that collects one of two shared event flows into a StreamCollector built for
 * the listener. invoke makes a fresh copy through create and runs its first step. That step
 * suspends inside collect, and label records that collection has begun. Kind picks both the flow
 * and the collector's tag: 0 selects the primary flow with tag 0, and any other kind selects the
 * secondary flow with tag 1.
 */
package unnamed

// Collects one of two event streams; kind 0 uses the primary stream, any other kind the secondary one.
class AuxDispatchCoroutine(
    @JvmField val listener: StreamListener?,
    completion: CoroutineContinuation?,
    @JvmField val kind: Int,
) : CoroutineLambda(2, completion), TwoArgFunction {
    @JvmField
    var label = 0

    /**
     * Called with the scope and the outer continuation. Whatever the copy's invokeSuspend returns,
     * the caller is told the coroutine suspended.
     */
    override fun invoke(receiver: Any?, completion: Any?): Any? {
        val kind = this.kind
        val suspended = CoroutineState.COROUTINE_SUSPENDED
        val unit = UnitValue.INSTANCE
        val scope = receiver as CoroutineScopeRef?
        val continuation = completion as CoroutineContinuation?
        when (kind) {
            0 -> {
                (create(continuation, scope) as AuxDispatchCoroutine).invokeSuspend(unit)
                return suspended
            }
            else -> {
                (create(continuation, scope) as AuxDispatchCoroutine).invokeSuspend(unit)
                return suspended
            }
        }
    }

    /**
     * The copy keeps the listener, and any kind other than 0 becomes 1. A copy made from kind 5
     * therefore collects the secondary flow, just as kind 1 does.
     */
    override fun create(continuation: CoroutineContinuation?, value: Any?): CoroutineContinuation {
        val kind = this.kind
        val listener = this.listener
        return when (kind) {
            0 -> AuxDispatchCoroutine(listener, continuation, 0)
            else -> AuxDispatchCoroutine(listener, continuation, 1)
        }
    }

    override fun invokeSuspend(result: Any?): Any? {
        val kind = this.kind
        val listener = this.listener
        var outcome: Any? = null
        val suspended = CoroutineState.COROUTINE_SUSPENDED
        when (kind) {
            0 -> {
                val label = this.label
                if (label != 0) {
                    if (label == 1) {
                        throw RuntimeHelpers.failureOf(result)
                    }
                    Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                } else {
                    ResultChecks.throwOnFailure(result)
                    val stream = EventStreams.primary
                    val collector = StreamCollector(listener, 0)
                    // label is set before collect, so a resume lands in the label 1 branch, which
                    // throws instead of collecting a second time.
                    this.label = 1
                    stream.flow.collect(collector, this)
                    // The value returned by collect is not inspected; the caller always gets the
                    // suspended marker.
                    outcome = suspended
                }
                return outcome
            }
            else -> {
                val label = this.label
                if (label != 0) {
                    if (label == 1) {
                        throw RuntimeHelpers.failureOf(result)
                    }
                    Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                } else {
                    ResultChecks.throwOnFailure(result)
                    val stream = EventStreams.secondary
                    val collector = StreamCollector(listener, 1)
                    this.label = 1
                    stream.flow.collect(collector, this)
                    outcome = suspended
                }
                return outcome
            }
        }
    }
}
