/*
 * Holds suspension state for CollectingFlow.emit. On resumption it stores the result, sets the
 * sign bit of the label and calls emit again with itself, so emit can tell a resumption from a
 * first call and continue from the saved label.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class CollectingContinuation extends ContinuationImpl {
    public Object lastValue;
    public int label;
    public final CollectingFlow collector;

    public CollectingContinuation(CollectingFlow collector, Continuation completion) {
        super(completion);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // emit reads the resumed result from here.
        this.lastValue = result;
        // marks the call as a resumption
        this.label |= Integer.MIN_VALUE;
        return this.collector.emit(null, this);
    }
}
