/*
 * Companion whose serializer method always returns the shared CompanionTypeSerializer instance.
 */
package unnamed;

public final class SerializableCompanion {
    public final TypeSerializer serializer() {
        return CompanionTypeSerializer.INSTANCE;
    }
}
