/*
 * Holds the state of a suspended StateCollector.emit call; on resume it stores the result, sets
 * the sign bit of label, and calls emit again with itself so emit can continue from its saved
 * label.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class FlowContinuation extends ContinuationImpl {
    public final StateCollector owner;
    public int label;
    public Object result;

    public FlowContinuation(StateCollector owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.emit(null, this);
    }
}
