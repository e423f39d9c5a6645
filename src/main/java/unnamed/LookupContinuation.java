package unnamed;

public final class LookupContinuation extends ContinuationBase {
    public final AnimatedImageDecoder owner;
    public int label;
    public Object result;
    public BooleanFlag state;

    public LookupContinuation(AnimatedImageDecoder animatedImageDecoder, ContinuationBase continuationImpl) {
        super(continuationImpl);
        this.owner = animatedImageDecoder;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // The sign bit tells decode it is being resumed with this continuation's state.
        this.label |= Integer.MIN_VALUE;
        return this.owner.decode(this);
    }
}
