/*
 * Keeps the suspended state of ie1.b: invokeSuspend stores the resumed result, sets the top bit of
 * label and calls ie1.b again with this continuation and a null first argument.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeContinuation extends ContinuationImpl {
    public Object L$0;
    public ie1 L$1;
    public hv0 L$2;
    public int label;
    public Object result;
    public final ie1 this$0;

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return ie1.b(this.this$0, null, this);
    }

    public ResumeContinuation(ie1 outer, Continuation completion) {
        super(completion);
        this.this$0 = outer;
    }
}
