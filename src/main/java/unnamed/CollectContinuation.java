/*
 * Suspension frame for CollectOwner.collect. It keeps the flows, the collect state and the label
 * across suspension points, and when resumed it stores the result and calls collect again with
 * itself.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import kotlinx.coroutines.flow.Flow;

public final class CollectContinuation extends ContinuationImpl {
    public Flow flow;
    public Flow upstream;
    public CollectState collectState;
    public Object result;
    /**
     * Kotlin's coroutine state index; collect reads it to know which suspension point to continue
     * from.
     */
    public int label;
    public final CollectOwner owner;

    public CollectContinuation(CollectOwner collectOwner, Continuation frame) {
        super(frame);
        this.owner = collectOwner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the call as a resumption rather than a fresh invocation.
        this.label |= Integer.MIN_VALUE;
        return this.owner.collect(null, this);
    }
}
