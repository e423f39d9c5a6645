package unnamed;

public final class SuspendingContinuationImpl extends ContinuationBase {
    public Object spilled;
    public Object result;
    public int label;
    public final PendingOperation owner;

    public SuspendingContinuationImpl(PendingOperation pendingOperation, ContinuationBase continuationBase) {
        super(continuationBase);
        this.owner = pendingOperation;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit of label marks a resume, so PendingOperation.run continues from the saved
        // label instead of starting fresh.
        this.label |= Integer.MIN_VALUE;
        return PendingOperation.run(this.owner, this);
    }
}
