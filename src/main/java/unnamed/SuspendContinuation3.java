package unnamed;

public final class SuspendContinuation3 extends ContinuationBase {
    public final ContinuationRunner delegate;
    public Object result;
    public int state;

    public SuspendContinuation3(ContinuationRunner runner, ContinuationBase continuation) {
        super(continuation);
        this.delegate = runner;
    }

    @Override
    public final Object resumeWithResult(Object result) {
        // Kept on the continuation so the runner, given this object, can reach it after resuming.
        this.result = result;
        // Set the high bit of the state before re-entering the runner
        this.state |= 0x80000000;
        return this.delegate.run(null, null, this);
    }
}
