/*
 * Continuation for StringResolver.resolve: on resume it stores the result, sets the sign bit of
 * label, and re-enters resolve with null arguments and itself so the call continues from its saved
 * state.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeSuspendFunction extends ContinuationImpl {

    public TimeoutScope timeoutScope;
    public StateBox stateBox;
    public BooleanFlag flag;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return StringResolver.resolve(null, null, null, null, this);
    }

    public ResumeSuspendFunction(Continuation continuation) {
        super(continuation);
    }
}
