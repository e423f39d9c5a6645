/*
 * Holds the saved state of a suspended PendingOperation.run call. On resumption, invokeSuspend
 * stores the value in result, sets the sign bit of label and re-enters run with this object, which
 * also carries the spilled value.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendingContinuationImpl extends ContinuationImpl {
    public Object spilled;
    public Object result;
    public int label;
    public final PendingOperation owner;

    public SuspendingContinuationImpl(PendingOperation pendingOperation, Continuation continuationBase) {
        super(continuationBase);
        this.owner = pendingOperation;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return PendingOperation.run(this.owner, this);
    }
}
