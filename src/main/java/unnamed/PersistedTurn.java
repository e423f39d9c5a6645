/*
 * Immutable value recording whether a turn finished, plus the optional row ids of its user entry
 * and final assistant entry. Equality, hashing and the text form are all based on these three
 * values.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;

public final class PersistedTurn {
    public final boolean complete;
    public final java.lang.Long userRowId;
    public final java.lang.Long finalAssistantRowId;

    public PersistedTurn(boolean complete, java.lang.Long userRowId, java.lang.Long finalAssistantRowId) {
        this.complete = complete;
        this.userRowId = userRowId;
        this.finalAssistantRowId = finalAssistantRowId;
    }

    @Override
    public final boolean equals(java.lang.Object other) {
        if (this == other) return true;
        if (!(other instanceof PersistedTurn)) return false;
        PersistedTurn otherTurn = (PersistedTurn) other;
        if (this.complete != otherTurn.complete) return false;
        // Intrinsics.areEqual treats two nulls as equal, so an id that is absent on both sides
        // matches.
        if (!Intrinsics.areEqual(this.userRowId, otherTurn.userRowId)) return false;
        if (!Intrinsics.areEqual(this.finalAssistantRowId, otherTurn.finalAssistantRowId)) return false;
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash uses the 31-multiplier pattern, with a null id counting as 0. For complete=true
        // with both ids null: 1231, then 1231*31 = 38161, then 38161*31 = 1182991.
        int result = java.lang.Boolean.hashCode(this.complete);
        result *= 31;
        java.lang.Long u = this.userRowId;
        result += (u == null ? 0 : u.hashCode());
        result *= 31;
        java.lang.Long assistantId = this.finalAssistantRowId;
        result += (assistantId == null ? 0 : assistantId.hashCode());
        return result;
    }

    @Override
    public final java.lang.String toString() {
        return "PersistedTurn(complete=" + this.complete + ", userRowId=" + this.userRowId + ", finalAssistantRowId=" + this.finalAssistantRowId + ')';
    }
}
