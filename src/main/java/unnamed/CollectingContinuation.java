package unnamed;

public final class CollectingContinuation extends ContinuationBase {
    public Object lastValue;
    public int label;
    public final CollectingFlow collector;

    public CollectingContinuation(CollectingFlow collector, ContinuationHandle completion) {
        super(completion);
        this.collector = collector;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.lastValue = result;
        // marks the call as a resumption
        this.label |= Integer.MIN_VALUE;
        // The resumed result is read from lastValue, not from the null argument.
        return this.collector.emit(null, this);
    }
}
