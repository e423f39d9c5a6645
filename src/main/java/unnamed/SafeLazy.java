/*
 * Computes a value on first request and caches it. Several threads may race to run the
 * initializer, but a compare-and-set on value publishes only one result. After publishing, the
 * initializer is dropped so it can be released.
 */
package unnamed;

import kotlin.Lazy;
import kotlin.UNINITIALIZED_VALUE;
import kotlin.jvm.functions.Function0;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public final class SafeLazy implements Lazy, Serializable {
    public static final AtomicReferenceFieldUpdater valueUpdater = AtomicReferenceFieldUpdater.newUpdater(SafeLazy.class, Object.class, "value");
    public volatile Function0 initializer;
    public volatile Object value = UNINITIALIZED_VALUE.INSTANCE;

    @Override
    public final Object getValue() {
        Object cached = this.value;
        UNINITIALIZED_VALUE uninitialized = UNINITIALIZED_VALUE.INSTANCE;
        if (cached != uninitialized) {
            return cached;
        }
        Function0 init = this.initializer;
        if (init != null) {
            // The initializer runs without a lock, so concurrent callers may each invoke it.
            // Losers discard their result and return the stored one.
            Object value = init.invoke();
            AtomicReferenceFieldUpdater updater = valueUpdater;
            do {
                if (updater.compareAndSet(this, uninitialized, value)) {
                    this.initializer = null;
                    return value;
                }
            } while (updater.get(this) == uninitialized);
        }
        // Reached when the initializer was already cleared or another thread won the race, so the
        // published value is returned.
        return this.value;
    }

    @Override
    public final boolean isInitialized() {
        return this.value != UNINITIALIZED_VALUE.INSTANCE;
    }

    @Override
    public final String toString() {
        // Reads the state without forcing initialization.
        if (this.value != UNINITIALIZED_VALUE.INSTANCE) {
            return String.valueOf(getValue());
        }
        return "Lazy value not initialized yet.";
    }
}
