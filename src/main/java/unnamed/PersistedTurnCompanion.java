/*
 * Hands callers the shared PersistedTurnSerializer instance used for PersistedTurn.
 */
package unnamed;

public final class PersistedTurnCompanion {

    public final ValueSerializer serializer() {
        return PersistedTurnSerializer.INSTANCE;
    }
}
