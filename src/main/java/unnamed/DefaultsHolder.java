/*
 * Holds one shared ObjectPool, built with argument 14 when the class loads.
 */
package unnamed;

public final class DefaultsHolder {
    public static final ObjectPool DEFAULT_POOL = new ObjectPool(14);
}
