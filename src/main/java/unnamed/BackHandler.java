/*
 * Attaches back callbacks to a lifecycle owner and to a handler queue that is created on first
 * use. registerCallbacks queues two PriorityCallback entries for an OnBackInvokedDispatcher.
 * attach adds a disabled callback, observes the lifecycle and registers a cleanup that removes the
 * observer.
 */
package unnamed;

import android.window.OnBackInvokedDispatcher;

public final class BackHandler {
    public final Runnable onBack;
    public final LazyValue lazyHandler$delegate;

    public BackHandler(Runnable onBack) {
        this.onBack = onBack;
        // The handler is built on the first getHandler call, not in this constructor.
        this.lazyHandler$delegate = new LazyValue(new HandlerFactory(this, 14));
    }

    public final Handler getHandler() {
        return ((HandlerHolder) this.lazyHandler$delegate.getValue()).queue;
    }

    public final void registerCallbacks(OnBackInvokedDispatcher onBackInvokedDispatcher) {
        getHandler().enqueue(new PriorityCallback(onBackInvokedDispatcher, 0), 1);
        getHandler().enqueue(new PriorityCallback(onBackInvokedDispatcher, 1000000), 0);
    }

    public final void attach(LifecycleSource lifecycleSource, BackDispatcher backDispatcher) {
        LifecycleTracker lifecycle = lifecycleSource.getLifecycle();
        // A destroyed lifecycle gets nothing attached, and the dispatcher stays unchanged.
        if (lifecycle.state == LifecycleStage.DESTROYED) {
            return;
        }
        OwnerBinding ownerBinding = new OwnerBinding(lifecycleSource, backDispatcher);
        BackCallback backCallback = new BackCallback(backDispatcher, ownerBinding);
        backDispatcher.callbacks.add(backCallback);
        // The callback starts disabled right after it joins the dispatcher's list.
        backCallback.setEnabled(false);
        Handler.attachCallback(getHandler(), backCallback);
        LifecycleRemover lifecycleRemover = new LifecycleRemover(backCallback, this, lifecycle);
        lifecycle.addObserver(lifecycleRemover);
        // Added to the dispatcher's cleanups, so closing it removes the lifecycle observer added
        // just above.
        AutoCloseable closeable = () -> lifecycle.removeObserver(lifecycleRemover);
        backDispatcher.cleanups.add(closeable);
    }
}
