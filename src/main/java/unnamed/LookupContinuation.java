/*
 * Holds the state of a suspended AnimatedImageDecoder.decode call; on resume it saves the result,
 * sets the sign bit of label, and calls decode again with this object. The state field holds a
 * boolean ref that stays available to decode across suspension.
 */
package unnamed;

import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.internal.Ref;

public final class LookupContinuation extends ContinuationImpl {
    public final AnimatedImageDecoder owner;
    public int label;
    public Object result;
    public Ref.BooleanRef state;

    public LookupContinuation(AnimatedImageDecoder animatedImageDecoder, ContinuationImpl continuationImpl) {
        super(continuationImpl);
        this.owner = animatedImageDecoder;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.decode(this);
    }
}
