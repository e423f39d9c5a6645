package unnamed;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class LazyHolder implements LazyValueSource {
    public final Lazy delegate;

    public LazyHolder(int i) {
        // delegate wraps a ValueInitializer for i, created through Utils.lazyOf.
        this.delegate = LazyKt.lazy(new ValueInitializer(i));
    }
}
