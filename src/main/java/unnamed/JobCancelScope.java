/*
 * Wraps a coroutine context as a CoroutineScope that can be used with try-with-resources. Closing
 * cancels the context's Job if it has one and does nothing otherwise.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;

/** Coroutine scope that cancels the job of its context when closed. */
public final class JobCancelScope implements AutoCloseable, CoroutineScope {
    public final CoroutineContext scope;

    public JobCancelScope(CoroutineContext composerCallback) {
        // A null context fails here with a NullPointerException.
        composerCallback.getClass();
        this.scope = composerCallback;
    }

    @Override
    public void close() {
        Job cancellableJob = this.scope.get(Job.Key);
        if (cancellableJob != null) {
            cancellableJob.cancel(null);
        }
    }

    @Override // unnamed.CoroutineScope
    public CoroutineContext getCoroutineContext() {
        return this.scope;
    }
}
