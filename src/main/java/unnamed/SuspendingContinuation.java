package unnamed;

public final class SuspendingContinuation extends ContinuationBase {
    public PendingValue spilled;
    public Object result;
    public int label;
    public final SuspendSource owner;

    public SuspendingContinuation(SuspendSource suspendSource, ContinuationBase continuationBase) {
        super(continuationBase);
        this.owner = suspendSource;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Setting the sign bit of label marks this as a resumed call, which awaitAt reads to
        // continue rather than start over.
        this.label |= Integer.MIN_VALUE;
        return this.owner.awaitAt(0L, this);
    }
}
