/*
 * Wraps a plain Java class as a Kotlin class-based declaration container for use when Kotlin
 * reflection is absent. Equality, hashing and the string form all follow the wrapped class, so two
 * wrappers of the same class are interchangeable as map keys.
 */
package unnamed;

import kotlin.jvm.KotlinReflectionNotSupportedError;
import kotlin.jvm.internal.ClassBasedDeclarationContainer;

import java.util.Collection;

public final class JavaClassReference implements ClassBasedDeclarationContainer {
    public final Class type;

    public JavaClassReference(Class type) {
        this.type = type;
    }

    @Override // unnamed.ClassContainer
    public final Class getJClass() {
        return this.type;
    }

    @Override
    public final Collection getMembers() {
        // Members need Kotlin reflection, which is not available.
        throw new KotlinReflectionNotSupportedError();
    }

    @Override
    public final boolean equals(Object obj) {
        // Only another wrapper can match, so a bare Class with the same value is not equal.
        return (obj instanceof JavaClassReference) && this.type.equals(((JavaClassReference) obj).type);
    }

    @Override
    public final int hashCode() {
        return this.type.hashCode();
    }

    @Override
    public final String toString() {
        return this.type.toString() + " (Kotlin reflection is not available)";
    }
}
