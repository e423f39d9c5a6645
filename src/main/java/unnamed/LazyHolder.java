package unnamed;

public final class LazyHolder implements LazyValueSource {
    public final LazyRef delegate;

    public LazyHolder(int i) {
        // delegate wraps a ValueInitializer for i, created through Utils.lazyOf.
        this.delegate = Utils.lazyOf(new ValueInitializer(i));
    }
}
