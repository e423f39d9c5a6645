/*
 * Forwards each flow value to an IndexedSink as an IndexedItem that carries this collector's
 * index. The steps run as a hand-built state machine kept in a ThrottledEmitContinuation frame. At
 * label 0 it sends; after the send, label 1 leads to the yield, and after the yield, label 2
 * returns Unit.
 */
package unnamed

// Sends each value tagged with this collector's index, then yields before the next one.
class ThrottledFlowCollector(@JvmField val upstream: IndexedSink?, @JvmField val index: Int) : ValueCollector {
    override fun emit(value: Any?, continuation: CoroutineContinuation?): Any? {
        val frame: ThrottledEmitContinuation
        // A frame of this class with the sign bit set in label is being resumed, so the bit is
        // cleared and the frame is reused. Any other continuation gets wrapped in a new frame.
        if (continuation is ThrottledEmitContinuation && (continuation.label and Int.MIN_VALUE) != 0) {
            continuation.label = continuation.label - Int.MIN_VALUE
            frame = continuation
        } else {
            frame = ThrottledEmitContinuation(this, continuation)
        }
        val result = frame.result
        val label = frame.label
        val suspended = CoroutineState.COROUTINE_SUSPENDED
        if (label != 0) {
            if (label != 1) {
                if (label == 2) {
                    ResultChecks.throwOnFailure(result)
                    return UnitValue.INSTANCE
                }
                Errors.illegalState("call to 'resume' before 'invoke' with coroutine")
                return null
            }
            ResultChecks.throwOnFailure(result)
        } else {
            ResultChecks.throwOnFailure(result)
            val item = IndexedItem(index, value)
            frame.label = 1
            // If send suspends, the frame resumes at label 1 and goes straight on to the yield.
            if (upstream!!.send(frame, item) === suspended) {
                return suspended
            }
        }
        frame.label = 2
        if (Yields.yieldNow(frame) === suspended) {
            return suspended
        }
        return UnitValue.INSTANCE
    }
}
