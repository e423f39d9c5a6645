/*
 * Narrows ListenableFuture's addListener, which runs the listener through the given Executor.
 */
package unnamed;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.Executor;

public interface CallbackFuture extends ListenableFuture {
    void addListener(Runnable listener, Executor handler);
}
