/*
 * Plan for a connection that is already established: isReady always returns true, handleSuccess
 * hands back the wrapped RealConnection, and retry, cancel and both connect steps throw
 * IllegalStateException, so only the success path can be used.
 */
package unnamed;

import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.connection.RoutePlanner.ConnectResult;
import okhttp3.internal.connection.RoutePlanner.Plan;

public final class ConnectionAttempt implements Plan {
    /**
     * Holds the connection that handleSuccess returns as is.
     */
    public final RealConnection request;

    public ConnectionAttempt(RealConnection request) {
        this.request = request;
    }

    @Override
    public final boolean isReady() {
        return true;
    }

    @Override
    public final Plan retry() {
        throw new IllegalStateException("unexpected retry");
    }

    @Override
    public final RealConnection handleSuccess() {
        return this.request;
    }

    @Override
    public final void cancel() {
        throw new IllegalStateException("unexpected cancel");
    }

    @Override
    public final ConnectResult connectTcp() {
        throw new IllegalStateException("already connected");
    }

    @Override
    public final ConnectResult connectTlsEtc() {
        throw new IllegalStateException("already connected");
    }

}
