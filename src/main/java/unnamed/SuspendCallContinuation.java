/*
 * Keeps the state of SuspendingCall.call between suspensions: a saved receiver, action and float,
 * the value it was resumed with, and a label. On resumption invokeSuspend stores that value, sets
 * the label's sign bit, and calls call again with null arguments and this continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function0;

public final class SuspendCallContinuation extends ContinuationImpl {
    public CallReceiver savedReceiver;
    public Function0 savedAction;
    public float savedValue;
    public Object result;
    public int label;
    public final SuspendingCall delegate;

    public SuspendCallContinuation(SuspendingCall root, Continuation cont) {
        super(cont);
        this.delegate = root;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit marks the call as resumed from this continuation
        this.label |= Integer.MIN_VALUE;
        return this.delegate.call(null, null, this);
    }
}
