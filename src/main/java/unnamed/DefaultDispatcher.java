package unnamed;

import java.util.concurrent.Executor;

public final class DefaultDispatcher extends CoroutineDispatcher {
    public static final DefaultDispatcher INSTANCE;
    public ExecutorImpl executor;

    static {
        // The pool is sized from DispatcherConfig once, at class load, and the single INSTANCE
        // backs every dispatch.
        int corePoolSize = DispatcherConfig.corePoolSize;
        int maxPoolSize = DispatcherConfig.maxPoolSize;
        long idleTimeNanos = DispatcherConfig.idleTimeNanos;
        String schedulerName = DispatcherConfig.schedulerName;
        DefaultDispatcher defaultDispatcher = new DefaultDispatcher();
        defaultDispatcher.executor = new ExecutorImpl(idleTimeNanos, schedulerName, corePoolSize, maxPoolSize);
        INSTANCE = defaultDispatcher;
    }

    @Override
    public final void dispatch(ComposerCallback composerCallback, Runnable runnable) {
        ExecutorImpl.dispatchTask(this.executor, runnable, 6);
    }

    @Override
    public final void dispatchYield(ComposerCallback composerCallback, Runnable runnable) {
        ExecutorImpl.dispatchTask(this.executor, runnable, 2);
    }

    @Override
    public final ViewModelScope limitedParallelism(int parallelism) {
        LayoutPolicy.checkParallelism(parallelism);
        // A limit at or above the core pool size cannot restrict anything, so the dispatcher
        // returns itself instead of wrapping.
        return parallelism >= DispatcherConfig.corePoolSize ? this : super.limitedParallelism(parallelism);
    }

    @Override
    public final Executor getExecutor() {
        return this.executor;
    }

    @Override
    public final void close() {
        // The shared dispatcher lives for the whole process, so close always throws.
        throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
    }

    @Override
    public final String toString() {
        return "Dispatchers.Default";
    }
}
