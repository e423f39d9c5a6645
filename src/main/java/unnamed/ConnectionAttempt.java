package unnamed;

/**
 * Plan for a request that is already connected. It is always ready, and retry, cancel and either
 * connect call throw IllegalStateException.
 */
public final class ConnectionAttempt implements ConnectionPlan {
    public final PlannedConnection request;

    public ConnectionAttempt(PlannedConnection request) {
        this.request = request;
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final ConnectionPlan withRetry() {
        throw new IllegalStateException("unexpected retry");
    }

    @Override
    public final PlannedConnection getRequest() {
        return this.request;
    }

    @Override
    public final void cancel() {
        throw new IllegalStateException("unexpected cancel");
    }

    @Override
    public final ConnectResult connectNewStream() {
        throw new IllegalStateException("already connected");
    }

    @Override
    public final ConnectResult connectExistingStream() {
        throw new IllegalStateException("already connected");
    }

}
