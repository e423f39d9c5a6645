package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlinx.coroutines.flow.FlowCollector;

/**
 * Saved resumption state for TimedOperations.runTimed.
 */
public final class TimedOperationContinuation extends ContinuationImpl {
    public DiffEntry L$0;
    public FlowCollector L$1;
    public int label;
    public Object result;

    public TimedOperationContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The top bit of label marks this as a resumption before runTimed is re-entered with the
        // stored result.
        this.label |= 0x80000000;
        return TimedOperations.runTimed(null, 0L, this);
    }
}
