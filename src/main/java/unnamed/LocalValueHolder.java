/*
 * Holds a single LocalValue, created at class load around a LazyFactory built with the argument
 * 24.
 */
package unnamed;

public abstract class LocalValueHolder {
    public static final LocalValue instance;

    static {
        LazyFactory lazyFactory = new LazyFactory(24);
        instance = new LocalValue(lazyFactory);
    }
}
