/*
 * Continuation for Processor.process that holds the result and label between suspensions; each
 * resume re-enters process with itself.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ProcessorContinuation extends ContinuationImpl {
    public PendingItem pendingItem;
    public Object result;
    public int label;
    public final Processor processor;

    public ProcessorContinuation(Processor processor, Continuation completion) {
        super(completion);
        this.processor = processor;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Setting the sign bit tells process that it is being resumed rather than called fresh.
        this.label |= Integer.MIN_VALUE;
        return this.processor.process(null, this);
    }
}
