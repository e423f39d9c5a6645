package unnamed;

public final class ProcessorContinuation extends ContinuationBase {

    public Object result;

    public int label;

    public final Processor processor;

    public ProcessorContinuation(Processor processor, ContinuationBase continuationBase) {
        super(continuationBase);
        this.processor = processor;
    }

    /**
     * The sign bit on label marks a resumption; process continues from this object's saved state.
     */
    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.processor.process(this);
    }
}
