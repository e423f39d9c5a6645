package unnamed;

public final class CancellableResume extends CancellableToFutureAdapter implements Cancellable {

    public final ConnectorsDeferred parent;

    public CancellableResume(ConnectorsDeferred connectorsDeferred) {
        this.parent = connectorsDeferred;
    }

    /**
     * Forwards the failure to the delegate as a child cancellation.
     */
    @Override
    public final boolean tryResumeWithException(Throwable th) {
        return delegate().childCancelled(th);
    }

    @Override
    public final boolean isCancellable() {
        return true;
    }

    /**
     * The throwable is not passed on. The parent is told which delegate was cancelled.
     */
    @Override
    public final void cancel(Throwable th) {
        this.parent.parentCancelled(delegate());
    }
}
