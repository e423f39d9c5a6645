/*
 * Process-wide default coroutine dispatcher. One instance, built in the static block, forwards
 * every task to a CoroutineScheduler sized by the library's pool constants. It refuses to close
 * and reports itself as Dispatchers.Default.
 */
package unnamed;

import kotlin.coroutines.CoroutineContext;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.internal.LimitedDispatcherKt;
import kotlinx.coroutines.scheduling.CoroutineScheduler;
import kotlinx.coroutines.scheduling.TasksKt;

import java.util.concurrent.Executor;

public final class DefaultDispatcher extends ExecutorCoroutineDispatcher {
    public static final DefaultDispatcher INSTANCE;
    public CoroutineScheduler executor;

    static {
        int corePoolSize = TasksKt.CORE_POOL_SIZE;
        int maxPoolSize = TasksKt.MAX_POOL_SIZE;
        long idleTimeNanos = TasksKt.IDLE_WORKER_KEEP_ALIVE_NS;
        String schedulerName = TasksKt.DEFAULT_SCHEDULER_NAME;
        DefaultDispatcher defaultDispatcher = new DefaultDispatcher();
        defaultDispatcher.executor = new CoroutineScheduler(corePoolSize, maxPoolSize, idleTimeNanos, schedulerName);
        INSTANCE = defaultDispatcher;
    }

    @Override
    public final void dispatch(CoroutineContext composerCallback, Runnable runnable) {
        this.executor.dispatch(runnable, false, false);
    }

    @Override
    public final void dispatchYield(CoroutineContext composerCallback, Runnable runnable) {
        // Differs from dispatch only by passing true as the scheduler's last flag.
        this.executor.dispatch(runnable, false, true);
    }

    @Override
    public final CoroutineDispatcher limitedParallelism(int parallelism, String name) {
        LimitedDispatcherKt.checkParallelism(parallelism);
        // checkParallelism rejects values below 1 first. A request at or above the core pool size
        // returns this dispatcher, since it cannot be narrower: with 8 core threads, 8 or 12
        // returns this and 3 returns a limited view.
        return parallelism >= TasksKt.CORE_POOL_SIZE ? this : super.limitedParallelism(parallelism, name);
    }

    @Override
    public final Executor getExecutor() {
        return this.executor;
    }

    @Override
    public final void close() {
        throw new UnsupportedOperationException("Dispatchers.Default cannot be closed");
    }

    @Override
    public final String toString() {
        return "Dispatchers.Default";
    }
}
