package unnamed;

/** Coroutine scope that cancels the job of its context when closed. */
public final class JobCancelScope implements AutoCloseable, CoroutineScope {
    public final ComposerCallback scope;

    public JobCancelScope(ComposerCallback composerCallback) {
        // A null context is rejected at construction.
        composerCallback.getClass();
        this.scope = composerCallback;
    }

    @Override
    public void close() {
        // Closing is a no-op when the context holds no job; otherwise the job is cancelled with no
        // cause.
        CancellableJob cancellableJob = (CancellableJob) this.scope.get(JobKey.KEY);
        if (cancellableJob != null) {
            cancellableJob.cancel(null);
        }
    }

    @Override // unnamed.CoroutineScope
    public ComposerCallback getCoroutineContext() {
        return this.scope;
    }
}
