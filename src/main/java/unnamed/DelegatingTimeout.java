package unnamed;

import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;

/**
 * Every call is forwarded to delegate, which is a public mutable field and can be swapped. Methods
 * return whatever the delegate returns, not this wrapper.
 */
public final class DelegatingTimeout extends BaseTimeout {
    public BaseTimeout delegate;

    public DelegatingTimeout(BaseTimeout delegate) {
        super();
        // A null delegate throws NullPointerException at construction rather than on first use.
        delegate.getClass();
        this.delegate = delegate;
    }

    @Override
    public final BaseTimeout clearDeadline() {
        return this.delegate.clearDeadline();
    }

    @Override
    public final BaseTimeout clearTimeout() {
        return this.delegate.clearTimeout();
    }

    @Override
    public final long deadlineNanoTime() {
        return this.delegate.deadlineNanoTime();
    }

    @Override
    public final BaseTimeout deadlineNanos(long j) {
        return this.delegate.deadlineNanos(j);
    }

    @Override
    public final boolean hasDeadline() {
        return this.delegate.hasDeadline();
    }

    @Override
    public final void throwIfReached() throws InterruptedIOException {
        this.delegate.throwIfReached();
    }

    @Override
    public final BaseTimeout timeout(long j, TimeUnit unit) {
        // A null unit is rejected before the delegate sees it.
        unit.getClass();
        return this.delegate.timeout(j, unit);
    }

    @Override
    public final long timeoutNanos() {
        return this.delegate.timeoutNanos();
    }
}
