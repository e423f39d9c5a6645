/*
 * Hands out the single shared CompanionSerializer instance from serializer.
 */
package unnamed;

public final class Companion {
    public final TypeSerializer serializer() {
        return CompanionSerializer.INSTANCE;
    }
}
