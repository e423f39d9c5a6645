/*
 * Serializable marker with no fields, shared through INSTANCE. Every ProcessStopParams equals
 * every other, the hash is a fixed constant, and toString returns the class name. The serializer
 * is built on the first call to serializer().
 */
package unnamed;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlinx.serialization.KSerializer;
import kotlinx.serialization.Serializable;

@Serializable
public final class ProcessStopParams {
    public static final ProcessStopParams INSTANCE = new ProcessStopParams();
    public static final Lazy serializerLazy = LazyKt.lazy(LazyThreadSafetyMode.PUBLICATION, new SerializerInitializer(16));

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ProcessStopParams)) {
            return false;
        }
        // Any other instance of this class counts as equal, since there is no state to compare.
        return true;
    }

    @Override
    public final int hashCode() {
        return 1407027436;
    }

    public final KSerializer serializer() {
        return (KSerializer) serializerLazy.getValue();
    }

    @Override
    public final String toString() {
        return "ProcessStopParams";
    }
}
