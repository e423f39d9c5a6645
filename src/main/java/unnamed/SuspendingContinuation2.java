package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendingContinuation2 extends ContinuationImpl {
    public Object savedState;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        // Returns whatever runSuspended returns, suspension or a result; the sign bit above marks a resumed
        // call.
        return LayoutPolicy.runSuspended(null, null, null, this);
    }

    public SuspendingContinuation2(Continuation completion) {
        super(completion);
    }
}
