/*
 * Continuation for SuspendTarget.run: resuming stores the value in result, sets the flag bit in
 * label, and calls run again with null and itself, returning whatever run returns.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendWrapper extends ContinuationImpl {
    public Object result;
    public int label;
    public final SuspendTarget owner;

    public SuspendWrapper(SuspendTarget target, Continuation completion) {
        super(completion);
        this.owner = target;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flag the continuation as resumed
        this.label |= 0x80000000;
        return this.owner.run(null, this);
    }
}
