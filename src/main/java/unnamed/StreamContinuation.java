/*
 * Continuation for StreamReader.readStream: on resumption it saves the value, sets the top bit of
 * label, and calls readStream again with itself and null for the other four arguments.
 */
package unnamed;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.InputStream;

public final class StreamContinuation extends ContinuationImpl {
    public InputStream stream;
    public Object result;
    public int label;

    public StreamContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return StreamReader.readStream(null, null, null, null, this);
    }
}
