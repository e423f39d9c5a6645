/*
 * Serves as the continuation frame for a suspending SuspendOwner.execute call. When resumed, it
 * stores the result, sets the sign bit of label and calls execute again with this frame, so the
 * call can continue from its saved label.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendWrapper2 extends ContinuationImpl {
    public final SuspendOwner owner;
    public Object result;
    public int label;

    public SuspendWrapper2(SuspendOwner suspendOwner, Continuation continuationBase) {
        super(continuationBase);
        this.owner = suspendOwner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit marks a resumed call
        this.label |= 0x80000000;
        // execute is re-entered with null and 0.0f rather than its first arguments, so on
        // resumption it must read its state from this frame.
        return this.owner.execute(null, 0.0f, this);
    }
}
