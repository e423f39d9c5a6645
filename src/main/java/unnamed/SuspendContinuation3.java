/*
 * A coroutine continuation that, when resumed, stores the result, flags its state and calls the
 * runner again with itself.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SuspendContinuation3 extends ContinuationImpl {
    public final ContinuationRunner delegate;
    public Object result;
    public int state;

    public SuspendContinuation3(ContinuationRunner runner, Continuation continuation) {
        super(continuation);
        this.delegate = runner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Set the high bit of the state before re-entering the runner
        this.state |= 0x80000000;
        // The runner gets null for its first two arguments and this object as its continuation.
        return this.delegate.run(null, null, this);
    }
}
