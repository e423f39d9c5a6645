package unnamed;

/**
 * Keeps SuspendingCall's saved locals and resume label between suspensions, so call can continue
 * where it stopped.
 */
public final class SuspendCallContinuation extends ContinuationBase {
    public CallReceiver savedReceiver;
    public ClickAction savedAction;
    public float savedValue;
    public Object result;
    public int label;
    public final SuspendingCall delegate;

    public SuspendCallContinuation(SuspendingCall root, ContinuationBase cont) {
        super(cont);
        this.delegate = root;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // sign bit marks the call as resumed from this continuation
        this.label |= Integer.MIN_VALUE;
        return this.delegate.call(null, null, this);
    }
}
