/*
 * Continuation step that rethrows the exception of a failed result and otherwise hands the result
 * unchanged to its completion.
 */
package unnamed;

import kotlin.ResultKt;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class NonNullContinuation extends ContinuationImpl {

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return result;
    }

    public NonNullContinuation(Continuation completion) {
        super(completion);
    }
}
