/*
 * Base cancellation exception whose fillInStackTrace records no frames for any traceKind, so
 * instances are cheap to create and throw.
 */
package unnamed;

import java.util.concurrent.CancellationException;

public abstract class ScopedCancellationException extends CancellationException {
    public final int traceKind;

    public ScopedCancellationException(String message, int traceKind) {
        super(message);
        this.traceKind = traceKind;
    }

    @Override
    public final Throwable fillInStackTrace() {
        // Each branch does the same thing: set an empty stack and return this, without the usual
        // stack capture.
        switch (this.traceKind) {
            case 0:
                setStackTrace(new StackTraceElement[0]);
                return this;
            case 1:
                setStackTrace(new StackTraceElement[0]);
                return this;
            default:
                setStackTrace(new StackTraceElement[0]);
                return this;
        }
    }
}
