/*
 * Holds a shared DefaultFactory and an InitializedLazy that already contains Unit.
 */
package unnamed;

public abstract class SharedDefaults {
    public static final DefaultFactory factory = new DefaultFactory();
    public static final InitializedLazy lazyDefaults = new InitializedLazy(Unit.INSTANCE);
}
