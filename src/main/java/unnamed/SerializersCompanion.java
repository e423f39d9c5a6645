/*
 * Returns the shared ConnectionSerializer instance as the serializer.
 */
package unnamed;

public final class SerializersCompanion {
    public final TypeSerializer serializer() {
        return ConnectionSerializer.INSTANCE;
    }
}
