/*
 * Holds the saved state of a suspended owner.call. On resume, invokeSuspend stores the result and
 * calls owner.call again with this object, so the call continues from its saved label and holder.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendedCallState extends ContinuationImpl {

    public SuspendHolder holder;
    public Object result;
    public int label;

    public final CallOwner owner;

    public SuspendedCallState(CallOwner owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the call as resumed.
        this.label |= Integer.MIN_VALUE;
        return owner.call(null, this);
    }
}
