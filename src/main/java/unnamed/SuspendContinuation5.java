package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation5 extends ContinuationImpl {

    public Object result;
    public int label;
    public final PairingClient owner;

    public SuspendContinuation5(PairingClient owner, Continuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit to mark a resume. probe gets null arguments, so its state comes from
        // this continuation's fields.
        this.label |= Integer.MIN_VALUE;
        return ProbeClient.probe(this.owner, null, null, this);
    }
}
