package unnamed;

import java.lang.reflect.Method;

/**
 * Pairs an index with a reflective [java.lang.reflect.Method], which is made
 * accessible on construction. Equality compares the index and the method's
 * name only.
 */
public final class ReflectMethodKey {
    public final int index;
    public final Method method;

    public ReflectMethodKey(Method method, int index) {
        this.index = index;
        this.method = method;
        // Access is granted in the constructor, so any failure to make the method accessible
        // surfaces when the key is built.
        method.setAccessible(true);
    }

    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof ReflectMethodKey) {
                ReflectMethodKey reflectMethodKey = (ReflectMethodKey) obj;
                // Only the name is compared, so overloads that share a name and index count as
                // equal.
                if (this.index == reflectMethodKey.index && this.method.getName().equals(reflectMethodKey.method.getName())) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public int hashCode() {
        return this.method.getName().hashCode() + (this.index * 31);
    }
}
