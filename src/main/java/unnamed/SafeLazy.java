package unnamed;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class SafeLazy implements LazyValue, Serializable {
    public static final AtomicReferenceFieldUpdater valueUpdater = AtomicReferenceFieldUpdater.newUpdater(SafeLazy.class, Object.class, "n");
    public volatile ClickAction initializer;
    public volatile Object n;

    @Override
    public final Object getValue() {
        Object cached = this.n;
        Singletons uninitialized = Singletons.UNINITIALIZED;
        if (cached != uninitialized) {
            return cached;
        }
        // A null initializer means the value was already published, because it is cleared only
        // after a successful compareAndSet.
        ClickAction init = this.initializer;
        if (init != null) {
            // Several threads may run the initializer at once. Only the first compareAndSet
            // publishes its result, and the losers return the value already stored.
            Object value = init.invoke();
            AtomicReferenceFieldUpdater updater = valueUpdater;
            do {
                if (updater.compareAndSet(this, uninitialized, value)) {
                    this.initializer = null;
                    return value;
                }
            } while (updater.get(this) == uninitialized);
        }
        return this.n;
    }

    @Override
    public final String toString() {
        if (this.n != Singletons.UNINITIALIZED) {
            return String.valueOf(getValue());
        }
        return "Lazy value not initialized yet.";
    }
}
