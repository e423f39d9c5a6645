/*
 * Holds a kotlin Lazy whose ValueInitializer, built from i, runs only on first access.
 */
package unnamed;

import kotlin.Lazy;
import kotlin.LazyKt;

import androidx.compose.runtime.ValueHolder;

public final class LazyHolder implements ValueHolder {
    public final Lazy delegate;

    public LazyHolder(int i) {
        this.delegate = LazyKt.lazy(new ValueInitializer(i));
    }
}
