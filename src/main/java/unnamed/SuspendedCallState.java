package unnamed;

public final class SuspendedCallState extends ContinuationBase {

    public SuspendHolder holder;
    public Object result;
    public int label;

    public final CallOwner owner;

    public SuspendedCallState(CallOwner owner, CallContinuation continuation) {
        super(continuation);
        this.owner = owner;
    }

    /**
     * Stores the resumed value, then re-enters owner.call with this state so it continues at
     * label.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks the call as resumed.
        this.label |= Integer.MIN_VALUE;
        return owner.call(null, this);
    }
}
