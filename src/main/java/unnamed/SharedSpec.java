/*
 * Holds one LocalKey, built once at class load from SpecFactory(3).
 */
package unnamed;

public abstract class SharedSpec {
    public static final LocalKey DEFAULT_SPEC;

    static {
        SpecFactory factory = new SpecFactory(3);
        DEFAULT_SPEC = new LocalKey(factory);
    }
}
