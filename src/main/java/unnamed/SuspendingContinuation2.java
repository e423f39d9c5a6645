package unnamed;

public final class SuspendingContinuation2 extends ContinuationBase {
    public Object savedState;
    public Object result;
    public int label;

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        LayoutPolicy.runSuspended(null, null, null, this);
        // Reports suspension whatever runSuspended returns; the sign bit above marks a resumed
        // call.
        return CoroutineState.COROUTINE_SUSPENDED;
    }

    public SuspendingContinuation2(ContinuationTarget completion) {
        super(completion);
    }
}
