/*
 * Forwards every okio Timeout operation to a replaceable delegate, so code holding this wrapper
 * always acts on whichever timeout is currently assigned.
 */
package unnamed;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import okio.Timeout;

public final class DelegatingTimeout extends Timeout {
    /**
     * Not final: assigning a new delegate redirects all later calls. Each method dereferences it,
     * so it must not be null.
     */
    public Timeout delegate;

    public DelegatingTimeout(Timeout delegate) {
        super();
        // A null delegate fails here with a NullPointerException rather than at first use.
        delegate.getClass();
        this.delegate = delegate;
    }

    @Override
    public final Timeout clearDeadline() {
        // Returns the delegate's own result rather than this wrapper, so chained calls continue on
        // the delegate.
        return this.delegate.clearDeadline();
    }

    @Override
    public final Timeout clearTimeout() {
        return this.delegate.clearTimeout();
    }

    @Override
    public final long deadlineNanoTime() {
        return this.delegate.deadlineNanoTime();
    }

    @Override
    public final Timeout deadlineNanoTime(long j) {
        return this.delegate.deadlineNanoTime(j);
    }

    @Override
    public final boolean hasDeadline() {
        return this.delegate.hasDeadline();
    }

    @Override
    public final void throwIfReached() throws IOException {
        this.delegate.throwIfReached();
    }

    @Override
    public final Timeout timeout(long j, TimeUnit unit) {
        // The unit is null-checked before forwarding.
        unit.getClass();
        return this.delegate.timeout(j, unit);
    }

    @Override
    public final long timeoutNanos() {
        return this.delegate.timeoutNanos();
    }
}
