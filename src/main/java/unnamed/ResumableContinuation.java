/*
 * Continuation that carries a suspended ResumableOwner.attempt call across resumption, keeping its
 * label, pending result and cached values.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumableContinuation extends ContinuationImpl {
    public final ResumableOwner owner;
    public int label;
    public Object pendingResult;
    public ResumableOwner cachedOwner;
    public boolean started;
    public LockState cachedLock;

    public ResumableContinuation(ResumableOwner ie, Continuation j) {
        super(j);
        this.owner = ie;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.pendingResult = obj;
        // Setting the sign bit of label marks this continuation as a resumed call when it is
        // passed back into attempt.
        this.label |= Integer.MIN_VALUE;
        return ResumableOwner.attempt(this.owner, false, this);
    }
}
