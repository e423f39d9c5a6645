/*
 * Resumes the state machine in ResultHandler.handle: each resume stores the result and re-enters
 * handle with this continuation.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ContinuationWrapper extends ContinuationImpl {
    public Object result;
    public int label;
    public final ResultHandler resultHandler;

    public ContinuationWrapper(ResultHandler resultHandler, Continuation continuation) {
        super(continuation);
        this.resultHandler = resultHandler;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit marks a resumption, which lets handle tell this call apart from a first
        // entry with a fresh continuation.
        this.label |= Integer.MIN_VALUE;
        return this.resultHandler.handle(null, this);
    }
}
