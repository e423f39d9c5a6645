/*
 * Holds the saved state of a suspended SuspendSource.awaitAt call. On resumption, invokeSuspend
 * stores the value in result, sets the sign bit of label and calls awaitAt(0L, this) again with
 * this same object.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendingContinuation extends ContinuationImpl {
    public PendingValue spilled;
    public Object result;
    public int label;
    public final SuspendSource owner;

    public SuspendingContinuation(SuspendSource suspendSource, Continuation continuationBase) {
        super(continuationBase);
        this.owner = suspendSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.awaitAt(0L, this);
    }
}
