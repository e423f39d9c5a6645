/*
 * Continuation state for PolylineAnimations.animate: on resume, invokeSuspend stores the value in
 * result, sets the top bit of label and calls animate again with this object.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class AnimateContinuation extends ContinuationImpl {
    public float value;
    public PointPath polyline;
    public MotionSpec spec;
    public Object result;
    public int label;

    public AnimateContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= 0x80000000;
        return PolylineAnimations.animate(null, 0.0f, null, null, null, this);
    }
}
