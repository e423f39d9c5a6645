/*
 * Resume step for StateMachine.a. invokeSuspend stores the value it is resumed with in result,
 * sets the sign bit of label, calls a again with this object and returns whatever a returns.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ResumeContinuation2 extends ContinuationImpl {
    public int label;
    public Object result;
    public final StateMachine this$0;

    public ResumeContinuation2(StateMachine owner, Continuation step) {
        super(step);
        this.this$0 = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.this$0.a(this);
    }
}
