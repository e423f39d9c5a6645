/*
 * Continuation that carries a suspended SuspendOwner.execute call between resumptions.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation4 extends ContinuationImpl {
    public final SuspendOwner owner;
    public Object result;
    public int state;
    public long offset;

    public SuspendContinuation4(SuspendOwner suspendOwner, Continuation continuationBase) {
        super(continuationBase);
        this.owner = suspendOwner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit is set on top of the existing state bits before execute is entered again
        // with 0L, null and this object.
        this.state |= Integer.MIN_VALUE;
        return this.owner.execute(0L, null, this);
    }
}
