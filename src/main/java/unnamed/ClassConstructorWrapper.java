/*
 * Passes a class to ReflectiveAccessor, which may throw NoSuchMethodException.
 */
package unnamed;

public final class ClassConstructorWrapper extends ReflectiveAccessor {

    public ClassConstructorWrapper(Class type) throws NoSuchMethodException {
        super(type);
    }
}
